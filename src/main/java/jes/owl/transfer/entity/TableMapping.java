/*
 * Serializable bean for one table-level lineage edge, holding the names of the table read from and
 * the table loaded.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

/**
 * Table-level lineage edge: a transfer loads targetTableName from sourceTableName.
 */
public class TableMapping implements Serializable {

	private static final long serialVersionUID = -1862870441349616514L;

	private String sourceTableName;

	private String targetTableName;

	public String getSourceTableName() {
		return sourceTableName;
	}

	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}

	public String getTargetTableName() {
		return targetTableName;
	}

	public void setTargetTableName(String targetTableName) {
		this.targetTableName = targetTableName;
	}

	@Override
	public String toString() {
		// Prints both names for logs, e.g. TableMapping{sourceTableName='A', targetTableName='B'};
		// null fields print as null.
		return "TableMapping{sourceTableName='" + sourceTableName + "', targetTableName='" + targetTableName + "'}";
	}
}
