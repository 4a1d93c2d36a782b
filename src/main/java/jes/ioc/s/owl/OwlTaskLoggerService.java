/*
 * Reads and deletes task run log records through OwlTaskLoggerMapper; paging passes start as
 * offset and limit as row count. deleteOwlJobLogger and selectOwlJobLogger turn a day count into a
 * cut-off date with DateUtil.getOffsetDay and hand it to the mapper. deleteRunJobByTaskId removes
 * logs for many task ids in one MybatisBatchDAO run.
 */
package jes.ioc.s.owl;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.sys.entity.owl.OwlTaskLogger;
import jes.sys.entity.owl.OwlTaskLoggerKey;
import jes.utils.DateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlTaskLoggerService {

	@Autowired
	private OwlTaskLoggerMapper taskLoggerMapper;

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	public List<OwlTaskLogger> getTaskByPage(int start, int limit) {
		return taskLoggerMapper.getTaskByPage(new RowBounds(start, limit));
	}

	public List<OwlTaskLogger> queryOwlTaskLogger(int start, int limit, Map<String, String> conditionMap) {
		return taskLoggerMapper.queryOwlTaskLogger(new RowBounds(start, limit), conditionMap);
	}

	public int getOwlTaskLoggerCount(Map<String, String> conditionMap) {
		return taskLoggerMapper.getOwlTaskLoggerCount(conditionMap);
	}

	public int deleteTaskJob(OwlTaskLoggerKey key) {
		return taskLoggerMapper.deleteByPrimaryKey(key);
	}

	/**
	 * Deletes task logs, then job logs, both with the same cut-off. Only the job log delete count
	 * is returned, as a string.
	 */
	public String deleteOwlJobLogger(int days) {
		String offsetDay = DateUtil.getOffsetDay(days);

		taskLoggerMapper.deleteOwlTaskLogger(offsetDay);
		int result = taskLoggerMapper.deleteOwlJobLogger(offsetDay);

		return String.valueOf(result);
	}

	public int selectOwlJobLogger(int days) {
		return taskLoggerMapper.selectOwlJobLogger(DateUtil.getOffsetDay(days));
	}

	public List<OwlTaskLogger> queryOwlTaskLoggerList(Map<String, String> conditionMap) {
		return taskLoggerMapper.queryOwlTaskLoggerList(conditionMap);
	}
	
	/**
	 * The handler hands the id list to the batch through getDatas, and doIt deletes one task id
	 * per call. The result is whatever mybatisBatchDAO.execute reports.
	 */
	public boolean deleteRunJobByTaskId(final List<String> taskIds) {
		return mybatisBatchDAO.execute(OwlTaskLoggerMapper.class, new BatchHandler<OwlTaskLoggerMapper, String>() {
			@Override
			public void doIt(OwlTaskLoggerMapper mapper, String data) {
				mapper.deleteByTaskId(data);
			}

			public List<String> getDatas() {
				return taskIds;
			}
		});
	}
}
