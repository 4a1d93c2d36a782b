/*
 * Pairs one source column with one target column for a transfer, identified by transferId, and
 * carries a description string for each side. Each field is a plain string set on its own; nothing
 * here checks that the columns exist or that transferId matches a Transfer.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

public class TransferMapping implements Serializable {

    private static final long serialVersionUID = -6826260146610749120L;

    private String transferId;

    private String sourceColumn;

    private String targetColumn;

    /**
     * Descriptions are stored apart from the column names and are not derived from them.
     */
    private String sourceColDes;

    private String targetColDes;

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public String getTargetColumn() {
        return targetColumn;
    }

    public void setTargetColumn(String targetColumn) {
        this.targetColumn = targetColumn;
    }

    public String getSourceColDes() {
        return sourceColDes;
    }

    public void setSourceColDes(String sourceColDes) {
        this.sourceColDes = sourceColDes;
    }

    public String getTargetColDes() {
        return targetColDes;
    }

    public void setTargetColDes(String targetColDes) {
        this.targetColDes = targetColDes;
    }

    @Override
    public String toString() {
        // The printed label is TransMapping, not the class name, which matters when searching logs
        // for these entries.
        return "TransMapping{" +
                "transferId='" + transferId + '\'' +
                ", sourceColumn='" + sourceColumn + '\'' +
                ", targetColumn='" + targetColumn + '\'' +
                ", sourceColDes='" + sourceColDes + '\'' +
                ", targetColDes='" + targetColDes + '\'' +
                '}';
    }
}
