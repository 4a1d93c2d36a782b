/*
 * Serializable key bean for a job run. Its fields are filled either by the two-argument
 * constructor or by setters after the no-argument one, and it defines no equals or hashCode.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * Key of owl_logger: one job run per job and data date.
 */
public class OwlLoggerKey implements Serializable {

	private static final long serialVersionUID = 4370118524473519251L;

	private String jobId;
	private String dataDate;

	public OwlLoggerKey() {
	}

	public OwlLoggerKey(String jobId, String dataDate) {
		this.jobId = jobId;
		this.dataDate = dataDate;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text null inside the quotes, e.g.
		// jobId='null'.
		return "OwlLoggerKey {jobId='" + jobId + "',dataDate='" + dataDate + "'}";
	}
}
