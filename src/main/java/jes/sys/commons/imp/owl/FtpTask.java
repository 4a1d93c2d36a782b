/*
 * Downloads a directory or a single file from the FTP server set on the task. The key=value config
 * is parsed with date substitution, then checked so that fromDir and toDir do not look like file
 * names while fromFile and toFile do. The source path loses a leading slash, the server is looked
 * up by the task's ftpServerId, and downloadDir runs when fromDir is present, otherwise
 * downloadFile. Nothing is downloaded when the local path is empty.
 */
package jes.sys.commons.imp.owl;

import java.util.Properties;

import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlDefineException;
import jes.sys.entity.owl.OwlFtpServer;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.FtpFactory;
import jes.tools.IFtpTools;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 调用FTP下载任务 1、配置文件参数格式为key=value 2、fromDir：源目录，toDir：目标目录，fromFile:源文件
 * 名称，toFile：目标文件名称
 *
 */
public class FtpTask extends ExtractTask {

	final static Logger logger = Logger.getLogger(FtpTask.class);
	private final static String FROM_DIR = "fromDir";

	private final static String TO_DIR = "toDir";

	private final static String FROM_FILE = "fromFile";

	private final static String TO_FILE = "toFile";

	/**
	 * 核心方法，实现下载逻辑
	 */
	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask) throws Throwable {
		IFtpTools ftpCon = null;
		String calendarId = this.getWorkCalendarId(owlRuntimeJob.getOwlJobId());
		Properties prop = this.getConfigProp(owlTask.getConfigInfo(), owlRuntimeJob.getDataDate(), calendarId);

		// 判断是否按正确格式格式定义
		if (prop.containsKey(FROM_DIR)) {
			// A dot at index 0 or 1 is still allowed, so "./in" passes, while "data.txt" is
			// rejected as a file name.
			if (String.valueOf(prop.get(FROM_DIR)).indexOf(".") > 1 || String.valueOf(prop.get(TO_DIR)).indexOf(".") > 1) {
				throw new OwlDefineException("不能定义文件名称，扩展信息格式定义有问题，请参照默认值设置");
			}
		}
		if (prop.containsKey(FROM_FILE)) {
			// Both file names must contain a dot; a missing toFile becomes the string "null",
			// which has none, so it fails here.
			if (String.valueOf(prop.get(FROM_FILE)).indexOf(".") == -1 || String.valueOf(prop.get(TO_FILE)).indexOf(".") == -1) {
				throw new OwlDefineException("没有定义文件名称，扩展信息格式定义有问题，请参照默认值设置");
			}
		}

		// 拼接远程下载文件目录
		String ftpFileName = getSourcePath(prop);
		String localFile = getLocalPath(prop);

		if (!StringUtil.isEmpty(localFile)) {

			OwlFtpServer ftpServer = owlRuntimeJob.getFtpServerMapper().selectByPrimaryKey(owlTask.getFtpServerId());

			ftpCon = FtpFactory.crateFtpConnection(ftpServer);

			// The choice goes by the presence of the fromDir key, not by which branch
			// getSourcePath took.
			if (prop.containsKey(FROM_DIR)) {
				ftpCon.downloadDir(ftpFileName, localFile);
			} else {
				ftpCon.downloadFile(ftpFileName, localFile);
			}

		}

	}

	private String getSourcePath(Properties prop) throws NullPointerException {

		// fromDir takes precedence over fromFile; with neither, an empty path is returned.
		if (!StringUtil.isNullValue(String.valueOf(prop.get(FROM_DIR)))) {
			return remorePrex(String.valueOf(prop.get(FROM_DIR)));
		} else {
			if (!StringUtil.isNullValue(String.valueOf(prop.get(FROM_FILE)))) {
				return remorePrex(String.valueOf(prop.get(FROM_FILE)));
			} else {
				return "";
			}

		}
	}

	private String getLocalPath(Properties prop) {

		// toDir takes precedence over toFile, matching the order used for the source path.
		if (!StringUtil.isNullValue(String.valueOf(prop.get(TO_DIR)))) {
			return String.valueOf(prop.get(TO_DIR));
		} else {
			if (!StringUtil.isNullValue(String.valueOf(prop.get(TO_FILE)))) {
				return String.valueOf(prop.get(TO_FILE));
			} else {
				return "";
			}
		}
	}

	private String remorePrex(String path) {
		// Only a single leading slash is removed: "/data/in" becomes "data/in", and "data/in" is
		// returned unchanged.
		int index = path.indexOf("/");
		// 有根目录前缀，去掉根目录
		if (index == 0) {

			return path.substring(1);
		}

		return path;
	}

}
