/*
 * Wraps stream closing and copying: closeQuietly logs any exception from close at warn level and
 * returns, and copy passes the work to commons-io IOUtils, which leaves both streams open.
 */
package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/** Stream helpers. */
public class IOUtil {

	private static Logger logger = Logger.getLogger(IOUtil.class);

	/** Closes c, ignoring null and logging a failure. */
	public static void closeQuietly(AutoCloseable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			logger.warn("close failed: " + e);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		IOUtils.copy(in, out);
	}
}
