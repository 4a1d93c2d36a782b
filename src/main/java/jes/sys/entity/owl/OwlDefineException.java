package jes.sys.entity.owl;

/**
 * Thrown when a task definition is wrong, e.g. a missing or malformed setting in its config.
 */
public class OwlDefineException extends RuntimeException {

	private static final long serialVersionUID = -2725473040911536306L;

	public OwlDefineException(String msg) {
		super(msg);
	}
}
