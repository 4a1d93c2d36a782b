package jes.ioc.util;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Result of a partner-system call; the caller writes it with setContentType, addHeader, then writeResponse.
 */
public abstract class AbstractPartnerSysResult {

	private Map<String, ?> resultMsg;

	public AbstractPartnerSysResult(Map<String, ?> resultMsg) {
		this.resultMsg = resultMsg;
	}

	public Map<String, ?> getResultMsg() {
		return resultMsg;
	}

	public abstract void setContentType(HttpServletResponse response);

	public abstract void addHeader(HttpServletResponse response);

	public abstract void writeResponse(HttpServletResponse response);
}
