/*
 * Reads and writes job run records in owl_logger, each identified by JOB_ID plus DATA_DATE through
 * OwlLoggerKey. It also clears or fails the step records in owl_task_logger. Filtered lists and
 * counts come from OwlSqlProvider, and RowBounds supplies paging. Fixed statements handle insert,
 * full update, heartbeat and status changes. The status moves are guarded in SQL: waitting to
 * running, running to cancelling, and on restart any active state on one server to fail. A zero
 * return therefore means no row was in the expected state.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlLoggerKey;
import jes.sys.utils.owl.OwlSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface OwlJobLoggerMapper {
	/**
	 * Shares the queryJobLogger provider SQL with the unpaged variant below; only the RowBounds
	 * differs, so filter changes in the provider affect both.
	 */
	@SelectProvider(type = OwlSqlProvider.class, method = "queryJobLogger")
	@ResultMap("BaseResultMap")
	public List<OwlJobLogger> queryJobLoggerbyPage(RowBounds rowBounds, Map<String, String> paramMap);

	@SelectProvider(type = OwlSqlProvider.class, method = "queryJobLogger")
	@ResultMap("BaseResultMap")
	public List<OwlJobLogger> queryJobLogger(Map<String, String> paramMap);

	@Delete({ "delete from owl_logger", "where JOB_ID = #{jobId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(OwlLoggerKey key);

	/**
	 * OPR_NAME is set here but not by updateByPrimaryKey, so it keeps its inserted value through
	 * later full updates.
	 */
	@Insert({ "insert into owl_logger (JOB_ID, DATA_DATE, RUN_STATUS, BEGIN_TIME, END_TIME, HEART_TIME, TASK_ID, THREAD_NAME,SERVER_NAME,OPR_NAME)", "values (#{jobId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, #{runStatus,jdbcType=VARCHAR}, #{beginTime,jdbcType=VARCHAR}, ",
			"#{endTime,jdbcType=VARCHAR}, #{heartTime,jdbcType=VARCHAR}, ", "#{taskId,jdbcType=VARCHAR}, #{threadName,jdbcType=VARCHAR}, #{serverName,jdbcType=VARCHAR},#{oprName,jdbcType=VARCHAR})" })
	int insert(OwlJobLogger record);

	int insertSelective(OwlJobLogger record);

	@ResultMap("BaseResultMap")
	@Select({ "select JOB_ID, DATA_DATE, RUN_STATUS, BEGIN_TIME, END_TIME, HEART_TIME, TASK_ID, THREAD_NAME,SERVER_NAME,OPR_NAME from owl_logger", "where JOB_ID = #{jobId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	OwlJobLogger selectByPrimaryKey(OwlLoggerKey key);

	int updateByPrimaryKeySelective(OwlJobLogger record);

	/**
	 * Rewrites the status, times, task, server and thread columns from the record, so null fields
	 * clear stored values; OPR_NAME is left untouched.
	 */
	@Update({ "update owl_logger set RUN_STATUS = #{runStatus,jdbcType=VARCHAR},BEGIN_TIME = #{beginTime,jdbcType=VARCHAR},", "END_TIME = #{endTime,jdbcType=VARCHAR},HEART_TIME = #{heartTime,jdbcType=VARCHAR},TASK_ID = #{taskId,jdbcType=VARCHAR},",
			"SERVER_NAME = #{serverName,jdbcType=VARCHAR},THREAD_NAME = #{threadName,jdbcType=VARCHAR} where JOB_ID = #{jobId,jdbcType=VARCHAR}", "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int updateByPrimaryKey(OwlJobLogger record);

	/**
	 * Touches only HEART_TIME, leaving status and the other times as they are.
	 */
	@Update({ "update owl_logger", "set HEART_TIME = #{heartTime,jdbcType=VARCHAR} where JOB_ID = #{jobId,jdbcType=VARCHAR}", "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int updateHeartTime(OwlJobLogger record);

	/**
	 * Acts as a compare-and-set: the RUN_STATUS='waitting' guard lets only one caller move a given
	 * run to running. A return of 0 tells the other callers that the run was no longer waiting.
	 */
	@Update({ "update owl_logger set RUN_STATUS = 'running',TASK_ID = #{taskId,jdbcType=VARCHAR} where RUN_STATUS='waitting' and JOB_ID = #{jobId,jdbcType=VARCHAR}", "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int updateRunStatusOfWatting(OwlJobLogger record);

	/**
	 * Only a run currently in running becomes cancelling; a return of 0 means no running row
	 * matched the key.
	 */
	@Update({ "update owl_logger", "set RUN_STATUS = 'cancelling',TASK_ID = #{taskId,jdbcType=VARCHAR} where RUN_STATUS='running' and JOB_ID = #{jobId,jdbcType=VARCHAR}", "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int updateRunStatus4Cancelling(OwlJobLogger record);

	/**
	 * Loads owl_logger rows ordered by DATA_DATE with no filter; the RowBounds argument limits the
	 * page returned.
	 */
	@ResultMap("BaseResultMap")
	@Select("select * from owl_logger order by data_date")
	List<OwlJobLogger> getTaskByPage(RowBounds rowBounds);

	/**
	 * Takes the same paramMap as queryJobLogger. The total matches the listed rows only while both
	 * provider methods apply the same filters.
	 */
	@SelectProvider(type = OwlSqlProvider.class, method = "countQueryJobLogger")
	public int countQueryJobLogger(Map<String, String> paramMap);

	/**
	 * 清理指定任务执行的执行记录
	 * 
	 * @param key
	 *            任务执行的主键
	 */
	@Delete("delete from owl_task_logger where JOB_ID = #{jobId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}")
	public void deleteMyTaskLog(OwlLoggerKey key);

	/**
	 * Paged listing served by listOwlJobLoggerLastest in OwlSqlProvider; countOwlJobLoggerLatest
	 * below gives its total from the same paramMap.
	 */
	@SelectProvider(type = OwlSqlProvider.class, method = "listOwlJobLoggerLastest")
	@ResultMap("BaseResultMap")
	public List<OwlJobLogger> listOwlJobLoggerLastest(RowBounds rowBounds, Map<String, String> paramMap);

	@SelectProvider(type = OwlSqlProvider.class, method = "countOwlJobLoggerLatest")
	public int countOwlJobLoggerLatest(Map<String, String> paramMap);

	/**
	 * 系统重启后将该服务器上running、waitting、cancelling状态的任务设置为失败
	 */
	@Update("update owl_logger set RUN_STATUS = 'fail',TASK_ID=#{taskId,jdbcType=VARCHAR} where SERVER_NAME= #{serverName,jdbcType=VARCHAR} AND RUN_STATUS in ('running','waitting','cancelling')")
	public int updateSysRestartJob(@Param("serverName") String serverName, @Param("taskId") String taskId);

	/**
	 * 系统重启后将该服务器上running、checkFail、cancelling状态的任务节点设置为失败
	 */
	@Update("update owl_task_logger set RUN_STATUS = 'fail',ERROR_MSG=#{errorMsg,jdbcType=VARCHAR} where SERVER_NAME= #{serverName,jdbcType=VARCHAR} AND RUN_STATUS in ('running','checkFail','cancelling')")
	public int updateSysRestartTask(@Param("serverName") String serverName, @Param("errorMsg") String errorMsg);
	
	/**
	 * 通过任务id查询全部执行该任务的任务执行日志
	 */
	public List<OwlJobLogger> queryJobLoggerByJobIds(@Param("jobIds")String[] jobIds);
}
