/*
 * Drives the task screen's test-run endpoint for SQLLDR and KettleJob tasks, and the Kettle log
 * screen's endpoints, against the program's own database. setUp creates a fresh temporary
 * directory and maps the file-path id W3_DIR to it, so task file names resolve inside that
 * directory. cleanUp removes that mapping, the W3_-prefixed logger and Kettle log rows, the load
 * table and the directory. runTask is the single entry point for task runs; it parses the JSON
 * reply into a map whose success or failure key the tests check. The log-screen test seeds its own
 * Kettle log rows rather than running a job.
 */
package jes.outside;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import jes.AbstractOwlTest;
import jes.utils.DateUtil;
import jes.utils.third.DESEncrypter;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * SQLLDR task with the sqlldr stand-in (OWL.SQLLDR_HOME), KettleJob task with the Kettle stand-in, Kettle logs
 * screen (OWL.0108).
 */
public class SqlldrKettleTest extends AbstractOwlTest {
	/**
	 * A minimal job document with a START entry and one end entry whose type String.format fills
	 * in; the tests pass SUCCESS for a job that should finish and ABORT for one expected to report
	 * exit status 1.
	 */
	private static final String KJB = "<job><name>w3</name><entries><entry><name>START</name><type>SPECIAL</type></entry>"
			+ "<entry><name>end</name><type>%s</type></entry></entries></job>";
	/**
	 * Created afresh in setUp and deleted in cleanUp, so file names never collide between tests.
	 */
	private File dir;

	/**
	 * The program's own connection settings, reused so the SQLLDR task loads into the same
	 * database that the test then reads.
	 */
	@Value("${jdbc.url}")
	private String url;
	@Value("${jdbc.username}")
	private String user;
	@Value("${jdbc.password}")
	private String password;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("w3out").toFile();
		// replace into overwrites a W3_DIR row left by an earlier run instead of failing on the
		// duplicate key.
		jdbcTemplate.update("replace into owl_file_path (FILE_PATH_ID, REAL_FILE_PATH) values ('W3_DIR', ?)", dir.getPath());
	}

	@After
	public void cleanUp() {
		jdbcTemplate.update("delete from owl_file_path where FILE_PATH_ID='W3_DIR'");
		// The backslash escapes the underscore, which LIKE would otherwise treat as a
		// single-character wildcard, so only ids starting with a literal W3_ are removed.
		jdbcTemplate.update("delete from owl_task_logger where TASK_ID like 'W3\\_%'");
		jdbcTemplate.update("delete from kettle_trans_log where TRANSNAME like 'W3\\_%'");
		jdbcTemplate.update("delete from kettle_step_log where TRANSNAME like 'W3\\_%'");
		// Only the SQLLDR test creates w3_ldr, hence if exists.
		jdbcTemplate.execute("drop table if exists w3_ldr");
		// deleteQuietly removes the directory together with its files and does not throw if that
		// fails.
		FileUtils.deleteQuietly(dir);
	}

	/** Runs a task through the task screen's test run; the answer's success or failure text. */
	private Map<?, ?> runTask(String type, String fileName, String config) throws Exception {
		// Every run uses the task id W3_ plus the type, so its logger row is later found as
		// W3_SQLLDR; localDir names the path id mapped in setUp, and Jackson turns the reply
		// string into a plain map.
		return new ObjectMapper().readValue(mvc.perform(post("/testTask.ajax").param("f", "OWL.0104.testTask")
				.param("taskId", "W3_" + type).param("taskType", type).param("checkFlagType", "NONE")
				.param("localDir", "W3_DIR").param("fileName", fileName).param("configInfo", config)
				.param("targetTable", "w3_ldr").param("timeOut", "1:23:59").param("retryTimes", "0"))
				.andReturn().getResponse().getContentAsString(), Map.class);
	}

	@Test
	public void sqlldrTaskLoadsDataFileWithStandIn() throws Exception {
		jdbcTemplate.execute("create table w3_ldr (ID INT, NAME VARCHAR(20), DT DATE)");
		File data = new File(dir, "w3.dat");
		// A header line that SKIP=1 drops, a quoted name that holds the field separator, and a row
		// with an empty date that loads as null.
		FileUtils.writeStringToFile(data, "ID,NAME,DT\n1,\"a,b\",2024-03-05\n2,c,\n", StandardCharsets.UTF_8);
		// the database and host of the program's own connection: host[:port]/database
		String conn = url.replaceFirst("^jdbc:\\w+://([^/?]+)/([^?;]+).*$", "$1/$2");
		// userid takes user/password@host[:port]/database; the password goes in DES-encrypted
		// between # marks, and log names the file the load report is written to.
		String args = "userid=" + user + "/#" + DESEncrypter.encrypt(password) + "#@" + conn + " log=" + dir + "/w3.log";
		// OPTIONALLY ENCLOSED keeps "a,b" as one field, and DT is parsed with the YYYY-MM-DD mask.
		String ctl = "OPTIONS (SKIP=1)\nLOAD DATA\nINFILE '" + data + "'\nAPPEND INTO TABLE W3_LDR\n"
				+ "FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"'\n(ID, NAME, DT DATE \"YYYY-MM-DD\")";
		Map<?, ?> r = runTask("SQLLDR", args, ctl);
		assertNotNull(r.toString(), r.get("success"));
		// concat_ws joins the columns with colons and ifnull turns the null date into an empty
		// string, so row 2 reads 2:c: with a trailing colon.
		assertEquals("1:a,b:2024-03-05 2:c:", String.join(" ",
				jdbcTemplate.queryForList("select concat_ws(':', ID, NAME, ifnull(DT, '')) from w3_ldr order by ID", String.class)));
		// The report must count both data rows as loaded, without the header line.
		assertThat(FileUtils.readFileToString(new File(dir, "w3.log"), StandardCharsets.UTF_8), containsString("2 loaded"));
		// a load that fails (no such table) makes sqlldr exit non-zero, which fails the task
		r = runTask("SQLLDR", args, ctl.replace("W3_LDR", "W3_NONE"));
		assertThat(String.valueOf(r.get("failure")), containsString("SQLLOADER"));
		// The failed run is recorded with RUN_STATUS fail; JOB_ID like 'testTask%' picks the row
		// written by the test run.
		assertEquals("fail", jdbcTemplate.queryForObject("select RUN_STATUS from owl_task_logger where TASK_ID='W3_SQLLDR'"
				+ " and JOB_ID like 'testTask%'", String.class));
	}

	@Test
	public void kettleJobTaskRunsJobFile() throws Exception {
		// Today's date with its dashes removed, the value ${date1} must expand to in the file
		// name; if the two differ, the job file is not found and the run fails.
		String today = DateUtil.getToday().replace("-", "");
		FileUtils.writeStringToFile(new File(dir, "w3_" + today + ".kjb"), String.format(KJB, "SUCCESS"), StandardCharsets.UTF_8);
		// Both the file name and the config carry ${date1}, and the name must resolve to the file
		// written just above.
		Map<?, ?> r = runTask("KettleJob", "w3_${date1}.kjb", "v1=${date1}");
		assertNotNull(r.toString(), r.get("success"));
	}

	@Test
	public void kettleJobTaskFailsOnMissingBadOrAbortedJob() throws Exception {
		// Three kinds of failure: a missing file and a file that is not a job document must both
		// name the file in the failure text, and a job ending in an ABORT entry must report exit
		// status 1.
		assertThat(String.valueOf(runTask("KettleJob", "w3_none.kjb", "").get("failure")), containsString("w3_none.kjb"));
		FileUtils.writeStringToFile(new File(dir, "w3_bad.kjb"), "not a job", StandardCharsets.UTF_8);
		assertThat(String.valueOf(runTask("KettleJob", "w3_bad.kjb", "").get("failure")), containsString("w3_bad.kjb"));
		FileUtils.writeStringToFile(new File(dir, "w3_abort.kjb"), String.format(KJB, "ABORT"), StandardCharsets.UTF_8);
		assertThat(String.valueOf(runTask("KettleJob", "w3_abort.kjb", "").get("failure")), containsString("ExitStatus:1"));
	}

	@Test
	public void kettleLogScreenListsAndShowsLogText() throws Exception {
		// One transformation log row and one step row that share the batch id and the channel id,
		// so the list, step-list and log-text lookups all reach the same run; LOG_FIELD holds two
		// lines.
		jdbcTemplate.update("insert into kettle_trans_log (ID_BATCH, CHANNEL_ID, TRANSNAME, STATUS, ERRORS, STARTDATE, ENDDATE,"
				+ " LOGDATE, LOG_FIELD) values (930001, 'ch-w3', 'W3_trans', 'end', 0, '2024-03-05 01:00:00',"
				+ " '2024-03-05 01:05:00', '2024-03-05 01:05:01', 'line 1\nline 2')");
		jdbcTemplate.update("insert into kettle_step_log (ID_BATCH, CHANNEL_ID, LOG_DATE, TRANSNAME, STEPNAME, STEP_COPY,"
				+ " LINES_READ, ERRORS) values (930001, 'ch-w3', '2024-03-05 01:05:01', 'W3_trans', 'W3 read', 0, 7, 0)");
		// The screen itself renders with the seeded step name in its content.
		mvc.perform(post("/owlKettleLogger.do").param("f", "OWL.0108"))
				.andExpect(model().attribute("content", containsString("\"W3 read\"")));
		// The time window covers the seeded log time, and the like value W3_tr matches W3_trans,
		// so the row comes back with its end time formatted as text.
		String list = mvc.perform(post("/getKettlelogList.ajax").param("f", "OWL.0108").param("start", "0").param("limit", "20")
				.param("f.TRANSNAME:like", "W3_tr").param("LOGDATE_START", "2024-03-05 00:00:00")
				.param("LOGDATE_END", "2024-03-05 23:59:59")).andReturn().getResponse().getContentAsString();
		assertThat(list, containsString("\"ENDDATE\":\"2024-03-05 01:05:00\""));
		// An upper bound earlier than the seeded log time leaves the list empty, and the reply is
		// then exactly an empty KettlelogList array.
		list = mvc.perform(post("/getKettlelogList.ajax").param("f", "OWL.0108").param("start", "0").param("limit", "20")
				.param("f.TRANSNAME:like", "W3_tr").param("LOGDATE_END", "2024-03-04 23:59:59"))
				.andReturn().getResponse().getContentAsString();
		assertEquals("{\"KettlelogList\":[]}", list);
		// Steps are listed by batch id through the OWL.0109 function code, with counts returned as
		// strings such as "7".
		list = mvc.perform(post("/getKettleSteplogList.ajax").param("f", "OWL.0109").param("start", "0").param("limit", "20")
				.param("f.ID_BATCH:eq", "930001")).andReturn().getResponse().getContentAsString();
		assertThat(list, containsString("\"LINES_READ\":\"7\""));
		// The log text is looked up by every key field of the log row and comes back as the raw
		// stored text, with its newline intact.
		String text = mvc.perform(post("/getKettleLogField.ajax").param("f", "OWL.0108").param("idBatch", "930001")
				.param("channelId", "ch-w3").param("transname", "W3_trans").param("status", "end").param("errors", "0")
				.param("startdate", "2024-03-05 01:00:00").param("enddate", "2024-03-05 01:05:00")
				.param("logdate", "2024-03-05 01:05:01")).andReturn().getResponse().getContentAsString();
		assertEquals("line 1\nline 2", text);
	}
}
