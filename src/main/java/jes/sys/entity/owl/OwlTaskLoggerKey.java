/*
 * Serializable key bean of a task run. Job id, task id and data date are set together by the
 * three-argument constructor or one at a time through setters; no equality methods are defined.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_task_logger: one task run per job, task and data date.
 */
public class OwlTaskLoggerKey implements Serializable {

	private static final long serialVersionUID = -2298164311576604233L;

	private String jobId;
	private String taskId;
	private String dataDate;

	public OwlTaskLoggerKey() {
	}

	/**
	 * The argument order is job, task, date. As all three are strings, a swapped call compiles and
	 * silently builds a different key.
	 */
	public OwlTaskLoggerKey(String jobId, String taskId, String dataDate) {
		this.jobId = jobId;
		this.taskId = taskId;
		this.dataDate = dataDate;
	}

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

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
}
