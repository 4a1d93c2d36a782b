/*
 * Plain serializable key bean pairing a job id with a task id. It defines no equals or hashCode,
 * so two keys with the same ids compare by identity only.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_job_task: a task within a job.
 */
public class OwlJobTaskKey implements Serializable {

	private static final long serialVersionUID = 6622014773526932117L;

	private String jobId;
	private String taskId;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
