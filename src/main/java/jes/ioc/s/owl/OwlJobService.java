/*
 * A service over jobs and the job-to-task link table. It covers job lookup, insert, update,
 * delete, and paging and counting with a filter map, plus adding, reading and removing links by
 * job, by task or by composite key. Each method is a single mapper call with no added logic.
 */
package jes.ioc.s.owl;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.dao.owl.OwlJobTaskMapper;
import jes.sys.entity.owl.OwlJob;
import jes.sys.entity.owl.OwlJobTask;
import jes.sys.entity.owl.OwlJobTaskKey;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlJobService {

    @Autowired
    private OwlJobMapper jobMapper;

    @Autowired
    private OwlJobTaskMapper jobTaskMapper;

    public OwlJob selectByPrimaryKey(String jobId) {
        OwlJob job = jobMapper.selectByPrimaryKey(jobId);
        return job;
    }

    public int insert(OwlJob job) {
        return jobMapper.insertSelective(job);
    }

    /**
     * Unlike insert, which calls insertSelective, this uses the non-selective updateByPrimaryKey
     * mapper method.
     */
    public int update(OwlJob job) {
        return jobMapper.updateByPrimaryKey(job);
    }

    /**
     * Pass the same filter map to getCount so the total describes the same rows that are being
     * paged.
     */
    public List<OwlJob> getJobByPage(int start, int limit,Map<String,String> map) {
        return jobMapper.getJobByPage(new RowBounds(start, limit),map);
    }

    public int getCount(Map<String,String> map) {
        return jobMapper.getCountJobByPage(map);
    }

    public int removeJob(String jId) {
        return jobMapper.deleteByPrimaryKey(jId);
    }

    public int addJobTaskRelation(OwlJobTask jobTask) {
        return jobTaskMapper.insertSelective(jobTask);
    }

    public List<OwlJobTask> getJobTaskRelation(String jobId) {
        return jobTaskMapper.selectByJobId(jobId);
    }

    public int removeJobTaskRelation(OwlJobTaskKey jobTaskKey) {
        return jobTaskMapper.deleteByPrimaryKey(jobTaskKey);
    }

    /**
     * Removes every link of one job, while removeJobTaskRelationByTask removes links by task id
     * and removeJobTaskRelation removes one link by composite key.
     */
    public int removeJobTaskRelations(String jobId) {
        return jobTaskMapper.removeJobTaskRelations(jobId);
    }

    /**
     * Overloads selectByPrimaryKey: a String id reads a job, and an OwlJobTaskKey reads one
     * job-task link.
     */
    public OwlJobTask selectByPrimaryKey(OwlJobTaskKey jobTaskKey) {
        return jobTaskMapper.selectByPrimaryKey(jobTaskKey);
    }

    public int removeJobTaskRelationByTask(String tId) {
        return jobTaskMapper.removeJobTaskRelationByTask(tId);
    }

    public List<Map<String, String>> getOwlDataSource() {
        return jobMapper.getOwlDataSource();
    }

    /**
     * Runs the same unfiltered mapper query that OwlJobFactoryService.list uses to build scheduled
     * jobs.
     */
    public List<OwlJob> listJobs() {
        return jobMapper.getAllJob();
    }
}
