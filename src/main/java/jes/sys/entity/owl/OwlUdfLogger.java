/*
 * Serializable bean for one log row: task, data date, run status, error number, error text and run
 * time. All of them are kept as strings, with no parsing, defaults or checks.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Log row of owl_udf_logger, written by the stored procedures that SP tasks call.
 */
public class OwlUdfLogger implements Serializable {

	private static final long serialVersionUID = 5420193384011750873L;

	private String taskId;
	private String dataDate;
	/**
	 * runStatus is plain text; this class does not tie it to the TaskStatus names.
	 */
	private String runStatus;
	/**
	 * errorNum is held as text, so any numeric handling is left to the code that reads it.
	 */
	private String errorNum;
	private String errorMsg;
	/**
	 * runTime is also a string; no date or duration format is imposed here.
	 */
	private String runTime;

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

	public String getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public String getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(String errorNum) {
		this.errorNum = errorNum;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
}
