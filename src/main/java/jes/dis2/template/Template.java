package jes.dis2.template;

import java.util.ArrayList;
import java.util.List;

/**
 * A data template: its table and its columns in display order.
 */
public class Template {

	private String tableName;

	private List<Column> columnList = new ArrayList<Column>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<Column> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Column> columnList) {
		this.columnList = columnList;
	}

	/** Every column of the template, hidden and system ones included; the template keeps them all in one list. */
	public List<Column> getAllColumnList() {
		return columnList;
	}

	public List<Column> getBussinessKeyList() {
		List<Column> list = new ArrayList<Column>();
		for (Column column : columnList) {
			if (column.businessKey()) {
				list.add(column);
			}
		}
		return list;
	}

	/** The column with this id (ignoring case), or null. */
	public Column getColumn(String columnId) {
		for (Column column : columnList) {
			if (column.getColumnId().equalsIgnoreCase(columnId)) {
				return column;
			}
		}
		return null;
	}
}
