/*
 * Fills the placeholders in a template with data-date variables from DateUtil, optionally merged
 * with values the caller supplies.
 */
package jes.sys.utils.owl;

import java.util.Map;

import jes.utils.StringUtil;

public class DateConvert {
	
	public static String convertDate(String template, String dataDate) {
		// With no subsystem or calendar, the pDate variables take the values of the data date
		// itself.
		return convertDate(null, null, template, dataDate);
	}	
	
	public static String convertDate(String ssId, String calendarId, String template, String dataDate) {
		 Map<String, String> map = DateUtil.getDatadateVars(ssId, calendarId, dataDate);
		return StringUtil.makeTruthString(template, map);
	}
	
	public static String convertDate(String ssId, String calendarId, String template, String dataDate, Map<String, String> otherMap) {
		 Map<String, String> map = DateUtil.getDatadateVars(ssId, calendarId, dataDate);
		 // Caller values are added last, so on a duplicate key they replace the date variable.
		 map.putAll(otherMap);
		return StringUtil.makeTruthString(template, map);
	}
	
	public static void main(String[] args) throws Exception {
		
		String t = "http://${date1}:${dateM}${dateD}/bpm";
		String dateStr = convertDate(t, "2014-1-22");
		System.out.println(dateStr);
	}

}
