/*
 * Table layers with display labels and style classes; TableRunBlocksDataModel compares
 * SOURCE_SYSTEM's name with a status row's sysLevel to mark source tables.
 */
package jes.owl.transfer;

public enum TableTypeEnum {

    SOURCE_SYSTEM("源系统层", "blocks-bg-olive"),
    JES_MODEL("数据集市层", "blocks-bg-green"),
    SUB_SYSTEM("报文系统层", "blocks-bg-blue"),
    REPORT("报表", "blocks-bg-yellow"),
    UNDEFINED("未知", null);

    private String text;

    private String cls;

    TableTypeEnum(String text, String cls) {
        this.text = text;
        this.cls = cls;
    }

    public String getText() {
        return text;
    }

    public String getCls() {
        return cls;
    }
}
