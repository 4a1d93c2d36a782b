/*
 * Tests the data-table catalogue of the OWL.0107 screen. An extract request reads tables matching
 * a configured prefix from the live database into owl_data_table and owl_table_column, working in
 * the background under a thread id. setUp first runs tearDown to clear leftovers, then creates two
 * commented tables, a prefix config row for subsystem W5S and its dictionary entries. call posts
 * to an endpoint with the screen's function code and returns the UTF-8 body; extract starts a
 * refresh and polls until it reports END. The tests check stored types and names, renames, naming
 * checks and the exported workbook.
 */
package jes.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jes.AbstractOwlTest;
import jes.utils.CacheUtil;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The data-table catalogue read from the database, its checks, renames and data-dictionary workbook.
 */
public class DataTableInfoTest extends AbstractOwlTest {

	/**
	 * The function code sent with every request of this class.
	 */
	private static final String F = "OWL.0107";

	@Before
	public void setUp() {
		// Clearing first lets a test start cleanly after a run that stopped before its tearDown.
		tearDown();
		// Table a has table and column comments, a DATA_DATE column, a decimal column and a text
		// column; table b has only two columns, with one comment.
		jdbcTemplate.execute("create table w5_cat_a (ID int primary key comment '编号', NAME varchar(20) comment '名称',"
				+ " DATA_DATE varchar(10), AMT decimal(10,2), NOTE text) comment '甲表'");
		jdbcTemplate.execute("create table w5_cat_b (ID bigint comment '编号', CODE varchar(8) comment '名称')");
		// SYS_PREFIX w5_cat_ ties both tables to the source system W5S.
		jdbcTemplate.update("insert into owl_extract_config (SYS_LEVEL, SYS_SUBSYSTEM, SYS_PREFIX) values ('SOURCE_SYSTEM','W5S','w5_cat_')");
		jdbcTemplate.update("insert into jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) values ('SOURCE_SYSTEM','W5S','源W5'),('SUB_SYSTEM','W5S','报W5')");
	}

	@After
	public void tearDown() {
		jdbcTemplate.execute("drop table if exists w5_cat_a, w5_cat_b");
		jdbcTemplate.update("delete from owl_extract_config where SYS_SUBSYSTEM='W5S'");
		jdbcTemplate.update("delete from jes_dictionary where DICT_KEY in ('W5S','W5T')");
		jdbcTemplate.update("delete from owl_data_table where TABLE_NAME like 'w5_cat_%'");
		jdbcTemplate.update("delete from owl_table_column where TABLE_NAME like 'w5_cat_%'");
	}

	private String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder b = post("/" + url).param("f", F);
		// params must alternate names and values, since each step reads a pair.
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	private void extract(String... params) throws Exception {
		// The thread id is always read from the last value, so callers pass it last.
		String threadId = params[params.length - 1];
		CacheUtil.putCache("OWL", "EXTRACT." + threadId, "END");
		call("extractTable.ajax", params);
		// Polls every 100 ms for at most 20 seconds; on timeout it simply returns, and the
		// assertions that follow fail.
		long until = System.currentTimeMillis() + 20000;
		while (!"END".equals(call("getRefreshResult.ajax", "threadId", threadId)) && System.currentTimeMillis() < until) {
			Thread.sleep(100);
		}
	}

	@Test
	public void refreshChecksRenamesAndWorkbook() throws Exception {
		extract("sysLevel", "SOURCE_SYSTEM", "subSystemId", "W5S", "threadId", "w5t1");
		Map<String, Object> a = jdbcTemplate.queryForMap("select * from owl_data_table where TABLE_NAME='w5_cat_a'");
		// The table comment becomes the Chinese name, and the DATA_DATE column is chosen as the
		// check column.
		assertEquals("甲表", a.get("TABLE_CHINESIZE_NAME"));
		assertEquals("DATA_DATE", a.get("CHECK_DATA_COLUMN"));
		// A one-row pivot: each max(case ...) picks a single column's row, joining its type with
		// its key flag or its name, so one query checks four columns.
		Map<String, Object> types = jdbcTemplate.queryForMap("select max(case when TABLE_COLUMN_ID='ID' then concat(VALUE_TYPE,PRIMARY_KEY) end) ID,"
				+ " max(case when TABLE_COLUMN_ID='AMT' then VALUE_TYPE end) AMT, max(case when TABLE_COLUMN_ID='NOTE' then VALUE_TYPE end) NOTE,"
				+ " max(case when TABLE_COLUMN_ID='NAME' then concat(VALUE_TYPE,TABLE_COLUMN_NAME) end) NAME from owl_table_column where TABLE_NAME='w5_cat_a'");
		// int primary key is stored as NUMBER with key flag Y, decimal as NUMBER, text as CLOB,
		// and varchar as VARCHAR with the column comment as its name.
		assertEquals("NUMBERY", types.get("ID"));
		assertEquals("NUMBER", types.get("AMT"));
		assertEquals("CLOB", types.get("NOTE"));
		assertEquals("VARCHAR名称", types.get("NAME"));
		assertTrue(call("getExtractTableTree.ajax").contains("[w5_cat_b]"));
		assertTrue(call("getOnlineLog.ajax", "threadId", "w5t1").contains("w5_cat_a"));
		// A thread id that was never started reports RUNNING, not END.
		assertEquals("RUNNING", call("getRefreshResult.ajax", "threadId", "w5t9"));

		// one table refreshed alone gains its new column; a table gone leaves on the refresh of its level
		jdbcTemplate.execute("alter table w5_cat_a add column EXTRA varchar(3)");
		// subTableId limits the refresh to w5_cat_a, whose five columns plus EXTRA make six rows.
		extract("sysLevel", "SOURCE_SYSTEM", "subSystemId", "W5S", "subTableId", "w5_cat_a", "threadId", "w5t2");
		assertEquals(6, count("select count(*) from owl_table_column where TABLE_NAME='w5_cat_a'"));
		assertTrue(call("getOnlineLog.ajax", "threadId", "w5t2").contains("\"finished\":true"));
		jdbcTemplate.execute("drop table w5_cat_b");
		// Without subSystemId, the whole SOURCE_SYSTEM level is refreshed and the dropped w5_cat_b
		// is removed, leaving one table.
		extract("sysLevel", "SOURCE_SYSTEM", "threadId", "w5t3");
		assertEquals(1, count("select count(*) from owl_data_table where TABLE_NAME like 'w5_cat_%'"));

		// naming checks: column ID and NAME... of w5_cat_a share no name; give two the same one
		assertEquals("修改成功", call("updateTableColumnName.ajax", "TABLE_NAME", "w5_cat_a", "TABLE_COLUMN_ID", "AMT", "TABLE_COLUMN_NAME", "名称"));
		assertTrue(call("checkTableColumnNameStore.ajax", "start", "0", "limit", "10").contains("\"AMT\""));
		assertEquals("修改成功", call("updateTableChinesizeName.ajax", "TABLE_NAME", "w5_cat_a", "TABLE_CHINESIZE_NAME", "乙表"));
		assertTrue(call("getAboutTable.ajax", "start", "0", "limit", "10", "aboutInfo", "乙表").contains("w5_cat_a"));
		assertTrue(call("checkReSystemKeyStore.ajax", "start", "0", "limit", "100").contains("W5S"));
		assertTrue(call("checkDicKeyStore.ajax", "start", "0", "limit", "100").contains("W5S"));
		// W5S appears in both key checks; renaming the SUB_SYSTEM key to W5T is why tearDown
		// deletes both keys.
		assertEquals("修改成功", call("updateDicSystemKey.ajax", "DICT_TYPE", "SUB_SYSTEM", "OLD_DICT_KEY", "W5S", "DICT_KEY", "W5T"));
		assertTrue(call("getMeanDiffStore.ajax", "start", "0", "limit", "10", "SYS_SUBSYSTEM", "W5S", "diffType", "nameDiff").contains("NAME"));

		// The export is read back with POI: the first sheet lists table names in its third column,
		// and each table has its own sheet whose fourth row starts with EXTRA.
		byte[] xlsx = mvc.perform(post("/exportEtlExcel.do").param("f", F).param("ssId", "W5S").param("sysLevel", "SOURCE_SYSTEM"))
				.andReturn().getResponse().getContentAsByteArray();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
			assertEquals("w5_cat_a", wb.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
			assertEquals("EXTRA", wb.getSheet("w5_cat_a").getRow(3).getCell(0).getStringCellValue());
		}
	}

	@Test
	public void refreshQuotedNamesAndOddRequests() throws Exception {
		// A refresh at SUB_SYSTEM level stores w5_cat_b under that level.
		extract("sysLevel", "SUB_SYSTEM", "subSystemId", "W5S", "subTableId", "w5_cat_b", "threadId", "w5t6");
		assertEquals(1, count("select count(*) from owl_data_table where TABLE_NAME='w5_cat_b' and SYS_LEVEL='SUB_SYSTEM'"));
		// A column comment holding a single quote, and then a hand-set name holding one, check
		// that quoted text survives refresh and update.
		jdbcTemplate.execute("alter table w5_cat_a modify NOTE text comment 'Bob''s'");
		extract("sysLevel", "SOURCE_SYSTEM", "subSystemId", "W5S", "subTableId", "w5_cat_a", "threadId", "w5t4");
		call("updateTableColumnName.ajax", "TABLE_NAME", "w5_cat_a", "TABLE_COLUMN_ID", "NAME", "TABLE_COLUMN_NAME", "Ann's");
		// Widening NAME must update its length to 30, and renaming AMT to AMTS must remove the AMT
		// row.
		jdbcTemplate.execute("alter table w5_cat_a modify NAME varchar(30), change AMT AMTS decimal(10,2)");
		extract("sysLevel", "SOURCE_SYSTEM", "subSystemId", "W5S", "subTableId", "w5_cat_a", "threadId", "w5t5");
		assertEquals(1, count("select count(*) from owl_table_column where TABLE_NAME='w5_cat_a' and TABLE_COLUMN_ID='NAME' and MAX_LENGTH='30'"));
		assertEquals(1, count("select count(*) from owl_table_column where TABLE_NAME='w5_cat_a' and TABLE_COLUMN_NAME='Bob''s'"));
		assertEquals(0, count("select count(*) from owl_table_column where TABLE_NAME='w5_cat_a' and TABLE_COLUMN_ID='AMT'"));
		// A request without sysLevel still ends, and the poll reaches END.
		extract("subSystemId", "W5S", "threadId", "w5t7");
		assertEquals("END", call("getRefreshResult.ajax", "threadId", "w5t7"));
	}

	private int count(String sql) {
		return jdbcTemplate.queryForObject(sql, Integer.class);
	}
}
