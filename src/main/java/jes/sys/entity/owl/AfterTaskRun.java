package jes.sys.entity.owl;

import jes.pub.model.ResultMsg;

/**
 * Plugin called after each run of an OWL task, once per run with the outcome: success, a failed
 * check (flag, dependency or a retry still to come) or a failure.
 */
public interface AfterTaskRun {

	void afterSuccess(String owlJobId, String taskId, String dataDate) throws Exception;

	void afterFailCheck(String owlJobId, String taskId, String dataDate, ResultMsg r) throws Exception;

	void afterFail(String owlJobId, String taskId, String dataDate, ResultMsg r, Exception e) throws Exception;
}
