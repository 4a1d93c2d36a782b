package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * A named code mapping (owl_code_mapping); its value pairs are OwlCodeMappingDetail rows with the
 * same cmId.
 */
public class OwlCodeMapping implements Serializable {

	private static final long serialVersionUID = -3196712094371187312L;

	private String cmId;//主键
	private String cmName;//名称
	private String cmDesc;//说明

	public String getCmId() {
		return cmId;
	}

	public void setCmId(String cmId) {
		this.cmId = cmId;
	}

	public String getCmName() {
		return cmName;
	}

	public void setCmName(String cmName) {
		this.cmName = cmName;
	}

	public String getCmDesc() {
		return cmDesc;
	}

	public void setCmDesc(String cmDesc) {
		this.cmDesc = cmDesc;
	}
}
