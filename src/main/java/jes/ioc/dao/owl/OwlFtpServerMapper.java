/*
 * Create, read, update and delete for FTP server records: lookup, insert, update, delete, a paged
 * list with getcount for its total, and one unpaged list.
 */
package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.OwlFtpServer;

import org.apache.ibatis.session.RowBounds;

/**
 * owl_ftp_server, keyed by FTP_SERVER_ID.
 */
public interface OwlFtpServerMapper {

	OwlFtpServer selectByPrimaryKey(String ftpServerId);

	int insertSelective(OwlFtpServer record);

	int updateByPrimaryKeySelective(OwlFtpServer record);

	/**
	 * RowBounds picks the page, and getcount gives the matching total.
	 */
	List<OwlFtpServer> getftpServerByPage(RowBounds rowBounds);

	int getcount();

	int deleteByPrimaryKey(String ftpServerId);

	/**
	 * All servers, unpaged.
	 */
	List<OwlFtpServer> getFtpServerData();
}
