/*
 * Maps owl_job rows to OwlJob by JOB_ID with annotated delete, insert, select and full update. A
 * further lookup takes an array of job ids bound under the name jobIds. Each record carries its
 * scheduling fields, among them frequency, day and time offsets, work-day id and holiday-run flag.
 * DAY_OFFSET is bound as DECIMAL and every other column as VARCHAR.
 */
package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.OwlJob;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OwlJobMapper extends OwlJobMapperDao{

    @Delete({ "delete from owl_job", "where JOB_ID = #{jobId,jdbcType=VARCHAR}" })
    int deleteByPrimaryKey(String jobId);

    /**
     * All eleven columns are written, including SERVER_NAME, so a null field is stored as an
     * explicit NULL rather than a column default.
     */
    @Insert({ "insert into owl_job (JOB_ID, JOB_NAME, JOB_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG, ",
    		"MIDIFY_USER, MIDIFY_DT,SERVER_NAME,WORK_DAY_ID,HOLIDAY_RUN_FLAG) values (#{jobId,jdbcType=VARCHAR}, #{jobName,jdbcType=VARCHAR}, ",
            "#{jobFreq,jdbcType=VARCHAR}, #{dayOffset,jdbcType=DECIMAL}, #{timeOffset,jdbcType=VARCHAR}, #{autoRegFlag,jdbcType=VARCHAR}, ",
            "#{midifyUser,jdbcType=VARCHAR}, #{midifyDt,jdbcType=VARCHAR}, #{serverName,jdbcType=VARCHAR}, #{workDayId,jdbcType=VARCHAR}, #{holidayRunFlag,jdbcType=VARCHAR})" })
    int insert(OwlJob record);

    int insertSelective(OwlJob record);

    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "JOB_ID, JOB_NAME, JOB_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG, MIDIFY_USER, MIDIFY_DT,SERVER_NAME,WORK_DAY_ID,HOLIDAY_RUN_FLAG from owl_job", "where JOB_ID = #{jobId,jdbcType=VARCHAR}"
    })
    OwlJob selectByPrimaryKey(String jobId);
    
    /**
	 * 通过任务id列表获取任务对象
	 */
	public List<OwlJob> selectByBeginDateAndJobIds(@Param("jobIds")String[] jobIds);

    int updateByPrimaryKeySelective(OwlJob record);

    /**
     * Overwrites all ten non-key columns from the record, so a partly filled OwlJob clears the
     * others; the int result is the affected row count.
     */
    @Update({
        "update owl_job set JOB_NAME = #{jobName,jdbcType=VARCHAR},JOB_FREQ = #{jobFreq,jdbcType=VARCHAR},",
        "DAY_OFFSET = #{dayOffset,jdbcType=DECIMAL},TIME_OFFSET = #{timeOffset,jdbcType=VARCHAR},",
        "AUTO_REG_FLAG = #{autoRegFlag,jdbcType=VARCHAR},MIDIFY_USER = #{midifyUser,jdbcType=VARCHAR},",
        "SERVER_NAME = #{serverName,jdbcType=VARCHAR},MIDIFY_DT = #{midifyDt,jdbcType=VARCHAR} ,WORK_DAY_ID = #{workDayId,jdbcType=VARCHAR},HOLIDAY_RUN_FLAG = #{holidayRunFlag,jdbcType=VARCHAR} where JOB_ID = #{jobId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(OwlJob record);
    
}
