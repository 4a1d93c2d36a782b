package jes.subsystem;

import jes.context.EventContext;

/**
 * A plugin told of job and task events (e.g. PROCESS_FAIL, JOB_EXECUTE_FAIL), e.g. to send alerts.
 */
public interface EventPlugin {

	void jesEvent(EventContext eventContext);
}
