/*
 * Describes the target side of a transfer: id and name, the target table name, three split
 * settings and a data source name. Transfer.setTarget copies targetId from here when the target is
 * attached, so this id must be set first.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

public class TransferTarget implements Serializable {

    /**
     * Declared explicitly so the serialized form stays readable when compatible changes are made
     * to this class.
     */
    private static final long serialVersionUID = -5240785342553901347L;

    private String targetId;

    private String targetName;

    private String targetTableName;

    /**
     * splitFlag, splitColumn and splitValue are independent raw strings; nothing here checks that
     * a column or value is given when the flag is set.
     */
    private String splitFlag;

    private String splitColumn;

    private String splitValue;

    /**
     * Held as a plain string and not resolved by this class.
     */
    private String dataSource;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetTableName() {
        return targetTableName;
    }

    public void setTargetTableName(String targetTableName) {
        this.targetTableName = targetTableName;
    }

    public String getSplitFlag() {
        return splitFlag;
    }

    public void setSplitFlag(String splitFlag) {
        this.splitFlag = splitFlag;
    }

    public String getSplitColumn() {
        return splitColumn;
    }

    public void setSplitColumn(String splitColumn) {
        this.splitColumn = splitColumn;
    }

    public String getSplitValue() {
        return splitValue;
    }

    public void setSplitValue(String splitValue) {
        this.splitValue = splitValue;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        return "TransferTarget{" +
                "targetId='" + targetId + '\'' +
                ", targetName='" + targetName + '\'' +
                ", targetTableName='" + targetTableName + '\'' +
                ", splitFlag='" + splitFlag + '\'' +
                ", splitColumn='" + splitColumn + '\'' +
                ", splitValue='" + splitValue + '\'' +
                ", dataSource='" + dataSource + '\'' +
                '}';
    }
}
