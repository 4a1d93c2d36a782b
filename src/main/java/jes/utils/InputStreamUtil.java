/*
 * Reads a whole stream into memory through commons-io and wraps a byte array as a stream; neither
 * method closes a stream.
 */
package jes.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/** Converts between streams and byte arrays. */
public class InputStreamUtil {

	public static byte[] inputStreamTOByte(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}

	public static InputStream byteTOInputStream(byte[] b) {
		return new ByteArrayInputStream(b);
	}
}
