/*
 * Holds one scheduler task's configuration as a mutable bean: identity and type, flag-check
 * settings for a file or a database source, the extraction SQL, the target table and its clearing
 * SQL, and the order and retry counts. Every field has a plain getter and setter with no checks.
 * Any value, including null, is stored as given, so the code that reads a task must validate it.
 */
package jes.sys.entity.owl;

/**
 * OWL 调度器任务表
 */
public class OwlTask {
	private String taskId;				//任务ID
	private String taskName;			//任务名称
	private String taskType;			//任务类型
	private String checkFlagType;		//检测标志类型
	private String ftpServerId;			//FTP服务器ID
	private String localDir;			//检测文件路径
	private String fileFlagName;		//检测文件名
	private String dbSourceId;			//DB数据源ID 
	private String dbFlagSql;			//DB检测标志SQL
	private String fileName;			//文件名
	private String dbSql;				//DB抽数SQL
	private	String clearDataSql;		//目标表数据清理
	private String targetTable;			//目标表名
	/**
	 * Kept as text, not a number, and nothing here parses it. Callers must convert it themselves
	 * and handle null or non-numeric values.
	 */
	private String timeOut;				//超时时间
	private String configInfo;			//配置信息
	/**
	 * A primitive int, so a task whose order was never set reads as 0 rather than null.
	 */
	private int taskOrder;				//执行顺序
	/**
	 * Also a primitive: a retry count that was never set reads as 0.
	 */
	private int retryTimes ;			//重试次数	
	private String ssId;				//所属系统ID ss_id
	/**
	 * The task logger has a field with the same name, but nothing in either class copies one into
	 * the other.
	 */
	private String serverName ;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * Returns the stored value as is; this class does no sorting or comparing by order.
	 */
	public int getTaskOrder() {
		return taskOrder;
	}

	public void setTaskOrder(int taskOrder) {
		this.taskOrder = taskOrder;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getCheckFlagType() {
		return checkFlagType;
	}

	public void setCheckFlagType(String checkFlagType) {
		this.checkFlagType = checkFlagType;
	}

	public String getFtpServerId() {
		return ftpServerId;
	}

	public void setFtpServerId(String ftpServerId) {
		this.ftpServerId = ftpServerId;
	}

	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public String getFileFlagName() {
		return fileFlagName;
	}

	public void setFileFlagName(String fileFlagName) {
		this.fileFlagName = fileFlagName;
	}

	public String getDbSourceId() {
		return dbSourceId;
	}

	public void setDbSourceId(String dbSourceId) {
		this.dbSourceId = dbSourceId;
	}

	public String getDbFlagSql() {
		return dbFlagSql;
	}

	public void setDbFlagSql(String dbFlagSql) {
		this.dbFlagSql = dbFlagSql;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDbSql() {
		return dbSql;
	}

	public void setDbSql(String dbSql) {
		this.dbSql = dbSql;
	}

	public String getClearDataSql() {
		return clearDataSql;
	}

	public void setClearDataSql(String clearDataSql) {
		this.clearDataSql = clearDataSql;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	/**
	 * Returns the string exactly as it was set, which may be null.
	 */
	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getConfigInfo() {
		return configInfo;
	}

	public void setConfigInfo(String configInfo) {
		this.configInfo = configInfo;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}		
}
