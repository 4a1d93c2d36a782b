package jes.utils;

/** Exception helpers. */
public class ExceptionUtils {

	/** The deepest cause of t, t itself when it has none. */
	public static Throwable getRootThrowable(Throwable t) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return root;
	}
}
