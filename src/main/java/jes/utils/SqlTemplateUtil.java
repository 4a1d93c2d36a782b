package jes.utils;

import java.util.Map;

/** Fills ${name} placeholders of a SQL expression; text without known placeholders comes back unchanged. */
public class SqlTemplateUtil {

	public static String merging(String template, Map<String, String> vars) {
		return StringUtil.makeTruthString(template, vars);
	}
}
