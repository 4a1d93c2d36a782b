/*
 * Checks whether a task's completion flag exists and returns the outcome as a ScheduledTaskResult.
 * The task's flag type picks the check: a file in a local directory, a SQL query that must return
 * a row, or, for any other type value including null, a file on an FTP server. For DB and template
 * types, testDbFlag picks the connection from the task's data source id and testSqlByConnection
 * runs the query. Failures are logged and turned into an unsuccessful result with a message, not
 * thrown to the caller.
 */
package jes.ioc.s.owl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlFilePathMapper;
import jes.ioc.dao.owl.OwlFtpServerMapper;
import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.pub.runtime.ScheduledTaskResult;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.OwlFilePath;
import jes.sys.entity.owl.OwlFtpServer;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.DirectoryTool;
import jes.sys.utils.owl.FtpFactory;
import jes.tools.IFtpTools;
import jes.utils.EncryptUtil;
import jes.utils.JndiUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 检查 FLAG 服务
 */
@Service
public class CheckOkFileStatusService {
	// 日志
	private static final Logger logger = Logger.getLogger(CheckOkFileStatusService.class);

	@Autowired
	private OwlJobLoggerMapper loggerMapper;

	@Autowired
	private OwlTaskLoggerMapper taskLoggerMapper;

	@Autowired
	private OwlFtpServerMapper ftpServerMapper;

	@Autowired
	private OwlFilePathMapper owlFilePathMapper;

	/**
	 * The flag file name and the data source SQL are both passed through DateConvert.convertDate
	 * with the calendar id and data date before use; the outer catch of Throwable means any
	 * failure in any branch ends as success=false plus a message.
	 */
	public ScheduledTaskResult check(OwlTask task, String dataDate, String calendarId) throws Throwable {

		ScheduledTaskResult validataResult = new ScheduledTaskResult();

		String msg;

		try {
			String okFile = DateConvert.convertDate("OWL", calendarId, task.getFileFlagName(), dataDate);

			// 根据标识处理类型进行判断, 默认为 FTP 类型 FTP, LOCAL, DB, template
			if ("LOCAL".equals(task.getCheckFlagType())) {
				// The task's local directory field holds an OwlFilePath key, and that path is
				// itself date-converted before the flag file name is joined to it.
				OwlFilePath owlFilePath = owlFilePathMapper.selectByPrimaryKey(task.getLocalDir());
				String localOKFile = DirectoryTool.completePath(
						DateConvert.convertDate("OWL", calendarId, owlFilePath.getRealFilePath(), dataDate), okFile); // 本地OK文件完整路径

				boolean isExist = DirectoryTool.isLocalFileExists(localOKFile);

				if (isExist) {
					validataResult.setSuccess(true);
				} else {
					msg = new StringBuffer("未在本地找到文件 OK 标示，任务ID：").append(task.getTaskId()).append("，文件路径：")
							.append(localOKFile).toString();
					validataResult.setMessage(msg);
					validataResult.setSuccess(false);
				}
			} else if ("DB".equals(task.getCheckFlagType()) || "template".equals(task.getCheckFlagType())) {
				// This inner catch reports DB problems with a database-specific message instead of
				// the generic one from the outer catch.
				try {
					String sql = DateConvert.convertDate("OWL", calendarId, task.getDbFlagSql(), dataDate);
					boolean ok = testDbFlag(task, sql);

					if (ok) {
						validataResult.setSuccess(true);
					} else {
						msg = new StringBuffer("数据库标识语句未查询到数据，任务ID：").append(task.getTaskId())
								.toString();
						validataResult.setMessage(msg);
						validataResult.setSuccess(false);
					}
				} catch (Exception e) {
					logger.error("check(OwlTask, String) - taskId=" + task.getTaskId() + ", e=" + e, e);
					msg = new StringBuffer("数据库标识语句处理失败，任务ID：").append(task.getTaskId()).toString();

					validataResult.setMessage(msg);
					validataResult.setSuccess(false);
				}
			} else {
				IFtpTools ftp = null;
				OwlFtpServer ftpdo = null;
				try {
					ftpdo = ftpServerMapper.selectByPrimaryKey(task.getFtpServerId());

					ftp = FtpFactory.crateFtpConnection(ftpdo);
					logger.info("FTP 开始登入..........");
					// 检查 OK 文件
					boolean isExist = ftp.isExist(ftpdo.getFtpDir() + "/" + okFile); // FTP标志文件完整路径
					if (isExist) {
						validataResult.setSuccess(true);
					} else {
						// The message shows the host and directory only, not the flag file name.
						msg = new StringBuffer("未在 FTP 找到文件 OK 标示，任务ID：").append(task.getTaskId())
								.append("，Ftp地址：").append(ftpdo.getHostIp()).append("，文件路径：").append(ftpdo.getFtpDir())
								.toString();
						validataResult.setMessage(msg);
						validataResult.setSuccess(false);
					}
				} catch (Throwable e) {
					logger.error("", e);
					msg = new StringBuffer("检查文件 OK 标示异常,").append("连接 FTP 异常，任务ID：").append(task.getTaskId())
							.append(" ").append(e.getMessage()).toString();
					validataResult.setMessage(msg);
					validataResult.setSuccess(false);
				} finally {
					// The finally block only logs and drops the local reference to the FTP tool.
					if (ftp != null) {
						logger.info("FTP 开始断开..........");
						ftp = null;
						logger.info("FTP 断开成功..........");
					}
				}
			}
		} catch (Throwable e) {
			msg = new StringBuffer("检查文件 OK 标示异常，任务ID：").append(task.getTaskId()).toString();
			logger.error(msg, e);
			validataResult.setMessage(new StringBuffer(msg).append(" ").append(e.getMessage()).toString());
			validataResult.setSuccess(false);
		}
		return validataResult;
	}

	/**
	 * Returns true only if the flag query yields at least one row; every exception is logged and
	 * yields false. A non-empty data source id is read as "name(ssId)" or as a bare ssId, then
	 * resolved through the jes_datasource table; an empty one sends the SQL to the default
	 * JdbcTemplate.
	 */
	private boolean testDbFlag(OwlTask task, String sql) {
		boolean ok = false;

		JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
		try {
			if (StringUtil.isNotEmpty(task.getDbSourceId())) {
				String ssId = null;
				String dsName = null;
				try {
					// Example: "ORA1(S01)" gives ssId "S01" and dsName "ORA1". A '(' at index 0
					// fails the > 0 test, so the whole string becomes ssId. If ')' is missing,
					// substring throws, and both stay null.
					if (task.getDbSourceId().indexOf('(') > 0) {
						ssId = task.getDbSourceId().substring(task.getDbSourceId().indexOf('(') + 1,
								task.getDbSourceId().indexOf(')'));
						dsName = task.getDbSourceId().substring(0, task.getDbSourceId().indexOf('('));
					} else {
						ssId = task.getDbSourceId();
					}
				} catch (Exception e) {
					logger.error("不能正确获取 getDbSourceId，格式应该是name(ssId):" + task.getDbSourceId(), e);
				}

				// The DS_NAME filter is added only when a name was parsed. queryForMap throws
				// unless exactly one row matches, and the outer catch turns that into false.
				Map<String, Object> ds = jt
						.queryForMap(
								"select SS_ID, DS_TYPE, NAME_OR_URL, DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME from jes_datasource WHERE SS_ID=?"
										+ (dsName == null ? "" : " and DS_NAME=?"),
								dsName == null ? new Object[] { ssId } : new Object[] { ssId, dsName });
				Connection cn = null;

				// Any DS_TYPE other than "JDBC" is treated as a JNDI name held in NAME_OR_URL.
				if ("JDBC".equals(ds.get("DS_TYPE"))) {
					try {
						Class.forName((String) ds.get("DRIVER_NAME"));
						// The stored password is decrypted with EncryptUtil before connecting, and
						// withoutPassword strips it from the map before logging.
						cn = DriverManager.getConnection((String) ds.get("NAME_OR_URL"), (String) ds.get("JDBC_USERNAME"),
								EncryptUtil.decrypt((String) ds.get("JDBC_PASSWORD")));
						ok = testSqlByConnection(cn, sql, task.getDbSourceId());
					} catch (Exception e) {
						logger.error("不能获取 JDBC Connection：" + withoutPassword(ds), e);
					} finally {
						// If no connection was obtained, cn is null and the close call's exception
						// is swallowed here.
						try {cn.close();} catch (Exception e) {}
					}
				} else {
					try {
						cn = JndiUtil.getDataSource((String) ds.get("NAME_OR_URL")).getConnection();
						ok = testSqlByConnection(cn, sql, task.getDbSourceId());
					} catch (Exception e) {
						logger.error("不能获取 JNDI Connection：" + withoutPassword(ds), e);
					} finally {
						try {cn.close();} catch (Exception e) {}
					}
				}
			} else {
				// The query runs through SafeUtil with jt and sql bound by name, and any returned
				// row counts as success.
				List<Map<String, Object>> list = (List<Map<String, Object>>) SafeUtil
						.executeOrignal("jt.queryForList(sql)", "jt", jt, "sql", sql);
				ok = list.size() > 0;
			}
		} catch (Exception e) {
			logger.error("testDbFlag(OwlTask, String) - task.getDbSourceId()=" + task.getDbSourceId() + ", sql=" + sql
					+ ", taskId=" + task.getTaskId() + ", e=" + e, e);
		}

		return ok;
	}

	// 数据源信息写日志前去掉密码
	private static Map<String, Object> withoutPassword(Map<String, Object> ds) {
		// Copies the map so the password is removed only from the logged view, leaving the
		// caller's map unchanged.
		Map<String, Object> copy = new HashMap<String, Object>(ds);
		copy.remove("JDBC_PASSWORD");
		return copy;
	}

	/**
	 * Runs the SQL through SafeUtil and reports whether the first next() finds a row. Errors are
	 * logged under the testDbFlag label and return false. The result set and statement are closed
	 * here, but the connection is left for the caller to close.
	 */
	private boolean testSqlByConnection(Connection cn, String sql, String dbSourceId) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = cn.createStatement();
			rs = (ResultSet) SafeUtil.executeQuietly("stmt.executeQuery(sql);", "stmt", stmt, "sql", sql);
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			logger.error("testDbFlag(OwlTask, String) - task.getDbSourceId()=" + dbSourceId + ", sql=" + sql + ", e="
					+ ex, ex);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}

		return false;
	}
}
