/*
 * Traces row ID=3 of W9_TGT back through transfer W9_T1 to source W9_SRC over the trace pages.
 * setUp creates both tables and registers the transfer, its target, its source with filter
 * s.AMT>1, its source table under alias s, and one mapping per column. Every call posts the same
 * table, key and value, so each page describes the same row. tearDown also clears the trace
 * service's static cache, so lineage built here cannot reach later tests.
 */
package jes.quality;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.SourceDataTraceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The lineage side of the source-data trace: a row of W9_TGT traced to the transfer W9_T1 that loads it from W9_SRC.
 */
public class TraceLineageTest extends AbstractOwlTest {

	@Before
	public void setUp() {
		// Clearing first means tables left by an aborted run cannot make the create statements
		// below fail.
		tearDown();
		jdbcTemplate.execute("create table W9_SRC (ID int primary key, NAME varchar(10), AMT int)");
		jdbcTemplate.update("insert into W9_SRC values (1,'a',5),(2,'b',0),(3,'c',7)");
		jdbcTemplate.execute("create table W9_TGT (ID int primary key, NAME varchar(10), AMT int)");
		// The target holds exactly the source rows that pass s.AMT>1; ID 2, with AMT 0, is left
		// out.
		jdbcTemplate.update("insert into W9_TGT values (1,'a',5),(3,'c',7)");
		jdbcTemplate.update("insert into owl_data_table (TABLE_NAME,TABLE_CHINESIZE_NAME,SYS_LEVEL) values ('W9_TGT','w9 target','JES_MODEL')");
		// TARGET_ID and SOURCE_ID reuse the transfer id, so a single key links all five transfer
		// tables and tearDown clears them in one loop.
		jdbcTemplate.update("insert into owl_transfer (TRANSFER_ID,TRANSFER_NAME,TPL_TYPE,TARGET_ID,SOURCE_ID,BIG_TRANSFER)"
				+ " values ('W9_T1','load W9_TGT','NORMAL','W9_T1','W9_T1','N')");
		jdbcTemplate.update("insert into owl_transfer_target (TARGET_ID,TARGET_TABLE_NAME,SPLIT_FLAG) values ('W9_T1','W9_TGT','N')");
		jdbcTemplate.update("insert into owl_transfer_source (SOURCE_ID,SOURCE_FILTER) values ('W9_T1','s.AMT>1')");
		jdbcTemplate.update("insert into owl_transfer_source_table (SOURCE_ID,SOURCE_TABLE_NAME,SOURCE_TABLE_ALIAS) values ('W9_T1','W9_SRC','s')");
		jdbcTemplate.update("insert into owl_trans_mapping (TRANSFER_ID,TARGET_COLUMN,SOURCE_COLUMN)"
				+ " values ('W9_T1','ID','s.ID'),('W9_T1','NAME','s.NAME'),('W9_T1','AMT','s.AMT')");
	}

	@After
	public void tearDown() {
		jdbcTemplate.execute("drop table if exists W9_SRC, W9_TGT");
		jdbcTemplate.update("delete from owl_data_table where TABLE_NAME='W9_TGT'");
		// Each entry ends in its key column, and the loop appends the value, e.g. "delete from
		// owl_transfer where TRANSFER_ID='W9_T1'".
		for (String t : new String[] { "owl_transfer where TRANSFER_ID", "owl_transfer_target where TARGET_ID",
				"owl_transfer_source where SOURCE_ID", "owl_transfer_source_table where SOURCE_ID", "owl_trans_mapping where TRANSFER_ID" }) {
			jdbcTemplate.update("delete from " + t + "='W9_T1'");
		}
		// The trace service keeps results in a static cache that outlives this test's tables.
		SourceDataTraceService.clearSourceDataTraceCache();
	}

	/**
	 * Extra arguments alternate name and value and are added after the fixed table, key and value.
	 */
	private String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder b = post("/" + url).param("tableName", "W9_TGT").param("tableKeys", "ID").param("tableValues", "3");
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	@Test
	public void lineageOfARow() throws Exception {
		String page = call("sourceDataTable.do");
		// The page lists the target columns sorted, the key value 3, and the source query built
		// from the table, its alias and the filter.
		assertTrue(page, page.contains("'AMT','ID','NAME'") && page.contains("[\"3\"]") && page.contains("from W9_SRC s where s.AMT>1"));
		String tree = call("getTableTree.ajax");
		// The tree shows the key with its value and each target column with the source column
		// mapped to it.
		assertTrue(tree, tree.contains("ID(3)") && tree.contains("AMT(s.AMT)") && tree.contains("s.NAME"));
		String list = call("getTransferTableDataList.ajax", "start", "0", "limit", "10");
		// Two source rows, IDs 1 and 3, pass s.AMT>1.
		assertTrue(list, list.contains("\"total\":2") && list.contains("\"NAME\":\"c\""));
		String data = call("getTransferTableData.ajax", "sourceTableName", "W9_SRC", "start", "0", "limit", "1");
		// With limit 1 the total still counts both rows while only the first, AMT 5, is returned.
		assertTrue(data, data.contains("\"total\":2") && data.contains("\"AMT\":5"));
		byte[] xls = mvc.perform(post("/downloadTranceDetailData.ajax").param("tableName", "W9_TGT").param("tableKeys", "ID")
				.param("tableValues", "3").param("tabTransType", "base")).andReturn().getResponse().getContentAsByteArray();
		// Only the size is checked, as a sign that a non-trivial file was produced.
		assertTrue(xls.length > 100);
		String blocks = call("transferTableBlocksPub.do", "asc", "Y");
		assertTrue(blocks, blocks.contains("W9_TGT"));
	}
}
