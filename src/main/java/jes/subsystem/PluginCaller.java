package jes.subsystem;

/**
 * Called once for each registered plugin of type T.
 */
public interface PluginCaller<T> {

	void call(T plugin);
}
