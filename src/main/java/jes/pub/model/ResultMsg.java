/*
 * Carries an operation's outcome as a success flag and a message of any type.
 */
package jes.pub.model;

/**
 * Success flag and message of an operation.
 */
public class ResultMsg {

	private boolean success;

	/**
	 * Typed Object, so it can hold either text or a data payload.
	 */
	private Object message;

	public ResultMsg() {
	}

	public ResultMsg(boolean success, Object message) {
		this.success = success;
		this.message = message;
	}

	/**
	 * Success with a null message.
	 */
	public static ResultMsg getSuccessOnly() {
		return new ResultMsg(true, null);
	}

	/**
	 * Failure with a null message, for when the flag alone tells the caller enough.
	 */
	public static ResultMsg getFailureOnly() {
		return new ResultMsg(false, null);
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}
