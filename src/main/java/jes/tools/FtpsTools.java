package jes.tools;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * FTPS access with commons-net: protocol "SSL" is implicit FTPS on sslPort, "TLS" is explicit
 * FTPS (AUTH TLS) on port. Data connections are protected too (PBSZ 0, PROT P).
 */
public class FtpsTools extends FtpTools {

	public enum FtpSMode {
		PASV_ON, PASV_OFF
	}

	/** Work done on a connected, logged-in client. */
	public interface FtpsJob<T> {
		T run(FTPSClient ftps) throws Exception;
	}

	private final String protocol;
	private final boolean implicit;
	private final int sslPort;

	public FtpsTools(String host, int port, String user, String password, FtpSMode mode, String protocol,
			int sslPort) {
		super(host, port, user, password, mode == FtpSMode.PASV_ON ? FtpMode.PASV_ON : FtpMode.PASV_OFF, 1, null);
		this.protocol = protocol;
		this.implicit = "SSL".equalsIgnoreCase(protocol);
		this.sslPort = sslPort;
	}

	@Override
	protected FTPClient newClient() {
		return new FTPSClient(protocol, implicit);
	}

	@Override
	protected void open(FTPClient ftp) throws IOException {
		ftp.connect(host, implicit ? sslPort : port);
	}

	@Override
	protected void afterLogin(FTPClient ftp) throws IOException {
		((FTPSClient) ftp).execPBSZ(0);
		((FTPSClient) ftp).execPROT("P");
	}

	/** Connects and logs in, runs the job, then logs out; returns the job's result. */
	public <T> T runJob(final FtpsJob<T> job) {
		return runJob(new FtpJob<T>() {
			public T run(FTPClient ftp) throws Exception {
				return job.run((FTPSClient) ftp);
			}
		});
	}
}
