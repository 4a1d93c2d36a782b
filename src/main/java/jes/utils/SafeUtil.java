package jes.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.mvel2.MVEL;

/** Evaluates an MVEL expression over variables given as alternating names and values. */
public class SafeUtil {

	/** A Java class literal such as String.class; MVEL names a class by the bare type name. */
	private static final Pattern CLASS_LITERAL = Pattern.compile("\\b([A-Za-z_][\\w.]*)\\.class\\b");

	/** Like executeOrignal; a checked exception comes back wrapped in a RuntimeException. */
	public static Object executeQuietly(String expression, Object... nameValuePairs) {
		try {
			return executeOrignal(expression, nameValuePairs);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The expression's value (Java class literals like String.class are accepted); an exception thrown
	 * by the evaluated code is rethrown as it was.
	 */
	public static Object executeOrignal(String expression, Object... nameValuePairs) throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			vars.put(String.valueOf(nameValuePairs[i]), nameValuePairs[i + 1]);
		}
		try {
			return MVEL.eval(CLASS_LITERAL.matcher(expression).replaceAll("$1"), vars);
		} catch (RuntimeException e) {
			Throwable t = e;
			while (t.getCause() != null && t.getCause() != t
					&& (t instanceof InvocationTargetException || t.getClass().getName().startsWith("org.mvel2."))) {
				t = t.getCause();
			}
			if (t instanceof Exception) {
				throw (Exception) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw e;
		}
	}
}
