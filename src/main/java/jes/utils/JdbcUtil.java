/*
 * Builds SQL text for several databases: filter conditions from grid request maps, paging
 * wrappers, table aliases found in a query, and catalogue queries for tables and columns. Filter
 * values and schema or table names enter the SQL as literals made by quote, which reads the
 * current database type from JdbcSupportDAO, while column and table names that go in unquoted must
 * match NAME. getPagingConditonResult joins makeSqlCondition and getPagingSQL and runs both
 * queries on the shared JdbcTemplate.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/** SQL text builders: grid filter conditions, paging, catalogue queries. */
public class JdbcUtil {

	private static Logger logger = Logger.getLogger(JdbcUtil.class);

	/**
	 * An identifier with at most one qualifier, such as "t.col" or "ORDER_NO"; spaces, quotes and
	 * operators fail, and this is the check for every column or table name written unquoted.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?");

	/**
	 * Splits SQL into single-quoted literals (with '' escapes), double-quoted and backquoted
	 * identifiers, words of letters, digits and _$#., and single parentheses or commas; other
	 * characters are skipped. Literals stay whole, so a FROM inside a string is not read as a
	 * keyword.
	 */
	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|`[^`]*`|[A-Za-z0-9_$#.]+|[(),]");

	/**
	 * Words that end a FROM list and that are never taken as a table name or alias.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("WHERE", "JOIN", "LEFT", "RIGHT",
			"INNER", "OUTER", "FULL", "CROSS", "NATURAL", "STRAIGHT_JOIN", "ON", "USING", "GROUP", "ORDER", "HAVING",
			"UNION", "LIMIT", "WINDOW", "FOR", "CONNECT", "START", "MINUS", "EXCEPT", "INTERSECT", "FETCH", "OFFSET"));

	/**
	 * Builds " and col op 'value'" for each non-blank entry keyed "f.col:op" (op eq, ne, like, gt, ge,
	 * lt, le, in; no op means eq) and puts it in place of ${condition}, or appends it when the
	 * template has no such placeholder. Values are inlined as escaped literals.
	 */
	public static String makeSqlCondition(Map<String, String> conditionMap, String sqlTemplate) {
		StringBuilder condition = new StringBuilder();
		if (conditionMap != null) {
			for (Map.Entry<String, String> e : conditionMap.entrySet()) {
				String key = e.getKey();
				// Only keys with the f. prefix are filters, and a blank value means that filter is
				// not set.
				if (key == null || !key.startsWith("f.") || StringUtil.isBlank(e.getValue())) {
					continue;
				}
				String column = key.substring(2);
				String op = "eq";
				// lastIndexOf puts the operator after the last colon: "f.t.amount:ge" gives column
				// t.amount and op ge.
				int i = column.lastIndexOf(':');
				if (i >= 0) {
					op = column.substring(i + 1).toLowerCase();
					column = column.substring(0, i);
				}
				// Checked after the operator is removed; a key such as "f.name desc" fails here
				// and is skipped with a warning, not an error.
				if (!NAME.matcher(column).matches()) {
					logger.warn("makeSqlCondition: column name not allowed: " + key);
					continue;
				}
				String value = e.getValue().trim();
				String c = condition(column, op, value);
				if (c == null) {
					logger.warn("makeSqlCondition: operator not supported: " + key);
					continue;
				}
				condition.append(" and ").append(c);
			}
		}
		// Without the placeholder the conditions are appended at the end, so the template must
		// then end inside a WHERE clause, for example "... where 1=1".
		if (sqlTemplate.contains("${condition}")) {
			return sqlTemplate.replace("${condition}", condition.toString());
		}
		return sqlTemplate + condition;
	}

	private static String condition(String column, String op, String value) {
		if ("eq".equals(op)) {
			return column + " = " + quote(value);
		} else if ("ne".equals(op)) {
			return column + " <> " + quote(value);
		} else if ("like".equals(op)) {
			return column + " like " + quote("%" + value + "%");
		} else if ("gt".equals(op)) {
			return column + " > " + quote(value);
		} else if ("ge".equals(op)) {
			return column + " >= " + quote(value);
		} else if ("lt".equals(op)) {
			return column + " < " + quote(value);
		} else if ("le".equals(op)) {
			return column + " <= " + quote(value);
		} else if ("in".equals(op)) {
			// The value is split at commas together with the spaces around them: "a, b" gives
			// column in ('a','b').
			return getInParameter(Arrays.asList(value.split("\\s*,\\s*")), column);
		}
		return null;
	}

	/**
	 * The value as a string literal of the current database: quotes doubled, backslashes doubled on
	 * MySQL, and "${" / "#{" split into two adjacent literals so MyBatis never reads them as tokens.
	 */
	private static String quote(String value) {
		DBType dbType = JdbcSupportDAO.getDbType();
		// Example on MySQL: O'Re\x becomes 'O''Re\\x'; on Oracle a${b} becomes 'a$'||'{b}'.
		String s = value.replace("'", "''");
		String glue = "'||'";
		// A null database type is handled as MySQL, where two adjacent literals separated by a
		// space are joined.
		if (dbType == null || dbType == DBType.mysql) {
			s = s.replace("\\", "\\\\");
			glue = "' '";
		} else if (dbType == DBType.sqlserver) {
			glue = "'+'";
		}
		s = s.replace("${", "$" + glue + "{").replace("#{", "#" + glue + "{");
		return "'" + s + "'";
	}

	/** sql limited to limit rows from row offset (0-based). */
	public static String getPagingSQL(DBType dbType, String sql, int offset, int limit) {
		// Example with offset 20 and limit 10: Oracle keeps ROWNUM <= 30 inside and RN_ > 20
		// outside, giving rows 21 to 30.
		if (dbType == DBType.oracle) {
			return "SELECT * FROM (SELECT A_.*, ROWNUM RN_ FROM (" + sql + ") A_ WHERE ROWNUM <= " + (offset + limit)
					+ ") WHERE RN_ > " + offset;
		} else if (dbType == DBType.db2) {
			return "SELECT * FROM (SELECT A_.*, ROWNUMBER() OVER() RN_ FROM (" + sql + ") A_) B_ WHERE RN_ > " + offset
					+ " AND RN_ <= " + (offset + limit);
		} else if (dbType == DBType.sqlserver) {
			// On SQL Server this OFFSET form needs an ORDER BY in sql.
			return sql + " OFFSET " + offset + " ROWS FETCH NEXT " + limit + " ROWS ONLY";
		}
		// Any other type, null included, gets LIMIT and OFFSET.
		return sql + " LIMIT " + limit + " OFFSET " + offset;
	}

	/** Runs a grid page: {"infos": rows of infosSql, "total": count of totalSql}, both with the filter conditions. */
	public static Map<String, Object> getPagingConditonResult(int start, int limit, Map<String, String> conditionMap,
			String infosSql, String totalSql) {
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		String sql = getPagingSQL(JdbcSupportDAO.getDbType(), makeSqlCondition(conditionMap, infosSql), start, limit);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("infos", jdbcTemplate.queryForList(sql));
		// The count query gets the same conditions but no paging, so total counts every matching
		// row.
		result.put("total", jdbcTemplate.queryForObject(makeSqlCondition(conditionMap, totalSql), Integer.class));
		return result;
	}

	/** "column in ('a','b')", or a condition that is never true for an empty list. */
	public static String getInParameter(List<String> values, String column) {
		if (values == null || values.isEmpty()) {
			// (1=2) keeps the statement valid where "column in ()" would be a syntax error.
			return "(1=2)";
		}
		StringBuilder sb = new StringBuilder(column).append(" in (");
		for (int i = 0; i < values.size(); i++) {
			// Each element goes through quote and is escaped like a single filter value; a null
			// element becomes the literal 'null'.
			sb.append(i == 0 ? "" : ",").append(quote(String.valueOf(values.get(i))));
		}
		return sb.append(")").toString();
	}

	/** The tables after FROM and JOIN of a query: alias (or the table name when unaliased) to table name. */
	public static Map<String, String> getTables(String sql) {
		Map<String, String> tables = new HashMap<String, String>();
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(sql);
		// Example: "select * from orders o, cust as c left join item i on ..." gives o→orders,
		// c→cust and i→item; the * matches no token pattern.
		while (m.find()) {
			tokens.add(m.group());
		}
		for (int i = 0; i < tokens.size(); i++) {
			String t = tokens.get(i).toUpperCase();
			// A subquery after FROM starts with "(", which fails NAME, so that FROM yields nothing
			// while the inner FROM is still read.
			if (!"FROM".equals(t) && !"JOIN".equals(t)) {
				continue;
			}
			int j = i + 1;
			while (j < tokens.size()) {
				String table = tokens.get(j);
				if (!NAME.matcher(table).matches() || KEYWORDS.contains(table.toUpperCase())) {
					break;
				}
				String alias = table;
				j++;
				if (j < tokens.size() && "AS".equalsIgnoreCase(tokens.get(j))) {
					j++;
				}
				// The next word becomes the alias only when it is a plain name without a dot and
				// not a keyword, so in "from t where" the table t is its own alias.
				if (j < tokens.size() && NAME.matcher(tokens.get(j)).matches() && tokens.get(j).indexOf('.') < 0
						&& !KEYWORDS.contains(tokens.get(j).toUpperCase())) {
					alias = tokens.get(j);
					j++;
				}
				tables.put(alias, table);
				// After JOIN only one table is read; after FROM a comma continues the list.
				if ("JOIN".equals(t) || j >= tokens.size() || !",".equals(tokens.get(j))) {
					break;
				}
				j++;
			}
		}
		return tables;
	}

	/** One-column query (TABLE_NAME) of the tables of schema, with extraCondition ("AND ...") appended. */
	public static String getTablesSql(DBType dbType, String schema, String extraCondition) {
		// extraCondition is appended as given, so it must begin with AND.
		String extra = extraCondition == null ? "" : " " + extraCondition;
		if (dbType == DBType.oracle) {
			return "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER = " + schemaOf(dbType, schema) + extra;
		} else if (dbType == DBType.db2) {
			return "SELECT TABNAME AS TABLE_NAME FROM SYSCAT.TABLES WHERE TABSCHEMA = " + schemaOf(dbType, schema) + extra;
		}
		return "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = " + schemaOf(dbType, schema) + extra;
	}

	/**
	 * Columns of a table, in order: COLUMN_NAME, COLUMN_COMMENT, DATA_TYPE, DATA_PRECISION, DATA_LENGTH,
	 * NULLABLE (Y/N).
	 */
	public static String getColumnsSql(DBType dbType, String schema, String tableName, String extraCondition) {
		String extra = extraCondition == null ? "" : " " + extraCondition;
		// The table name becomes a quoted literal; a null name is quoted as an empty string
		// instead of failing.
		String table = quote(tableName == null ? "" : tableName);
		if (dbType == DBType.oracle) {
			return "SELECT C.COLUMN_NAME, M.COMMENTS AS COLUMN_COMMENT, C.DATA_TYPE, C.DATA_PRECISION, C.DATA_LENGTH, C.NULLABLE"
					+ " FROM ALL_TAB_COLUMNS C LEFT JOIN ALL_COL_COMMENTS M ON M.OWNER = C.OWNER AND M.TABLE_NAME = C.TABLE_NAME"
					+ " AND M.COLUMN_NAME = C.COLUMN_NAME WHERE C.OWNER = " + schemaOf(dbType, schema) + " AND C.TABLE_NAME = "
					+ table + extra + " ORDER BY C.COLUMN_ID";
		} else if (dbType == DBType.db2) {
			return "SELECT COLNAME AS COLUMN_NAME, REMARKS AS COLUMN_COMMENT, TYPENAME AS DATA_TYPE, LENGTH AS DATA_PRECISION,"
					+ " LENGTH AS DATA_LENGTH, NULLS AS NULLABLE FROM SYSCAT.COLUMNS WHERE TABSCHEMA = "
					+ schemaOf(dbType, schema) + " AND TABNAME = " + table + extra + " ORDER BY COLNO";
		}
		// SQL Server's INFORMATION_SCHEMA.COLUMNS has no COLUMN_COMMENT, so a typed NULL keeps the
		// same columns as on the other databases.
		String comment = dbType == DBType.sqlserver ? "CAST(NULL AS VARCHAR(1))" : "COLUMN_COMMENT";
		return "SELECT COLUMN_NAME, " + comment + " AS COLUMN_COMMENT, DATA_TYPE, NUMERIC_PRECISION AS DATA_PRECISION,"
				+ " COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION) AS DATA_LENGTH,"
				+ " CASE WHEN IS_NULLABLE = 'YES' THEN 'Y' ELSE 'N' END AS NULLABLE FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = " + schemaOf(dbType, schema) + " AND TABLE_NAME = " + table + extra
				+ " ORDER BY ORDINAL_POSITION";
	}

	private static String schemaOf(DBType dbType, String schema) {
		// A blank schema means the connection's current one, written as each database's own
		// expression rather than as a literal.
		if (StringUtil.isBlank(schema)) {
			if (dbType == DBType.oracle) {
				return "USER";
			} else if (dbType == DBType.db2) {
				return "CURRENT SCHEMA";
			} else if (dbType == DBType.sqlserver) {
				return "SCHEMA_NAME()";
			}
			return "DATABASE()";
		}
		return quote(schema);
	}

	/** select * from tableName where k1 = ? and k2 = ? ... */
	public static List<Map<String, Object>> selectTableValues(String tableName, Map<String, String> equalsConditions) {
		// Table and column names must match NAME because they are concatenated, while the values
		// are passed as ? parameters.
		if (!NAME.matcher(tableName).matches()) {
			throw new IllegalArgumentException("table name not allowed: " + tableName);
		}
		StringBuilder sql = new StringBuilder("select * from ").append(tableName).append(" where (1=1)");
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, String> e : equalsConditions.entrySet()) {
			if (!NAME.matcher(e.getKey()).matches()) {
				throw new IllegalArgumentException("column name not allowed: " + e.getKey());
			}
			sql.append(" and ").append(e.getKey()).append(" = ?");
			args.add(e.getValue());
		}
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql.toString(), args.toArray());
	}
}
