package jes.pub.entity;

/**
 * A file stored in the database, e.g. an Excel template (table jes_file_expand).
 */
public class FileExpand extends FileExpandKey {

	private String fileName;

	private byte[] fileBlob;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileBlob() {
		return fileBlob;
	}

	public void setFileBlob(byte[] fileBlob) {
		this.fileBlob = fileBlob;
	}
}
