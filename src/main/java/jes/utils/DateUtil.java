package jes.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;

/** Current dates and times as text, and day offsets of yyyy-MM-dd dates. */
public class DateUtil {

	/** yyyy-MM-dd */
	public static String getToday() {
		return LocalDate.now().toString();
	}

	public static String getNowTime() {
		return getNow("yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowTimeMillisecond() {
		return getNow("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/** yyyyMMddHHmmss, for file names. */
	public static String getToday3() {
		return getNow("yyyyMMddHHmmss");
	}

	/** SimpleDateFormat patterns: callers write them so (OwlFilePathController's "yyyyMMddHHmmssSSS"). */
	public static String getNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Today minus n days. */
	public static String getOffsetDay(int n) {
		return LocalDate.now().minusDays(n).toString();
	}

	/** date minus n days. */
	public static String getOffsetDay(int n, String date) {
		return parse(date).minusDays(n).toString();
	}

	/** date plus n days. */
	public static String getNextOffsetDay(int n, String date) {
		return parse(date).plusDays(n).toString();
	}

	/** The data date n periods of the frequency before dataDate; null for an unknown frequency code. */
	public static String getFreqPrevDate(String dataDate, String freqCode, int n) {
		FrequenceType type = FrequenceType.getTypeByString(freqCode);
		if (type == null) {
			return null;
		}
		return Frequence.getInstance(dataDate, type).prev(n).getDataDate();
	}

	/** The template date variables of a data date (date, date1, date2, dateY, dateYY, dateM, dateD). */
	public static Map<String, String> getDatadateVars(String dataDate) {
		return jes.sys.utils.owl.DateUtil.getDatadateVars(dataDate);
	}

	private static LocalDate parse(String date) {
		String d = date.trim();
		return LocalDate.parse(d.length() > 10 ? d.substring(0, 10) : d);
	}
}
