/*
 * Builds list and count SQL that joins SQL lists, their run logs and SQL details, with JdbcUtil
 * filling the ${condition} placeholder from the caller's map.
 */
package jes.sys.utils.owl;

import java.util.Map;

import jes.utils.JdbcUtil;

public class OwlSqlListProvider {
	
public String getLoggerList(Map<String, String> mp) {
		
		
		// Log rows are joined to lists by matching c.LIST_ID against a.LIST_NAME, not a.LIST_ID,
		// and results show the newest data date first.
		final String str = "select a.LIST_ID, a.LIST_NAME, d.SQL_ID, d.SQL_CONTENT,c.ACTION_DATE,c.DATADATE,c.END_DATE,c.MESSAGE,c.SQL_RESULT from "
        +"owl_sql_list a ,owl_sqllist_logger c,owl_sql_details d WHERE (1=1) ${condition} AND a.LIST_NAME=c.LIST_ID and d.SQL_ID=c.SQL_ID  order by c.DATADATE DESC, c.LIST_ID";

	return JdbcUtil.makeSqlCondition(mp, str);
}

public String getLoggerListCount(Map<String, String> mp) {
	
	
	final String str = "select count(*) from "
    +"owl_sql_list a ,owl_sqllist_logger c,owl_sql_details d WHERE (1=1) ${condition} AND a.LIST_NAME=c.LIST_ID and d.SQL_ID=c.SQL_ID";

    return JdbcUtil.makeSqlCondition(mp, str);
}

}
