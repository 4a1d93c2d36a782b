/*
 * Builds maps of named date strings from a yyyy-MM-dd data date for template substitution. The
 * one-argument form yields the date in several formats and parts. The calendar form starts from
 * that map and adds the same set, prefixed pDate, for a day looked up through WorkCalendarService.
 * Each conversion parses with SimpleDateFormat and formats through a Joda DateTime.
 */
package jes.sys.utils.owl;

import java.text.SimpleDateFormat;
import java.util.Map;

import jes.subsystem.s.WorkCalendarService;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public abstract class DateUtil {
	
	private static final Logger logger = Logger.getLogger(DateUtil.class);
	
	public static final String FORMAT8 = "yyyyMMdd";
	public static final String FORMAT10 = "yyyy-MM-dd";
	
	public static Map<String, String> getDatadateVars(String dataDate){	

		String date = dataDate;
		// Example: 2014-01-22 gives date1 20140122, dateY 2014, dateYY 14, dateM 01 and dateD 22;
		// an unparsable date leaves these values null.
		String date1 = convertDate(dataDate, FORMAT10, FORMAT8);
		String date2 = dataDate;

		String dateY = convertDate(dataDate, FORMAT10, "yyyy");
		String dateYY = convertDate(dataDate, FORMAT10, "yy");
		String dateM = convertDate(dataDate, FORMAT10, "MM");
		String dateD = convertDate(dataDate, FORMAT10, "dd");
		


		EasyMap<String, String> easyMap = new EasyMap<String, String>();

		 easyMap.putValue("date", date).putValue("date1", date1)
				 .putValue("date2", date2).putValue("dateY", dateY)
				 .putValue("dateYY", dateYY)
				 .putValue("dateM", dateM)
				 .putValue("dateD", dateD);
		 return easyMap;

	}

	/**
	 * Date variables of the data date plus "pDate*" variables of the last work day
	 * before it (or of the data date itself when no calendar is given).
	 */
	public static Map<String, String> getDatadateVars(String ssId, String calendarId, String dataDate){
		String pDate="";
		if(!StringUtil.isEmpty(calendarId)){
			pDate =WorkCalendarService.getInstance().getLastWorkDay(ssId, calendarId, dataDate);
		}else{
		    pDate =dataDate;
		}
		String date1 = convertDate(pDate, FORMAT10, FORMAT8);
		String date2 = pDate;

		String dateY = convertDate(pDate, FORMAT10, "yyyy");
		String dateYY = convertDate(pDate, FORMAT10, "yy");
		String dateM = convertDate(pDate, FORMAT10, "MM");
		String dateD = convertDate(pDate, FORMAT10, "dd");
		
        // The cast holds because the one-argument form returns the EasyMap it built, so the pDate
        // keys are added on top of the plain date keys.
        EasyMap<String, String>  easyMap =(EasyMap<String, String>) getDatadateVars(dataDate);
		easyMap.putValue("pDate", pDate).putValue("pDate1", date1)
				 .putValue("pDate2", date2).putValue("pDateY", dateY)
				 .putValue("pDateYY", dateYY)
				 .putValue("pDateM", dateM)
				 .putValue("pDateD", dateD);
		 return easyMap;	
	}
	
	public static  String convertDate(String date, String inPattern, String outPattern){
		try {
		    // SimpleDateFormat is lenient by default, so 2014-1-22 parses and out-of-range parts
		    // roll over, e.g. 2014-13-01 becomes 2015-01-01; a new formatter per call keeps its
		    // non-thread-safe state unshared.
		    return new DateTime(new SimpleDateFormat(inPattern).parse(date)).toString(outPattern);
		} catch (Exception e) {
			// Failure is logged and null returned rather than thrown, so the map ends up with null
			// entries.
			logger.error("convertDateStr(String, String, String) - 日期格式不正确："+date, e);
		}
		return null;
	}
}
