// Stand-in for Pentaho Kettle (org.pentaho.di), which is not served from any registry: only the members OWL calls.
package org.pentaho.di.job;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.pentaho.di.core.Result;
import org.pentaho.di.core.variables.Variables;
import org.pentaho.di.repository.Repository;

/**
 * Stand-in: runs no Kettle engine. The job thread walks the job's entries in file order and logs
 * each one; an ABORT entry is an error and ends the walk, a SUCCESS entry ends it without error.
 */
public class Job extends Thread {
	private static Logger logger = Logger.getLogger(Job.class);

	private final JobMeta jobMeta;
	private final Map<String, String> variables = new LinkedHashMap<String, String>();
	private final Result result = new Result();

	public Job(Repository repository, JobMeta jobMeta) {
		super("Kettle job " + jobMeta.getName());
		this.jobMeta = jobMeta;
	}

	public void copyVariablesFrom(Variables space) {
		variables.putAll(space.getVariables());
	}

	/** Sets each job parameter that has a default value to that value, over a copied variable. */
	public void activateParameters() {
		for (Map.Entry<String, String> p : jobMeta.getParameters().entrySet()) {
			if (!p.getValue().isEmpty()) {
				variables.put(p.getKey(), p.getValue());
			}
		}
	}

	@Override
	public void run() {
		logger.info("job " + jobMeta.getName() + " (" + jobMeta.getFilename() + ") starts, variables " + variables.keySet());
		long errors = 0;
		for (String[] entry : jobMeta.getEntries()) {
			logger.info("job " + jobMeta.getName() + ": entry " + entry[0] + " [" + entry[1] + "]");
			if ("ABORT".equals(entry[1])) {
				errors++;
				break;
			}
			if ("SUCCESS".equals(entry[1])) {
				break;
			}
		}
		result.setExitStatus(errors == 0 ? 0 : 1);
		logger.info("job " + jobMeta.getName() + " finished with " + errors + " error(s)");
	}

	public void waitUntilFinished() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public Result getResult() {
		return result;
	}
}
