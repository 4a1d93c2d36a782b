/*
 * Inserts one jes_message row per call, keyed by a fresh UUID and stamped with the current time,
 * then logs the recipient and content at info level.
 */
package jes.subsystem.s;

import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * In-app messages to users, table jes_message.
 */
@Service
public class JesMessageService {
	private static Logger logger = Logger.getLogger(JesMessageService.class);

	public void sendMessage(String toUserId, String content, String fromSsId) {
		// Values bind in column order; READ_FLAG starts as N.
		JdbcSupportDAO.getJdbcTemplate().update(
				"insert into jes_message (MSG_ID, TO_USER_ID, FROM_SS_ID, CONTENT, SEND_TIME, READ_FLAG) values (?,?,?,?,?,?)",
				StringUtil.getUUID(), toUserId, fromSsId, content, DateUtil.getNowTime(), "N");
		logger.info("message to " + toUserId + ": " + content);
	}
}
