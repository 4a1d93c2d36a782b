/*
 * Runs DB, SP, sqlList, java, shell and djob tasks through the inherited task, job and run
 * helpers, mostly for data date D, then checks w2_t_run, the task logs and the side tables that
 * each task type writes. setUpTables creates w2_t_run before each test. dropTables removes it
 * together with the source table, procedure, data source, UDF log, SQL list, djob instance and
 * calendar rows that the tests insert. Failure cases go through assertLog, which matches the
 * status and a part of the error message.
 */
package jes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import jes.subsystem.s.ClusterService;
import jes.utils.DateUtil;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** DB, SP, sqlList, java, shell and djob tasks run inside jobs. */
public class RunTaskTypesTest extends TaskTypeTestBase {

	/**
	 * Gives this node's server name, so the djob tasks plan their instances on the node running
	 * the test.
	 */
	@Autowired
	private ClusterService clusterService;

	@Before
	public void setUpTables() {
		jdbcTemplate.execute("create table if not exists w2_t_run (ID varchar(10), NAME varchar(20), DT varchar(10))");
	}

	@After
	public void dropTables() {
		jdbcTemplate.execute("drop table if exists w2_t_run");
		jdbcTemplate.execute("drop table if exists " + srcDb() + ".w2_src");
		jdbcTemplate.execute("drop procedure if exists w2_sp");
		jdbcTemplate.update("delete from jes_datasource where SS_ID='W2'");
		jdbcTemplate.update("delete from owl_udf_logger where TASK_ID like 'W2\\_%'");
		jdbcTemplate.update("delete from owl_sql_list where LIST_ID='W2_L'");
		jdbcTemplate.update("delete from owl_sqllist_relation where LIST_ID='W2_L'");
		jdbcTemplate.update("delete from owl_sql_details where SQL_ID like 'W2\\_S%'");
		jdbcTemplate.update("delete from owl_sqllist_logger where LIST_ID='W2_L'");
		jdbcTemplate.update("delete from jes_djob_instance where DJOB_ID='issue_owl_job' and RUNNING_PARAMS in ('W2_JSUB','')");
		jdbcTemplate.update("delete from jes_work_calendar where CALENDAR_ID='W2CAL'");
	}

	/**
	 * Puts the whole log map into the failure text; ERROR_MSG must be non-null, since contains is
	 * called on it.
	 */
	private static void assertLog(Map<String, Object> log, String status, String msgPart) {
		assertEquals(log.toString(), status, log.get("RUN_STATUS"));
		assertTrue(log.toString(), ((String) log.get("ERROR_MSG")).contains(msgPart));
	}

	@Test
	public void dbTaskCopiesRowsFromAnotherDatabase() throws Exception {
		// The source table lives in the database that srcDb() names; only its first two rows carry
		// D, so W2_DB's date filter selects IDs 1 and 2.
		jdbcTemplate.execute("create table " + srcDb() + ".w2_src (ID varchar(10), NAME varchar(20), D varchar(10))");
		jdbcTemplate.update("insert into " + srcDb() + ".w2_src values ('1','a',?),('2','b',?),('3','c','2000-01-01')", D, D);
		String url = System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/owl").replaceFirst("/[^/?]*(\\?|$)",
				"/" + srcDb() + "$1");
		// Registers the source as data source SRC of subsystem W2, which the tasks name as
		// SRC(W2); the user and password come from the same system properties as the default
		// connection.
		jdbcTemplate.update("insert into jes_datasource (SS_ID, DS_NAME, DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME,"
				+ " JDBC_PASSWORD, ENABLE) values ('W2','SRC','JDBC',?,'org.mariadb.jdbc.Driver',?,?,'Y')", url,
				System.getProperty("jdbc.username", "owl"), System.getProperty("jdbc.password", "owl"));
		String cols = "col.1=ID\ncol.2=NAME\ncol.dataDate=DT\n";
		// The third selected column is null, so DT gets the data date through col.dataDate, as the
		// expected 20210304 shows.
		task("W2_DB", "DB", "DB_SOURCE_ID", "SRC(W2)", "DB_SQL", "select ID, NAME, null from w2_src where D='${date}'",
				"TARGET_TABLE", "w2_t_run", "CLEAR_DATA_SQL", "delete from w2_t_run", "CONFIG_INFO", cols);
		// NOPE is not a column of w2_src, so the query fails and the message names it.
		task("W2_DBX", "DB", "DB_SOURCE_ID", "SRC(W2)", "DB_SQL", "select ID, NOPE, null from w2_src", "TARGET_TABLE",
				"w2_t_run", "CONFIG_INFO", cols);
		Map<String, Object> log = runTask("W2_DB");
		assertEquals("success", log.get("RUN_STATUS"));
		assertEquals(Arrays.asList("1:a:20210304", "2:b:20210304"), rows("select concat_ws(':',ID,NAME,DT) from w2_t_run order by ID"));
		assertLog(runTask("W2_DBX"), "fail", "NOPE");
	}

	@Test
	public void spTaskCallsTheProcedureAndReadsItsUdfStatus() {
		// The procedure inserts a row keyed by the task id, then writes its own UDF log row with
		// the given status, error number 7 and a fixed message.
		jdbcTemplate.execute("create procedure w2_sp(in d varchar(10), in t varchar(64), in st varchar(20)) begin"
				+ " insert into w2_t_run (ID, DT) values (t, d);"
				+ " replace into owl_udf_logger (TASK_ID, DATA_DATE, RUN_STATUS, ERROR_NUM, ERROR_MSG) values (t, d, st, '7', 'w2 boom');"
				+ " end");
		// The SP task's call is given as CLEAR_DATA_SQL; ${owlTaskId} becomes the task's own id,
		// which comes back as the inserted row's ID.
		task("W2_SP", "SP", "CLEAR_DATA_SQL", "call w2_sp('${date}', '${owlTaskId}', 'success')");
		task("W2_SPF", "SP", "CLEAR_DATA_SQL", "call w2_sp('${date}', '${owlTaskId}', 'fail')");
		task("W2_SPX", "SP", "CLEAR_DATA_SQL", "call w2_nope('${date}')");
		assertEquals("success", runTask("W2_SP").get("RUN_STATUS"));
		assertEquals(Arrays.asList("W2_SP:2021-03-04"), rows("select concat_ws(':',ID,DT) from w2_t_run"));
		// When the procedure logs status fail, the task fails with the UDF log's message and error
		// number.
		assertLog(runTask("W2_SPF"), "fail", "ERROR_MSG-w2 boom,ERROR_NUM-7");
		assertLog(runTask("W2_SPX"), "fail", "w2_nope");
	}

	@Test
	public void sqlListTaskRunsItsStatementsInOrderAndLogsEach() {
		jdbcTemplate.update("insert into owl_sql_list (LIST_ID, LIST_NAME) values ('W2_L','w2 list')");
		jdbcTemplate.update("insert into owl_sqllist_relation (LIST_ID, SQL_ID) values ('W2_L','W2_S1'),('W2_L','W2_S2'),"
				+ "('W2_L','W2_S3'),('W2_L','W2_S4')");
		// W2_S2 targets a missing table and is logged as an exception without stopping the list.
		// W2_S3, with precondition 1 and a pre-SQL on a missing table, neither runs nor is logged.
		// W2_S4's precondition 2 with pre-SQL 'select 1' lets its update run.
		jdbcTemplate.update("insert into owl_sql_details (SQL_ID, PRECONDITION, SQL_CONTENT, PRE_SQL, SORT) values"
				+ " ('W2_S1', null, 'insert into w2_t_run (ID, DT) values (''1'', ''${date}'')', null, '2'),"
				+ " ('W2_S2', null, 'insert into w2_no_table values (1)', null, '1'),"
				+ " ('W2_S3', '1', 'insert into w2_t_run (ID) values (''3'')', 'w2_no_table', '3'),"
				+ " ('W2_S4', '2', 'update w2_t_run set NAME=''done''', 'select 1', '10')");
		// sorts 1, 2, 3, 10: the update (10) runs after the insert (2)
		task("W2_SL", "sqlList", "CONFIG_INFO", "listId=W2_L\ndataDate=${date}");
		assertEquals("success", runTask("W2_SL").get("RUN_STATUS"));
		assertEquals(Arrays.asList("1:done:2021-03-04"), rows("select concat_ws(':',ID,NAME,DT) from w2_t_run"));
		assertEquals(Arrays.asList("W2_S1:执行成功", "W2_S2:执行异常", "W2_S4:执行成功"),
				rows("select concat(SQL_ID,':',SQL_RESULT) from owl_sqllist_logger where LIST_ID='W2_L' order by SQL_ID"));
		// statements are logged under today's date: a second run the same day (another data date) still runs
		assertEquals("success", run("W2_J_W2_SL", "2021-03-05"));
		// Each data date loads its own row, and each row is updated to done.
		assertEquals(Arrays.asList("1:done:2021-03-04", "1:done:2021-03-05"),
				rows("select concat_ws(':',ID,NAME,DT) from w2_t_run order by DT"));
	}

	@Test
	public void javaTaskRunsItsScriptWithScriptFunctions() throws Exception {
		// The java task gets its variables through TARGET_TABLE as comma-separated name=value
		// pairs: p is the output path, and n is the date as yyyyMMdd.
		String out = new File(dir, "j.txt").getPath();
		// section(n, 0, 4) gives 2021 from 20210304 and section('w2.txt', '.', 1) gives txt, so
		// the file holds 2021/W2_JV.txt; the return value 3 is shown in the log.
		task("W2_JV", "java", "TARGET_TABLE", "p=" + out + ",n=${date1}", "CONFIG_INFO",
				"writeFile(p, 'UTF-8', section(n, 0, 4) + '/${owlTaskId}.' + section('w2.txt', '.', 1)); return 3;");
		task("W2_JVF", "java", "CONFIG_INFO", "error('w2 stop ${date}'); return true;");
		// Returning false fails the task, and the message then names the task id.
		task("W2_JVN", "java", "CONFIG_INFO", "return false;");
		assertLog(runTask("W2_JV"), "success", "返回值:3");
		assertEquals("2021/W2_JV.txt", FileUtils.readFileToString(new File(out), "UTF-8"));
		assertLog(runTask("W2_JVF"), "fail", "w2 stop 2021-03-04");
		assertLog(runTask("W2_JVN"), "fail", "W2_JVN");
		// off the job's work calendar, the pDate variables are those of the last work day
		jdbcTemplate.update("insert into jes_work_calendar (SS_ID, CALENDAR_ID, WORK_DATE, CALENDAR_NAME) values ('OWL','W2CAL','2021-03-03','w2')");
		task("W2_JVP", "java", "CONFIG_INFO", "error('${pDate1} ${pDate2}'); return true;");
		job("W2_JP", "W2_JVP");
		// The job refers to the calendar as OWL_W2CAL, the SS_ID and CALENDAR_ID of the inserted
		// row joined by an underscore.
		jdbcTemplate.update("update owl_job set WORK_DAY_ID='OWL_W2CAL' where JOB_ID='W2_JP'");
		run("W2_JP", D);
		// error() fails the task with its resolved text, so the message shows pDate1 as 20210303
		// and pDate2 as 2021-03-03.
		assertLog(log("W2_JP", "W2_JVP", D), "fail", "20210303 2021-03-03");
	}

	@Test
	public void shellTaskRunsTheScriptWithItsArgumentsAndExitStatus() throws Exception {
		// The script writes its two arguments and W2V into out.txt beside itself; when its second
		// argument is bad, it writes to stderr and exits with 3.
		File sh = file("w2.sh", ("#!/bin/sh\necho \"$1 $2 $W2V\" > \"$(dirname \"$0\")/out.txt\"\n"
				+ "if [ \"$2\" = bad ]; then echo 'w2 bad argument' >&2; exit 3; fi\n").getBytes("UTF-8"));
		sh.setExecutable(true);
		// The extra spaces yield no empty arguments: $1 is 20210304 and $2 is ok, and envp.W2V
		// sets the variable W2V to v20210304 for the script.
		task("W2_SH", "shell", "FILE_NAME", "w2.sh  ${date1}   ok", "CONFIG_INFO", "envp.W2V=v${date1}");
		task("W2_SHF", "shell", "FILE_NAME", "w2.sh ${date1} bad");
		task("W2_SHM", "shell", "FILE_NAME", "none.sh");
		assertEquals("success", runTask("W2_SH").get("RUN_STATUS"));
		assertEquals("20210304 ok v20210304\n", FileUtils.readFileToString(new File(dir, "out.txt"), "UTF-8"));
		// A non-zero exit fails the task, with the script's stderr text in the message.
		assertLog(runTask("W2_SHF"), "fail", "w2 bad argument");
		assertLog(runTask("W2_SHM"), "fail", "none.sh");
	}

	/**
	 * The timeout bounds the waits on the djob runner and on the task's polling.
	 */
	@Test(timeout = 300000)
	public void djobTaskRunsAnotherJobDirectlyAndThroughTheDjobRunner() {
		task("W2_SUBT", "java", "CONFIG_INFO", "return true;");
		job("W2_JSUB", "W2_SUBT");
		// With owlJobId, the task runs W2_JSUB itself, and the sub-task's log is filed under D.
		task("W2_DJO", "djob", "CONFIG_INFO", "owlJobId=W2_JSUB");
		assertEquals("success", runTask("W2_DJO").get("RUN_STATUS"));
		assertEquals("success", log("W2_JSUB", "W2_SUBT", D).get("RUN_STATUS"));
		// issued to this node for the day after the data date, 00:00 (today): the runner (20 s) runs the job, the task sees
		// SUCCESS on its next look (60 s)
		String yesterday = DateUtil.getOffsetDay(1);
		task("W2_DJ", "djob", "CONFIG_INFO", "djobId=issue_owl_job\ndataDate=${date}\nrunningParams=W2_JSUB\nplanStart=1 00:00\n"
				+ "planServer=" + clusterService.whoAmI().getServerName());
		job("W2_JDJ", "W2_DJ");
		assertEquals("success", run("W2_JDJ", yesterday));
		// PLAN_START is today at 00:00:00, one day after the data date, and the instance ended
		// with SUCCESS.
		assertEquals(DateUtil.getToday() + " 00:00:00:SUCCESS", rows("select concat(PLAN_START,':',RUN_STATUS) from jes_djob_instance"
				+ " where DJOB_ID='issue_owl_job' and DATA_DATE=? and RUNNING_PARAMS='W2_JSUB'", yesterday).get(0));
		assertEquals("success", log("W2_JSUB", "W2_SUBT", yesterday).get("RUN_STATUS"));
		// a plan day already past: the runner starts the job at once and the task waits for it
		assertEquals("success", run("W2_JDJ", D));
		// without runningParams the task still sees its instance end (failed: it names no job)
		task("W2_DJN", "djob", "CONFIG_INFO", "djobId=issue_owl_job\ndataDate=${date}\nplanStart=1 00:00\nplanServer="
				+ clusterService.whoAmI().getServerName());
		job("W2_JDN", "W2_DJN");
		// The instance names no job and so ends without success, and the task reports that as a
		// failure.
		assertEquals("fail", run("W2_JDN", yesterday));
		assertLog(log("W2_JDN", "W2_DJN", yesterday), "fail", "没有成功");
	}
}
