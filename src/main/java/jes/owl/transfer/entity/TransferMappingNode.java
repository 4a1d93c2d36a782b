/*
 * Node of a directed graph: an id, a depth that only grows, a lazily created list of next nodes
 * and a lazily created map from transferId to TransferStatus. Callers link nodes with addNext and
 * attach per-transfer status with putTransferStatus. equals and hashCode use only id.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.utils.StringUtils;

/**
 * 汇集映射图上的节点对象， 此类 hashcode 和 equals  根据 id 做判断，注意变更
 */
public class TransferMappingNode implements Serializable {

    private static final long serialVersionUID = 10493179791622050L;

    private String id;

    /**
     * 所在level
     */
    private int depth;

    /**
     * 此节点的子孙节点的集合
     */
    private List<TransferMappingNode> nextList;

    /**
     * 此节点在 map 中的映射关系
     */
    private Map<String, TransferStatus> statusMap;

    /**
     * Creates the list on first use. Duplicates are kept, so adding the same node twice lists it
     * twice.
     */
    public void addNext(TransferMappingNode next){
        if(null == this.nextList){
            this.nextList = new LinkedList<>();
        }
        this.nextList.add(next);
    }

    /**
     * Returns the map's live values view, which reflects later puts, or null when no status was
     * ever stored.
     */
    public Collection<TransferStatus> getTransferStatuses(){
        if(null != this.statusMap){
            return statusMap.values();
        }
        return null;
    }

    public void putTransferStatus(String transferId, TransferStatus status){
        if(null == this.statusMap){
            this.statusMap = new HashMap<>();
        }
        // A second put for the same transferId replaces the earlier status.
        this.statusMap.put(transferId, status);
    }

    public TransferStatus getTransferStatus(String transferId){
        if(null != this.statusMap){
            return statusMap.get(transferId);
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        // Keeps the largest depth seen: starting from 0, setDepth(3) then setDepth(1) leaves 3,
        // and a negative value is never stored.
        if(this.depth < depth){
            this.depth = depth;
        }
    }

    public List<TransferMappingNode> getNextList() {
        return nextList;
    }

    public void setNextList(List<TransferMappingNode> nextList) {
        this.nextList = nextList;
    }

    @Override
    public String toString() {
        return "TransferMappingNode{" +
                "id='" + id + '\'' +
                ", depth=" + depth +
                ", nextList=" + nextList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransferMappingNode transferMappingNode = (TransferMappingNode) o;

        return StringUtils.equals(this.id, transferMappingNode.id);
    }

    @Override
    public int hashCode() {
        // For a null id the result is 31*1+0 = 31. Changing id while the node is held in a HashSet
        // or as a HashMap key leaves it in the wrong bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
}
