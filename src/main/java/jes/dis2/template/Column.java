package jes.dis2.template;

/**
 * A column of a data template (table dis_template_column). The attribute fields (v1...) are declared here, as callers
 * read them by name with getDeclaredField.
 */
public class Column {

	private String templateId;

	private String columnId;

	private String columnName;

	private String itemType;

	private String itemTypeArguments;

	private String valueType;

	private String businessKey;

	private String dataDateColumn;

	private String v1;

	private String v2;

	private String v3;

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemTypeArguments() {
		return itemTypeArguments;
	}

	public void setItemTypeArguments(String itemTypeArguments) {
		this.itemTypeArguments = itemTypeArguments;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public void setDataDateColumn(String dataDateColumn) {
		this.dataDateColumn = dataDateColumn;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}

	/** True when BUSINESS_KEY is Y. */
	public boolean businessKey() {
		return "Y".equalsIgnoreCase(businessKey);
	}

	/** True for the template's data-date column (DATA_DATE_COLUMN is Y). */
	public boolean dataDateColumn() {
		return "Y".equalsIgnoreCase(dataDateColumn);
	}

	/** True for a column holding a sub-list: item type "sublist", the sub-list's template id in itemTypeArguments. */
	public boolean isSublistColumn() {
		return "sublist".equalsIgnoreCase(itemType);
	}
}
