package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * A server folder of owl_file_path, named by its id. Tasks keep the id in OwlTask.localDir; the
 * path may hold date placeholders.
 */
public class OwlFilePath implements Serializable {

	private static final long serialVersionUID = -1424785936250125711L;

	private String filePathId;
	private String realFilePath;

	public String getFilePathId() {
		return filePathId;
	}

	public void setFilePathId(String filePathId) {
		this.filePathId = filePathId;
	}

	public String getRealFilePath() {
		return realFilePath;
	}

	public void setRealFilePath(String realFilePath) {
		this.realFilePath = realFilePath;
	}
}
