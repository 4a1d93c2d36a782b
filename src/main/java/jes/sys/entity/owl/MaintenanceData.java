/*
 * Holds one row of owl_maintenance_data as a serializable bean. It has a getter and setter per
 * column and a toString that lists every field; all values, counts included, are kept as strings.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Retention rule of a business table (owl_maintenance_data). Rows older than keepFrequency units
 * of keepKinds (Y, M, W, D) are deleted, after a copy into transientTable when maintenanceType is
 * "B". fieldType is the date pattern of datadateField.
 */
public class MaintenanceData implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = -8043528611793560722L;

	/**
	 * No field has a default; each stays null until its setter is called.
	 */
	private String tableId;
	private String tableName;
	private String datadateField;
	private String fieldType;
	private String maintenanceType;
	/**
	 * The number of keepKinds units to keep, held as text rather than as a number, so readers
	 * parse it themselves.
	 */
	private String keepFrequency;
	private String keepKinds;
	private String transientTable;
	private String blockField;
	private String workFlag;
	private String runFlag;
	private String datadateLast;
	private String timeLast;

	public String getTableId() {
		return tableId;
	}

	/**
	 * Setters store the value as given, without trimming or checks.
	 */
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDatadateField() {
		return datadateField;
	}

	public void setDatadateField(String datadateField) {
		this.datadateField = datadateField;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getMaintenanceType() {
		return maintenanceType;
	}

	public void setMaintenanceType(String maintenanceType) {
		this.maintenanceType = maintenanceType;
	}

	public String getKeepFrequency() {
		return keepFrequency;
	}

	public void setKeepFrequency(String keepFrequency) {
		this.keepFrequency = keepFrequency;
	}

	public String getKeepKinds() {
		return keepKinds;
	}

	public void setKeepKinds(String keepKinds) {
		this.keepKinds = keepKinds;
	}

	public String getTransientTable() {
		return transientTable;
	}

	public void setTransientTable(String transientTable) {
		this.transientTable = transientTable;
	}

	public String getBlockField() {
		return blockField;
	}

	public void setBlockField(String blockField) {
		this.blockField = blockField;
	}

	public String getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(String workFlag) {
		this.workFlag = workFlag;
	}

	public String getRunFlag() {
		return runFlag;
	}

	public void setRunFlag(String runFlag) {
		this.runFlag = runFlag;
	}

	public String getDatadateLast() {
		return datadateLast;
	}

	public void setDatadateLast(String datadateLast) {
		this.datadateLast = datadateLast;
	}

	public String getTimeLast() {
		return timeLast;
	}

	public void setTimeLast(String timeLast) {
		this.timeLast = timeLast;
	}

	@Override
	public String toString() {
		// Each value is printed inside quotes, so a null field shows as 'null' and cannot be told
		// apart from the text null, while an empty value shows as ''.
		return "MaintenanceData {tableId='" + tableId + "',tableName='" + tableName + "',datadateField='"
				+ datadateField + "',fieldType='" + fieldType + "',maintenanceType='" + maintenanceType
				+ "',keepFrequency='" + keepFrequency + "',keepKinds='" + keepKinds + "',transientTable='"
				+ transientTable + "',blockField='" + blockField + "',workFlag='" + workFlag + "',runFlag='"
				+ runFlag + "',datadateLast='" + datadateLast + "',timeLast='" + timeLast + "'}";
	}
}
