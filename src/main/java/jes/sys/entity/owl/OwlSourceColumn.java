/*
 * Describes one column of a source: the source id, the column name, an SQL expression for the
 * column, a display title and a creation date. The creation date is kept as a string, not a date
 * type. The values are only stored and returned.
 */
package jes.sys.entity.owl;

/**
 * 源表字表
 */
public class OwlSourceColumn {
	private String sourceId;// 源Id
	private String sourceColumn;// 列名
	private String columnSqlExp; // 列sql表达式
	private String columnTitle;// 列标题
	private String createDate;// 创建日期

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceColumn() {
		return sourceColumn;
	}

	public void setSourceColumn(String sourceColumn) {
		this.sourceColumn = sourceColumn;
	}

	public String getColumnSqlExp() {
		return columnSqlExp;
	}

	public void setColumnSqlExp(String columnSqlExp) {
		this.columnSqlExp = columnSqlExp;
	}

	public String getColumnTitle() {
		return columnTitle;
	}

	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
