/*
 * Exposes the verification-rule screens and their AJAX calls. Two pages render JavaScript
 * templates filled with subsystem, rule-type and dictionary data as JSON. The other endpoints
 * list, add, update, enable or disable, preview and test rule instances (VerifyConfig), list
 * validation results, and export rules or results to Excel. Most work is delegated to the injected
 * OwlRuleService, DictionaryService and OwlVerifyConfigExcelExportService. The controller itself
 * prepares parameters, strips a database-type prefix from incoming ids, and wraps list results
 * with a total count. Every handler is matched on its f parameter, which is OWL.0109 except for
 * the result export.
 */
package jes.ioc.web.c.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.owl.OwlRuleService;
import jes.ioc.s.owl.OwlVerifyConfigExcelExportService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.sys.entity.owl.VerifyConfig;
import jes.sys.entity.owl.VerifyRule;
import jes.tools.calc.Context;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlRuleController {

	private static final Logger logger = Logger.getLogger(OwlRuleController.class);

	@Autowired
	private OwlRuleService ruleService;

	@Autowired
	private DictionaryService dictionaryService;

	@Autowired
	private OwlVerifyConfigExcelExportService owlVerifyConfigExcelExportService;

	/**
	 * Rule types are listed for DIS, and the two dictionary keys give code-to-label maps for
	 * verify types and warn rule types. Each value is JSON text merged into owlRule.js and placed
	 * in the model as jsContent.
	 */
	@RequestMapping(value = "owlRule.do", params = "f=OWL.0109")
	public String gotoPage(ModelMap mm) {
		Map<String, String> pm = new HashMap<String, String>();
		List<VerifyRule> rList = ruleService.listRuleType("DIS");

		pm.put("sysSubsystems", StringUtil.jsonFromObject(ruleService.getSysSubsystems()));
		pm.put("ruleType", StringUtil.jsonFromObject(rList));
		pm.put("verifyTypeMap",StringUtil.jsonFromObject(dictionaryService.getDictMapFromCache("DIS_VERIFY_TYPE")));
		pm.put("warnVerifyType", StringUtil.jsonFromObject(dictionaryService.getDictMapFromCache("DIS_RULE_TYPE")));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/owlRule.js", pm));

		return "nojsp4jsDownload";
	}

	@RequestMapping(value = "getOwlDataTables.ajax", params = "f=OWL.0109")
	@ResponseBody
	public List<Map<String, Object>> getOwlDataTables(@RequestParam("sysSubsystem") String sysSubsystem) {
		return ruleService.getDataTables(sysSubsystem);
	}

	/**
	 * This is a void handler: the service is handed the response, and the DIS rule workbook goes
	 * out through it.
	 */
	@RequestMapping(value = "owlRuleExcel.do", params = "f=OWL.0109")
	public void reportExcel(HttpServletResponse response) {
		ruleService.reportExcel("DIS", response);
	}

	@RequestMapping(value = "owlListTemplateColumn.ajax", params = "f=OWL.0109")
	@ResponseBody
	public List<Map<String, Object>> owlListTemplateColumn(@RequestParam("templateId") String templateId) {
		return ruleService.listTemplateColumn(templateId);
	}

	@ResponseBody
	@RequestMapping(value = "owlListRule.ajax", params = "f=OWL.0109")
	public List<VerifyRule> listRule() {
		return ruleService.listRule();
	}

	

	/**
	 * Returns {count, collectionList} for a paged grid. The whole parameter map, start and limit
	 * included, is passed to the service as filter input.
	 */
	@ResponseBody
	@RequestMapping(value = "owlRuleVerifyConfigList.ajax", params = "f=OWL.0109")
	public HashMap<String, Object> ruleVerifyConfig(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam HashMap<String, String> mp) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String dbType = JdbcSupportDAO.getDbType().toString();
		// Removes every occurrence of the database type plus a dot from each value; for example,
		// with a type printing as ORACLE, ORACLE.R01 becomes R01. Only existing keys are
		// overwritten, so updating during the entrySet loop does not change the map's structure.
		for (Map.Entry<String, String> entry : mp.entrySet()) {
			mp.put(entry.getKey(), entry.getValue().replace(dbType + ".", ""));
		}
		int count = ruleService.getCountRuleVerifyConfig(mp);
		List<HashMap<String, String>> ruleVerifyConfigs = new ArrayList<HashMap<String, String>>();
		// The page query runs only when the count is non-zero; otherwise an empty list is returned
		// with count 0.
		if (count != 0) {
			ruleVerifyConfigs = ruleService.getRuleVerifyConfig(start, limit, mp);
		}
		map.put("count", count);
		map.put("collectionList", ruleVerifyConfigs);
		return map;
	}

	// 导出规则结果Excel
	@ResponseBody
	@RequestMapping(value = "exportRuleVerifyResultExcel.do", params = "f=BSYS.0302")
	public void exportRuleVerifyResultExcel(@RequestParam("ssId") String ssId, @RequestParam("dataDate") String dataDate, @RequestParam Map<String, String> mp,
			HttpServletResponse response) {
		// Every request parameter, ssId and dataDate included, goes into makeSqlCondition with
		// ${condition} as the source text. The result is stored under condition in the export
		// context.
		String conditionSql = JdbcUtil.makeSqlCondition(mp, "${condition}");

		// The sample count comes from OWL.EXTRACT_SAMPLE_COUNT and defaults to the string 20 when
		// that key is not configured.
		String sampleCount = JesConfig.getConfigValue("OWL.EXTRACT_SAMPLE_COUNT", "20");
		Context context = new Context();
		context.put("title", "OWL系统规则校验结果");
		context.put("dataDate", dataDate);
		context.put("ssId", ssId);
		context.put("sampleCount", sampleCount);
		context.put("condition", conditionSql);
		try {
			// The service receives the response and the context and returns the workbook, which is
			// then written to the response stream. Any exception is logged and answered with
			// status 500.
			Workbook wb = owlVerifyConfigExcelExportService.exportExcel(response, context);
			wb.write(response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("OwlRuleController--exportRuleVerifyResultExcel():", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@ResponseBody
	@RequestMapping(value = "owlRuleVerifyConfigResultDetailList.ajax", params = "f=OWL.0109")
	public Map<String, Object> ruleVerifyConfigDetailResult(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam("dataDate") String dataDate,
			@RequestParam("ruleImpId") String ruleImpId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Uses the same count-then-page pattern as the config list, keyed by dataDate and
		// ruleImpId and with no prefix stripping.
		int count = ruleService.getValidateResultDetailCount(dataDate, ruleImpId);
		List<Map<String, Object>> ruleVerifyConfigs = new ArrayList<Map<String, Object>>();
		if (count != 0) {
			ruleVerifyConfigs = ruleService.getValidateResultDetail(start, limit, dataDate, ruleImpId);
		}
		map.put("count", count);
		map.put("collectionList", ruleVerifyConfigs);
		return map;
	}

	@ResponseBody
	@RequestMapping(value = "owlRuleVerifyResultDetailFields.ajax", params = "f=OWL.0109")
	public List<String> owlRuleVerifyResultDetailFields(@RequestParam("ruleImpId") String ruleImpId) {
		return ruleService.owlRuleVerifyResultDetailFields(ruleImpId);
	}

	// 规则停用 规则是否可用
	@RequestMapping(value = "owlChangRule.ajax", params = "f=OWL.0109")
	@ResponseBody
	public int changRule(@RequestParam("ruleId") String ruleId, @RequestParam("isUse") String isUse) {
		// Returns 1 when changeRuleStat completes and -1 when it throws. The exception is logged,
		// not rethrown, so the client always receives a number.
		try {
			ruleService.changeRuleStat(ruleId, isUse);
		} catch (Exception e) {
			logger.error("update failed...", e);
			return -1;
		}
		return 1;
	}

	/**
	 * 添加规则实例
	 * 
	 */
	@RequestMapping(value = "owlAddVerifyConfig.ajax", params = "f=OWL.0109")
	public @ResponseBody EasyResult4FormSubmit addVerifyConfig(VerifyConfig disVerifyConfig) {
		// Before saving, strips the database-type prefix and checks for an existing instance with
		// the same ruleImpId. It reports the outcome through EasyResult4FormSubmit with localized
		// text.
		String dbType = JdbcSupportDAO.getDbType().toString();
		// ruleId must be non-null here. The prefix is stripped from both ids only when ruleId has
		// a dot after its first character, so ruleImpId must then be non-null too; for example,
		// with a type printing as MYSQL, MYSQL.R01 becomes R01.
		if (disVerifyConfig.getRuleId().indexOf(".") > 0) {
			disVerifyConfig.setRuleId(disVerifyConfig.getRuleId().replace(dbType + ".", ""));
			disVerifyConfig.setRuleImpId(disVerifyConfig.getRuleImpId().replace(dbType + ".", ""));
		}
		VerifyConfig verifyConfig = ruleService.getOwlVerifyConfigById(disVerifyConfig.getRuleImpId());
		// A duplicate ruleImpId yields a failure result that names the id, and nothing is
		// inserted.
		if (verifyConfig != null) {
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"dis.jes.ioc.web.c.dis.RuleController.gszlbh", null, "规则实例编号【", null)
					+ disVerifyConfig.getRuleImpId()
					+ MessagesSupport.getMessage("dis.jes.ioc.web.c.dis.RuleController.ycz", null, "】已存在",
							null));
		}
		int result = ruleService.addOwlVerifyConfig(disVerifyConfig);
		// Any positive count from the insert counts as success; zero or less is a failure.
		return (result > 0) ? new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
				"dis.jes.ioc.web.c.dis.RuleController.tjcg", null, "添加成功", null))
				: new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
						"dis.jes.ioc.web.c.dis.RuleController.tjsb", null, "添加失败", null));
	}

	/**
	 * 禁用/启用规则实例
	 */
	@ResponseBody
	@RequestMapping(value = "owlChangRuleVerifyConfig.ajax", params = "f=OWL.0109")
	public int changRuleVerifyConfig(@RequestParam("ruleImpId") String ruleImpId, @RequestParam("enable") String enable) {
		// The service's count is returned to the client unchanged.
		int result = ruleService.changRuleVerifyConfig(ruleImpId, enable);
		return result;
	}

	/**
	 * 修改规则实例
	 */
	@RequestMapping(value = "owlUpdateVerifyConfig.ajax", params = "f=OWL.0109")
	@ResponseBody
	public EasyResult4FormSubmit updateOwlVerifyConfig(VerifyConfig disVerifyConfig) {
		return ruleService.updateOwlVerifyConfig(disVerifyConfig);
	}

	@ResponseBody
	@RequestMapping(value = "owlGetVerifySqlView.ajax", params = "f=OWL.0109")
	public String getVerifySqlView(@RequestParam("ruleImpId") String ruleImpId) {
		return ruleService.getVerifySqlView(ruleImpId);
	}

	/**
	 * 批量禁用/启用规则实例
	 */
	@RequestMapping(value = "owlChangRuleVerifyConfigs.ajax", params = "f=OWL.0109")
	@ResponseBody
	public String changRuleVerifyConfigs(@RequestBody List<String> ruleImpIds, @RequestParam("enable") String enable) {
		// ruleImpIds comes from the JSON request body and enable from the request parameters. A
		// positive service result becomes "success"; zero or less becomes "failure".
		int result = ruleService.changRuleVerifyConfigs(ruleImpIds, enable);
		return (result > 0) ? "success" : "failure";
	}

	@RequestMapping(value = "owlViewVerifyConfigSql.ajax", params = "f=OWL.0109")
	@ResponseBody
	public EasyResult4FormSubmit viewVerifyConfigSql(VerifyConfig disVerifyConfig) {
		return ruleService.viewDisVerifyConfigSql(disVerifyConfig);
	}

	@RequestMapping(value = "owlTestVerifyConfigInfo.ajax", params = "f=OWL.0109")
	@ResponseBody
	public EasyResult4FormSubmit testDisVerifyConfigInfo(VerifyConfig disVerifyConfig) {
		return ruleService.testDisVerifyConfigInfo(disVerifyConfig);
	}

	@RequestMapping(value = "owlValidateResult.do", params = "f=OWL.0109")
	public String owlValidateResult(ModelMap mm) {
		Map<String, String> pm = new HashMap<String, String>();
		// Unlike owlRule.do, this page also sends the verify types as a dictionary list alongside
		// the code-to-label map.
		pm.put("verifyType", StringUtil.jsonFromObject(dictionaryService.getDictListFromCache("DIS_VERIFY_TYPE")));
		pm.put("verifyTypeMap", StringUtil.jsonFromObject(dictionaryService.getDictMapFromCache("DIS_VERIFY_TYPE")));
		pm.put("warnVerifyType", StringUtil.jsonFromObject(dictionaryService.getDictMapFromCache("DIS_RULE_TYPE")));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/owlValidateResult.js", pm));
		return "nojsp4jsDownload";
	}

	@ResponseBody
	@RequestMapping(value = "owlValidateResultList.ajax", params = "f=OWL.0109")
	public HashMap<String, Object> validateResultList(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam HashMap<String, String> mp) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String dbType = JdbcSupportDAO.getDbType().toString();
		// Applies the same database-type prefix stripping and count-then-page handling as
		// ruleVerifyConfig.
		for (Map.Entry<String, String> entry : mp.entrySet()) {
			mp.put(entry.getKey(), entry.getValue().replace(dbType + ".", ""));
		}
		int count = ruleService.getCountValidateResult(mp);
		List<HashMap<String, String>> ruleVerifyConfigs = new ArrayList<HashMap<String, String>>();
		if (count != 0) {
			ruleVerifyConfigs = ruleService.getValidateResult(start, limit, mp);
		}
		map.put("count", count);
		map.put("collectionList", ruleVerifyConfigs);
		return map;
	}
}
