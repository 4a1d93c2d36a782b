/*
 * Records one run of a job for a given data date: its status, its begin, end, previous begin and
 * heartbeat times, a task id, the thread and server that ran it, and an operator name. The job id
 * and data date are passed to the OwlLoggerKey constructor. The other values live in this class.
 */
package jes.sys.entity.owl;

public class OwlJobLogger extends OwlLoggerKey {


	private String isRun; // 是否在数据库中呈现
	private String runStatus;
	private String preBeginTime;
	private String beginTime;
	private String endTime;
	private String heartTime;
	private String taskId;// 用于存储待执行的sqlList
	private String threadName;
	private String serverName;
	private String oprName;
	
	

	/**
	 * Leaves every field, including those handled by OwlLoggerKey, to be filled in through setters
	 * afterwards.
	 */
	public OwlJobLogger(){}
	/**
	 * Passes only the job id and data date to OwlLoggerKey; every run detail in this class stays
	 * null.
	 */
	public OwlJobLogger(String jobId,String dataDate){
		super(jobId,dataDate);
	}
	/**
	 * Sets every run field except isRun, preBeginTime and oprName. Those three stay null unless
	 * their setters are called afterwards.
	 */
	public OwlJobLogger(String jobId, String dataDate, String runStatus, String beginTime,
			String endTime, String heartTime, String taskId, String threadName,
			String serverName) {
		super(jobId, dataDate);
		this.runStatus = runStatus;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.heartTime = heartTime;
		this.taskId = taskId;
		this.threadName = threadName;
		this.serverName = serverName;

	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getIsRun() {
		return isRun;
	}

	public void setIsRun(String isRun) {
		this.isRun = isRun;
	}

	public String getPreBeginTime() {
		return preBeginTime;
	}

	public void setPreBeginTime(String preBeginTime) {
		this.preBeginTime = preBeginTime;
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

	public String getHeartTime() {
		return heartTime;
	}

	public void setHeartTime(String heartTime) {
		this.heartTime = heartTime;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getOprName() {
		return oprName;
	}
	public void setOprName(String oprName) {
		this.oprName = oprName;
	}

}
