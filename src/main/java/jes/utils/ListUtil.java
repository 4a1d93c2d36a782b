/*
 * Copies varargs into a new ArrayList so that callers can add and remove, which the fixed-size
 * Arrays.asList view does not allow.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds mutable lists. */
public class ListUtil {

	@SafeVarargs
	public static <T> List<T> listAnything(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	public static List<String> makeList(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}
}
