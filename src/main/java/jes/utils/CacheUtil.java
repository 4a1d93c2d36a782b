/*
 * Keeps named key/value caches in a concurrent map of synchronized HashMaps, each created by
 * cache() the first time any method uses its name. getCacheValue with a builder checks under the
 * cache's lock but builds outside it, so two threads that miss together may both build, and the
 * later put replaces the earlier value.
 */
package jes.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.tools.ObjectBuilder;

import org.apache.log4j.Logger;

/** Named in-memory caches; a cache is created on first use when it was not registered. */
public class CacheUtil {

	private static Logger logger = Logger.getLogger(CacheUtil.class);

	/**
	 * The outer map is concurrent so cache() can add entries without a global lock; each inner map
	 * is synchronized for single calls.
	 */
	private static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<String, Map<String, Object>>();

	public static void registerCache(String cacheName, String description) {
		logger.debug("registerCache " + cacheName + ": " + description);
		cache(cacheName);
	}

	/** The cached value, else the builder's value, which is cached when not null. */
	@SuppressWarnings("unchecked")
	public static <T> T getCacheValue(String cacheName, String key, ObjectBuilder<T> builder) {
		Map<String, Object> cache = cache(cacheName);
		// The lock makes the containsKey/get pair atomic, and containsKey makes a null stored
		// through putCache count as a hit.
		synchronized (cache) {
			if (cache.containsKey(key)) {
				return (T) cache.get(key);
			}
		}
		T value = builder.getObject();
		// A null from the builder is not stored, so the next call for this key builds again.
		if (value != null) {
			cache.put(key, value);
		}
		return value;
	}

	public static Object getCacheValue(String cacheName, String key) {
		return cache(cacheName).get(key);
	}

	public static void putCache(String cacheName, String key, Object value) {
		cache(cacheName).put(key, value);
	}

	public static void clearCache(String cacheName) {
		cache(cacheName).clear();
	}

	public static void clearCache(String cacheName, String key) {
		cache(cacheName).remove(key);
	}

	private static Map<String, Object> cache(String cacheName) {
		Map<String, Object> cache = CACHES.get(cacheName);
		if (cache == null) {
			// putIfAbsent followed by get leaves one map per name when two threads create it at
			// once; the map of the thread that loses is dropped.
			CACHES.putIfAbsent(cacheName, Collections.synchronizedMap(new HashMap<String, Object>()));
			cache = CACHES.get(cacheName);
		}
		return cache;
	}
}
