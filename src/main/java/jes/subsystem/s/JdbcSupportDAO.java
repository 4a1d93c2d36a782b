package jes.subsystem.s;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

/**
 * The default datasource: its JdbcTemplate, database type and metadata, and the Spring beans. A bean and a static
 * facade at once: every member is static, the bean only receives the DataSource and the ApplicationContext.
 */
@Service
public class JdbcSupportDAO implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	private static JdbcTemplate jdbcTemplate;

	private static volatile DBType dbType;

	private static volatile DatabaseInfo databaseInfo;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
		dbType = null;
		databaseInfo = null;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** The bean named beanName (beans are named by their fully-qualified class name). */
	public static Object getServiceBean(String beanName) {
		return applicationContext.getBean(beanName);
	}

	public static <T> T getServiceBean(Class<T> type) {
		return applicationContext.getBean(type);
	}

	/** The database product of the default datasource; MariaDB and MySQL are DBType.mysql. */
	public static DBType getDbType() {
		if (dbType == null) {
			String product = jdbcTemplate.execute(new ConnectionCallback<String>() {
				public String doInConnection(Connection cn) throws SQLException {
					return cn.getMetaData().getDatabaseProductName();
				}
			});
			dbType = toDbType(product);
		}
		return dbType;
	}

	static DBType toDbType(String product) {
		String p = product == null ? "" : product.toLowerCase();
		if (p.contains("oracle")) {
			return DBType.oracle;
		} else if (p.contains("db2")) {
			return DBType.db2;
		} else if (p.contains("sql server")) {
			return DBType.sqlserver;
		}
		return DBType.mysql;
	}

	/** The schema of the default datasource: the current database for mysql, else the connection's schema. */
	public static DatabaseInfo getDatabaseInfo() {
		if (databaseInfo == null) {
			final boolean mysql = DBType.mysql.equals(getDbType());
			String schema = jdbcTemplate.execute(new ConnectionCallback<String>() {
				public String doInConnection(Connection cn) throws SQLException {
					if (mysql) {
						return cn.getCatalog();
					}
					String s = cn.getSchema();
					return s != null ? s : cn.getMetaData().getUserName();
				}
			});
			databaseInfo = new DatabaseInfo(schema);
		}
		return databaseInfo;
	}

	/** First column of the first row as text; null when there is no row. */
	public static String queryForString(String sql, Object[] args) {
		List<String> list = jdbcTemplate.query(sql, args, new RowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
		return list.isEmpty() ? null : list.get(0);
	}

	/** The single row, keys in any case. */
	public static Map<String, Object> queryForMap(String sql, Object[] args) {
		return jdbcTemplate.queryForMap(sql, args);
	}

	/** The CLOB of the first column of the first row as text; null when there is no row or no value. */
	public static String queryForClob(String sql, Object[] args) {
		List<String> list = jdbcTemplate.query(sql, args, new RowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				Clob clob = rs.getClob(1);
				return clob == null ? null : clob.getSubString(1, (int) clob.length());
			}
		});
		return list.isEmpty() ? null : list.get(0);
	}

	/** First column to second column, as text, in row order. */
	public static Map<String, String> queryForValueMapBy2Column(String sql, Object[] args) {
		final Map<String, String> map = new LinkedHashMap<String, String>();
		jdbcTemplate.query(sql, args, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				map.put(rs.getString(1), rs.getString(2));
			}
		});
		return map;
	}

	public static void batchUpdate(String sql, BatchPreparedStatementSetter setter) {
		jdbcTemplate.batchUpdate(sql, setter);
	}

	public static void executeSql(String sql) {
		jdbcTemplate.execute(sql);
	}

	/** Column name (upper case) to type code of a table: "n" for numbers, "s" for text, dates and the rest. */
	public static Map<String, String> getFieldType(String tableName) throws DataAccessException {
		return jdbcTemplate.query("select * from " + tableName + " where 1=2", new ResultSetExtractor<Map<String, String>>() {
			public Map<String, String> extractData(ResultSet rs) throws SQLException {
				Map<String, String> map = new HashMap<String, String>();
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					map.put(md.getColumnName(i).toUpperCase(), isNumber(md.getColumnType(i)) ? "n" : "s");
				}
				return map;
			}
		});
	}

	private static boolean isNumber(int type) {
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.BIT:
		case Types.BOOLEAN:
			return true;
		default:
			return false;
		}
	}

	/** One map per result column of the query: colId (the column label) and colType (its type name). */
	public static List<Map<String, String>> getFieldInfo(String sql) {
		return jdbcTemplate.execute(new MetaDataCallback<List<Map<String, String>>>(sql) {
			List<Map<String, String>> read(ResultSetMetaData md) throws SQLException {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Map<String, String> m = new HashMap<String, String>();
					m.put("colId", md.getColumnLabel(i));
					m.put("colType", md.getColumnTypeName(i));
					list.add(m);
				}
				return list;
			}
		});
	}

	/** The column labels of the query's result. */
	public static List<String> getFieldName(String sql) {
		return jdbcTemplate.execute(new MetaDataCallback<List<String>>(sql) {
			List<String> read(ResultSetMetaData md) throws SQLException {
				List<String> list = new ArrayList<String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					list.add(md.getColumnLabel(i));
				}
				return list;
			}
		});
	}

	/** The primary-key columns of a table (lower-case table names for mysql, upper-case for the others). */
	public static Set<String> getPrimaryKeys(final String tableName) {
		final DBType type = getDbType();
		final String schema = getDatabaseInfo().getSchema();
		return jdbcTemplate.execute(new ConnectionCallback<Set<String>>() {
			public Set<String> doInConnection(Connection cn) throws SQLException {
				Set<String> set = new HashSet<String>();
				DatabaseMetaData md = cn.getMetaData();
				ResultSet rs;
				if (DBType.mysql.equals(type)) {
					rs = md.getPrimaryKeys(cn.getCatalog(), null, tableName.toLowerCase());
				} else {
					rs = md.getPrimaryKeys(null, schema, tableName.toUpperCase());
				}
				try {
					while (rs.next()) {
						set.add(rs.getString("COLUMN_NAME"));
					}
				} finally {
					rs.close();
				}
				return set;
			}
		});
	}

	/** Runs a query for at most one row and reads its result-set metadata. */
	private abstract static class MetaDataCallback<T> implements ConnectionCallback<T> {
		private String sql;

		MetaDataCallback(String sql) {
			this.sql = sql;
		}

		abstract T read(ResultSetMetaData md) throws SQLException;

		public T doInConnection(Connection cn) throws SQLException {
			PreparedStatement ps = cn.prepareStatement(sql);
			try {
				ps.setMaxRows(1);
				ResultSet rs = ps.executeQuery();
				try {
					return read(rs.getMetaData());
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		}
	}
}
