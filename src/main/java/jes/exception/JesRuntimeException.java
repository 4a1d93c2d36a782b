package jes.exception;

/**
 * Unchecked failure of a framework or business operation, carrying a message for the user.
 */
public class JesRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesRuntimeException(String message) {
		super(message);
	}
}
