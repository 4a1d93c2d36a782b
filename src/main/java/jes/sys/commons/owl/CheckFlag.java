package jes.sys.commons.owl;

import jes.pub.runtime.ScheduledTaskResult;

/**
 * Checks the ready flag of a task (a flag file or a flag SQL) before it runs.
 */
public interface CheckFlag {

	/**
	 * A successful result when the flag is found; otherwise the message says what is missing.
	 */
	ScheduledTaskResult isfindCheckFlag() throws Throwable;
}
