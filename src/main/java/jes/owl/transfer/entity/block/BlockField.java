package jes.owl.transfer.entity.block;

import java.io.Serializable;

/**
 * A field of a block type: its name, value type, attributes (editable, input, output) and label.
 */
public class BlockField implements Serializable {

	private static final long serialVersionUID = 5837209152364907128L;

	private String name;
	private String type;
	private String attrs;
	private String label;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
