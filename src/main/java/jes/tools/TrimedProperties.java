package jes.tools;

import java.util.Properties;

/**
 * Properties whose String keys and values are trimmed as they are put (also by load).
 */
public class TrimedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized Object put(Object key, Object value) {
		return super.put(key instanceof String ? ((String) key).trim() : key,
				value instanceof String ? ((String) value).trim() : value);
	}
}
