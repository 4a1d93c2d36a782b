package jes.sys.commons.owl;

import jes.pub.model.ResultMsg;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;

/**
 * An OWL task of one type, as AbstractTaskFactory creates it. A run logs itself in
 * owl_task_logger and returns the outcome; a failed result whose message starts with
 * "checkFail" may be retried.
 */
public interface AbstractTask {

	/**
	 * Runs the task for the job's data date. With checkDepend the task's dependencies are checked
	 * first.
	 */
	ResultMsg owlRunTask(OwlRuntimeJob owlRuntimeJob, OwlTask task, boolean checkDepend);
}
