/*
 * Extends SqlLoggerKey with the outcome of one SQL order run: when it ran, its result text and a
 * message. The key fields and their accessors come from the superclass.
 */
package jes.sys.entity.owl;

/**
 * Log row of owl_order_logger. sqlResult is 'success' or 'faild'.
 */
public class SqlLogger extends SqlLoggerKey {

	private static final long serialVersionUID = -3861094475146263906L;

	private String actionDate;
	/**
	 * Stored as plain text; this class does not check it against 'success' or 'faild'.
	 */
	private String sqlResult;
	private String message;

	public String getActionDate() {
		return actionDate;
	}

	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}

	public String getSqlResult() {
		return sqlResult;
	}

	public void setSqlResult(String sqlResult) {
		this.sqlResult = sqlResult;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
