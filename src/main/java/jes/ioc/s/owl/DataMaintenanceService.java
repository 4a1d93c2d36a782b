/*
 * Applies per-table retention rules stored in owl_maintenance_data. handleAllMaintenanceDatas
 * reads every rule through the mapper and handles each enabled one in turn: it marks the rule
 * RUNNING, computes a cutoff string with minDate, optionally copies older rows into a backup table
 * prepared by creteTable, deletes those rows, then records the cutoff and finish time with endRun.
 * The remaining mapper-backed methods count, page, add, update and delete the rules, while
 * searchTables and searchColumns read database metadata for building them. Cleanup SQL runs on
 * JdbcSupportDAO's JdbcTemplate, and its errors are logged rather than thrown. Dated log folders
 * under the user directory are purged separately.
 */
package jes.ioc.s.owl;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.MaintenanceDataMapper;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.MaintenanceData;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * @ClassName: DataMaintenanceService
 * @Description: 数据保留周期处理
 */
@Service
public class DataMaintenanceService {
	private static final Logger logger = Logger.getLogger(DataMaintenanceService.class);
	/**
	 * Serves the rule rows and every CRUD call on them; the cleanup SQL does not go through it and
	 * uses JdbcSupportDAO's template instead.
	 */
	@Autowired
	MaintenanceDataMapper maintenanceDataMapper;

	/**
	 * @Title: selectCount
	 * @Description: 查总数
	 * @param paramsMap
	 */
	public Object selectCount(Map<String, String> paramsMap) {

		return maintenanceDataMapper.selectCount(paramsMap);
	}

	/**
	 * RowBounds limits which rows of the filtered rule list come back; the mapper interprets the
	 * filter keys.
	 */
	public List<MaintenanceData> selectMaintenanceDatas(RowBounds rowBounds, Map<String, String> paramsMap) {

		List<MaintenanceData> list = maintenanceDataMapper.selectMaintenanceDatas(rowBounds, paramsMap);
		return list;
	}

	/**
	 * Returns the list exactly as it was read, disabled rules included. Failures inside the dump
	 * and delete steps are caught and logged, so processing of a rule still reaches endRun after
	 * setRunning.
	 */
	public List<MaintenanceData> handleAllMaintenanceDatas() {
		List<MaintenanceData> datas = maintenanceDataMapper.getAllMaintenanceDatas();
		// 计算出需要被删除数据的最小时间
		if (datas.size() > 0) {
			for (MaintenanceData d : datas) {

				String tableId = d.getTableId();
				String workFlag = d.getWorkFlag();
				String datadateField = d.getDatadateField();
				String blockField = d.getBlockField();
				String fieldType = d.getFieldType();
				String keepFrequency = d.getKeepFrequency();
				String keepKinds = d.getKeepKinds();
				String transientTable = d.getTransientTable();
				String maintenanceType = d.getMaintenanceType();
				String delSql = "";
				String transientSql = "";
				// Only a work flag of exactly Y is processed; changeWorkFlag is what switches it
				// between Y and N.
				if ("Y".equals(workFlag)) {
					// 开始处理时将run_flag 置为 RUNNING
					setRunning(tableId);
					// 在这里调用计算最小时间的方法:
					String startSaveDate = minDate(fieldType, keepFrequency, keepKinds);
					// The cutoff is bound as a string in the fieldType pattern, and every
					// statement below compares datadateField < ? against it. For example,
					// keepKinds M with keepFrequency 3 gives today minus three months.
					Object[] args = { startSaveDate };
					JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
					// Without a block field, the whole table is trimmed with one statement. With a
					// block field, the table is split by each distinct value of that column and
					// each group is trimmed separately.
					if (blockField == null) {
						// 转储失败则不删除
						boolean saved = true;
						// Type B means backing up before deleting; any other type leaves saved
						// true and goes straight to the delete.
						if ("B".equals(maintenanceType)) {
							creteTable(tableId, transientTable);
							// SELECT * can insert straight into the backup table because
							// creteTable built it from this same table's columns.
							transientSql = "INSERT INTO " + transientTable + " SELECT * FROM " + tableId + " WHERE "
									+ datadateField + " < ?";
							try {
								SafeUtil.executeQuietly("jdbcTemplate.update(transientSql, args);", "jdbcTemplate",
										jdbcTemplate, "transientSql", transientSql, "args", args);
							} catch (Exception e) {
								logger.error("executeSql(String) - 维护数据转储 =" + d + ", actionSql=" + transientSql + ", e="
										+ e);
								// Clearing the flag skips the delete below, so these rows are not
								// removed without a copy.
								saved = false;
							}
						}
						if (saved) {
							// Uses the same predicate as the dump statement, so it targets the
							// rows that were just copied.
							delSql = "DELETE FROM " + tableId + " WHERE " + datadateField + " < ?";
							try {
								SafeUtil.executeQuietly("jdbcTemplate.update(delSql, args);", "jdbcTemplate", jdbcTemplate,
										"delSql", delSql, "args", args);
							} catch (Exception e) {
								logger.error(
										"executeSql(String) - 维护数据删除 =" + d + ", actionSql=" + delSql + ", e=" + e);
							}
						}
					} else {
						// 按字段分别删除,每个字段删除一次
						String blockSql = "SELECT DISTINCT(" + blockField + ") FROM " + tableId;
						// Each distinct value becomes one group, and NULL comes back as a null
						// element of the list.
						List<String> blockList = (List<String>) SafeUtil.executeQuietly(
								"jdbcTemplate.queryForList(blockSql, String.class);", "jdbcTemplate", jdbcTemplate,
								"blockSql", blockSql);
						// When executeQuietly gives no list, only the rows whose block field is
						// NULL are dumped and deleted.
						if (blockList == null) {
							if ("B".equals(maintenanceType)) {
								creteTable(tableId, transientTable);
								transientSql = "INSERT INTO " + transientTable + " SELECT * FROM " + tableId + " WHERE "
										+ datadateField + " < ? AND " + blockField + " IS NULL";
								try {
									SafeUtil.executeQuietly("jdbcTemplate.update(transientSql, args);", "jdbcTemplate",
											jdbcTemplate, "transientSql", transientSql, "args", args);
								} catch (Exception e) {
									logger.error("executeSql(String) - 维护数据转储 =" + d + ", actionSql=" + transientSql
											+ ", e=" + e);
								}
							}
							delSql = "DELETE FROM " + tableId + " WHERE " + datadateField + " < ? AND " + blockField
									+ " IS NULL";
							try {
								SafeUtil.executeQuietly("jdbcTemplate.update(delSql, args);", "jdbcTemplate",
										jdbcTemplate, "delSql", delSql, "args", args);
							} catch (Exception e) {
								logger.error(
										"executeSql(String) - 维护数据删除 =" + d + ", actionSql=" + delSql + ", e=" + e);
							}
						} else {
							for (String b : blockList) {
								// 字段值为空的一组用 IS NULL 匹配
								Object[] args2 = b == null ? args : new Object[] { startSaveDate, b };
								String blockCondition = b == null ? " IS NULL" : "= ?";
								if ("B".equals(maintenanceType)) {
									// Runs for every group; after the first one it only finds the
									// table already present.
									creteTable(tableId, transientTable);
									transientSql = "INSERT INTO " + transientTable + " SELECT * FROM " + tableId
											+ " WHERE " + datadateField + " < ? AND " + blockField + blockCondition;
									try {
										SafeUtil.executeQuietly("jdbcTemplate.update(transientSql, args2);",
												"jdbcTemplate", jdbcTemplate, "transientSql", transientSql, "args2",
												args2);
									} catch (Exception e) {
										// Skipping ahead keeps this group's rows when their copy
										// failed, and the other groups still proceed.
										logger.error("executeSql(String) - 维护数据转储 =" + d + ", actionSql="
												+ transientSql + ", e=" + e);
										// 转储失败则不删除
										continue;
									}
								}
								delSql = "DELETE FROM " + tableId + " WHERE " + datadateField + " < ? AND " + blockField
										+ blockCondition;
								try {
									SafeUtil.executeQuietly("jdbcTemplate.update(delSql, args2);", "jdbcTemplate",
											jdbcTemplate, "delSql", delSql, "args2", args2);
								} catch (Exception e) {
									logger.error("executeSql(String) - 维护数据删除 =" + d + ", actionSql=" + delSql
											+ ", e=" + e);
								}
							}
						}
					}
					// 最后对d表更改状态
					endRun(tableId, startSaveDate);
				}
			}
		}
		// These objects are not re-read, so their run flag and last-date fields show the state
		// from before this run.
		return datas;
	}

	/**
	 * Probes for the backup table by selecting from it and treats any exception as the table being
	 * absent. CREATE TABLE AS SELECT with WHERE 1=0 copies the source columns without any rows. A
	 * failed create is logged, not thrown.
	 */
	private void creteTable(String tableId, String transientTable) {
		// 判断转储表是否存在，没有则创建，存在则跳过
		String selectSql = "SELECT * FROM " + transientTable;
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		try {
			SafeUtil.executeQuietly("jdbcTemplate.execute(selectSql);", "jdbcTemplate", jdbcTemplate, "selectSql",
					selectSql);
			// 存在 什么都不做
		} catch (Exception e) {
			// 不存在创建
			String createSql = "create table " + transientTable + " as select * from " + tableId + "  where 1=0";
			try {
				SafeUtil.executeQuietly("jdbcTemplate.execute(createSql);", "jdbcTemplate", jdbcTemplate, "createSql",
						createSql);
			} catch (Exception ex) {
				logger.error("executeSql(String) -创建转储表错误,actionSql=" + createSql + ", e=" + ex);
			}

		}

	}

	/**
	 * @Title: minDate
	 * @Description: 获取要保留的最小数据时间
	 * @param fieldType
	 *            数据日期字段类型
	 * @param keepFrequency
	 *            保留频率数值
	 * @param keepKinds
	 *            保留频率单位类型
	 * @return
	 */
	private String minDate(String fieldType, String keepFrequency, String keepKinds) {
		// Subtracts keepFrequency units of keepKinds (Y, M, W or D) from the current time and
		// formats the result with fieldType as the SimpleDateFormat pattern. For example, D with 7
		// and pattern yyyyMMdd gives the date seven days ago as eight digits. Any other keepKinds
		// returns null. A non-numeric keepFrequency throws out to the caller.
		Calendar now = Calendar.getInstance();
		// 创建简单日期格式化类
		SimpleDateFormat simple = new SimpleDateFormat(fieldType);
		// 年单位
		if ("Y".equals(keepKinds)) {
			now.add(Calendar.YEAR, -Integer.parseInt(keepFrequency)); // 年
			return simple.format(now.getTime());
		} else if ("M".equals(keepKinds)) { // 月单位
			now.add(Calendar.MONTH, -Integer.parseInt(keepFrequency)); // 月
			return simple.format(now.getTime());
		} else if ("W".equals(keepKinds)) { // 周
			// Adding to WEEK_OF_MONTH moves by whole weeks and crosses month boundaries, so a
			// value of 2 goes back fourteen days.
			now.add(Calendar.WEEK_OF_MONTH, -Integer.parseInt(keepFrequency));
			return simple.format(now.getTime());
		} else if ("D".equals(keepKinds)) { // 日
			now.add(Calendar.DATE, -Integer.parseInt(keepFrequency)); // 日
			return simple.format(now.getTime());
		}
		return null;
	}

	/**
	 * @Title: setRunning
	 * @Description: 开始处理时将run_flag 置为 RUNNING
	 * @param tableId
	 */
	private void setRunning(String tableId) {
		// A failure here is only logged, so the rule is still processed even if the flag was not
		// written.
		String setRunSql = "UPDATE  owl_maintenance_data SET RUN_FLAG='RUNNING' WHERE TABLE_ID = ?";
		try {
			JdbcSupportDAO.getJdbcTemplate().update(setRunSql, new Object[] { tableId });
		} catch (Exception e) {
			logger.error("executeSql(String) - 修改Running状态" + ", actionSql=" + setRunSql + ", e=" + e);
		}

	}

	/**
	 * @Title: endRun
	 * @Description: 结束处理后将run_flag 置为 WAITTING
	 * @param tableId
	 * @param startSaveDate
	 */
	private void endRun(String tableId, String startSaveDate) {
		// Writes back the cutoff that was used, the finish time as a yyyy-MM-dd HH:mm:ss string,
		// and RUN_FLAG WAITTING.
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dateFormat.format(now);
		String setWaitSql = "UPDATE  owl_maintenance_data SET " + "RUN_FLAG='WAITTING',"
				+ "DATADATE_LAST= ?,TIME_LAST=? WHERE TABLE_ID = ?";
		try {
			JdbcSupportDAO.getJdbcTemplate().update(setWaitSql, new Object[] { startSaveDate, date, tableId });
		} catch (Exception e) {
			logger.error("executeSql(String) - 修改Watting状态" + ", actionSql=" + setWaitSql + ", e=" + e);
		}
	}

	/**
	 * An existing rule for the same table id is refused before the insert. An insert exception
	 * becomes a failure result instead of propagating.
	 */
	public EasyResult4FormSubmit addMaintenanceData(MaintenanceData maintenanceData) {
		String tableId = maintenanceData.getTableId();
		if (maintenanceDataMapper.selectByPrimaryKey(tableId) != null) {
			return new EasyResult4FormSubmit(false, "表" + tableId + "维护信息已存在,新增失败");
		}
		try {
			maintenanceDataMapper.insert(maintenanceData);
		} catch (Exception e) {
			logger.error("sql执行失败：", e);
			return new EasyResult4FormSubmit(false, "新增失败！");
		}
		return new EasyResult4FormSubmit(true, "新增成功");
	}

	public EasyResult4FormSubmit updateMaintenance(MaintenanceData maintenanceData) {

		// Success means at least one row matched the primary key; an unknown table id updates zero
		// rows and reports failure.
		int result = maintenanceDataMapper.updateByPrimaryKey(maintenanceData);
		if (result > 0) {
			return new EasyResult4FormSubmit(true, "修改成功");
		}
		return new EasyResult4FormSubmit(false, "修改失败");
	}

	public Boolean deleteMaintenanceData(String tableId) {
		MaintenanceData resource = new MaintenanceData();
		resource.setTableId(tableId);
		// True only when a row with this id existed and was removed.
		int efectCount = maintenanceDataMapper.deleteByPrimaryKey(tableId);
		return efectCount > 0;
	}

	/**
	 * 数据新增，获取数据库下所有的表 主要用于表格下拉框，变更功能
	 * 
	 * @param query
	 * @return
	 */
	public List<Map<String, Object>> searchTables(String query) {
		// Matches both the lower-case and upper-case forms of the query against TABLE_NAME for
		// MySQL and Oracle, or TABNAME for DB2. Query Ord therefore matches names containing ord
		// or ORD, but not mixed-case Ord. Other database types get no filter.
		DBType dbType = JdbcSupportDAO.getDbType();

		// 转义单引号，防止拼接到SQL中出错
		String escapedQuery = query.replace("'", "''");
		String queryCondition = "";
		if (dbType.equals(DBType.mysql) || dbType.equals(DBType.oracle)) {
			queryCondition = "AND (TABLE_NAME LIKE '%" + escapedQuery.toLowerCase() + "%'" + " OR TABLE_NAME LIKE '%"
					+ escapedQuery.toUpperCase() + "%')";
		} else if (dbType.equals(DBType.db2)) {
			queryCondition = "AND (TABNAME LIKE '%" + escapedQuery.toLowerCase() + "%'" + " OR TABNAME LIKE '%"
					+ escapedQuery.toUpperCase() + "%')";
		}
		// If the query throws, the empty list is what gets returned.
		List<Map<String, Object>> tableList = new ArrayList<Map<String, Object>>();
		String searchTableSql = JdbcUtil.getTablesSql(dbType, JdbcSupportDAO.getDatabaseInfo().getSchema(),
				queryCondition);
		try {
			JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
			tableList = (List<Map<String, Object>>) SafeUtil.executeQuietly(
					"jdbcTemplate.queryForList(searchTableSql);", "jdbcTemplate", jdbcTemplate, "searchTableSql",
					searchTableSql);
		} catch (Exception e) {
		}
		return tableList;
	}

	/**
	 * 数据新增，获取表下所有的列 主要用于表格下拉框，变更功能
	 * 
	 * @param tableName
	 * @return
	 */
	public List<Map<String, Object>> searchColumns(String tableName) {

		DBType dbType = JdbcSupportDAO.getDbType();
		List<Map<String, Object>> ColumnsList = new ArrayList<Map<String, Object>>();
		// 转义单引号，防止拼接到SQL中出错
		String escapedTableName = tableName == null ? null : tableName.replace("'", "''");
		String sql = JdbcUtil.getColumnsSql(dbType, JdbcSupportDAO.getDatabaseInfo().getSchema(), escapedTableName, "");
		try {
			JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
			// Any exception leaves the empty list in place.
			ColumnsList = (List<Map<String, Object>>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);",
					"jdbcTemplate", jdbcTemplate, "sql", sql);
		} catch (Exception e) {
		}
		return ColumnsList;
	}

	/**
	 * Only Y and N touch the database; any other value returns 0. The result is the count of
	 * updated rows, which is 0 when no rule has this table id.
	 */
	public int changeWorkFlag(String tableId, String workFlag) {
		int result = 0;
		if ("Y".equals(workFlag)) {
			result = JdbcSupportDAO.getJdbcTemplate()
					.update("UPDATE owl_maintenance_data SET WORK_FLAG='Y' WHERE TABLE_ID=?", new Object[] { tableId });

		}
		if ("N".equals(workFlag)) {
			result = JdbcSupportDAO.getJdbcTemplate()
					.update("UPDATE owl_maintenance_data SET WORK_FLAG='N' WHERE TABLE_ID=?", new Object[] { tableId });
		}
		return result;
	}

	/**
	 * 清理web文件上传下载日志文件
	 */
	public void clearUploadDownloadLogFiles(int keepDay) {
		// Applies the same keepDay limit to two folders under the user directory, jesDownloadLog
		// and jesUploadLog.
		String tempDir = FileUtil.getJesUserDir();
		String downloadFile = tempDir + "/jesDownloadLog";
		String uploadFile = tempDir + "/jesUploadLog";
		clearUploadDownloadLogFiles(downloadFile, keepDay);
		clearUploadDownloadLogFiles(uploadFile, keepDay);

	}

	private void clearUploadDownloadLogFiles(String logFilePath, final int keepDay) {
		File logFile = new File(logFilePath);
		if (logFile.exists() && logFile.isDirectory()) {
			// The time of day is kept in the cutoff. With keepDay 30, a folder named for the day
			// thirty days ago parses to midnight, falls before the cutoff, and is removed.
			final DateTime date = new DateTime().minusDays(keepDay);
			// Accepts names that parse as yyyy-MM-dd dates earlier than the cutoff; names that
			// fail to parse are kept.
			File[] files = logFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (dir.isFile())
						return false;
					try {
						Date fileDate = new SimpleDateFormat("yyyy-MM-dd").parse(name);
						return fileDate.before(date.toDate());
					} catch (ParseException e) {
						return false;
					}

				}
			});
			// Each matched entry is handed to FileUtil.deleteDir.
			for (File f : files) {
				FileUtil.deleteDir(f); // 删除日志文件
			}
		}
	}
}
