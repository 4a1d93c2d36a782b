/*
 * Serves the flow (job) admin screens through Spring request mappings, each selected by its URL
 * plus an "f" parameter. The page handlers render templates under vm/ into a "content" entry for
 * the "nojsp" view. The ajax handlers list, save and delete jobs and their task links through
 * OwlJobService, and start runs through OwlJobFactoryService. Saving a job and adding tasks both
 * clear the job's existing task links before writing new ones, so the list a caller sends replaces
 * the old one rather than adding to it. The manual launch check reads the job and task log mappers
 * to decide whether a run may start at once.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.ioc.s.owl.OwlJobService;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.WorkCalendarService;
import jes.sys.entity.owl.OwlJob;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlJobTask;
import jes.sys.entity.owl.OwlJobTaskKey;
import jes.sys.entity.owl.OwlLoggerKey;
import jes.sys.entity.owl.OwlTaskLogger;
import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程管理
 */
@Controller
public class OwlJobManagerController {

	private static final Logger logger = Logger.getLogger(OwlJobManagerController.class);
	@Autowired
	private OwlJobService jobService;
	@Autowired
	private OwlJobFactoryService jobFactoryService;
	@Autowired
	private OwlTaskLoggerMapper taskLoggerMapper;
	@Autowired
	private OwlJobLoggerMapper loggerMapper;
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	@Autowired
	private WorkCalendarService workCalendarService;

	/**
	 * Renders the full job management page with onlyRun false; runjob4bus serves the same URL and
	 * template but differs in its "f" parameter.
	 */
	@RequestMapping(value = "owlJob.do", params = { "f=OWL.0103" })
	public String forOwlJob(ModelMap mm) {
		EasyMap<String, Object> map = new EasyMap();
		map.putValue("", "");
		// The arguments are evaluated before the chained putValue calls, so the script template is
		// merged while the map holds only the entry above; envType is added afterwards and is seen
		// only by owlJob.vm.
		map.putValue("checkDependFunction", TextTemplateUtil.mergingByClassPath("/vm/pub/checkDependFunction.js", map)).putValue("envType", isShowDet());
		map.putValue("onlyRun", false);
		map.putValue("ssId", "OWL");
		map.putValue("freqList", StringUtil.jsonFromObject(FrequenceType.getAllIdName()));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlJob.vm", map));
		return "nojsp";
	}

	@RequestMapping(value = "getWorkCalendars.ajax", params = { "f=OWL.0103" })
	@ResponseBody
	public Object getWorkCalendars(@RequestParam("ssId") String ssId) {
		List<Map<String, Object>> workCalendars = workCalendarService.getWorkCalendars(ssId);
		return workCalendars;
	}

	/**
	 * Same page as forOwlJob but with onlyRun true and without the ssId entry, so the template
	 * gets a different set of values.
	 */
	@RequestMapping(value = "owlJob.do", params = { "f=OWL.0201" })
	public String runjob4bus(ModelMap mm) {
		EasyMap<String, Object> map = new EasyMap();
		map.putValue("", "");
		map.putValue("checkDependFunction", TextTemplateUtil.mergingByClassPath("/vm/pub/checkDependFunction.js", map)).putValue("envType", isShowDet());
		map.putValue("onlyRun", true);
		map.putValue("freqList", StringUtil.jsonFromObject(FrequenceType.getAllIdName()));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlJob.vm", map));
		return "nojsp";
	}

	/**
	 * 获得所有服务器信息
	 * 
	 * @return {"serverName":"xxname"}
	 */
	@ResponseBody
	@RequestMapping(value = "getAllServerName.ajax", params = { "f=OWL.0103" })
	public List<Map<String, String>> getAllServerName() {
		List<Map<String, String>> names = clusterRegMapper.getServerNameList();
		// The localized "any server" label goes at index 0 as a pseudo server; saveJob turns this
		// exact text back into a null server name.
		Map<String, String> anyServer = MapUtil.mapAnything("serverName", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.ryfwq", null, "任意服务器", null));
		names.add(0, anyServer);
		return names;
	}

	/**
	 * 列出流程列表
	 * 
	 */
	@ResponseBody
	@RequestMapping(value = "listJobs.ajax", params = { "f=OWL.0103.list" })
	public HashMap<String, Object> listJobs(@RequestParam("start")
	int start, @RequestParam("limit")
	int limit, @RequestParam
	Map<String, String> map) {
		// The map holds every request parameter, start and limit included, and is passed as the
		// filter to both the page query and the count query.
		List<OwlJob> jobs = jobService.getJobByPage(start, limit, map);
		int count = jobService.getCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("jobs", jobs);
		hashMap.put("total", count);
		return hashMap;
	}

	/**
	 * 新增/修改流程信息
	 */
	@ResponseBody
	@RequestMapping(value = "saveJob.ajax", params = { "f=OWL.0103.save" })
	public Object saveJob(OwlJob job, @RequestParam("taskType")
	String taskType, @RequestParam("taskIds")
	List<String> taskIds, @RequestParam("runnableFlags")
	List<String> runnableFlags) {
		Map<String, Object> m = new HashMap<String, Object>();
		try {
			// Looked up with the same key and default as in getAllServerName, so choosing the
			// first list entry stores no server name.
			String anyServerName = MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.ryfwq", null, "任意服务器", null);
			if (anyServerName.equals(job.getServerName())) {
				job.setServerName(null);
			}
			String jobId = job.getJobId();
			// An existing row for the job ID selects update; otherwise the job is inserted.
			OwlJob findJob = jobService.selectByPrimaryKey(jobId);
			int result = 0;
			job.setMidifyDt(DateUtil.getNowTime());
			job.setMidifyUser(LoginManager.getLogin().getUserId());

			if (findJob != null) {
				result = jobService.update(job);
			} else {
				result = jobService.insert(job);
			}

			// The task links are cleared and rebuilt whatever count update or insert returned.
			jobService.removeJobTaskRelations(jobId);

			// Rebuild the task links in list order. taskIds and runnableFlags are parallel by
			// index; a task with no flag at its index counts as one with a blank flag. For taskIds
			// [a,b,c], taskType "0" gives every task order 0; any other taskType gives orders 1,2,3.
			for (short i = 0; i < taskIds.size(); i++) {
				OwlJobTask jt = new OwlJobTask();
				jt.setJobId(jobId);
				jt.setTaskId(taskIds.get(i));
				if ("0".equals(taskType)) {
					jt.setTaskOrder((short) 0);
				} else {
					jt.setTaskOrder((short) ((i) + 1));
				}
				String flag = i < runnableFlags.size() ? runnableFlags.get(i) : null;
				// An empty or missing flag defaults to "Y", so a request with only taskIds marks
				// every task runnable.
				if (StringUtil.isEmpty(flag)) {
					jt.setRunnableFlag("Y");
				} else {
					jt.setRunnableFlag(flag);
				}
				jobService.addJobTaskRelation(jt);
			}

			// Only a count of exactly 1 reports success; any other count reports failure, although
			// the task links have already been rewritten by then.
			if (result == 1) {
				m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.bcsb", null, "此流程保存成功", null));
			} else {
				m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.bccg", null, "此流程保存失败", null));
			}
			return m;
		} catch (Exception e) {
			logger.error("save error：保存流程信息失败", e);
			// Any exception returns its message under "failure", in the same shape the page reads
			// on a normal failure.
			m.put("failure", e.getMessage());
			return m;
		}
	}

	/**
	 * 删除流程
	 */
	@ResponseBody
	@RequestMapping(value = "removeJob.ajax", params = { "f=OWL.0103.remove" })
	public Object removeJob(@RequestParam("jobIds")
	String jobIds) {
		try {
			int ok = 0;
			int oks = 0;
			// Handles a comma-separated ID list one ID at a time. For "a,b", where b's delete
			// returns a negative count, job a is already gone when the error message comes back.
			String[] jIds = jobIds.split(",");
			for (String jId : jIds) {
				ok = jobService.removeJob(jId);
				oks = jobService.removeJobTaskRelations(jId);// 删除流程与任务之间的关系
				// The link result is checked before the job result, so when both are negative the
				// task-link message is the one returned.
				if (oks < 0) {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.sclcdrwsb", null, "删除流程的任务失败", null);
				} else {
					if (ok < 0) {
						return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.sclcsb", null, "删除流程信息失败", null);
					}
				}
			}
			return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.sclccg", null, "删除流程信息成功", null);
		} catch (Exception e) {
			logger.error("delete error：删除流程信息失败", e);
			// Returns the exception's cause when it has one, otherwise the exception itself, as
			// text in place of a message.
			String errStr = String.valueOf(e.getCause() != null ? e.getCause() : e);
			return errStr;

		}

	}

	/**
	 * 为流程添加任务
	 */
	@ResponseBody
	@RequestMapping(value = "addJobTaskRelation.ajax", params = { "f=OWL.0103.addRelation" })
	public String addJobTaskRelation(@RequestBody
	List<OwlJobTask> jobTasks) {
		try {
			// The job ID is taken from the first element only, and every element is assumed to
			// belong to that job; an empty list throws here and the exception text is returned.
			String jobId = jobTasks.get(0).getJobId();
			// 先清空该流程下所有任务
			jobService.removeJobTaskRelations(jobId);
			int ok = 0;
			for (OwlJobTask jobTask : jobTasks) {
				ok = jobService.addJobTaskRelation(jobTask);
				if (ok < 0) {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.wlctjrwsb", null, "为流程添加任务失败", null);
				}
			}
			return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.wlctjrwcg", null, "为流程添加任务成功", null);
		} catch (Exception e) {
			logger.error("adding task to the process error ：为流程添加任务失败", e);
			String errStr = String.valueOf(e.getCause() != null ? e.getCause() : e);
			return errStr;
		}

	}

	/**
	 * 查询流程任务的关联信息
	 */
	@ResponseBody
	@RequestMapping(value = "getJobTaskRelation.ajax", params = { "f=OWL.0103.queryRelation" })
	public List<OwlJobTask> getJobTaskRelation(@RequestParam("jobId")
	String jobId) {
		return jobService.getJobTaskRelation(jobId);
	}

	@ResponseBody
	@RequestMapping(value = "removeJobTaskRelation.ajax", params = { "f=OWL.0103.removeRelation" })
	public String removeJobTaskRelation(@RequestBody
	OwlJobTaskKey jobTaskKey) {
		try {
			// A link that does not exist is not an error: it gets the same success message as a
			// deleted one.
			OwlJobTask jobTask = jobService.selectByPrimaryKey(jobTaskKey);
			if (jobTask != null) {
				int ok = jobService.removeJobTaskRelation(jobTaskKey);
				if (ok < 0) {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.wlcscrwsb", null, "为流程删除任务失败", null);
				} else {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.wlcscrwcg", null, "为流程删除任务成功", null);
				}
			} else {
				return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.wlcscrwcg", null, "为流程删除任务成功", null);
			}
		} catch (Exception e) {
			logger.error("adding task to the process error：为流程添加任务失败", e);
			String errStr = String.valueOf(e.getCause() != null ? e.getCause() : e);
			return errStr;
		}
	}

	/**
	 * 手工跑数检查:
	 * 1、该数据日期没有流程日志时，直接启动流程；
	 * 2、流程正在运行或取消中时，返回对应状态；
	 * 3、否则返回流程下每个任务是否跑过及其运行状态和错误信息。
	 */
	@ResponseBody
	@RequestMapping(value = "manualLaunchCheck.ajax", params = { "f=OWL.0103.launch" })
	public Map<String, Object> manualLaunchCheck(@RequestParam("jobId")
	String jobId, @RequestParam("dataDate")
	String dataDate) {
		// The job log is keyed by job ID plus data date, so each date has its own run history.
		OwlLoggerKey loggerKey = new OwlLoggerKey(jobId, dataDate);
		OwlJobLogger log = loggerMapper.selectByPrimaryKey(loggerKey);
		Map<String, Object> msg = new HashMap<String, Object>();
		// With a log present, nothing is started: "running" and "cancelling" are echoed back, and
		// any other status returns "fail" with per-task details for the user to choose how to
		// rerun.
		if (log != null) {
			String runStatus = log.getRunStatus();
			if ("running".equals(runStatus)) {
				msg.put("success", "running");
			} else if ("cancelling".equals(runStatus)) {
				msg.put("success", "cancelling");
			} else {
				msg.put("success", "fail");
				List<OwlTaskLogger> taskLoggers = taskLoggerMapper.selectByJob(loggerKey);
				// Indexed by task ID so each linked task can be matched to its log; if two logs
				// share a task ID, the later one in the list wins.
				Map<String, OwlTaskLogger> taskLoggerMap = new HashMap<String, OwlTaskLogger>();
				for (OwlTaskLogger tl : taskLoggers) {
					taskLoggerMap.put(tl.getTaskId(), tl);
				}
				List<OwlJobTask> jobTasks = jobService.getJobTaskRelation(jobId);
				List<Map<String, String>> list = new LinkedList<Map<String, String>>();
				for (OwlJobTask task : jobTasks) {
					Map<String, String> map = new HashMap<String, String>();
					String taskId = task.getTaskId();
					map.put("taskId", taskId);
					OwlTaskLogger taskLogger = taskLoggerMap.get(taskId);
					// A linked task with no log for this date is reported as never run and gets no
					// status or error fields.
					if (StringUtil.isEmpty(taskLogger)) {
						map.put("hasRun", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.wpg", null, "未跑过", null));
					} else {
						map.put("hasRun", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.pg", null, "跑过", null));
						map.put("runStatus", taskLogger.getRunStatus());
						map.put("errorMsg", taskLogger.getErrorMsg());
						map.put("errorStackInfo", taskLogger.getErrorStackInfo());
					}
					list.add(map);
				}
				msg.put("message", list);
			}
		} else {
			// No log for this date means the job has never run for it, so it starts at once with
			// resume set to true.
			jobFactoryService.munualRunJob(jobId, true, dataDate);
			msg.put("success", "success");
		}
		return msg;
	}

	/**
	 * 手工注册上来的job
	 * 
	 * @param resume 是否从断点处继续跑
	 * @param jobId 流程 Id
	 * @param dataDate 数据日期
	 */
	@ResponseBody
	@RequestMapping(value = "manualLaunchJob.ajax", params = { "f=OWL.0103.launch" })
	public String manualLaunchJob(@RequestParam("resume")
	Boolean resume, @RequestParam("jobId")
	String jobId, @RequestParam("dataDate")
	String dataDate) {

		// Starts unconditionally with the caller's resume choice; unlike manualLaunchCheck it does
		// not look at existing logs.
		jobFactoryService.munualRunJob(jobId, resume, dataDate);
		return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobManagerController.yzclc", null, "已经注册流程", null);
	}

	/**
	 * Returns every job without paging or filters.
	 */
	@ResponseBody
	@RequestMapping(value = "listAllJobs.ajax", params = { "f=OWL.0103.allList" })
	public List<OwlJob> listJobs() {
		return jobService.listJobs();
	}

	/**
	 * Returns false only when JES_ENV_TYPE is exactly "DEV" or "TEST"; "PROD" or any other value
	 * gives true, and the result reaches the page as envType.
	 */
	private boolean isShowDet() {
		String envType = JesConfig.getConfigValue("JES_ENV_TYPE");
		if (envType.equals("DEV") || envType.equals("TEST")) {
			return false;
		}
		return true;
	}

}
