/*
 * Compares two objects for equality when either or both may be null.
 */
package jes.utils;

/** Null-safe object helpers. */
public class ObjectUtils {

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
