package jes.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Jobs (OWL.0103), the run-only view (OWL.0201) and tasks (OWL.0104), with the grid filters and paging. */
public class OwlJobPagesTest extends DailyTestBase {

	@Before
	@After
	public void cleanUp() {
		sql("delete from owl_job where JOB_ID like 'W6\\_%'", "delete from owl_job_task where JOB_ID like 'W6\\_%' or TASK_ID like 'W6\\_%'",
				"delete from owl_task where TASK_ID like 'W6\\_%'", "delete from owl_extract_template where TASK_ID like 'W6\\_%'",
				"delete from jes_res_authority where RES_IMP_ID like 'W6\\_%'", "delete from jes_work_calendar where CALENDAR_ID = 'W6CAL'",
				"delete from jes_depend_info where BUS_ID like 'W6\\_%'", "delete from jes_datasource where DS_NAME = 'W6DS'");
	}

	private String saveJob(String jobId, String server, String taskType, String taskIds, String flags) throws Exception {
		return post("saveJob.ajax", "OWL.0103.save", "jobId", jobId, "jobName", "job " + jobId, "jobFreq", "M", "dayOffset", "1",
				"timeOffset", "08:30", "autoRegFlag", "N", "serverName", server, "workDayId", "OWL_W6CAL", "holidayRunFlag", "N",
				"taskType", taskType, "taskIds", taskIds, "runnableFlags", flags);
	}

	@Test
	public void jobsAreSavedWithTheirTasksAndRemoved() throws Exception {
		sql("insert into owl_task (TASK_ID, TASK_NAME, TASK_TYPE) values ('W6_T1', 't one', 'DB'), ('W6_T2', 't two', 'DB')",
				"insert into jes_work_calendar (SS_ID, CALENDAR_ID, WORK_DATE, CALENDAR_NAME) values ('OWL', 'W6CAL', '2026-01-05', 'w6')");
		assertTrue(post("getWorkCalendars.ajax", "OWL.0103", "ssId", "OWL").contains("\"workDayId\":\"OWL_W6CAL\""));
		String any = json("getAllServerName.ajax", "OWL.0103").get(0).get("serverName").asText();
		assertEquals("任意服务器", any);

		// the "any server" choice is stored as no server; a blank runnable flag as Y; orders follow the list
		assertEquals("{\"success\":\"此流程保存成功\"}", saveJob("W6_J1", any, "1", "W6_T1,W6_T2", ",N"));
		Map<String, Object> job = jdbcTemplate.queryForMap("select * from owl_job where JOB_ID = 'W6_J1'");
		assertNull(job.get("SERVER_NAME"));
		assertEquals("M", job.get("JOB_FREQ"));
		assertEquals("08:30", job.get("TIME_OFFSET"));
		assertEquals("OWL_W6CAL", job.get("WORK_DAY_ID"));
		assertEquals("admin", job.get("MIDIFY_USER"));
		assertEquals("W6_T1 1 Y,W6_T2 2 N", links("W6_J1"));

		// saved again: updated, links rewritten, taskType 0 puts every task at order 0
		assertTrue(saveJob("W6_J1", "vm", "0", "W6_T2", "Y").contains("success"));
		assertEquals("vm", jdbcTemplate.queryForObject("select SERVER_NAME from owl_job where JOB_ID = 'W6_J1'", String.class));
		assertEquals("W6_T2 0 Y", links("W6_J1"));

		assertEquals("为流程添加任务成功", postJson("addJobTaskRelation.ajax", "OWL.0103.addRelation",
				"[{\"jobId\":\"W6_J1\",\"taskId\":\"W6_T1\",\"taskOrder\":1,\"runnableFlag\":\"Y\"},"
						+ "{\"jobId\":\"W6_J1\",\"taskId\":\"W6_T2\",\"taskOrder\":2,\"runnableFlag\":\"Y\"}]"));
		JsonNode rel = json("getJobTaskRelation.ajax", "OWL.0103.queryRelation", "jobId", "W6_J1");
		assertEquals(2, rel.size());
		assertEquals("t one", rel.get(0).get("taskName").asText());
		assertEquals("为流程删除任务成功", postJson("removeJobTaskRelation.ajax", "OWL.0103.removeRelation", "{\"jobId\":\"W6_J1\",\"taskId\":\"W6_T1\"}"));
		assertEquals("W6_T2 2 Y", links("W6_J1"));
		assertTrue(post("listAllJobs.ajax", "OWL.0103.allList").contains("\"jobId\":\"W6_J1\""));

		assertEquals("删除流程信息成功", post("removeJob.ajax", "OWL.0103.remove", "jobIds", "W6_J1"));
		assertEquals(0, count("select count(*) from owl_job where JOB_ID = 'W6_J1'"));
		assertEquals(0, count("select count(*) from owl_job_task where JOB_ID = 'W6_J1'"));
	}

	private String links(String jobId) {
		List<String> l = jdbcTemplate.queryForList("select concat(TASK_ID, ' ', TASK_ORDER, ' ', RUNNABLE_FLAG) from owl_job_task"
				+ " where JOB_ID = ? order by TASK_ID", String.class, jobId);
		return String.join(",", l);
	}

	private JsonNode listJobs(String... filters) throws Exception {
		String[] nv = new String[filters.length + 4];
		System.arraycopy(new String[] { "start", "0", "limit", "20" }, 0, nv, 0, 4);
		System.arraycopy(filters, 0, nv, 4, filters.length);
		return json("listJobs.ajax", "OWL.0103.list", nv);
	}

	@Test
	public void gridFiltersAndPagesJobsOnMariaDb() throws Exception {
		sql("insert into owl_job (JOB_ID, JOB_NAME, JOB_FREQ, AUTO_REG_FLAG) values ('W6_JA', 'it''s a', 'D', 'N'),"
				+ " ('W6_JB', 'b', 'M', 'N'), ('W6_JC', 'c', 'M', 'N')");
		JsonNode page = json("listJobs.ajax", "OWL.0103.list", "start", "1", "limit", "1", "f.job_id:like", "W6_J");
		assertEquals(3, page.get("total").asInt());
		assertEquals(1, page.get("jobs").size());
		assertEquals("W6_JB", page.get("jobs").get(0).get("jobId").asText());
		assertEquals(2, listJobs("f.job_id:like", "W6_J", "f.job_freq:eq", "M").get("total").asInt());
		assertEquals("W6_JA", listJobs("f.job_id:like", "W6_J", "f.job_freq:ne", "M").get("jobs").get(0).get("jobId").asText());
		assertEquals(2, listJobs("f.job_id:in", "W6_JA, W6_JC").get("total").asInt());
		assertEquals(2, listJobs("f.job_id:like", "W6_J", "f.job_id:gt", "W6_JA").get("total").asInt());
		// a quote in a value stays inside its literal; a blank value and a column name that is no name add nothing
		assertEquals(1, listJobs("f.job_name:eq", "it's a", "f.job_freq:eq", "").get("total").asInt());
		assertEquals(3, listJobs("f.job_id:like", "W6_J", "f.1=1 or job_id:eq", "x").get("total").asInt());
	}

	@Test
	public void runOnlyViewListsTheJobsGrantedToTheUser() throws Exception {
		sql("insert into owl_job (JOB_ID, JOB_NAME, AUTO_REG_FLAG) values ('W6_RA', 'a', 'N'), ('W6_RB', 'b', 'N')",
				"insert into jes_res_authority values ('OWL', 'OWL_JOB', 'W6_RA', 'admin'), ('OWL', 'OWL_JOB', 'W6_RB', 'someone')");
		assertTrue(page("owlJob.do", "OWL.0201")[1].contains("name=\"onlyRun\" value=\"true\""));
		JsonNode l = listJobs("onlyRun", "true", "f.job_id:like", "W6_R");
		assertEquals(1, l.get("total").asInt());
		assertEquals("W6_RA", l.get("jobs").get(0).get("jobId").asText());
		assertEquals(2, listJobs("onlyRun", "false", "f.job_id:like", "W6_R").get("total").asInt());
	}

	private String[] task(String id, String type, String fileName, String dbFlagSql) {
		return new String[] { "taskId", id, "taskName", "name " + id, "taskType", type, "ssId", "OWL", "serverName", "", "timeOut", "",
				"retryTimes", "0", "checkFlagType", "", "ftpServerId", "", "localDir", "", "fileFlagName", "", "fileName", fileName,
				"dbSourceId", "", "targetTable", "tgt", "dbFlagSql", dbFlagSql, "dbSql", "select 1", "clearDataSql", "", "configInfo", "" };
	}

	@Test
	public void tasksAreKeptWithTheirDependencies() throws Exception {
		assertEquals("1", post("hasTaskId.ajax", "OWL.0104.hasTaskId", "taskId", "W6_T3"));
		assertEquals("{\"success\":\"此任务保存成功\"}", post("addTask.ajax", "OWL.0104.add", task("W6_T3", "DB", "a#pw1#b.txt", "")));
		assertEquals("{\"failure\":\"此任务已经存在\"}", post("addTask.ajax", "OWL.0104.add", task("W6_T3", "DB", "", "")));
		assertEquals("0", post("hasTaskId.ajax", "OWL.0104.hasTaskId", "taskId", "W6_T3"));
		String stored = jdbcTemplate.queryForObject("select FILE_NAME from owl_task where TASK_ID = 'W6_T3'", String.class);
		assertFalse(stored.contains("#pw1#"));
		// an unchanged (encrypted) password is kept as it is
		assertTrue(post("updateTask.ajax", "OWL.0104.update", task("W6_T3", "DB", stored, "")).contains("此任务修改成功"));
		assertEquals(stored, jdbcTemplate.queryForObject("select FILE_NAME from owl_task where TASK_ID = 'W6_T3'", String.class));
		JsonNode list = json("listTasks.ajax", "OWL.0104.list", "start", "0", "limit", "20", "f.task_id:like", "W6_T", "f.task_type:eq", "DB");
		assertEquals(1, list.get("total").asInt());
		// a name with one # or none holds no password and is kept as it is
		assertEquals("{\"success\":\"此任务保存成功\"}", post("addTask.ajax", "OWL.0104.add", task("W6_T4", "DB", "a#b.txt", "")));
		assertEquals("{\"success\":\"此任务保存成功\"}", post("addTask.ajax", "OWL.0104.add", "taskId", "W6_T5", "taskType", "DB"));
		assertTrue(post("updateTask.ajax", "OWL.0104.update", task("W6_T4", "DB", "c#d.txt", "")).contains("此任务修改成功"));
		assertTrue(post("updateTask.ajax", "OWL.0104.update", task("W6_T5", "DB", "p#pw#q", "")).contains("此任务修改成功"));
		assertEquals("c#d.txt", jdbcTemplate.queryForObject("select FILE_NAME from owl_task where TASK_ID = 'W6_T4'", String.class));

		// a template task keeps its extract template
		post("addTask.ajax", "OWL.0104.add", task("W6_TPL", "template", "", "select * from a"));
		post("updateTask.ajax", "OWL.0104.update", task("W6_TPL", "template", "", "select * from b"));
		assertEquals("select * from b", jdbcTemplate.queryForObject("select DB_SQL from owl_extract_template where TASK_ID = 'W6_TPL'", String.class));

		String[] dep = { "ssId", "OWL", "busType", "TASK", "busId", "W6_T3", "dependType", "OWL_TASK", "flagId", "W6_TPL" };
		assertEquals("{\"success\":\"此依赖保存成功\"}", post("addDepend.ajax", "OWL.0104.addDepend", dep));
		assertEquals("{\"failure\":\"该依赖已经添加\"}", post("addDepend.ajax", "OWL.0104.addDepend", dep));
		dep[5] = "W6_NONE";
		assertEquals("{\"failure\":\"请先保存任务再添加依赖\"}", post("addDepend.ajax", "OWL.0104.addDepend", dep));
		assertEquals("W6_TPL", json("getDependInfoList.ajax", "OWL.0104.getDependInfoList", "taskId", "W6_T3").get(0).get("flagId").asText());
		String flagSql = jdbcTemplate.queryForObject("select FLAG_ID_SQL from jes_depend_type where DEPEND_TYPE = 'OWL_TASK'", String.class);
		assertTrue(post("flagIdList.ajax", "OWL.0104", "sql", flagSql).contains("\"FLAG_ID\":\"W6_TPL\""));
		assertEquals("[]", post("flagIdList.ajax", "OWL.0104", "sql", "select TASK_ID as FLAG_ID from owl_task"));
		String key = "{\"ssId\":\"OWL\",\"busType\":\"TASK\",\"busId\":\"W6_T3\",\"dependType\":\"OWL_TASK\",\"flagId\":\"W6_TPL\"}";
		assertEquals("此依赖删除成功", postJson("removeDepend.ajax", "OWL.0104.removeDepend", key));

		assertTrue(post("setOwlTaskSubSys.ajax", "OWL.0104.setSsId", "ssId", "W6SS", "taskIds", "W6_T3,W6_TPL").contains("\"success\":\"true\""));
		assertEquals(2, count("select count(*) from owl_task where SS_ID = 'W6SS' and TASK_ID like 'W6\\_%'"));
		sql("insert into jes_datasource (SS_ID, DS_NAME, DS_TYPE) values ('W6', 'W6DS', 'JDBC')");
		assertTrue(post("getOwlDataSource.ajax", "OWL.0104.dataSource").contains("\"DS_NAME\":\"W6DS(W6)\""));

		sql("insert into owl_job_task values ('W6_JT', 'W6_T3', 1, 'Y')", "insert into jes_depend_info values ('OWL', 'W6_T3', 'TASK', 'OWL_TASK', 'x')");
		assertEquals("删除任务信息成功", post("removeTask.ajax", "OWL.0104.remove", "taskIds", "W6_T3"));
		assertEquals(0, count("select count(*) from owl_task where TASK_ID = 'W6_T3'")
				+ count("select count(*) from owl_job_task where TASK_ID = 'W6_T3'") + count("select count(*) from jes_depend_info where BUS_ID = 'W6_T3'"));
	}
}
