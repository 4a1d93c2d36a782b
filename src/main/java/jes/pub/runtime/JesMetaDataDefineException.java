package jes.pub.runtime;

/**
 * Metadata (tables, columns, keys) is missing or badly configured.
 */
public class JesMetaDataDefineException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesMetaDataDefineException(String message) {
		super(message);
	}
}
