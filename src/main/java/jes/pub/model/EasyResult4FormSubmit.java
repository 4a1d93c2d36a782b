/*
 * Carries a form-submit outcome as a success flag and a message.
 */
package jes.pub.model;

/**
 * Result of a form submit: {"success": .., "msg": ..}.
 */
public class EasyResult4FormSubmit {

	private boolean success;

	private String msg;

	/**
	 * Leaves success false and msg null; msg has no setter, so only the two-argument constructor
	 * can set it.
	 */
	public EasyResult4FormSubmit() {
	}

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}
}
