// Stand-in: the partner sign-in (sysId/token/sign) is not rebuilt; see PartnerSysAuth below.
package jes.ioc.web.c.sys;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.util.AbstractPartnerSysResult;
import jes.ioc.util.AbstractPartnerSysService;
import jes.pub.runtime.JesConfig;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The gateway of outside systems: doPartnerSysRequest.html checks the caller (PartnerSysAuth), picks the
 * AbstractPartnerSysService bean of the transCode, checks its required parameters, calls it and lets its result write
 * the response. Refusals are JSON {"code":"-1","msg":...}.
 */
@Controller
public class PartnerSysController {
	private static Logger logger = Logger.getLogger(PartnerSysController.class);

	@Autowired
	private List<AbstractPartnerSysService> services;

	private PartnerSysAuth auth = new PartnerSysAuth();

	@RequestMapping("doPartnerSysRequest.html")
	public void doPartnerSysRequest(@RequestParam Map<String, String> params, HttpServletResponse response)
			throws IOException {
		String transCode = params.get("transCode");
		String refused = auth.check(params.get("sysId"), params.get("token"));
		if (refused != null) {
			writeError(response, refused);
			return;
		}
		AbstractPartnerSysService service = null;
		for (AbstractPartnerSysService s : services) {
			if (s.getTransCode().equals(transCode)) {
				service = s;
			}
		}
		if (service == null) {
			writeError(response, "unknown transCode: " + transCode);
			return;
		}
		String missing = service.checkNotNull(params);
		if (StringUtil.isNotBlank(missing)) {
			writeError(response, "missing parameters: " + missing);
			return;
		}
		logger.info("partner request " + transCode + " from " + params.get("sysId"));
		AbstractPartnerSysResult result = service.call(params);
		result.setContentType(response);
		result.addHeader(response);
		result.writeResponse(response);
	}

	private void writeError(HttpServletResponse response, String msg) throws IOException {
		logger.warn("partner request refused: " + msg);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(StringUtil.jsonFromObject(MapUtil.mapAnyString("code", "-1", "msg", msg)));
		response.flushBuffer();
	}

	/**
	 * Stand-in for the sign-in of outside systems (not rebuilt): a sysId passes when it is in the setting
	 * jes.partner.sysIds (comma list; system property, else the jes_ss_config item), with a token (yyyyMMddHHmmssSSS)
	 * later than the last one it sent since the start. The sign is not checked.
	 */
	static class PartnerSysAuth {
		private Map<String, String> lastTokens = new ConcurrentHashMap<String, String>();

		/** Null when the caller passes, else why not. */
		synchronized String check(String sysId, String token) {
			String ids = System.getProperty("jes.partner.sysIds");
			if (ids == null) {
				ids = JesConfig.getConfigValue("jes.partner.sysIds", "");
			}
			Set<String> sysIds = new HashSet<String>(Arrays.asList(ids.trim().split("\\s*,\\s*")));
			if (StringUtil.isBlank(sysId) || !sysIds.contains(sysId.trim())) {
				return "sysId not configured: " + sysId;
			}
			if (token == null || !token.matches("\\d{17}")) {
				return "token must be yyyyMMddHHmmssSSS";
			}
			String last = lastTokens.get(sysId);
			if (last != null && token.compareTo(last) <= 0) {
				return "token not later than the last one";
			}
			lastTokens.put(sysId, token);
			return null;
		}
	}
}
