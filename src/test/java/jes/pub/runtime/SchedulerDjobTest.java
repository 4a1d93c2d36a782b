/*
 * Exercises the scheduler's due rule, a scheduler tick over the jobs OwlJobFactoryService has
 * registered, the guard against starting a job that is already running for a data date, and djobs
 * that are issued and then polled. JobFixture writes tasks, jobs and their links to the database,
 * waits for runs, and reads statuses and inserted rows. setUp and tearDown both call its cleanUp,
 * with different flags. registered looks a job up among the factory's scheduled tasks, which is
 * how the tests reach the OwlRuntimeJob created for a fixture job.
 */
package jes.pub.runtime;

import static org.junit.Assert.*;

import jes.AbstractOwlTest;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.runtime.JobFixture;
import jes.subsystem.s.ClusterService;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The scheduler's due rule and one pass over OwlJobFactoryService's jobs, the duplicate-start guard of OwlRuntimeJob,
 * and djobs run by the djob runner.
 */
public class SchedulerDjobTest extends AbstractOwlTest {

	@Autowired
	private OwlJobFactoryService factory;

	@Autowired
	private JesScheduler scheduler;

	@Autowired
	private DjobRunner djobRunner;

	@Autowired
	private ClusterService clusterService;

	/**
	 * A fixture over jdbcTemplate, rebuilt for each test.
	 */
	private JobFixture jobs;

	@Before
	public void setUp() {
		jobs = new JobFixture(jdbcTemplate);
		jobs.cleanUp(false);
	}

	@After
	public void tearDown() {
		jobs.cleanUp(true);
	}

	/**
	 * Scheduled jobs carry the task id OWL-JOB: plus the job id; the method returns null when the
	 * job is not among them, as happens for a job flagged N.
	 */
	private OwlRuntimeJob registered(String jobId) {
		for (AbstractScheduledTask t : factory.list()) {
			if (t.getTaskId().equals("OWL-JOB:" + jobId)) {
				return (OwlRuntimeJob) t;
			}
		}
		return null;
	}

	@Test
	public void dueRule() {
		// isDue takes the frequency, start time, data date and current HH:mm. A daily job is due
		// once the clock reaches its start time, so 12:30 is due and 12:29 is not. A monthly job
		// is due only when the data date is the last day of its month, so the 31st qualifies and
		// the 15th does not.
		assertTrue(JesScheduler.isDue(FrequenceType.getTypeByString("D"), "12:30", "2024-05-15", "12:30"));
		assertFalse("before its start time", JesScheduler.isDue(FrequenceType.getTypeByString("D"), "12:30", "2024-05-15", "12:29"));
		assertFalse("not the last day of the month", JesScheduler.isDue(FrequenceType.getTypeByString("M"), "00:00", "2024-05-15", "12:00"));
		assertTrue(JesScheduler.isDue(FrequenceType.getTypeByString("M"), "00:00", "2024-05-31", "12:00"));
	}

	@Test
	public void duePassRunsJobOnce() throws Throwable {
		// Offset 1 makes this daily job's data date DateUtil.getOffsetDay(1), and start time 00:00
		// makes it due at any time of day, which the checks that follow confirm.
		jobs.task("W1_T_SCHED", "java", JobFixture.INSERT_ROW).job("W1_SCHED", "D", 1, "00:00", "Y", null).link("W1_SCHED", "W1_T_SCHED", 1);
		jobs.job("W1_MANUAL_ONLY", "D", 1, "00:00", "N", null);
		assertNull("a job not registered for automatic runs is not scheduled", registered("W1_MANUAL_ONLY"));
		OwlRuntimeJob job = registered("W1_SCHED");
		String dataDate = DateUtil.getOffsetDay(1);
		assertEquals(dataDate, DateUtil.getOffsetDay(job.getOffsetDay()));
		assertTrue(JesScheduler.isDue(job.getFrequenceType(), job.getStartTime(), dataDate, DateUtil.getNow("HH:mm")));
		// Not yet run for that data date, so the tick will start it.
		assertFalse(job.checkRunned(dataDate));

		scheduler.tick();
		assertEquals("success", jobs.awaitJob("W1_SCHED", dataDate));
		assertEquals("success", jobs.taskStatus("W1_SCHED", "W1_T_SCHED", dataDate));
		// A run started by the scheduler is logged with the operator name system.
		assertEquals("system", jdbcTemplate.queryForObject("select OPR_NAME from owl_logger where JOB_ID='W1_SCHED'", String.class));
		assertTrue("a run job is not due again", job.checkRunned(dataDate));
		// A second tick after the run must start nothing: after a one-second wait, the task has
		// still inserted exactly one row.
		scheduler.tick();
		Thread.sleep(1000);
		assertEquals(1, jobs.rows("W1_T_SCHED"));
	}

	@Test
	public void secondStartOfRunningJobIsRefused() throws Throwable {
		String dataDate = DateUtil.getToday();
		// A running logger row for today, written before the job exists, makes the job look as if
		// it has already started.
		jdbcTemplate.update("insert into owl_logger (JOB_ID, DATA_DATE, RUN_STATUS, BEGIN_TIME) values ('W1_DUP', ?, 'running', ?)",
				dataDate, DateUtil.getNowTime());
		jobs.task("W1_T_DUP", "java", JobFixture.INSERT_ROW).job("W1_DUP", "D", 0, "00:00", "Y", null).link("W1_DUP", "W1_T_DUP", 1);
		OwlRuntimeJob job = registered("W1_DUP");
		// The start is refused: no task status appears and the job row stays running.
		job.runTask(dataDate);
		assertNull(jobs.taskStatus("W1_DUP", "W1_T_DUP", dataDate));
		assertEquals("running", jobs.jobStatus("W1_DUP", dataDate));
		// a run that was only registered (waitting) is taken by exactly one starter
		jdbcTemplate.update("update owl_logger set RUN_STATUS='waitting' where JOB_ID='W1_DUP'");
		// Under status waitting, the same call takes the run and finishes it, inserting the task's
		// row once.
		job.runTask(dataDate);
		assertEquals("success", jobs.jobStatus("W1_DUP", dataDate));
		assertEquals(1, jobs.rows("W1_T_DUP"));
	}

	@Test
	public void djobRunnerRunsIssuedJobs() throws Exception {
		String dataDate = DateUtil.getToday();
		// Both djobs are planned for this server, so this server's poll runs them.
		String me = clusterService.whoAmI().getServerName();
		jobs.task("W1_T_DJ", "java", JobFixture.INSERT_ROW).job("W1_DJ", "D", 0, "00:00", "N", null).link("W1_DJ", "W1_T_DJ", 1);
		jobs.task("W1_T_DJ2", "java", JobFixture.INSERT_ROW).job("W1_DJ2", "D", 0, "00:00", "N", null).link("W1_DJ2", "W1_T_DJ2", 1);
		// The first djob is issued through the overload that takes the issue type, data date, job
		// id and target server.
		assertTrue(clusterService.issuedDjob(OwlRuntimeJob.ISSUE_OWL_JOB, dataDate, "W1_DJ", me));
		// The second djob is built by hand; its running params hold a leading true and the job id
		// for OwlJobOnDjobService.runJob.
		Djob djob = new Djob();
		djob.setDjobId("OwlJobOnDjobService.runJob");
		djob.setSsId("OWL");
		djob.setDataDate(dataDate);
		djob.setRunningParams("true,W1_DJ2");
		djob.setPlanServer(me);
		djob.setPlanStart(DateUtil.getNowTime());
		assertTrue(clusterService.issuedDjob(djob));

		// A single poll starts both djobs; the jobs finish asynchronously, hence the waits.
		djobRunner.poll();
		assertEquals("success", jobs.awaitJob("W1_DJ", dataDate));
		assertEquals("success", jobs.awaitJob("W1_DJ2", dataDate));
		// The djob instance rows may turn SUCCESS later than the jobs, so this waits up to 50
		// times 100 ms, five seconds in all, for both.
		for (int i = 0; i < 50 && jdbcTemplate.queryForObject("select count(1) from jes_djob_instance where RUNNING_PARAMS like '%W1\\_DJ%'"
				+ " and RUN_STATUS='SUCCESS'", Integer.class) < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("select count(1) from jes_djob_instance"
				+ " where RUNNING_PARAMS like '%W1\\_DJ%' and RUN_STATUS='SUCCESS'", Integer.class));
		assertEquals(1, jobs.rows("W1_T_DJ2"));
	}

	@Test
	public void jobOfAnotherServerIsIssuedThere() throws Exception {
		String dataDate = DateUtil.getToday();
		jobs.task("W1_T_REMOTE", "java", JobFixture.INSERT_ROW).job("W1_REMOTE", "D", 0, "00:00", "N", "W1_OTHER_NODE")
				.link("W1_REMOTE", "W1_T_REMOTE", 1);
		// The job is planned for another server, so running it here only issues a djob for that
		// server, with status ISSUED, and inserts no task row.
		factory.runJob4OwlTask("W1_REMOTE", true, dataDate);
		assertEquals("ISSUED", jdbcTemplate.queryForObject("select RUN_STATUS from jes_djob_instance where DJOB_ID=?"
				+ " and RUNNING_PARAMS='W1_REMOTE' and PLAN_SERVER='W1_OTHER_NODE'", String.class, OwlRuntimeJob.ISSUE_OWL_JOB));
		assertEquals(0, jobs.rows("W1_T_REMOTE"));
	}
}
