/*
 * Counts, for each enabled verification rule instance, the rows of its target table that fail the
 * rule on a given data date, and stores that count in owl_data_validate_result. run hands the date
 * to insertValidateDateResult, which loops over the enabled configs from the mapper. For each
 * instance, getVerifyConfigSql fills a shared insert-select template. The earlier result row for
 * the same instance and date is then deleted before the insert runs. Placeholders are filled from
 * a map of the config row's columns, so the queried column names double as placeholder names.
 */
package jes.ioc.s.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlRuleMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.VerifyRule;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlRunVerifyConfigService {
	
	private static final Logger logger = LoggerFactory.getLogger(OwlRunVerifyConfigService.class);

	@Autowired
	private OwlRuleMapper ruleMapper;
	
	public void run(String dataDate){
		insertValidateDateResult(dataDate);
	}
	
	public void insertValidateDateResult(String dataDate){
		List<Map<String,String>> verifyConfigList = ruleMapper.getEnableVerifyConfig();
		// The data date (quotes doubled) and today's date are spliced in once for every instance.
		// The ${...} markers stay open for getVerifyConfigSql to fill per instance.
		String verifyResultTemplate = "insert into owl_data_validate_result (DATA_DATE,RULE_IMP_ID,FAIL_COUNT,VALIDATE_DATE) " +
			"select '"+escapeLiteral(dataDate)+"','${RULE_IMP_ID}'  as RULE_IMP_ID , count(1) as FAIL_COUNT , " +
			"'"+DateUtil.getToday()+"' as VALIDATE_DATE from ${TABLE_NAME} where (${demoSql} ${validateDateSql} )";
		String deleteSql = "delete from owl_data_validate_result where RULE_IMP_ID=? and DATA_DATE=?";
		for(Map<String,String> map:verifyConfigList){
			String ruleImpId=map.get("RULE_IMP_ID");
			// A failure on one instance is logged, and the loop carries on with the next, so one
			// broken rule does not stop the others.
			try{
				String insertSql = this.getVerifyConfigSql(dataDate,ruleImpId,verifyResultTemplate);
				
				logger.debug("规则实例{}执行delete sql 语句：{}",ruleImpId,deleteSql);
				// Deleting before inserting makes a rerun for the same instance and date replace
				// its count instead of adding a second row.
				JdbcSupportDAO.getJdbcTemplate().update(deleteSql,new Object[]{ruleImpId,dataDate});
				
				logger.debug("规则实例{}执行insert sql 语句：{}",ruleImpId,insertSql);
				JdbcSupportDAO.getJdbcTemplate().execute(insertSql);
				
				logger.info("规则实例："+ruleImpId+"执行完毕！");
				
			}catch(Exception e){
				logger.error("规则实例："+ruleImpId+"执行异常："+e.getMessage(),e);
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns an empty string when either the instance id or the template is empty. Otherwise it
	 * loads the instance's config joined with its table definition, picks and fills the rule's
	 * SQL, builds the date filter, and finally fills truthString from verifyMap.
	 */
	public String getVerifyConfigSql(String dataDate,String ruleImpId,String truthString){
		if(StringUtil.isEmpty(ruleImpId) || StringUtil.isEmpty(truthString)){
			return "";
		}
		// A null FILTER_SQL becomes '1=1', so rule SQL that uses it still gets a valid,
		// always-true condition. Spring's queryForMap needs exactly one matching row.
		String sql = "SELECT t.CHECK_DATA_COLUMN,v.RULE_IMP_ID,v.SS_ID,v.TEMPLATE_ID,v.COL_ID,v.RULE_ID,v.RULE_DES,v.PARA1, " +
				"case when v.FILTER_SQL is null then '1=1' else FILTER_SQL end as FILTER_SQL," +
				"t.TABLE_NAME, v.REG_TYPE,v.ENABLE,v.PARA2,v.PARA3,v.RULE_GROUP_ID,v.COL_NAME,v.ERROR_LEVEL,v.PARA4, " +
				"v.PARA5,v.TABS_VERIFY_FLAG,v.JS_CODE,v.VER_ID,v.TRACE_SQL  FROM owl_verify_config v  " +
				"JOIN owl_data_table t ON v.TEMPLATE_ID=t.TABLE_NAME  WHERE v.RULE_IMP_ID=?";
		Map<String,Object> verifyMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql, ruleImpId);
		String ruleId = (String)verifyMap.get("RULE_ID");
		
		String dbType = JdbcSupportDAO.getDbType().name();
		//查询规则表
		List<VerifyRule> ruleList = ruleMapper.queryRule();
		
		Map<String,VerifyRule> ruleMap = new HashMap<String,VerifyRule>();
		for(VerifyRule rule : ruleList){
			ruleMap.put(rule.getRuleId(), rule);
		}
		// A database-specific rule wins over the generic one. With dbType MYSQL and ruleId R1, the
		// lookup tries "MYSQL.R1" first and falls back to "R1".
		VerifyRule rule = ruleMap.get(dbType+"."+ruleId);
		if(rule==null){
			rule = ruleMap.get(ruleId);
		}
		String demoSql = rule.getDomeSql();
		demoSql = StringUtil.makeTruthString(demoSql, verifyMap);
		// The filled rule SQL goes back into the map under the name that the insert template's
		// ${demoSql} expects.
		verifyMap.put("demoSql", demoSql);

		String validateDateSql = "";
		// When the table names a check column, the BETWEENDATE rule for this database is filled
		// with PARA1 and PARA2 both set to the data date, so the range covers that one date. This
		// overwrites the config's own PARA1/PARA2 only after demoSql has already been filled with
		// them.
		if(verifyMap.get("CHECK_DATA_COLUMN")!=null){
			rule = ruleMap.get(dbType+".BETWEENDATE");
			String betweenDateSql = rule.getDomeSql();
			verifyMap.put("CHECK_DATA_COLUMN",verifyMap.get("CHECK_DATA_COLUMN")+"");
			verifyMap.put("PARA1",escapeLiteral(dataDate));
			verifyMap.put("PARA2",escapeLiteral(dataDate));
			validateDateSql = " and "+StringUtil.makeTruthString(betweenDateSql, verifyMap);
			verifyMap.put("validateDateSql",validateDateSql);
		}else{
			// Without a check column, an always-true condition keeps the template's " and ..."
			// syntax valid.
			verifyMap.put("validateDateSql", " and 1=1 ");
		}
		
		String resultSql = StringUtil.makeTruthString(truthString, verifyMap);
		
		
		return resultSql;
	}

	/**
	 * Doubles single quotes so the value stays inside one SQL string literal. A null value is
	 * returned as null.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
