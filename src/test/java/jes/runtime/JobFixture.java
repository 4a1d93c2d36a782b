package jes.runtime;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Jobs and tasks (ids W1_...) for the runtime tests, a table w1_rows the tasks write to, and clean-up.
 */
public class JobFixture {

	/** An MVEL (java) task script that inserts a row (TASK_ID, DATA_DATE) into w1_rows. */
	public static final String INSERT_ROW = "getJdbcTemplate().update(\"insert into w1_rows (TASK_ID, DATA_DATE) values ('${owlTaskId}', '${date}')\"); true";

	private final JdbcTemplate jt;

	public JobFixture(JdbcTemplate jt) {
		this.jt = jt;
		jt.execute("create table if not exists w1_rows (TASK_ID varchar(64), DATA_DATE varchar(10), ID int, NAME varchar(20))");
	}

	/** A task with no flag check, a timeout a day later and no retries. */
	public JobFixture task(String taskId, String type, String configInfo) {
		jt.update("insert into owl_task (TASK_ID, TASK_NAME, TASK_TYPE, CHECK_FLAG_TYPE, TIME_OUT, CONFIG_INFO, RETRY_TIMES, SS_ID)"
				+ " values (?,?,?,'NONE','1:23:59',?,0,'OWL')", taskId, taskId, type, configInfo);
		return this;
	}

	public JobFixture job(String jobId, String freq, int dayOffset, String startTime, String autoReg, String serverName) {
		jt.update("insert into owl_job (JOB_ID, JOB_NAME, JOB_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG, SERVER_NAME, HOLIDAY_RUN_FLAG)"
				+ " values (?,?,?,?,?,?,?,'Y')", jobId, jobId, freq, dayOffset, startTime, autoReg, serverName);
		return this;
	}

	public JobFixture link(String jobId, String taskId, int order) {
		jt.update("insert into owl_job_task (JOB_ID, TASK_ID, TASK_ORDER, RUNNABLE_FLAG) values (?,?,?,'Y')", jobId, taskId, order);
		return this;
	}

	public int rows(String taskId) {
		return jt.queryForObject("select count(1) from w1_rows where TASK_ID=?", Integer.class, taskId);
	}

	public String jobStatus(String jobId, String dataDate) {
		return jt.queryForList("select RUN_STATUS from owl_logger where JOB_ID=? and DATA_DATE=?", String.class, jobId, dataDate)
				.stream().findFirst().orElse(null);
	}

	public String taskStatus(String jobId, String taskId, String dataDate) {
		return jt.queryForList("select RUN_STATUS from owl_task_logger where JOB_ID=? and TASK_ID=? and DATA_DATE=?", String.class,
				jobId, taskId, dataDate).stream().findFirst().orElse(null);
	}

	/** Waits (at most 40 s) until the job's run has ended; its status. */
	public String awaitJob(String jobId, String dataDate) throws InterruptedException {
		String s = null;
		for (int i = 0; i < 200 && !"success".equals(s) && !"fail".equals(s); i++) {
			Thread.sleep(200);
			s = jobStatus(jobId, dataDate);
		}
		return s;
	}

	/** Deletes the W1_ rows; with drop, the table w1_rows too. */
	public void cleanUp(boolean drop) {
		jt.update("delete from owl_job where JOB_ID like 'W1\\_%'");
		jt.update("delete from owl_job_task where JOB_ID like 'W1\\_%'");
		jt.update("delete from owl_task where TASK_ID like 'W1\\_%'");
		jt.update("delete from owl_logger where JOB_ID like 'W1\\_%'");
		jt.update("delete from owl_task_logger where TASK_ID like 'W1\\_%' or JOB_ID like 'W1\\_%'");
		jt.update("delete from jes_djob_instance where RUNNING_PARAMS like '%W1\\_%'");
		jt.update("delete from jes_depend_info where BUS_ID like 'W1\\_%'");
		jt.update("delete from owl_file_path where FILE_PATH_ID like 'W1\\_%'");
		jt.execute(drop ? "drop table if exists w1_rows" : "delete from w1_rows");
	}
}
