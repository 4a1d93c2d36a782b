/*
 * Arranges the tables of a mapping graph into depth layers. markDepth first builds descModel,
 * where each mapping links its source table to its target, and gives each node its distance from
 * the tables that are never a target. initData then walks from the given roots, either downstream
 * through descModel or, with depend set, upstream through the reversed ascModel, putting each
 * reached node in the set for its depth; empty layers are then removed and size counts the nodes
 * kept. The constructor must run markDepth first, since initData reads descModel depths.
 */
package jes.owl.transfer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.TransferMappingNode;

import org.springframework.util.CollectionUtils;

/**
 * 迁移节点深度模型
 */
public class TransferDepthMappingModel {

    /**
     * 下级索引结构数据
     */
    private List<Set<TransferMappingNode>> data;

    /**
     * Total node count over all kept layers.
     */
    private int size = 0;

    /**
     * 向依赖方向
     */
    private boolean depend;

    /**
     * Reversed graph, filled only when depend is set: a target's successors are its source tables.
     */
    private TransferMappingModel ascModel = new TransferMappingModel();

    /**
     * Forward graph: a source table's successors are the targets built from it, and its roots are
     * the sources that never appear as a target.
     */
    private TransferMappingModel descModel = new TransferMappingModel();

    public TransferDepthMappingModel(final List<TableMapping> mappingList, final List<String> rootList
            , final boolean depend) {
        this.depend = depend;
        markDepth(mappingList);
        initData(mappingList, rootList);
    }

    public TransferMappingNode getNode(final String id) {
        if (depend) {
            return ascModel.getNode(id);
        } else {
            return descModel.getNode(id);
        }
    }

    /**
     * 当前节点被谁所依赖
     */
    public List<TransferMappingNode> getNextNodelList(final String id) {
        // Answers only in depend mode, from ascModel, where the successors of id are the source
        // tables of mappings targeting id; otherwise, or for an unknown id, null.
        if (depend) {
            TransferMappingNode node = ascModel.getNode(id);
            if (null != node) {
                return node.getNextList();
            }
        }
        return null;
    }

    /**
     * 当前节点依赖谁
     */
    public List<TransferMappingNode> getPrevNodelList(final String id) {
        // Reads descModel in either mode, giving the target tables of mappings whose source is id,
        // or null for an unknown id.
        TransferMappingNode node = descModel.getNode(id);
        if (null != node) {
            return node.getNextList();
        }
        return null;
    }


    public List<Set<TransferMappingNode>> getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    private void initData(final List<TableMapping> mappingList, final List<String> rootList) {
        List<TransferMappingNode> rootNodeList;
        if (depend) {
            // Roots enter ascModel with no parent so they become its roots, taking their descModel
            // depth; a root id found in no mapping has no descModel node, and getDepth then throws
            // NullPointerException.
            for (String id : rootList) {
                TransferMappingNode node = new TransferMappingNode();
                node.setId(id);
                node.setDepth(descModel.getNode(id).getDepth());
                ascModel.add(node, null);
            }
            // Each source is linked under its target, reversing descModel's direction; an id
            // already present keeps its first node, so the depth set here counts only on first
            // insertion.
            for (TableMapping mapping : mappingList) {
                String id = mapping.getSourceTableName();
                String next = mapping.getTargetTableName();
                TransferMappingNode node = new TransferMappingNode();
                node.setId(id);
                node.setDepth(descModel.getNode(id).getDepth());
                ascModel.add(node, next);
            }
            rootNodeList = ascModel.getRootList();
        } else {
            rootNodeList = new ArrayList<>(rootList.size());
            // Downstream mode starts from the descModel nodes of the given roots, skipping ids it
            // does not know.
            for (String id : rootList) {
                TransferMappingNode node = descModel.getNode(id);
                if (null != node) {
                    rootNodeList.add(node);
                }
            }
        }
        data = new ArrayList<>();
        // Depth-first walk: a node reached along several paths is pushed each time, but the same
        // object lands once in its layer set. Layers are created on demand up to the node's depth,
        // e.g. a first node at depth 2 creates sets 0, 1 and 2.
        Deque<TransferMappingNode> deque = new ArrayDeque<>(rootNodeList);
        while (!deque.isEmpty()) {
            TransferMappingNode node = deque.pop();
            List<TransferMappingNode> nextList = node.getNextList();
            if (!CollectionUtils.isEmpty(nextList)) {
                for (TransferMappingNode nextNode : nextList) {
                    deque.push(nextNode);
                }
            }
            while (data.size() <= node.getDepth()) {
                data.add(new HashSet<>());
            }
            data.get(node.getDepth()).add(node);
        }
        // Walking backwards keeps removals from shifting indices still to visit; once a gap is
        // removed a list index no longer equals a depth, e.g. nodes only at depths 1 and 3 leave
        // two layers.
        for (int i = data.size() - 1; i >= 0; i--) {
            Set<TransferMappingNode> set = data.get(i);
            if (CollectionUtils.isEmpty(set)) {
                data.remove(i);
            } else {
                size += set.size();
            }
        }
    }

    private void markDepth(final List<TableMapping> mappingList) {
        // Every table that is a target anywhere; a source outside this set is a starting table.
        Set<String> targetSet = new HashSet<>();
        for (TableMapping mapping : mappingList) {
            targetSet.add(mapping.getTargetTableName());
        }
        for (TableMapping mapping : mappingList) {
            String next = mapping.getSourceTableName();
            String id = mapping.getTargetTableName();
            // A starting source becomes a descModel root; the target is then linked under its
            // source, so a source's successors are its targets.
            if (!targetSet.contains(next)) {
                TransferMappingNode node = new TransferMappingNode();
                node.setId(next);
                descModel.add(node, null);
            }
            TransferMappingNode node = new TransferMappingNode();
            node.setId(id);
            descModel.add(node, next);
        }
        for (TransferMappingNode root : descModel.getRootList()) {
            // Each root starts at 0 and each successor lies one below the popped node. A node
            // reached again keeps the deeper value (setDepth only grows).
            Deque<TransferMappingNode> deque = new ArrayDeque<>();
            deque.push(root);
            while (!deque.isEmpty()) {
                TransferMappingNode node = deque.pop();
                List<TransferMappingNode> nextList = node.getNextList();
                if (!CollectionUtils.isEmpty(nextList)) {
                    int i = node.getDepth() + 1;
                    for (TransferMappingNode nextNode : nextList) {
                        nextNode.setDepth(i);
                        deque.push(nextNode);
                    }
                }
            }
        }
    }


}
