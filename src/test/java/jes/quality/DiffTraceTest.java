/*
 * Covers two screens over the live database: the main/sub data difference of a template whose main
 * table holds one customer's rows from several sources, and the trace of a SQL stored in a user's
 * context. setUp first runs tearDown, then creates the main, sub and trace tables, registers both
 * templates with their columns, and adds dictionary entries for the sources. tearDown deletes the
 * MAIN dictionary entry only when mainCreated shows that setUp added it. call posts to an endpoint
 * with name/value params and returns the UTF-8 body.
 */
package jes.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.MainDataDiffService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Main/sub data difference over a DIS2 template, and the source-data trace of a stored SQL.
 */
public class DiffTraceTest extends AbstractOwlTest {

	/**
	 * True only when insert ignore actually added the MAIN row; an existing row is left in place.
	 */
	private boolean mainCreated;

	@Autowired
	private MainDataDiffService diffService;

	@Before
	public void setUp() {
		tearDown();
		jdbcTemplate.execute("create table w5_main (SUBLIST_KEY varchar(10), CUST_ID varchar(10), MAIN_DIFF_FROM varchar(10),"
				+ " NAME varchar(10), AMT int, ITEMS varchar(10))");
		// Two rows for customer C1: one from source MAIN and one from W5B, with the same name but
		// amounts 10 and 12 and different sublist keys.
		jdbcTemplate.update("insert into w5_main values ('s','C1','MAIN','Ann',10,'K1'),('s','C1','W5B','Ann',12,'K2')");
		// the sub template's first business key is a DIS_ key, left out of the matching
		jdbcTemplate.execute("create table w5_sub (SUBLIST_KEY varchar(10), DIS_SEQ varchar(10), ITEM_NO varchar(10), QTY int)");
		// The two sub rows differ only in their key, so the sublist shows no difference until QTY
		// changes.
		jdbcTemplate.update("insert into w5_sub values ('K1','d','1',5),('K2','d','1',5)");
		jdbcTemplate.update("insert into dis_template_info (TEMPLATE_ID, TABLE_NAME) values ('W5_MAIN','w5_main'),('W5_SUB','w5_sub')");
		// CUST_ID and MAIN_DIFF_FROM are the main template's business keys; ITEMS is a sublist
		// column whose type argument names the W5_SUB template.
		jdbcTemplate.update("insert into dis_template_column (TEMPLATE_ID, COLUMN_ID, COLUMN_NAME, COLUMN_ORDER, BUSINESS_KEY, ITEM_TYPE, ITEM_TYPE_ARGUMENTS)"
				+ " values ('W5_MAIN','SUBLIST_KEY','k',1,'N',null,null),('W5_MAIN','CUST_ID','客户',2,'Y',null,null),('W5_MAIN','MAIN_DIFF_FROM','来源',3,'Y',null,null),"
				+ "('W5_MAIN','NAME','名称',4,'N',null,null),('W5_MAIN','AMT','金额',5,'N',null,null),('W5_MAIN','ITEMS','明细',6,'N','sublist','W5_SUB'),"
				+ "('W5_SUB','SUBLIST_KEY','k',1,'N',null,null),('W5_SUB','DIS_SEQ','d',2,'Y',null,null),('W5_SUB','ITEM_NO','项',3,'Y',null,null),"
				+ "('W5_SUB','QTY','数量',4,'N',null,null)");
		mainCreated = jdbcTemplate.update("insert ignore into jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) values ('MAIN_DIFF_FROM','MAIN','主')") == 1;
		jdbcTemplate.update("insert into jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) values ('MAIN_DIFF_FROM','W5B','W5')");
		jdbcTemplate.execute("create table w5_trace (ID int primary key, NAME varchar(10))");
		jdbcTemplate.update("insert into w5_trace values (1,'a'),(2,'b'),(3,'c')");
		// The stored query keeps ids above 1, so it yields two of the three trace rows, and it
		// aliases NAME as N.
		jdbcTemplate.update("insert into jes_user_context (USER_ID, CONTEXT_KEY, CONTEXT_VALUE) values ('admin','OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0','select t.ID, t.NAME as N from w5_trace t where t.ID > 1')");
	}

	@After
	public void tearDown() {
		jdbcTemplate.execute("drop table if exists w5_main, w5_sub, w5_trace");
		jdbcTemplate.update("delete from dis_template_info where TEMPLATE_ID like 'W5_%'");
		jdbcTemplate.update("delete from dis_template_column where TEMPLATE_ID like 'W5_%'");
		// mainCreated is bound as the last SQL parameter, so the MAIN row is deleted only if this
		// class inserted it.
		jdbcTemplate.update("delete from jes_dictionary where DICT_TYPE='MAIN_DIFF_FROM' and (DICT_KEY='W5B' or (DICT_KEY='MAIN' and ?))", mainCreated);
		jdbcTemplate.update("delete from jes_user_context where CONTEXT_KEY like 'OWL.trace.W5:%'");
	}

	private String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder b = post("/" + url);
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	@Test
	public void mainSubDifference() throws Exception {
		String diff = call("getDiffInfo.ajax", "f", "OWL.0200", "DIS_TEMPLATE_ID", "W5_MAIN", "CUST_ID", "C1");
		// Each regex finds one JSON object for a field and checks its FIELD_DIFF flag, and [^}]*
		// keeps the match inside that object: AMT differs (10 against 12), while NAME and ITEMS do
		// not.
		assertTrue(diff, diff.matches(".*\\{[^}]*\"FIELD_ID\":\"AMT\"[^}]*\"FIELD_DIFF\":true.*"));
		assertTrue(diff, diff.matches(".*\\{[^}]*\"FIELD_ID\":\"NAME\"[^}]*\"FIELD_DIFF\":false.*"));
		assertTrue(diff, diff.matches(".*\\{[^}]*\"FIELD_ID\":\"ITEMS\"[^}]*\"FIELD_DIFF\":false.*"));
		// Changing W5B's sub row makes ITEMS differ, while setting W5B's AMT to 10 through
		// updateDiffValue, keyed by the JSON body, removes the AMT difference.
		jdbcTemplate.update("update w5_sub set QTY=6 where SUBLIST_KEY='K2'");
		assertTrue(mvc.perform(post("/updateDiffValue.ajax").param("f", "OWL.0200").param("diffFrom", "W5B").param("fieldId", "AMT").param("fieldValue", "10")
				.contentType(MediaType.APPLICATION_JSON).content("{\"DIS_TEMPLATE_ID\":\"W5_MAIN\",\"CUST_ID\":\"C1\"}")).andReturn().getResponse()
				.getContentAsString().contains("\"success\":true"));
		diff = call("getDiffInfo.ajax", "f", "OWL.0200", "DIS_TEMPLATE_ID", "W5_MAIN", "CUST_ID", "C1");
		assertTrue(diff, diff.matches(".*\\{[^}]*\"FIELD_ID\":\"AMT\"[^}]*\"FIELD_DIFF\":false.*"));
		assertTrue(diff, diff.matches(".*\\{[^}]*\"FIELD_ID\":\"ITEMS\"[^}]*\"FIELD_DIFF\":true.*"));
	}

	@Test
	public void exportWriteErrorFails() throws Exception {
		// the file of source W5B is the full device: its write fails
		Path file = Files.createSymbolicLink(Files.createTempDirectory("w5diff").resolve("W5B_2026-01-01_W5_MAIN.txt"), Paths.get("/dev/full"));
		// The write error reaches the caller as an UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> diffService.exportDiffInfo(file.getParent().toString(), "W5_MAIN", "2026-01-01"));
		// Removes the link, then the now empty directory.
		Files.delete(file);
		Files.delete(file.getParent());
	}

	@Test
	public void sourceDataTrace() throws Exception {
		// The page script holds the query's column labels, ID and the alias N, together with the
		// context key.
		String page = (String) mvc.perform(post("/sourceDataTrace.do").param("contextKey", "OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0")).andReturn().getModelAndView().getModel().get("jsContent");
		assertTrue(page, page.contains("'ID','N'") && page.contains("OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0"));
		assertTrue(call("getSourceDataBaseTree.ajax", "contextKey", "OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0").contains("t.NAME"));
		// addCols adds t.NAME as an extra column, returned as C1; with ID > 1 the total is 2, and
		// row 3's name c appears.
		String list = call("getSourceDataList.ajax", "contextKey", "OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0", "start", "0", "limit", "10", "addCols", "t.NAME");
		assertTrue(list, list.contains("\"total\":2") && list.contains("\"C1\":\"c\""));
		jdbcTemplate.update("insert into jes_user_context (USER_ID, CONTEXT_KEY, CONTEXT_VALUE) values ('admin','OWL.trace.W5:G','select t.NAME, count(*) C from w5_trace t group by t.NAME')");
		// A grouped query is counted by its groups: three names give a total of 3.
		assertTrue(call("getSourceDataList.ajax", "contextKey", "OWL.trace.W5:G", "start", "0", "limit", "10").contains("\"total\":3"));
		// The table's primary key ID is reported as its key.
		assertTrue(call("getSourceDataTableInfo.ajax", "tableName", "w5_trace", "contextKey", "OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0").contains("\"tableKeys\":[\"ID\"]"));
		// Only one row is requested, yet total still reports 2.
		assertTrue(call("getSourceDataTableData.ajax", "contextKey", "OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0", "tableName", "w5_trace", "start", "0", "limit", "1").contains("\"total\":2"));
		// The detail export returns a file body, and only its size above 100 bytes is checked.
		byte[] xls = mvc.perform(post("/downloadContextDetailData.ajax").param("contextKey", "OWL.trace.W5:T:R1:000000:2026-01-01:1:2:0").param("tabType", "base"))
				.andReturn().getResponse().getContentAsByteArray();
		assertTrue(xls.length > 100);
	}
}
