/*
 * Keeps ordered SQL statements per group and runs them for a data date. executeSql loads the
 * group's statements, clears the group's failed logs, and reads which sequence numbers already
 * succeeded for that date from owl_order_logger. It then runs the rest in order after changeVar
 * fills their date placeholders, writing one log row per attempt. The first failure ends the run;
 * because successful statements are skipped, a later call resumes at the failed one. The remaining
 * methods pass list, count and key-based insert, update and delete calls to SqlOrderMapper.
 */
package jes.ioc.s.owl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.SqlOrderMapper;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.SqlLogger;
import jes.sys.entity.owl.SqlOrder;
import jes.sys.entity.owl.SqlOrderKey;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OwlSqlOrderService {
	
	private static final Logger logger = Logger.getLogger(OwlSqlOrderService.class);
	
	@Autowired
	SqlOrderMapper sqlOrderMapper;
	
	@Autowired
	OwlSqlLoggerService owlSqlLoggerService;
	
	/**
	 * RowBounds takes start as the row offset and limit as the row count.
	 */
	public List<SqlOrder> selectAllSql(int start,int limit){
		return sqlOrderMapper.selectAllSql(new RowBounds(start,limit));
	}
	
	public int selectCount(){
		return sqlOrderMapper.selectCount();
	}
	
	public List<SqlOrder> selectSqlByGroupId(String groupId){
		return sqlOrderMapper.selectSqlByGroupId(groupId);
	}
	
	/**
	 * Fills date placeholders in the statement. "date" is the data date itself. d_s_nm, d_s_jm and
	 * d_s_ym take the data date of the previous period under frequency types "Y", "Q" and "M".
	 * d_b_bn takes the current period's date under type "H", with no prev call.
	 */
	public String changeVar(String actionSql , String dataDate){
		Map<String, String> datemap = new HashMap<String, String>();
		datemap.put("date", dataDate);
		datemap.put("d_s_nm", Frequence.getInstance(dataDate, FrequenceType.getTypeByString("Y")).prev().getDataDate());
		datemap.put("d_s_jm", Frequence.getInstance(dataDate, FrequenceType.getTypeByString("Q")).prev().getDataDate());
		datemap.put("d_s_ym", Frequence.getInstance(dataDate, FrequenceType.getTypeByString("M")).prev().getDataDate());
		datemap.put("d_b_bn", Frequence.getInstance(dataDate, FrequenceType.getTypeByString("H")).getDataDate());
		actionSql = StringUtil.makeTruthString(actionSql, datemap);
		return actionSql;
		
	}
	
	public Map<String,Object> executeSql(String groupId , String dataDate){
		Map<String,Object> result = new HashMap<String, Object>();
		List<SqlOrder> sqlList = selectSqlByGroupId(groupId);
		
		// Success rows for this group and date; the loop checks the result by the statement's
		// sequence number as text.
		String scSql = "select SN,GROUP_ID from owl_order_logger where GROUP_ID=? and DATADATE=?";
		String logSql = "insert into owl_order_logger (GROUP_ID,SN,ACTION_DATE,MESSAGE,SQL_RESULT,DATADATE) values(?,?,?,?,?,?)";
		
		List<SqlLogger> faildLoggerList = owlSqlLoggerService.selectFaildLogger(groupId);
		if(faildLoggerList.size()!=0){
			owlSqlLoggerService.delFaildLogger(groupId);
		}
		/*
		 * 
		 *  日志数据优化：存在的日志不再重复记录
		 * 		1.执行前，删除上次所有失败的日志
		 *  	2.执行后，更新所有成功的SQL日志
		 *  			成功的日志一直保留，所有的失败日志,每次执行都会被删除然后重新记录
		 */
		Map<String,String> successMap = JdbcSupportDAO.queryForValueMapBy2Column(scSql, new Object[]{groupId, dataDate});
		
		String actionSql = "";
		String actionDate = "";
		String sn = "";
		for(Iterator<SqlOrder> i = sqlList.iterator();i.hasNext();){
			SqlOrder sqltemp = i.next();
			actionSql = changeVar(sqltemp.getActionSql(),dataDate);
			sn = sqltemp.getSn()+"";
			// A non-empty entry means this statement already succeeded for this group and date, so
			// it is not run or logged again.
			if(!StringUtil.isEmpty(successMap.get(sn))) continue;
			
			JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
			
			try{
			// The statement runs through SafeUtil.executeQuietly, which gets the expression text
			// plus name/value pairs binding jdbcTemplate and actionSql. Any exception thrown here
			// is treated as a failure by the catch below.
			SafeUtil.executeQuietly("jdbcTemplate.execute(actionSql);",
					new Object[] { "jdbcTemplate" ,jdbcTemplate ,"actionSql",actionSql});
			
			actionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// A success row has an empty message; the following runs skip it through successMap.
			jdbcTemplate.update(logSql,new Object[]{groupId,sn,actionDate,"","success",dataDate});
			}catch(Exception e){
				actionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				// The error message is cut to 300 by safeCut before storing. Returning right after
				// means later statements in the group are not attempted.
				jdbcTemplate.update(logSql,new Object[]{groupId,sn,actionDate,StringUtil.safeCut(e.getMessage(), 300),"faild",dataDate});
				logger.error("executeSql(String) - sqltemp="+sqltemp+", actionSql="+actionSql+", e="+e);
				result.put("success", "false");
				return result;
			}
		}
		// "true" means every statement not yet logged as successful ran without error, including
		// the case where none were left.
		result.put("success", "true");
		return result;
	}
	
	public Boolean deleteSql(String groupId , int sn){
		SqlOrder sqlOrder = new SqlOrder();
		sqlOrder.setGroupId(groupId);
		sqlOrder.setSn(sn);
		// True only when at least one row was deleted for the group id and sequence number.
		return sqlOrderMapper.deleteByPrimaryKey(sqlOrder) > 0;
	}
	
	public EasyResult4FormSubmit addSqlOrder(SqlOrder sqlOrder){
		String groupId = sqlOrder.getGroupId();
		int sn = sqlOrder.getSn();
		SqlOrderKey sqlOrderKey = new SqlOrderKey();
		sqlOrderKey.setGroupId(groupId);
		sqlOrderKey.setSn(sn);
		// A duplicate group id and sequence number returns a failure result instead of inserting.
		// The check and the insert are separate mapper calls.
		if(selectByKey(sqlOrderKey)!=null){
			return new EasyResult4FormSubmit(false,"添加失败");
		}
		sqlOrderMapper.insert(sqlOrder);
		return new EasyResult4FormSubmit(true,"添加成功");
	}
	
	public SqlOrder selectByKey(SqlOrderKey key) {
		return sqlOrderMapper.selectByKey(key);
	}

	public EasyResult4FormSubmit updateSqlOrder(SqlOrder sqlOrder){
		// A zero row count means no row had this primary key, reported as a failure.
		int result = sqlOrderMapper.updateByPrimaryKey(sqlOrder);
		if(result > 0){
			return new EasyResult4FormSubmit(true,"修改成功");
		}else{
			return new EasyResult4FormSubmit(false,"修改失败");
		}
	}
}
