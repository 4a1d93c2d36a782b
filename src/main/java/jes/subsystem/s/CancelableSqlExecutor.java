package jes.subsystem.s;

import jes.pub.entity.CancelableSql;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Runs SQL (e.g. a stored-procedure call) on the default datasource.
 */
@Service
public class CancelableSqlExecutor {
	private static Logger logger = Logger.getLogger(CancelableSqlExecutor.class);

	/** Runs the SQL and waits for it. */
	public void execSql(CancelableSql sql) throws Exception {
		logger.info("exec [" + sql.getSqlKey() + "] " + sql.getDescription() + ": " + sql.getSql());
		JdbcSupportDAO.getJdbcTemplate().execute(sql.getSql());
	}
}
