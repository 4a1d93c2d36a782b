/*
 * Serves a page and AJAX endpoints for browsing the Kettle transformation and step log tables.
 * ViewPage reads both tables in full and turns selected columns into two JSON arrays, each headed
 * by an "all" entry. It merges them into a JavaScript template. The two list endpoints build a
 * filtered, paged SELECT through JdbcUtil and run it on the shared JdbcTemplate from
 * JdbcSupportDAO, mapping each row to a map of strings and formatted dates. getKettleLogField
 * fetches the LOG_FIELD text of one transformation run, matched on all its listed columns.
 */
package jes.ioc.web.c.owl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlKettleController {

	/**
	 * Mapped only when the request carries f=OWL.0108. The merged script text goes into the model
	 * as content and the nojsp view name is returned. Both JSON strings are rebuilt on each call,
	 * so every page load reads the two log tables in full.
	 */
	@RequestMapping(value = "owlKettleLogger.do", params = "f=OWL.0108")
	public String ViewPage(ModelMap modelMap, ModelMap mp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("allKettleTask", getKettle());
		map.put("allKettleStepTask", getKettleStep());
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlKettleLogger.js", map));
		return  "nojsp";
	}
	
	/**
	 * Reads every row of kettle_trans_log and returns a JSON array of {idBatch, transname,
	 * startdate}. The first element has an empty idBatch and startdate and carries the label for
	 * all tasks, so an empty table still yields a one-element array.
	 */
	public String getKettle(){
		String sql="select * from kettle_trans_log";
		List<Map<String,Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		List<HashMap<String,Object>> result = new LinkedList<HashMap<String,Object>>();
		HashMap<String,Object> hm=new HashMap<String,Object>();
		hm.put("idBatch","");
		hm.put("transname", "所有任务");
		hm.put("startdate","");
		result.add(hm);
		for(Map<String,Object> kettleTransLog :list){
			HashMap<String, Object> hashMap = new HashMap<String,Object>();
			// The upper-case column keys returned by queryForList are renamed to the camel-case
			// keys used in the JSON.
			hashMap.put("idBatch", kettleTransLog.get("ID_BATCH"));
			hashMap.put("transname",kettleTransLog.get("TRANSNAME"));
			hashMap.put("startdate",kettleTransLog.get("STARTDATE"));
			result.add(hashMap);
		}
		return StringUtil.jsonFromObject(result);
	}
	
	
	/**
	 * Has the same shape as getKettle but reads kettle_step_log: each row gives {idBatch,
	 * stepname, value}, with value set to the step name, after a leading entry with an empty
	 * idBatch and stepname labelled for all step tasks. Rows are not de-duplicated, so a step
	 * logged in several batches appears once per row.
	 */
	public String getKettleStep(){
		String sql = "select * from kettle_step_log";
		List<Map<String,Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		List<HashMap<String, Object>> result = new LinkedList<HashMap<String,Object>>();
		HashMap<String, Object> hm=new HashMap<String, Object>();
		hm.put("idBatch","");
		hm.put("stepname","");
		hm.put("value", "所有步骤任务");
		result.add(hm);
		for(Map<String,Object> kettleStepLog :list){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("idBatch", kettleStepLog.get("ID_BATCH"));
			hashMap.put("stepname",kettleStepLog.get("STEPNAME"));
			hashMap.put("value",kettleStepLog.get("STEPNAME"));
			result.add(hashMap);
		}
		return StringUtil.jsonFromObject(result);
	} 
	
	
	/**
	 * Spring binds start and limit as ints, so a missing or non-numeric value fails the request
	 * before this runs. It also passes every request parameter, start and limit included, as hm.
	 * The rows are returned under KettlelogList with no total count.
	 */
	@RequestMapping(value="getKettlelogList.ajax",params="f=OWL.0108")
	@ResponseBody
	public HashMap<String,Object> getKettlelogListStore(@RequestParam("start")int start,@RequestParam("limit")int limit ,@RequestParam Map<String,String> hm){
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = getKettlelogList(start,limit,hm);
		result.put("KettlelogList",list);
		return result;
	}
	
	
	/**
	 * Builds the query in a fixed order: conditions from makeSqlCondition, then the optional
	 * LOGDATE range as bound parameters, then newest-first ordering, then database-specific paging
	 * from offset and limit.
	 */
	private List<Map<String,Object>> getKettlelogList(int offset,int limit,Map<String, String> conditionMap){
		// LOGDATE is removed so makeSqlCondition never receives it, and the date window is applied
		// only through LOGDATE_START and LOGDATE_END below. This changes the caller's parameter
		// map.
		conditionMap.remove("LOGDATE");
		String source = "select ID_BATCH, CHANNEL_ID, TRANSNAME, "	+ "STATUS, ERRORS, STARTDATE, ENDDATE, LOGDATE from kettle_trans_log where (1=1)";
		String sql = JdbcUtil.makeSqlCondition(conditionMap, source);
		
		ArrayList<Object> args = new ArrayList<Object>();
		String startDate = conditionMap.get("LOGDATE_START");
		if(!StringUtil.isEmpty(startDate))
		{
			sql = sql + " and LOGDATE>=? ";
			// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss with an optional fraction and
			// throws IllegalArgumentException otherwise. The args list is filled in the same order
			// as the ? markers are appended.
			args.add(Timestamp.valueOf(startDate));
		}
		String endDate = conditionMap.get("LOGDATE_END");
		if(!StringUtil.isEmpty(endDate))
		{
			sql = sql + " and LOGDATE<=? ";
			args.add(Timestamp.valueOf(endDate));
		}
		// The ordering is appended before getPagingSQL so the page of offset/limit rows is cut
		// from the newest-first sequence.
		sql = sql + " ORDER BY LOGDATE DESC ";
		sql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, offset, limit);
		// The string returned by SafeUtil.executeQuietly for the sql binding is the query that
		// runs. args fills the zero, one or two LOGDATE placeholders.
		return JdbcSupportDAO.getJdbcTemplate().query((String) SafeUtil.executeQuietly("sql", new Object[]{"sql", sql}), new RowMapper<Map<String,Object>>() {

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map<String,Object> m = new HashMap<String, Object>();
				// A new SimpleDateFormat is created for each row, and each timestamp is rendered
				// as text in the pattern yyyy-MM-dd HH:mm:ss.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Columns are read by position, so they must stay in the select-list order, from 1
				// ID_BATCH through 8 LOGDATE.
				m.put("ID_BATCH", rs.getString(1));
				m.put("CHANNEL_ID", rs.getString(2));
				m.put("TRANSNAME", rs.getString(3));
				m.put("STATUS", rs.getString(4));
				m.put("ERRORS", rs.getString(5));
				m.put("STARTDATE", dateFormat.format(rs.getTimestamp(6)));
				m.put("ENDDATE", dateFormat.format(rs.getTimestamp(7)));
				m.put("LOGDATE", dateFormat.format(rs.getTimestamp(8)));
				return m;
			}
		}, args.toArray());
	}
	
	
	/**
	 * Mapped on f=OWL.0109, not the OWL.0108 used by the other Kettle endpoints. It returns the
	 * page under KettleSteplogList with no total count.
	 */
	@RequestMapping(value="getKettleSteplogList.ajax",params="f=OWL.0109")
	@ResponseBody
	public HashMap<String,Object> getKettleSteplogListStore(@RequestParam("start")int start,@RequestParam("limit")int limit ,@RequestParam Map<String,String> hm){
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = getKettleSteplogList(start,limit,hm);
		result.put("KettleSteplogList",list);
		return result;
	}
	
	/**
	 * Follows the same pattern as getKettlelogList but with no date range, no bound parameters and
	 * no ORDER BY, so all filtering comes from makeSqlCondition over the whole parameter map.
	 */
	private List<Map<String,Object>> getKettleSteplogList(int offset,int limit,Map<String, String> conditionMap){
		String source = "select ID_BATCH, CHANNEL_ID, LOG_DATE, TRANSNAME, STEPNAME,STEP_COPY,LINES_READ," +
				"LINES_WRITTEN,LINES_UPDATED, LINES_INPUT, LINES_OUTPUT, LINES_REJECTED, ERRORS from kettle_step_log where (1=1) ";
		
		String sql = JdbcUtil.makeSqlCondition(conditionMap, source);
		sql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, offset, limit);
		return JdbcSupportDAO.getJdbcTemplate().query((String) SafeUtil.executeQuietly("sql", new Object[]{"sql", sql}), new RowMapper<Map<String,Object>>() {

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map<String,Object> m = new HashMap<String, Object>();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				m.put("ID_BATCH", rs.getString(1));
				m.put("CHANNEL_ID", rs.getString(2));
				// LOG_DATE is the third column here and the only timestamp that gets formatted.
				// The line counters and ERRORS are returned as strings.
				m.put("LOG_DATE", dateFormat.format(rs.getTimestamp(3)));
				m.put("TRANSNAME", rs.getString(4));
				m.put("STEPNAME", rs.getString(5));
				m.put("STEP_COPY", rs.getString(6));
				m.put("LINES_READ", rs.getString(7));
				m.put("LINES_WRITTEN", rs.getString(8));
				m.put("LINES_UPDATED", rs.getString(9));
				m.put("LINES_INPUT", rs.getString(10));
				m.put("LINES_OUTPUT", rs.getString(11));
				m.put("LINES_REJECTED", rs.getString(12));
				m.put("ERRORS", rs.getString(13));
				return m;
			}
		});
	}
	
	
	/**
	 * All eight parameters are required, and the three dates must be in Timestamp.valueOf form.
	 * The row is matched on all eight columns at once, so each value must equal the stored one
	 * exactly, timestamps included.
	 */
	@RequestMapping(value="getKettleLogField.ajax",params="f=OWL.0108")
	@ResponseBody
	public String getKettleLogField(@RequestParam("idBatch") String idBatch, 
									@RequestParam("channelId") String channelId,
									@RequestParam("transname") String transname,
									@RequestParam("status") String status,
									@RequestParam("errors") String errors,
									@RequestParam("startdate") String startdate,
									@RequestParam("enddate") String enddate,
									@RequestParam("logdate") String logdate){
		String sql="select LOG_FIELD from kettle_trans_log where ID_BATCH=? and CHANNEL_ID=? and TRANSNAME=? and STATUS=? and ERRORS=? and STARTDATE=? and ENDDATE=? and LOGDATE=?";
		String s = JdbcSupportDAO.queryForClob(sql,new Object[]{idBatch,channelId,transname,status,errors,Timestamp.valueOf(startdate),Timestamp.valueOf(enddate),Timestamp.valueOf(logdate)});
		return s;
	}
	
}
