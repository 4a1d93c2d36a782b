package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_order_sql: the SQL number sn within its group.
 */
public class SqlOrderKey implements Serializable {

	private static final long serialVersionUID = -5512808311924716473L;

	private String groupId;
	private int sn;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}
}
