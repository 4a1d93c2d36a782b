// Stand-in for Pentaho Kettle (org.pentaho.di), which is not served from any registry: only the members OWL calls.
package org.pentaho.di.core;

/**
 * Stand-in: there are no plugins to load, so init() has nothing to do.
 */
public class KettleEnvironment {

	public static void init() {
	}
}
