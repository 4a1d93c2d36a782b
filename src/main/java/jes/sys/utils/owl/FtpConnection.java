/*
 * Wraps an Apache Commons Net FTPClient session with one server. The constructor connects, and
 * login then authenticates with the decrypted stored password and switches to binary passive
 * transfers. isExistFile, download and fileNameList then work on that same client until disConnect
 * ends the session, so login has to come before any of them. File names are re-encoded between GBK
 * and ISO-8859-1 around the control channel, and existence checks retry after network failures.
 */
package jes.sys.utils.owl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import jes.sys.entity.owl.OwlFtpServer;
import jes.sys.exception.owl.UDLRuntimeException;
import jes.utils.StringUtil;
import jes.utils.third.DESEncrypter;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;
import org.apache.log4j.Logger;

public class FtpConnection {

	private static final Logger logger = Logger.getLogger(FtpConnection.class);
	private FTPClient ftpclient;
	private String ftpUserName;
	private String ftpPassWord;
	private String ftpIp;
	private String ftpDir;

	/**
	 * The socket connects here, so a bad host fails construction, and a port string that is not an
	 * int throws NumberFormatException; the password is kept still encrypted.
	 */
	public FtpConnection(OwlFtpServer ftpServer) throws NumberFormatException, SocketException, IOException {
		this.ftpclient = new FTPClient();
		logger.info("开始连接ftp....");
		ftpclient.connect(ftpServer.getHostIp(), Integer.parseInt(ftpServer.getHostPort()));
		logger.info("连接ftp成功....");
		this.ftpUserName = ftpServer.getFtpUser();
		this.ftpPassWord = ftpServer.getFtpPwd();
		this.ftpIp = ftpServer.getHostIp();
		// Backslashes in the configured directory become slashes so it works as a remote path.
		ftpDir = DirectoryTool.changeSeparator(ftpServer.getFtpDir());
		logger.info("初始化FTP密码成功");
	}

	public boolean login() throws IOException {
		logger.info("开始登陆FTP: >>> ");
		// The stored password is decrypted only at this point.
		boolean login = ftpclient.login(getFtpUserName(), DESEncrypter.decrypt(getFtpPassWord()));
		int reply = ftpclient.getReplyCode();
		// Any non-positive reply closes the connection and returns false, so a new instance is
		// needed before trying again.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpclient.disconnect();
			return false;
		}
		logger.info("登陆FTP: >>> " + login);
		// Binary type and local passive mode are set only after a successful login; in ASCII mode
		// line endings in files could be altered.
		if (login) {
			ftpclient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpclient.enterLocalPassiveMode();
		}
		return login;
	}

	public boolean isExistFile(String fileName) throws IOException {
		FTPFile[] listOk = null;
		try {
			logger.info("准备第一次连接");
			ftpclient.changeWorkingDirectory(ftpDir);
			listOk = ftpclient.listFiles(fileName);
		} catch (Throwable e) {
			logger.warn("从FTP读取文件，发生网络通讯异常,系统会尝试2秒后，重新读.", e);
			boolean isReConnOk = false;
			// Up to ten more tries, each after a 2-second sleep; the loop stops on the first
			// success.
			for (int i = 0; i < 10; i++) {
				logger.info("准备第" + (i + 1) + "次连接");
				try {
					Thread.sleep(2000);
					ftpclient.changeWorkingDirectory(ftpDir);
					listOk = ftpclient.listFiles(fileName);
					isReConnOk = true;
				} catch (Throwable ee) {
					logger.warn("从FTP读取文件，发生网络通讯异常,系统会尝试2秒后，重新读.", ee);
					continue;
				}
				break;
			}
			// After ten failures one last attempt is made, and if that fails too the error
			// surfaces as an unchecked UDLRuntimeException.
			if (!isReConnOk) {
				try {
					ftpclient.changeWorkingDirectory(ftpDir);
					listOk = ftpclient.listFiles(fileName);
				} catch (Throwable ee) {
					String msg = "从FTP读取文件，发生网络通讯异常,系统已尝试连续间隔每2秒重复读10次，仍然发生异常，请检查应用服务器到FTP服务器的网络通讯.";
					logger.warn(msg, ee);
					throw new UDLRuntimeException(msg+ee.getMessage());
				}

			}
		}
		// A non-empty listing means the name matched at least one entry in ftpDir.
		boolean isExist = (listOk.length != 0);
		// The name's ISO-8859-1 bytes are reread as GBK, for the log only.
		logger.info("isExistFile(String) - File exist: " + new String(fileName.getBytes("iso-8859-1"), "gbk") + ">>>"
				+ isExist);
		return isExist;
	}

	public boolean download(String remoteFileName, String localFileName, boolean isFileUseDir) throws CopyStreamException,
			IOException {
		boolean flag = false;
		File outfile = new File(localFileName);
		if (isFileUseDir) {
			// The local path must then contain a forward slash, or lastIndexOf gives -1 and
			// substring throws.
			File dir = new File(localFileName.substring(0, localFileName.lastIndexOf("/")));
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		OutputStream oStream = null;
		try {
			logger.info("");
			oStream = new FileOutputStream(outfile);
			logger.info("download begin from ftp ...");
			// The remote name is GBK-encoded and read back as ISO-8859-1 so its bytes go unchanged
			// over the control channel.
			flag = ftpclient.retrieveFile(encodeFileURI(remoteFileName), oStream);
			logger.info("downolad >>>>" + flag);
		} catch (CopyStreamException e) {
			logger.error("复制流异常，请检查磁盘空间：", e);
			throw new CopyStreamException("复制流异常，请检查磁盘空间", 0, e);
		} catch (IOException e) {
			logger.error("download ioException", e);
			flag = false;
			return flag;
		} catch (Throwable e) {
			logger.error("download Exception", e);
			flag = false;
			return flag;
		} finally {
			// The local stream is closed on every path, including the early returns.
			if (oStream != null) {
				oStream.close();
			}
		}
		return flag;
	}

	public FTPFile[] fileNameList(String path, String fileName) {
		FTPFile[] f = null;
		try {
			// GBK control encoding is set on the shared client and stays in force for later
			// commands.
			ftpclient.setControlEncoding("gbk");
			ftpclient.changeWorkingDirectory(path);
			if (StringUtil.isEmpty(fileName)) {
				f = ftpclient.listFiles();
			} else {
				f = ftpclient.listFiles(fileName);
			}

		} catch (IOException e) {
			logger.error("fileNameList", e);
		}
		return f;
	}

	/**
	 * Logout and disconnect are tried separately, so a failed logout still closes the socket.
	 */
	public void disConnect() {
		try {
			ftpclient.logout();
		} catch (IOException e) {
			logger.error("ftp client logout fail.", e);
		}
		try {
			ftpclient.disconnect();
		} catch (Throwable e) {
			logger.error("ftp client disconnect fail.", e);
		}
	}
	
	private String encodeFileURI(String file) throws UnsupportedEncodingException {
		return new String(file.getBytes("gbk"), "iso-8859-1");
		
	}

	// getter and setter
	public FTPClient getFtpclient() {
		return ftpclient;
	}

	public void setFtpclient(FTPClient ftpclient) {
		this.ftpclient = ftpclient;
	}

	public String getFtpUserName() {
		return ftpUserName;
	}

	public void setFtpUserName(String ftpUserName) {
		this.ftpUserName = ftpUserName;
	}

	public String getFtpPassWord() {
		return ftpPassWord;
	}

	public void setFtpPassWord(String ftpPassWord) {
		this.ftpPassWord = ftpPassWord;
	}

	public String getFtpIp() {
		return ftpIp;
	}

	public void setFtpIp(String ftpIp) {
		this.ftpIp = ftpIp;
	}

	public static void main(String[] args) {
		try {
			
			OwlFtpServer ftpServer = new OwlFtpServer();
			ftpServer.setHostIp("127.0.0.1");
			ftpServer.setHostPort("21");
			ftpServer.setFtpDir("aaa");
			ftpServer.setFtpUser("owl");
			ftpServer.setFtpPwd("owl");
			FtpConnection ftpCon = new FtpConnection(ftpServer);
			if (ftpCon.login()) {
				if (ftpCon.isExistFile("hello.txt")) {
					ftpCon.getFtpclient().retrieveFileStream("hello.txt");
				}
			}
		} catch (Throwable e) {
			logger.error("",e);
		}
	}

}
