/*
 * Runs a task that triggers another job and waits for its outcome. runCore reads the task's config
 * properties. When owlJobId is set, it runs that OWL job through OwlJobFactoryService and checks
 * whether it succeeded. Otherwise it issues a Djob to the cluster and polls jes_djob_instance once
 * a minute until the instance succeeds or fails, or the waiting window ends. Failures on either
 * path surface as thrown exceptions.
 */
package jes.sys.commons.imp.owl;

import java.util.Properties;

import jes.ioc.s.owl.OwlJobFactoryService;
import jes.pub.runtime.Djob;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.exception.owl.OwlTaskRuntimeException;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 触发一个新任务的实现
 */
public class DjobOwlJobTask extends ExtractTask {
	private static final Logger logger = Logger.getLogger(DjobOwlJobTask.class);

	@Override
	public void runCore(OwlRuntimeJob runtimeJob, OwlTask task)
			throws Throwable {
		String configInfo = task.getConfigInfo();
		// A task with no config does nothing and counts as finished.
		if (StringUtil.isEmpty(configInfo)) {
			return;
		}
		String calendarId=getWorkCalendarId(runtimeJob.getOwlJobId());
		Properties prop = getConfigProp(configInfo, runtimeJob.getDataDate(),calendarId);
		
		if (StringUtil.isEmpty(prop.getProperty("owlJobId"))) {
			execDjob(runtimeJob, task, prop);
		} else {//owl job task
			execOwlJob(runtimeJob, task, prop);
		}
		
	}

	private void execOwlJob(OwlRuntimeJob runtimeJob, OwlTask task,
			Properties prop) {
		String owlJobId = StringUtil.trim(prop.getProperty("owlJobId"));
		OwlJobFactoryService owlJobFactoryService =
			(OwlJobFactoryService) JdbcSupportDAO.getServiceBean("jes.ioc.s.owl.OwlJobFactoryService");
		owlJobFactoryService.runJob4OwlTask(owlJobId, true, runtimeJob.getDataDate());
		
		Object r = owlJobFactoryService.isSuccess(owlJobId, runtimeJob.getDataDate());
		// isSuccess may yield a String or a Boolean, so both false forms are checked; any other
		// value, including null, is taken as success.
		if("false".equals(r) || Boolean.FALSE.equals(r)){
			throw new OwlTaskRuntimeException(task.getTaskId(), runtimeJob.getDataDate(), 
					"DjobOwlJobTask任务["+task.getTaskId()+"]-owlJobId["+owlJobId+"]没有成功.");
		}
		
	}

	private void execDjob(OwlRuntimeJob runtimeJob, OwlTask task,
			Properties prop) throws Exception,
			InterruptedException {
		Djob dj = new Djob();
		String djobId = StringUtil.trim(prop.getProperty("djobId"));
		String dataDate=StringUtil.trim(prop.getProperty("dataDate"));
		 String runningParams = StringUtil.trim(prop
					.getProperty("runningParams"));
		dj.setSsId("OWL");
		dj.setDjobId(djobId);
		dj.setDataDate(dataDate);
		dj.setRunningParams(runningParams);
		dj.setPlanServer(StringUtil.trim(prop
				.getProperty("planServer")));
		// planStart has the form "D HH:MM": a one-character day offset and a five-character time.
		// Null becomes "1 02:00", a lone offset such as "2" becomes "2 02:00", and any other shape
		// is logged and replaced by the default.
		String planStart = prop.getProperty("planStart");
		if (planStart == null) {
			planStart = "1 02:00";
		} else if (planStart.length() == 1) {//兼容原格式
			planStart += " 02:00";
		} else if (planStart.split(" ").length != 2
				|| planStart.split(" ")[0].length() != 1
				|| planStart.split(" ")[1].length() != 5) {
			logger.error(
					"runCore(OwlRuntimeJob, OwlTask) -"
							+ "planStart格式不正确  planStart="
							+ planStart, null);
			planStart = "1 02:00";
		}
		// The offset is parsed as an integer, so a single non-digit character throws
		// NumberFormatException. With "1 02:00", the plan start becomes the day returned by
		// getNextOffsetDay(1, dataDate) followed by " 02:00:00".
		int days = Integer.parseInt(planStart.split(" ")[0]);
		planStart = DateUtil.getNextOffsetDay(days, dataDate)
				+ " " + planStart.split(" ")[1] + ":00";
		dj.setPlanStart(planStart);
		boolean issuedDjob = runtimeJob.getClusterService().issuedDjob(dj);
		if (!issuedDjob) {
			throw new Exception("djob任务发布失败，任务编码："+task.getTaskId());
		} else {
			
			// waits through the plan day, or through today when the plan day has passed
			String lastDay = planStart.compareTo(DateUtil.getToday()) < 0 ? DateUtil.getToday() : planStart.substring(0, 10);
			// Each pass reads the instance status for the same djob, subsystem, data date and
			// running parameters. Any status other than SUCCESS or FAILURE, or no row at all,
			// waits 60 seconds and tries again.
			while (DateUtil.getToday().compareTo(lastDay) <= 0) {
				String status = runtimeJob.getJdbcSupportDAO().queryForString(
						"SELECT RUN_STATUS FROM jes_djob_instance "
								+ "WHERE DJOB_ID=? AND SS_ID=? AND DATA_DATE=?"
								+ " AND RUNNING_PARAMS=?",
						new Object[] { djobId, "OWL", dataDate, StringUtil.nvl(runningParams) });
				if ("SUCCESS".equals(status)) {
					return;
				} else if ("FAILURE".equals(status)) {
					throw new OwlTaskRuntimeException(task.getTaskId(), runtimeJob.getDataDate(), 
							"DjobOwlJobTask任务["+task.getTaskId()+"]-djobId["+djobId+"]没有成功.");
				}
				Thread.sleep(60*1000);
			}
			//完全超时
			throw new Exception("djob任务超时(或被取消)"+ task.getTaskId());
		}
	}
	public static void main(String[] args) {
		System.out.println("1 2:00".split(" ")[1]);
	}
	
}
