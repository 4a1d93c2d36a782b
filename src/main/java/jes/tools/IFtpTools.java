package jes.tools;

import java.util.List;

/**
 * File access on a remote server (FTP, FTPS or SFTP). Each call opens its own connection and
 * closes it again; failures are runtime exceptions.
 */
public interface IFtpTools {

	boolean isExist(String remotePath);

	/** Downloads one file; missing local directories are created. */
	void downloadFile(String remoteFile, String localFile);

	/** Downloads a directory with its sub-directories into localDir. */
	void downloadDir(String remoteDir, String localDir);

	/** The names of the files (not directories) in remoteDir. */
	List<String> getFileList(String remoteDir);
}
