/*
 * Runs one cleanup SQL statement after filling in its data-date variables for the given calendar.
 */
package jes.sys.utils.owl;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

public class ClearDBTool {
	
	public static boolean exClearDB(String clearDBSql, JdbcSupportDAO jdbcDao, String dataDate, String calendarId) {
		// Empty SQL or no DAO returns false without running anything.
		if(StringUtil.isEmpty(clearDBSql) || jdbcDao ==null ) return false;
		jdbcDao.executeSql(DateConvert.convertDate("OWL", calendarId, clearDBSql, dataDate));
		return true;
	}

}
