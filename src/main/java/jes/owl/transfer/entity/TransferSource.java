/*
 * Describes the source side of a transfer: an id and name, filter and group-by strings, a data
 * source name and the list of TransferSourceTable entries. Transfer.setSource copies sourceId from
 * here into the Transfer, so this id must be set before the object is passed there, or the
 * Transfer keeps the old value.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;
import java.util.List;

public class TransferSource implements Serializable {

    private static final long serialVersionUID = -4506104251243416539L;

    private String sourceId;

    private String sourceName;

    private String sourceFilter;

    private String sourceGroupBy;

    /**
     * Held as a plain string; nothing in this class resolves it.
     */
    private String dataSource;

    private List<TransferSourceTable> sourceTableList;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceFilter() {
        return sourceFilter;
    }

    public void setSourceFilter(String sourceFilter) {
        this.sourceFilter = sourceFilter;
    }

    public String getSourceGroupBy() {
        return sourceGroupBy;
    }

    public void setSourceGroupBy(String sourceGroupBy) {
        this.sourceGroupBy = sourceGroupBy;
    }

    public List<TransferSourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<TransferSourceTable> sourceTableList) {
        // The list is stored by reference. Each table entry carries its own sourceId string, which
        // this class neither fills in nor checks.
        this.sourceTableList = sourceTableList;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        // sourceTableList is not printed.
        return "TransferSource{" +
                "sourceId='" + sourceId + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", sourceFilter='" + sourceFilter + '\'' +
                ", sourceGroupBy='" + sourceGroupBy + '\'' +
                ", dataSource='" + dataSource + '\'' +
                '}';
    }
}
