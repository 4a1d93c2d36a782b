/*
 * Queries and maintains job run logs and their task logs. Paged and counted queries pass a
 * caller-built condition map straight to the mapper. deleteJob removes a job's log row and its
 * task logs inside one transaction. After injection, updateJobBySysRestart marks the runs this
 * server left unfinished as failed, with a message in the configured language.
 */
package jes.ioc.s.owl;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.ClusterService;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlLoggerKey;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class OwlLoggerService {
	private final static Logger logger = Logger.getLogger(OwlLoggerService.class);

	@Autowired
	private OwlJobLoggerMapper loggerMapper;

	@Autowired
	private OwlTaskLoggerMapper owlTaskLoggerMapper;

	@Autowired
	private ClusterService clusterService;

	/**
	 * Unfiltered paging, unlike getCount, which counts through countQueryJobLogger with a
	 * condition map.
	 */
	public List<OwlJobLogger> getTaskByPage(int start, int limit) {
		return loggerMapper.getTaskByPage(new RowBounds(start, limit));
	}

	public int getCount(Map<String,String> conditionMap) {
		return loggerMapper.countQueryJobLogger(conditionMap);
	}

	public List<OwlJobLogger> queryJobLoggerbyPage(int start, int limit, Map<String,String> conditionMap) {
		return loggerMapper.queryJobLoggerbyPage(new RowBounds(start, limit), conditionMap);
	}

	public List<OwlJobLogger> queryJobLogger(Map<String,String> conditionMap) {
		return loggerMapper.queryJobLogger(conditionMap);

	}

	/**
	 * 根据任务流编号、数据日期，删除任务流、任务流下的节点处理任务
	 */
	@Transactional
	public int deleteJob(OwlJobLogger record) {
		// Exceptions are caught inside the method and the transaction is marked for rollback, so a
		// failed task log delete keeps the job log row too; callers get 1 on success and 0 on failure.
		try {
			// 删除任务流信息
			loggerMapper.deleteByPrimaryKey(record);

			// 删除任务流中任务的信息
			OwlLoggerKey key = new OwlLoggerKey();
			// The task log delete is keyed only by job id and data date, so those two values are
			// copied into a fresh key.
			key.setJobId(record.getJobId());
			key.setDataDate(record.getDataDate());
			owlTaskLoggerMapper.deleteByJobKey(key);

			return 1;
		} catch (Exception e) {

			logger.error("deleteJob(OwlJobLogger)",e);
			// Because the exception is caught, the transaction would otherwise commit. Marking it
			// rollback-only restores the job log row that was already deleted.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();

			return 0;
		}
	}

	/**
	 * The latest-run listing takes a condition map, and countOwlJobLoggerLatest accepts the same
	 * map for its total.
	 */
	public List<OwlJobLogger> listOwlJobLoggerLastest(int start, int limit, Map<String,String> conditionMap) {
		return loggerMapper.listOwlJobLoggerLastest(new RowBounds(start, limit), conditionMap);
	}

	public int countOwlJobLoggerLatest(Map<String,String> conditionMap){
		return loggerMapper.countOwlJobLoggerLatest(conditionMap);
	}
	/**
	 * 系统启动时，把遗留的未执行完毕的任务流、任务日志标记为失败
	 */
	@PostConstruct
	public void updateJobBySysRestart() {
		// Any failure, mapper errors included, is only logged as a warning, so startup goes on.
		try {
			// With no cluster identity there is no server name to match, so nothing is marked.
			if (null == clusterService.whoAmI()) {
				return;
			}

			// JES_LOGGER_LOCAL defaults to "zh". Any value containing "en", such as "en_US",
			// selects the English message; otherwise the Chinese one is used.
			String l = JesConfig.getConfigValue("JES_LOGGER_LOCAL", "zh");
			String errorMsg = null;
			if (StringUtil.isNotBlank(l) && l.indexOf("en") > -1) {
				errorMsg = "Service restart, task failed to execute correctly";
			} else {
				errorMsg = "服务重启，任务未能正确执行";
			}

			// 根据服务名称，修改任务流为未执行完毕
			loggerMapper.updateSysRestartJob(clusterService.whoAmI().getServerName(), errorMsg);

			// 根据服务名称，修改任务为未执行完毕
			loggerMapper.updateSysRestartTask(clusterService.whoAmI().getServerName(), errorMsg);
		} catch (Exception e) {
			logger.warn("updateJobBySysRestart- 失败", e);

		}
	}
}
