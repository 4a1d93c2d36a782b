package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_extract_config: the table extraction setting of one level and subsystem.
 */
public class SystemPrefixConfigKey implements Serializable {

	private static final long serialVersionUID = -1064409935264811740L;

	private String sysLevel;
	private String sysSubsystem;

	public String getSysLevel() {
		return sysLevel;
	}

	public void setSysLevel(String sysLevel) {
		this.sysLevel = sysLevel;
	}

	public String getSysSubsystem() {
		return sysSubsystem;
	}

	public void setSysSubsystem(String sysSubsystem) {
		this.sysSubsystem = sysSubsystem;
	}
}
