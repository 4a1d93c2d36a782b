package jes.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/** Response headers of file downloads. */
public class DownloadUtil {

	/** Binary content type and an attachment disposition with the UTF-8 encoded file name. */
	public static void makeResponseHeader(HttpServletResponse response, String fileName) {
		String encoded;
		try {
			encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
	}
}
