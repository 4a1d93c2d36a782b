/*
 * Builds the list and count SQL for order log rows, with JdbcUtil filling the ${condition}
 * placeholder from the caller's map; the list shows the newest data date first.
 */
package jes.sys.utils.owl;

import java.util.Map;

import jes.utils.JdbcUtil;

public class OrderSqlProvider {
	
	public String getLoggerList(Map<String, String> mp) {
		final String str = "select GROUP_ID, SN, DATADATE, ACTION_DATE, SQL_RESULT, MESSAGE from "
				+ "owl_order_logger where (1=1) ${condition} order by DATADATE DESC, GROUP_ID,SN ASC";
		return JdbcUtil.makeSqlCondition(mp, str);
	}
	
	public String getLoggerListCount(Map<String, String> mp) {
		final String str = "select count(*) from "
				+ "owl_order_logger where (1=1) ${condition} ";
		return JdbcUtil.makeSqlCondition(mp, str);
	}
}
