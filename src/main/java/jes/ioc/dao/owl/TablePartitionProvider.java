package jes.ioc.dao.owl;

import java.util.Map;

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

}
