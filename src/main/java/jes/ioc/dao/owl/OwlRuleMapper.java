/*
 * MyBatis mapper over two tables. Rule definitions are jes_dev_info rows whose INFO_TYPE is
 * RULE_DEFINE, with the generic columns V1 to V6 mapped onto VerifyRule properties. Per-template
 * rule configurations live in owl_verify_config. queryRule returns only rules with V6='Y' and the
 * fixed SS_ID 'DIS', while listRule takes any ssId and exposes V6 as isUse. Queries written with
 * #{0} and #{1} bind by argument position, so the order of templateId or ruleId and ssId matters.
 * Each paged list builds its SQL in DataMaintenanceProvider and has a matching count method that
 * takes the same kind of params map.
 */
package jes.ioc.dao.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.VerifyConfig;
import jes.sys.entity.owl.VerifyRule;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;

/**
 * owl规则配置的curd
 */
public interface OwlRuleMapper {

	/**
	 * 获取规则
	 * 
	 * @return 规则集合
	 */
	@Select("SELECT INFO_KEY,INFO_VALUE,SS_ID,V1,V2,V3,V4,V5 FROM jes_dev_info WHERE INFO_TYPE='RULE_DEFINE' AND V6='Y' AND SS_ID='DIS'")
	@Results(value = {
			@Result(property = "ruleId", column = "INFO_KEY", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleName", column = "INFO_VALUE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ssId", column = "SS_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleType", column = "V1", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "jsFlag", column = "V2", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "papaFlag", column = "V3", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "domeSql", column = "V4", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "jsCode", column = "V5", javaType = String.class, jdbcType = JdbcType.VARCHAR)

	})
	public List<VerifyRule> queryRule();

	/**
	 * 获取模板的启用配置
	 * 
	 * @return 配置集合
	 */
	@Select("SELECT RULE_IMP_ID,SS_ID,TEMPLATE_ID,COL_ID,RULE_ID,RULE_DES,PARA1,FILTER_SQL,REG_TYPE,ENABLE,PARA2,PARA3,RULE_GROUP_ID,COL_NAME,ERROR_LEVEL,PARA4,PARA5,RULE_TYPE,TABS_VERIFY_FLAG,JS_CODE,VER_ID,TRACE_SQL FROM owl_verify_config WHERE ENABLE='Y' AND TEMPLATE_ID=#{0} AND SS_ID=#{1} ")
	public List<Map<String, String>> queryVerifyConfig(String templateId,
			String ssId);

	/**
	 * 获取规则列表
	 * 
	 * @return 规则集合
	 */
	@Select("SELECT INFO_KEY,INFO_VALUE,SS_ID,V1,V2,V3,V4,V5,V6 FROM jes_dev_info WHERE INFO_TYPE='RULE_DEFINE' AND SS_ID=#{ssId} ")
	@Results(value = {
			@Result(property = "ruleId", column = "INFO_KEY", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleName", column = "INFO_VALUE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ssId", column = "SS_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleType", column = "V1", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "jsFlag", column = "V2", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "papaFlag", column = "V3", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "domeSql", column = "V4", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "jsCode", column = "V5", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "isUse", column = "V6", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	public List<VerifyRule> listRule(String ssId);

	/**
	 * 根据id查找规则
	 * 
	 * @param ruleId
	 * @param ssId
	 * @return Map
	 */
	@Select("SELECT * FROM jes_dev_info WHERE INFO_TYPE='RULE_DEFINE' AND INFO_KEY=#{0} AND SS_ID=#{1}")
	public Map<String, String> getRuleById(String ruleId, String ssId);

	/**
	 * 取得规则配置记录的总数
	 * 
	 * @param params
	 *            查询参数
	 * @return 规则配置记录的总数
	 */
	@SelectProvider(type = DataMaintenanceProvider.class, method = "ruleVerifyConfigPageCount")
	public int getCountVerifyConfig(Map<String, String> params);

	/**
	 * 分页查询规则配置记录
	 * 
	 * @param rowBounds
	 *            分页参数
	 * @param params
	 *            查询参数
	 */
	@SelectProvider(type = DataMaintenanceProvider.class, method = "ruleVerifyConfigList")
	@Results(value = {
			@Result(property = "tableName", column = "TABLE_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "colName", column = "COL_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "batchNo", column = "BATCH_NO", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleImpId", column = "RULE_IMP_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleType", column = "RULE_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "businessType", column = "BUSINESS_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "templateId", column = "TEMPLATE_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleDes", column = "RULE_DES", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "filterJava", column = "FILTER_JAVA", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "regType", column = "REG_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "errorLevel", column = "ERROR_LEVEL", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleId", column = "RULE_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "tabsVerifyFlag", column = "TABS_VERIFY_FLAG", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "colId", column = "COL_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "filterSql", column = "FILTER_SQL", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "para1", column = "PARA1", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "para2", column = "PARA2", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "para3", column = "PARA3", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "para4", column = "PARA4", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "para5", column = "PARA5", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "orderNum", column = "ORDER_NUM", javaType = String.class, jdbcType = JdbcType.INTEGER),
			@Result(property = "templateName", column = "TABLE_CHINESIZE_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ssId", column = "SS_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "verId", column = "VER_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "infoValue", column = "INFO_VALUE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "enable", column = "ENABLE", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	public List<HashMap<String, String>> getRuleVerifyConfigList(
			RowBounds rowBounds, Map<String, String> params);

	/**
	 * 取得规则配置结果记录的总数
	 * 
	 * @param params
	 *            查询参数
	 * @return 规则配置结果记录的总数
	 */
	@SelectProvider(type = DataMaintenanceProvider.class, method = "ruleVerifyConfigResultPageCount")
	public int getCountVerifyConfigResult(Map<String, String> params);

	/**
	 * 分页查询规则配置结果
	 * 
	 * @param rowBounds
	 *            分页参数
	 * @param params
	 *            查询参数
	 */
	@SelectProvider(type = DataMaintenanceProvider.class, method = "ruleVerifyConfigResultList")
	@Results(value = {
			@Result(property = "failCount", column = "FAIL_COUNT", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "dataDate", column = "DATA_DATE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleImpId", column = "RULE_IMP_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "templateName", column = "TABLE_CHINESIZE_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "colName", column = "COL_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "colId", column = "COL_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "tableName", column = "TABLE_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "infoValue", column = "INFO_VALUE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleDes", column = "RULE_DES", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "tabsVerifyFlag", column = "TABS_VERIFY_FLAG", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleType", column = "RULE_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "ruleId", column = "RULE_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "batchNo", column = "BATCH_NO", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "orderNum", column = "ORDER_NUM", javaType = String.class, jdbcType = JdbcType.INTEGER) })
	public List<HashMap<String, String>> getRuleVerifyConfigResultList(
			RowBounds rowBounds, Map<String, String> params);

	/**
	 * 查找模板的字段名
	 * 
	 * @param tableName
	 *            模板表名
	 * @return 模板的字段名
	 */
	@Select({ "select c.TABLE_COLUMN_ID as COLUMN_ID ,",
			"c.TABLE_COLUMN_NAME as COLUMN_NAME ",
			" from owl_data_table d join owl_table_column c on d.TABLE_NAME = c.TABLE_NAME ",
			" where d.TABLE_NAME=#{tableName,jdbcType=VARCHAR}" })
	public List<Map<String, Object>> listTemplateColumn(
			@Param("tableName") String tableName);
	
	
	/**
	 * 获取所有启用的配置
	 * @return 配置集合
	 */
	@Select("SELECT BATCH_NO,ORDER_NUM,RULE_IMP_ID,SS_ID,TEMPLATE_ID,COL_ID,RULE_ID,RULE_DES,PARA1,FILTER_SQL,REG_TYPE,ENABLE,PARA2,PARA3,RULE_GROUP_ID,COL_NAME,ERROR_LEVEL,PARA4,PARA5,RULE_TYPE,TABS_VERIFY_FLAG,JS_CODE,VER_ID,TRACE_SQL FROM owl_verify_config WHERE ENABLE='Y' ORDER BY ORDER_NUM")
	public List<Map<String, String>> getEnableVerifyConfig();

	/**
	 * Writes one row using the RULE_IMP_ID the caller supplies, since no key is generated here.
	 * Each property carries an explicit jdbcType so that a null property can be bound and is
	 * stored as NULL. FILTER_SQL goes through nullif(…,''), so an empty filter is stored as NULL
	 * rather than as an empty string. For example, filterSql "" gives NULL and "A=1" is stored
	 * unchanged. FILTER_JAVA and the other text columns keep empty strings as given. Returns the
	 * number of inserted rows.
	 */
	@Insert({ 
	    "insert into owl_verify_config (RULE_IMP_ID, SS_ID, ",
	        "TEMPLATE_ID, COL_ID, ", "RULE_ID, RULE_DES, ",
	        "PARA1, FILTER_SQL, FILTER_JAVA,",
	        "REG_TYPE, ENABLE, PARA2, ",
	        "PARA3, RULE_GROUP_ID, ",
	        "COL_NAME, ERROR_LEVEL, ",
	        "PARA4, PARA5, TABS_VERIFY_FLAG, ",
	        "JS_CODE, VER_ID, TRACE_SQL, RULE_TYPE, BUSINESS_TYPE,ORDER_NUM,BATCH_NO)",
	    "values (#{ruleImpId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
	        "#{templateId,jdbcType=VARCHAR}, #{colId,jdbcType=VARCHAR}, ",
	        "#{ruleId,jdbcType=VARCHAR}, #{ruleDes,jdbcType=VARCHAR}, ",
	        "#{para1,jdbcType=VARCHAR}, nullif(#{filterSql,jdbcType=VARCHAR},''), #{filterJava,jdbcType=VARCHAR},",
	        "#{regType,jdbcType=VARCHAR}, #{enable,jdbcType=CHAR}, #{para2,jdbcType=VARCHAR}, ",
	        "#{para3,jdbcType=VARCHAR}, #{ruleGroupId,jdbcType=VARCHAR}, ",
	        "#{colName,jdbcType=VARCHAR}, #{errorLevel,jdbcType=CHAR}, ",
	        "#{para4,jdbcType=VARCHAR}, #{para5,jdbcType=VARCHAR}, #{tabsVerifyFlag,jdbcType=CHAR}, ",
	        "#{jsCode,jdbcType=VARCHAR}, #{verId,jdbcType=VARCHAR}, #{traceSql,jdbcType=VARCHAR}, #{ruleType,jdbcType=VARCHAR}, #{businessType,jdbcType=VARCHAR}, #{orderNum,jdbcType=INTEGER}, #{batchNo,jdbcType=VARCHAR})"
	})
	int insert(VerifyConfig record);
	
	@Select({
        "select",
        "RULE_IMP_ID, SS_ID, TEMPLATE_ID, COL_ID, RULE_ID, RULE_DES, PARA1, FILTER_SQL, FILTER_JAVA,",
        "REG_TYPE, ENABLE, PARA2, PARA3, RULE_GROUP_ID, COL_NAME, ERROR_LEVEL, PARA4, ",
        "PARA5, TABS_VERIFY_FLAG, JS_CODE, VER_ID, TRACE_SQL,RULE_TYPE,BUSINESS_TYPE,ORDER_NUM,BATCH_NO",
        "from owl_verify_config",
        "where RULE_IMP_ID = #{ruleImpId,jdbcType=VARCHAR}"
    })
    VerifyConfig selectByPrimaryKey(String ruleImpId);
	
	/**
	 * Overwrites every non-key column of the row whose RULE_IMP_ID equals record.ruleImpId;
	 * RULE_IMP_ID itself is never changed. Any property left null is written as NULL, so the
	 * record must be complete before the call; a VerifyConfig loaded by selectByPrimaryKey is, as
	 * that reads every column written here. Returns the number of updated rows, which is 0 when no
	 * row has that RULE_IMP_ID, so the count is the only way to tell an update from a miss.
	 */
	@Update({
        "update owl_verify_config",
        "set SS_ID = #{ssId,jdbcType=VARCHAR},",
          "TEMPLATE_ID = #{templateId,jdbcType=VARCHAR},",
          "COL_ID = #{colId,jdbcType=VARCHAR},",
          "RULE_ID = #{ruleId,jdbcType=VARCHAR},",
          "RULE_DES = #{ruleDes,jdbcType=VARCHAR},",
          "PARA1 = #{para1,jdbcType=VARCHAR},",
          "FILTER_SQL = nullif(#{filterSql,jdbcType=VARCHAR},''),",
          "FILTER_JAVA = #{filterJava,jdbcType=VARCHAR},",
          "REG_TYPE = #{regType,jdbcType=VARCHAR},",
          "ENABLE = #{enable,jdbcType=CHAR},",
          "PARA2 = #{para2,jdbcType=VARCHAR},",
          "PARA3 = #{para3,jdbcType=VARCHAR},",
          "RULE_GROUP_ID = #{ruleGroupId,jdbcType=VARCHAR},",
          "COL_NAME = #{colName,jdbcType=VARCHAR},",
          "ERROR_LEVEL = #{errorLevel,jdbcType=CHAR},",
          "PARA4 = #{para4,jdbcType=VARCHAR},",
          "PARA5 = #{para5,jdbcType=VARCHAR},",
          "TABS_VERIFY_FLAG = #{tabsVerifyFlag,jdbcType=CHAR},",
          "JS_CODE = #{jsCode,jdbcType=VARCHAR},",
          "VER_ID = #{verId,jdbcType=VARCHAR},",
          "TRACE_SQL = #{traceSql,jdbcType=VARCHAR},",
          "RULE_TYPE = #{ruleType,jdbcType=VARCHAR},",
          "BUSINESS_TYPE = #{businessType,jdbcType=VARCHAR},",
          "ORDER_NUM = #{orderNum,jdbcType=INTEGER},",
          "BATCH_NO = #{batchNo,jdbcType=VARCHAR}",
        "where RULE_IMP_ID = #{ruleImpId,jdbcType=VARCHAR}"
    })    
    int updateByPrimaryKey(VerifyConfig record);
}
