/*
 * Tests the ways a job or task is started apart from the scheduler and djobs, then the rules that
 * gate a run. Covered are the manual launch and its check, the shell endpoints with their IP list
 * and key, the partner gateway, cancel, the task test run and back-fill; then dependencies, DB and
 * file flags, and retries. setUp empties the W1_ rows through JobFixture, makes a temporary
 * directory registered as file path W1_DIR, and creates job W1_JOB with one java task that inserts
 * a row. Launches run asynchronously, so tests poll the logger through awaitJob or short sleep
 * loops before asserting. tearDown restores the three shell and check settings and removes the
 * fixture data, the flag table and the directory.
 */
package jes.runtime;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.utils.DateUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The starts of a job other than the scheduler and djobs: by hand from the jobs page, over HTTP for scripts, through
 * the partner gateway, the cancel, the task test run and back-fill; then the dependency, flag and failure rules.
 */
public class JobStartsTest extends AbstractOwlTest {
	/**
	 * The fixed data date for most runs; the dependency and flag tests use today instead.
	 */
	private static final String D = "2024-01-10";

	@Autowired
	private OwlJobFactoryService factory;

	private JobFixture jobs;

	private File dir;

	/**
	 * Starts from the current time as a 17-digit number, which fits a long, and is incremented on
	 * each partner call so no two requests share a token.
	 */
	private long token = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));

	@Before
	public void setUp() throws Exception {
		// The fixture's constructor creates w1_rows if needed; cleanUp(false) empties it and the
		// W1_ rows without dropping the table.
		jobs = new JobFixture(jdbcTemplate);
		jobs.cleanUp(false);
		// FILE tasks and LOCAL flag checks find this directory through its path id W1_DIR.
		dir = Files.createTempDirectory("w1").toFile();
		jdbcTemplate.update("insert into owl_file_path (FILE_PATH_ID, REAL_FILE_PATH) values ('W1_DIR', ?)", dir.getPath());
		// A daily job with offset 0, start 00:00 and AUTO_REG_FLAG N, running one task that writes
		// a row for its date.
		jobs.task("W1_T1", "java", JobFixture.INSERT_ROW).job("W1_JOB", "D", 0, "00:00", "N", null).link("W1_JOB", "W1_T1", 1);
	}

	@After
	public void tearDown() throws Exception {
		// These three settings are changed by some tests and reset here so that later tests start
		// from the same values.
		setConfig("IP_FOR_SHELL", "");
		setConfig("SECRET_KEY_FOR_SHELL", "");
		setConfig("OWL_CHECK_TMIE", "10");
		System.clearProperty("jes.partner.sysIds");
		jobs.cleanUp(true);
		// The audit log and data sources written during the tests are removed by their W1 markers.
		jdbcTemplate.update("delete from jes_audit_log where OPER_OBJECT_KEY like '%W1\\_%'");
		jdbcTemplate.update("delete from jes_datasource where SS_ID='W1'");
		jdbcTemplate.execute("drop table if exists " + srcDb() + ".w1_flag");
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	private void setConfig(String item, String value) {
		jdbcTemplate.update("update jes_ss_config set ITEM_VALUE=? where SS_ID='OWL' and ITEM_ID=?", value, item);
	}

	/**
	 * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private ResultActions call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder r = post(url);
		for (int i = 0; i < params.length; i += 2) {
			r.param(params[i], params[i + 1]);
		}
		return mvc.perform(r);
	}

	/**
	 * Fails if the body is not a JSON object.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> json(String url, String... params) throws Exception {
		return new ObjectMapper().readValue(text(url, params), Map.class);
	}

	private String text(String url, String... params) throws Exception {
		return call(url, params).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Prepends transCode, sysId and a fresh token to the caller's pairs; if the first call sends
	 * token t, the next sends t+1.
	 */
	private String partner(String transCode, String sysId, String... params) throws Exception {
		String[] all = new String[params.length + 6];
		System.arraycopy(new String[] { "transCode", transCode, "sysId", sysId, "token", String.valueOf(token++) }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		return text("/doPartnerSysRequest.html", all);
	}

	@Test
	public void manualLaunchFromJobsPage() throws Exception {
		String[] job = { "f", "OWL.0103.launch", "jobId", "W1_JOB", "dataDate", D };
		// With no earlier run for the date, the check is expected to launch the job, which inserts
		// one row.
		assertEquals("success", json("/manualLaunchCheck.ajax", job).get("success"));
		assertEquals("success", jobs.awaitJob("W1_JOB", D));
		assertEquals(1, jobs.rows("W1_T1"));
		// A second check finds the finished run and returns fail, with a message listing each
		// task's run and status.
		Map<String, Object> check = json("/manualLaunchCheck.ajax", job);
		assertEquals("fail", check.get("success"));
		Map<?, ?> taskRun = (Map<?, ?>) ((List<?>) check.get("message")).get(0);
		assertEquals("W1_T1", taskRun.get("taskId"));
		assertEquals("success", taskRun.get("runStatus"));

		call("/manualLaunchJob.ajax", "f", "OWL.0103.launch", "jobId", "W1_JOB", "dataDate", D, "resume", "false");
		assertEquals("success", jobs.awaitJob("W1_JOB", D));
		assertEquals("without resume a task that succeeded is not run again", 1, jobs.rows("W1_T1"));
		// With resume true the succeeded task runs again, so a second row appears.
		call("/manualLaunchJob.ajax", "f", "OWL.0103.launch", "jobId", "W1_JOB", "dataDate", D, "resume", "true");
		assertEquals("success", jobs.awaitJob("W1_JOB", D));
		assertEquals(2, jobs.rows("W1_T1"));

		// Forcing the log to running makes the check answer running and leave that status as it
		// was.
		jdbcTemplate.update("update owl_logger set RUN_STATUS='running' where JOB_ID='W1_JOB'");
		assertEquals("running", json("/manualLaunchCheck.ajax", job).get("success"));
		assertEquals("running", jobs.jobStatus("W1_JOB", D));
	}

	@Test
	public void shellDoorHonoursIpListAndKey() throws Exception {
		// No run exists yet for the date.
		assertEquals("noJob", text("/getJobState.html", "jobId", "W1_JOB", "dataDate", D));
		assertEquals("success", text("/runJob.html", "jobId", "W1_JOB", "dataDate", D));
		assertEquals("success", jobs.awaitJob("W1_JOB", D));
		// The success answer of checkJobSucces is spelled "succes".
		assertEquals("succes", text("/checkJobSucces.html", "jobId", "W1_JOB", "dataDate", D));
		assertEquals("success", text("/getJobState.html", "jobId", "W1_JOB", "dataDate", D));
		assertEquals("failure", text("/checkJobSucces.html", "jobId", "W1_JOB", "dataDate", "2024-01-11"));

		setConfig("IP_FOR_SHELL", "10.1.2.3");
		assertTrue(text("/runJob.html", "jobId", "W1_JOB", "dataDate", "2024-01-11").contains("127.0.0.1"));
		setConfig("IP_FOR_SHELL", "10.1.2.3, 127.0.0.1");
		setConfig("SECRET_KEY_FOR_SHELL", "W1KEY");
		// With a key configured, a call without secretKey fails and no run is created.
		assertTrue(text("/runJob.html", "jobId", "W1_JOB", "dataDate", "2024-01-11").startsWith("failure:"));
		assertEquals("noJob", text("/getJobState.html", "jobId", "W1_JOB", "dataDate", "2024-01-11"));
		assertEquals("success", text("/runJob.html", "jobId", "W1_JOB", "dataDate", "2024-01-11", "secretKey", "W1KEY"));
		assertEquals("success", jobs.awaitJob("W1_JOB", "2024-01-11"));
	}

	@Test
	public void partnerGateway() throws Exception {
		// Only W1_SYS is accepted as a partner system.
		System.setProperty("jes.partner.sysIds", "W1_SYS");
		assertEquals("noJob", partner("getJobState", "W1_SYS", "jobId", "W1_JOB", "dataDate", D));
		assertEquals("success", partner("runJob", "W1_SYS", "jobId", "W1_JOB", "dataDate", D, "resume", "true"));
		assertEquals("success", jobs.awaitJob("W1_JOB", D));
		assertEquals("success", partner("getJobState", "W1_SYS", "jobId", "W1_JOB", "dataDate", D));
		assertEquals("succes", partner("checkJobSucces", "W1_SYS", "jobId", "W1_JOB", "dataDate", D));
		// Without dataDate the answer includes a dataDate field.
		assertTrue(partner("getJobState", "W1_SYS", "jobId", "W1_JOB").contains("dataDate"));
		assertEquals("failure:启动任务失败", partner("runJob", "W1_SYS", "jobId", "W1_NONE", "dataDate", D));
		// An unlisted system id gets an answer containing "-1".
		assertTrue(partner("getJobState", "W1_OTHER", "jobId", "W1_JOB", "dataDate", D).contains("\"-1\""));
	}

	@Test
	public void cancelStopsRunBeforeNextTask() throws Exception {
		// W1_SLOW sleeps 3 s and succeeds; W1_T2 comes after it and would insert a row.
		jobs.task("W1_SLOW", "java", "Thread.sleep(3000); true").task("W1_T2", "java", JobFixture.INSERT_ROW);
		jobs.job("W1_CANCEL", "D", 0, "00:00", "N", null).link("W1_CANCEL", "W1_SLOW", 1).link("W1_CANCEL", "W1_T2", 2);
		call("/manualLaunchJob.ajax", "f", "OWL.0103.launch", "jobId", "W1_CANCEL", "dataDate", D, "resume", "true");
		// Waits up to 5 s for W1_SLOW to start, so the cancel arrives while it is running.
		for (int i = 0; i < 50 && !"running".equals(jobs.taskStatus("W1_CANCEL", "W1_SLOW", D)); i++) {
			Thread.sleep(100);
		}
		mvc.perform(post("/cancelJob.ajax").param("f", "OWL.0105.cancelJob").contentType(MediaType.APPLICATION_JSON)
				.content("{\"jobId\":\"W1_CANCEL\",\"dataDate\":\"" + D + "\"}"));
		// Cancel only marks the run; the running task finishes with success, the job then ends as
		// fail with the fixed cancel message in TASK_ID, and W1_T2 is never started or logged.
		assertEquals("cancelling", jobs.jobStatus("W1_CANCEL", D));
		assertEquals("fail", jobs.awaitJob("W1_CANCEL", D));
		assertEquals("流程已被取消", jdbcTemplate.queryForObject("select TASK_ID from owl_logger where JOB_ID='W1_CANCEL'", String.class));
		assertEquals("success", jobs.taskStatus("W1_CANCEL", "W1_SLOW", D));
		assertNull(jobs.taskStatus("W1_CANCEL", "W1_T2", D));
		assertEquals(0, jobs.rows("W1_T2"));
	}

	/** Runs testTask.ajax on an MVEL task inserting a row, with no flag check unless fields say otherwise. */
	private Map<String, Object> testTask(String taskId, String... fields) throws Exception {
		// A LinkedHashMap lets a field replace a default under the same key while keeping the
		// form's order; the defaults describe a java task with no flag check that inserts a row.
		Map<String, String> form = new LinkedHashMap<String, String>();
		String[] defaults = { "f", "OWL.0104.testTask", "taskId", taskId, "taskType", "java", "checkFlagType", "NONE", "timeOut",
				"1:23:59", "retryTimes", "0", "configInfo", JobFixture.INSERT_ROW };
		for (String[] a : new String[][] { defaults, fields }) {
			for (int i = 0; i < a.length; i += 2) {
				form.put(a[i], a[i + 1]);
			}
		}
		List<String> params = new ArrayList<String>();
		form.forEach((k, v) -> { params.add(k); params.add(v); });
		return json("/testTask.ajax", params.toArray(new String[0]));
	}

	@Test
	public void testRunOfTask() throws Exception {
		// The test run inserts a row and logs its task under a generated job id starting with
		// testTask, whose job log for today is then removed.
		assertNotNull(testTask("W1_T_TEST").get("success"));
		assertEquals(1, jobs.rows("W1_T_TEST"));
		String jobId = jdbcTemplate.queryForObject("select JOB_ID from owl_task_logger where TASK_ID='W1_T_TEST' and RUN_STATUS='success'",
				String.class);
		assertTrue(jobId.startsWith("testTask"));
		assertEquals("the test run's job log is removed", null, jobs.jobStatus(jobId, DateUtil.getToday()));
		// A script that returns false gives a failure answer.
		assertNotNull(testTask("W1_T_TEST", "configInfo", "false").get("failure"));
	}

	@Test
	public void backFillRunsEachDateAsFreshTask() throws Exception {
		// Each file has a header line ID|NAME and one data row with ID 1 and the date as name.
		for (String d : new String[] { "20240101", "20240102", "20240103" }) {
			Files.write(new File(dir, "w1_" + d + ".txt").toPath(), ("ID|NAME\n1|" + d + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// ${date1} is the yyyyMMdd form of the date, matching the file names; one header row is
		// skipped and TASK_ID is filled with W1_T_ADD.
		String task = "{\"taskId\":\"W1_T_ADD\",\"taskType\":\"FILE\",\"checkFlagType\":\"NONE\",\"localDir\":\"W1_DIR\","
				+ "\"fileName\":\"w1_${date1}.txt\",\"targetTable\":\"w1_rows\",\"timeOut\":\"1:23:59\",\"retryTimes\":0,"
				+ "\"configInfo\":\"file.skipRowCount=1\\ncol.1=ID\\ncol.2=NAME\\ncol.defaultValue=TASK_ID\\ndefaultValue=W1_T_ADD\"}";
		// Three daily dates from 2024-01-01 to 2024-01-03, with dependency checks off.
		mvc.perform(post("/taskAddRun.ajax").param("f", "OWL.0110").param("startDataDate", "2024-01-01").param("endDataDate", "2024-01-03")
				.param("freq", "D").param("checkDepend", "false").contentType(MediaType.APPLICATION_JSON).content(task))
				.andExpect(r -> assertTrue(r.getResponse().getContentAsString().contains("\"success\":true")));
		// Polls up to 20 s for a row from each date.
		for (int i = 0; i < 100 && jobs.rows("W1_T_ADD") < 3; i++) {
			Thread.sleep(200);
		}
		Thread.sleep(300);
		// Each date runs as its own task under a job id starting with addRun, giving three
		// successful logs.
		assertEquals(Integer.valueOf(3), jdbcTemplate.queryForObject("select count(1) from owl_task_logger where TASK_ID='W1_T_ADD'"
				+ " and JOB_ID like 'addRun%' and RUN_STATUS='success'", Integer.class));
		assertEquals("each date's header row skipped", Integer.valueOf(3),
				jdbcTemplate.queryForObject("select count(1) from w1_rows where TASK_ID='W1_T_ADD' and ID=1", Integer.class));
	}

	@Test
	public void taskWaitsForDependenciesAndFlags() throws Exception {
		String today = DateUtil.getToday();
		// W1_T_DEP depends on task W1_T1 and job W1_JOB.
		jdbcTemplate.update("insert into jes_depend_info (SS_ID, BUS_ID, BUS_TYPE, DEPEND_TYPE, FLAG_ID) values"
				+ " ('OWL','W1_T_DEP','TASK','OWL_TASK','W1_T1'), ('OWL','W1_T_DEP','TASK','OWL_JOB','W1_JOB')");
		// Neither dependency has run for today, so the test run ends in checkFail.
		assertTrue(String.valueOf(testTask("W1_T_DEP").get("failure")).contains("checkFail"));
		assertEquals("checkFail", jdbcTemplate.queryForObject("select RUN_STATUS from owl_task_logger where TASK_ID='W1_T_DEP'", String.class));
		// Runs W1_JOB for today, which meets both dependencies.
		factory.runJob4OwlTask("W1_JOB", true, today);
		assertNotNull(testTask("W1_T_DEP").get("success"));
		assertEquals(1, jobs.rows("W1_T_DEP"));

		// The DB flag holds once W1_T_DEP has written its row for the date.
		String flagSql = "select 1 from w1_rows where TASK_ID='W1_T_DEP' and DATA_DATE='${date}'";
		assertNotNull(testTask("W1_T_DB", "checkFlagType", "DB", "dbFlagSql", flagSql).get("success"));
		assertTrue(String.valueOf(testTask("W1_T_DB", "checkFlagType", "DB", "dbFlagSql", flagSql.replace("W1_T_DEP", "W1_NONE"))
				.get("failure")).contains("checkFail"));
		// on the data source the flag names, among the two of its subsystem
		String url = System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/owl").replaceFirst("/[^/?]*(\\?|$)", "/" + srcDb() + "$1");
		// Subsystem W1 gets two sources; OTHER points at a database name with _none appended, so
		// the flag only holds when checked on SRC(W1).
		for (String ds : new String[] { "SRC", "OTHER" }) {
			jdbcTemplate.update("insert into jes_datasource (SS_ID, DS_NAME, DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME, JDBC_PASSWORD,"
					+ " ENABLE) values ('W1',?,'JDBC',?,'org.mariadb.jdbc.Driver',?,?,'Y')", ds, ds.equals("SRC") ? url : url + "_none",
					System.getProperty("jdbc.username", "owl"), System.getProperty("jdbc.password", "owl"));
		}
		jdbcTemplate.execute("create table " + srcDb() + ".w1_flag (D varchar(10))");
		jdbcTemplate.update("insert into " + srcDb() + ".w1_flag values (?)", today);
		assertNotNull(testTask("W1_T_DB", "checkFlagType", "DB", "dbSourceId", "SRC(W1)", "dbFlagSql", "select 1 from w1_flag where D='${date}'")
				.get("success"));

		// The LOCAL check looks in W1_DIR for w1_ followed by the yyyyMMdd date and .ok.
		String[] okFile = { "checkFlagType", "LOCAL", "localDir", "W1_DIR", "fileFlagName", "w1_${date1}.ok" };
		assertTrue(String.valueOf(testTask("W1_T_OK", okFile).get("failure")).contains("checkFail"));
		new File(dir, "w1_" + today.replace("-", "") + ".ok").createNewFile();
		assertNotNull(testTask("W1_T_OK", okFile).get("success"));
		assertEquals(1, jobs.rows("W1_T_OK"));
	}

	@Test
	public void failingTaskIsRetriedThenFailsJob() throws Exception {
		// OWL_CHECK_TMIE is set to 0 for this test; tearDown puts it back to 10.
		setConfig("OWL_CHECK_TMIE", "0");
		jobs.task("W1_BAD", "java", "error('W1 broken')").task("W1_T3", "java", JobFixture.INSERT_ROW);
		// One retry after the first failure.
		jdbcTemplate.update("update owl_task set RETRY_TIMES=1 where TASK_ID='W1_BAD'");
		jobs.job("W1_FAIL", "D", 0, "00:00", "N", null).link("W1_FAIL", "W1_BAD", 1).link("W1_FAIL", "W1_T3", 2);
		call("/manualLaunchJob.ajax", "f", "OWL.0103.launch", "jobId", "W1_FAIL", "dataDate", D, "resume", "true");
		// Polls up to 5 s for the first failure to be logged as checkFail before the retry.
		for (int i = 0; i < 50 && !"checkFail".equals(jobs.taskStatus("W1_FAIL", "W1_BAD", D)); i++) {
			Thread.sleep(100);
		}
		assertEquals("a first failure within RETRY_TIMES is retried", "checkFail", jobs.taskStatus("W1_FAIL", "W1_BAD", D));
		assertEquals("fail", jobs.awaitJob("W1_FAIL", D));
		// FAIL_TIMES 2 counts the first try and the one retry; the job then fails and W1_T3 never
		// runs.
		assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("select FAIL_TIMES from owl_task_logger where TASK_ID='W1_BAD'",
				Integer.class));
		assertTrue(jdbcTemplate.queryForObject("select ERROR_MSG from owl_task_logger where TASK_ID='W1_BAD'", String.class)
				.contains("W1 broken"));
		assertNull(jobs.taskStatus("W1_FAIL", "W1_T3", D));
	}
}
