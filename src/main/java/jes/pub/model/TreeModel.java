package jes.pub.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree of TreeNodeModel: {"children": [top-level nodes]}.
 */
public class TreeModel {

	private List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

	/**
	 * Adds a node at the top when parentId is empty, else under the first node with that id
	 * (at the top when there is none).
	 */
	public void addNode(TreeNodeModel node, String parentId) {
		TreeNodeModel parent = (parentId == null || parentId.length() == 0) ? null : find(children, parentId);
		if (parent == null) {
			children.add(node);
		} else {
			parent.addChild(node);
		}
	}

	private TreeNodeModel find(List<TreeNodeModel> nodes, String id) {
		for (TreeNodeModel node : nodes) {
			if (id.equals(node.getId())) {
				return node;
			}
			TreeNodeModel found = find(node.getChildren(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Iterator<TreeNodeModel> iterator() {
		return children.iterator();
	}

	public List<TreeNodeModel> getChildren() {
		return children;
	}
}
