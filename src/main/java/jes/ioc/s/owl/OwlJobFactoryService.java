/*
 * Builds OwlRuntimeJob instances from stored OwlJob rows, either as the list returned through
 * SchedulerTaskContainer.list() or for one immediate run. After injection, init registers a
 * dynamic-job row that names this class and the string retryJob4Djob. Every run entry point goes
 * through runIt, which wires the mappers and services into a new runtime job and replaces the job
 * log row with a waiting one. It then clears earlier task logs and runs the job either on the
 * calling thread or through AsynRunner. isSuccess reads the job log row that those runs write.
 */
package jes.ioc.s.owl;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import jes.ioc.dao.owl.OwlFilePathMapper;
import jes.ioc.dao.owl.OwlFtpServerMapper;
import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.dao.owl.OwlJobTaskMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.ioc.dao.owl.OwlTaskMapper;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.pub.runtime.TaskStatus;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.WorkCalendarService;
import jes.sys.entity.owl.OwlJob;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlLoggerKey;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 用于调度任务
 *
 *
 */
@Service
public class OwlJobFactoryService implements SchedulerTaskContainer {
    private final static Logger logger = Logger.getLogger(OwlJobFactoryService.class);

    @Autowired
    private OwlJobMapper jobMapper;

    @Autowired
    private OwlJobTaskMapper jobTaskMapper;

    @Autowired
    private OwlTaskMapper taskMapper;

    @Autowired
    private OwlJobLoggerMapper loggerMapper;

    @Autowired
    private JdbcSupportDAO jdbcSupportDAO;

    @Autowired
    private CheckOkFileStatusService checkOkFileStatusService;

    @Autowired
    private OwlFtpServerMapper ftpServerMapper;

    @Autowired
    private OwlTaskLoggerMapper owlTaskLoggerMapper;

    @Autowired
    private OwlFilePathMapper owlFilePathMapper;

    @Autowired
    private DependService dependService;
    @Autowired
    private AsynRunner asynRunner;
    @Autowired
    private ClusterService clusterService;

    @Autowired
    private WorkCalendarService workCalendarService;

	/**
	 * Registers issue_owl_job only when the count query finds no row with that DJOB_ID, and only
	 * when this node has a cluster identity. The inserted row stores this node's server name.
	 */
	@PostConstruct
	public void init() {
		// Database errors during the check or the insert are logged, and startup continues
		// without the registration.
		try {
			int regCount = JdbcSupportDAO.getJdbcTemplate()
					.queryForObject("select count(1) from jes_djob_reg where DJOB_ID=?", Integer.class,
							new Object[]{"issue_owl_job"});
			if (regCount == 0) {
				// With no cluster identity there is no server name to store, so registration is
				// skipped.
				if (null == clusterService.whoAmI()) {
					return;
				}
				// CLASS_NAME holds this class's name and DJOB_PARAMS the string retryJob4Djob, the
				// name of the retry entry point that reruns a job while keeping its successful
				// task logs.
				JdbcSupportDAO.getJdbcTemplate()
						.update("insert into jes_djob_reg (DJOB_ID, CLASS_NAME,DJOB_PARAMS,SS_ID,SERVER_NAME ) values (?,?,?,?,?)",
								new Object[]{"issue_owl_job", "jes.ioc.s.owl.OwlJobFactoryService", "retryJob4Djob",
								"OWL", clusterService.whoAmI().getServerName()});

			}
		} catch (DataAccessException e) {
			logger.error("init() - 动态任务 issue_owl_job 注册失败", e);
		}
	}

	/**
	 * 把一个工作流注册到工作流调度工厂中
	 *
	 * @param job
	 */
	private OwlRuntimeJob registerJob(OwlJob job) {
		// 1.准备
		OwlRuntimeJob rtJob = new OwlRuntimeJob();
		// Sets the same collaborators as runIt, except that no user name or autoRegFlag is set on
		// scheduled jobs.
		rtJob.setJobTaskMapper(jobTaskMapper);
		rtJob.setTaskMapper(taskMapper);
		rtJob.setLoggerMapper(loggerMapper);
		rtJob.setJdbcSupportDAO(jdbcSupportDAO);
		rtJob.setCheckOkFileStatusService(checkOkFileStatusService);
		rtJob.setFtpServerMapper(ftpServerMapper);
		rtJob.setOwlTaskLoggerMapper(owlTaskLoggerMapper);
		rtJob.setOwlFilePathMapper(owlFilePathMapper);
		rtJob.setDependService(dependService);
		rtJob.setAsynRunner(asynRunner);
		rtJob.setClusterService(clusterService);

		rtJob.setWorkCalendarService(workCalendarService);

		// 2.加载这个Job
		rtJob.setJobMapper(jobMapper);
		// Only jobs built here get a reference to this factory; runIt leaves it unset.
		rtJob.setOwlJobFactoryService(this);

		// Scheduled jobs use the "OWL-JOB:" prefix, and runIt uses "OWL-MunualRunJob:", so job J1
		// becomes OWL-JOB:J1 here.
		rtJob.setTaskId("OWL-JOB:" + job.getJobId());
		rtJob.setOwlJobId(job.getJobId());
		// The offset passes through shortValue, so only values inside the short range of
		// -32768..32767 are kept unchanged.
		rtJob.setOffsetDay(new Integer(job.getDayOffset().shortValue()));
		rtJob.setStartTime(job.getTimeOffset());
		rtJob.setServerName(job.getServerName());
		rtJob.setFrequenceType(FrequenceType.getTypeByString(job.getJobFreq()));
		rtJob.setSystemAutoRunFlag(true);

		// Returns the job only when its frequency string maps to a FrequenceType and autoRegFlag
		// is exactly "Y". A valid frequency with flag "N" gives null, which list() skips.
		if (FrequenceType.getTypeByString(job.getJobFreq()) != null && "Y".equals(job.getAutoRegFlag()))
			return rtJob;

		return null;
	}

	/**
	 * Both dynamic-job entry points take dataDate first and run synchronously. runJob4Djob passes
	 * resume=true, so all earlier task logs for the job and date are deleted. retryJob4Djob passes
	 * false, so only the unsuccessful ones are deleted.
	 */
	public void runJob4Djob(final String dataDate, String jobId) {
		runIt(jobId, true, dataDate, true);
	}

	public void retryJob4Djob(final String dataDate, String jobId) {
		runIt(jobId, false, dataDate, true);
	}

	/**
	 * Synchronous like the dynamic-job entry points, but the caller chooses resume, and the
	 * argument order is jobId, resume, dataDate.
	 */
	public void runJob4OwlTask(String jobId, boolean resume, final String dataDate) {
		runIt(jobId, resume, dataDate, true);
	}

	/**
	 * 手工执行一个工作流
	 */
	public void munualRunJob(String jobId, boolean resume, final String dataDate) {
		// The only path with sync=false: the run is handed to AsynRunner and this call returns
		// without waiting for it.
		runIt(jobId, resume, dataDate, false);
	}

	/**
	 * True only when a job log row exists for this job id and data date and its status is exactly
	 * "success". A missing row gives false.
	 */
	public boolean isSuccess(String jobId, String dataDate) {
		OwlJobLogger log = loggerMapper.selectByPrimaryKey(new OwlLoggerKey(jobId, dataDate));
		return log != null && "success".equals(log.getRunStatus());
	}

	/**
	 * Shared body of every run entry point. The job row read by id must exist, because its fields
	 * are used without a null check.
	 */
	private void runIt(String jobId, boolean resume, final String dataDate, boolean sync) {
		// 1.准备
		final OwlRuntimeJob rtJob = new OwlRuntimeJob();
		// Records the current login user, which the scheduled jobs built in registerJob never
		// carry.
		rtJob.setUserName(LoginManager.getUserId());
		rtJob.setJobTaskMapper(jobTaskMapper);
		rtJob.setTaskMapper(taskMapper);
		rtJob.setLoggerMapper(loggerMapper);
		rtJob.setJdbcSupportDAO(jdbcSupportDAO);
		rtJob.setCheckOkFileStatusService(checkOkFileStatusService);
		rtJob.setFtpServerMapper(ftpServerMapper);
		rtJob.setOwlTaskLoggerMapper(owlTaskLoggerMapper);
		rtJob.setOwlFilePathMapper(owlFilePathMapper);
		rtJob.setDependService(dependService);
		rtJob.setAsynRunner(asynRunner);
		rtJob.setClusterService(clusterService);
		rtJob.setJobMapper(jobMapper);

		rtJob.setWorkCalendarService(workCalendarService);

		OwlJob owlJob = jobMapper.selectByPrimaryKey(jobId);
		rtJob.setTaskId("OWL-MunualRunJob:" + owlJob.getJobId());
		rtJob.setOwlJobId(owlJob.getJobId());
		rtJob.setAutoRegFlag(owlJob.getAutoRegFlag());
		rtJob.setOffsetDay(new Integer(owlJob.getDayOffset().shortValue()));
		rtJob.setStartTime(owlJob.getTimeOffset());
		// A job with an empty configured server name runs under this node's own name.
		rtJob.setServerName(StringUtil.isEmpty(owlJob.getServerName()) ? clusterService.whoAmI().getServerName() : owlJob.getServerName());
		rtJob.setFrequenceType(FrequenceType.getTypeByString(owlJob.getJobFreq()));

		// taskKey tags every log line of this run; for job J1 and data date D it reads
		// [OWL-MunualRunJob:J1][D].
		final String taskKey = "[" + rtJob.getTaskId() + "][" + dataDate + "]";
		OwlJobLogger jobLog = new OwlJobLogger(jobId, dataDate);
		jobLog.setRunStatus("waitting");
		jobLog.setTaskId("任务准备中 ");
		// The log row keeps the configured server name, which can be empty even when the runtime
		// job fell back to this node's name.
		jobLog.setServerName(owlJob.getServerName());
		jobLog.setHeartTime(DateUtil.getNowTime());
		jobLog.setBeginTime(DateUtil.getNowTime());
		// Delete then insert replaces any earlier log row for the same job and date with a fresh
		// waiting one. This happens before the run starts, on the asynchronous path too.
		loggerMapper.deleteByPrimaryKey(jobLog);
		loggerMapper.insertSelective(jobLog);

		logger.info("开始构建子任务：" + taskKey);
		if (resume) {
			// 先把以前的日志清掉，表示从头来过
			owlTaskLoggerMapper.deleteByJobKey(jobLog);
		} else {
			// 先把以前未成功的日志清掉，表示重新执行
			owlTaskLoggerMapper.deleteNotSuccessByJobKey(jobLog);
		}

		// Marks the job running, runs it for dataDate, then sets it back to waiting in every case.
		// Any Throwable from runTask is logged and swallowed, so even a synchronous caller never
		// sees the failure.
		Runnable command = new Runnable() {
			@Override
			public void run() {
				logger.info("开始运行任务(OWL-JOB)" + taskKey);
				rtJob.setStatus(TaskStatus.running);
				try {
					rtJob.runTask(dataDate);
				} catch (Throwable e) {
					logger.error("rtJob.runTask(dataDate) - 子任务运行失败" + taskKey, e);
				}
				logger.info("子任务结束运行" + taskKey);
				rtJob.setStatus(TaskStatus.waiting);
			}
		};
		if (sync) {
			command.run();
		} else {
			asynRunner.run(command);
		}

	}

	/**
	 * Unknown frequencies are filtered here and again inside registerJob, which also drops rows
	 * whose autoRegFlag is not "Y". The returned list therefore holds only auto-registered jobs
	 * with a valid frequency.
	 */
	@Override
	public List<AbstractScheduledTask> list() {
		List<AbstractScheduledTask> r = new LinkedList<AbstractScheduledTask>();
		List<OwlJob> allJob = jobMapper.getAllJob();
		for (OwlJob job : allJob) {
            if (FrequenceType.getTypeByString(job.getJobFreq()) != null) {
                OwlRuntimeJob registerJob = registerJob(job);
                if(registerJob!=null){
					r.add(registerJob);
                }
            }
		}
		return r;
	}

}
