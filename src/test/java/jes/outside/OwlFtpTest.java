package jes.outside;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import jes.AbstractOwlTest;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.third.DESEncrypter;

import org.apache.commons.io.FileUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * FTP servers screen (OWL.0102), LFF task, FILE and Excel tasks on an FTP server, against FTP, FTPS (explicit TLS,
 * implicit SSL) and SFTP (password, key file) servers started here on 127.0.0.1.
 */
public class OwlFtpTest extends AbstractOwlTest {
	private static final String USER = "w3", PWD = "w3Secret";
	private static File dir, root, keyFile;
	private static FtpServer ftp;
	private static SshServer sshd;
	private static int ftpPort, tlsPort, sslPort, sftpPort;
	private static final String TODAY = DateUtil.getToday().replace("-", "");

	@BeforeClass
	public static void startServers() throws Exception {
		dir = Files.createTempDirectory("w3ftp").toFile();
		root = new File(dir, "root");
		FileUtils.writeStringToFile(new File(root, "in/data_" + TODAY + ".txt"), "1,one,\n2,two,\n", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(root, "in/sub/b.txt"), "bee", StandardCharsets.UTF_8);
		File ks = new File(dir, "ks.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "w3", "-keyalg",
				"RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "w3store", "-keypass", "w3store").inheritIO().start();
		assertEquals(0, p.waitFor());
		SslConfigurationFactory sslf = new SslConfigurationFactory();
		sslf.setKeystoreFile(ks);
		sslf.setKeystorePassword("w3store");
		sslf.setKeystoreType("PKCS12");
		SslConfiguration ssl = sslf.createSslConfiguration();
		FtpServerFactory sf = new FtpServerFactory();
		sf.addListener("default", listener(ftpPort = freePort(), null, false));
		sf.addListener("tls", listener(tlsPort = freePort(), ssl, false));
		sf.addListener("ssl", listener(sslPort = freePort(), ssl, true));
		BaseUser u = new BaseUser();
		u.setName(USER);
		u.setPassword(PWD);
		u.setHomeDirectory(root.getPath());
		sf.getUserManager().save(u);
		ftp = sf.createServer();
		ftp.start();

		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		final KeyPair kp = g.generateKeyPair();
		keyFile = new File(dir, "id_rsa");
		FileUtils.writeStringToFile(keyFile, "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(kp.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n", StandardCharsets.US_ASCII);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((n, pw, s) -> USER.equals(n) && PWD.equals(pw));
		sshd.setPublickeyAuthenticator((n, k, s) -> USER.equals(n) && KeyUtils.compareKeys(k, kp.getPublic()));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		sftpPort = sshd.getPort();
	}

	private static Listener listener(int port, SslConfiguration ssl, boolean implicit) {
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		lf.setDataConnectionConfiguration(new DataConnectionConfigurationFactory().createDataConnectionConfiguration());
		if (ssl != null) {
			lf.setSslConfiguration(ssl);
			lf.setImplicitSsl(implicit);
		}
		return lf.createListener();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (ftp != null) {
			ftp.stop();
		}
		if (sshd != null) {
			sshd.stop(true);
		}
		FileUtils.deleteQuietly(dir);
	}

	@After
	public void cleanUp() {
		jdbcTemplate.update("delete from owl_ftp_server where FTP_SERVER_ID like 'W3\\_%'");
		jdbcTemplate.update("delete from owl_task_logger where TASK_ID like 'W3\\_%'");
		jdbcTemplate.execute("drop table if exists w3_ftp_load");
		for (File f : new File(FileUtil.getJesTempDir()).listFiles((d, n) -> n.startsWith("W3_"))) {
			f.delete();
		}
	}

	/** A server form as the page sends it. */
	private MockHttpServletRequestBuilder server(String url, String type, int port, String pwd, String desc) {
		return post(url).param("ftpServerId", "W3_" + type).param("ftpType", type).param("hostIp", "127.0.0.1")
				.param("hostPort", String.valueOf(port)).param("ftpUser", USER).param("ftpPwd", pwd)
				.param("ftpServerDesc", desc).param("ftpDir", "in");
	}

	private ResultActions test(String type, int port, String pwd, String desc, boolean isCode) throws Exception {
		return mvc.perform(server("/testFTPServer.ajax", type, port, pwd, desc).param("f", "OWL.0102.test")
				.param("isCode", String.valueOf(isCode)));
	}

	private static Map<?, ?> json(ResultActions r) throws Exception {
		return new ObjectMapper().readValue(r.andReturn().getResponse().getContentAsString(), Map.class);
	}

	private static void ok(ResultActions r) throws Exception {
		Map<?, ?> m = json(r);
		assertNotNull(m.toString(), m.get("success"));
	}

	private static String failure(ResultActions r) throws Exception {
		Map<?, ?> m = json(r);
		assertNotNull(m.toString(), m.get("failure"));
		return (String) m.get("failure");
	}

	private String storedPwd() {
		return jdbcTemplate.queryForObject("select FTP_PWD from owl_ftp_server where FTP_SERVER_ID='W3_ftp'", String.class);
	}

	@Test
	public void addListUpdateRemoveServer() throws Exception {
		mvc.perform(post("/owlFtp.do").param("f", "OWL.0102")).andExpect(model().attribute("content", containsString("testFTPServer.ajax")));
		ok(mvc.perform(server("/addFTPServer.ajax", "ftp", ftpPort, PWD, "PASV_ON").param("f", "OWL.0102.add")));
		String stored = storedPwd();
		assertNotEquals(PWD, stored);
		assertEquals(PWD, DESEncrypter.decrypt(stored));
		failure(mvc.perform(server("/addFTPServer.ajax", "ftp", ftpPort, PWD, "PASV_ON").param("f", "OWL.0102.add")));
		String list = mvc.perform(post("/listFTPServers.ajax").param("f", "OWL.0102.list").param("start", "0")
				.param("limit", "1000")).andReturn().getResponse().getContentAsString();
		assertThat(list, containsString("\"ftpServerId\":\"W3_ftp\""));
		assertThat(list, containsString("\"total\":"));
		// the stored (encrypted) password sent back unchanged stays as it is; a new one is encrypted
		ok(mvc.perform(server("/updateFTPServer.ajax", "ftp", ftpPort, stored, "").param("f", "OWL.0102.update")));
		assertEquals(stored, storedPwd());
		ok(mvc.perform(server("/updateFTPServer.ajax", "ftp", ftpPort, "other", "").param("f", "OWL.0102.update")));
		assertEquals("other", DESEncrypter.decrypt(storedPwd()));
		mvc.perform(post("/removeFtpServer.ajax").param("f", "OWL.0102.romove").param("ftpServerIds", "W3_ftp,W3_none"));
		assertEquals(0, (int) jdbcTemplate.queryForObject("select count(*) from owl_ftp_server where FTP_SERVER_ID='W3_ftp'",
				Integer.class));
	}

	@Test
	public void testConnectionOfEachType() throws Exception {
		ok(test("ftp", ftpPort, PWD, "PASV_ON", true));
		ok(test("ftp", ftpPort, DESEncrypter.encrypt(PWD), "PASV_OFF", false));
		ok(test("ftps", tlsPort, PWD, "PASV_ON:TLS:0", false));
		ok(test("ftps", ftpPort, PWD, "PASV_ON:SSL:" + sslPort, false));
		ok(test("sftp", sftpPort, PWD, "", false));
		ok(test("sftp", sftpPort, "", keyFile.getPath() + ";", false));
	}

	@Test
	public void testConnectionFailures() throws Exception {
		int closed = freePort();
		assertThat(failure(test("ftp", ftpPort, "wrong", "PASV_ON", true)), containsString("login"));
		failure(test("ftps", tlsPort, "wrong", "PASV_ON:TLS:0", false));
		failure(test("sftp", sftpPort, "wrong", "", false));
		assertThat(failure(test("ftp", closed, PWD, "PASV_ON", true)), containsString("" + closed));
		assertThat(failure(test("sftp", closed, PWD, "", false)), containsString("" + closed));
	}

	private void addServer(String type, int port, String pwd, String desc) {
		jdbcTemplate.update("insert into owl_ftp_server (FTP_SERVER_ID, FTP_TYPE, HOST_IP, HOST_PORT, FTP_USER, FTP_PWD,"
				+ " FTP_SERVER_DESC, FTP_DIR) values (?, ?, '127.0.0.1', ?, ?, ?, ?, 'in')", "W3_" + type, type,
				String.valueOf(port), USER, DESEncrypter.encrypt(pwd), desc);
	}

	/** Runs a task through the task screen's test run. */
	private ResultActions runTask(String type, String flag, String server, String config, String fileName)
			throws Exception {
		return mvc.perform(post("/testTask.ajax").param("f", "OWL.0104.testTask").param("taskId", "W3_" + type)
				.param("taskType", type).param("checkFlagType", flag).param("ftpServerId", server)
				.param("configInfo", config).param("fileName", fileName).param("targetTable", "w3_ftp_load")
				.param("timeOut", "1:23:59").param("retryTimes", "0"));
	}

	@Test
	public void lffTaskDownloadsFromEachServerType() throws Exception {
		addServer("ftp", ftpPort, PWD, "PASV_OFF");
		addServer("ftps", tlsPort, PWD, "PASV_ON:TLS:0");
		addServer("sftp", sftpPort, PWD, "");
		File out = new File(dir, "out");
		ok(runTask("LFF", "NONE", "W3_ftp", "fromFile=/in/data_${date1}.txt\ntoFile=" + out + "/ftp/d.txt", ""));
		ok(runTask("LFF", "NONE", "W3_ftps", "fromFile=in/sub/b.txt\ntoFile=" + out + "/ftps/b.txt", ""));
		ok(runTask("LFF", "NONE", "W3_sftp", "fromDir=/in\ntoDir=" + out + "/sftp", ""));
		assertEquals("1,one,\n2,two,\n", FileUtils.readFileToString(new File(out, "ftp/d.txt"), StandardCharsets.UTF_8));
		assertEquals("bee", FileUtils.readFileToString(new File(out, "ftps/b.txt"), StandardCharsets.UTF_8));
		assertEquals("bee", FileUtils.readFileToString(new File(out, "sftp/sub/b.txt"), StandardCharsets.UTF_8));
		assertThat(failure(runTask("LFF", "NONE", "W3_ftp", "fromFile=/in/none.txt\ntoFile=" + out + "/none.txt", "")), containsString("in/none.txt"));
		assertThat(failure(runTask("LFF", "NONE", "W3_sftp", "fromFile=/in/none.txt\ntoFile=" + out + "/none.txt", "")), containsString("No such file"));
		assertEquals("fail", jdbcTemplate.queryForObject(
				"select RUN_STATUS from owl_task_logger where TASK_ID='W3_LFF' and JOB_ID like 'testTask%'", String.class));
	}

	@Test
	public void fileAndExcelTasksReadFromFtp() throws Exception {
		addServer("ftp", ftpPort, PWD, "PASV_ON");
		addServer("sftp", sftpPort, PWD, "");
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream os = new FileOutputStream(new File(root, "in/w3.xls"))) {
			Sheet s = wb.createSheet("s");
			for (int i = 0; i < 2; i++) {
				Row r = s.createRow(i);
				r.createCell(0).setCellValue("x" + i);
				r.createCell(1).setCellValue("excel" + i);
			}
			wb.write(os);
		}
		jdbcTemplate.execute("create table w3_ftp_load (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
		ok(runTask("FILE", "NONEFTP", "W3_ftp", "file.colSeparator=,\ncol.1=ID\ncol.2=NAME", "data_${date1}.txt"));
		ok(runTask("Excel", "NONEFTP", "W3_sftp", "col.1=ID\ncol.2=NAME", "w3.xls"));
		assertThat(failure(runTask("FILE", "NONEFTP", "W3_ftp", "col.1=ID", "none_${date1}.txt")), containsString("none_" + TODAY));
		assertEquals("one,two,excel0,excel1", jdbcTemplate.queryForObject(
				"select group_concat(NAME order by ID) from w3_ftp_load", String.class));
	}
}
