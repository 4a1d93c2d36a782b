/*
 * Read-only queries over scheduled jobs and their run logs: all job ids, all jobs, one job by id,
 * and job or log lists filtered by one named condition. Each filtered query wraps the filter name
 * and its value into a one-entry map for the mapper. The paged variants also pass a RowBounds
 * offset and page size.
 */
package jes.ioc.s.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.sys.entity.owl.OwlJob;
import jes.sys.entity.owl.OwlJobLogger;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用于调度任务
 *
 *
 */
@Service
public class OwlJobCalendarService  {

	@Autowired
	private OwlJobMapper jobMapper;
	@Autowired
	private OwlJobLoggerMapper jobLoggerMapper;

	public List<String> getAlljobIds() {
		return jobMapper.getAlljobIds();
	}

	/**
	 * The map holds one entry keyed by queryType itself, so the mapper receives the filter name as
	 * the key and condition as its value.
	 */
	public List<OwlJobLogger> queryJobLoggerbyPage(int start, int limit, String queryType, String condition){
		Map<String,String> conditionMap = new HashMap<String,String>();
		conditionMap.put(queryType, condition);

		return jobLoggerMapper.queryJobLoggerbyPage(new RowBounds(start, limit), conditionMap);
	}

	/**
	 * Builds the same one-entry map as queryJobLoggerbyPage but passes no RowBounds, so every
	 * matching log row is returned. For example, queryType "k" with condition "v" yields the map
	 * {k=v}.
	 */
	public List<OwlJobLogger> queryJobLogger(String queryType,String condition) {
		Map<String,String> conditionMap = new HashMap<String,String>();
		conditionMap.put(queryType, condition);
		return jobLoggerMapper.queryJobLogger(conditionMap);

	}

	/**
	 * Filters jobs with the same one-entry map. A null queryType is stored as HashMap's single
	 * null key rather than rejected.
	 */
	public List<OwlJob> queryJobByConditon(int start, int limit,String queryType,String condition){
		Map<String,String> conditionMap = new HashMap<String,String>();
		conditionMap.put(queryType, condition);
		return jobMapper.queryJobByConditon(new RowBounds(start, limit), conditionMap);
	}

	public List<OwlJob> getAllJob() {
		return jobMapper.getAllJob();
	}

	/**
	 * 根据工作流编号，查询工作流信息
	 *
	 * @param jobId
	 * @return
	 */
	public OwlJob selectByPrimaryKey(String jobId){
		return jobMapper.selectByPrimaryKey(jobId);
	}

}
