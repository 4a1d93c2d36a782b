/*
 * Runs an external batch or shell command for a task. The file name, with whitespace collapsed and
 * dates converted, is split on spaces into program and arguments, and the program is resolved
 * against the task's local directory. Config properties prefixed envp. become environment
 * variables, and sys.encoding picks the charset used to read output, GBK by default. Two
 * StreamGobbler threads drain stderr and stdout while the caller waits. A non-zero exit code
 * raises an exception carrying the captured output.
 */
package jes.sys.commons.imp.owl;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlFilePath;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.DirectoryTool;
import jes.tools.StreamGobbler;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

public class ShellTask extends ExtractTask {

	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask)
			throws Throwable {

		String path = getEnvPath();

		String dataDate = owlRuntimeJob.getDataDate();
		String calendarId = getWorkCalendarId(owlRuntimeJob.getOwlJobId());
		// 规范shell命令,将多个空格换成一个空格
		String[] fileCommand = DateConvert.convertDate("OWL", calendarId,
				owlTask.getFileName().trim().replaceAll("\\s+", " "), dataDate)
				.split(" ");

		// configInfo 包含的环境变量
		String configInfo = owlTask.getConfigInfo();
		String[] envpArray = new String[] { "PATH=" + path };
		String encoding = "GBK";
		Properties prop = null;
		if (!StringUtil.isEmpty(configInfo)) {
			prop = getConfigProp(configInfo, dataDate, calendarId);
			Set<String> keySet = prop.stringPropertyNames();
			List<String> envpList = new LinkedList<String>();
			boolean hasPath = false;
			for (String key : keySet) {
				// For example, envp.LANG=C becomes the entry LANG=C passed to the child process.
				if (key.startsWith("envp.")) {
					String envKey = key.substring(5);
					envpList.add(envKey + "=" + prop.getProperty(key));
					if (envKey.equalsIgnoreCase("PATH"))
						hasPath = true;
				}
			}
			// When no envp. key names PATH, in any case, the PATH resolved by getEnvPath is added.
			if (!hasPath) {
				envpList.add("PATH=" + path);
			}
			// Each variable of the current process is inherited unless an envp. key overrides it.
			for (String envKey : System.getenv().keySet()) {
				if (!prop.keySet().contains("envp." + envKey)) {
					envpList.add(envKey + "=" + System.getenv(envKey));
				}
			}

			envpArray = envpList.toArray(new String[envpList.size()]);

			encoding = prop.getProperty("sys.encoding", "GBK");

		}

		OwlFilePath owlFilePath = owlRuntimeJob.getOwlFilePathMapper()
				.selectByPrimaryKey(owlTask.getLocalDir());

		String cmd = DirectoryTool.completePath(DateConvert.convertDate("OWL",
				calendarId, owlFilePath.getRealFilePath(), dataDate),
				fileCommand[0]);
		if (StringUtil.isEmpty(fileCommand[0])) {
			throw new Exception("请填写批处理文件,环境变量："
					+ StringUtil.jsonFromObject(envpArray));
		}
		boolean isExist = DirectoryTool.isLocalFileExists(cmd);
		if (!isExist) {
			throw new Exception("批处理文件" + cmd + "不存在");
		}
		fileCommand[0] = cmd;
		Process proc = null;
		File currDir = new File(cmd).getParentFile();
		// With no properties, or only sys.encoding, the child inherits this process's environment
		// and working directory. Otherwise it gets the built list and runs in the script's own
		// folder.
		if (prop == null
				|| prop.size() == 0
				|| (prop.size() == 1 && (prop.getProperty("sys.encoding") != null))) {
			proc = Runtime.getRuntime().exec(fileCommand);
		} else {
			proc = Runtime.getRuntime().exec(fileCommand, envpArray, currDir);
		}

		// Both streams are read concurrently, because a child process can stall once an unread
		// pipe buffer fills.
		StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(),
				"owlShellTask-ERROR[" + owlTask.getTaskId() + "]", 2000,
				"WARN", encoding);
		StreamGobbler outputGobbler = new StreamGobbler(
				proc.getInputStream(), "owlShellTask[" + owlTask.getTaskId()
						+ "]", 2000, "INFO", encoding);

		errorGobbler.start();
		outputGobbler.start();
		int s = (Integer) SafeUtil.executeQuietly("proc.waitFor();",
				new Object[] { "proc", proc });
		if (0 != s) {
			String e = errorGobbler.getOut();
			// Error output shorter than five characters is treated as empty, and standard output
			// is reported instead.
			if (e.length() < 5)
				e = outputGobbler.getOut();
			throw new Exception("执行批处理脚本失败:\n" + e);
		}

	}

	/**
	 * Tries PATH, Path and path in turn, because variable names differ in case across platforms,
	 * and falls back to the working directory.
	 */
	private String getEnvPath() {
		String path = System.getenv("PATH");
		if (path == null) {
			path = System.getenv("Path");
		}
		if (path == null) {
			path = System.getenv("path");
		}
		if (path == null) {
			path = System.getProperty("user.dir");// 当前文件夹
		}
		return path;
	}
}
