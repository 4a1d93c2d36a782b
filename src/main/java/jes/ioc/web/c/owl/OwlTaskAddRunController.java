/*
 * Serves the task re-run page and its ajax calls: listing candidate tasks, launching a re-run of
 * one task over a range of data dates, and deleting run records. taskAddRun wires an OwlRuntimeJob
 * with the injected mappers and services and clears old task logs for the range. It then hands the
 * per-date loop to AsynRunner as a Runnable and returns a generated job id. Each launch is
 * recorded in the audit log through owlAuditLog. Many injected fields exist only to be passed into
 * the runtime job.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlFilePathMapper;
import jes.ioc.dao.owl.OwlFtpServerMapper;
import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.dao.owl.OwlJobTaskMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.ioc.dao.owl.OwlTaskMapper;
import jes.ioc.s.owl.CheckOkFileStatusService;
import jes.ioc.s.owl.OwlFilePathService;
import jes.ioc.s.owl.OwlTaskLoggerService;
import jes.ioc.s.owl.OwlTaskService;
import jes.pub.entity.AuditLog;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.DependInfoMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.WorkCalendarService;
import jes.sys.commons.owl.AbstractTask;
import jes.sys.commons.owl.AbstractTaskFactory;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.utils.DateUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlTaskAddRunController {
	private static final Logger logger = Logger
			.getLogger(OwlTaskAddRunController.class);

	@Autowired
	private OwlTaskService taskService;

	@Autowired
	private CheckOkFileStatusService checkOkFileStatusService;

	@Autowired
	private OwlFilePathService owlFilePathService;

	@Autowired
	private OwlFilePathMapper owlFilePathMapper;

	@Autowired
	private DependInfoMapper dependInfoMapper;

	@Autowired
	private DependService dependService;

	@Autowired
	private OwlTaskLoggerMapper owlTaskLoggerMapper;
	
	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired
	private ClusterService clusterService;
	
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	
	@Autowired
	private OwlFtpServerMapper ftpServerMapper;
	
	@Autowired
	private OwlJobTaskMapper jobTaskMapper;
	
	@Autowired
	private OwlTaskMapper taskMapper;
	
	@Autowired
	private OwlJobLoggerMapper loggerMapper;
	
	@Autowired
	private WorkCalendarService workCalendarService;
	
	@Autowired
	private OwlTaskLoggerService taskLoggerService;

	@Autowired
	private OwlJobMapper jobMapper;
	
	@Autowired
	private AuditLogMapper auditLogMapper;

	@RequestMapping(value = "owlTaskAddRun.do", params = { "f=*.0110" })
	public String forOwlTask(
			ModelMap mm,
			@RequestParam(value = "preTaskId", required = false, defaultValue = "all") String preTaskId) {

		EasyMap<String, String> easyMap = new EasyMap<String, String>();
		easyMap.putValue("", "");
		// Java evaluates the chained putValue for preTaskId before the merge argument, so
		// checkDependFunction.js already sees preTaskId; its merged text is then stored back so
		// owlTaskAddRun.js can embed it.
		easyMap.putValue("preTaskId", preTaskId).putValue(
				"checkDependFunction",
				TextTemplateUtil.mergingByClassPath(
						"/vm/pub/checkDependFunction.js", easyMap));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath(
				"vm/owl/owlTaskAddRun.js", easyMap));
		return "nojsp4js";
	}

	@ResponseBody
	@RequestMapping(value = "listTasks.ajax", params = { "f=*.0110" })
	public HashMap<String, Object> listTasks(
			@RequestParam Map<String, String> map,
			@RequestParam("start") final int start,
			@RequestParam("limit") final int limit) {
		// start and limit page the task list. The same parameter map, which also holds start,
		// limit and f, filters the separate count returned as total.
		List<OwlTask> tasks = taskService
				.getTaskByPreTaskId(start, limit, map);
		int count = taskService.getCountByPreTaskId(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("tasks", tasks);
		hashMap.put("total", count);
		return hashMap;
	}

	/**
	 * 任务补跑
	 */
	@ResponseBody
	@RequestMapping(value = "taskAddRun.ajax", params = { "f=OWL.0110" })
	public ResultMsg taskAddRun(@RequestBody final OwlTask owlTask,
			@RequestParam("startDataDate") String startDataDate,
			@RequestParam("endDataDate") String endDataDate,
			@RequestParam("freq") String freq,
			@RequestParam("checkDepend") final Boolean checkDepend) {
		try {
			// The job id is addRun followed by the current epoch milliseconds; it is returned to
			// the caller and names the runtime job for every date in this run.
			String jobId = "addRun" + String.valueOf(System.currentTimeMillis());
			// Expands the range into the data dates implied by freq; the order of this list is the
			// order in which the dates run below.
			final List<String> dates = Frequence.getAllDataDate(startDataDate,
					endDataDate, freq);
					
			final AbstractTask task = AbstractTaskFactory.createTask(owlTask
					.getTaskType());
			// One OwlRuntimeJob is shared by all dates of the run and its data date is overwritten
			// before each one, so the dates must run one after another, as the loop below does.
			final OwlRuntimeJob owlRuntimeJob = new OwlRuntimeJob();
			owlRuntimeJob.setOwlJobId(jobId);
			owlRuntimeJob.setJobTaskMapper(jobTaskMapper);
			owlRuntimeJob.setLoggerMapper(loggerMapper);
			owlRuntimeJob.setTaskMapper(taskMapper);
			owlRuntimeJob.setOwlTaskLoggerMapper(owlTaskLoggerMapper);
			owlRuntimeJob.setCheckOkFileStatusService(checkOkFileStatusService);
			owlRuntimeJob.setOwlFilePathMapper(owlFilePathMapper);
			owlRuntimeJob.setDependService(dependService);
			owlRuntimeJob.setOwlTaskLoggerMapper(owlTaskLoggerMapper);
			owlRuntimeJob.setAsynRunner(asynRunner);
			owlRuntimeJob.setClusterService(clusterService);
			owlRuntimeJob.setJdbcSupportDAO(jdbcSupportDAO);
			owlRuntimeJob.setFtpServerMapper(ftpServerMapper);
			owlRuntimeJob.setJobMapper(jobMapper);
			owlRuntimeJob.setWorkCalendarService(workCalendarService);
			String taskId = owlTask.getTaskId();
			// 日期过多时按任务整体清理旧日志，否则按数据日期清理
			if (dates.size() > 900) {
				owlTaskLoggerMapper.deleteByTaskId(taskId);
			}else{
				// Dates are joined with ',' between them, e.g. d1, d2, d3 become d1','d2','d3. The
				// delete is then passed as a text expression with an array of alternating names
				// and bound objects.
				String datesJoin = StringUtils.join(dates, "','");
				SafeUtil.executeQuietly("owlTaskLoggerMapper.deleteByTaskIdAndDataDate(taskId,datesJoin);", new Object[] { "owlTaskLoggerMapper",owlTaskLoggerMapper,"taskId",taskId,"datesJoin",datesJoin });
			}
			// The loop stops at the first date whose result is not a success, and later dates are
			// not attempted.
			asynRunner.run(new Runnable() {
				public void run() {
					for (String date : dates) {
						//设置数据时间
						owlRuntimeJob.setDataDate(date);
						// each date runs on a fresh task instance, as OwlRuntimeJob does per attempt
						ResultMsg r = AbstractTaskFactory.createTask(owlTask.getTaskType()).owlRunTask(owlRuntimeJob, owlTask, checkDepend);
						if(!r.isSuccess()){
							break;
						}
					}
				}
			});
			// The audit entry and the returned success do not depend on how the date runs turn
			// out, since r is only used to break the loop.
			owlAuditLog(owlTask,startDataDate, endDataDate, freq);
			return new ResultMsg(true,jobId);
		} catch (Throwable e) {
			logger.error("任务补跑失败！！！", e);
			return ResultMsg.getFailureOnly();
		}

	}

	
	/**
	 * 记录审计日志
	 */
	public void owlAuditLog(OwlTask owlTask, String startDataDate, String endDataDate,String freq){
		// Builds the audit text from a message key formatted with task id, start date, end date
		// and frequency, and stores that same text as both content and object key. The operation
		// type comes from a second key and the user from the current login.
		AuditLog log = new AuditLog();
		String[] args = new String[] { owlTask.getTaskId(),startDataDate,endDataDate,freq };
		String objKey = MessagesSupport.getLoggerMessage("owl.src.jes.ioc.web.c.owl.OwlTaskAddRunController.rwbpmsg", args);
		log.setOperType(MessagesSupport.getLoggerMessage("owl.src.jes.ioc.web.c.owl.OwlTaskAddRunController.rwbp",null));
		log.setOperDateTime(DateUtil.getNowTime());
		log.setSsId("OWL");
		log.setOperUser(LoginManager.getUserId());
		log.setOperObject("owlTask");
		log.setOperContent(objKey);
		log.setOperObjectKey(objKey);
		auditLogMapper.insert(log);
		
	}
	
	@ResponseBody
	@RequestMapping(value = "deleteRunJobByTaskId.ajax", params = { "f=OWL.0110" })
	public boolean deleteRunJobByTaskId(@RequestParam("taskIds") List<String> taskIds){
		// Spring binds the taskIds parameter into the list, and the service's boolean is returned
		// as the body.
		return taskLoggerService.deleteRunJobByTaskId(taskIds);
	}
}
