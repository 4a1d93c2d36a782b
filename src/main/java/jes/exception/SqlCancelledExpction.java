package jes.exception;

/**
 * Thrown when a running SQL statement was cancelled on purpose.
 */
public class SqlCancelledExpction extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
