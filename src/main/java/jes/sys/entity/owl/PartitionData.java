/*
 * Carries one table's partition rule as eight string fields with plain getters and setters. There
 * are no checks or defaults, so any field that was never set reads as null.
 */
package jes.sys.entity.owl;

/**
 * 数据平台分区规则实体类
 */
public class PartitionData {
	private String tableId;
	private String fieldType;
	private String partitionType;
	private String keepKinds;
	/**
	 * Names the field to partition on as text; this class does not check it against the table.
	 */
	private String partitionField;
	/**
	 * Kept as a string flag, so this class enforces no set of allowed values.
	 */
	private String workFlag;
	/**
	 * Stored as raw SQL text; this class never runs or checks it.
	 */
	private String dicSql;
	/**
	 * Held as free text with no format check.
	 */
	private String namingRules;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getPartitionType() {
		return partitionType;
	}

	public void setPartitionType(String partitionType) {
		this.partitionType = partitionType;
	}

	public String getKeepKinds() {
		return keepKinds;
	}

	public void setKeepKinds(String keepKinds) {
		this.keepKinds = keepKinds;
	}

	public String getPartitionField() {
		return partitionField;
	}

	public void setPartitionField(String partitionField) {
		this.partitionField = partitionField;
	}

	public String getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(String workFlag) {
		this.workFlag = workFlag;
	}

	public String getDicSql() {
		return dicSql;
	}

	public void setDicSql(String dicSql) {
		this.dicSql = dicSql;
	}

	public String getNamingRules() {
		return namingRules;
	}

	public void setNamingRules(String namingRules) {
		this.namingRules = namingRules;
	}
}
