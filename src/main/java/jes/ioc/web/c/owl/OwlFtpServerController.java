/*
 * Spring MVC controller whose AJAX endpoints, each chosen by the "f" request parameter, list,
 * query, connection-test, add, update and remove FTP server records through OwlFtpServerService.
 * Passwords are DES-encrypted before they are stored, and only when they are not already in
 * encrypted form. The connection test picks SFTP, FTPS or plain FTP from ftpType and asks
 * FtpFactory for a matching tool. It then runs a job that simply hands back the connected client,
 * so a non-null client counts as success. Most endpoints answer with a map holding either a
 * "success" or a "failure" message; removal returns a bare string instead.
 */
package jes.ioc.web.c.owl;

import com.jcraft.jsch.ChannelSftp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.OwlFtpServerService;
import jes.subsystem.s.MessagesSupport;
import jes.sys.entity.owl.OwlFtpServer;
import jes.sys.utils.owl.FtpFactory;
import jes.tools.FtpTools;
import jes.tools.FtpsTools;
import jes.tools.SftpTools;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.third.DESEncrypter;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlFtpServerController {
	private final static Logger logger = Logger
			.getLogger(OwlFtpServerController.class);

	@Autowired
	private OwlFtpServerService ftpServerService;

	/**
	 * ftp任务管理入口导航
	 * 
	 * @param mm
	 * @return
	 */
	@RequestMapping(value = "owlFtp.do", params = "f=OWL.0102")
	public String forOwlFtpServer(ModelMap mm) {
		mm.put("", "");
		// The page body is merged from the Velocity template on the classpath with this model and
		// handed to the "nojsp" view under "content".
		mm.put("content",
				TextTemplateUtil.mergingByClassPath("vm/owl/owlFtp.vm", mm));
		return "nojsp";
	}

	/**
	 * FTP服务带分页列表
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "listFTPServers.ajax", params = "f=OWL.0102.list")
	public HashMap<String, Object> listTasks(
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// start and limit pass straight to the service, while total is the count over all rows;
		// with start=20, limit=10 and 45 servers, at most ten rows come back but total is still
		// 45.
		List<OwlFtpServer> ftpServers = ftpServerService.getftpServerByPage(
				start, limit);
		//返回经过分页后的FTP服务列表数据
		int count = ftpServerService.getCount();// 返回ftp服务总数。

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("ftpServers", ftpServers);
		hashMap.put("total", count);

		return hashMap;
	}
	
	/**
	* 作业名：    getFtpServerData
	* 功能描述：   查询数据
	* @return
	*/
	@ResponseBody
	@RequestMapping(value = "getFtpServerData.ajax", params = "f=OWL.0102.query")
	public List<OwlFtpServer> getFtpServerData() {
		List<OwlFtpServer> ftpServers = ftpServerService.getFtpServerData();
		return  ftpServers;
	}
	
	/**
	 * Any ftpType other than "sftp" or "ftps", null included, falls through to plain FTP; any
	 * exception during the test is logged and its message becomes the "failure" value.
	 */
	@ResponseBody
	@RequestMapping(value = "testFTPServer.ajax", params = "f=OWL.0102.test")
	public Object testFTPServer(OwlFtpServer ftpServer,@RequestParam("isCode")Boolean isCode) {
		Map<String, Object> m = new HashMap<>();
		try {
			//测试连接ftp
			if("sftp".equals(ftpServer.getFtpType())){
				ChannelSftp sftp = getSftp(ftpServer);
				if(sftp!=null){
					m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.sftpljcg", null, "此SFTP服务连接成功", null));
				}else{
					m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.sftpljsb", null, "此SFTP服务连接失败", null));					
				}
			}else if("ftps".equals(ftpServer.getFtpType())){
				FTPSClient ftps = getFtps(ftpServer);
				if(ftps!=null){
					m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpsljcg", null, "此FTPS服务连接成功", null));
				}else{
					m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpsljsb", null, "此FTPS服务连接失败", null));					
				}
			}else{
				// Only the plain FTP branch encrypts here; when isCode is true the submitted
				// password is plaintext and is encrypted into the stored form before connecting.
				if(isCode == true) {
					String pwd = DESEncrypter.encrypt(ftpServer.getFtpPwd());//加密ftp密码进行测试，导入时，密码加密。
					ftpServer.setFtpPwd(pwd);
				}
				FTPClient ftp = getFtp(ftpServer);
				if(ftp!=null){
					m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpljcg", null, "此FTP服务连接成功", null));
				}else{
					m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpljsb", null, "此FTP服务连接失败", null));					
				}
			}
		} catch (Exception e) {
			logger.error("ftp connect error：ftp连接失败", e);
			m.put("failure", e.getMessage());
		}
		return m;
	}
	/**
	 * The cast holds only if the factory returns an FtpTools for this server, else a
	 * ClassCastException reaches the caller's catch; the job returns the client unchanged, so
	 * non-null means the connection was made.
	 */
	private FTPClient getFtp(final OwlFtpServer ftpServer){
		FtpTools tool =(FtpTools)FtpFactory.crateFtpConnection(ftpServer);
		return tool.runJob(new FtpTools.FtpJob<FTPClient>(){
			@Override
			public FTPClient run(FTPClient ftpClient) {
				return ftpClient;
			}
		});
	}
	/**
	 * Same pattern as getFtp, with the factory result cast to SftpTools and the open ChannelSftp
	 * returned as proof of connection.
	 */
	private ChannelSftp getSftp(final OwlFtpServer ftpServer){
		SftpTools tool =(SftpTools)FtpFactory.crateFtpConnection(ftpServer);
		return tool.runJob(new SftpTools.SftpJob<ChannelSftp>(){
			@Override
			public ChannelSftp run(ChannelSftp sftp) {
				return sftp;
			}
		});
	}
	/**
	 * Same pattern again, with an FtpsTools cast and the FTPSClient returned.
	 */
	private FTPSClient getFtps(final OwlFtpServer ftpServer){
		FtpsTools tool =(FtpsTools)FtpFactory.crateFtpConnection(ftpServer);
		return tool.runJob(new FtpsTools.FtpsJob<FTPSClient>(){
			@Override
			public FTPSClient run(FTPSClient ftpsClient) {
				return ftpsClient;
			}
		});
	}
	
	@ResponseBody
	@RequestMapping(value = "addFTPServer.ajax", params = "f=OWL.0102.add")
	public Object addFtpServer(OwlFtpServer ftpServer) {
		Map<String, Object> m = new HashMap<>();

		String ftpServerId = ftpServer.getFtpServerId();
		// Adding is refused when a record with the same id already exists, so an add never
		// overwrites an existing server.
		OwlFtpServer findFtpServer = ftpServerService.selectByPrimaryKey(ftpServerId);
		if(findFtpServer != null) {
			m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpycz", null, "此FTP服务已经存在", null));
			return m;
		}
		try {
			// A blank password is stored as submitted, without encryption.
			if(StringUtil.isNotBlank(ftpServer.getFtpPwd())) {
				String strEncrypt = DESEncrypter.encrypt(ftpServer.getFtpPwd());//加密ftp密码。
				ftpServer.setFtpPwd(strEncrypt);	
			}
			int result = ftpServerService.insert(ftpServer);
			// Exactly one inserted row counts as success; any other count is reported as a save
			// failure.
			if(result == 1){
				m.put("success",MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpbccg", null, "此FTP服务保存成功", null));
				return  m;
			}else{
				m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpbcsb", null, "此FTP服务保存失败", null));
				return  m;
			}
		} catch (Exception e) {
			logger.error("save error-ftp message", e);
			// The cause is preferred because it usually holds the underlying database error rather
			// than its wrapper.
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			m.put("failure", errStr);
			return  m;
		}
	}

	/**
	 * 修改ftp
	 * 
	 * @param ftpServer
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "updateFTPServer.ajax", params = "f=OWL.0102.update")
	public Object updateFTPServer(OwlFtpServer ftpServer) {
		Map<String, Object> m = new HashMap<>();
		try {
			String uiPsd = ftpServer.getFtpPwd();
			// If the submitted password equals the stored one, the form sent back the already
			// encrypted value, so it is kept as is to avoid encrypting it twice; an unknown id or
			// null password throws here and ends in the catch.
			String dbPsd = ftpServerService.selectByPrimaryKey(ftpServer.getFtpServerId()).getFtpPwd();
			if(!uiPsd.equals(dbPsd)) {//如果界面修改密码，保存时加密一下。
				if(StringUtil.isNotBlank(ftpServer.getFtpPwd())) {
					String strEncrypt = DESEncrypter.encrypt(uiPsd);//加密ftp密码。
					ftpServer.setFtpPwd(strEncrypt);
				}
			}
			int result = ftpServerService.update(ftpServer);
			if(result == 1) {
				m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpxgcg", null, "此FTP服务修改成功", null));	
				return  m;
			}
			m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpxgsb", null, "删除FTP服务信息失败", null));
			return m;
		} catch (Exception e) {
			logger.error("update error-ftp", e);
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			m.put("failure", errStr);
			return  m;
		}
	}

	/**
	 * 删除ftp服务
	 */
	@ResponseBody
	@RequestMapping(value = "removeFtpServer.ajax", params = "f=OWL.0102.romove")
	public Object removeTask(
			@RequestParam("ftpServerIds") String ftpServerIds) {
		try {
			int ok = 0;
			// Ids arrive comma separated, e.g. "a,b" removes a then b; a negative result stops the
			// loop, leaving earlier removals in place, while zero is not treated as failure.
			String[] ftps = ftpServerIds.split(",");
			// 循环ftp服务id数组删除
			for (String ftp : ftps) {
				ok = ftpServerService.removeftpServer(ftp);
				if (ok < 0) {
					return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpscsb", null, "删除FTP服务信息失败", null);
				}
			}
			return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFtpServerController.ftpsccg", null, "删除FTP服务信息成功", null);
		} catch (Exception e) {
			logger.error("delete error-ftp message", e);
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			return errStr;
		}
	}
}
