package jes.pub.entity;

/**
 * A dependency of a business object (table jes_depend_info): the object (ssId, busId, busType) may run for a data date
 * only when the flag flagId of type dependType (a jes_depend_type row) is set for that date.
 */
public class DependInfo {

	private String ssId;

	private String busId;

	private String busType;

	private String dependType;

	private String flagId;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	public String getDependType() {
		return dependType;
	}

	public void setDependType(String dependType) {
		this.dependType = dependType;
	}

	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}
}
