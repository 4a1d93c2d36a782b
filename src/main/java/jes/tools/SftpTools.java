/*
 * Wraps JSch so that each public operation opens its own SSH session and sftp channel, runs one
 * job, and closes both. The constructor chooses the credentials: either a password, or a private
 * key file with an optional passphrase. The file operations are jobs passed to runJob, and
 * downloadDir walks subdirectories recursively on the same channel. Checked failures become a
 * RuntimeException whose message starts with the host and port.
 */
package jes.tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * SFTP access with JSch, signing in with a password or with a private key file. The server's
 * host key is not checked.
 */
public class SftpTools implements IFtpTools {
	private static Logger logger = Logger.getLogger(SftpTools.class);

	/** Work done on a connected sftp channel. */
	public interface SftpJob<T> {
		T run(ChannelSftp sftp) throws Exception;
	}

	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private final String privateKeyPath;
	private final String passphrase;

	public SftpTools(String host, int port, String user, String password) {
		// Password sign-in: the key path and passphrase stay null, so runJob adds no identity.
		this(host, port, user, password, null, null);
	}

	/** Key sign-in; passphrase may be empty for a key without one. */
	public SftpTools(String host, int port, String user, String privateKeyPath, String privateKeyPassphrase) {
		// The password stays null, so runJob sets no password and only the key is offered.
		this(host, port, user, null, privateKeyPath, privateKeyPassphrase);
	}

	private SftpTools(String host, int port, String user, String password, String privateKeyPath, String passphrase) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.privateKeyPath = privateKeyPath;
		this.passphrase = passphrase;
	}

	/** Opens a session and an sftp channel, runs the job, then closes both; returns the job's result. */
	public <T> T runJob(SftpJob<T> job) {
		Session session = null;
		ChannelSftp sftp = null;
		try {
			JSch jsch = new JSch();
			if (privateKeyPath != null) {
				// A null or empty passphrase is passed as null. Otherwise its UTF-8 bytes unlock
				// the key.
				jsch.addIdentity(privateKeyPath, passphrase == null || passphrase.isEmpty() ? null : passphrase.getBytes(StandardCharsets.UTF_8));
			}
			session = jsch.getSession(user, host, port);
			if (password != null) {
				session.setPassword(password.getBytes(StandardCharsets.UTF_8));
			}
			session.setConfig("StrictHostKeyChecking", "no");
			// Both the session and the channel get a 30000 ms connect limit, so an unreachable
			// host cannot block the caller indefinitely.
			session.connect(30000);
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(30000);
			return job.run(sftp);
		} catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged. Checked ones, such as JSchException or
			// SftpException, are wrapped with host:port in the message.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(host + ":" + port + ": " + e.getMessage(), e);
		} finally {
			// The channel is closed before the session. The null checks cover failures that happen
			// before either of them was opened.
			if (sftp != null) {
				sftp.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}
	}

	public boolean isExist(final String remotePath) {
		return runJob(new SftpJob<Boolean>() {
			public Boolean run(ChannelSftp sftp) throws SftpException {
				try {
					sftp.stat(remotePath);
					return true;
				} catch (SftpException e) {
					// Only the no-such-file status means the path is absent. Any other error, such
					// as a permission failure, is rethrown and then wrapped by runJob.
					if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
						return false;
					}
					throw e;
				}
			}
		});
	}

	public void downloadFile(final String remoteFile, final String localFile) {
		runJob(new SftpJob<Object>() {
			public Object run(ChannelSftp sftp) throws SftpException {
				download(sftp, remoteFile, new File(localFile));
				return null;
			}
		});
	}

	public void downloadDir(final String remoteDir, final String localDir) {
		runJob(new SftpJob<Object>() {
			public Object run(ChannelSftp sftp) throws SftpException {
				downloadDir(sftp, remoteDir, new File(localDir));
				return null;
			}
		});
	}

	public List<String> getFileList(final String remoteDir) {
		return runJob(new SftpJob<List<String>>() {
			public List<String> run(ChannelSftp sftp) throws SftpException {
				List<String> names = new ArrayList<String>();
				for (ChannelSftp.LsEntry e : list(sftp, remoteDir)) {
					// Every entry that is not a directory is kept, so links and special files are
					// listed along with regular files.
					if (!e.getAttrs().isDir()) {
						names.add(e.getFilename());
					}
				}
				return names;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static Vector<ChannelSftp.LsEntry> list(ChannelSftp sftp, String dir) throws SftpException {
		// An empty dir becomes ".", the current remote directory. The suppression is needed
		// because ls returns a raw Vector.
		return sftp.ls(dir.isEmpty() ? "." : dir);
	}

	private static void downloadDir(ChannelSftp sftp, String remoteDir, File localDir) throws SftpException {
		localDir.mkdirs();
		for (ChannelSftp.LsEntry e : list(sftp, remoteDir)) {
			String name = e.getFilename();
			// ls can return . and .. entries; skipping them keeps the recursion from revisiting
			// the same or the parent directory.
			if (name.equals(".") || name.equals("..")) {
				continue;
			}
			// Remote paths are joined with '/', e.g. "in" and "a.txt" give "in/a.txt"; an empty
			// remoteDir keeps the bare name.
			String remote = remoteDir.isEmpty() ? name : remoteDir + "/" + name;
			if (e.getAttrs().isDir()) {
				downloadDir(sftp, remote, new File(localDir, name));
			} else {
				download(sftp, remote, new File(localDir, name));
			}
		}
	}

	private static void download(ChannelSftp sftp, String remoteFile, File localFile) throws SftpException {
		// A bare local file name has no parent, so no directories are created for it.
		if (localFile.getParentFile() != null) {
			localFile.getParentFile().mkdirs();
		}
		// get writes to the local path, replacing an existing file there.
		sftp.get(remoteFile, localFile.getPath());
		logger.info("downloaded " + remoteFile + " to " + localFile);
	}
}
