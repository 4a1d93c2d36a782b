package jes.sys.entity.owl;

import jes.owl.transfer.entity.TransferTarget;

/**
 * Row of owl_transfer_target for OwlTransferTargetMapper. The transfer code uses
 * TransferTargetMapper and {@link TransferTarget}; use those.
 */
public class OwlTransferTarget extends TransferTarget {

	private static final long serialVersionUID = 8562416305987624020L;
}
