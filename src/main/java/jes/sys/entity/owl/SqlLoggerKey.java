package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_order_logger: one run of a SQL order for a data date.
 */
public class SqlLoggerKey implements Serializable {

	private static final long serialVersionUID = 7730269318811480954L;

	private String groupId;
	private int sn;
	private String datadate;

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

	public String getDatadate() {
		return datadate;
	}

	public void setDatadate(String datadate) {
		this.datadate = datadate;
	}
}
