/*
 * Bean for one audit-trail row. It records the subsystem, when the record was written, who acted
 * and under which display name, the kind of operation, the object and key it touched, when it
 * happened and its content. Every value is a plain string, the two date-time fields included.
 */
package jes.pub.entity;

/**
 * A row of the audit trail (table jes_audit_log).
 */
public class AuditLog {

	private String ssId;

	/**
	 * Kept apart from operDateTime, so the two times may differ; no format is enforced on either
	 * here.
	 */
	private String autitDateTime;

	private String userCname;

	private String operType;

	private String operObject;

	/**
	 * Key of the particular instance of operObject that the operation touched.
	 */
	private String operObjectKey;

	private String operDateTime;

	/**
	 * operUser and userCname are set independently; nothing here keeps them consistent.
	 */
	private String operUser;

	private String operContent;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getAutitDateTime() {
		return autitDateTime;
	}

	public void setAutitDateTime(String autitDateTime) {
		this.autitDateTime = autitDateTime;
	}

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperObject() {
		return operObject;
	}

	public void setOperObject(String operObject) {
		this.operObject = operObject;
	}

	public String getOperObjectKey() {
		return operObjectKey;
	}

	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
	}

	public String getOperUser() {
		return operUser;
	}

	public void setOperUser(String operUser) {
		this.operUser = operUser;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}
}
