/*
 * Backs the job log page: one endpoint renders it, two return paged log lists with totals, and two
 * pass a posted log record on to cancel or delete a run. Each list and its total come from
 * separate service calls given the same condition map, so they match only if the data does not
 * change between the calls.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.s.owl.OwlLoggerService;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.MessagesSupport;
import jes.sys.entity.owl.OwlJobLogger;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlJobLoggerController {
    @Autowired
    private OwlLoggerService loggerService;
    
    @Autowired
    private OwlJobLoggerMapper loggerMapper;
    
    @RequestMapping(value="owlJobLogger.do", params="f=OWL.0105")
    public String forOwlJobLogger(ModelMap mm,
                                  @RequestParam Map<String,String> conditionMap){
        // The page template is merged with this map, not the model. Only the dependency-check
        // script is merged with the model, and its output goes into this map.
        Map<String,Object> map = new HashMap<String,Object>();
        // true outside the DEV and TEST environments.
        map.put("envType", isShowDet());
        map.put("jobId", conditionMap.get("jobId"));
        map.put("checkDependFunction", TextTemplateUtil.mergingByClassPath("/vm/pub/checkDependFunction.js", mm));
        mm.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlJobLogger.vm", map));
        return "nojsp";
    }

    /**查询日志*/
	@ResponseBody
	@RequestMapping(value="queryOwlJobLogger.ajax", params="f=OWL.0105.query")
	public Object queryJobLogger(@RequestParam("start")int start,
									  @RequestParam("limit")int limit,
									  @RequestParam Map<String,String> conditionMap){
		// conditionMap is bound from every request parameter, so it also carries start, limit and
		// f.
		List<OwlJobLogger> loggers =  loggerService.queryJobLoggerbyPage(start, limit, conditionMap);
		int count = loggerService.getCount(conditionMap);
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		hashMap.put("loggers", loggers);
		hashMap.put("total", count);
		return hashMap;
	}
	
	/**查询job最新的日志*/
    @ResponseBody
    @RequestMapping(value="listOwlJobLoggerLastest.ajax",params="f=OWL.0105")
    public Object listOwlJobLoggerLastest(@RequestParam("start")int start,
                                  @RequestParam("limit")int limit,
                                  @RequestParam Map<String,String> conditionMap){
        // Same paging contract as queryJobLogger, but served by the service's latest-log queries.
        List<OwlJobLogger> loggers =  loggerService.listOwlJobLoggerLastest(start, limit, conditionMap);
        int count = loggerService.countOwlJobLoggerLatest(conditionMap);
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("loggers", loggers);
        hashMap.put("total", count);
        return hashMap;
    }
    
    /**业务流取消正在运行的流程*/
    @ResponseBody
    @RequestMapping(value = "cancelJob.ajax",params="f=OWL.0105.cancelJob")
    public void updateJob(@RequestBody OwlJobLogger record){
    	// taskId is overwritten with the localized "process is being cancelled" text before the
    	// update; it is the only field set here, and the rest comes from the posted record.
    	String taskId = MessagesSupport.getMessage("owl.src.jes.sys.entity.owl.OwlRuntimeJob.lczzbqxz", null, "流程正在被取消中", null);
    	record.setTaskId(taskId);
    	loggerMapper.updateRunStatus4Cancelling(record);
    }

    /**删除流程*/
    @RequestMapping(value="deleteJob.ajax",params = "f=OWL.0105.deleteJob")
    @ResponseBody
    public int deleteJob(@RequestBody OwlJobLogger record) {
        // The service's int result is returned unchanged as the response body.
        return loggerService.deleteJob(record);

    }
    
	private boolean isShowDet() {
		String envType = JesConfig.getConfigValue("JES_ENV_TYPE");
		// A null config value would throw here. Any value other than DEV or TEST, including an
		// empty one, shows details.
		if (envType.equals("DEV") || envType.equals("TEST")) {
			return false;
		}else{
			return true;
		}
	}
}
