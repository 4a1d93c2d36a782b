/*
 * Node of a display tree. It holds an id, a text, leaf and expanded flags, an icon class, a level,
 * two free-text fields and its child nodes. TreeModel walks these child lists recursively when it
 * looks up a parent by id.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown on a page; equals is identity, so two nodes with the same id stay different.
 */
public class TreeNodeModel {

	private String id;

	private String text;

	private boolean leaf;

	private String iconCls;

	private boolean expanded;

	/**
	 * Stored as given; nothing here keeps it in step with the node's actual depth.
	 */
	private int level;

	private String other;

	private String other1;

	/**
	 * Initialised empty and without a setter, so addChild and TreeModel's recursive find never
	 * meet a null list.
	 */
	private List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

	public TreeNodeModel() {
	}

	/**
	 * Copies the elements of children rather than keeping the caller's list, so later changes to
	 * that list do not reach this node; null means no children, and expanded and level stay false
	 * and 0.
	 */
	public TreeNodeModel(String id, String text, boolean leaf, String iconCls, List<TreeNodeModel> children) {
		this.id = id;
		this.text = text;
		this.leaf = leaf;
		this.iconCls = iconCls;
		if (children != null) {
			this.children.addAll(children);
		}
	}

	public void addChild(TreeNodeModel child) {
		children.add(child);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOther1() {
		return other1;
	}

	public void setOther1(String other1) {
		this.other1 = other1;
	}

	/**
	 * Returns the live list, so adding through it has the same effect as addChild.
	 */
	public List<TreeNodeModel> getChildren() {
		return children;
	}
}
