package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfo;
import jes.subsystem.dao.DependInfoMapper;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Dependencies of business objects (jes_depend_info) on flags of a dependency type (jes_depend_type): e.g. another
 * OWL task or job having succeeded for the data date. A type's CHECK_SQL takes the flag id and the data date as its
 * two parameters and returns a count, above zero when the flag is set.
 */
@Service
public class DependService {
	private static Logger logger = Logger.getLogger(DependService.class);

	@Autowired
	private DependInfoMapper dependInfoMapper;

	/** True when every dependency of the object (ssId, busId, busType) is met for dataDate. */
	public boolean checkDepend(String busId, String dataDate, String ssId, String busType) {
		List<DependInfo> depends = dependInfoMapper.selectBy3Key(ssId, busId, busType);
		for (DependInfo depend : depends) {
			String checkSql = JdbcSupportDAO.queryForString("select CHECK_SQL from jes_depend_type where DEPEND_TYPE=?",
					new Object[] { depend.getDependType() });
			if (StringUtil.isBlank(checkSql)) {
				logger.error("dependency type without CHECK_SQL: " + depend.getDependType() + ", busId:" + busId);
				return false;
			}
			Integer n = JdbcSupportDAO.getJdbcTemplate().queryForObject(checkSql, Integer.class, depend.getFlagId(),
					dataDate);
			if (n == null || n <= 0) {
				logger.debug("dependency not met: " + depend.getDependType() + ":" + depend.getFlagId() + ", busId:"
						+ busId + ", dataDate:" + dataDate);
				return false;
			}
		}
		return true;
	}

	/** The rows of a dependency type's flag list (its FLAG_ID_SQL); empty for any other SQL. */
	public List<Map<String, Object>> getFlagIdList(String sql) {
		Integer n = JdbcSupportDAO.getJdbcTemplate().queryForObject(
				"select count(1) from jes_depend_type where FLAG_ID_SQL=?", Integer.class, sql);
		if (n == null || n == 0) {
			logger.warn("not the flag list of a dependency type: " + sql);
			return new ArrayList<Map<String, Object>>();
		}
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}
}
