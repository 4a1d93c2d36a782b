/*
 * Runs a task's stored-procedure call and judges success from both the call and a status row in
 * owl_udf_logger keyed by task id and data date. The call text is the task's clear-data SQL with
 * date and job/task id placeholders resolved, run through the cancelable SQL executor. If the call
 * throws and its deepest cause is neither a SQL error nor a cancellation, the procedure may still
 * be running. The method then polls the status row at a configured interval until it shows success
 * or empty status, shows failure, vanishes, or the job's timeout check fails.
 */
package jes.sys.commons.imp.owl;

import java.sql.SQLException;
import java.util.Map;

import jes.exception.SqlCancelledExpction;
import jes.pub.entity.CancelableSql;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.CancelableSqlExecutor;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.TaskStatus;
import jes.utils.MapUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 存储过程任务<br>
 * 执行存储过程。调用出现非 SQL 异常时，按 owl_udf_logger 中记录的运行状态检查，<br>
 * 直至成功、失败或超时。
 */
public class StoreProcedureTask extends ExtractTask
{

	private static final Logger logger = Logger
			.getLogger(StoreProcedureTask.class);

	public void runCore(OwlRuntimeJob job, OwlTask task) throws Throwable
	{
		String callString = task.getClearDataSql();
		String calendarId = getWorkCalendarId(job.getOwlJobId());

		// The extra map supplies owlJobId and owlTaskId values for placeholder substitution
		// alongside the date.
		callString = DateConvert.convertDate("OWL", calendarId, callString,
				job.getDataDate(), MapUtil.mapAnyString(new String[]
				{ "owlJobId", job.getOwlJobId(), "owlTaskId", task.getTaskId() }));

		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		try
		{
			CancelableSql cancelableSql = new CancelableSql("OWL-Task-"
					+ task.getTaskId(), "owl StoreProcedureTask "
					+ job.getDataDate(), callString, "OWL");
			JdbcSupportDAO
					.getServiceBean(CancelableSqlExecutor.class)
					.execSql(cancelableSql);
			// A call that returns normally still fails the task when the procedure logged
			// RUN_STATUS fail.
			Map<String, Object> status = getUdfStatus(job, task, jdbcTemplate);
			if (status != null
					&& TaskStatus.fail.name().equals(status.get("RUN_STATUS")))
			{
				throw new Exception(
						"The stored procedure execution failed(UDF): ERROR_MSG-"
								+ status.get("ERROR_MSG") + ",ERROR_NUM-"
								+ status.get("ERROR_NUM"));
			}
		} catch (Throwable e)
		{
			Throwable throwable = null;
			/*
			 * 获得异常的 根
			 */
			for (Throwable cause = e.getCause(); cause != null; cause = cause
					.getCause())
			{
				throwable = cause;
			}
			// SQL errors and cancellations are treated as final and rethrown without polling.
			if (throwable instanceof SQLException
					|| throwable instanceof SqlCancelledExpction)
			{
				logger.error("runCore(OwlRuntimeJob, OwlTask) - callString="
						+ callString, e);
				throw e;
			}
			logger
					.error("If the stored procedure call fails, the system will proceed to the next step according to owl_UDf_logger. "
							+ "If the stored procedure continues to execute, the task will not complete until the timeout has passed!"
							+ "- callString=" + callString, e);
			// 查询任务当前状态,直至达到超时
			while (true)
			{
				// 如果已超时且仍没有完成抛出由此打断的异常
				if (!getTimeOutResult(job, task, job.getDataDate(),
						job.getOwlJobId()).isSuccess())
				{
					throw new Exception(
							"The stored procedure timeout:" + callString);
				}
				Map<String, Object> status = getUdfStatus(job, task,
						jdbcTemplate);
				// Without a status row there is nothing to wait on, so the original failure is
				// rethrown.
				if (status == null)
				{
					throw e;
				} else
				{
					String runStatus = (String) status.get("RUN_STATUS");
					if (runStatus == null)
					{
						// 执行完成
						break;
					} else if (TaskStatus.success.name().equals(runStatus))
					{
						break;
					} else if (TaskStatus.fail.name().equals(runStatus))
					{
						throw new Exception(
								"The stored procedure execution failed(UDF): ERROR_MSG-"
										+ status.get("ERROR_MSG")
										+ ",ERROR_NUM-"
										+ status.get("ERROR_NUM"));
					}
					// 等待配置的间隔时间
					long time = JesConfig.getConfigValue("OWL.OWL_CHECK_TMIE",
							10L) * 60 * 1000;
					// OWL.OWL_CHECK_TMIE is in minutes: the default 10 gives 600000 ms, and zero
					// or a negative value falls back to 10 seconds.
					if (time <= 0)
					{
						time = 10 * 1000;
					}
					Thread.sleep(time);
				}
			}
		}
	}

	/**
	 * Returns the single status row as a map. No row gives null, and other data access errors,
	 * including more than one matching row, are logged and also give null, which callers treat as
	 * no record.
	 */
	private Map<String, Object> getUdfStatus(OwlRuntimeJob job, OwlTask task,
			JdbcTemplate jdbcTemplate)
	{
		Map<String, Object> udfStatus = null;
		try
		{
			udfStatus = jdbcTemplate
					.queryForMap(
							"SELECT RUN_STATUS,ERROR_NUM,ERROR_MSG FROM owl_udf_logger WHERE TASK_ID=? AND DATA_DATE=?",
							task.getTaskId(), job.getDataDate());
		} catch (EmptyResultDataAccessException e)
		{
			// 无记录时返回 null
		} catch (DataAccessException e)
		{
			logger.error("getUdfStatus(OwlRuntimeJob, OwlTask, JdbcTemplate)",
					e);
		}
		return udfStatus;
	}
}
