/*
 * A thin service over the FTP server mapper that forwards each call unchanged. It offers lookup by
 * key, selective insert and update, a paged listing with a count, delete by id, and a full unpaged
 * list.
 */
package jes.ioc.s.owl;

import java.util.List;

import jes.ioc.dao.owl.OwlFtpServerMapper;
import jes.sys.entity.owl.OwlFtpServer;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlFtpServerService {

	@Autowired
    private OwlFtpServerMapper ftpServerMapper;

	public OwlFtpServer selectByPrimaryKey(String ftpServerId) {
		OwlFtpServer ftpServer = ftpServerMapper.selectByPrimaryKey(ftpServerId);
		return ftpServer;
	}

	public int insert(OwlFtpServer ftpServer) {
		return ftpServerMapper.insertSelective(ftpServer);
	}

	public int update(OwlFtpServer ftpServer) {
		return ftpServerMapper.updateByPrimaryKeySelective(ftpServer);
	}

	public List<OwlFtpServer> getftpServerByPage(int start, int limit) {
		// start is an offset and limit a page size, so start=0 with limit=15 returns the first
		// fifteen rows.
		return ftpServerMapper.getftpServerByPage(new RowBounds(start,limit));
	}

	public int getCount() {
		return ftpServerMapper.getcount();
	}

	public int removeftpServer(String fId) {
		return ftpServerMapper.deleteByPrimaryKey(fId);
	}

	/**
	 * No RowBounds is passed here, unlike getftpServerByPage, so the whole result of the mapper
	 * query is returned.
	 */
	public List<OwlFtpServer> getFtpServerData(){
		return ftpServerMapper.getFtpServerData();
	}
}
