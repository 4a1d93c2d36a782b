package jes.subsystem.s;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jes.exception.SqlCancelledExpction;
import jes.pub.entity.CancelableSql;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.stereotype.Service;

/**
 * Runs SQL (e.g. a stored-procedure call) on the default datasource so that cancel(sqlKey) can stop it while it runs.
 */
@Service
public class CancelableSqlExecutor {
	private static Logger logger = Logger.getLogger(CancelableSqlExecutor.class);

	private Map<String, Statement> running = new ConcurrentHashMap<String, Statement>();

	private Set<String> cancelled = ConcurrentHashMap.newKeySet();

	/** Runs the SQL and waits for it; a cancelled run fails with a SqlCancelledExpction as root cause. */
	public void execSql(final CancelableSql sql) throws Exception {
		logger.info("exec [" + sql.getSqlKey() + "] " + sql.getDescription() + ": " + sql.getSql());
		JdbcSupportDAO.getJdbcTemplate().execute(new StatementCallback<Object>() {
			public Object doInStatement(Statement stmt) throws SQLException {
				String key = sql.getSqlKey();
				running.put(key, stmt);
				try {
					try {
						stmt.execute(sql.getSql());
					} catch (SQLException e) {
						if (!cancelled.contains(key)) {
							throw e;
						}
					}
					if (cancelled.contains(key)) {
						throw new SQLException("SQL cancelled: " + key, new SqlCancelledExpction("SQL cancelled: " + key));
					}
				} finally {
					running.remove(key);
					cancelled.remove(key);
				}
				return null;
			}
		});
	}

	/** Cancels the SQL running under sqlKey; false when none is running. */
	public boolean cancel(String sqlKey) throws SQLException {
		Statement stmt = running.get(sqlKey);
		if (stmt == null) {
			return false;
		}
		cancelled.add(sqlKey);
		stmt.cancel();
		logger.info("cancel [" + sqlKey + "]");
		return true;
	}
}
