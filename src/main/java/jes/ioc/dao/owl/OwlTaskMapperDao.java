/*
 * Read-only queries on owl_task that return OwlTask objects through ResultMapWithBLOBs, so
 * CONFIG_INFO is loaded; each paged list is paired with a count query.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.OwlSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface OwlTaskMapperDao {

    /**
     * LIKE matching means the caller supplies the wildcards, e.g. "T01%" for a prefix; ordering by
     * task_id keeps RowBounds pages stable.
     */
    @ResultMap("ResultMapWithBLOBs")
    @Select({
            "select * from owl_task where task_id like #{preTaskId,jdbcType=VARCHAR} order by task_id"
    })
    List<OwlTask> getTaskByPreTaskId(RowBounds rowBound, @Param("preTaskId") String preTaskId);

    /**
     * Applies the same filter as getTaskByPreTaskId without paging, giving the total the pages are
     * cut from.
     */
    @Select({
            "select count(*) from owl_task where task_id like #{preTaskId,jdbcType=VARCHAR}"
    })
    int getcountByPreTaskId(String preTaskId);

    @ResultMap("ResultMapWithBLOBs")
    @Select({
            "select * from owl_task order by task_id"
    })
    List<OwlTask> getAllTask();


    @SelectProvider(type = OwlSqlProvider.class, method = "getTaskByPage")
    @ResultMap("ResultMapWithBLOBs")
    List<OwlTask> getTaskByPage(RowBounds rowBound, Map<String, String> map);

    @SelectProvider(type = OwlSqlProvider.class, method = "getCountTaskByPage")
    int getCountTaskByPage(Map<String, String> map);
    
    /**
     * A RUNNABLE_FLAG of 'Y' or NULL counts as runnable, and any other value drops the task; rows
     * come back in the job's TASK_ORDER.
     */
    @ResultMap("ResultMapWithBLOBs")
    @Select({
        "select  jt.TASK_ORDER,t.* from owl_task t inner join owl_job_task jt on jt.JOB_ID=#{jobId,jdbcType=VARCHAR} where t.TASK_ID=jt.TASK_ID AND (jt.RUNNABLE_FLAG='Y' OR jt.RUNNABLE_FLAG IS NULL ) order by jt.TASK_ORDER",
        
    })
    List<OwlTask> selectByJobRunnable(String jobId);
}
