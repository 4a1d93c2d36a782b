/*
 * Supplies BaseTransferModel's SQL hooks for showing a transfer in the front end: only the filter
 * hook can return a value, every other hook returns null.
 */
package jes.owl.transfer;

import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferTarget;
import jes.utils.StringUtil;

/**
 * 前端展示迁移模型
 */
public class TransferViewModel extends BaseTransferModel {

    public TransferViewModel(Transfer transfer) {
        super(transfer);
    }

    @Override
    protected String getFieldSql(Transfer transfer) {
        return null;
    }

    @Override
    protected String getFilterSql(Transfer transfer) {
        TransferTarget target = transfer.getTarget();
        String splitFlag = target.getSplitFlag();
        if (StringUtil.isY(splitFlag)) {
            // Gives e.g. C=5 for split column C and value 5; with the split flag off there is no
            // filter.
            return target.getSplitColumn() + "=" + target.getSplitValue();
        }
        return null;
    }

    @Override
    protected String getGroupBySql(Transfer transfer) {
        return null;
    }

    @Override
    protected String getTargetSql(Transfer transfer) {
        return null;
    }

}
