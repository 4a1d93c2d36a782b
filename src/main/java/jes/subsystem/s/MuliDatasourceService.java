/*
 * Resolves a datasource name to a JdbcTemplate. The jes_datasource row is read through
 * JdbcSupportDAO's default template, then either a DriverManagerDataSource is built from its JDBC
 * columns or the datasource is looked up by JNDI. Each call builds a new template.
 */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.utils.JndiUtil;
import jes.utils.StringUtil;
import jes.utils.third.DESEncrypter;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;

/**
 * The named datasources of the table jes_datasource (DS_TYPE JDBC: driver, URL, user, encrypted password; else a JNDI
 * name in NAME_OR_URL).
 */
@Service
public class MuliDatasourceService {
	private static Logger logger = Logger.getLogger(MuliDatasourceService.class);

	/**
	 * A JdbcTemplate on the datasource named dsName ("DS_NAME" or "DS_NAME(SS_ID)"); null when no enabled row has that
	 * name.
	 */
	public JdbcTemplate getJdbcTemplate(String dsName) {
		// dsName must not be null; blanks around it are ignored.
		String name = dsName.trim();
		String sql = "select DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME, JDBC_PASSWORD from jes_datasource"
				+ " where DS_NAME=? and (ENABLE is null or ENABLE<>'N')";
		List<Map<String, Object>> rows;
		int p = name.indexOf('(');
		// Example: "sales(S01)" gives p=5, DS_NAME sales and SS_ID S01; "(S01)" has p=0 and is
		// looked up as a whole name.
		if (p > 0 && name.endsWith(")")) {
			rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql + " and SS_ID=?", name.substring(0, p),
					name.substring(p + 1, name.length() - 1));
		} else {
			// Several subsystems may share a name; ordering by SS_ID makes the lowest SS_ID win.
			rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql + " order by SS_ID", name);
		}
		if (rows.isEmpty()) {
			logger.warn("datasource not defined: " + dsName);
			return null;
		}
		Map<String, Object> row = rows.get(0);
		String url = (String) row.get("NAME_OR_URL");
		DataSource dataSource;
		if ("JDBC".equalsIgnoreCase((String) row.get("DS_TYPE"))) {
			String password = (String) row.get("JDBC_PASSWORD");
			// When decryption yields null, the stored value is used as the password as it stands.
			String plain = DESEncrypter.decrypt(password);
			DriverManagerDataSource ds = new DriverManagerDataSource(url, (String) row.get("JDBC_USERNAME"),
					plain == null ? password : plain);
			if (StringUtil.isNotBlank((String) row.get("DRIVER_NAME"))) {
				ds.setDriverClassName(((String) row.get("DRIVER_NAME")).trim());
			}
			dataSource = ds;
		} else {
			try {
				dataSource = JndiUtil.getDataSource(url);
			} catch (Exception e) {
				// A failed lookup is logged with its cause and returns null, as for an undefined
				// name.
				logger.error("JNDI datasource not found: " + url, e);
				return null;
			}
		}
		return new JdbcTemplate(dataSource);
	}
}
