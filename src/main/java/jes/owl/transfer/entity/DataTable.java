/*
 * Describes a table by its name, a display label, several descriptive string attributes and its
 * column list, and is Serializable so it can be passed or stored as a whole. getDisplayName uses
 * the Chinese name unless StringUtil.isBlank reports it blank, and otherwise falls back to the
 * plain table name. Each field is set through its own setter, and nothing ties the columns in
 * colList to tableName, even though each DataTableCol carries its own tableName.
 */
package jes.owl.transfer.entity;

import java.io.Serializable;
import java.util.List;

import jes.utils.StringUtil;

public class DataTable implements Serializable {

    /**
     * Keeping this value fixed lets serialized instances be read back after compatible changes;
     * changing it makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5243607639138455216L;

    /**
     * 表名
     */
    private String tableName;
    /**
     * 表中文名
     */
    private String tableChinesizeName;
    /**
     * 系统层级
     */
    private String sysLevel;
    /**
     * 子系统
     */
    private String subsystem;
    /**
     * 用于校验的字段
     */
    private String checkDataColumn;
    /**
     * 频度
     */
    private String frequency;

    /**
     * 列集合
     */
    private List<DataTableCol> colList;

    /**
     * With tableName "T_A" and a blank tableChinesizeName the result is "T_A"; once a non-blank
     * Chinese name is set, that name wins. If the Chinese name is blank and tableName is null, the
     * result is null.
     */
    public String getDisplayName() {
        return StringUtil.isBlank(this.tableChinesizeName) ? this.tableName : this.tableChinesizeName;
    }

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

    public String getSysLevel() {
        return sysLevel;
    }

    public void setSysLevel(String sysLevel) {
        this.sysLevel = sysLevel;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getCheckDataColumn() {
        return checkDataColumn;
    }

    public void setCheckDataColumn(String checkDataColumn) {
        this.checkDataColumn = checkDataColumn;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public List<DataTableCol> getColList() {
        return colList;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show
     * through here, and getColList hands out that same list.
     */
    public void setColList(List<DataTableCol> colList) {
        this.colList = colList;
    }

    @Override
    public String toString() {
        // The subsystem field is printed under the label sysSubsystem, and colList is printed
        // through each DataTableCol.toString.
        return "DataTable{" +
                "tableName='" + tableName + '\'' +
                ", tableChinesizeName='" + tableChinesizeName + '\'' +
                ", sysLevel='" + sysLevel + '\'' +
                ", sysSubsystem='" + subsystem + '\'' +
                ", checkDataColumn='" + checkDataColumn + '\'' +
                ", frequency='" + frequency + '\'' +
                ", colList=" + colList +
                '}';
    }
}
