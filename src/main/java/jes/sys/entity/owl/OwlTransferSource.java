package jes.sys.entity.owl;

import jes.owl.transfer.entity.TransferSource;

/**
 * Row of owl_transfer_source for OwlTransferSourceMapper. The transfer code uses
 * TransferSourceMapper and {@link TransferSource}; use those.
 */
public class OwlTransferSource extends TransferSource {

	private static final long serialVersionUID = 1379924874925000155L;
}
