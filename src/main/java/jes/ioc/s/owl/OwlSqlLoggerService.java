/*
 * Passes each call straight to SqlLoggerMapper, which reads and writes the log rows of grouped SQL
 * runs. OwlSqlOrderService uses selectFaildLogger and delFaildLogger to clear a group's failed
 * entries before rerunning it. The paged query and selectCount take the same condition map, so a
 * page and its total match.
 */
package jes.ioc.s.owl;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.SqlLoggerMapper;
import jes.sys.entity.owl.SqlLogger;
import jes.sys.entity.owl.SqlLoggerKey;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlSqlLoggerService {
	
	@Autowired
	SqlLoggerMapper sqlLoggerMapper;

	public List<SqlLogger> selectAllLoggers(RowBounds rb , Map<String, String> modelMap) {
		return sqlLoggerMapper.selectAllLoggers(rb , modelMap);
	}

	public void insertLogger(String groupId, int sn,String dataDate, String actionDate, String sqlResutl ,String message) {
		sqlLoggerMapper.insertLogger(groupId,sn,dataDate,actionDate,sqlResutl,message);
	}

	/**
	 * Removes the group's rows that the mapper's deleteByResult targets; the only argument is the
	 * group id.
	 */
	public void delFaildLogger(String groupId) {
		sqlLoggerMapper.deleteByResult(groupId);
	}
	
	public List<SqlLogger> selectFaildLogger(String groupId){
		return sqlLoggerMapper.selectFaildLogger(groupId);
	}

	/**
	 * Builds the composite key from group id, sequence number and data date. Returns true only
	 * when the mapper reports at least one deleted row.
	 */
	public boolean deleteLogger(String groupId, int sn, String datadate) {
		SqlLoggerKey sqlLoggerKey = new SqlLoggerKey();
		sqlLoggerKey.setGroupId(groupId);
		sqlLoggerKey.setSn(sn);
		sqlLoggerKey.setDatadate(datadate);
		return sqlLoggerMapper.deleteByPrimaryKey(sqlLoggerKey) > 0;
	}
	
	public List<SqlLogger> selectLoggers(String param){
		return sqlLoggerMapper.selectLoggers(param);
	}

	public int selectCount(Map<String, String> modelMap) {
		return sqlLoggerMapper.selectCount(modelMap);
	}

}
