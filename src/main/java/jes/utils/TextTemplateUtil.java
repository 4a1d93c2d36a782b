/*
 * Renders Velocity templates loaded from the classpath. One engine is configured once in the
 * static block to read UTF-8 resources through the classpath loader, and every call to
 * mergingByClassPath shares it. That method strips a leading slash, fetches the template and
 * merges a copy of the model into text.
 */
package jes.utils;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/** Merges Velocity templates found on the classpath. */
public class TextTemplateUtil {

	private static final VelocityEngine ENGINE = new VelocityEngine();

	static {
		ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
		ENGINE.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		ENGINE.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		ENGINE.init();
	}

	/** Renders the template at classpathTemplate (with or without a leading "/") with the model. */
	public static String mergingByClassPath(String classpathTemplate, Map<String, ?> model) {
		// With the slash stripped, "/t/a.vm" and "t/a.vm" load the same resource.
		String path = classpathTemplate.startsWith("/") ? classpathTemplate.substring(1) : classpathTemplate;
		Template template = ENGINE.getTemplate(path, "UTF-8");
		// VelocityContext keeps its variables in the map it is given, so copying it leaves the
		// caller's map untouched by #set. A null model renders with no variables.
		VelocityContext context = new VelocityContext(model == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(model));
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}
}
