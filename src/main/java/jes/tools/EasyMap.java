package jes.tools;

import java.util.HashMap;

/**
 * A HashMap whose putValue returns the map itself, so that puts can be chained.
 */
public class EasyMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public EasyMap<K, V> putValue(K key, V value) {
		put(key, value);
		return this;
	}
}
