// Stand-in: sign-in is not rebuilt; a Login only names a user (see LoginManager) and carries attributes.
package jes.pub.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

/**
 * Stand-in login: sign-in is not rebuilt here. A Login is a user id (its user name is the id) and a set of attributes;
 * LoginManager hands out the one of the current request or thread.
 */
public class Login {

	private String userId;

	private User user;

	private Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());

	public Login(String userId) {
		this.userId = userId;
		this.user = new User(userId);
	}

	public String getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void clearAttributes(String... keys) {
		for (String key : keys) {
			attributes.remove(key);
		}
	}

	/**
	 * A value the user stored in the table jes_user_context under a key of the form ssId.forWhat.key; null when there
	 * is none.
	 */
	public String getUserContextByFullKey(String fullKey) {
		List<String> values = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select CONTEXT_VALUE from jes_user_context where USER_ID=? and CONTEXT_KEY=?", String.class, userId,
				fullKey);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * A login of the same user with its own attributes, to be installed on a new thread with LoginManager.setLogin;
	 * threadId (the attribute "threadId") names the online log of that thread.
	 */
	public Login getNewInstanceBeforeNewThread(String threadId) {
		Login login = new Login(userId);
		login.setAttribute("threadId", threadId);
		return login;
	}

	/** The signed-in user. */
	public static class User {

		private String userName;

		public User(String userName) {
			this.userName = userName;
		}

		public String getUserName() {
			return userName;
		}
	}
}
