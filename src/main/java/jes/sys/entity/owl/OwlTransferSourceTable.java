/*
 * Adds an entry date and a system level, both plain strings, to the key fields inherited from the
 * parent class; neither is checked or formatted.
 */
package jes.sys.entity.owl;

/**
 * 目标表上下游配置表
 */
public class OwlTransferSourceTable  extends OwlTransferSourceTableKey{

	private String createDate;//录入日期
	private String systemLevel;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSystemLevel() {
		return systemLevel;
	}

	public void setSystemLevel(String systemLevel) {
		this.systemLevel = systemLevel;
	}
}
