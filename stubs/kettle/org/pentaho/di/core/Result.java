// Stand-in for Pentaho Kettle (org.pentaho.di), which is not served from any registry: only the members OWL calls.
package org.pentaho.di.core;

/**
 * Stand-in: the outcome of a job run, 0 as exit status when it had no errors.
 */
public class Result {

	private int exitStatus;

	public int getExitStatus() {
		return exitStatus;
	}

	public void setExitStatus(int exitStatus) {
		this.exitStatus = exitStatus;
	}
}
