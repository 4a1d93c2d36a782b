/*
 * Runs one scheduled flow for a data date. It first claims the job's log row, either by inserting
 * it or, if the row exists, by a conditional status update that must hit exactly one row. It then
 * either issues the job to the cluster server named for it, or applies work-calendar rules and
 * polls the flow's runnable tasks until they all finish, one fails, or the log turns "cancelling".
 * Order-0 tasks run asynchronously, guarded by their task-log rows and the static waiting set;
 * other tasks run synchronously. The job log row carries status and heartbeat between polls, and
 * event plugins hear PROCESS_SUCCESS or PROCESS_FAIL at the end.
 */
package jes.sys.entity.owl;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import jes.context.EventContext;
import jes.ioc.dao.owl.OwlFilePathMapper;
import jes.ioc.dao.owl.OwlFtpServerMapper;
import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.dao.owl.OwlJobTaskMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.ioc.dao.owl.OwlTaskMapper;
import jes.ioc.s.owl.CheckOkFileStatusService;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.ScheduledTaskResult;
import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.PluginService;
import jes.subsystem.s.WorkCalendarService;
import jes.sys.commons.owl.AbstractTask;
import jes.sys.commons.owl.AbstractTaskFactory;
import jes.sys.utils.owl.TaskStatus;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

public class OwlRuntimeJob extends AbstractScheduledTask {

	/**
	 * Djob id used both to check for a running issue with canDoDjob and to issue the job to
	 * another server with issuedDjob.
	 */
	public static final String ISSUE_OWL_JOB = "issue_owl_job";

	/**
	 * Begin time written into task log rows that runOwlTask inserts before their async thread has
	 * started.
	 */
	private static final String WAITTING_THREAD_BY_BEGIN_TIME = "0000-00-00 00:00:00";
	
	/**
	 * Shared by every instance in the JVM and keyed by safeJoin(taskId, dataDate). runOwlTask adds
	 * a key when it inserts a new task log, and the async thread removes it on start. While a key
	 * is present, later polls that see the checkFail row skip scheduling it again. A concurrent
	 * set is needed because async threads remove keys while polling threads add them.
	 */
	private final static Set<String> WAITTING_THREAD_TASK_SET = new ConcurrentSkipListSet<String>();

	private static final Logger logger = Logger.getLogger(OwlRuntimeJob.class);
	
	/**
	 * Looked up once at construction; setJdbcSupportDAO looks it up again after the DAO is
	 * injected.
	 */
	protected PluginService pluginService = (PluginService) JdbcSupportDAO.getServiceBean("jes.subsystem.s.PluginService");

	private String owlJobId;

	/**
	 * Set by runTask before any task starts; task instances receive this object and the async
	 * runnables read the field.
	 */
	public String dataDate;

	public String jobrealStartTime; //job真正的启动时间

	private String autoRegFlag;

	private OwlJobTaskMapper jobTaskMapper;

	private OwlTaskMapper taskMapper;

	private OwlJobLoggerMapper loggerMapper;

	private JdbcSupportDAO jdbcSupportDAO;

	private CheckOkFileStatusService checkOkFileStatusService;
	
	private OwlFtpServerMapper ftpServerMapper;
	
	private OwlTaskLoggerMapper owlTaskLoggerMapper;
	
	private OwlFilePathMapper owlFilePathMapper;

	private DependService dependService;
	
	private AsynRunner asynRunner;
	
	private ClusterService clusterService;

	private OwlJobMapper jobMapper;

	private WorkCalendarService workCalendarService;

	private OwlJobFactoryService owlJobFactoryService;
	
	/**
	 * True when the scheduler started the run. It makes the log operator "system", enforces the
	 * database auto-start flag, and is required for the "D" holiday handling.
	 */
	private boolean systemAutoRunFlag;
	
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getAutoRegFlag() {
		return autoRegFlag;
	}

	public void setAutoRegFlag(String autoRegFlag) {
		this.autoRegFlag = autoRegFlag;
	}

	public WorkCalendarService getWorkCalendarService() {
		return workCalendarService;
	}

	public void setWorkCalendarService(WorkCalendarService workCalendarService) {
		this.workCalendarService = workCalendarService;
	}

	public OwlJobMapper getJobMapper() {
		return jobMapper;
	}

	public void setJobMapper(OwlJobMapper jobMapper) {
		this.jobMapper = jobMapper;
	}

	public ClusterService getClusterService() {
		return clusterService;
	}

	public void setClusterService(ClusterService clusterService) {
		this.clusterService = clusterService;
	}

	public AsynRunner getAsynRunner() {
		return asynRunner;
	}

	public void setAsynRunner(AsynRunner asynRunner) {
		this.asynRunner = asynRunner;
	}

	public DependService getDependService() {
		return dependService;
	}

	public void setDependService(DependService dependService) {
		this.dependService = dependService;
	}

	public OwlFilePathMapper getOwlFilePathMapper() {
		return owlFilePathMapper;
	}

	public void setOwlFilePathMapper(OwlFilePathMapper owlFilePathMapper) {
		this.owlFilePathMapper = owlFilePathMapper;
	}

	public OwlTaskLoggerMapper getOwlTaskLoggerMapper() {
		return owlTaskLoggerMapper;
	}

	public void setOwlTaskLoggerMapper(OwlTaskLoggerMapper owlTaskLoggerMapper) {
		this.owlTaskLoggerMapper = owlTaskLoggerMapper;
	}

	public OwlFtpServerMapper getFtpServerMapper() {
		return ftpServerMapper;
	}

	public void setFtpServerMapper(OwlFtpServerMapper ftpServerMapper) {
		this.ftpServerMapper = ftpServerMapper;
	}

	public CheckOkFileStatusService getCheckOkFileStatusService() {
		return checkOkFileStatusService;
	}

	public void setCheckOkFileStatusService(CheckOkFileStatusService checkOkFileStatusService) {
		this.checkOkFileStatusService = checkOkFileStatusService;
	}

	public JdbcSupportDAO getJdbcSupportDAO() {
		return jdbcSupportDAO;
	}

	public void setJdbcSupportDAO(JdbcSupportDAO jdbcSupportDAO) {
		this.jdbcSupportDAO = jdbcSupportDAO;
		this.pluginService = (PluginService) JdbcSupportDAO.getServiceBean("jes.subsystem.s.PluginService");
	}

	public OwlJobTaskMapper getJobTaskMapper() {
		return jobTaskMapper;
	}

	public OwlTaskMapper getTaskMapper() {
		return taskMapper;
	}

	public OwlJobLoggerMapper getLoggerMapper() {
		return loggerMapper;
	}

	public void setOwlJobId(String owlJobId) {
		this.owlJobId = owlJobId;
	}

	public String getOwlJobId() {
		return owlJobId;
	}

	public void setJobTaskMapper(OwlJobTaskMapper jobTaskMapper) {
		this.jobTaskMapper = jobTaskMapper;
	}

	public void setTaskMapper(OwlTaskMapper taskMapper) {
		this.taskMapper = taskMapper;
	}

	public void setLoggerMapper(OwlJobLoggerMapper loggerMapper) {
		this.loggerMapper = loggerMapper;
	}

	public void setOwlJobFactoryService(OwlJobFactoryService owlJobFactoryService) {
		this.owlJobFactoryService = owlJobFactoryService;
	}

	public boolean isSystemAutoRunFlag() {
		return systemAutoRunFlag;
	}

	public void setSystemAutoRunFlag(boolean systemAutoRunFlag) {
		this.systemAutoRunFlag = systemAutoRunFlag;
	}

	/**
	 * True when a job log row exists for this job and date. A failed lookup is logged and reported
	 * as not run.
	 */
	public boolean checkRunned(String dataDate) throws Throwable {
		try {
			OwlLoggerKey loggerKey = new OwlLoggerKey(this.getOwlJobId(), dataDate);
			OwlJobLogger log = loggerMapper.selectByPrimaryKey(loggerKey);
			return log != null;
		} catch (Throwable e) {
			logger.error("checkRunned(String)", e);
			return false;
		}
	}

	/**
	 * Every return path gives null; the outcome is recorded only in the job log row and in plugin
	 * events.
	 */
	public ScheduledTaskResult runTask(final String dataDate) throws Throwable {
		final String owlJobid = this.getOwlJobId();
		
		OwlJob owlJob = jobMapper.selectByPrimaryKey(owlJobid);
		
		// 数据库中不自动启动的Job，不允许被系统自动执行
		if(!StringUtil.isY(owlJob.getAutoRegFlag())&&isSystemAutoRunFlag()){
			// A job whose database flag is not Y may still run manually, because this check
			// applies only to system-started runs.
			logger.warn("owlJobId:" + owlJobid+",dataDate:" + dataDate + "  Job在数据库中为不自动启动状态，但被注册为自动执行。");
			return null;
		}
		
		String workDayId = owlJob.getWorkDayId();

		String calendarId = "";

		// 去除NULL值
		if (StringUtil.isNotBlank(workDayId) && !"NULL".equals(workDayId)) {
			// workDayId holds the calendar id after an underscore, so "WD_01" yields calendar
			// "01".
			calendarId = workDayId.split("_")[1];
		}


		OwlJobLogger jobLog = new OwlJobLogger(owlJobid, dataDate);

		String myServerName = null;

		try {
			// If the cluster lookup fails, myServerName stays null, so a configured server name
			// never matches and the job is issued elsewhere.
			myServerName = clusterService.whoAmI().getServerName();
		} catch (Exception e) {
		}

		if(isSystemAutoRunFlag()){
			jobLog.setOprName("system");
		} else {
			jobLog.setOprName(getUserName());
		}

		jobLog.setRunStatus("running");
		// The log is marked running at the start so that other callers see it while this run is
		// still deciding.
		jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.rwjxz", null));

		// 当描述服务器名称为空时，服务器名称字段记录的是当前服务器名称
		// 否则依然会在此串中记录Job描述的服务器名
		jobLog.setServerName(StringUtil.isEmpty(this.getServerName()) ? myServerName : this.getServerName());
		
		jobLog.setHeartTime(DateUtil.getNowTime());
		jobLog.setBeginTime(DateUtil.getNowTime());
		
		try {
			// 如果日志事先不存在则插入，不进行多线程重复操作的判断
			loggerMapper.insertSelective(jobLog);
		} catch (Exception e) {
			// The insert fails when a row already exists for this job and date. Only a caller
			// whose conditional update changes exactly one row continues; any other count ends the
			// call.
			logger.debug("不要重复调用OWL流程---owlJobId:" + owlJobid + ",dataDate:" + dataDate);

			// 如果日志重复的时候，就要进行多线程重复操作的判断
			// 满足更新条件的只能是一个线程，另外的失败
			int count = loggerMapper.updateRunStatusOfWatting(jobLog);
			// 有且只能一个成功
			if (count != 1) {
				logger.warn("不要重复调用OWL流程---owlJobId:" + owlJobid + ",dataDate:" + dataDate);
				return null;
			}
		}

		// 如果Job的描述服务器名不为空，且不是当前服务器，则下发进入指定的执行服务器进行处理(同时记录djob信息)
		if (StringUtil.isNotEmpty(this.getServerName()) && !(this.getServerName().equals(myServerName))) {

			// After a successful issue the log keeps status running with a djob message; after a
			// failed issue it is closed as fail. Either way this server returns without running
			// tasks.
			String djobId = ISSUE_OWL_JOB;

			boolean can = clusterService.canDoDjob(djobId, dataDate, "OWL", owlJobid);

			if (!can) {
				logger.debug("当前下发任务已存在于Djob实例表且正在进行中,不能下发,请稍候再试! djobId:" + djobId + ";dataDate:" + dataDate + ";owlJobId:" + owlJobid + ";myServerName" + myServerName);
				return null;
			}

			boolean issuedDjob = clusterService.issuedDjob(djobId, dataDate, owlJobid, this.getServerName());
			
			if (issuedDjob) {

				jobLog.setTaskId("djob" + MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.fbcg", null));
				loggerMapper.updateByPrimaryKeySelective(jobLog);
				logger.debug("在服务器[" + this.getServerName() + "]发布任务成功---owlJobId:" + owlJobid + ",dataDate:" + dataDate);

			} else {
				
				jobLog.setRunStatus("fail");
				jobLog.setTaskId("djob" + MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.fbsb", null));
				jobLog.setHeartTime(DateUtil.getNowTime());
				jobLog.setEndTime(DateUtil.getNowTime());
				loggerMapper.updateByPrimaryKeySelective(jobLog);

				logger.debug("在服务器[" + this.getServerName() + "]发布任务失败---owlJobId:" + owlJobid + ",dataDate:" + dataDate);
			}

			// 该JOB已经根据服务器名称进行了派发，当前服务器不再执行
			return null;
		}
		
		// Flag N checks the data date itself against the calendar. A non-work day closes the log
		// as fail and stops the run.
		if ("N".equals(owlJob.getHolidayRunFlag())
				&& StringUtil.isNotEmpty(calendarId)) {

			boolean result = workCalendarService.judgeWorkDay("OWL",calendarId, dataDate);
			
			if (!result) {
				jobLog.setRunStatus("fail");
				
				Object[] oa = {dataDate,owlJobid};

				jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.jjrbqdbsy",oa));
				jobLog.setHeartTime(DateUtil.getNowTime());
				jobLog.setEndTime(DateUtil.getNowTime());
				loggerMapper.updateByPrimaryKeySelective(jobLog);

				logger.debug("在服务器[" + this.getServerName() + "]发布任务失败---owlJobId:" + owlJobid + ",dataDate:" + dataDate);

				return null;
			} else {

				jobLog.setTaskId("job" + MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.fbcg", null));
				loggerMapper.updateByPrimaryKeySelective(jobLog);

				logger.debug("在服务器[" + this.getServerName() + "]发布任务成功---owlJobId:" + owlJobid + ",dataDate:" + dataDate);
			}

		} else if ("D".equals(owlJob.getHolidayRunFlag()) && StringUtil.isNotEmpty(calendarId)  && isSystemAutoRunFlag()) {
			// Flag D applies only to system runs and checks today rather than the data date. On a
			// non-work day the log is closed as deferred.
			boolean isWorkDay = workCalendarService.judgeWorkDay("OWL",calendarId, DateUtil.getToday());

			if(!isWorkDay){
				jobLog.setRunStatus("deferred");
				
				Object[] oa = {DateUtil.getToday(),owlJobid};

				jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.jjrbqdzdbp",oa));
				jobLog.setHeartTime(DateUtil.getNowTime());
				jobLog.setEndTime(DateUtil.getNowTime());
				loggerMapper.updateByPrimaryKeySelective(jobLog);
				return null;
			}
			
			/**
			 * 当前工作日是否是第一个工作日
			 */
			boolean isFirstWorkDay = !workCalendarService.judgeWorkDay("OWL",calendarId, DateUtil.getOffsetDay(1));

			if (isFirstWorkDay) {
				
				jobLog.setTaskId("job" + MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.zxsyrwz", null));
				loggerMapper.updateByPrimaryKeySelective(jobLog);

				runDeferredTask(owlJob, calendarId, dataDate);
			}

			jobLog.setTaskId("job" + MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.fbcg", null));
			loggerMapper.updateByPrimaryKeySelective(jobLog);
			logger.debug("在服务器[" + this.getServerName() + "]发布任务成功---owlJobId:" + owlJobid + ",dataDate:" + dataDate);

		} 

		// 在当前服务器执行流程
		logger.debug("开始运行OWL流程---owlJobId:" + owlJobid + ",dataDate:" + dataDate);
		
		// Both fields must be set before any task starts, because task instances read them from
		// this object.
		jobrealStartTime = DateUtil.getNowTime();

		this.dataDate = dataDate;

		try {
			// 获取流程下有序并且能够立即执行的任务
			List<OwlTask> tasks = taskMapper.selectByJobRunnable(owlJobid); 
			while (tasks.size() > 0) {
				// Per-pass counters: r counts running or just-launched tasks, s counts successes
				// and f counts failures.
				int r = 0, s = 0, f = 0;
				// 获取任务中最小的执行顺序(用于判断主线程是强制失败还是失败后继地等待)
				int order = tasks.get(0).getTaskOrder();
				
				boolean cancelling = getCancelStatus(jobLog);
				for (OwlTask task : tasks) {

					OwlTaskLogger taskLog = owlTaskLoggerMapper
							.selectByPrimaryKey(new OwlTaskLoggerKey(owlJobid, task.getTaskId(), dataDate));

					// A missing log means the task never started; checkFail means its dependency
					// check failed. Either makes the task eligible to run unless the job is being
					// cancelled.
					if (taskLog == null || "checkFail".equals(taskLog.getRunStatus())) {
						
						if(cancelling){
							continue;
						}
						
						// 执行顺序为0的任务异步调用
						if (task.getTaskOrder() == 0) {

							// 异步执行此任务，避免多个线程同时启动而重复执行Owl调用
							runOwlTask(task, taskLog);

							r++;
						}
						// 顺序执行的情况更要每次检查作业的取消状态
						else {

							// The cancel state is checked again before each synchronous task, so a
							// cancel takes effect between tasks.
							cancelling = getCancelStatus(jobLog);

							if (cancelling) {
								
								// 如果是顺序任务的情况，则直接跳出遍历任务集合循环
								break;
							}

							// 同步执行此任务
							ResultMsg runResult = runOwlTaskOrder(task, jobLog);

							// 主线程顺序调用出错时记录失败
							if (!runResult.isSuccess()) {
								f++;

								// The first failure ends the sweep, so later tasks in the list are
								// not examined.
								break;// 代表一旦出错，任务的正常逻辑跳出循环
							}
						}
					} else if ("running".equals(taskLog.getRunStatus())) {
						r++;
					} else if ("success".equals(taskLog.getRunStatus())) {
						s++;
					} else if ("fail".equals(taskLog.getRunStatus())) {
						f++;
					} 
				}
				
				// In parallel mode, a cancel ends the job only after no task is still running. For
				// example, with 3 tasks, s=2 and r=0, the job is closed as cancelled. A job whose
				// tasks have all succeeded skips this branch and ends as success.
				if(cancelling && s!=tasks.size() && ((order == 0 && r == 0)  ||  order != 0)){
					// 流程被取消，以失败收场
					jobLog.setRunStatus("fail");
					jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.lcbsgqx", null));
					jobLog.setHeartTime(DateUtil.getNowTime());
					jobLog.setEndTime(DateUtil.getNowTime());
					loggerMapper.updateByPrimaryKeySelective(jobLog);
					break;
				}else if ((order == 0 && s + f == tasks.size()) || order != 0) {
					if (f > 0) {
						jobLog.setRunStatus("fail");
						jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.rwcc", null));
						jobLog.setHeartTime(DateUtil.getNowTime());
						jobLog.setEndTime(DateUtil.getNowTime());
						loggerMapper.updateByPrimaryKeySelective(jobLog);
					} else {
						jobLog.setRunStatus("success");
						jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.rwqbcg", null));
						jobLog.setHeartTime(DateUtil.getNowTime());
						jobLog.setEndTime(DateUtil.getNowTime());
						loggerMapper.updateByPrimaryKeySelective(jobLog);
					}
					break;
				}
				// 流程任务尚未全部结束，更新心跳后等待
				jobLog.setHeartTime(DateUtil.getNowTime());
				loggerMapper.updateByPrimaryKeySelective(jobLog);
				// The config value is in minutes: 10 gives 600000 ms and 2 gives 120000 ms. A
				// value of zero or less falls back to 10 seconds.
				long millis = JesConfig.getConfigValue("OWL.OWL_CHECK_TMIE", 10L) * 60 * 1000;
				if (millis<=0) {
					millis = 10 * 1000;
				}
				Thread.sleep(millis); // 按配置的间隔检测一次结果
			}

			// An empty task list never enters the loop, so the job is closed as success at once.
			if (tasks.size() == 0) {
				jobLog.setRunStatus("success");
				jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.rwqbcg", null));
				jobLog.setHeartTime(DateUtil.getNowTime());
				jobLog.setEndTime(DateUtil.getNowTime());
				loggerMapper.updateByPrimaryKeySelective(jobLog);
			}
			
			 // Fired whenever the loop ends without throwing, including runs that ended as fail or
			 // cancelled.
			 pluginService.forEach(EventPlugin.class, new PluginCaller<EventPlugin>() {

	            	// One context instance serves every plugin in this forEach, and its fields are
	            	// set again before each call.
	            	EventContext eventContext = EventContext.getInstance();

	            	@Override
	                public void call(EventPlugin plugin) {
	                	
	            		eventContext.put("ssId", "OWL");
	            		eventContext.setEventCode("PROCESS_SUCCESS");
	            		eventContext.put("owlJobid", owlJobid);
	            		eventContext.put("dataDate", dataDate);
	            		plugin.jesEvent(eventContext);
	            		
	                }
	            });
			
		} catch (Throwable e) {
			
			 // Any Throwable, including an interrupted sleep, fires PROCESS_FAIL and then closes
			 // the log as fail.
			 pluginService.forEach(EventPlugin.class, new PluginCaller<EventPlugin>() {

	            	EventContext eventContext = EventContext.getInstance();

	            	@Override
	                public void call(EventPlugin plugin) {
	                	
	            		eventContext.put("ssId", "OWL");
	            		eventContext.setEventCode("PROCESS_FAIL");
	            		eventContext.put("owlJobid", owlJobid);
	            		eventContext.put("dataDate", dataDate);
	            		plugin.jesEvent(eventContext);
	            		
	                }
	            });
			
			logger.error("runTask(String)", e);
			jobLog.setRunStatus("fail");
			jobLog.setTaskId(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.lcyc", null)); 
			jobLog.setHeartTime(DateUtil.getNowTime());
			jobLog.setEndTime(DateUtil.getNowTime());
			loggerMapper.updateByPrimaryKeySelective(jobLog);
		}
		logger.debug("运行OWL流程完成---owlJobId:" + owlJobid + ",dataDate:" + dataDate);

		return null;
	}

	/**
	 * Takes the dates from getFirstWorkDay4BeforeHolidays, last to first. It shifts each date by
	 * the job's dayOffset to get a data date, sets that date's job log status to waitting, and
	 * then calls runJob4OwlTask for it.
	 */
	private void runDeferredTask(OwlJob owlJob, String calendarId, String dataDate) throws Throwable {
		List<String> runDates = workCalendarService.getFirstWorkDay4BeforeHolidays("OWL", calendarId, dataDate);
		
		for (int i = (runDates.size() - 1); i >= 0; i--) {
			
			String runDate = runDates.get(i);
			
			String deferredDataDate = DateUtil.getOffsetDay(owlJob
					.getDayOffset().shortValue(), runDate);
			
			OwlJobLogger owlLogger = new OwlJobLogger(owlJob.getJobId(),
					deferredDataDate);
			owlLogger.setRunStatus("waitting");
			loggerMapper.updateByPrimaryKeySelective(owlLogger);
			
			owlJobFactoryService.runJob4OwlTask(owlJob.getJobId(), false,
					deferredDataDate);
		}
	}
	
	// 获取正在执行任务的取消状态，判断是否有该任务应结束还是应继续
	private boolean getCancelStatus(OwlLoggerKey jobLogKey) {
		OwlJobLogger currentLog=  this.loggerMapper.selectByPrimaryKey(jobLogKey);
		
		if(currentLog==null){
			
			logger.warn("找不到日志信息 - jobLogKey="+jobLogKey,new NullPointerException("getCancelStatus:"+jobLogKey));
			
			return true;
		}
		
		if ("cancelling".equals(currentLog.getRunStatus())) {
			return true;
		} else {
			return false;
		}
	}

	// 同步执行顺序任务，依赖检查不成功时等待后重试
	private ResultMsg runOwlTaskOrder(final OwlTask task,
			final OwlJobLogger jobLog) {

		logger.debug("开始[同步]运行OWL任务---owlTaskId:" + task.getTaskId() + ",dataDate:"
				+ this.getDataDate());

		ResultMsg r = null;

		try {
			jobLog.setHeartTime(DateUtil.getNowTime());
			loggerMapper.updateHeartTime(jobLog);
		} catch (Exception e) {
			// 心跳更新失败不影响任务执行
		}

		while (true) {

			// A fresh task instance is created for each attempt.
			AbstractTask taskInstance = AbstractTaskFactory.createTask(task.getTaskType());

			r = taskInstance.owlRunTask(this, task, true);

			if (r.isSuccess()) {
				break;
			} else {

				String msg = (String) r.getMessage();

				if (msg != null && msg.startsWith(TaskStatus.checkFail.toString())) { // 根据状态字段确定任务状态。

					logger.info("依赖检查不成功,5分钟后重试,owlTaskId:" + task.getTaskId() + ",dataDate:" + this.getDataDate());

					// 判定当前Job是否已经被取消
					boolean cancelling = getCancelStatus(jobLog);

					if (cancelling) {

						logger.info("依赖检查不成功,同时Job被取消Task也被取消,owlTaskId:" + task.getTaskId() + ",dataDate:" + this.getDataDate());

						break;
					}

					try {
						long millis = JesConfig.getConfigValue("OWL.OWL_CHECK_TMIE", 10L) * 60 * 1000;
						if (millis<=0) {
							millis = 10 * 1000;
						}
						Thread.sleep(millis);
						// The heartbeat is written after each wait, so the job log shows progress
						// during long dependency waits.
						jobLog.setHeartTime(DateUtil.getNowTime());
						loggerMapper.updateHeartTime(jobLog);
					} catch (InterruptedException e) {
						// 等待被中断时直接进入下一次检查
					}

					cancelling = getCancelStatus(jobLog);

					if (cancelling) {

						logger.info("依赖检查不成功,同时Job被取消Task也被取消,owlTaskId:" + task.getTaskId() + ",dataDate:" + this.getDataDate());

						break;
						
					}
				}else{
					
					break;
				}
			}
		}

		logger.debug("运行OWL任务完成----owlTaskId:" + task.getTaskId() + ",dataDate:" + this.getDataDate());

		return r;
	}

	// 起异步线程运行
	private void runOwlTask(final OwlTask task, OwlTaskLogger taskLog) {

		logger.debug("开始调度[异步执行]OWL任务---owlTaskId:" + task.getTaskId() + ",dataDate:"
				+ this.getDataDate());
		
		final AbstractTask taskInstance = AbstractTaskFactory.createTask(task.getTaskType());
		
		final OwlRuntimeJob runtimeJob = this;
		
		if(taskLog == null){
			
			taskLog = new OwlTaskLogger(owlJobId, task.getTaskId(), dataDate);
			taskLog.setRunStatus(TaskStatus.checkFail.toString()); // 根据状态字段确定任务状态。
			taskLog.setBeginTime(OwlRuntimeJob.WAITTING_THREAD_BY_BEGIN_TIME);
			
			
			WAITTING_THREAD_TASK_SET.add(StringUtil.safeJoin(task.getTaskId(),this.getDataDate()));
			
			taskLog.setErrorMsg(MessagesSupport.getLoggerMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.zxddxczy", null));
			
			try {
				
				owlTaskLoggerMapper.insertSelective(taskLog);
				
			} catch (Exception e) { // 线程全局控制，避免重复插入相同的时点任务在日志表中。
				
				logger.debug("停止调度[异步执行]OWL任务，任务已启动---owlTaskId:" + task.getTaskId() + ",dataDate:"
						+ this.getDataDate());
				
				return;
			}
		}else{
			
			if(WAITTING_THREAD_TASK_SET.contains(StringUtil.safeJoin(task.getTaskId(),this.getDataDate()))){
				
				logger.debug("停止调度[异步执行]OWL任务，任务已启动---owlTaskId:" + task.getTaskId() + ",dataDate:"
						+ this.getDataDate());
				
				return;
			}
		}

		asynRunner.runOwl(new Runnable() {

			@Override
			public void run() {
				
				logger.debug("[异步]运行OWL任务开始---owlTaskId:" + task.getTaskId() + ",dataDate:"
						+ runtimeJob.getDataDate());

				// The key is removed before the task runs, so the next poll can schedule the task
				// again if this run ends in checkFail.
				WAITTING_THREAD_TASK_SET.remove(StringUtil.safeJoin(task.getTaskId(),OwlRuntimeJob.this.dataDate));
				
				taskInstance.owlRunTask(runtimeJob, task, true);

				logger.debug("[异步]运行OWL任务完成---owlTaskId:" + task.getTaskId() + ",dataDate:"
						+ runtimeJob.getDataDate());
			}
		}, "OWL-TASK [owlTaskId:" + task.getTaskId() + ",dataDate:" + this.getDataDate() + "]");

		logger.debug("完成调度[异步执行]OWL任务---owlTaskId:" + task.getTaskId() + ",dataDate:"
				+ this.getDataDate());
	}

	/**
	 * A no-op; runTask writes its job logs itself.
	 */
	public void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable {
		// do nothing
	}

	@Override
	public EasyMap<String, String> checkErrorInfo(String dataDate) throws Throwable {
		return null;
	}

	@Override
	public int getOffsetDay() {
		
		OwlJob owlJob = jobMapper.selectByPrimaryKey(owlJobId);
		
		if (owlJob == null) {
			// When the job row is missing, the inherited offset is used.
			return super.getOffsetDay();
		}
		
		int offsetDay = owlJob.getDayOffset().shortValue();

		String workDayId = owlJob.getWorkDayId();

		String calendarId="";
		// 去除NULL值
		if (StringUtil.isNotBlank(workDayId) && !"NULL".equals(workDayId)) {
			calendarId = workDayId.split("_")[1];
		}
		
		logger.debug("getOffsetDay===owlJobId:"+owlJobId+",calendarId:"+calendarId+",offsetDay:"+offsetDay);

		if ("N".equals(owlJob.getHolidayRunFlag())
				&& StringUtil.isNotEmpty(calendarId)
				&& "D".equals(owlJob.getJobFreq())) {
			boolean result = workCalendarService.judgeWorkDay("OWL",
					calendarId, DateUtil.getToday());

			logger.debug("getOffsetDay===owlJobId:"+owlJobId+","+DateUtil.getToday()+",judgeWorkDay:"+result);
			
			if (result && offsetDay > 0) {

				int newOffset = 0;

				while (offsetDay > 0 && newOffset < 30) {

					newOffset++;

					String offsetDay2 = DateUtil.getOffsetDay(newOffset);

					if (workCalendarService.judgeWorkDay("OWL",
							calendarId, offsetDay2)) {
						offsetDay--;
						logger.debug("getOffsetDay===owlJobId:"+owlJobId+","+offsetDay2+",judgeWorkDay:"+result);
					}
				}
				
				logger.debug("getOffsetDay===owlJobId:"+owlJobId+","+DateUtil.getToday()+",getOffsetDay:"+newOffset);

				super.setOffsetDay(newOffset);

				return newOffset;
				
			} else {
				// A non-work today, or a stored offset of zero or less, gives offset 0.
				super.setOffsetDay(0);

				return 0;
			}

		}
	
		super.setOffsetDay(offsetDay);

		return offsetDay;
	}

}
