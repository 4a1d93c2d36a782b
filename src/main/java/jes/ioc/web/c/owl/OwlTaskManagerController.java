/*
 * Serves the task-management screen and its ajax calls: rendering the page, listing, adding,
 * updating and removing tasks, managing task dependencies, listing data sources, moving tasks to a
 * subsystem, and test-running a task. Each handler delegates to a mapper or service and turns the
 * row count or exception into a small map or string for the front end, with messages looked up by
 * key with a Chinese fallback. Add and update encrypt the password embedded between two '#' in the
 * file name before saving. The test run builds an OwlRuntimeJob by hand from the injected mappers
 * and services, in place of a scheduled job.
 */
package jes.ioc.web.c.owl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.dao.owl.OwlExtractTemplateMapper;
import jes.ioc.dao.owl.OwlFilePathMapper;
import jes.ioc.dao.owl.OwlFtpServerMapper;
import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.dao.owl.OwlJobTaskMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.ioc.dao.owl.OwlTaskMapper;
import jes.ioc.s.owl.CheckOkFileStatusService;
import jes.ioc.s.owl.OwlFilePathService;
import jes.ioc.s.owl.OwlJobService;
import jes.ioc.s.owl.OwlTaskService;
import jes.pub.entity.DependInfo;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.DependInfoMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.PluginService;
import jes.sys.commons.owl.AbstractTask;
import jes.sys.commons.owl.AbstractTaskFactory;
import jes.sys.entity.owl.AfterTaskRun;
import jes.sys.entity.owl.OwlExtractTemplate;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.third.DESEncrypter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * OwlTaskManagerController for addDepend join OwlTaskManager
 * 
 *
 */
@Controller
public class OwlTaskManagerController {
	
	private static final Logger logger = LoggerFactory.getLogger(OwlTaskManagerController.class);
	@Autowired
	private OwlExtractTemplateMapper owlExtractTemplateMapper;
	@Autowired
	private OwlTaskService taskService;
	@Autowired
	private OwlJobService jobService;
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
	private OwlJobMapper jobMapper;
	@Autowired
	private OwlTaskMapper taskMapper;
	@Autowired
	private OwlJobLoggerMapper loggerMapper;
    @Autowired
    private PluginService pluginService;

	/**
	 * Runs once after injection, so the AfterTaskRun plugin type is registered before any request
	 * reaches the handlers.
	 */
	@PostConstruct
	public void registerPlugin() {
        pluginService.register(AfterTaskRun.class);
	}

	/**
	 * for OWL0104
	 */
	@RequestMapping(value = "owlTask.do", params = "f=OWL.0104")
	public String forOwlTask(ModelMap mm) {
		EasyMap<String, Object> easyMap = new EasyMap<String, Object>();
		// The template gets the flag as the string "true" in a development or test environment,
		// and "false" otherwise.
		easyMap.putValue("devEnv", String.valueOf(JesConfig.isDevEnv() || JesConfig.isTestEnv()));
		easyMap.putValue("dependList", dependInfoMapper.getDependTypeList());
		
		// The merged page is put under "content" and handed to the generic "nojsp" view rather
		// than to a JSP of its own.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlTask.vm", easyMap));
		return "nojsp";
	}
	

	/**
	 * 根据条件查询依赖信息
	 * 
	 * @param taskId
	 *            任务Id
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getDependInfoList.ajax", params = "f=OWL.0104.getDependInfoList")
	public List<DependInfo> getDependInfoList(@RequestParam("taskId") String taskId) {
		// Dependencies are keyed by system "OWL", the task id and the type "TASK"; removeTask
		// deletes by the same three keys.
		return dependInfoMapper.selectBy3Key("OWL",taskId, "TASK");
	}

	/**
	 * 任务完成标识ID列表
	 */
	@ResponseBody
	@RequestMapping(value = "flagIdList.ajax", params = "f=OWL.0104")
	public List<Map<String, Object>> getFlagIdList(@RequestParam("sql") String sql) {
		return dependService.getFlagIdList(sql);
	}

	/**
	 * 增加依赖信息
	 * 
	 * @param dependInfo
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "addDepend.ajax", params = "f=OWL.0104.addDepend")
	public Object addDepend(DependInfo dependInfo) {
		Map<String, Object> m = new HashMap<String, Object>();
		String taskId = dependInfo.getBusId();
		OwlTask findTask = taskService.selectByPrimaryKey(taskId);
		// A dependency may only point at a saved task, so an unknown busId is refused before the
		// dependency table is touched.
		if (findTask == null) {
			m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.xbcztj", null,
			        "请先保存任务再添加依赖", null));
			return m;
		}
		// The lookup uses the whole submitted object as the key, so an identical dependency is
		// reported as already added and not inserted twice.
		DependInfo findDepend = dependInfoMapper.selectByPrimaryKey(dependInfo);
		if (findDepend != null) {
			m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.ylytj", null,
			        "该依赖已经添加", null));
			return m;
		}
		try {
			int result = dependInfoMapper.insertSelective(dependInfo);// 执行插入，返回影响行数
			// Only exactly one inserted row counts as success; zero or more rows are reported as a
			// failure.
			if (result == 1) {
				m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.ylbccg", null,
				        "此依赖保存成功", null));// 返回成功给前端
			} else {
				m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.ylbcsb", null,
				        "此依赖保存失败", null));// 返回失败给前端
			}
			return m;
		} catch (Exception e) {
			logger.error("save error-保存依赖信息失败", e);// 控制台输出异常
			String errStr = e.getCause().toString();
			m.put("failure", errStr);// 返回异常信息
			return m;
		}
	}

	/**
	 * 删除依赖信息
	 * 
	 * @param dependInfo
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "removeDepend.ajax", params = "f=OWL.0104.removeDepend")
	public String removeDepend(@RequestBody DependInfo dependInfo) {
		try {
			int result = dependInfoMapper.deleteByPrimaryKey(dependInfo);
			if (result == 1) {
				return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.ylsccg", null,
				        "此依赖删除成功", null);
			} else {
				return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.ylscsb", null,
				        "此依赖删除失败", null);
			}
		} catch (Exception e) {
			logger.error("delete error-删除依赖信息失败", e);// 控制台输出异常
			String errStr = e.getCause().toString();
			return errStr;
		}
	}

	/**
	 * 判断任务ID是否已经存在
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 不存在返回1，存在返回0
	 */
	@ResponseBody
	@RequestMapping(value = "hasTaskId.ajax", params = "f=OWL.0104.hasTaskId")
	public int hasTaskId(@RequestParam("taskId") String taskId) {
		// Returns 1 when the lookup result counts as empty to StringUtil.isEmpty, meaning the id
		// is free, and 0 when a task already holds it.
		if (StringUtil.isEmpty(taskService.selectByPrimaryKey(taskId))) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * for OWL0104
	 */
	@ResponseBody
	@RequestMapping(value = "listTasks.ajax", params = "f=OWL.0104.list")
	public HashMap<String, Object> listTasks(@RequestParam("start") int start, @RequestParam("limit") int limit,
	        @RequestParam Map<String, String> map) {
		// The map holds every request parameter, including start, limit and f, so the page and the
		// count are filtered by the same conditions and total matches the list.
		List<OwlTask> tasks = taskService.getTaskByPage(start, limit, map);
		int count = taskService.getCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("tasks", tasks);
		hashMap.put("total", count);
		return hashMap;
	}


	/**
	 * for OWL0104
	 */
	@ResponseBody
	@RequestMapping(value = "addTask.ajax", params = "f=OWL.0104.add")
	public Object addtask(OwlTask task) {
		Map<String, Object> m = new HashMap<String, Object>();
		String taskId = task.getTaskId();
		OwlTask findTask = taskService.selectByPrimaryKey(taskId);
		// An existing id is refused up front, so addTask never overwrites a task; changes go
		// through updateTask.
		if (findTask != null) {
			m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.rwycz", null,
			        "此任务已经存在", null));
			return m;
		}
		try {
			String fileName = task.getFileName();
			// 文件名中两个#之间的部分为密码，加密后保存
			if(fileName != null && fileName.indexOf("#") < fileName.lastIndexOf("#")){
				String password = fileName.substring(fileName.indexOf("#")+1, fileName.indexOf("#", fileName.indexOf("#")+1));
				if(null!=DESEncrypter.encrypt(password)){
					String newfileName = fileName.replace("#"+password, "#"+DESEncrypter.encrypt(password));
					task.setFileName(newfileName);
				}
			}
			int result = taskService.insert(task);// 执行插入，返回影响行数
			
			// Template tasks also get an extract-template row built from the task fields; it is
			// written whatever the task insert returned.
			if(task!=null&&task.getTaskType().equals("template")){
				OwlExtractTemplate  record = new OwlExtractTemplate();
				record.setDbSql(task.getDbFlagSql());
				record.setTargetTable(task.getTargetTable());
				record.setTaskId(taskId);
				record.setTaskName(task.getTaskName());
				owlExtractTemplateMapper.insertSelective(record);
			}

			if (result == 1) {
				m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.bccg", null,
				        "此任务保存成功", null));// 返回成功给前端
			} else {
				m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.bcsb", null,
				        "此任务保存失败", null));// 返回失败给前端
			}
			return m;
		} catch (Exception e) {
			logger.error("save error-保存任务信息失败", e);// 控制台输出异常
			// The reply carries the cause's text when there is one, and the exception's own text
			// otherwise.
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			m.put("failure", errStr);// 返回异常信息
			return m;
		}
	}

	/**
	 * for OWL0104
	 */
	@ResponseBody
	@RequestMapping(value = "updateTask.ajax", params = "f=OWL.0104.update")
	public Object updatetask(OwlTask task) {
		Map<String, Object> m = new HashMap<String, Object>();
		try {
			String fileName = task.getFileName();
			// The stored name holds the password already encrypted, and nvl turns a missing name
			// into a string so the index checks below can run.
			String dbfn = StringUtil.nvl(taskService.selectByPrimaryKey(task.getTaskId()).getFileName());
			// 密码有变化时才重新加密
			if(fileName != null && fileName.indexOf("#") < fileName.lastIndexOf("#")){
				int dbPwdStart = dbfn.indexOf("#")+1;
				int dbPwdEnd = dbfn.indexOf("#", dbPwdStart);
				// With no closing '#' in the stored name, dbPwdEnd is -1 and the stored password
				// counts as empty; a stored name with no '#' at all gives the same result.
				String dbPwd = dbPwdEnd >= 0 ? dbfn.substring(dbPwdStart, dbPwdEnd) : "";
				String password = fileName.substring(fileName.indexOf("#")+1, fileName.indexOf("#", fileName.indexOf("#")+1));
				// If the form sends back the stored, already-encrypted password unchanged, it
				// equals dbPwd and is left alone, so it is not encrypted a second time; only a new
				// password is encrypted.
				if(!password.equals(dbPwd)&&null!=DESEncrypter.encrypt(password)){
					String newfileName = fileName.replace("#"+password, "#"+DESEncrypter.encrypt(password));
					task.setFileName(newfileName);
				}
			}
			int result = taskService.update(task);// 执行修改，返回影响行数
			
			// For template tasks the matching extract-template row is updated from the same fields
			// through a selective update by primary key.
			if(task!=null&&task.getTaskType().equals("template")){
				OwlExtractTemplate  record = new OwlExtractTemplate();
				record.setDbSql(task.getDbFlagSql());
				record.setTargetTable(task.getTargetTable());
				record.setTaskId(task.getTaskId());
				record.setTaskName(task.getTaskName());
				owlExtractTemplateMapper.updateByPrimaryKeySelective(record);
			}
			
			if (result == 1) {// 成功保存则返回值为1
				m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.xgcg", null,
				        "此任务修改成功", null));// 返回成功给前端
			} else {
				m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.xgsb", null,
				        "此任务修改失败", null));// 返回失败给前端
			}
			return m;
		} catch (Exception e) {
			logger.error("update error-修改任务信息失败", e);// 控制台输出异常
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			m.put("failure", errStr);// 返回异常信息
			return m;
		}
	}

	/**
	 * 单独删除任务,需要在作业任务关系中删除 <br>
	 * for OWL0104
	 * 
	 * @param taskIds
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "removeTask.ajax", params = "f=OWL.0104.remove")
	public Object removeTask(@RequestParam("taskIds") String taskIds) {
		try {
			int ok = 0;
			int okRelation = 0;
			// Ids come comma-separated, for example "t1,t2", and each is handled in turn:
			// dependencies first, then the task, then its links to jobs.
			String[] tIds = taskIds.split(",");
			for (String tId : tIds) {
				dependInfoMapper.deleteBy3Key("OWL",tId, "TASK");
				ok = taskService.removeTask(tId);
				okRelation = jobService.removeJobTaskRelationByTask(tId);
				// The first negative count ends the loop, so ids already handled stay deleted. A
				// relation failure is checked before a task failure and takes its message.
				if (okRelation < 0) {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.sclcdrwsb", null,
					        "删除流程的任务信息失败", null);
				} else if (ok < 0) {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.scsb", null,
					        "删除任务信息失败", null);
				}
			}
			return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.sccg", null, "删除任务信息成功", null);// 返回显示成功
		} catch (Exception e) {
			logger.error("delete error-删除任务信息失败", e);// 控制台输出异常
			String errStr = e.getCause().toString();
			return errStr;
		}
	}

	/**
	 * 查询所有的数据源
	 * 
	 */
	@ResponseBody
	@RequestMapping(value = "getOwlDataSource.ajax", params = "f=OWL.0104.dataSource")
	public List<Map<String, String>> getOwlDataSource() {
		List<Map<String, String>> dsNames = jobService.getOwlDataSource();
		List<Map<String, String>> results = new LinkedList<Map<String, String>>();
		Map<String, String> map = null;
		String s = "";
		for (Map<String, String> dsMap : dsNames) {
			map = new HashMap<String, String>();
			// Each entry is shown as the name followed by the subsystem id in brackets: DS_NAME
			// "a" and SS_ID "b" give "a(b)". Only this combined DS_NAME is returned.
			s = dsMap.get("DS_NAME") + "(" + dsMap.get("SS_ID") + ")";
			map.put("DS_NAME", s);
			results.add(map);
		}
		return results;
	}
	
	/**
	 * OWL0104.测试
	 */
	@ResponseBody
	@RequestMapping(value = "testTask.ajax", params = "f=OWL.0104.testTask")
	public Object testTask(OwlTask owlTask) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			OwlRuntimeJob owlRuntimeJob = new OwlRuntimeJob();
			// A fresh id from the current milliseconds keeps each test run's job log separate from
			// real jobs and from other test runs.
			String jobId = "testTask"+String.valueOf(System.currentTimeMillis());
			String dataDate = DateUtil.getToday();
			OwlJobLogger jobLog = new OwlJobLogger(jobId, dataDate);
			jobLog.setBeginTime(DateUtil.getNowTime());
			// The job log row is written before the task runs, so task logging during the run has
			// a parent job entry.
			loggerMapper.insertSelective(jobLog);
			AbstractTask task = AbstractTaskFactory.createTask(owlTask.getTaskType());
			owlRuntimeJob.setOwlJobId(jobId);
			owlRuntimeJob.setDataDate(dataDate);
			owlRuntimeJob.setJobTaskMapper(jobTaskMapper);
			owlRuntimeJob.setTaskMapper(taskMapper);
			owlRuntimeJob.setLoggerMapper(loggerMapper);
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
			// Task logs from earlier test runs are cleared by passing the pattern "%testTask%",
			// which matches the prefix every test job id carries.
			owlTaskLoggerMapper.deleteByAddTaskJobId("%testTask%");
			// The task object comes from the factory by the submitted task type. It runs against
			// the unsaved submitted task, with the last argument set to true.
			ResultMsg msg = task.owlRunTask(owlRuntimeJob, owlTask, true);
			if (msg.isSuccess()) {
				map.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.gncscg", null,
				        "功能测试成功.", null)
				        + (msg.getMessage() != null ? "<BR>" + msg.getMessage() : ""));
			} else {
				map.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.gncsyc", null,
				        "功能测试出现异常:", null)
				        + msg.getMessage());
			}
			// The temporary job log row is removed only after a run that ends without throwing.
			loggerMapper.deleteByPrimaryKey(jobLog);
		} catch (Throwable e) {
			map.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlTaskManagerController.gncsyc", null,
			        "功能测试出现异常:", null)
			        + e.getMessage());
		}
		return map;
	}



	@ResponseBody
	@RequestMapping(value = "setOwlTaskSubSys.ajax", params = "f=OWL.0104.setSsId")
	public Object setOwlTaskSubSys(@RequestParam("ssId") String ssId, @RequestParam String[] taskIds) {
		logger.info("setOwlTaskSubSys params:ssId={},taskIds={}",ssId,taskIds);
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			// With no task ids nothing is updated, yet success is still reported.
			if(taskIds!=null && taskIds.length>0){
				taskService.updateOwlTaskBatch(ssId,Arrays.asList(taskIds));
			}
			result.put("success", "true");
			result.put("msg", "操作成功");
		} catch (Exception e) {
			e.printStackTrace();
			result.put("success", "false");
			result.put("msg", "操作失败");
		}
		return result;
	}

}
