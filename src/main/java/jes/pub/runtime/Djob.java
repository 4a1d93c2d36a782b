/*
 * Bean for one dynamic-job instance: its subsystem, job id, data date and running parameters, plus
 * the server and start time it is planned for.
 */
package jes.pub.runtime;

/**
 * An instance of a dynamic job to issue to a server (table jes_djob_instance).
 */
public class Djob {

	private String ssId;

	private String djobId;

	private String dataDate;

	/**
	 * A single string; DjobRunner passes it to the job method whole or split on commas, depending
	 * on the method's parameter count.
	 */
	private String runningParams;

	private String planServer;

	/**
	 * DjobRunner reads the matching PLAN_START column and compares only its digits with the
	 * current time.
	 */
	private String planStart;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getDjobId() {
		return djobId;
	}

	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getRunningParams() {
		return runningParams;
	}

	public void setRunningParams(String runningParams) {
		this.runningParams = runningParams;
	}

	public String getPlanServer() {
		return planServer;
	}

	public void setPlanServer(String planServer) {
		this.planServer = planServer;
	}

	public String getPlanStart() {
		return planStart;
	}

	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}
}
