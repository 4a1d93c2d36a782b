/*
 * Describes one column of a table: the owning table's name, a column id, a readable column name
 * and a free-form attrs string. getDisplayName falls back from the readable name to the id, the
 * same way DataTable.getDisplayName falls back to the table name.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;

import jes.utils.StringUtil;

public class DataTableCol implements Serializable {

    private static final long serialVersionUID = 6878449337678160435L;

    /**
     * 表名
     */
    private String tableName;
    /**
     * 列id
     */

    private String tableColumnId;
    /**
     * 列中文名
     */
    private String tableColumnName;
    /**
     * 列属性
     */
    private String attrs;

    /**
     * For id "COL_1" and a blank name the label is "COL_1"; once a name is set, that name is
     * returned unchanged.
     */
    public String getDisplayName() {
        return StringUtil.isBlank(this.tableColumnName) ? this.tableColumnId : this.tableColumnName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableColumnId() {
        return tableColumnId;
    }

    public void setTableColumnId(String tableColumnId) {
        this.tableColumnId = tableColumnId;
    }

    public String getTableColumnName() {
        return tableColumnName;
    }

    public void setTableColumnName(String tableColumnName) {
        this.tableColumnName = tableColumnName;
    }

    public String getAttrs() {
        return attrs;
    }

    /**
     * attrs is kept as one opaque string, and nothing in this class parses it.
     */
    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    @Override
    public String toString() {
        return "DataTableCol{" +
                "tableName='" + tableName + '\'' +
                ", tableColumnId='" + tableColumnId + '\'' +
                ", tableColumnName='" + tableColumnName + '\'' +
                ", attrs='" + attrs + '\'' +
                '}';
    }
}
