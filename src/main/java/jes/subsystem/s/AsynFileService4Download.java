package jes.subsystem.s;

import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The user's list of server-side files to download later, table jes_asyn_file.
 */
@Service
public class AsynFileService4Download {
	private static Logger logger = Logger.getLogger(AsynFileService4Download.class);

	/** Registers the file filePath for userId, offered for download as downloadFileName. */
	public void excute(String filePath, String forWhat, String desc, String ssId, String downloadFileName, String userId) {
		JdbcSupportDAO.getJdbcTemplate().update(
				"insert into jes_asyn_file (FILE_ID, SS_ID, USER_ID, FOR_WHAT, FILE_DESC, FILE_PATH, DOWNLOAD_FILE_NAME, CREATE_TIME)"
						+ " values (?,?,?,?,?,?,?,?)", StringUtil.getUUID(), ssId, userId, forWhat, desc, filePath,
				downloadFileName, DateUtil.getNowTime());
		logger.info("file for download registered: " + filePath + " for " + userId);
	}
}
