/*
 * Unchecked exception that keeps the task id and data date next to its message, so a catcher can
 * tell which task run failed.
 */
package jes.sys.exception.owl;

public class OwlTaskRuntimeException extends java.lang.RuntimeException {
	
	private String taskId;
	private String dataDate;
	
	public OwlTaskRuntimeException(String taskId, String dataDate, String msg) {
		super(msg);
		this.taskId = taskId;
		this.dataDate = dataDate;
	}

	private static final long serialVersionUID = -6494319911823113960L;

	
	public String getTaskId() {
		return taskId;
	}

	public String getDataDate() {
		return dataDate;
	}

}
