package jes.sys.entity.owl;

/**
 * Row of owl_extract_config: the table-name prefix of a level and subsystem and the rules
 * (newline-separated regular expressions) that pick the tables to extract.
 */
public class SystemPrefixConfig extends SystemPrefixConfigKey {

	private static final long serialVersionUID = 6131708716580398525L;

	private String sysPrefix;
	private String tableExtractRule;

	public String getSysPrefix() {
		return sysPrefix;
	}

	public void setSysPrefix(String sysPrefix) {
		this.sysPrefix = sysPrefix;
	}

	public String getTableExtractRule() {
		return tableExtractRule;
	}

	public void setTableExtractRule(String tableExtractRule) {
		this.tableExtractRule = tableExtractRule;
	}
}
