/*
 * Drives the file path, UDF log, script sample, SQL list, code mapping and SQL order screens
 * through their endpoints against the real database, asserting exact replies and the rows left
 * behind. Every row the tests create has an id or name starting with W6_. One method run before
 * and after each test deletes those rows, the work table w6_ord and, when a test made one, the
 * temporary folder with its audit entries. Tests need no order among themselves, but the steps
 * inside a test depend on the ones before them.
 */
package jes.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jes.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.JsonNode;

/** File paths and files (OWL.0109), UDF log and samples, SQL lists (OWL.0115), code mapping (OWL.0116), SQL orders (OWL.0120). */
public class OwlFilesAndListsTest extends DailyTestBase {

	/**
	 * JUnit makes a new instance for each test method, so this stays null in every test but the
	 * file test.
	 */
	private File dir;

	/**
	 * Running before as well as after each test clears leftovers of a failed or interrupted run
	 * before they can break the next one.
	 */
	@Before
	@After
	public void cleanUp() throws Exception {
		// In LIKE an underscore matches any character, so it is escaped to keep the pattern to ids
		// that literally start with W6_. SQL details are reached through the relation, so they are
		// deleted before the relation and list rows the subquery needs.
		sql("delete from owl_file_path where FILE_PATH_ID like 'W6\\_%'", "delete from owl_udf_logger where TASK_ID like 'W6\\_%'",
				"delete from jes_script where RES_ID like 'W6\\_%'",
				"delete from owl_sql_details where SQL_ID in (select SQL_ID from owl_sqllist_relation r join owl_sql_list l on l.LIST_ID = r.LIST_ID where l.LIST_NAME = 'W6_LIST')",
				"delete from owl_sqllist_relation where LIST_ID in (select LIST_ID from owl_sql_list where LIST_NAME = 'W6_LIST')",
				"delete from owl_sql_list where LIST_NAME = 'W6_LIST'", "delete from owl_sqllist_logger where LIST_ID = 'W6_LIST'",
				"delete from owl_code_mapping_detail where CM_ID like 'W6\\_%'", "delete from owl_code_mapping where CM_ID like 'W6\\_%'",
				"delete from owl_order_sql where GROUP_ID = 'W6_G'", "delete from owl_order_logger where GROUP_ID = 'W6_G'", "drop table if exists w6_ord");
		if (dir != null) {
			// Audit rows are found by the folder's unique name inside their content, the same way
			// the file test reads them back.
			sql("delete from jes_audit_log where OPER_CONTENT like '%" + dir.getName() + "%'");
			FileUtil.forceDelete(dir);
		}
	}

	/**
	 * Sends each name as a part called files, with content made from that name, to the folder
	 * saved under path id W6_P1. That path must be saved before the upload.
	 */
	private String upload(String... names) throws Exception {
		MockMultipartHttpServletRequestBuilder rq = MockMvcRequestBuilders.multipart("/uploadMultFile.ajax");
		for (String n : names) {
			rq.file(new MockMultipartFile("files", n, "text/plain", ("text of " + n).getBytes(StandardCharsets.UTF_8)));
		}
		return send(rq.param("f", "OWL.0109").param("pathId", "W6_P1"));
	}

	@Test
	public void filesUnderAPathAreUploadedRenamedAndDeletedWithAnAudit() throws Exception {
		// A fresh temporary folder gives each run a name that no earlier audit row contains.
		dir = Files.createTempDirectory("w6files").toFile();
		// Adding with a path that is not a real folder still succeeds. A second add with the same
		// id is refused even with another path.
		assertEquals("{\"success\":\"文件路径保存成功\"}", post("addFilePath.ajax", "OWL.0109.add", "filePathId", "W6_P1", "realFilePath", "/nowhere"));
		assertEquals("{\"failure\":\"此文件路径已经存在\"}", post("addFilePath.ajax", "OWL.0109.add", "filePathId", "W6_P1", "realFilePath", "/x"));
		String path = dir.getPath();
		// From here on, every file call reaches the temporary folder through the path id alone.
		assertEquals("{\"success\":\"文件路径修改成功\"}", post("updateFilePath.ajax", "OWL.0109.update", "filePathId", "W6_P1", "realFilePath", path));
		assertTrue(post("getFilePathList.ajax", "OWL.0109", "start", "0", "limit", "1000").contains("\"realFilePath\":\"" + path + "\""));

		assertEquals("{\"success\":true,\"message\":\"上传成功.\"}", upload("a.txt", "b.log"));
		// a file of the same name is kept as a backup first
		assertEquals("{\"success\":true,\"message\":\"上传成功,[1]个文件被改名.\"}", upload("a.txt"));
		// The three files are a.txt, b.log and the renamed backup of the first a.txt.
		assertEquals(3, dir.list().length);
		// The backup keeps the base name, adds a dash and 17 digits before the extension, and then
		// ends in .bak.
		assertTrue(dir.list((d, n) -> n.matches("a-\\d{17}\\.txt\\.bak")).length == 1);
		JsonNode files = json("getLogFileInfo.ajax", "OWL.0109", "pathId", "W6_P1");
		assertTrue(files.toString().contains("\"fileName\":\"b.log\""));

		assertEquals("{\"success\":true,\"message\":\"重命名成功\"}", post("modifyFile.ajax", "OWL.0109", "pathId", "W6_P1", "fileName", "b.log", "newFileName", "c.log"));
		// A new name leading out of the folder is refused.
		assertEquals("{\"success\":false,\"message\":\"重命名失败\"}", post("modifyFile.ajax", "OWL.0109", "pathId", "W6_P1", "fileName", "c.log", "newFileName", "../c.log"));
		assertEquals("{\"success\":true,\"message\":\"删除成功\"}", post("deleteFile.ajax", "OWL.0109", "pathId", "W6_P1", "fileName", "c.log"));
		assertFalse(new File(dir, "c.log").exists());
		// The audit log holds five entries in LOG_ID order: one per uploaded file across both
		// uploads, then the rename and the delete.
		assertEquals("上传 上传 上传 重命名 删除", String.join(" ", jdbcTemplate.queryForList("select OPER_TYPE from jes_audit_log where OPER_CONTENT like ?"
				+ " order by LOG_ID", String.class, "%" + dir.getName() + "%")));

		// This endpoint replies with plain text, not JSON.
		assertEquals("删除成功", post("removeFilePath.ajax", "OWL.0109.romove", "filePathId", "W6_P1"));
		assertEquals(0, count("select count(*) from owl_file_path where FILE_PATH_ID = 'W6_P1'"));
	}

	@Test
	public void udfLogAndSampleScriptsAreListed() throws Exception {
		// Three log rows cover two tasks and two dates. Two of the three scripts share the sample
		// type.
		sql("insert into owl_udf_logger (TASK_ID, DATA_DATE, RUN_STATUS, ERROR_MSG) values ('W6_U1', '2026-01-01', 'success', null),"
				+ " ('W6_U1', '2026-01-02', 'error', 'bad'), ('W6_U2', '2026-01-02', 'success', null)",
				"insert into jes_script values ('OWL', 'W6_SAMPLE_A', 'OWL_SAMPLE_SCRIPT', 'select 1'), ('OWL', 'W6_SAMPLE_B', 'OWL_SAMPLE_SCRIPT', 'select 2'),"
						+ " ('OWL', 'W6_OTHER', 'OTHER', 'x')");
		assertEquals("nojsp", page("owlUdfLogger.do", "OWL.0109")[0]);
		// Both filters apply: two W6_U rows fall on the second date, so total counts both while a
		// page of limit 1 holds one.
		JsonNode l = json("queryOwlUdfLogger.ajax", "OWL.0109.queryOwlUdfLogger", "start", "1", "limit", "1", "f.task_id:like", "W6_U", "f.data_date:eq", "2026-01-02");
		assertEquals(2, l.get("total").asInt());
		assertEquals(1, l.get("loggers").size());
		assertEquals("bad", json("queryOwlUdfLogger.ajax", "OWL.0109.queryOwlUdfLogger", "start", "0", "limit", "9", "f.task_id:like", "W6_U",
				"f.run_status:eq", "error").get("loggers").get(0).get("errorMsg").asText());

		assertTrue(page("owlScriptSample.do", "OWL.0110")[1].contains("getScriptSample.ajax"));
		// The search text is trimmed. Both samples come back with B's script second, and W6_OTHER
		// is left out because it is of another type.
		JsonNode s = json("getScriptSample.ajax", "OWL.0110", "selectname", " W6_ ").get("scriptList");
		assertEquals(2, s.size());
		assertEquals("select 2", s.get(1).get("SCRIPT_CONTENT").asText());
		// A quote in the search text must be taken as text and find nothing, rather than widening
		// the query.
		assertEquals(0, json("getScriptSample.ajax", "OWL.0110", "selectname", "W6_' or '1'='1").get("scriptList").size());
	}

	@Test
	public void sqlListsKeepTheirStatementsAndRunLog() throws Exception {
		assertEquals("{\"success\":true,\"message\":null}", post("addSqlList.ajax", "OWL.0115", "listName", "W6_LIST", "listDesc", "d"));
		// The list's id is generated, so the test reads it back by name.
		String listId = json("getSqlList.ajax", "OWL.0115", "selectname", "W6_LIST").get("scriptList").get(0).get("LIST_ID").asText();
		// Statements are added with sort 10 and then sort 2. The listing shows the second one
		// first, and first and second below follow that order.
		post("addSql.ajax", "OWL.0115", "listId", listId, "sqlId", "", "sort", "10", "precondition", "0", "preSql", "", "sql", "select 2");
		post("addSql.ajax", "OWL.0115", "listId", listId, "sqlId", "", "sort", "2", "precondition", "1", "preSql", "w6_t", "sql", "select 1");
		JsonNode sqls = json("getSqls.ajax", "OWL.0115", "listId", listId);
		assertEquals("select 1", sqls.get(0).get("sqlContent").asText());
		String first = sqls.get(0).get("sqlId").asText(), second = sqls.get(1).get("sqlId").asText();
		// Passing an existing sqlId replaces that statement, here the one with sort 10, and also
		// clears its sort.
		post("addSql.ajax", "OWL.0115", "listId", listId, "sqlId", second, "sort", "", "precondition", "0", "preSql", "", "sql", "select 0");
		// Asked by list name instead of id, the listing now starts with the replaced statement.
		assertEquals("select 0", json("getSqls.ajax", "OWL.0115", "listId", "W6_LIST").get(0).get("sqlContent").asText());

		// the run log names its list by LIST_NAME
		jdbcTemplate.update("insert into owl_sqllist_logger (SQL_ID, LIST_ID, DATADATE, SQL_RESULT) values (?, 'W6_LIST', '2026-01-01', '执行成功'),"
				+ " (?, 'W6_LIST', '2026-01-01', '执行异常'), (?, 'W6_LIST', '2026-01-02', '执行成功')", first, second, first);
		// The log page offers each list as an option whose value is its LIST_NAME.
		assertTrue(page("sqlListLogger.do", "OWL.0115")[1].contains("<option value=\"W6_LIST\">"));
		// Two log rows fall on the first date, and a page of limit 1 holds one of them.
		JsonNode log = json("getLoggerList.ajax", "OWL.0115", "start", "0", "limit", "1", "f.c.LIST_ID:eq", "W6_LIST", "f.c.DATADATE:eq", "2026-01-01");
		assertEquals(2, log.get("total").asInt());
		assertEquals(1, log.get("loggerList").size());
		assertEquals(1, json("getLoggerList.ajax", "OWL.0115", "start", "0", "limit", "9", "f.c.LIST_ID:eq", "W6_LIST",
				"f.c.SQL_RESULT:eq", "执行异常").get("total").asInt());
		// The three fields are parallel comma-separated lists: the i-th list id, statement id and
		// date together name one log row. Here both rows of the first date are named.
		assertEquals("true", post("deleteLogger.ajax", "OWL.0115", "listId", "W6_LIST,W6_LIST", "sqlId", first + "," + second, "datadate", "2026-01-01,2026-01-01"));
		// Deleting a row that is already gone replies false.
		assertEquals("false", post("deleteLogger.ajax", "OWL.0115", "listId", "W6_LIST", "sqlId", first, "datadate", "2026-01-01"));
		// Only the row of the second date remains.
		assertEquals(1, count("select count(*) from owl_sqllist_logger where LIST_ID = 'W6_LIST'"));

		post("delSql.ajax", "OWL.0115", "listId", listId, "sqlId", first);
		assertEquals(1, json("getSqls.ajax", "OWL.0115", "listId", listId).size());
		post("delSqlList.ajax", "OWL.0115", "listId", listId);
		assertEquals(0, json("getSqlList.ajax", "OWL.0115", "selectname", "W6_LIST").get("scriptList").size());
		assertEquals(0, count("select count(*) from owl_sqllist_relation where LIST_ID = ?", listId));
		// Once the relation rows are gone, cleanUp can no longer reach this details row through
		// them, so the test deletes it by id.
		sql("delete from owl_sql_details where SQL_ID = '" + second + "'");
	}

	@Test
	public void codeMappingsAndTheirDetails() throws Exception {
		// The mapping endpoints reply with a msg field, while the detail deletes below reply with
		// message.
		String ok = "{\"success\":true,\"msg\":null}", no = "{\"success\":false,\"msg\":null}";
		assertEquals(ok, post("addCodeMapping.ajax", "OWL.0116", "cmId", "W6_CM1", "cmName", "W6 channel", "cmDesc", "channel to org"));
		// A second add with the same cmId fails, and so does an update of an unknown cmId below.
		assertEquals(no, post("addCodeMapping.ajax", "OWL.0116", "cmId", "W6_CM1", "cmName", "dup", "cmDesc", ""));
		assertEquals(ok, post("updateCodeMapping.ajax", "OWL.0116", "cmId", "W6_CM1", "cmName", "W6 channels", "cmDesc", "d"));
		assertEquals(no, post("updateCodeMapping.ajax", "OWL.0116", "cmId", "W6_CMX", "cmName", "x", "cmDesc", "d"));
		// The name filter matches part of a mapping name.
		JsonNode l = json("getCodeMappingList.ajax", "OWL.0116", "start", "0", "limit", "20", "name", "W6 chan");
		assertEquals(1, l.get("total").asInt());
		assertEquals("W6 channels", l.get("data").get(0).get("cmName").asText());

		for (String v : new String[] { "CH1", "CH2" }) {
			assertEquals(ok, post("addCodeMappingDetail.ajax", "OWL.0116", "cmId", "W6_CM1", "paramValue", v, "returnValue", "ORG" + v,
					"paramExt", "", "v1", "", "v2", "", "v3", ""));
		}
		JsonNode d = json("listPageCodeMappingDetail.ajax", "OWL.0116", "start", "0", "limit", "20", "cmId", "W6_CM1");
		assertEquals(2, d.get("total").asInt());
		String detailId = d.get("data").get(0).get("detailId").asText();
		assertEquals(ok, post("updateCodeMappingDetail.ajax", "OWL.0116", "detailId", detailId, "cmId", "W6_CM1", "returnValue", "ORGX", "paramValue", "CHX"));
		assertEquals(1, count("select count(*) from owl_code_mapping_detail where DETAIL_ID = ? and RETURN_VALUE = 'ORGX'", detailId));
		// A delete naming another cmId fails, so a detail is deleted only together with its own
		// mapping id.
		assertEquals("{\"success\":false,\"message\":null}", post("deleteCodeMappingDetail.ajax", "OWL.0116", "detailId", detailId, "cmId", "W6_OTHER"));
		assertEquals("{\"success\":true,\"message\":null}", post("deleteCodeMappingDetail.ajax", "OWL.0116", "detailId", detailId, "cmId", "W6_CM1"));
		// Deleting the mapping also removes its remaining detail, as the summed count below
		// checks.
		assertEquals("{\"success\":true,\"message\":null}", post("deleteCodeMapping.ajax", "OWL.0116", "cmId", "W6_CM1"));
		assertEquals(0, count("select count(*) from owl_code_mapping_detail where CM_ID = 'W6_CM1'") + count("select count(*) from owl_code_mapping where CM_ID = 'W6_CM1'"));
	}

	@Test
	public void sqlOrdersRunForADataDateWithTheirVariables() throws Exception {
		// A plain work table that the statements of group W6_G write to; cleanUp drops it.
		sql("create table w6_ord (D varchar(10), V varchar(100))");
		String[] one = { "groupId", "W6_G", "sn", "1", "description", "insert", "actionSql",
				"insert into w6_ord values ('${date}', '${d_s_ym} ${d_s_jm} ${d_s_nm} ${d_b_bn}')" };
		assertEquals("{\"success\":true,\"msg\":\"添加成功\"}", post("addSqlOrder.ajax", "OWL.0120", one));
		// The same group and sn can be added only once.
		assertEquals("{\"success\":false,\"msg\":\"添加失败\"}", post("addSqlOrder.ajax", "OWL.0120", one));
		post("addSqlOrder.ajax", "OWL.0120", "groupId", "W6_G", "sn", "2", "description", "", "actionSql", "select 1");
		// The replaced statement 2 appends ! to the row of the run's date, so the result also
		// shows it ran after the insert.
		assertEquals("{\"success\":true,\"msg\":\"修改成功\"}", post("updateSqlOrder.ajax", "OWL.0120", "groupId", "W6_G", "sn", "2",
				"description", "mark", "actionSql", "update w6_ord set V = concat(V, '!') where D = '${date}'"));
		assertTrue(post("getActionSqlList.ajax", "OWL.0120", "start", "0", "limit", "1000").contains("\"description\":\"mark\""));

		// ${date}, the previous month, quarter and year ends, and the half year's end
		assertEquals("{\"success\":\"true\"}", post("executeSql.ajax", "OWL.0120", "groupId", "W6_G", "dataDate", "2026-05-15"));
		assertEquals("{\"success\":\"true\"}", post("executeSql.ajax", "OWL.0120", "groupId", "W6_G", "dataDate", "2026-08-20"));
		// Rows come back ordered by D, so the two runs' values appear in date order joined by |,
		// each ending in the ! of statement 2.
		assertEquals("2026-04-30 2026-03-31 2025-12-31 2026-06-30!|2026-07-31 2026-06-30 2025-12-31 2026-12-31!",
				String.join("|", jdbcTemplate.queryForList("select V from w6_ord order by D", String.class)));
		// a run again for a date skips the statements that succeeded for it
		post("executeSql.ajax", "OWL.0120", "groupId", "W6_G", "dataDate", "2026-08-20");
		// The rerun inserted nothing, leaving one row per date.
		assertEquals(2, count("select count(*) from w6_ord"));

		post("updateSqlOrder.ajax", "OWL.0120", "groupId", "W6_G", "sn", "2", "description", "", "actionSql", "update w6_nowhere set V = 1");
		// One failing statement makes the whole run reply false. Both statements of the group are
		// still logged for that date.
		assertEquals("{\"success\":\"false\"}", post("executeSql.ajax", "OWL.0120", "groupId", "W6_G", "dataDate", "2026-09-30"));
		JsonNode log = json("getLoggerList.ajax", "OWL.0120", "start", "0", "limit", "9", "f.GROUP_ID:eq", "W6_G", "f.DATADATE:eq", "2026-09-30");
		assertEquals(2, log.get("total").asInt());
		// The failed statement's log row is second in the list. Its result is faild, and its
		// message names the missing table.
		assertEquals("faild", log.get("loggerList").get(1).get("sqlResult").asText());
		assertTrue(log.get("loggerList").get(1).get("message").asText().contains("w6_nowhere"));

		assertEquals("true", post("deleteLogger.ajax", "OWL.0120", "groupId", "W6_G,W6_G", "sn", "1,2", "datadate", "2026-09-30,2026-09-30"));
		// The four rows of the two earlier dates remain, which also shows that the skipping rerun
		// logged nothing.
		assertEquals(4, count("select count(*) from owl_order_logger where GROUP_ID = 'W6_G'"));
		// Deleting a statement replies true once, then false when the row is already gone.
		assertEquals("true", post("deleteSql.ajax", "OWL.0120", "groupId", "W6_G", "sn", "2"));
		assertEquals("false", post("deleteSql.ajax", "OWL.0120", "groupId", "W6_G", "sn", "2"));
	}
}
