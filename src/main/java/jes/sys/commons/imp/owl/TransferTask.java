/*
 * Runs a table-to-table data transfer task. It reads the task's extended config, resolves the
 * target tables, and builds a depth-layered model of table mappings. It then runs each target
 * table's transfers as TransferRunner jobs on the job's calc executor. Depth 0 holds source
 * tables, which are never run; deeper tables get a WAITING status per transfer, are submitted
 * layer by layer, and a finished transfer triggers dependent tables whose inputs are all finished.
 * The same TransferStatus objects are held by the model's nodes and the runners, so runner updates
 * drive readiness checks. Progress is written to the online log under a per-run thread id, ending
 * with a finish flag.
 */
package jes.sys.commons.imp.owl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;

import jes.exception.JesRuntimeException;
import jes.ioc.s.owl.TransferService;
import jes.owl.transfer.TableRunStatusEnum;
import jes.owl.transfer.TransferDataModel;
import jes.owl.transfer.TransferDepthMappingModel;
import jes.owl.transfer.entity.DataTable;
import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferMapping;
import jes.owl.transfer.entity.TransferMappingNode;
import jes.owl.transfer.entity.TransferStatus;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MuliDatasourceService;
import jes.subsystem.s.OnlineLogService;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.entity.owl.OwlTaskLogger;
import jes.utils.BeanUtil;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.util.CollectionUtils;

/**
 * 
 * 数据提取任务执行-表间数据同步处理
 */
public class TransferTask extends ExtractTask {

	private static final Logger LOG = LoggerFactory
			.getLogger(TransferTask.class);
	/**
	 * Service beans are looked up by name from BeanUtil once per TransferTask instance.
	 */
	private TransferService transferService = (TransferService) BeanUtil
			.getServiceBean("jes.ioc.s.owl.TransferService");
	private OnlineLogService onlineLogService = (OnlineLogService) BeanUtil
			.getServiceBean("jes.subsystem.s.OnlineLogService");
	public MuliDatasourceService muliDatasourceService = (MuliDatasourceService) BeanUtil
			.getServiceBean("jes.subsystem.s.MuliDatasourceService");

	/**
	 * Steps run in a fixed order: log id, config, table list, model, status seeding, then layered
	 * submission. An exception from config loading, table resolution or any failed transfer leaves
	 * this method before insertFinishFlag is written.
	 */
	@Override
	public void runCore(OwlRuntimeJob runtimeJob, OwlTask task) throws Throwable {
		// .获取当前任务相关信息.
		String threadId = StringUtil.getUUID();
		String taskId = task.getTaskId();
		String taskName = task.getTaskName();
		String dataDate = runtimeJob.getDataDate();
		String userId = LoginManager.getUserId();
		// A blank login user is recorded as "System" in every online log entry of this run.
		if (StringUtil.isBlank(userId))
			userId = "System";
		updateOnlineLogId(runtimeJob, taskId, threadId);
		// .启动该任务执行
		info(threadId, String.format("开始执行【[%s]%s】表间转换任务。", taskId,
				taskName), userId);
		// .获取扩展配置信息
		Properties prop = getTaskProperties(runtimeJob, task, threadId, userId);
		// .根据扩展属性，获取需要处理的目标表 , 这里的TargetTableNameList为包含的所有为目标表的表元素
		List<String> tableNameList = getTargetTableNameList(task, prop,
				threadId, userId);
		// .获取是否进行强制执行，若强制重跑，将删除当前数据日期已运行的状态信息，并且强制执行
		boolean forceReRun = StringUtil.isY(StringUtil.trim(prop
				.getProperty("forceReRun")));
		if (forceReRun) {
			info(threadId, "开启强制重跑，已执行过的相关数据转换将重新执行。", userId);
		}
		// .获取映射关系
		List<TableMapping> mappingList = transferService
				.listTargetSourceTableMapping();
		// .获取过滤后，产生有向无环图模型数据
		TransferDepthMappingModel model = new TransferDepthMappingModel(mappingList, tableNameList, true);
		// Index 0 holds the source tables; only sets at index 1 and above are seeded and run.
		List<Set<TransferMappingNode>> data = model.getData();
		// .按照深度模型数据，对表间数据转换进行处理
		int depth = data.size();
		//计算是否存在数据
		if (1 <= depth) {
			//初始化所有记录
			initTransferStatus(data, dataDate, forceReRun);
			// The completion service hands back results in finish order, so the wait loop reacts
			// to whichever transfer ends first.
			ExecutorCompletionService<TransferStatus> executor = new ExecutorCompletionService<TransferStatus>(
					runtimeJob.getAsynRunner().getExecuteService4CalcCore());
			int count = model.getSize();
			int sourceCount = data.get(0).size();
			// Example: getSize() of 5 with 2 nodes at depth 0 reports 3 target tables.
			int targetCount = count - sourceCount;
			info(threadId, String.format("本次任务涉及【%d】张表：其中基础数据源表为【%d】张，目标表为【%d】张。", count, sourceCount, targetCount), userId);
			//按深度逐层提交转换
			for (int i = 1; i < depth; i++) {
				Set<TransferMappingNode> nodeSet = data.get(i);
				int submitCount = 0;
				for (TransferMappingNode node : nodeSet) {
					submitCount += runTransfer(executor, node, dataDate, forceReRun, threadId, userId);
				}
				//等待已提交的转换完成，并根据结果判断是否需要继续提交上层节点
				for (int n = 0 ; n < submitCount ; n ++){
					//等待并获取结果集
					TransferStatus result = executor.take().get();
					// The table name comes from the returned status. Each node listed here is
					// submitted once checkOnReady finds every status of its getNextNodelList nodes
					// finished.
					List<TransferMappingNode> prevNodelList = model.getPrevNodelList(result.getTableName());
					if(CollectionUtils.isEmpty(prevNodelList)) {
						continue;
					}
					//遍历所有目标对象是否执行完成，如果完成则提交
					for(TransferMappingNode prevNode : prevNodelList){
						if(depth > prevNode.getDepth()) {
							String id = prevNode.getId();
							if (checkOnReady(id, model)) {
								submitCount += runTransfer(executor, model.getNode(id), dataDate, forceReRun, threadId, userId);
							}
						}
					}
				}
			}
		} else {
			//警告停止
			warn(threadId, 
					String.format("数据转换任务【[%s]%s】，未获取到转换关系，任务自动停止！", 
							taskId, taskName), userId);
		}
		info(threadId, String.format("数据转换任务【[%s]%s】，任务全部完成。",
				taskId, taskName), userId);
		onlineLogService.insertFinishFlag(threadId, userId);
	}

	/**
	 * 获取被同步处理的目标表名称请求集合
	 */
	private List<String> getTargetTableNameList(OwlTask task, Properties prop,
			String threadId, String userId) {
		try {
			// A service error is written to the online log as a warning and rethrown, stopping the
			// task.
			return transferService.taskConfig2TablNames(task, prop);
		} catch (JesRuntimeException e) {
			warn(threadId, e.getMessage(), userId);
			throw e;
		}
	}

	/**
	 * 获取任务扩展配置参数信息
	 */
	private Properties getTaskProperties(OwlRuntimeJob runtimeJob,
			OwlTask task, String threadId, String userId) throws Exception {
		String taskId = task.getTaskId();
		String taskName = task.getTaskName();
		// .配置信息获取
		String configInfo = task.getConfigInfo();
		// Without extended config there is nothing to resolve, so the task is stopped with an
		// exception.
		if (StringUtil.isEmpty(configInfo)) {
			String msg = String.format("表间转换任务【[%s]%s】没有扩展配置信息，任务停止执行。",
					taskId, taskName);
			warn(threadId, msg, userId);
			throw new JesRuntimeException(msg);
		}
		// .替换时间变量
		String dataDate = runtimeJob.getDataDate();
		// .获取当前任务的调度任务Id对应的日历
		String calendarId = getWorkCalendarId(runtimeJob.getOwlJobId());
		// Variables in the config text are resolved against the job's data date and the work
		// calendar of its scheduling job.
		return getConfigProp(configInfo, dataDate, calendarId);
	}

	/**
	 * @Description : 运行数据转换
	 * @param executor 执行服务
	 * @param node 节点信息
	 * @param dataDate 数据参数
	 * @param forceReRun 强制重跑标记
	 * @param threadId 线程ID
	 * @param userId 用户Id
	 * @return 返回提交数目
	 */
	private int runTransfer(ExecutorCompletionService<TransferStatus> executor, 
			TransferMappingNode node, String dataDate, boolean forceReRun,
			String threadId, String userId) {
		// Returns how many runners were submitted; 0 when the table has no DataTable definition or
		// no seeded statuses.
		int submitCount = 0;
		String tableName = node.getId();
		DataTable dataTable = transferService.getDataTable(tableName);
		if (null == dataTable) {
			warn(threadId,
					String.format("表【%s】基础信息未定义，系统将跳过该表！",
							tableName), userId);
			return  submitCount;
		}
		Collection<TransferStatus> transferStatuses = node
				.getTransferStatuses();
		if (CollectionUtils.isEmpty(transferStatuses)) {
			warn(threadId,
					String.format("表【%s】未获取到表间转换模板，系统将跳过该表！",
							tableName), userId);
			return submitCount;
		}
		// Each transfer id of the table becomes its own runner, so a table fed by two transfers
		// can count 2. All of them share the same DataTable.
		for (TransferStatus transferStatus : transferStatuses) {
			// 未提交的转换才提交执行：提交即记为运行中，另一上游表完成时不再重复提交
			if (transferStatus.runnable()) {
				transferStatus.setRunStatus(TableRunStatusEnum.RUNNING.name());
				executor.submit(new TransferRunner(transferStatus, dataDate,
						threadId, userId, forceReRun, dataTable));
				submitCount ++;
			}
		}
		return submitCount;
	}

	private boolean checkOnReady(String tableName,
			TransferDepthMappingModel model) {
		// Returns true only when every status of every node in getNextNodelList is finished. Nodes
		// without statuses are ignored, and an empty list yields true.
		boolean flag = true;
		List<TransferMappingNode> nextNodelList = model
				.getNextNodelList(tableName);
		// A table outside the task's tables has no node in its model: it is not run.
		if (null == nextNodelList)
			return false;
		for (TransferMappingNode node : nextNodelList) {
			Collection<TransferStatus> transferStatuses = node
					.getTransferStatuses();
			if (CollectionUtils.isEmpty(transferStatuses))
				continue;
			for (TransferStatus transferStatus : transferStatuses) {
				if (!transferStatus.finish()) {
					flag = false;
					// This break leaves only the inner loop; flag stays false, so the result is
					// still correct.
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 初始化日志情况.
	 */
	private void initTransferStatus(List<Set<TransferMappingNode>> data,
			String dataDate, boolean forceReRun) {
		// Starts at 1 so the source-table layer gets no status records.
		for (int i = 1; i < data.size(); i++) {
			Set<TransferMappingNode> nodeSet = data.get(i);
			for (TransferMappingNode node : nodeSet) {
				String tableName = node.getId();
				List<String> ids = transferService
						.getTransferIdsByTargetTable(tableName);
				int transferCount = ids.size();
				if (0 == transferCount)
					continue;
				for (String id : ids) {
					// With forceReRun the stored status for this id and data date is deleted
					// first, so the transfer starts again from WAITING.
					if (forceReRun) {
						transferService.delTransferStatus(id, dataDate);
					}
					TransferStatus transferStatus = new TransferStatus();
					transferStatus.setTransferId(id);
					transferStatus.setDataDate(dataDate);
					transferStatus.setRunStatus(TableRunStatusEnum.WAITING
							.name());
					transferStatus.setTableName(tableName);
					transferStatus.setDataCount(0);
					// A failed insert is ignored, and the in-memory status is still attached to
					// the node so the transfer can be submitted.
					try {
						transferService.addTransferStatus(transferStatus);
					} catch (Exception e) {
						// 日志写入异常 , 跳过该异常
					}
					node.putTransferStatus(id, transferStatus);
				}
			}
		}
	}

	/**
	 * @Description 更新当前的运行信息 , 用于在运行的时候
	 * @param runtimeJob 运行时任务
	 * @param taskId 任务Id
	 * @param threadId 线程来源
	 */
	private void updateOnlineLogId(OwlRuntimeJob runtimeJob, String taskId,
			String threadId) {
		// Stores the generated threadId on the task logger row for this task, job and data date.
		// Every info, warn and error call below writes under that same id.
		OwlTaskLogger taskLogger = new OwlTaskLogger();
		taskLogger.setTaskId(taskId);
		taskLogger.setJobId(runtimeJob.getOwlJobId());
		taskLogger.setDataDate(runtimeJob.getDataDate());
		taskLogger.setThreadId(threadId);
		runtimeJob.getOwlTaskLoggerMapper().updateByPrimaryKeySelective(
				taskLogger);
	}

	private void warn(String threadId, String msg, String userId) {
		LOG.warn(msg);
		onlineLogService.warn(threadId, msg, userId);
	}

	/**
	 * info goes only to the online log; warn and error are also sent to SLF4J.
	 */
	private void info(String threadId, String msg, String userId) {
		onlineLogService.info(threadId, msg, userId);
	}

	private void error(String threadId, String msg, String userId, Exception e) {
		LOG.error(msg, e);
		onlineLogService.error(threadId, msg, userId);
	}

	/**
	 *
	 * @Description 数据转换执行者 , 通过callable接口提交到执行服务 .
	 */
	private class TransferRunner implements Callable<TransferStatus> {

		/**
		 * This is the same object held by the model node, so the status set here is what
		 * checkOnReady reads after take().
		 */
		private TransferStatus transferStatus;
		private String dataDate;
		private String threadId;
		private String userId;
		private boolean forceReRun;
		private DataTable dataTable;

		public TransferRunner(TransferStatus transferStatus, String dataDate,
				String threadId, String userId, boolean forceReRun,
				DataTable dataTable) {
			this.transferStatus = transferStatus;
			this.dataDate = dataDate;
			this.threadId = threadId;
			this.userId = userId;
			this.forceReRun = forceReRun;
			this.dataTable = dataTable;
		}

		@Override
		public TransferStatus call() throws Exception {
			String transferId = transferStatus.getTransferId();
			// 获取转换状态
			TransferStatus dbStatus = transferService.getTransferStatus(
					transferId, dataDate);
			// Unless forced, a stored status that is no longer runnable means another run handled
			// this transfer. The stored status is returned, and runCore uses its table name.
			if (!forceReRun && null != dbStatus && !dbStatus.runnable()) {
				info(threadId, String.format("数据转换【%s】已在其他任务执行完成，系统自动忽略。",transferId), 
						userId);
				return dbStatus;
			}
			try {
				info(threadId, String.format("开始执行数据转换，数据转换模板编号【%s】。",transferId), userId);
				long start = System.currentTimeMillis();
				transferStatus.setStartTime(DateUtil.getNowTime());
				transferStatus.setRunStatus(TableRunStatusEnum.RUNNING.name());
				transferStatus.setDataCount(0);
				// 更新或者启动加载
				if (null == dbStatus)
					transferService.addTransferStatus(transferStatus);
				else
					transferService.updateTransferStatus(transferStatus);
				// 获取转换
				Transfer transfer = transferService.getTransfer(transferId);
				TransferDataModel dataModel = new TransferDataModel(transfer);
				// SQL替换参数
				Map<String, String> params = new HashMap<String, String>(1);
				params.put("dataDate", dataDate);
				// 执行转换
				int count = execute(transfer, dataModel, params);
				long end = System.currentTimeMillis();
				transferStatus.setEndTime(DateUtil.getNowTime());
				transferStatus.setRunStatus(TableRunStatusEnum.FINISH.name());
				transferStatus.setRunMsg("执行完成");
				transferStatus.setDataCount(count);
				transferStatus.setRunTime(end - start);
				transferService.updateTransferStatus(transferStatus);
				info(threadId, String.format("数据转换【%s】完成，共处理【%d】条数据。", 
						transferId, count), userId);
				return transferStatus;
			} catch (Exception e) {
				// The message plus error detail is cut to 1000 characters and persisted as FAILURE
				// before the exception is rethrown to the completion service.
				String msg = String.format("数据转换【%s】失败，后续任务不再执行！", transferId);
				transferStatus.setRunStatus(TableRunStatusEnum.FAILURE.name());
				transferStatus.setRunMsg(StringUtil.safeCut(
						msg + StringUtil.getErrorDetailMessage(e), 1000));
				transferService.updateTransferStatus(transferStatus);
				// 错误信息传输
				error(threadId, msg, userId, e);
				throw e;
			}
		}

		private int execute(Transfer transfer, TransferDataModel dataModel,
				Map<String, String> params) {
			String targetDs = transfer.getTarget().getDataSource();
			String sourceDs = transfer.getSource().getDataSource();
			// 通过sourceSql 从源端获取数据
			JdbcTemplate sourceJdbc = getJdbcTemplate(sourceDs);
			// 执行数据插入
			JdbcTemplate targetJdbc = getJdbcTemplate(targetDs);
			// The target's rows are cleared before loading, using the delete SQL with dataDate
			// substituted; the deleted count is logged.
			String delSql = StringUtil.makeTruthString(
					dataModel.getDeleteSql(dataTable), params);
			//清理目标表数据
			int del = targetJdbc.update(delSql);
			info(threadId, String.format("清理表【%s】数据完成，共删除【%d】条数据。", 
					dataTable.getTableName(), del), userId);
			String sql = StringUtil.makeTruthString(dataModel.getSql(), params);
			int update ;
			// Batch path runs when the transfer is flagged big or the two data source names
			// differ. Otherwise sql runs as one update on the target, and its affected-row count
			// is returned.
			if (transfer.bigTransfer() || (!StringUtils.equals(targetDs, sourceDs))) {
				//跨库或大数据量转换，从源端读取后批量插入目标库
				String insertSql = dataModel.getInsertSql();
			    // Parameter types come from the target table's mapped columns, in mapping-list
			    // order.
			    final BatchSqlUpdate bsu = new BatchSqlUpdate(targetJdbc.getDataSource(), 
			    		insertSql, getJdbcTypes(transfer, targetJdbc));
			    //执行转换
			    update = sourceJdbc.query(sql, new ResultSetExtractor<Integer>() {
					@Override
					public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
						int count = 0;
						ResultSetMetaData metaData = rs.getMetaData();
						int columnCount = metaData.getColumnCount();
						// Each row's values are copied in source column order and bound
						// positionally to insertSql.
						while (rs.next()) {
							Object[] vals = new Object[columnCount];
							for (int i = 0; i < columnCount; i ++) {
								vals[i] = rs.getObject(i + 1);
							}
							// BatchSqlUpdate queues the row and executes the batch once its batch
							// size is reached.
							bsu.update(vals);
							count ++;
						}
						// The returned count is rows read from the source, not rows reported by
						// the inserts.
						return count;
					}
			    });
			    // Sends the last partial batch; without it, trailing rows below the batch size
			    // would never reach the target.
			    bsu.flush();
			} else
				update = targetJdbc.update(sql);
			return update;
		}

		/**
		 * 获取目标表映射列的JDBC类型
		 */
		private int[] getJdbcTypes(Transfer transfer, JdbcTemplate jdbcTemplate) {
			// Example: mappings a and b on target T build "select a,b from T where 1 <> 1"; the
			// trailing comma is removed by deleteCharAt.
			StringBuilder sb = new StringBuilder("select ");
			for (TransferMapping transferMapping : transfer.getTransferMappingList()) {
				sb.append(transferMapping.getTargetColumn()).append(",");
			}
			sb.deleteCharAt(sb.length() - 1)
			.append(" from ")
			.append(transfer.getTarget().getTargetTableName())
			.append(" where 1 <> 1");
			//查询空结果集，读取列类型
			return jdbcTemplate.query(sb.toString(), new ResultSetExtractor<int[]>() {
				@Override
				public int[] extractData(ResultSet rs) throws SQLException,
						DataAccessException {
					ResultSetMetaData metaData = rs.getMetaData();
					int columnCount = metaData.getColumnCount();
					int[] types = new int[columnCount];
					for (int i = 0; i < columnCount; i ++) {
						types[i] = metaData.getColumnType(i+1);
					}
					return types;
				}
			});
		}
		
		private JdbcTemplate getJdbcTemplate(String dsName) {
			JdbcTemplate jdbcTemplate;
			// A blank name falls back to the default JdbcTemplate. An unknown name is logged and
			// thrown, which call() records as FAILURE.
			if (StringUtil.isEmpty(dsName)) {
				jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
			} else {
				jdbcTemplate = muliDatasourceService
						.getJdbcTemplate(dsName);
				if (null == jdbcTemplate) {
					String msg = String.format(
							"数据转换失败：数据源【{%s}】未定义", dsName);
					JesRuntimeException e = new JesRuntimeException(msg);
					error(threadId, msg, userId, e);
					throw e;
				}
			}
			return jdbcTemplate;
		}
	}
}
