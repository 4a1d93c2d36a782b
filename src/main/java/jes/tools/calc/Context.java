package jes.tools.calc;

import java.util.HashMap;

/**
 * Named values handed to a template or an expression.
 */
public class Context extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
