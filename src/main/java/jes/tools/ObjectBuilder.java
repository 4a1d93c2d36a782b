package jes.tools;

/**
 * Builds a value on demand, e.g. when a cache has none yet.
 */
public interface ObjectBuilder<T> {

	T getObject();
}
