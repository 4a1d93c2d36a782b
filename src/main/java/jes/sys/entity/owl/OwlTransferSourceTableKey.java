package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_transfer_source_table: a source table, under its alias, of a transfer source. The
 * transfer code uses TransferSourceTableMapper and jes.owl.transfer.entity.TransferSourceTable
 * instead.
 */
public class OwlTransferSourceTableKey implements Serializable {

	private static final long serialVersionUID = 2608391711417395508L;

	private String sourceId;
	private String sourceTableName;
	private String sourceTableAlias;

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceTableName() {
		return sourceTableName;
	}

	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}

	public String getSourceTableAlias() {
		return sourceTableAlias;
	}

	public void setSourceTableAlias(String sourceTableAlias) {
		this.sourceTableAlias = sourceTableAlias;
	}
}
