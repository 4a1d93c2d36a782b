package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.OwlJobTask;
import jes.sys.entity.owl.OwlJobTaskKey;

/**
 * owl_job_task: the tasks of a job, keyed by JOB_ID and TASK_ID.
 */
public interface OwlJobTaskMapper {

	int insertSelective(OwlJobTask record);

	/**
	 * The tasks of the job in TASK_ORDER, each with its task name.
	 */
	List<OwlJobTask> selectByJobId(String jobId);

	OwlJobTask selectByPrimaryKey(OwlJobTaskKey key);

	int deleteByPrimaryKey(OwlJobTaskKey key);

	/**
	 * Removes every task of the job.
	 */
	int removeJobTaskRelations(String jobId);

	/**
	 * Removes the task from every job.
	 */
	int removeJobTaskRelationByTask(String taskId);
}
