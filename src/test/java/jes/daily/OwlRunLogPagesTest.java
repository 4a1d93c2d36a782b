package jes.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.tools.frequence.FrequenceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Job runs (OWL.0105), task runs (OWL.0106), the job calendar (OWL.0107) and the back-fill page's list (*.0110). */
public class OwlRunLogPagesTest extends DailyTestBase {

	private static final LocalDate TODAY = LocalDate.now();

	@Before
	@After
	public void cleanUp() {
		sql("delete from owl_logger where JOB_ID like 'W6\\_%' or BEGIN_TIME like '1999-01-01%'",
				"delete from owl_task_logger where JOB_ID like 'W6\\_%' or TASK_ID like 'W6\\_%' or BEGIN_TIME like '1999-01-01%'",
				"delete from owl_job where JOB_ID like 'W6\\_%'", "delete from owl_job_task where JOB_ID like 'W6\\_%'",
				"delete from owl_task where TASK_ID like 'W6\\_%'");
	}

	private void runs(String... jobDateStatus) {
		for (String r : jobDateStatus) {
			String[] v = r.split(" ");
			jdbcTemplate.update("insert into owl_logger (JOB_ID, DATA_DATE, RUN_STATUS, BEGIN_TIME) values (?, ?, ?, ?)", v[0], v[1], v[2], v[3] + " 01:00:00");
			jdbcTemplate.update("insert into owl_task_logger (JOB_ID, TASK_ID, DATA_DATE, RUN_STATUS, BEGIN_TIME) values (?, 'W6_T1', ?, ?, ?)",
					v[0], v[1], v[2], v[3] + " 01:00:00");
		}
	}

	@Test
	public void jobRunsAreListedAndDeletedWithTheirTaskRuns() throws Exception {
		runs("W6_L1 2026-01-01 success 2026-01-02", "W6_L1 2026-01-02 error 2026-01-03", "W6_L2 2026-01-01 success 2026-01-02");
		assertTrue(page("owlJobLogger.do", "OWL.0105", "jobId", "W6_L1")[1].contains("value=\"W6_L1\""));
		JsonNode q = json("queryOwlJobLogger.ajax", "OWL.0105.query", "start", "0", "limit", "2", "f.job_id:like", "W6_L");
		assertEquals(3, q.get("total").asInt());
		assertEquals(2, q.get("loggers").size());
		assertEquals(1, json("queryOwlJobLogger.ajax", "OWL.0105.query", "start", "0", "limit", "20", "f.job_id:like", "W6_L",
				"f.run_status:eq", "error").get("total").asInt());
		JsonNode latest = json("listOwlJobLoggerLastest.ajax", "OWL.0105", "start", "0", "limit", "20", "f.job_id:like", "W6_L");
		assertEquals(2, latest.get("total").asInt());
		assertTrue(latest.toString().contains("\"jobId\":\"W6_L1\",\"dataDate\":\"2026-01-02\""));

		assertEquals("1", postJson("deleteJob.ajax", "OWL.0105.deleteJob", "{\"jobId\":\"W6_L1\",\"dataDate\":\"2026-01-02\"}"));
		assertEquals(0, count("select count(*) from owl_logger where JOB_ID = 'W6_L1' and DATA_DATE = '2026-01-02'"));
		assertEquals(0, count("select count(*) from owl_task_logger where JOB_ID = 'W6_L1' and DATA_DATE = '2026-01-02'"));
		assertEquals(1, count("select count(*) from owl_task_logger where JOB_ID = 'W6_L1'"));
	}

	@Test
	public void taskRunsAreListedDeletedAndPurged() throws Exception {
		runs("W6_L3 2026-01-01 success 2026-01-02", "W6_L4 1999-01-01 success 1999-01-01");
		sql("insert into owl_job_task values ('W6_L3', 'W6_T1', 1, 'Y'), ('W6_L3', 'W6_T2', 2, 'Y')");
		assertTrue(page("owlTaskLogger.do", "OWL.0106", "jobId", "W6_L3", "dataDate", "2026-01-01")[1].contains("value=\"2026-01-01\""));
		JsonNode q = json("queryOwlTaskLogger.ajax", "OWL.0106.query", "start", "0", "limit", "20", "f.job_id:eq", "W6_L3");
		assertEquals(1, q.get("total").asInt());
		assertEquals("W6_T1", q.get("owlLoggers").get(0).get("taskId").asText());
		// every task of the job, with the status of its run on that date, if any
		JsonNode all = json("queryOwlTaskLoggerList.ajax", "OWL.0106", "jobId", "W6_L3", "dataDate", "2026-01-01");
		assertEquals("success", all.get(0).get("runStatus").asText());
		assertEquals("W6_T2", all.get(1).get("taskId").asText());
		assertTrue(all.get(1).get("runStatus").isNull());

		assertEquals("1", postJson("deleteTaskJob.ajax", "OWL.0106.deleteTaskJob", "{\"jobId\":\"W6_L3\",\"taskId\":\"W6_T1\",\"dataDate\":\"2026-01-01\"}"));
		assertEquals(0, count("select count(*) from owl_task_logger where JOB_ID = 'W6_L3'"));

		// runs begun before the cut-off day (today minus days) go, job and task logs alike; none left gives -1
		String days = String.valueOf(ChronoUnit.DAYS.between(LocalDate.of(1999, 6, 1), TODAY));
		assertEquals("1", post("deleteOwlJobLogger.ajax", "OWL.0106.deleteOwlJobLogger", "days", days));
		assertEquals(0, count("select count(*) from owl_task_logger where JOB_ID = 'W6_L4'"));
		assertEquals("-1", post("deleteOwlJobLogger.ajax", "OWL.0106.deleteOwlJobLogger", "days", days));
		assertEquals(1, count("select count(*) from owl_logger where JOB_ID = 'W6_L3'"));
	}

	@Test
	public void calendarShowsTheRunDatesOfEachFrequency() throws Exception {
		sql("insert into owl_job (JOB_ID, JOB_FREQ, DAY_OFFSET, AUTO_REG_FLAG) values ('W6_CM', 'M', 0, 'N'), ('W6_CD', 'D', 1, 'N'), ('W6_CX', 'Z', 0, 'N')");
		LocalDate ran = TODAY.minusDays(2);
		runs("W6_CD " + ran + " success " + ran.plusDays(1));
		LocalDate from = TODAY.minusDays(70), to = TODAY.plusDays(40);
		JsonNode days = json("queryOwlJobList.ajax", "OWL.0107.query", "beforeScope", from.toString(), "behindScope", to.toString(),
				"jobIdParam", "W6_CM,W6_CD").get("loggers");
		assertEquals(ChronoUnit.DAYS.between(from, to) + 1, days.size());
		for (JsonNode day : days) {
			LocalDate d = LocalDate.parse(day.get("date").asText());
			Map<String, JsonNode> byJob = new HashMap<String, JsonNode>();
			for (JsonNode run : day.get("list")) {
				assertEquals(d.toString(), run.get("dataDate").asText());
				byJob.put(run.get("jobId").asText(), run);
			}
			// a daily job runs for every date, one day later; a monthly job's data date is the last day of the month
			assertEquals(d.plusDays(1).toString(), byJob.get("W6_CD").get("preBeginTime").asText());
			assertEquals(d.getDayOfMonth() == d.lengthOfMonth(), byJob.containsKey("W6_CM"));
			assertEquals(d.equals(ran) ? "success" : null, byJob.get("W6_CD").get("runStatus").textValue());
		}

		JsonNode byId = json("queryOwlJobCalendar.ajax", "OWL.0107.query", "start", "1", "limit", "3", "beforeScope", from.toString(),
				"behindScope", to.toString(), "queryType", "f.JOB_ID:eq", "condition", "W6_CD");
		assertEquals(ChronoUnit.DAYS.between(from, to) + 1, byId.get("total").asInt());
		assertEquals(from.plusDays(1).toString(), byId.get("loggers").get(0).get("dataDate").asText());
		// by data date and by start day over all jobs: a job of an unknown frequency has no dates
		String monthEnd = TODAY.withDayOfMonth(1).minusDays(1).toString();
		String byDate = json("queryOwlJobCalendar.ajax", "OWL.0107.query", "start", "0", "limit", "1000", "beforeScope", "",
				"behindScope", "", "queryType", "f.DATA_DATE:eq", "condition", monthEnd).toString();
		assertTrue(byDate.contains("\"jobId\":\"W6_CM\"") && byDate.contains("\"jobId\":\"W6_CD\"") && !byDate.contains("W6_CX"));
		String byStart = json("queryOwlJobCalendar.ajax", "OWL.0107.query", "start", "0", "limit", "1000", "beforeScope", "",
				"behindScope", "", "queryType", "f.BEGIN_TIME:like", "condition", ran.plusDays(1).toString()).toString();
		assertTrue(byStart.contains("\"jobId\":\"W6_CD\",\"dataDate\":\"" + ran + "\",\"isRun\":\"<div style='color:green'>"));
		// an empty date matches no run: the walk back for it ends
		ExecutorService ex = Executors.newSingleThreadExecutor();
		for (String type : new String[] { "f.DATA_DATE:eq", "f.BEGIN_TIME:like" }) {
			Future<JsonNode> empty = ex.submit(() -> json("queryOwlJobCalendar.ajax", "OWL.0107.query", "start", "0", "limit", "20",
					"beforeScope", "", "behindScope", "", "queryType", type, "condition", ""));
			assertEquals(0, empty.get(60, TimeUnit.SECONDS).get("total").asInt());
		}
		ex.shutdown();

		assertTrue(post("getAlljobIds.ajax", "OWL.0107.list").contains("{\"jobId\":\"W6_CM\"}"));
		String[] month = page("owlJobCalendarAdvanced.do", "OWL.0107");
		assertEquals("jobWorkDayConfig", month[0]);
		assertTrue(month[1].contains("id='day42'"));
	}

	@Test
	public void backFillPageListsTasksAndDeletesTheirRuns() throws Exception {
		sql("insert into owl_task (TASK_ID, TASK_NAME, TASK_TYPE) values ('W6_BF1', 'a', 'DB'), ('W6_BF2', 'b', 'DB')",
				"insert into owl_task_logger (JOB_ID, TASK_ID, DATA_DATE) values ('addRun1', 'W6_BF1', '2026-01-01'),"
						+ " ('addRun2', 'W6_BF2', '2026-01-02'), ('W6_J', 'W6_BF1', '2026-01-01')");
		String addRun = page("owlTaskAddRun.do", "*.0110", "preTaskId", "W6_BF")[1];
		assertTrue(addRun.contains("value=\"W6_BF\""));
		// only the frequencies the code knows are offered
		Matcher freq = Pattern.compile("<option>(\\w+)</option>").matcher(addRun.replaceFirst("(?s).*name=\"freq\">(.*?)</select>.*", "$1"));
		while (freq.find()) {
			assertNotNull(freq.group(1), FrequenceType.getTypeByString(freq.group(1)));
		}
		JsonNode l = json("listTasks.ajax", "*.0110", "start", "0", "limit", "1", "f.task_id:like", "W6_BF");
		assertEquals(2, l.get("total").asInt());
		assertEquals("W6_BF1", l.get("tasks").get(0).get("taskId").asText());
		assertTrue(json("listTasks.ajax", "*.0110", "start", "0", "limit", "1", "f.task_id:like", "all").get("total").asInt() >= 2);

		assertEquals("true", post("deleteRunJobByTaskId.ajax", "OWL.0110", "taskIds", "W6_BF1,W6_BF2"));
		assertEquals(0, count("select count(*) from owl_task_logger where JOB_ID like 'addRun%' and TASK_ID like 'W6\\_BF%'"));
		assertEquals(1, count("select count(*) from owl_task_logger where JOB_ID = 'W6_J'"));
	}
}
