/*
 * Wraps commons-net FTP so that each public operation opens a fresh connection, logs in, runs one
 * job and logs out. runJob is the single path. It builds the client through newClient and connects
 * through open, then calls afterLogin, sets passive or active mode and binary type, and finally
 * hands the client to the job. Subclasses change behaviour through those three hooks. The file
 * operations are jobs that list or retrieve files, and downloadDir recurses into subdirectories
 * over the same connection.
 */
package jes.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * FTP access with commons-net, in passive or active mode, binary transfers.
 */
public class FtpTools implements IFtpTools {
	private static Logger logger = Logger.getLogger(FtpTools.class);

	public enum FtpMode {
		PASV_ON, PASV_OFF
	}

	/** Work done on a connected, logged-in client. */
	public interface FtpJob<T> {
		T run(FTPClient ftp) throws Exception;
	}

	protected final String host;
	protected final int port;
	private final String user;
	private final String password;
	private final boolean passive;
	private final String controlEncoding;

	/**
	 * @param connectTimes tries of the connection; callers pass 1, the one try made
	 * @param controlEncoding encoding of commands and file names; null for the commons-net default
	 */
	public FtpTools(String host, int port, String user, String password, FtpMode mode, int connectTimes,
			String controlEncoding) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		// Only PASV_ON gives passive mode; PASV_OFF, or a null mode, gives active mode.
		this.passive = mode == FtpMode.PASV_ON;
		this.controlEncoding = controlEncoding;
	}

	/** A new, not yet connected client. */
	protected FTPClient newClient() {
		return new FTPClient();
	}

	/** Called after login, before the job runs. */
	protected void afterLogin(FTPClient ftp) throws IOException {
	}

	/** Connects and logs in, runs the job, then logs out; returns the job's result. */
	public <T> T runJob(FtpJob<T> job) {
		FTPClient ftp = newClient();
		try {
			if (controlEncoding != null) {
				ftp.setControlEncoding(controlEncoding);
			}
			// The 30000 ms limit keeps an unreachable host from hanging the job; it is set before
			// connect so that it applies to that call.
			ftp.setConnectTimeout(30000);
			connect(ftp);
			// login reports a refusal by returning false rather than throwing, so the reply text
			// is turned into an exception here.
			if (!ftp.login(user, password)) {
				throw new IOException("login refused: " + ftp.getReplyString().trim());
			}
			afterLogin(ftp);
			if (passive) {
				ftp.enterLocalPassiveMode();
			} else {
				ftp.enterLocalActiveMode();
			}
			// Binary type passes file bytes through unchanged, whereas FTP's default ASCII type
			// could rewrite line endings.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			return job.run(ftp);
		} catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged. Only checked ones are wrapped, with the
			// host and port as a message prefix such as host:21.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(host + ":" + port + ": " + e.getMessage(), e);
		} finally {
			// Runs on success and on failure. Logout and disconnect errors are only logged, so
			// they never replace the job's result or its exception.
			if (ftp.isConnected()) {
				try {
					ftp.logout();
				} catch (IOException e) {
					logger.warn("FTP logout " + host + ":" + port + ": " + e.getMessage());
				}
				try {
					ftp.disconnect();
				} catch (IOException e) {
					logger.warn("FTP disconnect " + host + ":" + port + ": " + e.getMessage());
				}
			}
		}
	}

	private void connect(FTPClient ftp) throws IOException {
		open(ftp);
		// connect returns even when the server refuses the session, so the greeting code is
		// checked: 220 is a positive completion, while 421 is not, and the socket is closed before
		// throwing.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = ftp.getReplyString().trim();
			ftp.disconnect();
			throw new IOException("connection refused: " + reply);
		}
	}

	/** Opens the control connection. */
	protected void open(FTPClient ftp) throws IOException {
		ftp.connect(host, port);
	}

	public boolean isExist(final String remotePath) {
		return runJob(new FtpJob<Boolean>() {
			public Boolean run(FTPClient ftp) throws IOException {
				// The path is split at its last slash. For "/in/a.txt" the parent is "/in" and the
				// name "a.txt". For "/a.txt", Math.max keeps the parent as "/". For "a.txt", a
				// null path lists the current directory.
				int i = remotePath.lastIndexOf('/');
				String name = remotePath.substring(i + 1);
				for (FTPFile f : ftp.listFiles(i < 0 ? null : remotePath.substring(0, Math.max(i, 1)))) {
					// Only an exact name match counts. Unlike list, this job does not check the
					// reply code, so an empty listing of any cause gives false.
					if (f.getName().equals(name)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	public void downloadFile(final String remoteFile, final String localFile) {
		runJob(new FtpJob<Object>() {
			public Object run(FTPClient ftp) throws IOException {
				download(ftp, remoteFile, new File(localFile));
				return null;
			}
		});
	}

	public void downloadDir(final String remoteDir, final String localDir) {
		runJob(new FtpJob<Object>() {
			public Object run(FTPClient ftp) throws IOException {
				downloadDir(ftp, remoteDir, new File(localDir));
				return null;
			}
		});
	}

	public List<String> getFileList(final String remoteDir) {
		return runJob(new FtpJob<List<String>>() {
			public List<String> run(FTPClient ftp) throws IOException {
				List<String> names = new ArrayList<String>();
				for (FTPFile f : list(ftp, remoteDir)) {
					if (f.isFile()) {
						names.add(f.getName());
					}
				}
				return names;
			}
		});
	}

	private static FTPFile[] list(FTPClient ftp, String dir) throws IOException {
		// An empty dir is sent as a null path, meaning the current directory.
		FTPFile[] files = ftp.listFiles(dir.isEmpty() ? null : dir);
		// An empty array alone is ambiguous, so the reply code decides: an empty directory that
		// can be listed passes, while a failed LIST throws.
		if (files.length == 0 && !FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw new IOException("list " + dir + " failed: " + ftp.getReplyString().trim());
		}
		return files;
	}

	private static void downloadDir(FTPClient ftp, String remoteDir, File localDir) throws IOException {
		localDir.mkdirs();
		for (FTPFile f : list(ftp, remoteDir)) {
			// Skipping . and .. entries, when the server lists them, keeps the recursion from
			// revisiting the same or the parent directory.
			if (f.getName().equals(".") || f.getName().equals("..")) {
				continue;
			}
			// Remote paths are joined with '/', e.g. "in" and "sub" give "in/sub"; an empty
			// remoteDir keeps names relative to the login directory.
			String remote = remoteDir.isEmpty() ? f.getName() : remoteDir + "/" + f.getName();
			if (f.isDirectory()) {
				downloadDir(ftp, remote, new File(localDir, f.getName()));
			} else {
				download(ftp, remote, new File(localDir, f.getName()));
			}
		}
	}

	private static void download(FTPClient ftp, String remoteFile, File localFile) throws IOException {
		// A bare file name has no parent, so no directories are created for it.
		if (localFile.getParentFile() != null) {
			localFile.getParentFile().mkdirs();
		}
		// An existing local file is overwritten, and the finally block closes the stream even when
		// the retrieve fails.
		OutputStream out = new FileOutputStream(localFile);
		try {
			// retrieveFile signals failure by returning false, so the server reply is turned into
			// an exception here.
			if (!ftp.retrieveFile(remoteFile, out)) {
				throw new IOException("download " + remoteFile + " failed: " + ftp.getReplyString().trim());
			}
		} finally {
			out.close();
		}
		logger.info("downloaded " + remoteFile + " to " + localFile);
	}
}
