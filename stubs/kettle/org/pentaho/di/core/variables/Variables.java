// Stand-in for Pentaho Kettle (org.pentaho.di), which is not served from any registry: only the members OWL calls.
package org.pentaho.di.core.variables;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in: named variables handed to a job.
 */
public class Variables {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void setVariable(String name, String value) {
		values.put(name, value);
	}

	public Map<String, String> getVariables() {
		return values;
	}
}
