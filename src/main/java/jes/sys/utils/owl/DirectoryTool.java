/*
 * Path helpers that turn backslashes into forward slashes and join a directory and a file name,
 * adding a slash only when the directory lacks a trailing one.
 */
package jes.sys.utils.owl;

import java.io.File;

public class DirectoryTool {
	
	public static String completePath(String oldDir, String fileName) {
		String newDir = changeSeparator(oldDir);
		String completeFile = null;	
		// Example: C:\data with a.txt gives C:/data/a.txt; a null directory throws
		// NullPointerException in changeSeparator.
		if(newDir.endsWith("/")) {
		     completeFile = newDir + fileName;
		} else {
		completeFile = newDir + "/" + fileName;
		}
		return completeFile;
	}
	
	public static String completePath(String oldDir) {
		String newDir = changeSeparator(oldDir);
		String completeFile = null;	
		if(newDir.endsWith("/")) {
		     completeFile = newDir;
		} else {
		completeFile = newDir + "/";
		}
		return completeFile;
	}	
	
	public static String changeSeparator(String path) {
		return path.replace('\\', '/');
	}
	
	public static boolean isLocalFileExists(String localFile) {
		File file = new File(localFile);
		return file.exists();
	}

}
