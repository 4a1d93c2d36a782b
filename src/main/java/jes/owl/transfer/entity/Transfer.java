/*
 * Holds one transfer definition: ids and names, a template type, a Y-style flag for big transfers,
 * raw definition bytes, and links to a TransferSource, a TransferTarget and a list of
 * TransferMapping column pairs. setSource and setTarget keep sourceId and targetId in step with
 * the linked objects, while setSourceId and setTargetId change only the id string. The byte array
 * is copied on the way in and on the way out.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;
import java.util.List;

import jes.utils.StringUtil;

import org.springframework.util.Assert;

public class Transfer implements Serializable {

    private static final long serialVersionUID = 675263825034159104L;


    private String transferId;

    private String transferName;

    private String targetId;

    private String sourceId;

    private String tplType;

    private String bigTransfer;

    private byte[] fileDefine;

    /**
     * 数据汇集映射关系, 由表与表之间的映射关系组成
     */
    private TransferSource source;

    /**
     * 数据汇集的目标表
     */
    private TransferTarget target;

    /**
     * 数据汇集的目标表与源表之间的映射关系
     */
    private List<TransferMapping> transferMappingList;

    /**
     * Delegates to StringUtil.isY on the raw bigTransfer string; getBigTransfer returns that raw
     * string, while this method turns it into a boolean.
     */
    public boolean bigTransfer() {
        return StringUtil.isY(bigTransfer);
    }

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getTransferName() {
        return transferName;
    }

    public void setTransferName(String transferName) {
        this.transferName = transferName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTplType() {
        return tplType;
    }

    public void setTplType(String tplType) {
        this.tplType = tplType;
    }

    public String getBigTransfer() {
        return bigTransfer;
    }

    public void setBigTransfer(String bigTransfer) {
        this.bigTransfer = bigTransfer;
    }

    /**
     * Hands out a copy, so callers cannot change the stored definition bytes; null when none is set.
     */
    public byte[] getFileDefine() {
        return null == fileDefine ? null : fileDefine.clone();
    }

    public void setFileDefine(byte[] fileDefine) {
        // Copying here as well means a caller that keeps its own array and edits it later does not
        // change the definition held by this object.
        this.fileDefine = null == fileDefine ? null : fileDefine.clone();
    }

    public TransferSource getSource() {
        return source;
    }

    public void setSource(TransferSource source) {
        // Spring's Assert.notNull throws IllegalArgumentException on null, so a failed call leaves
        // both source and sourceId as they were.
        Assert.notNull(source);

        this.source = source;
        // The id is read at this moment, so a later change to the source's own sourceId is not
        // reflected in this Transfer.
        this.sourceId = source.getSourceId();
    }

    public TransferTarget getTarget() {
        return target;
    }

    public void setTarget(TransferTarget target) {
        Assert.notNull(target);

        this.target = target;
        // Same rule as setSource: targetId is read from the target once, at assignment.
        this.targetId = target.getTargetId();
    }

    public List<TransferMapping> getTransferMappingList() {
        return transferMappingList;
    }

    public void setTransferMappingList(List<TransferMapping> transferMappingList) {
        this.transferMappingList = transferMappingList;
    }

    @Override
    public String toString() {
        // The linked source, target, mapping list and definition bytes are left out; only the
        // scalar fields appear.
        return "Transfer{" +
                "transferId='" + transferId + '\'' +
                ", transferName='" + transferName + '\'' +
                ", targetId='" + targetId + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", tplType='" + tplType + '\'' +
                ", bigTransfer='" + bigTransfer + '\'' +
                '}';
    }
}
