/*
 * Describes one scheduled job: its id, name, frequency, day and time offsets, auto-registration
 * flag, modifier and modify time, server name, working-day id and holiday flag. All values are
 * plain strings except the day offset. The getter for the day offset turns a missing value into
 * zero. The class is declared as a Spring component, even though it only holds data.
 */
package jes.sys.entity.owl;

import org.springframework.stereotype.Component;

/**
 * If a component scan covers this package, Spring creates a bean of this class. By default that
 * bean is a singleton, and every class it is injected into would share its mutable fields.
 */
@Component
public class OwlJob {

	private String jobId;// 任务号
	private String jobName;// 工作名字
	private String jobFreq;// 工作频率
	/**
	 * A boxed Short is used so that a missing value can stay null here; the getter hides that from
	 * callers.
	 */
	private Short dayOffset;// 日偏移
	private String timeOffset;// 时间偏移
	private String autoRegFlag;// 自动注册标识
	private String midifyUser;// 修改用户
	private String midifyDt;// 修改时间
	private String serverName;
	private String workDayId;
	private String holidayRunFlag;//节假日是否运行标记

	public String getHolidayRunFlag() {
		return holidayRunFlag;
	}

	public void setHolidayRunFlag(String holidayRunFlag) {
		this.holidayRunFlag = holidayRunFlag;
	}

	public String getWorkDayId() {
		return workDayId;
	}

	public void setWorkDayId(String workDayId) {
		this.workDayId = workDayId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobFreq() {
		return jobFreq;
	}

	public void setJobFreq(String jobFreq) {
		this.jobFreq = jobFreq;
	}

	/**
	 * Returns 0 when nothing was set, so callers never get null and can unbox safely. The setter
	 * still stores null as given.
	 */
	public Short getDayOffset() {
		return dayOffset == null ? (short) 0 : dayOffset;
	}

	public void setDayOffset(Short dayOffset) {
		this.dayOffset = dayOffset;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public String getAutoRegFlag() {
		return autoRegFlag;
	}

	public void setAutoRegFlag(String autoRegFlag) {
		this.autoRegFlag = autoRegFlag;
	}

	public String getMidifyUser() {
		return midifyUser;
	}

	public void setMidifyUser(String midifyUser) {
		this.midifyUser = midifyUser;
	}

	public String getMidifyDt() {
		return midifyDt;
	}

	public void setMidifyDt(String midifyDt) {
		this.midifyDt = midifyDt;
	}

}
