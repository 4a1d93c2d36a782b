/*
 * Holds the descriptive data of one table: its name, a second display name, the subsystem it
 * belongs to and an id string. Each value is read and set through plain accessors with no checks.
 */
package jes.sys.entity.owl;

public class ExtractTableInfo {
    private String tableName;
    private String tableChinesizeName;//表中文名称
    private String subsystem;//子系统
    private String fId;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableChinesizeName() {
        return tableChinesizeName;
    }

    public void setTableChinesizeName(String tableChinesizeName) {
        this.tableChinesizeName = tableChinesizeName;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    /**
     * The accessor names keep the field's lowercase f, so bean introspection reports the property
     * as fId.
     */
    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }
}
