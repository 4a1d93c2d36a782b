package jes.sys.entity.owl;

import java.io.Serializable;

/**
 * An FTP, SFTP or FTPS server of owl_ftp_server. ftpType is "ftp", "sftp" or any other value for
 * FTPS; hostPort is kept as text and ftpPwd is stored DES-encrypted. ftpServerDesc carries the
 * connection options: the passive mode for ftp, "keyPath;keyPwd" for sftp without password and
 * "mode:protocol:port" for ftps.
 */
public class OwlFtpServer implements Serializable {

	private static final long serialVersionUID = 3046183262960414472L;

	private String ftpServerId;
	private String ftpServerDesc;
	private String ftpType;
	private String hostIp;
	private String hostPort;
	private String ftpUser;
	private String ftpPwd;
	private String ftpDir;

	public String getFtpServerId() {
		return ftpServerId;
	}

	public void setFtpServerId(String ftpServerId) {
		this.ftpServerId = ftpServerId;
	}

	public String getFtpServerDesc() {
		return ftpServerDesc;
	}

	public void setFtpServerDesc(String ftpServerDesc) {
		this.ftpServerDesc = ftpServerDesc;
	}

	public String getFtpType() {
		return ftpType;
	}

	public void setFtpType(String ftpType) {
		this.ftpType = ftpType;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getHostPort() {
		return hostPort;
	}

	public void setHostPort(String hostPort) {
		this.hostPort = hostPort;
	}

	public String getFtpUser() {
		return ftpUser;
	}

	public void setFtpUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}

	public String getFtpPwd() {
		return ftpPwd;
	}

	public void setFtpPwd(String ftpPwd) {
		this.ftpPwd = ftpPwd;
	}

	public String getFtpDir() {
		return ftpDir;
	}

	public void setFtpDir(String ftpDir) {
		this.ftpDir = ftpDir;
	}
}
