package jes.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Clob;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/** String helpers of the framework: blank tests, ${var} templates, JSON, error texts. */
public class StringUtil {

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	/**
	 * True for null and blank text. An empty collection is not empty here: ExcelExtractTask marks a row with a blank key
	 * by an empty list and tests it with this method.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().length() == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	/** True for null, blank and the text "null". */
	public static boolean isNullValue(String s) {
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}

	/** Digits only; empty text is not numeric. */
	public static boolean isNumeric(String s) {
		return StringUtils.isNotEmpty(s) && StringUtils.isNumeric(s);
	}

	public static boolean isY(String flag) {
		return flag != null && "Y".equalsIgnoreCase(flag.trim());
	}

	public static String trim(String s) {
		return StringUtils.trim(s);
	}

	/** Splits on the literal separator, keeping empty tokens ("*.xls" gives "" and ".xls"). */
	public static String[] split(String s, String separator) {
		return StringUtils.splitByWholeSeparatorPreserveAllTokens(s, separator);
	}

	public static String collectionToDelimitedString(Collection<?> c, String delimiter) {
		if (c == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : c) {
			if (!first) {
				sb.append(delimiter);
			}
			sb.append(o == null ? "" : o.toString());
			first = false;
		}
		return sb.toString();
	}

	/** Text of a JDBC value for exports: null as "", plain numbers, formatted dates. */
	public static String convertToStr(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Double || value instanceof Float) {
			return new BigDecimal(value.toString()).toPlainString();
		}
		if (value instanceof java.sql.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof java.sql.Time) {
			return new SimpleDateFormat("HH:mm:ss").format((Date) value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof Clob) {
			try {
				Clob clob = (Clob) value;
				return clob.getSubString(1, (int) clob.length());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return value.toString();
	}

	/** The exception and its causes, one "Caused by" per cause. */
	public static String getErrorDetailMessage(Throwable e) {
		if (e == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(e.toString());
		for (Throwable c = e.getCause(); c != null && c != c.getCause(); c = c.getCause()) {
			sb.append(" Caused by: ").append(c.toString());
		}
		return sb.toString();
	}

	public static String getErrorStackString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** A random id of 32 hex characters. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** "id-name", or just the one given. */
	public static String idNameText(String id, String name) {
		if (isBlank(name)) {
			return id;
		}
		if (isBlank(id)) {
			return name;
		}
		return id + "-" + name;
	}

	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	/** A LIKE pattern %s% with the wildcards and the escape character of s escaped by a backslash. */
	public static String makeSqlLike(String s) {
		String v = s == null ? "" : s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return "%" + v + "%";
	}

	/** Replaces each ${name} whose name is a key of vars by its value (null as ""); other placeholders stay. */
	public static String makeTruthString(String template, Map<String, ?> vars) {
		if (template == null || vars == null) {
			return template;
		}
		Matcher m = VAR.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1).trim();
			String text = m.group();
			if (vars.containsKey(name)) {
				Object v = vars.get(name);
				text = v == null ? "" : v.toString();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String nvl(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String safeCut(String s, int maxLen) {
		if (s == null || s.length() <= maxLen) {
			return s;
		}
		return s.substring(0, maxLen);
	}

	public static String safeJoin(String a, String b) {
		return String.valueOf(a) + "|" + String.valueOf(b);
	}

	/**
	 * Cleans a cell value; mode is a sum of flags: 1 trims (also full-width spaces),
	 * 2 removes line breaks and tabs, 4 removes all white space.
	 */
	public static String clear(String value, int mode) {
		if (value == null) {
			return null;
		}
		String v = value;
		if ((mode & 4) != 0) {
			v = v.replaceAll("[\\s\\u3000]", "");
		}
		if ((mode & 2) != 0) {
			v = v.replaceAll("[\\r\\n\\t]", "");
		}
		if ((mode & 1) != 0) {
			v = v.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
		}
		return v;
	}

	public static String unescapeJava(String s) {
		return StringEscapeUtils.unescapeJava(s);
	}

	public static String toString(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
