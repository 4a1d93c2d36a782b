/*
 * Records one run of a task, keyed by job, task and data date through the parent key class, along
 * with status, begin and end times, error text, fail count, server and thread. Each wider
 * constructor calls a narrower one, so the key is always set first. Only the error message setter
 * changes its input, passing it through StringUtil.safeCut with 3000 as the limit. Every other
 * field is stored exactly as given.
 */
package jes.sys.entity.owl;

import jes.utils.StringUtil;

/**
 * OWL调度器任务执行记录
 *
 */
public class OwlTaskLogger extends OwlTaskLoggerKey {
	private String runStatus;
	private String beginTime;
	private String endTime;
	private String errorMsg;
	private int failTimes ;
	private String serverName ;
	private String errorStackInfo;
	private String threadId ;

	public OwlTaskLogger() {
	}

	public OwlTaskLogger(String jobId, String taskId, String dataDate) {
		super(jobId,taskId,dataDate);
	}

	public OwlTaskLogger(String jobId, String taskId, String dataDate, String runStatus,
						 String beginTime, String endTime, String errorMsg) {
		super(jobId,taskId,dataDate);
		// These fields are assigned directly, so an errorMsg passed here does not go through the
		// 3000 limit that setErrorMsg applies.
		this.runStatus = runStatus;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.errorMsg = errorMsg;
	}

	/**
	 * 构造方法
	 * @param jobId
	 * @param taskId
	 * @param dataDate
	 * @param runStatus
	 * @param beginTime
	 * @param endTime
	 * @param errorMsg
	 * @param errorStackInfo
	 */
	public OwlTaskLogger(String jobId, String taskId, String dataDate, String runStatus,
						 String beginTime, String endTime, String errorMsg , String errorStackInfo) {
		// Sets the key and run fields first, then adds the stack text, which has no length limit
		// in this class.
		this(jobId,taskId,dataDate,runStatus,beginTime, endTime, errorMsg) ;
		this.errorStackInfo = errorStackInfo ;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getFailTimes() {
		return failTimes;
	}

	public void setFailTimes(int failTimes) {
		this.failTimes = failTimes;
	}

	public String getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public void setErrorMsg(String errorMsg) {
		// A null message is kept as null without calling the cut helper; any other text goes
		// through StringUtil.safeCut with 3000 as the limit.
		if(errorMsg==null) this.errorMsg = null ;
		else this.errorMsg = StringUtil.safeCut(errorMsg,3000) ;
	}

	public String getErrorStackInfo() {
		return errorStackInfo;
	}

	public void setErrorStackInfo(String errorStackInfo) {
		this.errorStackInfo = errorStackInfo;
	}
}
