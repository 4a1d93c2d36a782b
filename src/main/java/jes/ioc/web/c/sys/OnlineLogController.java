package jes.ioc.web.c.sys;

import java.util.Map;

import jes.subsystem.s.OnlineLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The online log of a background run, read by /vm/pub/onlineLogWindow.js: its lines from index start on.
 */
@Controller
public class OnlineLogController {

	@Autowired
	private OnlineLogService onlineLogService;

	@ResponseBody
	@RequestMapping("getOnlineLog.ajax")
	public Map<String, Object> getOnlineLog(@RequestParam("threadId") String threadId,
			@RequestParam(value = "start", defaultValue = "0") int start) {
		return onlineLogService.getLogs(threadId, start);
	}
}
