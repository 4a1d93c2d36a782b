/*
 * Builds HashMaps from alternating key and value varargs; an odd trailing key is ignored because
 * the loop needs i + 1 in range. arrayToMap keeps only pairs whose first = has at least one
 * character before it, and a repeated name keeps its last value.
 */
package jes.utils;

import java.util.HashMap;
import java.util.Map;

/** Builds maps from alternating keys and values. */
public class MapUtil {

	public static Map<String, String> mapAnyString(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> mapAnything(Object... keyValues) {
		Map<K, V> map = new HashMap<K, V>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((K) keyValues[i], (V) keyValues[i + 1]);
		}
		return map;
	}

	/** Parses "name=value" pairs separated by commas, semicolons or line breaks; values stay text. */
	public static Map<String, Object> arrayToMap(String text) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (text == null) {
			return map;
		}
		// Example: "a=1; b = x=y" gives a→1 and b→"x=y", because only the first = splits a pair.
		for (String pair : text.split("[,;\\r\\n]+")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		return map;
	}
}
