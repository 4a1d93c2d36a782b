/*
 * Runs a Pentaho Kettle job file as a task. Properties from configInfo, after date conversion,
 * become Kettle variables. The job file path comes from the task's local-directory record joined
 * with its file name, both date-converted. The job is then loaded, started and awaited, and a
 * non-zero exit status raises an exception.
 */
package jes.sys.commons.imp.owl;

import java.util.Properties;

import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlFilePath;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.DirectoryTool;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.pentaho.di.core.KettleEnvironment;
import org.pentaho.di.core.variables.Variables;
import org.pentaho.di.job.Job;
import org.pentaho.di.job.JobMeta;

public class KettleJobTask extends ExtractTask {
	static final Logger logger = Logger.getLogger(KettleJobTask.class);

	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask)
			throws Throwable {
		String taskId = owlTask.getTaskId();
		owlTask.setFileName(owlTask.getFileName());
		String configInfo = owlTask.getConfigInfo();
		Variables vars = new Variables();
		String dataDate = owlRuntimeJob.getDataDate();
		String calendarId = getWorkCalendarId(owlRuntimeJob.getOwlJobId());
		// Each config property is copied one to one into a Kettle variable; an empty configInfo
		// leaves no variables set.
		if (!StringUtil.isEmpty(configInfo)) {
			Properties props = getConfigProp(configInfo, dataDate, calendarId);
			for (String key : props.stringPropertyNames()) {
				vars.setVariable(key, props.getProperty(key));
			}
		}
		OwlFilePath owlFilePath = owlRuntimeJob.getOwlFilePathMapper()
				.selectByPrimaryKey(owlTask.getLocalDir());
		String kettleFile = DirectoryTool.completePath(DateConvert
				.convertDate("OWL", calendarId, owlFilePath.getRealFilePath(),
						dataDate), DateConvert.convertDate("OWL", calendarId,
				owlTask.getFileName(), dataDate));
		// Checked before initializing Kettle, so a wrong path fails fast with the full resolved
		// name.
		boolean isExist = DirectoryTool.isLocalFileExists(kettleFile);
		if (!isExist) {
			throw new Exception("kettle文件" + kettleFile + "不存在");
		}
		// The Kettle environment must be initialized before JobMeta can load the file.
		KettleEnvironment.init();
		// kettleFile 是Job脚本的路径及名称
		JobMeta jobMeta = new JobMeta(kettleFile, null);
		Job job = new Job(null, jobMeta);
		// Variables are copied before activateParameters, so the job's named parameters can pick
		// up the values from configInfo.
		job.copyVariablesFrom(vars);
		job.activateParameters();
		// 运行
		job.start();
		// Blocks the calling thread until the job ends, so the exit status read next is final.
		job.waitUntilFinished();
		if (job.getResult().getExitStatus() != 0) {
			throw new Exception("任务" + taskId + "带错误完成,ExitStatus:"
					+ job.getResult().getExitStatus());
		}
	}

}
