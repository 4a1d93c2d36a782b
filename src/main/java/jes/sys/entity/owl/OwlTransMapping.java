package jes.sys.entity.owl;

import jes.owl.transfer.entity.TransferMapping;

/**
 * Row of owl_trans_mapping for OwlTransMappingMapper. The transfer code uses
 * TransferMappingMapper and {@link TransferMapping}; use those.
 */
public class OwlTransMapping extends TransferMapping {

	private static final long serialVersionUID = 3392419505530467151L;
}
