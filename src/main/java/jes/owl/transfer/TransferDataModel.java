/*
 * Builds the SQL a transfer needs to load its target table: a delete of the rows being reloaded, a
 * parameterised insert, and the overridden field, filter, group-by and target hooks of
 * BaseTransferModel. Each statement comes from the Transfer's target settings and its mapping
 * list, whose order fixes the column order.
 */
package jes.owl.transfer;

import com.alibaba.druid.util.StringUtils;

import java.util.List;

import jes.owl.transfer.entity.DataTable;
import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferMapping;
import jes.owl.transfer.entity.TransferTarget;
import jes.utils.MapUtil;
import jes.utils.SqlTemplateUtil;
import jes.utils.StringUtil;

/**
 * 数据表准备模型
 */
public class TransferDataModel extends BaseTransferModel {

    public TransferDataModel(Transfer transfer) {
        super(transfer);
    }

    /**
     * 获取删除数据sql
     */
    public String getDeleteSql(final DataTable dataTable) {
        Transfer transfer = getTransfer();
        StringBuilder deleteSql = new StringBuilder("delete from ");
        TransferTarget target = transfer.getTarget();
        // "where 1=1" lets each optional condition be appended as " and ...". The split value is
        // appended unquoted and the date stays a ${dataDate} placeholder, e.g. table T split on
        // C=5 with check column D gives delete from T where 1=1 and C=5 and D='${dataDate}'.
        deleteSql.append(target.getTargetTableName()).append(" where 1=1");
        String splitFlag = target.getSplitFlag();
        if (StringUtil.isY(splitFlag)) {
            deleteSql.append(" and ").append(target.getSplitColumn()).append("=").append(target.getSplitValue());
        }
        String dataColumn = dataTable.getCheckDataColumn();
        if (StringUtil.isNotBlank(dataColumn)) {
            deleteSql.append(" and ").append(dataColumn).append("='${dataDate}'");
        }
        return deleteSql.toString();
    }

    /**
     * 获取插入数据sql
     */
    public String getInsertSql() {
        Transfer transfer = getTransfer();
        StringBuilder insertSql = new StringBuilder("insert into ");
        StringBuilder values = new StringBuilder();
        TransferTarget target = transfer.getTarget();
        insertSql.append(target.getTargetTableName()).append(" (");
        List<TransferMapping> transferMappingList = transfer.getTransferMappingList();
        // Column list and placeholder list grow in step, one ? per mapping, and the trailing
        // commas are dropped afterwards, e.g. columns a and b give insert into T (a,b) values
        // (?,?).
        for (TransferMapping transferMapping : transferMappingList) {
            insertSql.append(transferMapping.getTargetColumn()).append(",");
            values.append("?,");
        }
        // Needs at least one mapping: with none, deleting from the empty values buffer throws
        // StringIndexOutOfBoundsException.
        insertSql.deleteCharAt(insertSql.length() - 1).append(") values (")
                .append(values.deleteCharAt(values.length() - 1)).append(")");
        return insertSql.toString();
    }


    @Override
    protected String getFieldSql(Transfer transfer) {
        StringBuilder fieldSql = new StringBuilder();
        List<TransferMapping> transferMappingList = transfer.getTransferMappingList();
        for (TransferMapping transferMapping : transferMappingList) {
            // Each source column first passes through SqlTemplateUtil.merging with
            // MapUtil.mapAnyString(); every field, the last included, is followed by a comma.
            String field = SqlTemplateUtil.merging(transferMapping.getSourceColumn(), MapUtil.mapAnyString());
            fieldSql.append(field).append(",");
        }
        return fieldSql.toString();
    }

    @Override
    protected String getFilterSql(Transfer transfer) {
        return null;
    }

    @Override
    protected String getGroupBySql(Transfer transfer) {
        return transfer.getSource().getSourceGroupBy();
    }

    @Override
    protected String getTargetSql(Transfer transfer) {
        StringBuilder targetSql = new StringBuilder();
        String tds = transfer.getTarget().getDataSource();
        String sds = transfer.getSource().getDataSource();
        //同源库且非大迁移时拼接insert into
        if (!transfer.bigTransfer() && StringUtils.equals(tds, sds)) {
            targetSql.append("insert into ");
            TransferTarget target = transfer.getTarget();
            targetSql.append(target.getTargetTableName()).append(" (");
            List<TransferMapping> transferMappingList = transfer.getTransferMappingList();
            for (TransferMapping transferMapping : transferMappingList) {
                targetSql.append(transferMapping.getTargetColumn()).append(",");
            }
            // Drops the last comma and leaves a trailing space, e.g. "insert into T (a,b) ".
            targetSql.deleteCharAt(targetSql.length() - 1).append(") ");
        }
        // In every other case the target part is the empty string, not null.
        return targetSql.toString();
    }

}
