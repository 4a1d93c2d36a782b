/*
 * Describes one table used by a transfer source: its name and alias, relation and relation-filter
 * strings, and a type string. sourceId is a plain string, not a reference back to a TransferSource
 * object. Each field is an independent string set through its setter, and no value is parsed,
 * validated or derived here.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

public class TransferSourceTable implements Serializable {

    /**
     * Declared explicitly so the stream id does not shift when the class changes; altering this
     * number makes earlier serialized objects unreadable.
     */
    private static final long serialVersionUID = 2097119479667839670L;

    private String sourceId;

    private String sourceTableName;

    private String sourceTableAlias;

    /**
     * sourceTableRel and sourceTableRelFilter are kept as separate raw strings, so combining them
     * is left to whatever reads this object.
     */
    private String sourceTableRel;

    private String sourceTableRelFilter;

    private String sourceTableType;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceTableName() {
        return sourceTableName;
    }

    public void setSourceTableName(String sourceTableName) {
        this.sourceTableName = sourceTableName;
    }

    public String getSourceTableAlias() {
        return sourceTableAlias;
    }

    public void setSourceTableAlias(String sourceTableAlias) {
        this.sourceTableAlias = sourceTableAlias;
    }

    public String getSourceTableRel() {
        return sourceTableRel;
    }

    public void setSourceTableRel(String sourceTableRel) {
        this.sourceTableRel = sourceTableRel;
    }

    public String getSourceTableRelFilter() {
        return sourceTableRelFilter;
    }

    public void setSourceTableRelFilter(String sourceTableRelFilter) {
        this.sourceTableRelFilter = sourceTableRelFilter;
    }

    public String getSourceTableType() {
        return sourceTableType;
    }

    public void setSourceTableType(String sourceTableType) {
        this.sourceTableType = sourceTableType;
    }

    @Override
    public String toString() {
        return "TransferSourceTable{" +
                "sourceId='" + sourceId + '\'' +
                ", sourceTableName='" + sourceTableName + '\'' +
                ", sourceTableAlias='" + sourceTableAlias + '\'' +
                ", sourceTableRel='" + sourceTableRel + '\'' +
                ", sourceTableRelFilter='" + sourceTableRelFilter + '\'' +
                ", sourceTableType='" + sourceTableType + '\'' +
                '}';
    }
}
