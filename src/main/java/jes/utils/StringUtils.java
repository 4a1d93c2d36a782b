/*
 * Forwards each call unchanged to the commons-lang StringUtils method of the same name and
 * arguments, so code in this package can use the short class name without importing the library
 * class.
 */
package jes.utils;

import java.util.Collection;

/** The commons-lang StringUtils members the module calls. */
public class StringUtils {

	public static boolean isNotBlank(String s) {
		return org.apache.commons.lang.StringUtils.isNotBlank(s);
	}

	public static boolean isNotEmpty(String s) {
		return org.apache.commons.lang.StringUtils.isNotEmpty(s);
	}

	public static String join(Collection<?> c, String separator) {
		return org.apache.commons.lang.StringUtils.join(c, separator);
	}

	/**
	 * Keeps the empty tokens between adjacent separators and at either end, unlike a plain split.
	 */
	public static String[] splitByWholeSeparatorPreserveAllTokens(String s, String separator) {
		return org.apache.commons.lang.StringUtils.splitByWholeSeparatorPreserveAllTokens(s, separator);
	}

	public static boolean equals(String a, String b) {
		return org.apache.commons.lang.StringUtils.equals(a, b);
	}
}
