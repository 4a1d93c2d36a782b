/*
 * Extends OwlSqlDetails with the SQL content, a pre-SQL and a sort value. The convenience
 * constructor fills in the inherited fields as well.
 */
package jes.sys.entity.owl;

/**
 * 
 * @see OwlSqlDetails
 */
public class OwlSqlDetailsWithBLOBs extends OwlSqlDetails {
	private String sqlContent;
	private String preSql;
	private String sort;

	/**
	 * 传sqlid,sql,前置sql,条件和排序
	 * 
	 * @param sqlId
	 * @param sqlContent
	 * @param preSql
	 * @param precondition
	 * @param sort
	 */
	public OwlSqlDetailsWithBLOBs(String sqlId, String sqlContent,
			String preSql, String precondition, String sort) {
		// The id and precondition are private in OwlSqlDetails, so they can only be set through
		// its setters. Note that the parameter order differs from the order in which the fields
		// are declared.
		setSqlId(sqlId);
		setPrecondition(precondition);
		this.preSql = preSql;
		this.sqlContent = sqlContent;
		this.sort = sort;
	}

	public OwlSqlDetailsWithBLOBs() {

	}

	public String getSqlContent() {
		return sqlContent;
	}

	public void setSqlContent(String sqlContent) {
		this.sqlContent = sqlContent;
	}

	public String getPreSql() {
		return preSql;
	}

	public void setPreSql(String preSql) {
		this.preSql = preSql;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
