/*
 * Creates a plain FTP, SFTP or FTPS client from a server record, chosen by its type string, with
 * extra settings packed into the server description. Stored passwords are decrypted, and the
 * stored text is used as it is when decryption returns null.
 */
package jes.sys.utils.owl;

import jes.sys.entity.owl.OwlFtpServer;
import jes.tools.FtpTools;
import jes.tools.FtpsTools;
import jes.tools.IFtpTools;
import jes.tools.SftpTools;
import jes.utils.StringUtil;
import jes.utils.third.DESEncrypter;

public class FtpFactory {
	
	private final static String NUMBER = "0123456789";	
	
    /**
     * A null type throws NullPointerException, and any type other than ftp or sftp is treated as
     * FTPS.
     */
    public static IFtpTools crateFtpConnection(OwlFtpServer ftpServer) {
    if(ftpServer.getFtpType().equals("ftp")) {
    	String mode = ftpServer.getFtpServerDesc();
    	//加上解密处理
    	String ftpPwd= ftpServer.getFtpPwd();
    	String decryptPwd=DESEncrypter.decrypt(ftpServer.getFtpPwd());
    	if(decryptPwd!=null) ftpPwd=decryptPwd;
    	// Passive mode is chosen only when the description is exactly PASV_ON; anything else, null
    	// included, gives active mode.
    	if(FtpTools.FtpMode.PASV_ON.name().equals(mode)) {
    		return new FtpTools(ftpServer.getHostIp(), Integer.parseInt(ftpServer.getHostPort()), 
					ftpServer.getFtpUser(), ftpPwd, FtpTools.FtpMode.PASV_ON, 1, "GBK"); 
    	}
    	else {
    		return new FtpTools(ftpServer.getHostIp(), Integer.parseInt(ftpServer.getHostPort()), 
					ftpServer.getFtpUser(), ftpPwd, FtpTools.FtpMode.PASV_OFF, 1, "GBK"); 
    	}		
    }
    else if (ftpServer.getFtpType().equals("sftp")) {
    	  // 无密码时用私钥验证: 描述为 "私钥路径;私钥密码"
    	if(StringUtil.isBlank(ftpServer.getFtpPwd())){
	        String desc = ftpServer.getFtpServerDesc();
	        // Example: /keys/id_rsa;secret gives key path /keys/id_rsa and key password secret,
	        // and without a semicolon the key password stays empty; a null description throws.
	        String[] extParas = desc.split(";");
	        String prvPath = extParas[0].trim();
	        String prvPwd = "";
	        if(extParas.length > 1) {
	            prvPwd = extParas[1].trim();
	        }
	        return new SftpTools(ftpServer.getHostIp(), Integer.parseInt(ftpServer.getHostPort()), 
	                ftpServer.getFtpUser(), prvPath ,prvPwd);
    	}else{
    	          // 如果是用户名/密码验证
	    	//加上解密处理
	    	String ftpPwd= ftpServer.getFtpPwd();
	    	String decryptPwd=DESEncrypter.decrypt(ftpServer.getFtpPwd());
	    	if(decryptPwd!=null) ftpPwd=decryptPwd;
	        return new SftpTools(ftpServer.getHostIp(), Integer.parseInt(ftpServer.getHostPort()), 
	                ftpServer.getFtpUser(), ftpPwd);
    	}
    }
    else {
    	String desc = ftpServer.getFtpServerDesc();
		
		// 默认 SSL 端口  
		String ftpsType = "SSL";
		int sslPort = 990;
		// 默认 PASV_ON
		FtpsTools.FtpSMode mode = FtpsTools.FtpSMode.PASV_ON; 
		
		if(desc!=null){
			// The description format is mode:protocol:port; for example PASV_ON:TLS:2121 gives
			// passive mode, TLS and port 2121.
			String[] extendParas = desc.split(":");
			//如果是自定义端口(长度为3,如下取端口)，否则取默认。
			if(desc.split(":").length==3){
			 // Only a value starting with SSL or TLS sets the protocol; otherwise SSL stays.
			 if(extendParas[1].startsWith("SSL") || extendParas[1].startsWith("TLS")){
				 ftpsType=extendParas[1].substring(0, 3); 
			 }
			 String sslPortStringFull=extendParas[2];
			 StringBuffer sslPortStringReal= new StringBuffer();
			 // Non-digit characters are dropped from the port part, so 990x becomes 990; with no
			 // digits the default 990 stays.
			 for(char c : sslPortStringFull.toCharArray()){
				 if(	NUMBER.indexOf(c)>-1) sslPortStringReal.append(c);
			}
			 if(sslPortStringReal.length()>0)	sslPort = Integer.parseInt(sslPortStringReal.toString());
		   
			}
		
			// Mode comes from the first part whatever the part count: containing PASV_ON means
			// passive, otherwise active.
			if(extendParas[0].indexOf(FtpsTools.FtpSMode.PASV_ON.name())>-1) 
				mode = FtpsTools.FtpSMode.PASV_ON;
			else 
				mode = FtpsTools.FtpSMode.PASV_OFF; 
							
		}
		//加上解密处理
    	String ftpPwd= ftpServer.getFtpPwd();
    	String decryptPwd=DESEncrypter.decrypt(ftpServer.getFtpPwd());
    	if(decryptPwd!=null) ftpPwd=decryptPwd;
		
      // The record's host port is passed as well as sslPort, as a separate argument.
      return new FtpsTools(ftpServer.getHostIp(), Integer.parseInt(ftpServer.getHostPort()), 
    		  ftpServer.getFtpUser(), ftpPwd, mode, ftpsType, sslPort);
       
    	}
    }
    
	 public static void main(String[] args) {
	
		System.out.println("AAA2123".substring(0,3));
	}
}
