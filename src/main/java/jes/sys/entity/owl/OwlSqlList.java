/*
 * Serializable bean for a SQL list row. It is either built empty and filled through setters, or
 * filled at once through the three-argument constructor; no field is checked.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * A SQL list of owl_sql_list; its SQLs are linked through owl_sqllist_relation.
 */
public class OwlSqlList implements Serializable {

	private static final long serialVersionUID = -6109935508176343384L;

	private String listId;
	private String listName;
	private String listDesc;

	/**
	 * Leaves all three fields null.
	 */
	public OwlSqlList() {
	}

	/**
	 * The arguments are stored in the order id, name, description. Since all three are strings, a
	 * call with swapped arguments still compiles.
	 */
	public OwlSqlList(String listId, String listName, String listDesc) {
		this.listId = listId;
		this.listName = listName;
		this.listDesc = listDesc;
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getListDesc() {
		return listDesc;
	}

	public void setListDesc(String listDesc) {
		this.listDesc = listDesc;
	}
}
