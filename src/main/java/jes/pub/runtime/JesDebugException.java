package jes.pub.runtime;

/**
 * A condition that should not happen: a program error, not a user error.
 */
public class JesDebugException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesDebugException(String message) {
		super(message);
	}
}
