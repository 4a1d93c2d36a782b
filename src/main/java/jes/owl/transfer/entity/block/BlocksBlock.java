package jes.owl.transfer.entity.block;

import java.io.Serializable;
import java.util.Map;

/**
 * A block of the diagram: its id, its type (a meta name), a title and the values of its fields.
 */
public class BlocksBlock implements Serializable {

	private static final long serialVersionUID = 7421356983610271045L;

	private String id;
	private String type;
	private String title;
	private Map<String, Object> values;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
}
