package jes.pub.runtime;

import java.util.List;

import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;

/**
 * Settings from the table jes_ss_config, read at each call. A key "SS.ITEM" is the item ITEM of subsystem SS (e.g.
 * "OWL.OWL_CHECK_TMIE"); a key without a dot is looked up by ITEM_ID alone (e.g. "JES_ENV_TYPE").
 */
public class JesConfig {
	private static Logger logger = Logger.getLogger(JesConfig.class);

	/** The value of the setting, or null when it is not set. */
	public static String getConfigValue(String key) {
		List<String> values;
		int dot = key.indexOf('.');
		if (dot > 0) {
			values = JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select ITEM_VALUE from jes_ss_config where SS_ID=? and ITEM_ID=?", String.class,
					key.substring(0, dot), key.substring(dot + 1));
		} else {
			values = JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select ITEM_VALUE from jes_ss_config where ITEM_ID=? order by SS_ID", String.class, key);
		}
		return values.isEmpty() ? null : values.get(0);
	}

	/** The value of the setting, or defaultValue when it is not set or empty. */
	public static String getConfigValue(String key, String defaultValue) {
		String value = getConfigValue(key);
		return value == null || value.trim().length() == 0 ? defaultValue : value;
	}

	/** The value of the setting as a number, or defaultValue when it is not set or not a number. */
	public static long getConfigValue(String key, long defaultValue) {
		String value = getConfigValue(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("setting " + key + " is not a number: " + value);
			return defaultValue;
		}
	}

	/** True when JES_ENV_TYPE is DEV. */
	public static boolean isDevEnv() {
		return "DEV".equalsIgnoreCase(getConfigValue("JES_ENV_TYPE"));
	}

	/** True when JES_ENV_TYPE is TEST. */
	public static boolean isTestEnv() {
		return "TEST".equalsIgnoreCase(getConfigValue("JES_ENV_TYPE"));
	}
}
