/*
 * Key bean of a stored file, made of the subsystem id and the file key; FileExpand extends it with
 * the name and content.
 */
package jes.pub.entity;

/**
 * Key of a stored file (table jes_file_expand).
 */
public class FileExpandKey {

	private String ssId;

	private String fileKey;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
}
