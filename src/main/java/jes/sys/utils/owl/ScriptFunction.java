package jes.sys.utils.owl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.FileUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class ScriptFunction {
	static class OwlMessageException extends RuntimeException {
		private static final long serialVersionUID = -5356173122922978721L;

		public OwlMessageException(String msg) {
			super(msg);
		}
	}

	private final static Logger logger = Logger.getLogger(ScriptFunction.class);

	private ScriptFunction() {

	}

	/**
	 * Log information to log file.
	 * 
	 * @param info
	 */
	public static void _log(String info) {
		logger.info(info);
	}

	/**
	 * make a require file.
	 * 
	 * @param name
	 *            the full path of the dest file.
	 * @return return true if the file is successfully created.return false if
	 *         it can't create the file.
	 */
	public static boolean _makeFile(String name) {
		File f = new File(name);
		Stack<File> fs = new Stack<File>();
		File fp = f.getParentFile();
		while (fp != null && !fp.exists()) {
			fs.push(fp);
			fp = fp.getParentFile();
		}
		while (!fs.isEmpty()) {
			fs.pop().mkdirs();
		}
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * append some info to a file.
	 * 
	 * @param name
	 *            the file full path
	 * @param charset
	 * @param info
	 *            the data that you want to save to the file.
	 * @throws Exception
	 */
	public static void _appendFile(String name, String charset, String info)
			throws Exception {
		writeFileInner(name, charset, info, true);
	}

	/**
	 * a special function to append data to a file,the charset of the method
	 * sets to "GBK"
	 * 
	 * @param name
	 *            the file full path
	 * @param info
	 *            the data that you want to save to the file.
	 * @throws Exception
	 */
	public static void _appendGbkFile(String name, String info) throws Exception {
		writeFileInner(name, "GBK", info, true);
	}

	/**
	 * write a data to a file.if the file exists,then it will override the file.
	 * 
	 * @param name
	 *            the file full path
	 * @param charset
	 * @param info
	 *            the data that you want to save to the file.
	 * @throws Exception
	 */
	public static void _writeFile(String name, String charset, String info)
			throws Exception {
		writeFileInner(name, charset, info, false);
	}

	/**
	 * a special function to write data to a file,the charset of the method sets
	 * to "GBK"
	 * 
	 * @param name
	 *            the file full path
	 * @param info
	 *            the data that you want to save to the file.
	 * @throws Exception
	 */
	public static void _writeGbkFile(String name, String info) throws Exception {
		writeFileInner(name, "GBK", info, false);
	}

	private static void writeFileInner(String name, String charset,
			String info, boolean append) throws Exception {
		File f = new File(name);
		FileOutputStream out = null;
		Writer w = null;
		try {
			out = new FileOutputStream(f, append);
			w = new OutputStreamWriter(out, charset);
			w.write(info);
		} catch (Exception e) {
			logger.warn("", e);
			throw e;
		} finally {
			try {
				if (null != w)
					w.close();
			} catch (Exception e) {
				// ignore
			}
			try {
				if (null != out)
					out.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * return the sub string of the given string.if the index can't match the
	 * string,then this method will return the original string.
	 * 
	 * @param s
	 * @param start
	 *            the start index(including)
	 * @param end
	 *            the end index(excluding)
	 * @return
	 */
	public static String _section(String s, int start, int end) {
		try {
			return s.substring(start, end);
		} catch (Exception e) {// 做容错处理，当用户指定了不是合理的索引时，不做处理
			return s;
		}
	}

	/**
	 * return a fragment of the given string.
	 * 
	 * @param s
	 * @param spliter
	 *            the spliter token,function use it to split the string.
	 * @param index
	 *            the index of the returned fragment.
	 * @return
	 */
	public static String _section(String s, String spliter, int index) {
		return s.split(Pattern.quote(spliter))[index];
	}

	/**
	 * copy a file.
	 * 
	 * @param source
	 *            the full path of the source file.
	 * @param dest
	 *            the full path of the dest file.
	 */
	public static void _copy(String source, String dest) {
		FileUtil.copy(source, dest);
	}

	/**
	 * list all the files of the dir.
	 * 
	 * @param dir
	 *            the full path of the dir.
	 * @return
	 */
	public static List<String> _listFiles(String dir) {
		return FileUtil.listFiles(dir);
	}

	public static JdbcTemplate _getJdbcTemplate() {
		return JdbcSupportDAO.getJdbcTemplate();
	}

	public static Object _getServiceBean(String id) {
		return JdbcSupportDAO.getServiceBean(id);
	}

	public static void _error(Object msg) {
		if (msg != null && !StringUtil.isBlank(msg.toString())) {
			throw new OwlMessageException(StringUtil.convertToStr(msg));
		}
	}

	public static String _getStartDate(String freq, String dataDate) {
		return Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freq)).getFirstDate(dataDate);
	}

	public static void main(String[] args) throws Exception {
		System.out.println(_getStartDate("M", "2015-11-05"));
	}
}
