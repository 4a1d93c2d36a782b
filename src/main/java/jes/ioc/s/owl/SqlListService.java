/*
 * Maintains SQL lists, the statements they contain and their execution log rows through one
 * MyBatis mapper per table. addSql and delSql keep the statement-detail table and the
 * list-to-statement relation table in step. executePre evaluates a statement's precondition, and
 * deleteLogger removes log rows either singly or from parallel comma-separated keys. The remaining
 * methods pass straight through to the mappers.
 */
package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlSqlDetailsMapper;
import jes.ioc.dao.owl.OwlSqlListLoggerMapper;
import jes.ioc.dao.owl.OwlSqlListMapper;
import jes.ioc.dao.owl.OwlSqlListRelationMapper;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.OwlSqlDetailsWithBLOBs;
import jes.sys.entity.owl.OwlSqlList;
import jes.sys.entity.owl.OwlSqlListLogger;
import jes.sys.entity.owl.OwlSqlListLoggerKey;
import jes.sys.entity.owl.OwlSqlListRelationKey;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * SQL序列执行Service
 */
@Service
public class SqlListService{
	
	private static final Logger logger = Logger.getLogger(SqlListService.class);
	
	@Autowired
    private OwlSqlListMapper owlSqlListMapper;
	@Autowired
	private OwlSqlDetailsMapper owlSqlDetailsMapper;
	@Autowired
	private OwlSqlListRelationMapper owlSqlListRelationMapper;
	@Autowired
	private OwlSqlListLoggerMapper owlSqlListLoggerMapper;
	
	public void run(String dataDate,String listId) {
	}
	

	/**
     * <p>Description: 单条sql的前置条件执行</p>
     * @param listId 传入sql序列标识
	 * @param sqlId 
	 * @param dataDate 
	 * @param pre 是否需要执行前置条件
	 * @param preSql 前置条件sql语句
     */
	@SuppressWarnings("unchecked")
	public boolean executePre(String listId,String sqlId,String dataDate,String actionDate,String pre,String preSql) {
		// Starts as true, so any pre value other than "1" or "2", including null, means there is
		// no precondition to meet.
		boolean result = true;
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		// In mode "1", preSql is a table name; the check passes only if the schema's table list
		// holds it in all upper or all lower case, so a table stored as "MyTab" never matches.
		if("1".equals(pre)) {
			DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
			String tablesSql = JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), "");
			List<String> sysTable = (List<String>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(tablesSql, String.class);", new Object[]{"jdbcTemplate", jdbcTemplate, "tablesSql", tablesSql});
			if(!sysTable.contains(preSql.toUpperCase())&&!sysTable.contains(preSql.toLowerCase())) {
				result = false;
			}
		}else if("2".equals(pre)) {
			try {
				SafeUtil.executeQuietly("jdbcTemplate.execute(preSql);", new Object[]{"jdbcTemplate", jdbcTemplate, "preSql", preSql});
			} catch (DataAccessException e) {
				logger.error(preSql+"sql的前置条件执行异常", e);
				String endDate = DateUtil.getNowTime();
				owlSqlListLoggerMapper.insertSelective(new OwlSqlListLogger(listId, sqlId, dataDate, actionDate,"sql的前置条件执行异常",StringUtil.getErrorStackString(e),endDate));
				result = false;
			}
		}
		return result;
	}
	
	/**
     * <p>Description: 新增或修改sql序列中的sql</p>
     * @param listId 传入sql序列标识
     */
	public ResultMsg addSql(String listId,String sqlId,String sql,String precondition,String preSql,String sort) {
		// An empty sqlId means a new statement: a UUID is generated, and the relation row is added
		// only if exactly one detail row was inserted.
		if(StringUtil.isEmpty(sqlId)) {
			sqlId = StringUtil.getUUID();
			int i = owlSqlDetailsMapper.insertSelective(new OwlSqlDetailsWithBLOBs(sqlId, sql,preSql,precondition,sort));
			if(i != 1) {
				return ResultMsg.getFailureOnly();
			}else {
				owlSqlListRelationMapper.insertSelective(new OwlSqlListRelationKey(listId, sqlId));
			}
		}else {
			// An update changes only the statement's details and leaves its list relation alone;
			// the update count is not checked before success is returned.
			owlSqlDetailsMapper.updateByPrimaryKeyWithBLOBs(new OwlSqlDetailsWithBLOBs(sqlId, sql,preSql,precondition,sort));
		}
		return ResultMsg.getSuccessOnly();
	}
	/**
     * <p>Description: 删除sql序列中的sql</p>
     * @param listId 传入sql序列标识
     */
	public ResultMsg delSql(String listId,String sqlId) {
		// The statement row is deleted first and its link to this list second; neither delete
		// count affects the success result.
		owlSqlDetailsMapper.deleteByPrimaryKey(sqlId);
		owlSqlListRelationMapper.deleteByPrimaryKey(new OwlSqlListRelationKey(listId, sqlId));
		return  ResultMsg.getSuccessOnly();
	}
	
	public ResultMsg addSqlList(String listName,String listDesc) {
		// The generated list id is not part of the returned result.
		String listId = StringUtil.getUUID();
		owlSqlListMapper.insertSelective(new OwlSqlList(listId, listName, listDesc));
		return ResultMsg.getSuccessOnly();
	}
	
	public ResultMsg delSqlList(String listId) {
		// Removes the list and its relation rows; the statement detail rows themselves are not
		// deleted here.
		owlSqlListMapper.deleteByPrimaryKey(listId);
		owlSqlListRelationMapper.deleteAboutRela(listId);
		return ResultMsg.getSuccessOnly();
	}

	/**
     * <p>Description: 根据sql序列标识查询sql序列明细</p>
     * @param listId 传入sql序列标识
     */
    public List<OwlSqlDetailsWithBLOBs> getSqls(String listId) {
		return owlSqlDetailsMapper.selectSqlsByListId(listId);
	}
    
    public int selectCount(Map<String, String> modelMap) {
		return owlSqlListLoggerMapper.selectCount(modelMap);
	}

	public List<Map<String, Object>> selectAllLoggers(RowBounds rb, Map<String, String> modelMap) {
		return owlSqlListLoggerMapper.selectAllLoggers(rb, modelMap);
	}
	
	public List<Map<String, Object>> getSqlList() {
		return owlSqlListLoggerMapper.getSqlList();
	}

	public List<Map<String, Object>> getSqlResults() {
		return owlSqlListLoggerMapper.getSqlResults();
	}

	/**
	 * A comma in listId switches to batch mode: the three strings are split in parallel, so
	 * "L1,L2", "S1,S2" and "d1,d2" give the keys (L1,S1,d1) and (L2,S2,d2); sqlId and datadate
	 * need at least as many parts as listId or the indexing throws.
	 */
	public boolean deleteLogger(String listId, String sqlId, String datadate) {
		if(listId.contains(",")) {
			String[] listIds = listId.split(",");
			String[] sqlIds = sqlId.split(",");
			String[] datadates = datadate.split(",");
			List<String> listIdlist  = new ArrayList<String>();
			List<String> sqlIdlist  = new ArrayList<String>();
			List<String> datadatelist  = new ArrayList<String>();
			Boolean result = true;
			for(int i = 0; i<listIds.length;i++) {
				listIdlist.add(listIds[i]);
				sqlIdlist.add(sqlIds[i]);
				datadatelist.add(datadates[i]);
			}
			for(int i =0; i< listIdlist.size();i++) {
				String listIdStemp = listIdlist.get(i);
				String sqlIdStemp = sqlIdlist.get(i);
				String datadateStemp = datadatelist.get(i);
				// Stops at the first key that deletes no row and returns false; rows already
				// deleted earlier in the loop are not restored here.
				result = owlSqlListLoggerMapper.deleteByPrimaryKey(new OwlSqlListLoggerKey(listIdStemp,sqlIdStemp,datadateStemp))>0;
				if(!result) {
					return result;
				}
			}
			return result;
		}else {
			 // A single key yields true only when at least one log row was deleted.
			 return owlSqlListLoggerMapper.deleteByPrimaryKey(new OwlSqlListLoggerKey(listId,sqlId,datadate))>0;
		}
	}

}
