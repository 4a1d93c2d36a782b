/*
 * Configures rule instances on catalogue table w5_rule_t through the OWL.0109 pages, runs the
 * checks for a data date as a java task, and reads the results. setUp seeds four rows whose NAME
 * is 'a', null, '' and null over two dates. It also adds catalogue and column entries, plus a
 * custom rule definition W5_POS built from SQL placeholders. config fills the instance form, and
 * the same fields serve add, update, SQL view and test run. ruleService is used directly to check
 * that a loaded config saves back unchanged. The second test drives a java task, the result lists
 * and the Excel export.
 */
package jes.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.OwlRuleService;
import jes.sys.commons.imp.owl.JavaTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rule instances on a table of the catalogue, the checks run for a data date from a java task, and their
 * results.
 */
public class RuleTest extends AbstractOwlTest {

	/**
	 * Used outside HTTP to load a config by its key and save it back.
	 */
	@Autowired
	private OwlRuleService ruleService;

	@Before
	public void setUp() {
		tearDown();
		jdbcTemplate.execute("create table w5_rule_t (ID int, NAME varchar(10), DATA_DATE varchar(10))");
		// On 2026-01-01 IDs 2 and 3 have a null or empty NAME; ID 4 has a null NAME on 2026-01-02.
		// These give the failure counts asserted below.
		jdbcTemplate.update("insert into w5_rule_t values (1,'a','2026-01-01'),(2,null,'2026-01-01'),(3,'','2026-01-01'),(4,null,'2026-01-02')");
		// SYS_SUBSYSTEM W5R is how getOwlDataTables finds the table, and CHECK_DATA_COLUMN names
		// the data-date column the checks filter on.
		jdbcTemplate.update("insert into owl_data_table (TABLE_NAME, TABLE_CHINESIZE_NAME, SYS_LEVEL, SYS_SUBSYSTEM, CHECK_DATA_COLUMN)"
				+ " values ('w5_rule_t','规则表','SOURCE_SYSTEM','W5R','DATA_DATE')");
		// The column's label is what owlListTemplateColumn is expected to return.
		jdbcTemplate.update("insert into owl_table_column (TABLE_NAME, TABLE_COLUMN_ID, TABLE_COLUMN_NAME) values ('w5_rule_t','NAME','名称')");
		// A SQL rule whose condition uses the column, PARA1 and the filter; V6 starts at Y and is
		// the value owlChangRule later sets to N.
		jdbcTemplate.update("insert into jes_dev_info (INFO_TYPE, INFO_KEY, SS_ID, INFO_VALUE, V1, V4, V6) values"
				+ " ('RULE_DEFINE','W5_POS','DIS','W5','SQL','${COL_ID} > ${PARA1} and (${FILTER_SQL})','Y')");
	}

	@After
	public void tearDown() {
		jdbcTemplate.execute("drop table if exists w5_rule_t");
		jdbcTemplate.update("delete from owl_data_table where TABLE_NAME='w5_rule_t'");
		jdbcTemplate.update("delete from owl_table_column where TABLE_NAME='w5_rule_t'");
		// Results and configs are removed by the W5_ prefix of their instance ids.
		jdbcTemplate.update("delete from owl_data_validate_result where RULE_IMP_ID like 'W5_%'");
		jdbcTemplate.update("delete from owl_verify_config where RULE_IMP_ID like 'W5_%'");
		jdbcTemplate.update("delete from jes_dev_info where INFO_KEY='W5_POS'");
	}

	/**
	 * Every call carries function code OWL.0109; the rest of the arguments alternate name and
	 * value.
	 */
	private String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder b = post("/" + url).param("f", "OWL.0109");
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	/**
	 * Each config checks para1 = 1, is enabled, has error level 1 and belongs to subsystem OWL.
	 */
	private String config(String url, String ruleImpId, String ruleId, String colId, String filterSql) throws Exception {
		return call(url, "ruleImpId", ruleImpId, "ssId", "OWL", "templateId", "w5_rule_t", "tableName", "w5_rule_t", "colId", colId,
				"colName", colId, "ruleId", ruleId, "ruleDes", "W5 check", "para1", "1", "filterSql", filterSql, "enable", "Y", "errorLevel", "1");
	}

	@Test
	public void rulePageAndConfigs() throws Exception {
		// The rule page is expected to forward to a download view rather than render a page.
		assertTrue(mvc.perform(post("/owlRule.do").param("f", "OWL.0109")).andReturn().getResponse().getForwardedUrl().contains("nojsp4jsDownload"));
		assertTrue(call("owlListRule.ajax").contains("\"ruleId\":\"BETWEENDATE\""));
		assertTrue(call("getOwlDataTables.ajax", "sysSubsystem", "W5R").contains("规则表"));
		assertTrue(call("owlListTemplateColumn.ajax", "templateId", "w5_rule_t").contains("名称"));

		// The config is afterwards addressed as W5_R1, so the prefixed add stores it under that id
		// and a plain add of the same id is refused.
		assertTrue(config("owlAddVerifyConfig.ajax", "mysql.W5_R1", "mysql.NOTNULL", "NAME", "").contains("\"success\":true"));
		assertTrue(config("owlAddVerifyConfig.ajax", "W5_R1", "NOTNULL", "NAME", "").contains("\"success\":false"));
		config("owlAddVerifyConfig.ajax", "W5_R2", "W5_POS", "ID", "");
		// Counts W5_R1 and W5_R2 on the table.
		assertTrue(call("owlRuleVerifyConfigList.ajax", "start", "0", "limit", "10", "f.t.TEMPLATE_ID:eq", "w5_rule_t").contains("\"count\":2"));
		assertTrue(config("owlViewVerifyConfigSql.ajax", "W5_R1", "NOTNULL", "NAME", "").contains("from w5_rule_t"));
		// Counts occurrences of W5_R1 in the test-run output: three, matching the rows with null
		// or empty NAME over both dates; with ID<>4 there are two.
		assertEquals(3, config("owlTestVerifyConfigInfo.ajax", "W5_R1", "NOTNULL", "NAME", "").split("W5_R1").length - 1);
		assertTrue(config("owlUpdateVerifyConfig.ajax", "W5_R1", "NOTNULL", "NAME", "ID<>4").contains("\"success\":true"));
		assertEquals(2, config("owlTestVerifyConfigInfo.ajax", "W5_R1", "NOTNULL", "NAME", "ID<>4").split("W5_R1").length - 1);
		assertTrue(call("owlGetVerifySqlView.ajax", "ruleImpId", "W5_R1").contains("ID<>4"));
		// a config loaded by its key and saved back keeps its order and batch
		jdbcTemplate.update("update owl_verify_config set ORDER_NUM=7, BATCH_NO='B7' where RULE_IMP_ID='W5_R2'");
		ruleService.updateOwlVerifyConfig(ruleService.getOwlVerifyConfigById("W5_R2"));
		assertEquals("7B7", jdbcTemplate.queryForObject("select concat(ORDER_NUM,BATCH_NO) from owl_verify_config where RULE_IMP_ID='W5_R2'", String.class));

		assertEquals("1", call("owlChangRuleVerifyConfig.ajax", "ruleImpId", "W5_R1", "enable", "N"));
		// The bulk switch takes a JSON array of instance ids in the body and the flag as a
		// parameter.
		assertEquals("success", mvc.perform(post("/owlChangRuleVerifyConfigs.ajax").param("f", "OWL.0109").param("enable", "Y")
				.contentType(MediaType.APPLICATION_JSON).content("[\"W5_R1\",\"W5_R2\"]")).andReturn().getResponse().getContentAsString());
		assertEquals("1", call("owlChangRule.ajax", "ruleId", "W5_POS", "isUse", "N"));
		// ENABLE is one character, so substring(1) leaves V6, which must now be N.
		assertEquals("N", jdbcTemplate.queryForObject("select concat(v.ENABLE, d.V6) from owl_verify_config v join jes_dev_info d on d.INFO_KEY=v.RULE_ID"
				+ " where v.RULE_IMP_ID='W5_R2'", String.class).substring(1));

		// getLastRowNum is zero-based, so a value of at least 2 means the exported sheet has at
		// least three rows.
		byte[] xls = mvc.perform(post("/owlRuleExcel.do").param("f", "OWL.0109")).andReturn().getResponse().getContentAsByteArray();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
			assertTrue(wb.getSheetAt(0).getLastRowNum() >= 2);
		}
	}

	@Test
	public void checksRunFromJavaTaskAndResults() throws Throwable {
		config("owlAddVerifyConfig.ajax", "W5_R1", "NOTNULL", "NAME", "");
		OwlTask task = new OwlTask();
		task.setTaskId("W5_CHECKS");
		// The task runs every enabled config for the data date that replaces ${date}.
		task.setConfigInfo("getServiceBean(\"jes.ioc.s.owl.OwlRunVerifyConfigService\").run(\"${date}\")");
		OwlRuntimeJob job = new OwlRuntimeJob();
		job.setOwlJobId("W5_NO_JOB");
		job.setDataDate("2026-01-01");
		new JavaTask().runCore(job, task);
		// IDs 2 and 3 fail NOTNULL on 2026-01-01, giving 2.
		assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject(
				"select FAIL_COUNT from owl_data_validate_result where RULE_IMP_ID='W5_R1' and DATA_DATE='2026-01-01'", Integer.class));

		MockHttpServletRequestBuilder page = post("/owlValidateResult.do").param("f", "OWL.0109");
		assertTrue(mvc.perform(page).andReturn().getResponse().getForwardedUrl().contains("nojsp4jsDownload"));
		assertTrue(call("owlValidateResultList.ajax", "start", "0", "limit", "10", "f.t.TEMPLATE_ID:eq", "w5_rule_t").contains("\"failCount\":\"2\""));
		String rows = call("owlRuleVerifyConfigResultDetailList.ajax", "start", "0", "limit", "10", "dataDate", "2026-01-01", "ruleImpId", "W5_R1");
		// Details are limited to the requested date, so ID 3 is listed and ID 4 of the next date
		// is not.
		assertTrue(rows, rows.contains("\"count\":2") && rows.contains("\"ID\":3") && !rows.contains("\"ID\":4"));
		// The detail fields are the table's columns, in table order.
		assertEquals("[\"ID\",\"NAME\",\"DATA_DATE\"]", call("owlRuleVerifyResultDetailFields.ajax", "ruleImpId", "W5_R1"));

		// results of a second data date: the export's sheet of the rule holds the failing rows of both
		job.setDataDate("2026-01-02");
		// Runs the same task for the second date so that results exist for both dates.
		new JavaTask().runCore(job, task);
		// Exported under function code BSYS.0302 for 2026-01-01: the summary's eighth cell shows
		// 2, and the rule's sheet has four rows, which fits a header plus the failing rows 2 and 3
		// of the first date and 4 of the second.
		byte[] xlsx = mvc.perform(post("/exportRuleVerifyResultExcel.do").param("f", "BSYS.0302").param("ssId", "OWL")
				.param("dataDate", "2026-01-01").param("f.t.TEMPLATE_ID:eq", "w5_rule_t")).andReturn().getResponse().getContentAsByteArray();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
			assertEquals("2", wb.getSheetAt(0).getRow(1).getCell(7).getStringCellValue());
			assertEquals(4, wb.getSheet("W5_R1").getPhysicalNumberOfRows());
		}
	}
}
