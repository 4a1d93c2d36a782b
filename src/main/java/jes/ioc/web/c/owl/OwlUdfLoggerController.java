/*
 * Renders the UDF log page and answers its paged query. The query returns one page of log rows
 * together with the total count, both filtered by the same request-parameter conditions.
 */
package jes.ioc.web.c.owl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.OwlUdfLoggerService;
import jes.sys.entity.owl.OwlUdfLogger;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlUdfLoggerController {

	@Autowired
	private OwlUdfLoggerService owlUdfLoggerService;

	@RequestMapping(value = "owlUdfLogger.do", params = "f=OWL.0109")
	public String forOwlUdfLogger(ModelMap mm) throws UnsupportedEncodingException {
        mm.put("","");
        // The model map itself is passed to the template merge, and the merged result goes under
        // "content" for the generic "nojsp" view.
        mm.put("content", TextTemplateUtil.mergingByClassPath(
				"vm/owl/owlUdfLogger.js", mm));
		return "nojsp";
	}

	@ResponseBody
	@RequestMapping(value = "queryOwlUdfLogger.ajax", params = "f=OWL.0109.queryOwlUdfLogger")
	public Object queryJobLogger(@RequestParam("start") int start, @RequestParam("limit") int limit,
	        @RequestParam Map<String, String> conditionMap) {
		// conditionMap holds all request parameters, start and limit included, and the same map
		// filters both the page and the count.
		List<OwlUdfLogger> loggers = owlUdfLoggerService.queryOwlUdfLogger(start, limit, conditionMap);
		int count = owlUdfLoggerService.getOwlUdfLoggerCount(conditionMap);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("loggers", loggers);
		hashMap.put("total", count);
		return hashMap;
	}

}
