/*
 * Maps owl_task rows, one per task id, to OwlTask objects; the list and paging reads come from the
 * inherited OwlTaskMapperDao. Single-row insert, select and two full updates are written inline,
 * with CONFIG_INFO handled as a CLOB. The two full updates differ only in whether CONFIG_INFO is
 * written, so a record whose configInfo was not set can be saved through updateByPrimaryKey
 * without erasing the stored value.
 */
package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.OwlTask;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OwlTaskMapper extends OwlTaskMapperDao {
    /**
     * Deletes only the owl_task row; this statement touches no other table.
     */
    @Delete({
        "delete from owl_task",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String taskId);

    /**
     * Writes all eighteen columns, TASK_ID included from the record; RETRY_TIMES is bound as
     * DECIMAL and CONFIG_INFO as CLOB.
     */
    @Insert({
        "insert into owl_task (TASK_ID, TASK_NAME, ",
        "TASK_TYPE, CHECK_FLAG_TYPE, ",
        "FTP_SERVER_ID, LOCAL_DIR, ",
        "FILE_FLAG_NAME, DB_SOURCE_ID, ",
        "DB_FLAG_SQL, FILE_NAME, ",
        "DB_SQL, CLEAR_DATA_SQL, ",
        "TARGET_TABLE, TIME_OUT, ",
        "CONFIG_INFO,RETRY_TIMES,SERVER_NAME,SS_ID)",
        "values (#{taskId,jdbcType=VARCHAR}, #{taskName,jdbcType=VARCHAR}, ",
        "#{taskType,jdbcType=VARCHAR}, #{checkFlagType,jdbcType=VARCHAR}, ",
        "#{ftpServerId,jdbcType=VARCHAR}, #{localDir,jdbcType=VARCHAR}, ",
        "#{fileFlagName,jdbcType=VARCHAR}, #{dbSourceId,jdbcType=VARCHAR}, ",
        "#{dbFlagSql,jdbcType=VARCHAR}, #{fileName,jdbcType=VARCHAR}, ",
        "#{dbSql,jdbcType=VARCHAR}, #{clearDataSql,jdbcType=VARCHAR}, ",
        "#{targetTable,jdbcType=VARCHAR}, #{timeOut,jdbcType=VARCHAR}, ",
        "#{configInfo,jdbcType=CLOB},#{retryTimes,jdbcType=DECIMAL},#{serverName,jdbcType=VARCHAR},#{ssId,jdbcType=VARCHAR})"
    })
    int insert(OwlTask record);

    int insertSelective(OwlTask record);

    /**
     * ResultMapWithBLOBs makes CONFIG_INFO part of the returned task; the result is null when no
     * row matches.
     */
    @ResultMap("ResultMapWithBLOBs")
    @Select({
        "select TASK_ID, TASK_NAME, TASK_TYPE, CHECK_FLAG_TYPE, FTP_SERVER_ID, LOCAL_DIR, FILE_FLAG_NAME, ",
        "DB_SOURCE_ID, DB_FLAG_SQL, FILE_NAME, DB_SQL, CLEAR_DATA_SQL, TARGET_TABLE,TIME_OUT, CONFIG_INFO,RETRY_TIMES,SERVER_NAME,SS_ID",
        "from owl_task",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    OwlTask selectByPrimaryKey(String taskId);

    int updateByPrimaryKeySelective(OwlTask record);

    /**
     * Overwrites all seventeen non-key columns, CONFIG_INFO included, so null fields in the record
     * become NULL in the row.
     */
    @Update({
        "update owl_task set TASK_NAME = #{taskName,jdbcType=VARCHAR},",
          "TASK_TYPE = #{taskType,jdbcType=VARCHAR},",
          "CHECK_FLAG_TYPE = #{checkFlagType,jdbcType=VARCHAR},",
          "FTP_SERVER_ID = #{ftpServerId,jdbcType=VARCHAR},",
          "LOCAL_DIR = #{localDir,jdbcType=VARCHAR},",
          "FILE_FLAG_NAME = #{fileFlagName,jdbcType=VARCHAR},",
          "DB_SOURCE_ID = #{dbSourceId,jdbcType=VARCHAR},",
          "DB_FLAG_SQL = #{dbFlagSql,jdbcType=VARCHAR},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "DB_SQL = #{dbSql,jdbcType=VARCHAR},",
          "CLEAR_DATA_SQL = #{clearDataSql,jdbcType=VARCHAR},",
          "TARGET_TABLE = #{targetTable,jdbcType=VARCHAR},",
          "TIME_OUT = #{timeOut,jdbcType=VARCHAR},",
          "CONFIG_INFO = #{configInfo,jdbcType=CLOB},",
          "RETRY_TIMES = #{retryTimes,jdbcType=DECIMAL},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR} where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(OwlTask record);

    /**
     * Sets the same columns as updateByPrimaryKeyWithBLOBs except CONFIG_INFO, which keeps its
     * stored value; the other sixteen are still overwritten, nulls included.
     */
    @Update({
        "update owl_task set TASK_NAME = #{taskName,jdbcType=VARCHAR},",
          "TASK_TYPE = #{taskType,jdbcType=VARCHAR},",
          "CHECK_FLAG_TYPE = #{checkFlagType,jdbcType=VARCHAR},",
          "FTP_SERVER_ID = #{ftpServerId,jdbcType=VARCHAR},",
          "LOCAL_DIR = #{localDir,jdbcType=VARCHAR},",
          "FILE_FLAG_NAME = #{fileFlagName,jdbcType=VARCHAR},",
          "DB_SOURCE_ID = #{dbSourceId,jdbcType=VARCHAR},",
          "DB_FLAG_SQL = #{dbFlagSql,jdbcType=VARCHAR},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "DB_SQL = #{dbSql,jdbcType=VARCHAR},",
          "CLEAR_DATA_SQL = #{clearDataSql,jdbcType=VARCHAR},",
          "TARGET_TABLE = #{targetTable,jdbcType=VARCHAR},",
          "RETRY_TIMES = #{retryTimes,jdbcType=DECIMAL},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "TIME_OUT = #{timeOut,jdbcType=VARCHAR},SS_ID = #{ssId,jdbcType=VARCHAR} where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(OwlTask record);
    
    int updateOwlTaskBatch(@Param("ssId")String ssId,@Param("list") List<String> list) throws Exception;
}
