package jes.tools;

/**
 * Facts about a datasource's database, such as the schema its tables live in.
 */
public class DatabaseInfo {

	private String schema;

	public DatabaseInfo(String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return schema;
	}
}
