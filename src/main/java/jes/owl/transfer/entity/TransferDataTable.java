/*
 * Extends DataTable with the id of the owning transfer and an alias for the table, and adds no
 * behaviour beyond plain accessors.
 */
package jes.owl.transfer.entity;

public class TransferDataTable  extends DataTable {

    private static final long serialVersionUID = -4149190446797682519L;

    private String transferId;

    private String tableAlias;
    
    public String getTransferId() {
        return this.transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    @Override
    public String toString() {
        // Only the two fields declared here are printed; the inherited table name and columns do
        // not appear.
        return "TransferDataTable{" +
                "transferId='" + transferId + '\'' +
                ", tableAlias='" + tableAlias + '\'' +
                '}';
    }
}
