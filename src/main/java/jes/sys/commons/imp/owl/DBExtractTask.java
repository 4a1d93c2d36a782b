/*
 * Copies rows from a configured source database into a target table for one task run. runCore
 * looks up the source connection details in jes_datasource through the job's DAO and opens either
 * a direct JDBC connection or a JNDI data source. It builds the column list from the task config
 * and the target table's field types, optionally clears the target, and runs the task SQL. It then
 * hands the results to extractAllRows through a RowExtractor, and the finally block closes the
 * result set, statement and connection.
 */
package jes.sys.commons.imp.owl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.pub.runtime.JesMetaDataDefineException;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.commons.owl.RowExtractor;
import jes.sys.entity.owl.FieldInfo;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.ClearDBTool;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.OwlSqlProvider;
import jes.utils.EncryptUtil;
import jes.utils.JndiUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 从配置的数据源执行SQL抽取数据，写入目标表
 */
public class DBExtractTask extends ExtractTask {
	private static final Logger logger = Logger.getLogger(DBExtractTask.class);
	
	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask)
			throws Throwable {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			
			JdbcSupportDAO jdbcDaoTarget = owlRuntimeJob.getJdbcSupportDAO();
			OwlSqlProvider sql = new OwlSqlProvider();
			// 数据源编号格式: DS_NAME(SS_ID)
			String dataSourceId = owlTask.getDbSourceId();
			// For "sales(OWL)" this gives dsName "sales" and ssId "OWL"; an id without "(" makes
			// substring throw StringIndexOutOfBoundsException.
			String dsName = dataSourceId.substring(0,dataSourceId.indexOf("("));
			String ssId = dataSourceId.substring(dataSourceId.indexOf("(")+1, dataSourceId.indexOf(")"));
			// The values are bound in the same order as the column names SS_ID and DS_NAME. The
			// map is read with lower-case keys, and a null column value would throw
			// NullPointerException on toString.
			Map<String, Object> dataSourceInfo = jdbcDaoTarget.queryForMap(sql.selectOneRowSql("jes_datasource",
					"SS_ID","DS_NAME"),
					new Object[] { ssId,dsName });
			String dsType = dataSourceInfo.get("ds_type").toString();
			String driverName = dataSourceInfo.get("driver_name").toString();
			String url = dataSourceInfo.get("name_or_url").toString();
			
			String username = dataSourceInfo.get("jdbc_username").toString();
			String password = EncryptUtil.decrypt(dataSourceInfo.get("jdbc_password").toString());
			if ("JDBC".equals(dsType)){
				Class.forName(driverName);
				conn = DriverManager.getConnection(url, username, password);
			}else{
				// 非JDBC类型按JNDI名称获取数据源
				conn= JndiUtil.getDataSource(url).getConnection();
			}
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			String targetTable = owlTask.getTargetTable();
			if (StringUtil.isEmpty(targetTable)) {
				throw new JesMetaDataDefineException("未定义目标表名，taskId:"+owlTask.getTaskId());
			}
			Map<String, String> fieldTypeMap = JdbcSupportDAO
					.getFieldType(targetTable);
			String dataDate = owlRuntimeJob.getDataDate();
			String calendarId=getWorkCalendarId(owlRuntimeJob.getOwlJobId());
			Properties prop = getConfigProp(owlTask.getConfigInfo(), 
						dataDate,calendarId);
			
			LinkedList<FieldInfo> fieldInfos = getColInfoFromConfig(prop, fieldTypeMap);
			// An empty column list stops the run before the target is cleared or any row is
			// inserted.
			if (fieldInfos.size() == 0) {
				throw new JesMetaDataDefineException("未定义列抽取信息，taskId:"+owlTask.getTaskId());
			}
			// Clearing runs before the source query, so the target is emptied before new rows go
			// in. The success line is logged only when exClearDB returns true.
			if (StringUtil.isNotEmpty(owlTask.getClearDataSql())&&
						ClearDBTool.exClearDB(owlTask.getClearDataSql(), jdbcDaoTarget, dataDate,calendarId)) {
				logger.info("清理目标表:" + targetTable + "成功");
			}

			String convertDate = DateConvert.convertDate("OWL", calendarId, owlTask.getDbSql(), dataDate);

			rs= (ResultSet) SafeUtil.executeQuietly("stmt.executeQuery(convertDate );",
					new Object[] { "stmt", stmt, "convertDate", convertDate });
			RowExtractor rowExtractor = implRowExtractor(rs,
					fieldInfos.size());
			extractAllRows(jdbcDaoTarget, fieldInfos, rowExtractor,
					sql.insertSql(targetTable, fieldInfos

							), dataDate,calendarId);

		} finally {
			// Resources are closed in reverse order of opening. Each close logs its SQLException
			// instead of throwing, so the remaining closes still run and an exception from the try
			// block is not replaced.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					logger.error("close()", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("close()", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("close()", e);
				}
			}
		}

	}



	/**
	 * Wraps the result set so each getNextRow call advances one row and returns its first
	 * fieldCount columns as strings, or null once the rows run out. Columns are read by position,
	 * so the query's column order must match fieldInfos; with fieldCount 3, columns 1, 2 and 3 are
	 * read.
	 */
	private RowExtractor implRowExtractor(final ResultSet rs,
			final int fieldCount) throws Exception {

		return new RowExtractor() {
			ResultSet rs;
			int fieldCount;

			// The anonymous class has no constructor, so init copies the arguments into fields and
			// returns this for the chained call.
			RowExtractor init(ResultSet rs, int fieldCount) {
				this.rs = rs;
				this.fieldCount = fieldCount;
				return this;
			}

			@Override
			public List<String> getNextRow() throws SQLException {
				return readOneRowOfResultSet(rs, fieldCount);
			}

			private List<String> readOneRowOfResultSet(ResultSet rs,
					int fieldCount) throws SQLException {
				List<String> oneRow = new LinkedList<String>();
				if (!rs.next())
					return null;
				for (int i = 1; i <= fieldCount; i++)
					oneRow.add(rs.getString(i));
				return oneRow;

			}

		}.init(rs, fieldCount);

	}

}
