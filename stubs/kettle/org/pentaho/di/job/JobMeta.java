// Stand-in for Pentaho Kettle (org.pentaho.di), which is not served from any registry: only the members OWL calls.
package org.pentaho.di.job;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pentaho.di.repository.Repository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in: a job file (.kjb, XML with root element job) read into its name, its parameters with
 * their default values and its entries (name and type, in file order).
 */
public class JobMeta {

	private final String filename;
	private final String name;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final List<String[]> entries = new ArrayList<String[]>();

	/** Reads the job file; a missing, unreadable or unparsable file is an exception. */
	public JobMeta(String filename, Repository repository) throws Exception {
		this.filename = filename;
		File file = new File(filename);
		if (!file.isFile() || !file.canRead()) {
			throw new Exception("Kettle job file " + filename + " is missing or unreadable");
		}
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new Exception("Kettle job file " + filename + " is not valid XML: " + e.getMessage(), e);
		}
		Element job = doc.getDocumentElement();
		if (!"job".equals(job.getTagName())) {
			throw new Exception("Kettle job file " + filename + " has no job element");
		}
		this.name = text(job, "name");
		for (Element p : children(child(job, "parameters"), "parameter")) {
			parameters.put(text(p, "name"), text(p, "default_value"));
		}
		for (Element e : children(child(job, "entries"), "entry")) {
			entries.add(new String[] { text(e, "name"), text(e, "type") });
		}
	}

	private static Element child(Element parent, String tag) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? "" : e.getTextContent().trim();
	}

	public String getFilename() {
		return filename;
	}

	public String getName() {
		return name;
	}

	/** Parameter names with their default values. */
	public Map<String, String> getParameters() {
		return parameters;
	}

	/** Entries as {name, type}. */
	public List<String[]> getEntries() {
		return entries;
	}
}
