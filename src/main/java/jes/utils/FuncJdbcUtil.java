package jes.utils;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

/** SQL function text for the database of the default datasource. */
public class FuncJdbcUtil {

	/** IFNULL on MySQL, NVL on Oracle, ISNULL on SQL Server, COALESCE otherwise. */
	public static String nvl(String expr, String defaultExpr) {
		DBType dbType = JdbcSupportDAO.getDbType();
		String func = "COALESCE";
		if (dbType == null || dbType == DBType.mysql) {
			func = "IFNULL";
		} else if (dbType == DBType.oracle) {
			func = "NVL";
		} else if (dbType == DBType.sqlserver) {
			func = "ISNULL";
		}
		return func + "(" + expr + "," + defaultExpr + ")";
	}

	/** CONCAT(...) on MySQL, a || b elsewhere, a + b on SQL Server. */
	public static String concat(String... exprs) {
		if (exprs.length == 1) {
			return exprs[0];
		}
		DBType dbType = JdbcSupportDAO.getDbType();
		if (dbType == null || dbType == DBType.mysql) {
			return "CONCAT(" + join(exprs, ",") + ")";
		}
		return "(" + join(exprs, dbType == DBType.sqlserver ? " + " : " || ") + ")";
	}

	/** Character length: CHAR_LENGTH on MySQL, LEN on SQL Server, LENGTH otherwise. */
	public static String length(String expr) {
		DBType dbType = JdbcSupportDAO.getDbType();
		if (dbType == null || dbType == DBType.mysql) {
			return "CHAR_LENGTH(" + expr + ")";
		} else if (dbType == DBType.sqlserver) {
			return "LEN(" + expr + ")";
		}
		return "LENGTH(" + expr + ")";
	}

	private static String join(String[] exprs, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < exprs.length; i++) {
			sb.append(i == 0 ? "" : separator).append(exprs[i]);
		}
		return sb.toString();
	}
}
