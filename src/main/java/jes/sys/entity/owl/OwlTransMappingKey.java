package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_trans_mapping: a target column of a transfer. The transfer code uses
 * TransferMappingMapper and jes.owl.transfer.entity.TransferMapping instead.
 */
public class OwlTransMappingKey implements Serializable {

	private static final long serialVersionUID = -7716044208443017264L;

	private String transferId;
	private String targetColumn;

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public String getTargetColumn() {
		return targetColumn;
	}

	public void setTargetColumn(String targetColumn) {
		this.targetColumn = targetColumn;
	}
}
