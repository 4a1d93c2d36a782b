/*
 * Serializable bean describing one diagram block type: family, name, description and css class,
 * plus the ordered list of BlockField definitions that its blocks carry.
 */
package jes.owl.transfer.entity.block;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A block type of the diagram: family, name, description, css class and its fields.
 */
public class BlockMeta implements Serializable {

	private static final long serialVersionUID = -2960511127603286431L;

	private String family;
	private String name;
	private String description;
	private String cls;
	/**
	 * Starts as an empty list so addField works on a new instance; passing null to setFields makes
	 * a later addField throw NullPointerException.
	 */
	private List<BlockField> fields = new ArrayList<BlockField>();

	public void addField(BlockField field) {
		// Appends in call order, so fields keep the order they were added in.
		fields.add(field);
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public List<BlockField> getFields() {
		// Returns the live list, so changes made through it change this meta.
		return fields;
	}

	public void setFields(List<BlockField> fields) {
		this.fields = fields;
	}
}
