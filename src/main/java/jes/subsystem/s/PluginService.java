/*
 * Keeps a set of declared plugin types and calls plugin beans through the Spring context. init
 * publishes the bean as a static instance for code outside Spring and declares EventPlugin.
 * register adds further types, and forEach fetches the current beans of a type on each call and
 * hands each one to a PluginCaller.
 */
package jes.subsystem.s;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

/**
 * Plugins: the beans implementing an extension-point type (e.g. EventPlugin, OWL's AfterTaskRun).
 */
@Service
public class PluginService implements ApplicationContextAware {
	private static Logger logger = Logger.getLogger(PluginService.class);

	private static PluginService springInstance;

	private ApplicationContext applicationContext;

	/**
	 * Concurrent set, so register and forEach may run on different threads.
	 */
	private Set<Class<?>> pluginTypes = ConcurrentHashMap.newKeySet();

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.applicationContext = context;
	}

	@PostConstruct
	public void init() {
		springInstance = this;
		register(EventPlugin.class);
	}

	public static PluginService getSpringInstance() {
		return springInstance;
	}

	/** Declares an extension point. */
	public void register(Class<?> pluginType) {
		pluginTypes.add(pluginType);
		logger.info("plugin type registered: " + pluginType.getName());
	}

	/** Calls caller once for every bean of pluginType; a plugin's failure is logged and the others still run. */
	public <T> void forEach(Class<T> pluginType, PluginCaller<T> caller) {
		// An undeclared type is only warned about; its beans are still looked up and called.
		if (!pluginTypes.contains(pluginType)) {
			logger.warn("plugin type not registered: " + pluginType.getName());
		}
		Map<String, T> plugins = applicationContext.getBeansOfType(pluginType);
		for (Map.Entry<String, T> e : plugins.entrySet()) {
			// Only Exception is caught; an Error thrown by a plugin ends the loop and reaches the
			// caller.
			try {
				caller.call(e.getValue());
			} catch (Exception ex) {
				logger.error("plugin failed: " + e.getKey(), ex);
			}
		}
	}
}
