package jes.pub.runtime;

import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceType;

/**
 * A task the scheduler runs on the data dates of its frequency, offsetDay days after the data date, from startTime on.
 */
public abstract class AbstractScheduledTask {

	private String taskId;

	private int offsetDay;

	private String startTime;

	private String serverName;

	private FrequenceType frequenceType;

	private volatile TaskStatus status = TaskStatus.waiting;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	public void setOffsetDay(int offsetDay) {
		this.offsetDay = offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public void setFrequenceType(FrequenceType frequenceType) {
		this.frequenceType = frequenceType;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	/** True when the task has already run for this data date. */
	public abstract boolean checkRunned(String dataDate) throws Throwable;

	public abstract ScheduledTaskResult runTask(String dataDate) throws Throwable;

	public abstract void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable;

	/** Error details of the run for this data date; null when there are none. */
	public EasyMap<String, String> checkErrorInfo(String dataDate) throws Throwable {
		return null;
	}
}
