package jes.sys.entity.owl;

import jes.owl.transfer.entity.Transfer;

/**
 * Row of owl_transfer for OwlTransferMapper. The transfer code reads and writes this table
 * through TransferMapper and {@link Transfer}; use those.
 */
public class OwlTransfer extends Transfer {

	private static final long serialVersionUID = -4932204436795591618L;
}
