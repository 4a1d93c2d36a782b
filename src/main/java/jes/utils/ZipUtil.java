/*
 * Writes a zip archive of one file or of a folder tree. zip opens the output and closes it even
 * when writing fails. add walks a folder recursively, writing an entry ending in "/" for each
 * subfolder before that subfolder's content. addFile copies one file's bytes into an entry of its
 * own.
 */
package jes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/** Zip archives. */
public class ZipUtil {

	/** Zips sourcePath into zipFile: a file as one entry, a folder's content with paths relative to it. */
	public static void zip(String zipFile, String sourcePath) throws IOException {
		File source = new File(sourcePath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			if (source.isDirectory()) {
				add(out, source, "");
			} else {
				addFile(out, source, source.getName());
			}
		} finally {
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that can't be read, so that folder is skipped without
		// error.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// The entry ending in "/" keeps empty folders in the archive.
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				out.closeEntry();
				add(out, f, prefix + f.getName() + "/");
			} else {
				addFile(out, f, prefix + f.getName());
			}
		}
	}

	private static void addFile(ZipOutputStream out, File f, String name) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		FileUtils.copyFile(f, out);
		out.closeEntry();
	}
}
