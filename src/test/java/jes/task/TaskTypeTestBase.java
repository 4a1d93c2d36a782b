package jes.task;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.OwlJobFactoryService;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs tasks the way a job runs them: owl_job, owl_task and owl_job_task rows (TASK_ORDER 1.. so they run in turn on the
 * caller's thread), started through OwlJobFactoryService.runJob4OwlTask; files in a temp dir named by owl_file_path W2_DIR.
 */
public abstract class TaskTypeTestBase extends AbstractOwlTest {

	protected static final String D = "2021-03-04";

	@Autowired
	protected OwlJobFactoryService factory;

	protected File dir;

	@Before
	public void setUpDir() throws Exception {
		dir = Files.createTempDirectory("w2task").toFile();
		jdbcTemplate.update("replace into owl_file_path (FILE_PATH_ID, REAL_FILE_PATH) values ('W2_DIR', ?)", dir.getPath());
	}

	@After
	public void cleanUpJobs() throws Exception {
		for (String t : new String[] { "owl_job", "owl_job_task", "owl_logger", "owl_task_logger" }) {
			jdbcTemplate.update("delete from " + t + " where JOB_ID like 'W2\\_%'");
		}
		jdbcTemplate.update("delete from owl_task where TASK_ID like 'W2\\_%'");
		jdbcTemplate.update("delete from owl_file_path where FILE_PATH_ID='W2_DIR'");
		FileUtils.deleteDirectory(dir);
	}

	/** An owl_task row: TIME_OUT 1:23:59, RETRY_TIMES 0, CHECK_FLAG_TYPE NONE, LOCAL_DIR W2_DIR, then column/value pairs. */
	protected void task(String taskId, String type, String... colValues) {
		StringBuilder cols = new StringBuilder("TASK_ID, TASK_NAME, TASK_TYPE, TIME_OUT, RETRY_TIMES, CHECK_FLAG_TYPE, LOCAL_DIR");
		StringBuilder marks = new StringBuilder("?,?,?,'1:23:59',0,'NONE','W2_DIR'");
		List<Object> args = new ArrayList<Object>();
		args.add(taskId);
		args.add(taskId);
		args.add(type);
		for (int i = 0; i < colValues.length; i += 2) {
			cols.append(", ").append(colValues[i]);
			marks.append(",?");
			args.add(colValues[i + 1]);
		}
		jdbcTemplate.update("insert into owl_task (" + cols + ") values (" + marks + ")", args.toArray());
	}

	/** A job of the given tasks, run in this order. */
	protected void job(String jobId, String... taskIds) {
		jdbcTemplate.update("insert into owl_job (JOB_ID, JOB_NAME, JOB_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)"
				+ " values (?,?,'D',1,'23:59','N')", jobId, jobId);
		for (int i = 0; i < taskIds.length; i++) {
			jdbcTemplate.update("insert into owl_job_task (JOB_ID, TASK_ID, TASK_ORDER, RUNNABLE_FLAG) values (?,?,?,'Y')", jobId,
					taskIds[i], i + 1);
		}
	}

	/** Runs the job for the data date and returns its owl_logger RUN_STATUS. */
	protected String run(String jobId, String dataDate) {
		factory.runJob4OwlTask(jobId, true, dataDate);
		return jdbcTemplate.queryForObject("select RUN_STATUS from owl_logger where JOB_ID=? and DATA_DATE=?", String.class,
				jobId, dataDate);
	}

	/** Runs the task alone in job W2_J_taskId for D and returns its owl_task_logger row. */
	protected Map<String, Object> runTask(String taskId) {
		job("W2_J_" + taskId, taskId);
		run("W2_J_" + taskId, D);
		return log("W2_J_" + taskId, taskId, D);
	}

	protected Map<String, Object> log(String jobId, String taskId, String dataDate) {
		List<Map<String, Object>> l = jdbcTemplate.queryForList(
				"select RUN_STATUS, ERROR_MSG from owl_task_logger where JOB_ID=? and TASK_ID=? and DATA_DATE=?", jobId, taskId,
				dataDate);
		return l.isEmpty() ? null : l.get(0);
	}

	protected File file(String name, byte[] content) throws Exception {
		File f = new File(dir, name);
		FileUtils.writeByteArrayToFile(f, content);
		return f;
	}

	protected List<String> rows(String sql, Object... args) {
		return jdbcTemplate.queryForList(sql, String.class, args);
	}
}
