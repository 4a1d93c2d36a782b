/*
 * Builds a directed graph of named nodes one link at a time: add puts a node into its parent's
 * successor list, or makes it a root when the parent id is null. A parent not yet present collects
 * its children in parentMap, and that list becomes its successor list once a node with that id is
 * added. LoopCheckModel sees every add first and throws JesRuntimeException when the new link
 * would close a cycle.
 */
package jes.owl.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.exception.JesRuntimeException;
import jes.owl.transfer.entity.TransferMappingNode;

/**
 * 迁移节点映射模型
 */
public class TransferMappingModel {

    private List<TransferMappingNode> rootList = new ArrayList<>();

    private Map<String, TransferMappingNode> nodeMap = new HashMap<>();

    private Map<String, List<TransferMappingNode>> parentMap = new HashMap<>();

    private LoopCheckModel loopCheckModel = new LoopCheckModel();

    public void add(TransferMappingNode node, String parentId) {
        String id = node.getId();
        loopCheckModel.check(node.getId(), parentId);
        // The first node object for an id is kept; a later node with the same id is swapped for
        // it, so its own fields are dropped.
        TransferMappingNode tmpNode = nodeMap.get(id);
        if (null == tmpNode) {
            nodeMap.put(id, node);
        } else {
            node = tmpNode;
        }
        // Children recorded before this node existed become its successor list.
        if (parentMap.containsKey(id)) {
            node.setNextList(parentMap.get(id));
        }
        if (null == parentId) {
            // A node added as root more than once is listed once.
            if (!rootList.contains(node)) {
                rootList.add(node);
            }
        } else {
            TransferMappingNode nextNode = nodeMap.get(parentId);
            if (null == nextNode) {
                List<TransferMappingNode> tmpList = parentMap.get(parentId);
                if (null == tmpList) {
                    tmpList = new ArrayList<>();
                    parentMap.put(parentId, tmpList);
                }
                tmpList.add(node);
            } else {
                nextNode.addNext(node);
            }
        }
    }

    public List<TransferMappingNode> getRootList() {
        return rootList;
    }

    public TransferMappingNode getNode(final String id) {
        return nodeMap.get(id);
    }

    public Collection<TransferMappingNode> getNodeList() {
        return nodeMap.values();
    }

    class LoopCheckModel {

        /**
         * Maps each parent id to every id reachable below it; root links are recorded under the
         * null key.
         */
        private Map<String, Set<String>> relMap = new HashMap<>();

        /**
         * A link from parentId to nodeId closes a cycle when parentId already lies below nodeId;
         * otherwise the parent and every ancestor gain nodeId and all below it, e.g. after B under
         * A and C under B, A's set is {B, C}, so adding A under C then throws.
         */
        public void check(final String nodeId, final String parentId) throws JesRuntimeException {
            Set<String> set = relMap.get(nodeId);
            if (null != set) {
                if (set.contains(parentId)) {
                    throw new JesRuntimeException(String.format("节点【%s】与节点【%s】之间出现死循环！", parentId, nodeId));
                } else {
                    addAll(parentId, set);
                }
            }
            add(parentId, nodeId);
            for (Map.Entry<String, Set<String>> entry : relMap.entrySet()) {
                if (entry.getValue().contains(parentId)) {
                    String key = entry.getKey();
                    add(key, nodeId);
                    if (null != set) {
                        addAll(key, set);
                    }
                }
            }

        }

        private void add(final String key, final String value) {
            Set<String> set = relMap.get(key);
            if (null == set) {
                set = new HashSet<>();
                relMap.put(key, set);
            }
            set.add(value);
        }

        private void addAll(final String key, final Set<String> vs) {
            Set<String> set = relMap.get(key);
            if (null == set) {
                set = new HashSet<>();
                relMap.put(key, set);
            }
            set.addAll(vs);
        }

    }

}
