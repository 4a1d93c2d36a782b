/*
 * Extends SqlOrderKey with the SQL text and the description of one ordered step; the group and sn
 * key come from the superclass.
 */
package jes.sys.entity.owl;

/**
 * One SQL order of owl_order_sql, run in sn order within its group.
 */
public class SqlOrder extends SqlOrderKey {

	private static final long serialVersionUID = 2817493870054148315L;

	private String actionSql;
	private String description;

	public String getActionSql() {
		return actionSql;
	}

	public void setActionSql(String actionSql) {
		this.actionSql = actionSql;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// The key is read through getGroupId and getSn because those fields are private in
		// SqlOrderKey; sn is printed quoted, e.g. sn='3'.
		return "SqlOrder {groupId='" + getGroupId() + "',sn='" + getSn() + "',actionSql='" + actionSql
				+ "',description='" + description + "'}";
	}
}
