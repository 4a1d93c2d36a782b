/*
 * Maps owl_task_logger rows, keyed by job id, task id and data date, to OwlTaskLogger objects
 * through MyBatis annotations, plus a few statements on owl_logger and owl_job_task. The writes
 * cover insert and full update, a guarded restart update, and deletes of several scopes: one key,
 * a whole job run, the unfinished part of a run, rerun jobs, and age-based purges. Paged and
 * filtered reads either run fixed SQL or take their SQL text from OwlSqlProvider, and all of them
 * map rows with the same BaseResultMap.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlLoggerKey;
import jes.sys.entity.owl.OwlTaskLogger;
import jes.sys.entity.owl.OwlTaskLoggerKey;
import jes.sys.utils.owl.OwlSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface OwlTaskLoggerMapper {
    /**
     * The value goes to LIKE, so any % or _ in jobId acts as a wildcard; a caller wanting a prefix
     * match passes a pattern such as "addRun%".
     */
    @Delete("delete from owl_task_logger "
            +"where JOB_ID like #{jobId,jdbcType=VARCHAR}")
    int deleteByAddTaskJobId(String jobId);

    @Delete({"delete from owl_task_logger",
        "where JOB_ID = #{jobId,jdbcType=VARCHAR}",
          "and TASK_ID = #{taskId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(OwlTaskLoggerKey key);

    /**
     * Removes every task row of one job for one data date, whatever its status.
     */
    @Delete({"delete from owl_task_logger "
         + "where JOB_ID = #{jobId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"})
    int deleteByJobKey(OwlLoggerKey key);
    
    /**
     * Rows with RUN_STATUS 'success' are kept, so a rerun of the job for that date only clears the
     * failed or unfinished task rows.
     */
    @Delete({"delete from owl_task_logger where RUN_STATUS!='success' and JOB_ID = #{jobId,jdbcType=VARCHAR}",
                "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"})
        int deleteNotSuccessByJobKey(OwlLoggerKey key);

    /**
     * Writes all ten columns in one row; ERROR_STACK_INFO is bound as a CLOB and FAIL_TIMES as
     * DECIMAL.
     */
    @Insert({
        "insert into owl_task_logger (JOB_ID, TASK_ID, ",
        "DATA_DATE, RUN_STATUS, ",
        "BEGIN_TIME, END_TIME,FAIL_TIMES, ",
        "ERROR_MSG,SERVER_NAME,ERROR_STACK_INFO)",
        "values (#{jobId,jdbcType=VARCHAR}, #{taskId,jdbcType=VARCHAR}, ",
        "#{dataDate,jdbcType=VARCHAR}, #{runStatus,jdbcType=VARCHAR}, ",
        "#{beginTime,jdbcType=VARCHAR}, #{endTime,jdbcType=VARCHAR},#{failTimes,jdbcType=DECIMAL}, ",
        "#{errorMsg,jdbcType=VARCHAR},#{serverName,jdbcType=VARCHAR},#{errorStackInfo,jdbcType=CLOB})"
    })
    int insert(OwlTaskLogger record);

    int insertSelective(OwlTaskLogger record);

    @ResultMap("BaseResultMap")
    @Select({
        "select JOB_ID, TASK_ID, DATA_DATE, RUN_STATUS, BEGIN_TIME, END_TIME, ERROR_MSG,FAIL_TIMES,SERVER_NAME,ERROR_STACK_INFO",
        "from owl_task_logger",
        "where JOB_ID = #{jobId,jdbcType=VARCHAR}",
          "and TASK_ID = #{taskId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    OwlTaskLogger selectByPrimaryKey(OwlTaskLoggerKey key);

    /**
     * Reads only the FAIL_TIMES column of the one row matching the full key.
     */
    @Select({"select FAIL_TIMES", 
      	  "from owl_task_logger",
      	  "where JOB_ID = #{jobId,jdbcType=VARCHAR}",
      	  "and TASK_ID = #{taskId,jdbcType=VARCHAR}",
      	  "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int getTaskFailCount(OwlTaskLoggerKey key);
    
    int updateByPrimaryKeySelective(OwlTaskLogger record);

    /**
     * Overwrites every non-key column from the record, so a null field becomes NULL in the row;
     * pass a fully populated record.
     */
    @Update({"update owl_task_logger",
          "set RUN_STATUS = #{runStatus,jdbcType=VARCHAR},",
            "BEGIN_TIME = #{beginTime,jdbcType=VARCHAR},",
            "END_TIME = #{endTime,jdbcType=VARCHAR},",
            "ERROR_MSG = #{errorMsg,jdbcType=VARCHAR},",
            "FAIL_TIMES = #{failTimes,jdbcType=VARCHAR},",
            "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
            "ERROR_STACK_INFO = #{errorStackInfo,jdbcType=CLOB} ",
          "where JOB_ID = #{jobId,jdbcType=VARCHAR}",
          "and TASK_ID = #{taskId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(OwlTaskLogger record);
    
    /**
     * Matches only a row still in 'checkFail', so it returns 0 once the task has moved to any
     * other status; on a match it sets the new status and begin time and clears END_TIME and
     * ERROR_MSG left by the failed attempt.
     */
    @Update({
        "update owl_task_logger set RUN_STATUS = #{runStatus,jdbcType=VARCHAR},",
        "BEGIN_TIME = #{beginTime,jdbcType=VARCHAR},END_TIME = NULL,ERROR_MSG = NULL ",
        "where JOB_ID = #{jobId,jdbcType=VARCHAR} and TASK_ID = #{taskId,jdbcType=VARCHAR}",
        "and DATA_DATE = #{dataDate,jdbcType=VARCHAR} and RUN_STATUS = 'checkFail'"
    })
    int updateWhenCheckFail(OwlTaskLogger record);

    /**
     * MyBatis applies the RowBounds offset and limit while reading the result, not in the SQL, so
     * the whole table is queried in data_date order.
     */
    @ResultMap("BaseResultMap")
    @Select({
            "select * from owl_task_logger order by data_date",
    })
    List<OwlTaskLogger> getTaskByPage(RowBounds rowBound);

    /**
     * The SQL is built by OwlSqlProvider.queryOwlTaskLogger from the filter map; the page window
     * again comes from RowBounds.
     */
    @SelectProvider(type = OwlSqlProvider.class, method = "queryOwlTaskLogger")
    @ResultMap("BaseResultMap")
    List<OwlTaskLogger> queryOwlTaskLogger(RowBounds rowBound, Map<String, String> map);

    /**
     * Takes the same kind of filter map as queryOwlTaskLogger and returns a single count built by
     * the provider.
     */
    @SelectProvider(type = OwlSqlProvider.class, method = "getOwlTaskLoggerCount")
    int getOwlTaskLoggerCount(Map<String, String> map);
    
    @ResultMap("BaseResultMap")
    @Select({
            "select * from owl_task_logger where job_id=#{jobId,jdbcType=VARCHAR} and data_date=#{dataDate,jdbcType=VARCHAR}",
    })
    List<OwlTaskLogger> selectByJob(OwlLoggerKey key);
    
    /**
     * days is a cutoff compared with BEGIN_TIME; both are strings, so the cutoff must use the same
     * format as BEGIN_TIME for the comparison to order correctly.
     */
    @Delete("DELETE FROM owl_task_logger WHERE BEGIN_TIME < #{days}")
    int deleteOwlTaskLogger(@Param("days")String days);

    /**
     * Works on owl_logger, the job-level log table, not owl_task_logger, with the same cutoff
     * rule.
     */
    @Delete("DELETE FROM owl_logger WHERE BEGIN_TIME < #{days}")
    int deleteOwlJobLogger(@Param("days")String days);


    /**
     * Counts the rows deleteOwlJobLogger would remove for the same cutoff.
     */
    @Select("SELECT COUNT(*) FROM owl_logger WHERE BEGIN_TIME < #{days}")
    int selectOwlJobLogger(@Param("days")String days);
    
    /**
     * Starts from owl_job_task via the right join, so every task configured for the job appears in
     * TASK_ORDER even with no log for that date; a job with three tasks and one logged run gives
     * three rows, two with null DATA_DATE and RUN_STATUS. The map needs the keys jobId and
     * dataDate.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "SELECT jt.JOB_ID,jt.TASK_ID ,tl.DATA_DATE,tl.RUN_STATUS,tl.BEGIN_TIME,tl.END_TIME,tl.ERROR_MSG,tl.ERROR_STACK_INFO FROM",
        "(SELECT * FROM owl_task_logger  WHERE JOB_ID= #{jobId} AND DATA_DATE =#{dataDate} ) tl RIGHT JOIN owl_job_task jt ON ",
        "tl.TASK_ID=jt.TASK_ID AND tl.JOB_ID=jt.JOB_ID WHERE  jt.JOB_ID= #{jobId} ORDER BY jt.TASK_ORDER"
    })
    List<OwlTaskLogger> queryOwlTaskLoggerList(Map<String, String> map);

    /**
     * 根据taskId删除历史补跑任务日志
     */
    @Delete("delete from owl_task_logger where JOB_ID like 'addRun%' and TASK_ID = #{taskId,jdbcType=VARCHAR}")
    int deleteByTaskId(String taskId);

    /**
     * 根据taskId、dateData删除历史补跑任务日志
     */
    @Delete({"<script>",
        "delete from owl_task_logger where JOB_ID like 'addRun%' and TASK_ID = #{taskId} and DATA_DATE in",
        "<foreach collection='dataDates.split(\"&apos;[ ]*,[ ]*&apos;\")' item='dataDateItem' open='(' separator=',' close=')'>#{dataDateItem}</foreach>",
        "</script>"})
    int deleteByTaskIdAndDataDate(@Param("taskId")String taskId,@Param("dataDates")String dataDate);

}
