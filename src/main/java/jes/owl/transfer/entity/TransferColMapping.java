/*
 * Serializable bean for one column-level lineage edge. It pairs a source table and column with a
 * target table and column, and each of the four carries a plain field alongside its *Name display
 * field.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

/**
 * Column-level lineage edge: targetColumn of targetTable is loaded from sourceColumn of
 * sourceTable. The *Name fields hold the display text "id(name)".
 */
public class TransferColMapping implements Serializable {

	private static final long serialVersionUID = 4920378641130957742L;

	/**
	 * Table the column is read from; its display form is kept separately in sourceTableName.
	 */
	private String sourceTable;

	private String sourceTableName;

	/**
	 * Column of sourceTable whose values feed targetColumn.
	 */
	private String sourceColumn;

	private String sourceColumnName;

	/**
	 * Table being loaded; its display form is kept in targetTableName.
	 */
	private String targetTable;

	private String targetTableName;

	/**
	 * Column of targetTable that receives sourceColumn's values.
	 */
	private String targetColumn;

	private String targetColumnName;

	public String getSourceTable() {
		return sourceTable;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	public String getSourceTableName() {
		return sourceTableName;
	}

	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}

	public String getSourceColumn() {
		return sourceColumn;
	}

	public void setSourceColumn(String sourceColumn) {
		this.sourceColumn = sourceColumn;
	}

	public String getSourceColumnName() {
		return sourceColumnName;
	}

	public void setSourceColumnName(String sourceColumnName) {
		this.sourceColumnName = sourceColumnName;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	public String getTargetTableName() {
		return targetTableName;
	}

	public void setTargetTableName(String targetTableName) {
		this.targetTableName = targetTableName;
	}

	public String getTargetColumn() {
		return targetColumn;
	}

	public void setTargetColumn(String targetColumn) {
		this.targetColumn = targetColumn;
	}

	public String getTargetColumnName() {
		return targetColumnName;
	}

	public void setTargetColumnName(String targetColumnName) {
		this.targetColumnName = targetColumnName;
	}
}
