/*
 * Spring MVC endpoints for managing named SQL lists, the SQL entries inside each list, and their
 * execution log records. Each mapping matches only when the request also carries f=OWL.0115. The
 * two page entries merge a classpath script template with the model, store the result under
 * "jsContent" and return the "nojsp4js" view; the ajax endpoints return their values as response
 * bodies. Almost all work goes through SqlListService, except getSqlList, which queries
 * owl_sql_list itself through the JdbcTemplate from JdbcSupportDAO.
 */
package jes.ioc.web.c.owl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.SqlListService;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.OwlSqlDetailsWithBLOBs;
import jes.utils.SafeUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SqlListController {
	@Autowired
	private SqlListService sqlListService;
	
	/**
	 * 入口--sql列表
	 * @param mm
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "sqlList.do",params="f=OWL.0115")
	public String sqlList(ModelMap mm) throws UnsupportedEncodingException{
		mm.put("", "");
		// The template is merged with the model as it stands now, so anything the script needs
		// must be put into mm before this call.
		String content = TextTemplateUtil.mergingByClassPath("vm/owl/sqlList.js", mm);
		mm.put("jsContent", content);
		return "nojsp4js";
	}
	
	/**
	 * 入口--sql执行记录
	 * @param mm
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "sqlListLogger.do",params="f=OWL.0115")
	public String sqlListLogger(ModelMap mm) throws UnsupportedEncodingException{
		//返回sql列表
		mm.put("sqlList", sqlListService.getSqlList());
		//返回执行结果
		mm.put("sqlResults", sqlListService.getSqlResults());
		// sqlList and sqlResults are added first so the merged script can use them.
		String content = TextTemplateUtil.mergingByClassPath("vm/owl/sqlListLogger.js", mm);
		mm.put("jsContent", content);
		return "nojsp4js";
	}
	
	/**
	 * 获取sql列表
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getSqlList.ajax",params="f=OWL.0115")
	public Map<String, Object> getSqlList(@RequestParam("selectname") String selectname){
		Map<String, Object> result = new HashMap<String, Object>();
		// The trailing space is what separates the table name from the "where" clause appended
		// below.
		String sql = "SELECT LIST_NAME ,LIST_ID, LIST_DESC FROM owl_sql_list ";
		List<Object> args = new ArrayList<Object>();
		// An empty name returns every list. Otherwise the name is trimmed and wrapped in wildcards
		// for a substring match, e.g. " abc " becomes "%abc%", and it is bound as a parameter
		// rather than joined into the SQL text.
		if(selectname !=null && !"".equals(selectname)){
			sql += "where LIST_NAME like ?";
			args.add("%"+selectname.trim()+"%");
		}
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		// With no filter, args is empty, so the query runs with no bind values.
		List<Map<String, Object>> scriptList = jdbcTemplate.queryForList(sql, args.toArray());
		result.put("scriptList", scriptList);
		return result;
	}
	
	/**
	 * 新建sql列表
	 * @param listName
	 * @param listDesc
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "addSqlList.ajax",params="f=OWL.0115")
	public ResultMsg addSqlList(@RequestParam("listName") String listName,@RequestParam("listDesc") String listDesc){
		return sqlListService.addSqlList(listName,listDesc);
	}
	
	/**
	 * 删除sql列表
	 * @param listId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "delSqlList.ajax",params="f=OWL.0115")
	public ResultMsg delSqlList(@RequestParam("listId") String listId){
		return sqlListService.delSqlList(listId);
	}
	
	/**
	 * 获取sql
	 * @param listId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getSqls.ajax",params="f=OWL.0115")
	public List<OwlSqlDetailsWithBLOBs> getSqls(@RequestParam("listId") String listId){
		return sqlListService.getSqls(listId);
	}
	
	/**
	 * Adds an SQL entry to a list; all six request parameters are required. The service takes
	 * sqlId before sql, which is not the order of this method's parameters, so keep the call in
	 * step if either signature changes.
	 */
	@ResponseBody
	@RequestMapping(value = "addSql.ajax",params="f=OWL.0115")
	public ResultMsg addSql(@RequestParam("listId") String listId,@RequestParam("sql") String sql,
			@RequestParam("precondition") String precondition,@RequestParam("preSql") String preSql,
			@RequestParam("sqlId") String sqlId,@RequestParam("sort") String sort){
		return sqlListService.addSql(listId,sqlId,sql,precondition,preSql,sort);
	}
	
	@ResponseBody
	@RequestMapping(value = "delSql.ajax",params="f=OWL.0115")
	public ResultMsg delSql(@RequestParam("listId") String listId,@RequestParam("sqlId") String sqlId){
		return sqlListService.delSql(listId,sqlId);
	}
	
	@ResponseBody
	@RequestMapping(value = "getLoggerList.ajax",params="f=OWL.0115")
	public Map<String, Object> loggerList(@RequestParam Map<String, String> modelMap,
			@RequestParam("start") int start, @RequestParam("limit") int limit){
		// The filter map holds every request parameter, start and limit included, and the same map
		// drives both the total count and the page query. RowBounds skips start rows and returns
		// at most limit rows, e.g. start=20, limit=10 gives rows 21 to 30.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", sqlListService.selectCount(modelMap));
		map.put("loggerList",sqlListService.selectAllLoggers(new RowBounds(start,limit), modelMap));
		return map;
	}
	
	@ResponseBody
	@RequestMapping(value = "deleteLogger.ajax",params="f=OWL.0115")
	public boolean deleteLogger(@RequestParam("listId") String listId,@RequestParam("sqlId") String sqlId
			,@RequestParam("datadate") String datadate){
		return sqlListService.deleteLogger(listId,sqlId,datadate);
	}
	
}
