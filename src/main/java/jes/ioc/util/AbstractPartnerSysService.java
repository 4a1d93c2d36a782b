package jes.ioc.util;

import java.util.Map;

/**
 * A service a partner system calls through doPartnerSysRequest.html, chosen by its transCode.
 */
public interface AbstractPartnerSysService {

	/** The request code that selects this service. */
	String getTransCode();

	/** Names of the missing required parameters, comma separated; "" when none is missing. */
	String checkNotNull(Map<String, String> params);

	AbstractPartnerSysResult call(Map<String, String> params);
}
