package jes.pub.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tree whose nodes are maps: {"children": [top-level nodes]}; a node's children are under its "children" key.
 */
public class MapNodeTreeModel {

	private String idKey;

	private List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

	/** idKey: the key of a node map holding the node's id. */
	public MapNodeTreeModel(String idKey) {
		this.idKey = idKey;
	}

	/**
	 * Adds a node at the top when parentId is null, else under the first node whose id is parentId
	 * (at the top when there is none).
	 */
	public void addNode(Map<String, Object> node, String parentId) {
		Map<String, Object> parent = parentId == null ? null : find(children, parentId);
		if (parent == null) {
			children.add(node);
		} else {
			childrenOf(parent).add(node);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> childrenOf(Map<String, Object> node) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) node.get("children");
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			node.put("children", list);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> find(List<Map<String, Object>> nodes, String id) {
		for (Map<String, Object> node : nodes) {
			if (id.equals(node.get(idKey))) {
				return node;
			}
			List<Map<String, Object>> list = (List<Map<String, Object>>) node.get("children");
			if (list != null) {
				Map<String, Object> found = find(list, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public List<Map<String, Object>> getChildren() {
		return children;
	}
}
