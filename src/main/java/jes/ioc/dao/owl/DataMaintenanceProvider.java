/*
 * Builds SQL text for maintenance-table rows, for rule verification configs and their validation
 * results, and for the columns of a subsystem template table. The list and count methods pair up
 * over the same tables. Each of these passes the caller's filter map and its SQL to
 * JdbcUtil.makeSqlCondition and returns that call's result. listTempCoulmnId instead returns its
 * SQL unchanged, with #{...} bind parameters left for the mapper to fill.
 */
package jes.ioc.dao.owl;

import java.util.Map;

import jes.utils.FuncJdbcUtil;
import jes.utils.JdbcUtil;

public class DataMaintenanceProvider {
    
    public String getMaintenanceDatas(Map<String,String> mp){
    	// The where (1=1) gives the ${condition} text a clause to attach to even when no filter is
    	// set; rows are ordered by TABLE_ID.
    	String sql = "select TABLE_ID,TABLE_NAME,DATADATE_FIELD,FIELD_TYPE,MAINTENANCE_TYPE,KEEP_FREQUENCY ," +
    			"KEEP_KINDS,TRANSIENT_TABLE,BLOCK_FIELD,WORK_FLAG ,RUN_FLAG ,DATADATE_LAST ,TIME_LAST "+
    			"from owl_maintenance_data where (1=1) ${condition} order by TABLE_ID";
    	return JdbcUtil.makeSqlCondition(mp,sql);
    }
    public String getMaintenanceDatasCount(Map<String,String> mp){
    	String sql = "select count(*) from owl_maintenance_data where (1=1) ${condition}";
    	return JdbcUtil.makeSqlCondition(mp,sql);
    }
    
    /**
     * 规则的分页显示
     */
    public String ruleVerifyConfigPageCount(Map<String, String> map) {
		String sql = "select count(*) from owl_verify_config t inner join owl_data_table f on t.TEMPLATE_ID=f.TABLE_NAME where (1=1)";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
   
  /**
    * 规则的列表显示
    */
   public String ruleVerifyConfigList(Map<String, String> map) {
       // DISTINCT drops repeated rows when the joins yield identical combinations; ordering is by
       // batch, then order within the batch, then highest RULE_IMP_ID first.
       String sql = "select DISTINCT t.*,t.BATCH_NO,t.ORDER_NUM,f.TABLE_CHINESIZE_NAME,f.TABLE_NAME,j.INFO_VALUE,j.V4 from owl_verify_config t "
               + "inner join owl_data_table f on t.TEMPLATE_ID=f.TABLE_NAME "
    		   + "inner join jes_dev_info j on j.INFO_KEY=t.RULE_ID "
               + "where (1=1) ${condition} order by t.batch_no, t.order_num ,t.RULE_IMP_ID desc  ";
       return JdbcUtil.makeSqlCondition(map, sql);
   }
   
   public String ruleVerifyConfigResultPageCount(Map<String, String> map) {
		String sql = "select count(1) from owl_data_validate_result v "
				+ "inner join owl_verify_config t on v.RULE_IMP_ID = t.RULE_IMP_ID "
                + "inner join owl_data_table f on t.TEMPLATE_ID=f.TABLE_NAME "
                + "inner join jes_dev_info j on j.INFO_KEY=t.RULE_ID where (1=1)";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
  
 /**
   * 规则结果显示
   */
  public String ruleVerifyConfigResultList(Map<String, String> map) {
      // Driven from owl_data_validate_result, so a config row repeats once per distinct result;
      // within the same batch and order number, rows with more failures come first.
      String sql = "select DISTINCT t.*,v.FAIL_COUNT , v.DATA_DATE , t.RULE_ID , t.BATCH_NO,t.ORDER_NUM,f.TABLE_CHINESIZE_NAME,f.TABLE_NAME,j.INFO_VALUE,j.V4 "
    	        + "from owl_data_validate_result v    "
    	        + "inner join owl_verify_config t on v.RULE_IMP_ID = t.RULE_IMP_ID   "
                + "inner join owl_data_table f on t.TEMPLATE_ID=f.TABLE_NAME  "
      		   + "inner join jes_dev_info j on j.INFO_KEY=t.RULE_ID "
          + "where (1=1) ${condition} order by t.batch_no, t.order_num , v.FAIL_COUNT desc ,t.RULE_IMP_ID desc  ";
      return JdbcUtil.makeSqlCondition(map, sql);
  }

  /**
	 * 获取字段列表,ssId 与 templateId 作为绑定参数从 map 中取值
	 */
	public String listTempCoulmnId(Map<String, String> map) {
		// COLUMN_NAME falls back to TABLE_COLUMN_ID whenever the name's length is not above zero,
		// and also for a NULL name, since NULL>0 is not true. For example, column C01 with no name
		// is listed with both COLUMN_ID and COLUMN_NAME as C01.
		String sql = "select  c.TABLE_COLUMN_ID as COLUMN_ID  , case when "
				+ FuncJdbcUtil.length("c.TABLE_COLUMN_NAME")
				+ ">0 then c.TABLE_COLUMN_NAME else c.TABLE_COLUMN_ID end as COLUMN_NAME "
				+ "  from  owl_data_table d join owl_table_column c on d.TABLE_NAME = c.TABLE_NAME "
				+ " where d.SYS_SUBSYSTEM = #{ssId}  and c.TABLE_NAME = #{templateId} ";
		return sql;
	}
}
