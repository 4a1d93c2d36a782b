/*
 * Holds whether one run succeeded, plus a message; JesScheduler hands it to the task's
 * wirteLogger.
 */
package jes.pub.runtime;

/**
 * Outcome of one run of a scheduled task.
 */
public class ScheduledTaskResult {

	private boolean success;

	private String message;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Returns this, so a result can be built and returned in one expression.
	 */
	public ScheduledTaskResult setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
