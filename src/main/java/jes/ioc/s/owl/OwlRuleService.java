/*
 * Backs the data-check rule screens. It lists rule definitions narrowed to the running database's
 * dialect, pages and counts verify configs and their results through the mapper, and builds
 * runnable SQL for a single config. Several methods share one sequence: load a config's columns
 * into a map, pick the rule whose id carries the dialect prefix or else the bare id, fill that
 * rule's SQL fragment from the map, then fill an outer select template. The detail queries run
 * that SQL with paging through the static JDBC template. Other methods switch the ENABLE flag or
 * export rule definitions to Excel.
 */
package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.owl.OwlRuleMapper;
import jes.ioc.dao.owl.OwlTemplateInfoMapperDao;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.VerifyConfig;
import jes.sys.entity.owl.VerifyRule;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OwlRuleService {
	private static final Logger logger = LoggerFactory.getLogger(OwlRuleService.class);
	@Autowired
	private OwlRuleMapper ruleMapper;
	@Autowired
	private ExcelExportService excelExportService;
	@Autowired
	private OwlTemplateInfoMapperDao owlTemplateInfoMapperDao;

	/**
	 * Reads the rules of subsystem DIS and keeps, for each bare rule id, the variant meant for the
	 * running database.
	 */
	public List<VerifyRule> listRule() {
		List<VerifyRule> rules = ruleMapper.listRule("DIS");
		// 对象规则根据数据库类型过滤
		return getDialectRule(rules);
	}

	/**
	 * Collapses dialect variants into one rule per bare id. Because the rules are keyed in a
	 * HashMap, the result order follows the map, not the input. Ids that start with the dialect
	 * name lose the "NAME." prefix and overwrite any entry already stored. Ids with no dot are
	 * kept only if nothing holds that key yet, so input order does not change the outcome. Example
	 * with dialect MYSQL: NOTNULL, MYSQL.NOTNULL and ORACLE.NOTNULL leave a single NOTNULL entry,
	 * which is the MYSQL rule. The ORACLE id is dropped because it contains a dot.
	 */
	private List<VerifyRule> getDialectRule(List<VerifyRule> rules) {
		String dbType = JdbcSupportDAO.getDbType().name();
		Map<String, VerifyRule> ruleMap = new HashMap<String, VerifyRule>();
		for (VerifyRule rule : rules) {
			if (rule.getRuleId().startsWith(dbType)) {
				// 替换掉数据库类型标识之后的规则和数据库类型匹配
				String ruleId = rule.getRuleId().replace(dbType + ".", "");
				// This renames the rule object itself, so the caller's list changes too and later
				// code sees only the bare id.
				rule.setRuleId(ruleId);
				ruleMap.put(ruleId, rule);
			} else if (rule.getRuleId().indexOf(".") < 0 && !ruleMap.containsKey(rule.getRuleId())) {
				// 如果规则编码不以数据库方言开头，并且没有其对应该数据库方言的规则，则添加该通用规则
				ruleMap.put(rule.getRuleId(), rule);
			}
		}
		return new ArrayList<VerifyRule>(ruleMap.values());
	}

	/**
	 * 获取规则校验配置总数
	 * @param mp 查询过滤参数
	 */
	public int getCountRuleVerifyConfig(HashMap<String, String> mp) {
		return ruleMapper.getCountVerifyConfig(mp);
	}

	/**
	 * start is a row offset and limit is a page size, applied through MyBatis RowBounds; mp
	 * carries the filter values.
	 */
	public List<HashMap<String, String>> getRuleVerifyConfig(int start, int limit, HashMap<String, String> mp) {
		return ruleMapper.getRuleVerifyConfigList((new RowBounds(start, limit)), mp);
	}
	/**
	 *获取校验结果信息
	 * */
	public int getCountValidateResult(HashMap<String, String> mp) {
		return ruleMapper.getCountVerifyConfigResult(mp);
	}

	public List<HashMap<String, String>> getValidateResult(int start, int limit, HashMap<String, String> mp) {
		return ruleMapper.getRuleVerifyConfigResultList((new RowBounds(start, limit)), mp);
	}

	/**
	 *  校验结果详情
	 * */
	public List<Map<String, Object>> getValidateResultDetail(int start, int limit, String dataDate,String ruleImpId) {
		// getVerifyConfigSql fills the three placeholders: the table name, the rule's condition
		// and an optional data-date clause.
		String tsql = " select * from ${TABLE_NAME} where (${demoSql}  ${validateDateSql} ) ";
		List<Object> args = new ArrayList<Object>();
		// args starts empty and gains one copy of dataDate for each ? in the date clause, in the
		// order the markers appear.
		String sql = getVerifyConfigSql(dataDate,ruleImpId,tsql,args);
		try {
			// The paged SQL keeps the same ? markers, so args still binds in order. A query
			// failure is logged together with the SQL and yields null, so callers must handle
			// null.
			List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, start, limit), args.toArray());
			return datas;
		} catch (Exception e) {
			logger.error("校验结果详情查询失败：" + sql, e);
			return null;
		}
	}

	/**
	 * Returns the column ids of the table behind a config, in the order getFieldInfo reports them.
	 * The table name is found in owl_data_table through the config's TEMPLATE_ID.
	 */
	public List<String> owlRuleVerifyResultDetailFields(String ruleImpId) {
		// 根据校验编码，获取校验模板编码
		String tableNameSql = "SELECT t.TABLE_NAME FROM owl_verify_config v JOIN owl_data_table t ON v.TEMPLATE_ID=t.TABLE_NAME WHERE v.RULE_IMP_ID=?";
		// Spring's queryForObject throws when the config has no matching row.
		String tableName = JdbcSupportDAO.getJdbcTemplate().queryForObject(tableNameSql, new Object[]{ruleImpId} , String.class);
		// 获取表字段信息
		String fieldsSql = " select * from ${TABLE_NAME}";
		fieldsSql = StringUtil.makeTruthString(fieldsSql, MapUtil.mapAnyString(new String[]{"TABLE_NAME", tableName}));
		List<Map<String, String>> dataList = JdbcSupportDAO.getFieldInfo(fieldsSql);
		List<String> fields = new ArrayList<String>();
		for(Map<String, String> dataMap : dataList) {
			String tableCol = dataMap.get("colId");
			fields.add(tableCol);
		}
		return fields;
	}

	public int getValidateResultDetailCount(String dataDate, String ruleImpId) {
		// Uses the same template shape as getValidateResultDetail but counts rows instead, so the
		// page total covers the same row set.
		String tsql = " select count(1) as COUNT from ${TABLE_NAME} where (${demoSql}  ${validateDateSql} ) ";
		List<Object> args = new ArrayList<Object>();
		String sql = getVerifyConfigSql(dataDate,ruleImpId,tsql,args);
		try {
			List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray());
			if(datas == null || datas.size() <= 0) return 0;
			// COUNT is parsed from its string form, so any numeric type the driver returns is
			// accepted; no rows or an error both yield 0.
			return Integer.valueOf(datas.get(0).get("COUNT")+"");
		} catch (Exception e){
			logger.error("校验结果详情计数失败：" + sql, e);
			return 0;
		}
	}

	/**
	 * 根据校验配置和数据日期生成查询SQL
	 * @param truthString 待填充的SQL模板
	 * @param args 数据日期条件的绑定参数，按SQL中?的顺序追加
	 */
	public String getVerifyConfigSql(String dataDate,String ruleImpId,String truthString,List<Object> args){
		// An empty id or template returns an empty string without touching the database.
		if(StringUtil.isEmpty(ruleImpId) || StringUtil.isEmpty(truthString))
			return "";
		// FILTER_SQL falls back to the always-true 1=1, so a rule fragment that uses it stays
		// valid. Spring's queryForMap expects exactly one row and throws otherwise.
		String sql="SELECT t.CHECK_DATA_COLUMN,v.RULE_IMP_ID,v.SS_ID,v.TEMPLATE_ID,v.COL_ID,v.RULE_ID,v.RULE_DES,v.PARA1, case when v.FILTER_SQL is null then '1=1' else FILTER_SQL end as FILTER_SQL,t.TABLE_NAME, v.REG_TYPE,v.ENABLE,v.PARA2,v.PARA3,v.RULE_GROUP_ID,v.COL_NAME,v.ERROR_LEVEL,v.PARA4, v.PARA5,v.TABS_VERIFY_FLAG,v.JS_CODE,v.VER_ID,v.TRACE_SQL "
				+" FROM owl_verify_config v "
				+" JOIN owl_data_table t ON v.TEMPLATE_ID=t.TABLE_NAME "
				+" WHERE v.RULE_IMP_ID=?";
		Map<String, Object> verifyMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql, new Object[] { ruleImpId });

		// 规则处理，根据数据库方言规则处理(\a\b) -> (\a.\b)
		String ruleId = (String) verifyMap.get("RULE_ID");
		String dbType = JdbcSupportDAO.getDbType().name();
		List<VerifyRule> ruleList = ruleMapper.queryRule();
		Map<String, VerifyRule> ruleMap = new HashMap<String, VerifyRule>();
		for(VerifyRule rule: ruleList) {
			ruleMap.put(rule.getRuleId(), rule);
		}
		// Prefers the dialect variant, for example MYSQL.NOTNULL, and falls back to the bare
		// NOTNULL.
		VerifyRule rule = ruleMap.get(dbType + "." + ruleId);
		if(rule == null) rule = ruleMap.get(ruleId);
		String demoSql = rule.getDomeSql();
		// The fragment is filled before PARA1 and PARA2 are overwritten below, so the rule
		// condition still gets the stored parameter values.
		demoSql = StringUtil.makeTruthString(demoSql, verifyMap);
		verifyMap.put("demoSql", demoSql);

		String validateDateSql = "";
		if(verifyMap.get("CHECK_DATA_COLUMN") != null) {
			// The date range always uses the dialect's BETWEENDATE rule; unlike the lookup above,
			// there is no bare-id fallback here.
			rule = ruleMap.get(dbType + ".BETWEENDATE");
			// 数据日期作为绑定参数：日期占位符（连同其引号）替换为?
			String betweenDateSql = rule.getDomeSql().replace("'${PARA1}'", "${PARA1}").replace("'${PARA2}'", "${PARA2}");
			verifyMap.put("CHECK_DATA_COLUMN", verifyMap.get("CHECK_DATA_COLUMN") + "");
			// Setting both parameters to ? turns the date bounds into bind markers, so the date
			// itself never goes into the SQL text.
			verifyMap.put("PARA1", "?");
			verifyMap.put("PARA2", "?");
			validateDateSql = " and " + StringUtil.makeTruthString(betweenDateSql, verifyMap);
			// The markers are counted in the filled clause; for a clause with two markers, args
			// gains [dataDate, dataDate].
			args.addAll(Collections.nCopies(StringUtils.countMatches(validateDateSql, "?"), dataDate));
			verifyMap.put("validateDateSql", validateDateSql);
		} else {
			// Without a date column the clause is a no-op and args stays unchanged.
			verifyMap.put("validateDateSql", " and 1=1 ");
		}
		String resultSql = StringUtil.makeTruthString(truthString, verifyMap);
		return resultSql;
	}

	public List<Map<String, Object>> getDataTables(String sysSubsystem) {
		// The result starts with a blank placeholder option, followed by the tables.
		List<Map<String, Object>> result = makeDefaultOption();
		// TABLE_NAME is selected twice so that each row also carries TEMPLATE_ID, the key the
		// placeholder option uses.
		String sql = "select TABLE_NAME as TABLE_NAME , TABLE_NAME as TEMPLATE_ID , TABLE_CHINESIZE_NAME as TEMPLATE_NAME "
				+  " from  owl_data_table where SYS_SUBSYSTEM = ?";
		List<Map<String, Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql , new Object[] { sysSubsystem });
		if(dataList.size() > 0) {
			result.addAll(dataList);
		}
		return result;
	}

	public int changRuleVerifyConfig(String ruleImpId, String enable) {
		String sql = "UPDATE owl_verify_config  SET ENABLE=? WHERE RULE_IMP_ID=?";
		// Returns the number of configs updated, which is 0 when the id is unknown.
		return JdbcSupportDAO.getJdbcTemplate().update(sql, new Object[] { enable, ruleImpId });
	}

	/**
	 * Resolves the rule the same way as getVerifyConfigSql but adds no date clause. The outer
	 * select labels each matching row with the config's identifying values as string literals,
	 * while COL_ID is inserted unquoted as a column expression.
	 */
	public String getVerifySqlView(String ruleImpId) {
		String sql="SELECT v.RULE_IMP_ID,v.SS_ID,v.TEMPLATE_ID,v.COL_ID,v.RULE_ID,v.RULE_DES,v.PARA1, case when v.FILTER_SQL is null then '1=1' else FILTER_SQL end as FILTER_SQL,t.TABLE_NAME, v.REG_TYPE,v.ENABLE,v.PARA2,v.PARA3,v.RULE_GROUP_ID,v.COL_NAME,v.ERROR_LEVEL,v.PARA4, v.PARA5,v.TABS_VERIFY_FLAG,v.JS_CODE,v.VER_ID,v.TRACE_SQL "
				+" FROM owl_verify_config v "
				+" JOIN owl_data_table t ON v.TEMPLATE_ID=t.TABLE_NAME "
				+" WHERE v.RULE_IMP_ID=?";
		Map<String, Object> verifyMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql, new Object[] { ruleImpId });

		// 规则处理，根据数据库方言规则处理(\a\b) -> (\a.\b)
		String ruleId = (String) verifyMap.get("RULE_ID");
		String dbType = JdbcSupportDAO.getDbType().name();
		List<VerifyRule> ruleList = ruleMapper.queryRule();
		Map<String, VerifyRule> ruleMap = new HashMap<String, VerifyRule>();
		for(VerifyRule rule: ruleList) {
			ruleMap.put(rule.getRuleId(), rule);
		}
		VerifyRule rule = ruleMap.get(dbType + "." + ruleId);
		if(rule == null) rule = ruleMap.get(ruleId);
		String demoSql = rule.getDomeSql();
		demoSql = StringUtil.makeTruthString(demoSql, verifyMap);
		verifyMap.put("demoSql", demoSql);
		String tsql = " select '${SS_ID}' AS SS_ID,'${TABLE_NAME}' as TABLE_NAME,'${COL_NAME}' as COL_NAME,"
				+ "'${RULE_IMP_ID}' as RULE_IMP_ID,'${RULE_ID}' as RULE_ID,"
				+ "'${ERROR_LEVEL}' as ERROR_LEVEL,'${RULE_DES}' as RULE_DES ,${COL_ID} as COL_ID from ${TABLE_NAME} where (${demoSql}) ";
		String resultSql = StringUtil.makeTruthString(tsql, verifyMap);
		return resultSql;
	}
	// 校验规则结果导出
	public void reportExcel(String ssId,HttpServletResponse response) {
		// 导出服务只接受完整SQL，单引号需转义
		String safeSsId = ssId == null ? null : ssId.replace("'", "''");
		// The column aliases become the sheet headings; only RULE_DEFINE rows of the given
		// subsystem are exported.
		String sql="SELECT INFO_KEY AS 校验编码 , INFO_VALUE AS 校验名称,V4 AS 查询语句, V1 AS 校验类型 ,V2 AS 是否参与JS校验,V3 AS 是否有参数,V6 AS 是否启用 " +
				" FROM jes_dev_info WHERE INFO_TYPE='RULE_DEFINE' AND SS_ID='" + safeSsId + "'";
		// The file name is today's date followed by a fixed suffix.
		String fileName = new StringBuffer().append(DateUtil.getToday() + "_规则导出").toString();
		excelExportService.export(sql, response, fileName);
	}



	/**
	 *  修改规则的启用状态
	 * @param ruleId 规则编码
	 * @param enable 是否启用
	 * @throws Exception
	 */
	@Transactional
	public void changeRuleStat(String ruleId, String enable) throws Exception {
		// Both updates use params1, so in each one enable goes to SET and ruleId to WHERE. The
		// second update switches every config built on that rule, and the transaction groups the
		// two changes.
		String sql1 = "update jes_dev_info set V6=? where INFO_TYPE='RULE_DEFINE' and INFO_KEY=? and SS_ID='DIS'";
		Object[] params1 = new Object[]{enable, ruleId};
		JdbcSupportDAO.getJdbcTemplate().update(sql1, params1);
		String sql2 = "update owl_verify_config set ENABLE=? where RULE_ID=?";
		JdbcSupportDAO.getJdbcTemplate().update(sql2, params1);
	}

	public int changRuleVerifyConfigs(List<String> ruleImpIds , String enable){
		StringBuilder sql = new StringBuilder(" update owl_verify_config set ENABLE=? ");
		List<Object> params = new ArrayList<Object>();
		params.add(enable);
		sql.append("WHERE RULE_IMP_ID in") ;
		sql.append("(") ;
		// Adds one ? per id; for example, ids a and b give IN(?,?) with params [enable, a, b].
		for (String ruleImpId : ruleImpIds) {
			sql
					.append("?")
					.append(",");
			params.add(ruleImpId);
		}
		// Drops the trailing comma. The list needs at least one id, because with none this would
		// remove the opening parenthesis instead.
		sql.deleteCharAt(sql.length()-1);
		sql.append(")") ;
		logger.debug("change rule sql is:{}",sql.toString());
		return JdbcSupportDAO.getJdbcTemplate().update(sql.toString(), params.toArray());
	}

	public List<Map<String, Object>> listTemplateColumn(String tableName) {
		// The column options follow a blank placeholder option.
		List<Map<String, Object>> result = makeDefaultOption();
		List<Map<String, Object>> dataList = ruleMapper.listTemplateColumn(tableName);
		if(dataList.size() > 0) {
			result.addAll(dataList);
		}
		return result;
	}

	/**
	 * Builds a fresh list on each call, so callers can append to it without affecting one another.
	 */
	private List<Map<String, Object>> makeDefaultOption() {
		List<Map<String ,Object>> result = new ArrayList<Map<String,Object>>();
		Map<String, Object> defaultOption = new HashMap<String, Object>();
		defaultOption.put("TEMPLATE_NAME", "请选择");
		defaultOption.put("TEMPLATE_ID", "");
		result.add(defaultOption);
		return result;
	}

	public List<VerifyRule> listRuleType(String ssId) {
		// Starts with an empty-id placeholder, followed by the subsystem's rules collapsed to one
		// per bare id by getDialectRule.
		List<VerifyRule> rules = new ArrayList<VerifyRule>();
		VerifyRule rule = new VerifyRule();
		rule.setRuleId("");
		rule.setRuleName("请选择");
		rules.add(rule);
		List<VerifyRule> dataList = getDialectRule(ruleMapper.listRule(ssId));
		if(dataList != null && !dataList.isEmpty()) {
			rules.addAll(dataList);
		}
		return rules;
	}

	public int addOwlVerifyConfig(VerifyConfig disVerifyConfig) {
		return ruleMapper.insert(disVerifyConfig);
	}

	public EasyResult4FormSubmit testDisVerifyConfigInfo(VerifyConfig disVerifyConfig) {
		String sql = getVerifyTestSql(disVerifyConfig);
		try {
			// Runs the test SQL limited to the first ten rows. Rows are returned as JSON, and any
			// error comes back as text with success false instead of being thrown.
			List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, 0, 10));
			return new EasyResult4FormSubmit(true, StringUtil.jsonFromObject(datas));
		} catch (Exception e) {
			String error = e.toString();
			return new EasyResult4FormSubmit(false, error);
		}
	}

	/**
	 * 获取测试规则SQL
	 */
	public String getVerifyTestSql(VerifyConfig disVerifyConfig) {
		// Mirrors getVerifySqlView but takes its values from an entity rather than a stored row,
		// so a config can be previewed or tried before it is saved.
		String dbType = JdbcSupportDAO.getDbType().name();
		Map<String, String> verifyMap = getVerifyByEntity(disVerifyConfig);
		// 规则处理，根据数据库方言规则处理(\a\b) -> (\a.\b)
		String ruleId = verifyMap.get("RULE_ID");
		List<VerifyRule> ruleList = ruleMapper.queryRule();
		Map<String, VerifyRule> ruleMap = new HashMap<String, VerifyRule>();
		for(VerifyRule rule: ruleList) {
			ruleMap.put(rule.getRuleId(), rule);
		}
		VerifyRule rule = ruleMap.get(dbType + "." + ruleId);
		if(rule == null) rule = ruleMap.get(ruleId);
		String demoSql = rule.getDomeSql();
		demoSql = StringUtil.makeTruthString(demoSql, verifyMap);
		verifyMap.put("demoSql", demoSql);
		String tsql = " select '${SS_ID}' AS SS_ID,'${TABLE_NAME}' as TABLE_NAME,'${COL_NAME}' as COL_NAME,"
				+ "'${RULE_IMP_ID}' as RULE_IMP_ID,'${RULE_ID}' as RULE_ID,"
				+ "'${ERROR_LEVEL}' as ERROR_LEVEL,'${RULE_DES}' as RULE_DES ,${COL_ID} as COL_ID from ${TABLE_NAME} where (${demoSql}) ";
		String resultSql = StringUtil.makeTruthString(tsql, verifyMap);
		return resultSql;
	}

	/**
	 * 根据VerifyConfig实体获取Verify属性Map
	 */
	public Map<String,String> getVerifyByEntity(VerifyConfig disVerifyConfig) {
		// The keys match the column names selected in getVerifyConfigSql, so the same rule
		// fragments can be filled from either source; FILTER_SQL gets the same 1=1 default as the
		// SQL path.
		Map<String,String> map = new HashMap<String, String>();
		map.put("RULE_IMP_ID",disVerifyConfig.getRuleImpId());
		map.put("SS_ID",disVerifyConfig.getSsId());
		map.put("TEMPLATE_ID",disVerifyConfig.getTemplateId());
		map.put("COL_ID",disVerifyConfig.getColId());
		map.put("RULE_ID",disVerifyConfig.getRuleId());
		map.put("RULE_DES",disVerifyConfig.getRuleDes());
		map.put("PARA1",disVerifyConfig.getPara1());
		map.put("FILTER_SQL",StringUtil.isEmpty(disVerifyConfig.getFilterSql())?"1=1":disVerifyConfig.getFilterSql());
		map.put("TABLE_NAME",disVerifyConfig.getTableName());
		map.put("PARA5",disVerifyConfig.getPara5());
		map.put("REG_TYPE",disVerifyConfig.getRegType());
		map.put("ENABLE",disVerifyConfig.getEnable());
		map.put("PARA2",disVerifyConfig.getPara2());
		map.put("PARA3",disVerifyConfig.getPara3());
		map.put("RULE_GROUP_ID",disVerifyConfig.getRuleGroupId());
		map.put("COL_NAME",disVerifyConfig.getColName());
		map.put("ERROR_LEVEL",disVerifyConfig.getErrorLevel());
		map.put("PARA4",disVerifyConfig.getPara4());
		map.put("TABS_VERIFY_FLAG",disVerifyConfig.getTabsVerifyFlag());
		map.put("JS_CODE",disVerifyConfig.getJsCode());
		map.put("VER_ID",disVerifyConfig.getVerId());
		map.put("TRACE_SQL",disVerifyConfig.getTraceSql());
		return map;
	}

	public VerifyConfig getOwlVerifyConfigById(String ruleImpId) {
		return ruleMapper.selectByPrimaryKey(ruleImpId);
	}

	public EasyResult4FormSubmit updateOwlVerifyConfig(VerifyConfig disVerifyConfig) {
		int result = ruleMapper.updateByPrimaryKey(disVerifyConfig);
		// Reports success only when at least one row was updated.
		return result > 0 ? new EasyResult4FormSubmit(true, "更新成功") : new EasyResult4FormSubmit(false, "更新失败");
	}

	public EasyResult4FormSubmit viewDisVerifyConfigSql(VerifyConfig disVerifyConfig) {
		return new EasyResult4FormSubmit(true, getVerifyTestSql(disVerifyConfig));
	}

	public List<Map<String, Object>> getSysSubsystems() {
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		String sql = "select DICT_TYPE,DICT_KEY,DICT_VALUE from jes_dictionary where DICT_TYPE in ('SOURCE_SYSTEM','JES_MODEL','SUB_SYSTEM') "
				+ "order by DICT_TYPE";
		List<Map<String,Object>> dictList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		for(Map<String,Object> dictMap : dictList){
			String cnName = "";
			String dictType = (String) dictMap.get("DICT_TYPE");
			String dictKey = (String)dictMap.get("DICT_KEY");
			String dictValue = (String)dictMap.get("DICT_VALUE");
			// Each dictionary row becomes a key/value option whose label puts a layer name, chosen
			// by type, in front. For example, type SUB_SYSTEM, key K1 and value V give
			// 报文系统层_V[K1].
			if("SOURCE_SYSTEM".equals(dictType))
				cnName = "源系统层";
			if("JES_MODEL".equals(dictType))
				cnName = "数据集市层";
			if("SUB_SYSTEM".equals(dictType))
				cnName = "报文系统层";
			Map<String ,Object> resultMap = new HashMap<String, Object>();
			resultMap.put("key",dictKey);
			resultMap.put("value",cnName+"_"+dictValue+"["+dictKey+"]");
			result.add(resultMap);
		}
		return result;
	}
}
