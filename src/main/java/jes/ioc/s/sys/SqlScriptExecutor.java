package jes.ioc.s.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs a stored SQL script (table jes_script, SS_ID and RES_ID): its ${name} placeholders are filled from the
 * context, then its statements (separated by ;) run in one transaction.
 */
@Service
public class SqlScriptExecutor {
	private static Logger logger = Logger.getLogger(SqlScriptExecutor.class);

	@Transactional(rollbackFor = Exception.class)
	public void exec(String ssId, String scriptId, String scriptName, Map<String, String> context) throws Exception {
		String script = JdbcSupportDAO.queryForString("select SCRIPT_CONTENT from jes_script where SS_ID=? and RES_ID=?",
				new Object[] { ssId, scriptId });
		if (StringUtil.isBlank(script)) {
			throw new Exception("SQL script not found: " + ssId + "." + scriptId);
		}
		List<String> statements = new ArrayList<String>();
		ScriptUtils.splitSqlScript(StringUtil.makeTruthString(script, context), ";", statements);
		for (String sql : statements) {
			logger.debug(scriptName + ": " + sql);
			JdbcSupportDAO.getJdbcTemplate().update(sql);
		}
		logger.info("SQL script " + ssId + "." + scriptName + " done, " + statements.size() + " statements");
	}
}
