/*
 * Exercises transfer definitions, lineage views, impact analysis and the TRANSFER task end to end
 * through MockMvc and the job runner. setUp builds source table W4_SRC_A in the database named by
 * srcDb(), targets B and C, a datasource pointing at that database, table and column metadata, two
 * uploaded definitions (A to B, B to C) and job W4_JOB whose single TRANSFER task asks for
 * W4_TGT_C. Tests then upload or replace definitions, query the lineage and mapping endpoints, or
 * call runJob and read owl_transfer_status, owl_logger and the target tables. Every request goes
 * through bytes or page, which add the f parameter and require status 200; text, json and page
 * decode the body.
 */
package jes.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.owl.transfer.TableRunStatusEnum;
import jes.utils.Poi4ExcelUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Transfers of the lineage W4_SRC_A (second database, datasource W4_DS) -> W4_TGT_B -> W4_TGT_C, each defined by a
 * NORMAL workbook uploaded through addTransferDefine.do, and the TRANSFER task W4_TASK of the job W4_JOB that runs them.
 */
public class TransferTest extends AbstractOwlTest {

	/**
	 * Sent as the f parameter by bytes and page, so by every helper request, and by the delete
	 * calls in tearDown.
	 */
	private static final String F = "OWL.0116";
	/**
	 * Source rows 1 to 3 carry this date and row 4 the day before, so a filter on
	 * DATA_DATE='${dataDate}' keeps three rows.
	 */
	private static final String DD = "2031-01-15";
	/**
	 * The backslash in like 'W4\\_%' makes the underscore literal, so only names starting with
	 * "W4_" match. W4_SRC_A is dropped apart, since it lives in the other database.
	 */
	private static final String[] OWL_DELETES = {
			"delete from owl_data_table where TABLE_NAME like 'W4\\_%'",
			"delete from owl_table_column where TABLE_NAME like 'W4\\_%'",
			"delete from owl_transfer_status where TRANSFER_ID like 'W4\\_%'",
			"delete from owl_job where JOB_ID='W4_JOB'", "delete from owl_task where TASK_ID='W4_TASK'",
			"delete from owl_job_task where JOB_ID='W4_JOB'", "delete from owl_logger where JOB_ID='W4_JOB'",
			"delete from owl_task_logger where JOB_ID='W4_JOB'", "delete from jes_datasource where DS_NAME='W4_DS'",
			"delete from rpt_report where REPORT_ID='W4_R1'", "delete from rpt_report_index where REPORT_ID='W4_R1'",
			"delete from rpt_bv_info where REPORT_ID='W4_R1'", "delete from rpt_bv_filter where BV_INFO_ID='W4_BV1'",
			"drop table if exists W4_TGT_B", "drop table if exists W4_TGT_C", "drop table if exists W4_TGT_D",
			"drop trigger if exists W4_SLOW" };

	@Autowired
	private OwlJobFactoryService jobFactory;

	@Before
	public void setUp() throws Exception {
		// Clears anything a run that stopped midway left behind, so the creates and the inserts
		// with fixed ids below do not collide.
		tearDown();
		// Qualified with srcDb(), so the source sits in another database and W4_T1 can reach it
		// only through datasource W4_DS.
		String src = srcDb() + ".W4_SRC_A";
		String cols = "(ID INT, NAME VARCHAR(20), AMT DECIMAL(10,2), DATA_DATE VARCHAR(10))";
		jdbcTemplate.execute("create table " + src + cols);
		jdbcTemplate.execute("create table W4_TGT_B" + cols);
		jdbcTemplate.execute("create table W4_TGT_C" + cols);
		// Amounts 1.5, 2.5 and 0.5 on DD: W4_T1 loads IDs 1, 2, 3 into B, and W4_T2's b.AMT>1
		// keeps only 1 and 2 for C.
		jdbcTemplate.update("insert into " + src + " values (1,'a',1.5,?),(2,'b',2.5,?),(3,'c',0.5,?),(4,'d',9,'2031-01-14')",
				DD, DD, DD);
		// A stale B row for DD; transferTaskFillsTargetsInOrderAcrossDatabases expects B to hold
		// only [1, 2, 3] for DD after the run, so the run must drop it.
		jdbcTemplate.update("insert into W4_TGT_B values (9,'stale',1,?)", DD);
		String url = System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/owl");
		jdbcTemplate.update("insert into jes_datasource (SS_ID,DS_NAME,DS_TYPE,NAME_OR_URL,JDBC_USERNAME,JDBC_PASSWORD,ENABLE)"
				+ " values ('OWL','W4_DS','JDBC',?,'owl','owl','Y')", url.substring(0, url.lastIndexOf('/') + 1) + srcDb());
		// Display names "<table> name", daily frequency and DATA_DATE as check column;
		// getTransferList later reports "W4_TGT_C name", and the run-time report compares B day by
		// day.
		for (String t : new String[] { "W4_TGT_B", "W4_TGT_C", "W4_TGT_D" }) {
			jdbcTemplate.update("insert into owl_data_table (TABLE_NAME,TABLE_CHINESIZE_NAME,SYS_LEVEL,CHECK_DATA_COLUMN,FREQUENCY)"
					+ " values (?,?,'JES_MODEL','DATA_DATE','D')", t, t + " name");
		}
		// Column names that make the "AMT-amount" and "AMT-b amount" labels checked in
		// lineageBlocksAndColumnMapping.
		jdbcTemplate.update("insert into owl_table_column (TABLE_NAME,TABLE_COLUMN_ID,TABLE_COLUMN_NAME) values"
				+ " ('W4_TGT_C','AMT','amount'),('W4_TGT_B','AMT','b amount')");
		// B from A across the databases; the source table sits on the sheet's last row
		assertTrue(upload("addTransferDefine.do", null, workbook(new String[] { "W4_T1", "load B", "否", "W4_TGT_B", "", "",
				"a.DATA_DATE='${dataDate}'", "", "W4_DS" }, new String[][] { { "a.ID", "ID" }, { "a.NAME", "NAME" },
				{ "a.AMT", "AMT" }, { "a.DATA_DATE", "DATA_DATE", "W4_SRC_A", "a" } })).get("success").asBoolean());
		// C from B in one database; the last mapping sits on the sheet's last row
		assertTrue(upload("addTransferDefine.do", null, workbook(new String[] { "W4_T2", "load C", "否", "W4_TGT_C", "", "",
				"b.DATA_DATE='${dataDate}' and b.AMT>1", "", "" }, new String[][] { { "b.ID", "ID", "W4_TGT_B", "b" },
				{ "b.NAME", "NAME" }, { "b.AMT", "AMT" }, { "b.DATA_DATE", "DATA_DATE" } })).get("success").asBoolean());
		jdbcTemplate.update("insert into owl_job (JOB_ID,JOB_NAME,JOB_FREQ,DAY_OFFSET,TIME_OFFSET,AUTO_REG_FLAG)"
				+ " values ('W4_JOB','W4 transfer job','D',1,'00:00','N')");
		// The task is configured with C alone; the run test shows B, which C is loaded from, is
		// run too, while D is not.
		jdbcTemplate.update("insert into owl_task (TASK_ID,TASK_NAME,TASK_TYPE,CHECK_FLAG_TYPE,TIME_OUT,CONFIG_INFO)"
				+ " values ('W4_TASK','W4 transfer','TRANSFER','NONE','9:23:59','tableNames=W4_TGT_C')");
		jdbcTemplate.update("insert into owl_job_task (JOB_ID,TASK_ID,TASK_ORDER,RUNNABLE_FLAG) values ('W4_JOB','W4_TASK',1,'Y')");
	}

	@After
	public void tearDown() throws Exception {
		// The responses are not checked, so a transfer id that was never added here does not fail
		// the teardown by an assertion.
		for (String id : new String[] { "W4_T1", "W4_T2", "W4_T3" }) {
			mvc.perform(post("/deleteTransfer.ajax").param("f", F).param("transferId", id));
		}
		for (String sql : OWL_DELETES) {
			jdbcTemplate.execute(sql);
		}
		jdbcTemplate.execute("drop table if exists " + srcDb() + ".W4_SRC_A");
	}

	/** A NORMAL sheet: row 2 the transfer, from row 5 the mappings (cols 0, 3) and source tables (cols 6-9). */
	private static byte[] workbook(String[] head, String[][] rows) throws Exception {
		// An .xls workbook, matching the content type upload declares.
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("NORMAL");
		// Row 2 holds the definition by position: id at 0, name at 1, a flag at 2, target table at
		// 3, where condition at 6 and datasource name at 8.
		Row row = sheet.createRow(2);
		for (int c = 0; c < head.length; c++) {
			row.createCell(c).setCellValue(head[c]);
		}
		for (int r = 0; r < rows.length; r++) {
			row = sheet.createRow(5 + r);
			// A mapping row fills these columns in order: source expression, target column, then
			// source table, alias, join type and join condition; {"z.NAME", "NAME", "W4_TGT_B",
			// "b", "left join", "b.ID=z.ID..."} uses all six, and a shorter row leaves the rest
			// blank.
			int[] cols = { 0, 3, 6, 7, 8, 9 };
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(cols[c]).setCellValue(rows[r][c]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return out.toByteArray();
	}

	private JsonNode upload(String path, String transferId, byte[] xls) throws Exception {
		// The file goes in part upload_file with tplType NORMAL; transferId is added only when
		// replacing an existing definition.
		MockHttpServletRequestBuilder rb = multipart("/" + path)
				.file(new MockMultipartFile("upload_file", "t.xls", "application/vnd.ms-excel", xls)).param("tplType", "NORMAL");
		return json(transferId == null ? rb : rb.param("transferId", transferId));
	}

	/**
	 * Takes name/value pairs, so kv must have an even length.
	 */
	private static MockHttpServletRequestBuilder q(String path, String... kv) {
		MockHttpServletRequestBuilder rb = get("/" + path);
		for (int i = 0; i < kv.length; i += 2) {
			rb.param(kv[i], kv[i + 1]);
		}
		return rb;
	}

	private byte[] bytes(MockHttpServletRequestBuilder rb) throws Exception {
		// Adds f, requires HTTP 200 and hands back the raw body.
		return mvc.perform(rb.param("f", F)).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
	}

	private String text(MockHttpServletRequestBuilder rb) throws Exception {
		// Read as UTF-8, since names and log lines hold non-ASCII text.
		return new String(bytes(rb), "UTF-8");
	}

	/** The script a page view is handed. */
	private String page(String path) throws Exception {
		// The model attribute jsContent of the view is read, not the response body.
		return (String) mvc.perform(get("/" + path).param("f", F)).andExpect(status().isOk()).andReturn().getModelAndView()
				.getModel().get("jsContent");
	}

	private JsonNode json(MockHttpServletRequestBuilder rb) throws Exception {
		return new ObjectMapper().readTree(bytes(rb));
	}

	private void runJob() {
		// The tests read statuses right after this returns, so they rely on the run being over by
		// then.
		jobFactory.runJob4OwlTask("W4_JOB", true, DD);
	}

	private String runStatus(String transferId) {
		// Null means the transfer got no status row for DD at all, as for D when it is not run.
		List<String> l = jdbcTemplate.queryForList(
				"select RUN_STATUS from owl_transfer_status where TRANSFER_ID=? and DATA_DATE=?", String.class, transferId, DD);
		return l.isEmpty() ? null : l.get(0);
	}

	private String jobStatus() {
		// queryForObject throws unless the job logged exactly one row for DD.
		return jdbcTemplate.queryForObject("select RUN_STATUS from owl_logger where JOB_ID='W4_JOB' and DATA_DATE=?",
				String.class, DD);
	}

	@Test
	public void definitionsUploadListDownloadExportDelete() throws Exception {
		// The page script offers the NORMAL template type.
		assertTrue(page("transferDefine.do").contains("new Option('NORMAL'"));
		// every row of the sheet is read, the last one included
		assertEquals(4, count("select count(*) from owl_trans_mapping where TRANSFER_ID='W4_T2'"));
		// The source table given on W4_T1's last sheet row is stored with its alias.
		assertEquals(1, count("select count(*) from owl_transfer t join owl_transfer_source_table st on st.SOURCE_ID=t.SOURCE_ID"
				+ " where t.TRANSFER_ID='W4_T1' and st.SOURCE_TABLE_NAME='W4_SRC_A' and st.SOURCE_TABLE_ALIAS='a'"));
		// The like filter matches W4_T1 and W4_T2, hence a total of 2.
		JsonNode list = json(q("getTransferList.ajax", "start", "0", "limit", "10", "f.t.TRANSFER_ID:like", "W4_T"));
		assertEquals(2, list.get("total").asInt());
		assertEquals("W4_TGT_C name", list.get("infos").get(1).get("TABLE_CHINESIZE_NAME").asText());
		// Adding under an id that already exists is refused.
		assertFalse(upload("addTransferDefine.do", null, workbook(new String[] { "W4_T2", "again", "否", "W4_TGT_C" },
				new String[0][])).get("success").asBoolean());
		// upload again: the stored definition is replaced under the given id
		assertTrue(upload("uploadTemplateFile.do", "W4_T2", workbook(new String[] { "x", "load C v2", "否", "W4_TGT_C" },
				new String[][] { { "b.ID", "ID", "W4_TGT_B", "b" } })).get("success").asBoolean());
		// Replacing left one mapping where there were four.
		assertEquals(1, count("select count(*) from owl_trans_mapping where TRANSFER_ID='W4_T2'"));
		// The download returns the workbook just uploaded: row 2, cell 1 holds its new name.
		byte[] stored = bytes(q("downloadTemplateFile.do", "transferId", "W4_T2"));
		assertEquals("load C v2", new HSSFWorkbook(new ByteArrayInputStream(stored)).getSheetAt(0).getRow(2).getCell(1)
				.getStringCellValue());
		// the empty template, filled in on its rows: its last row is read
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(bytes(q("exportTransferTemplate.do", "type", "NORMAL"))))
				.getSheetAt(0);
		// The empty template already has blank rows from row 5 to its last one; a filled one would
		// be read as a mapping.
		for (int r = 5; r <= sheet.getLastRowNum(); r++) {
			assertEquals("no stray row", "", sheet.getRow(r).getCell(0).getStringCellValue());
		}
		String[] head = { "W4_T3", "load D", "否", "W4_TGT_D" };
		for (int c = 0; c < head.length; c++) {
			sheet.getRow(2).getCell(c).setCellValue(head[c]);
		}
		// The only mapping goes on the template's last row, with source table W4_X and alias x in
		// columns 6 and 7.
		Row last = sheet.getRow(sheet.getLastRowNum());
		String[] cells = { "x.ID", "", "", "ID", "", "", "W4_X", "x" };
		for (int c = 0; c < cells.length; c++) {
			last.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).setCellValue(cells[c]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sheet.getWorkbook().write(out);
		assertTrue(upload("addTransferDefine.do", null, out.toByteArray()).get("success").asBoolean());
		// W4_X shows up only if that last row was read.
		assertEquals("W4_X", json(q("getTransferColMapping.ajax", "tableName", "W4_TGT_D", "asc", "Y")).get(0)
				.get("sourceTable").asText());
		assertTrue(json(q("deleteTransfer.ajax", "transferId", "W4_T3")).get("success").asBoolean());
		// Both counts must be zero, so the delete removed the target as well as the mappings.
		assertEquals(0, count("select count(*) from owl_transfer_target where TARGET_TABLE_NAME='W4_TGT_D'")
				+ count("select count(*) from owl_trans_mapping where TRANSFER_ID='W4_T3'"));
	}

	@Test
	public void lineageBlocksAndColumnMapping() throws Exception {
		assertTrue(text(q("transferTableBlocks.do", "tableName", "W4_TGT_C", "asc", "Y")).contains("W4_TGT_C"));
		// asc=Y walks upstream from C: B and then A across the databases.
		String blocks = text(q("getTransferTableBlocks.ajax", "tableName", "W4_TGT_C", "asc", "Y", "showReport", "N"));
		assertTrue(blocks, blocks.contains("W4_SRC_A") && blocks.contains("W4_TGT_B"));
		JsonNode cols = json(q("getTransferColMapping.ajax", "tableName", "W4_TGT_C", "asc", "Y"));
		// The four mappings of W4_T2, each from B; the AMT label is the column id joined to its
		// owl_table_column name.
		assertEquals(4, cols.size());
		for (JsonNode c : cols) {
			assertEquals("W4_TGT_B", c.get("sourceTable").asText());
			if ("AMT".equals(c.get("targetColumn").asText())) {
				assertEquals("AMT-amount", c.get("targetColumnName").asText());
			}
		}
		// asc=N: what the table feeds, each column named from its own table
		cols = json(q("getTransferColMapping.ajax", "tableName", "W4_TGT_B", "asc", "N"));
		// B feeds C through the same four mappings; B's AMT takes "b amount" and C's takes
		// "amount".
		assertEquals(4, cols.size());
		for (JsonNode c : cols) {
			assertEquals("W4_TGT_B W4_TGT_C", c.get("sourceTable").asText() + " " + c.get("targetTable").asText());
			if ("AMT".equals(c.get("targetColumn").asText())) {
				assertEquals("AMT-b amount AMT-amount", c.get("sourceColumnName").asText() + " " + c.get("targetColumnName").asText());
			}
		}
	}

	@Test
	public void transferTaskFillsTargetsInOrderAcrossDatabases() throws Exception {
		// C from B joined to itself: the main table (no relation) comes first whatever the aliases
		assertTrue(upload("uploadTemplateFile.do", "W4_T2", workbook(new String[] { "W4_T2", "load C", "否", "W4_TGT_C", "", "",
				"z.DATA_DATE='${dataDate}' and b.AMT>1", "", "" }, new String[][] { { "z.ID", "ID", "W4_TGT_B", "z" },
				{ "z.NAME", "NAME", "W4_TGT_B", "b", "left join", "b.ID=z.ID and b.DATA_DATE=z.DATA_DATE" }, { "b.AMT", "AMT" },
				{ "z.DATA_DATE", "DATA_DATE" } })).get("success").asBoolean());
		// D, also fed by B, is not one of the task's tables: neither run nor failed
		assertTrue(upload("addTransferDefine.do", null, workbook(new String[] { "W4_T3", "load D", "否", "W4_TGT_D" },
				new String[][] { { "b.ID", "ID", "W4_TGT_B", "b" } })).get("success").asBoolean());
		// With the self join, W4_T2 must still run after W4_T1 and read the reloaded B.
		runJob();
		assertEquals("success", jobStatus());
		assertEquals("FINISH", runStatus("W4_T1"));
		assertEquals("FINISH", runStatus("W4_T2"));
		// The stale ID 9 is gone and source row 4 lies outside the date.
		assertEquals("[1, 2, 3]", jdbcTemplate.queryForList("select ID from W4_TGT_B where DATA_DATE=? order by ID",
				Integer.class, DD).toString());
		// Of B's 1.5, 2.5 and 0.5, AMT>1 keeps IDs 1 and 2; the left join on ID and DATA_DATE
		// matches one row each, adding none.
		assertEquals("[1, 2]", jdbcTemplate.queryForList("select ID from W4_TGT_C where DATA_DATE=? order by ID",
				Integer.class, DD).toString());
		// DATA_COUNT equals the two rows written to C.
		assertEquals(2, count("select DATA_COUNT from owl_transfer_status where TRANSFER_ID='W4_T2' and DATA_DATE='" + DD + "'"));
		// D has no status row at all, not even WAITING.
		assertEquals(0, count("select count(*) from owl_transfer_status where TRANSFER_ID='W4_T3'"));
	}

	@Test
	public void tablesFedByOneSourceShareALevelAndTheirTargetRunsOnce() throws Exception {
		// D gets the same columns as B.
		jdbcTemplate.execute("create table W4_TGT_D like W4_TGT_B");
		// D is loaded from A alone, like B.
		assertTrue(upload("addTransferDefine.do", null, workbook(new String[] { "W4_T3", "load D", "否", "W4_TGT_D", "", "",
				"a.DATA_DATE='${dataDate}'", "", "W4_DS" }, new String[][] { { "a.ID", "ID", "W4_SRC_A", "a" },
				{ "a.DATA_DATE", "DATA_DATE" } })).get("success").asBoolean());
		// C now needs both B and D, through a left join on ID.
		assertTrue(upload("uploadTemplateFile.do", "W4_T2", workbook(new String[] { "W4_T2", "load C", "否", "W4_TGT_C", "", "",
				"b.DATA_DATE='${dataDate}'", "", "" }, new String[][] { { "b.ID", "ID", "W4_TGT_B", "b" },
				{ "d.DATA_DATE", "DATA_DATE", "W4_TGT_D", "d", "left join", "d.ID=b.ID" } })).get("success").asBoolean());
		// B and D, both loaded from A alone, lie on one level: A, B D, C
		assertEquals(3, json(q("getTransferTableBlocks.ajax", "tableName", "W4_TGT_C", "asc", "Y", "showReport", "N"))
				.get("data").get("blocks").size());
		// slow status writes: B and D both finish before the first of them is taken, C still runs when the second is
		jdbcTemplate.execute("create trigger W4_SLOW before update on owl_transfer_status for each row"
				+ " set @w4 = if(NEW.TRANSFER_ID like 'W4%', sleep(0.3), 0)");
		runJob();
		assertEquals("success", jobStatus());
		// The task's THREAD_ID picks out its online log.
		String threadId = jdbcTemplate.queryForObject("select THREAD_ID from owl_task_logger where TASK_ID='W4_TASK'", String.class);
		// Two pieces means the marker holding W4_T2 occurs once with text after it, so C was
		// logged once.
		assertEquals("C is run once", 2, text(q("getOnlineLog.ajax", "threadId", threadId)).split("编号【W4_T2】").length);
	}

	@Test
	public void failingStatementFailsItsTableAndTheOnesAfter() throws Exception {
		// A column that A lacks makes W4_T1's statement fail.
		assertTrue(upload("uploadTemplateFile.do", "W4_T1", workbook(new String[] { "W4_T1", "load B", "否", "W4_TGT_B", "",
				"", "", "", "W4_DS" }, new String[][] { { "a.NO_SUCH_COL", "ID", "W4_SRC_A", "a" } })).get("success").asBoolean());
		runJob();
		assertEquals("fail", jobStatus());
		assertEquals("FAILURE", runStatus("W4_T1"));
		// W4_T2 comes after the failed table, so it is never started and stays WAITING.
		assertEquals("WAITING", runStatus("W4_T2"));
		// RUN_MSG keeps the database error, which names the bad column.
		assertTrue(jdbcTemplate.queryForObject("select RUN_MSG from owl_transfer_status where TRANSFER_ID='W4_T1' and DATA_DATE=?",
				String.class, DD).contains("NO_SUCH_COL"));
		// C stays empty since its transfer never ran.
		assertEquals(0, count("select count(*) from W4_TGT_C"));
	}

	@Test
	public void monitorAndRunTimeReportShowTheRun() throws Exception {
		runJob();
		assertTrue(page("transferMonitor.do").contains("getTransferTaskList.ajax"));
		// The filter picks W4_TASK; its status follows the job's success.
		assertEquals("success", json(q("getTransferTaskList.ajax", "start", "0", "limit", "10", "f.tl.TASK_ID:eq", "W4_TASK"))
				.get("infos").get(0).get("RUN_STATUS").asText());
		assertTrue(text(q("transferStatusList.do", "taskId", "W4_TASK", "dataDate", DD)).contains("W4_TASK"));
		// Two status rows, from W4_T1 and W4_T2.
		assertEquals(2, json(q("getTransferStatusList.ajax", "start", "0", "limit", "10", "taskId", "W4_TASK", "dataDate", DD))
				.get("total").asInt());
		// a table loaded by two transfers, both finished
		jdbcTemplate.update("insert into owl_transfer_status (TRANSFER_ID,DATA_DATE,TABLE_NAME,RUN_STATUS) values ('W4_T9',?,'W4_TGT_C','FINISH')", DD);
		String blocks = text(q("getTransferRunningBlocks.ajax", "tableName", "W4_TGT_C", "dataDate", DD));
		// C's block carries the FINISH text, since both transfers that load it finished.
		assertTrue(blocks, blocks.contains("{\"id\":\"W4_TGT_C\",\"type\":\"" + TableRunStatusEnum.FINISH.getText() + "\""));
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(bytes(q("transferRunTimeReport.do", "dataDate", DD))))
				.getSheetAt(0);
		// The report echoes the data date in row 1, cell 1.
		assertEquals(DD, sheet.getRow(1).getCell(1).getStringCellValue());
		// Rows 4 and 5 list the loaded tables in column 2, in either order.
		String tables = sheet.getRow(4).getCell(2).getStringCellValue() + sheet.getRow(5).getCell(2).getStringCellValue();
		assertTrue(tables, tables.contains("W4_TGT_B") && tables.contains("W4_TGT_C"));
		// Cell 3 of row 17 names a transfer as "id-name".
		assertEquals("W4_T1-load B", sheet.getRow(17).getCell(3).getStringCellValue());
	}

	@Test
	public void fluctuationTakesEachTransfersOwnFrequency() throws Exception {
		// C becomes monthly while B stays daily.
		jdbcTemplate.update("update owl_data_table set FREQUENCY='M' where TABLE_NAME='W4_TGT_C'");
		String[] dates = { "2031-01-31", "2031-01-30", "2031-01-29", "2030-12-31", "2030-11-30" };
		// Row 0 holds B's counts and row 1 C's, each in the order of dates.
		int[][] counts = { { 10, 11, 12, 20, 21 }, { 30, 5, 6, 31, 32 } };
		for (int i = 0; i < 10; i++) {
			jdbcTemplate.update("insert into owl_transfer_status (TRANSFER_ID,DATA_DATE,TABLE_NAME,RUN_STATUS,DATA_COUNT)"
					+ " values (?,?,?,'FINISH',?)", i < 5 ? "W4_T1" : "W4_T2", dates[i % 5], i < 5 ? "W4_TGT_B" : "W4_TGT_C", counts[i / 5][i % 5]);
		}
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(bytes(q("transferRunTimeReport.do", "dataDate", dates[0]))))
				.getSheetAt(0);
		String ranked = "";
		// Rows 30 and 31 carry, in columns 2, 5 and 6, a table and the two counts it is compared
		// against.
		for (int r = 30; r <= 31; r++) {
			for (int c : new int[] { 2, 5, 6 }) {
				ranked += Poi4ExcelUtil.getCellValue(sheet.getRow(r).getCell(c)) + " ";
			}
		}
		// the daily B against the two days before, the monthly C against the two month ends before
		assertEquals("W4_TGT_B 11 12 W4_TGT_C 31 32 ", ranked);
	}

	@Test
	public void impactAnalysisFollowsTheLineageToReports() throws Exception {
		// One index cell R1/C1 whose base value sums C.AMT under a DATA_DATE filter.
		jdbcTemplate.update("insert into rpt_report (REPORT_ID,REPORT_NAME,SS_ID) values ('W4_R1','W4 report','OWL')");
		jdbcTemplate.update("insert into rpt_report_index (REPORT_ID,INDEX_ROW_ID,INDEX_COL_ID,ROW_NAME,COL_NAME)"
				+ " values ('W4_R1','R1','C1','row1','col1')");
		jdbcTemplate.update("insert into rpt_bv_info (BV_INFO_ID,REPORT_ID,INDEX_ROW_ID,INDEX_COL_ID,BASE_VALUE_NAME,SOURCE_TABLE,"
				+ "SOURCE_FIELD,CALC_OPERATER)"
				+ " values ('W4_BV1','W4_R1','R1','C1','bv one','W4_TGT_C','AMT','SUM')");
		jdbcTemplate.update("insert into rpt_bv_filter (BV_FILTER_ID,BV_INFO_ID,FIELD_ID,FIELD_VALUE)"
				+ " values ('W4_BVF1','W4_BV1','DATA_DATE','D')");
		// C feeds a report directly, while A reaches one only through tables.
		assertEquals("REPORT", text(q("getImpactType.ajax", "table", "W4_TGT_C")));
		assertEquals("TABLE", text(q("getImpactType.ajax", "table", "W4_SRC_A")));
		JsonNode tables = json(q("getImpactTables.ajax", "table", "W4_SRC_A", "isReport", "N"));
		// Tables downstream of A, in lineage order: B, then C.
		assertEquals("W4_TGT_B W4_TGT_C", tables.get(0).get("TABLE_NAME").asText() + " " + tables.get(1).get("TABLE_NAME").asText());
		// The root node lists each reached report as "id-name".
		assertTrue(text(q("getImpactReports.ajax", "table", "W4_SRC_A", "node", "root", "isReport", "N")).contains("W4_R1-W4 report"));
		// A report node lists its index cells as "report#row#col".
		assertTrue(text(q("getImpactReports.ajax", "table", "W4_SRC_A", "node", "W4_R1", "isReport", "N")).contains("W4_R1#R1#C1"));
		// The cell's base value comes back with its filter.
		String bv = text(q("getIndexBaseValueInfo.ajax", "reportId", "W4_R1", "rowId", "R1", "colId", "C1"));
		assertTrue(bv, bv.contains("W4_BV1") && bv.contains("W4_BVF1"));
	}

	/**
	 * Reads the single value as an int, be it count(*) or DATA_COUNT.
	 */
	private int count(String sql) {
		return jdbcTemplate.queryForObject(sql, Integer.class);
	}
}
