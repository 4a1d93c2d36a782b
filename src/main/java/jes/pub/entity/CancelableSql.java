package jes.pub.entity;

/**
 * An SQL statement run so that it can be cancelled by its key while it runs.
 */
public class CancelableSql {

	private String sqlKey;

	private String description;

	private String sql;

	public CancelableSql(String sqlKey, String description, String sql, String ssId) {
		this.sqlKey = sqlKey;
		this.description = description;
		this.sql = sql;
	}

	public String getSqlKey() {
		return sqlKey;
	}

	public String getDescription() {
		return description;
	}

	public String getSql() {
		return sql;
	}
}
