/*
 * Turns enum constants into name/text pairs, either as a list of small maps in array order or as
 * one map keyed by name in insertion order. text() calls a public no-argument getText by
 * reflection and falls back to toString when the enum has none or the call throws.
 */
package jes.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Enum constants as name/text entries for page scripts; text is getText() when the enum has it. */
public class EnumUtils {

	public static List<Map<String, String>> toList(Enum<?>[] values) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Enum<?> e : values) {
			// Each entry is a HashMap, so the order of "name" and "text" within an entry is not
			// kept.
			Map<String, String> m = new HashMap<String, String>();
			m.put("name", e.name());
			m.put("text", text(e));
			list.add(m);
		}
		return list;
	}

	public static Map<String, String> toMap(Enum<?>[] values) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Enum<?> e : values) {
			map.put(e.name(), text(e));
		}
		return map;
	}

	private static String text(Enum<?> e) {
		try {
			Method m = e.getClass().getMethod("getText");
			// String.valueOf turns a null getText result into "null".
			return String.valueOf(m.invoke(e));
		} catch (Exception ex) {
			return e.toString();
		}
	}
}
