package jes.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The work folders of the application and file helpers. The user folder is the system property
 * jes.user.dir (default ${user.home}/jes), the temp folder jes.temp.dir (default ${java.io.tmpdir}/jes).
 */
public class FileUtil {

	private static Logger logger = Logger.getLogger(FileUtil.class);

	/** The temp folder, ending with a separator. */
	public static final String TEMP_PATH_NAME = getJesTempDir() + File.separator;

	/** The temp folder (created when missing), without a trailing separator. */
	public static String getJesTempDir() {
		return dir(System.getProperty("jes.temp.dir", System.getProperty("java.io.tmpdir") + File.separator + "jes"));
	}

	/** The application's work folder (created when missing), home of jesDownloadLog and jesUploadLog. */
	public static String getJesUserDir() {
		return dir(System.getProperty("jes.user.dir", System.getProperty("user.home") + File.separator + "jes"));
	}

	private static String dir(String path) {
		File f = new File(path);
		if (!f.isDirectory() && !f.mkdirs()) {
			logger.warn("cannot create folder " + path);
		}
		return f.getAbsolutePath();
	}

	/** Full paths of the files (not folders) in dir, by name; empty when dir is not a folder. */
	public static List<String> listFiles(String dir) {
		List<String> list = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile()) {
				list.add(f.getPath());
			}
		}
		return list;
	}

	/** One row per file in dir: fileName, fileSize (bytes), lastModified (yyyy-MM-dd HH:mm:ss). */
	public static List<Map<String, String>> getFilesFromPath(String dir) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String path : listFiles(dir)) {
			File f = new File(path);
			Map<String, String> row = new HashMap<String, String>();
			row.put("fileName", f.getName());
			row.put("fileSize", String.valueOf(f.length()));
			row.put("lastModified", format.format(new Date(f.lastModified())));
			list.add(row);
		}
		return list;
	}

	public static void copy(String src, String dest) {
		try {
			FileUtils.copyFile(new File(src), new File(dest));
		} catch (IOException e) {
			throw new RuntimeException("copy " + src + " to " + dest + " failed", e);
		}
	}

	/** Deletes a file or a folder with its content. */
	public static void forceDelete(File f) throws IOException {
		FileUtils.forceDelete(f);
	}

	/** Deletes a file or a folder with its content; a failure is logged. */
	public static void deleteDir(File f) {
		if (!FileUtils.deleteQuietly(f)) {
			logger.warn("cannot delete " + f);
		}
	}
}
