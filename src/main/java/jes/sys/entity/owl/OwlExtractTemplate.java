/*
 * Holds one extract template row as a plain serializable bean. Its four text fields are set and
 * read through paired accessors with no checks or defaults, so each field stays null until it is
 * set.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Extract template of a task of type "template" (owl_extract_template), keyed by taskId.
 */
public class OwlExtractTemplate implements Serializable {

	private static final long serialVersionUID = 1985320417655102871L;

	private String taskId;
	private String taskName;
	/**
	 * dbSql and targetTable are stored exactly as given; nothing in this class runs or validates
	 * the SQL or the table name.
	 */
	private String dbSql;
	private String targetTable;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getDbSql() {
		return dbSql;
	}

	public void setDbSql(String dbSql) {
		this.dbSql = dbSql;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
}
