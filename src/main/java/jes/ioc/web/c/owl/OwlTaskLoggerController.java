/*
 * Backs the task execution log page: a page request renders a template, and ajax endpoints query
 * logs with paging or as a full list. Other endpoints delete a single log entry or delete job logs
 * by a days value. The page learns through envType whether the environment is outside DEV and
 * TEST. The query endpoints pass request parameters to OwlTaskLoggerService as filter conditions.
 */
package jes.ioc.web.c.owl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.OwlTaskLoggerService;
import jes.pub.runtime.JesConfig;
import jes.sys.entity.owl.OwlTaskLogger;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 任务执行日志
 *
 */
@Controller
public class OwlTaskLoggerController {

	@Autowired
	private OwlTaskLoggerService taskLoggerService;

	@RequestMapping(value = "owlTaskLogger.do", params = { "f=OWL.0106" })
	public String forOwlTaskLogger(
			ModelMap mm,
			@RequestParam(value = "jobId", defaultValue = "") String jobId,
			@RequestParam(value = "taskId", defaultValue = "") String taskId,
			@RequestParam(value = "dataDate", defaultValue = "") String dataDate)
			throws UnsupportedEncodingException {

		EasyMap<String, String> map = new EasyMap<String, String>();
		//判断环境类型
		map.putValue("envType",StringUtil.jsonFromObject(isShowDet()));
		// jobId and dataDate are put before the merge argument is evaluated, so
		// checkDependFunction.js can read them along with envType.
		map.putValue("jobId", jobId).putValue("dataDate", dataDate).putValue(
				"checkDependFunction",
				TextTemplateUtil.mergingByClassPath(
						"/vm/pub/checkDependFunction.js", map));
		mm.put("content", TextTemplateUtil.mergingByClassPath(
					"vm/owl/owlTaskLogger.vm", map));
		return "nojsp";
	}
	
	
	@ResponseBody
	@RequestMapping(value = "queryOwlTaskLogger.ajax", params = { "f=OWL.0106.query" })
	public Object queryJobLogger(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam Map<String, String> conditionMap) {
		// conditionMap holds every request parameter, start and limit included, and serves both
		// the page query and the separate count.
		List<OwlTaskLogger> loggers = taskLoggerService.queryOwlTaskLogger(start, limit, conditionMap);
		int count = taskLoggerService.getOwlTaskLoggerCount(conditionMap);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("owlLoggers", loggers);
		hashMap.put("total", count);
		return hashMap;
	}
	
	
	@RequestMapping(value = "deleteTaskJob.ajax", params = { "f=OWL.0106.deleteTaskJob" })
	@ResponseBody
	public int deleteTaskJob(@RequestBody OwlTaskLogger key){
		return taskLoggerService.deleteTaskJob(key);
	}
	
	private boolean isShowDet(){
		String  envType = JesConfig.getConfigValue("JES_ENV_TYPE");
		// Only exact, case-sensitive DEV or TEST gives false; any other configured value gives
		// true.
		if(envType.equals("DEV") || envType.equals("TEST")){
			return false;
		}
		return true;
	}
	
	@RequestMapping(value = "deleteOwlJobLogger.ajax", params = { "f=OWL.0106.deleteOwlJobLogger" })
	@ResponseBody
	public String deleteOwlJobLogger(@RequestParam("days")int days ){
		// 没有相关日志记录时返回 -1，否则返回删除结果
		if (taskLoggerService.selectOwlJobLogger(days) == 0) {
			return String.valueOf(-1);
		}
		return taskLoggerService.deleteOwlJobLogger(days);
	}
	
	@ResponseBody
	@RequestMapping(value = "queryOwlTaskLoggerList.ajax", params = { "f=OWL.0106" })
	public List<OwlTaskLogger> queryOwlTaskLoggerList(@RequestParam Map<String, String> conditionMap){
		// Unlike queryJobLogger, this returns every matching row, with no start/limit paging and
		// no total.
		return taskLoggerService.queryOwlTaskLoggerList(conditionMap);
	}
}
