/*
 * Runs a SQL-list task chosen by its config properties. Without an owlJobId property, it loads the
 * statements of a listId, checks each one's precondition, and executes them with dates converted,
 * writing one log row per outcome. A failed statement is logged and does not stop the rest. With
 * owlJobId set, it runs that OWL job instead and fails only if the job reports false. An empty
 * configInfo does nothing.
 */
package jes.sys.commons.imp.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.ioc.dao.owl.OwlSqlDetailsMapper;
import jes.ioc.dao.owl.OwlSqlListLoggerMapper;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlSqlDetailsWithBLOBs;
import jes.sys.entity.owl.OwlSqlListLogger;
import jes.sys.entity.owl.OwlTask;
import jes.sys.exception.owl.OwlTaskRuntimeException;
import jes.sys.utils.owl.DateConvert;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * OWL的SQLLIST任务的实现类
 */
public class SqlListTask extends ExtractTask {
	private static final Logger logger = Logger.getLogger(SqlListTask.class);

	/**
	 * Both mappers are looked up from the service registry when the task object is constructed.
	 */
	protected OwlSqlDetailsMapper owlSqlDetailsMapper = ((OwlSqlDetailsMapper) JdbcSupportDAO
			.getServiceBean("jes.ioc.dao.owl.OwlSqlDetailsMapper"));

	protected OwlSqlListLoggerMapper owlSqlListLoggerMapper = ((OwlSqlListLoggerMapper) JdbcSupportDAO
			.getServiceBean("jes.ioc.dao.owl.OwlSqlListLoggerMapper"));

	@Override
	public void runCore(OwlRuntimeJob runtimeJob, OwlTask task)
			throws Throwable {

		String configInfo = task.getConfigInfo();
		String calendarId = getWorkCalendarId(runtimeJob.getOwlJobId());
		if (!StringUtil.isEmpty(configInfo)) {
			Properties prop = getConfigProp(configInfo,
					runtimeJob.getDataDate(), calendarId);
			if (StringUtil.isEmpty(prop.getProperty("owlJobId"))) {// 说明要使用sqllist系统
				execSqlListjob(runtimeJob, task, prop, calendarId);
			} else {// 说明要使用owl系统
				execOwlJob(runtimeJob, task, prop);
			}

		}
	}

	/**
	 * 执行owl job
	 * 
	 * @param runtimeJob
	 * @param task
	 * @param prop
	 */
	private void execOwlJob(OwlRuntimeJob runtimeJob, OwlTask task,
			Properties prop) {
		String owlJobId = StringUtil.trim(prop.getProperty("owlJobId"));
		OwlJobFactoryService owlJobFactoryService = (OwlJobFactoryService) JdbcSupportDAO
				.getServiceBean("jes.ioc.s.owl.OwlJobFactoryService");
		// The job runs with the same data date as this task, and its result is fetched afterwards
		// through isSuccess.
		owlJobFactoryService.runJob4OwlTask(owlJobId, true,
				runtimeJob.getDataDate());

		Object r = owlJobFactoryService.isSuccess(owlJobId,
				runtimeJob.getDataDate());

		// Only Boolean.FALSE or the string false fails; null or any other value lets the task
		// pass.
		if (("false".equals(r)) || (Boolean.FALSE.equals(r))) {
			throw new OwlTaskRuntimeException(task.getTaskId(),
					runtimeJob.getDataDate(), "SqlListTask任务["
							+ task.getTaskId() + "]-owlJobId[" + owlJobId
							+ "]没有成功.");
		}
	}

	/**
	 * 执行sql list
	 * 
	 * @param runtimeJob
	 * @param task
	 * @param prop
	 * @param calendarId
	 * @throws Exception
	 * @throws InterruptedException
	 */
	private void execSqlListjob(OwlRuntimeJob runtimeJob, OwlTask task,
			Properties prop, String calendarId) throws Exception,
			InterruptedException {

		String listId = StringUtil.trim(prop.getProperty("listId"));
		// The data date here comes from the listId config property, not from the runtime job, and
		// it drives the date conversion of every statement.
		String dataDate = StringUtil.trim(prop.getProperty("dataDate"));
		List<OwlSqlDetailsWithBLOBs> sqlList = owlSqlDetailsMapper
				.selectSqlsByListId(listId);
		// Statements run in the order selectSqlsByListId returns them.
		for (OwlSqlDetailsWithBLOBs sqlDetail : sqlList) {
			String sqlId = sqlDetail.getSqlId();
			String sql = sqlDetail.getSqlContent();
			String pre = sqlDetail.getPrecondition();// 前置条件
			String preSql = sqlDetail.getPreSql();// 前置条件的值（1代表表名、2代表sql字符串）
			String actionDate = DateUtil.getNowTime();// 执行时间
			String endDate = null;// 结束时间
			String date = DateUtil.getToday(); // 记录日志的日期
			// A false precondition skips the statement; a log row is written only if executePre
			// itself recorded a type-2 failure.
			boolean preResult = executePre(listId, sqlId, date, actionDate, pre,
					preSql);
			if (preResult) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(" ", dataDate);
				// 替换sql中的日期变量
				sql = DateConvert.convertDate("OWL", calendarId, sql, dataDate);
				try {
					JdbcTemplate jdbcTemplate = JdbcSupportDAO
							.getJdbcTemplate();
					SafeUtil.executeOrignal("jdbcTemplate.execute(sql);",
							new Object[] { "jdbcTemplate", jdbcTemplate, "sql",
									sql });
					endDate = DateUtil.getNowTime();
					owlSqlListLoggerMapper
							.insertSelective(new OwlSqlListLogger(listId,
									sqlId, date, actionDate, "执行成功", "", endDate));
				} catch (Exception e) {
					logger.error(sql + "执行异常", e);
					endDate = DateUtil.getNowTime();
					owlSqlListLoggerMapper
							.insertSelective(new OwlSqlListLogger(listId,
									sqlId, date, actionDate, "执行异常",
									StringUtil.getErrorStackString(e), endDate));
				}
			}

		}
	}

	public static void main(String arg[]) {
		// Prints 2:00, the second token after splitting on a space.
		System.out.println("1 2:00".split(" ")[1]);
	}

	/**
	 * 前置条件
	 * 
	 * @param listId
	 * @param sqlId
	 * @param date
	 * @param actionDate
	 * @param pre
	 * @param preSql
	 * @return boolean==true 执行sql false不执行sql
	 */
	public boolean executePre(String listId, final String sqlId,
			String date, String actionDate, final String pre,
			final String preSql) {
		// Any precondition other than 1 or 2, including null, lets the statement run.
		boolean result = true;// 默认都是执行sql的
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		// Type 1 passes only when the table named in preSql exists in the current schema. For
		// example, preSql Orders matches a listed ORDERS or orders, but not Orders itself.
		if ("1".equals(pre)) { // 如果1代表表名
			DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
			String tablesSql = JdbcUtil.getTablesSql(
					JdbcSupportDAO.getDbType(), dbInfo.getSchema(), "");
			@SuppressWarnings("unchecked")
			List<String> sysTable = (List<String>) SafeUtil.executeQuietly(
					"jdbcTemplate.queryForList(tablesSql, String.class);",
					new Object[] { "jdbcTemplate", jdbcTemplate, "tablesSql",
							tablesSql });
			if (sysTable.contains(preSql.toUpperCase())
					|| sysTable.contains(preSql.toLowerCase())) {
				// 表存在
				result = true;
			} else {
				// 表不存在
				result = false;
			}

		} else if ("2".equals(pre)) {
			// 如果2代表sql字符串，执行成功才执行sql
			try {
				// Type 2 runs preSql as a probe. Only a DataAccessException is caught, logged as a
				// precondition failure, and turned into false.
				SafeUtil.executeQuietly("jdbcTemplate.execute(preSql);",
						new Object[] { "jdbcTemplate", jdbcTemplate,"preSql",  preSql });
				result = true;
			} catch (DataAccessException e) {
				logger.error(preSql + "sql的前置条件执行异常", e);
				String endDate = DateUtil.getNowTime();
				owlSqlListLoggerMapper
						.insertSelective(new OwlSqlListLogger(listId, sqlId,
								date, actionDate, "sql的前置条件执行异常",
								StringUtil.getErrorStackString(e), endDate));
				result = false;
			}
		}
		return result;
	}
}
