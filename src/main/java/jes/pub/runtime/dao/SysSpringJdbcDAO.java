package jes.pub.runtime.dao;

import java.util.List;

import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.stereotype.Repository;

/**
 * Queries of the framework's own tables.
 */
@Repository
public class SysSpringJdbcDAO {

	/** User ids of the administrators of a subsystem (table jes_ss_admin). */
	public List<String> getSsAdminList(String ssId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select USER_ID from jes_ss_admin where SS_ID=? order by USER_ID", String.class, ssId);
	}
}
