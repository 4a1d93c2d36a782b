/*
 * Builds the SQL text for PartitionDataMapperDao's provider-backed queries. The list and count
 * queries share the same where (1=1) ${condition} shape and both pass through
 * JdbcUtil.makeSqlCondition with the caller's params, so the same params filter both alike.
 * getAllPartition instead chooses a dictionary query by the current database type.
 */
package jes.ioc.dao.owl;

import java.util.Map;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.JdbcUtil;

public class TablePartitionProvider {

    public String getPartitionDatas(Map<String, String> params) {
        String sql = "select TABLE_ID,FIELD_TYPE,PARTITION_TYPE ,DIC_SQL ,KEEP_KINDS,PARTITION_FIELD,WORK_FLAG," +
                "NAMING_RULES from owl_partition_data where (1=1) ${condition} order by TABLE_ID";

        return JdbcUtil.makeSqlCondition(params, sql);
    }

    public String getPartitionDatasCount(Map<String, String> params) {
        String sql = "select count(*) from owl_partition_data where (1=1) ${condition}";

        return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 分区表及其分区字段：mysql 读 information_schema.PARTITIONS，其余读 Oracle 的数据字典
     */
    public String getAllPartition() {
        // Any database type other than mysql falls through to the Oracle user_part_* query below.
        if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
            return "select distinct TABLE_NAME,PARTITION_METHOD as PARTITIONING_TYPE,'VALID' as STATUS," +
                    "replace(PARTITION_EXPRESSION,'`','') as COLUMN_NAME from information_schema.PARTITIONS" +
                    " where TABLE_SCHEMA=database() and PARTITION_NAME is not null";
        }
        // The join yields one row per key column, so a table partitioned on two columns appears
        // twice.
        return "select a.TABLE_NAME,a.PARTITIONING_TYPE,a.STATUS,b.COLUMN_NAME from " +
                " user_part_tables  a " +
                "join " +
                "user_part_key_columns b" +
                " on  b.NAME=a.TABLE_NAME";
    }

}
