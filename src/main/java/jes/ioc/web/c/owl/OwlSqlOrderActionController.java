/*
 * Exposes HTTP endpoints, each gated by the f=OWL.0120 parameter, for a page that manages SQL
 * order records and their execution logs. A page request merges a classpath script template into
 * the model. The ajax endpoints delegate to OwlSqlOrderService and OwlSqlLoggerService and return
 * the results as response bodies. List endpoints pair a total count with a start/limit page so a
 * paging grid can show both. The delete endpoints take either one key or comma-separated parallel
 * key lists, and delete entry by entry.
 */
package jes.ioc.web.c.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.OwlSqlLoggerService;
import jes.ioc.s.owl.OwlSqlOrderService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.sys.entity.owl.SqlOrder;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlSqlOrderActionController {
	
	@Autowired
	OwlSqlOrderService owlsqlOrderService;

	@Autowired
	OwlSqlLoggerService owlSqlLoggerService;

	@RequestMapping(value = "owlSQLOrder.do", params = "f=OWL.0120")
	public String forOwlSqlOrder(ModelMap mm) {
		mm.put("", "");
		// The template is merged against this same ModelMap, so it can read only entries put
		// before this call; the merged text goes to the nojspDownload view under content.
		mm.put("content",TextTemplateUtil.mergingByClassPath(
				"vm/owl/owlSqlOrder.js", mm));
		return "nojspDownload";
	}


	@ResponseBody
	@RequestMapping(value = "executeSql.ajax", params = "f=OWL.0120")
	public Map<String, Object> executeSql(@RequestParam("groupId") String groupId,
			@RequestParam("dataDate") String dataDate) {
		return owlsqlOrderService.executeSql(groupId, dataDate);
	}

	@ResponseBody
	@RequestMapping(value = "addSqlOrder.ajax", params = "f=OWL.0120")
	public EasyResult4FormSubmit addSqlOrder(SqlOrder sqlOrder) {
	
		return owlsqlOrderService.addSqlOrder(sqlOrder);
	}

	@ResponseBody
	@RequestMapping(value = "updateSqlOrder.ajax", params = "f=OWL.0120")
	public EasyResult4FormSubmit updateSqlOrder(SqlOrder sqlOrder) {
	
		return owlsqlOrderService.updateSqlOrder(sqlOrder);
	}

	@ResponseBody
	@RequestMapping(value = "getActionSqlList.ajax", params = "f=OWL.0120")
	public Map<String, Object> sqlList(@RequestParam("start") int start,
			@RequestParam("limit") int limit) {
		// total comes from an unfiltered count, while start is the row offset and limit the page
		// size for selectAllSql.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", owlsqlOrderService.selectCount());
		map.put("sqlList", owlsqlOrderService.selectAllSql(start, limit));
		return map;

	}
	

	@ResponseBody
	@RequestMapping(value = "getLoggerList.ajax", params = "f=OWL.0120")
	public Map<String, Object> loggerList(@RequestParam Map<String, String> modelMap,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// modelMap holds every request parameter, including start, limit and f, and is passed as
		// the filter to both the count and the paged select; RowBounds skips start rows and
		// returns at most limit.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", owlSqlLoggerService.selectCount(modelMap));
		map.put("loggerList", owlSqlLoggerService.selectAllLoggers(
				new RowBounds(start, limit), modelMap));
		return map;
	}

	@ResponseBody
	@RequestMapping(value = "deleteSql.ajax", params = "f=OWL.0120")
	public boolean deleteSql(@RequestParam("groupId") String groupId,
			@RequestParam("sn") String sn) {
		// A comma in groupId switches to batch mode: groupId and sn are split into parallel lists
		// and element i of each forms one key, e.g. groupId A,B with sn 1,2 deletes (A,1) then
		// (B,2).
		if (groupId.contains(",")) {
			String[] groupIds = groupId.split(",");
			String[] sns = sn.split(",");
			List<String> groupIdlist = new ArrayList<String>();
			List<String> snlist = new ArrayList<String>();
			Boolean result = true;
			// Indexing follows groupIds, so extra sn entries are ignored and too few throw
			// ArrayIndexOutOfBoundsException here, before any delete has run.
			for (int i = 0; i < groupIds.length; i++) {
				groupIdlist.add(groupIds[i]);
				snlist.add(sns[i]);
			}

			for (int i = 0; i < groupIdlist.size(); i++) {
				String groupIdStemp = groupIdlist.get(i);
				int snStemp = Integer.parseInt(snlist.get(i));
				// Deletes run one at a time, and the first false result ends the batch, leaving
				// earlier deletions in place; a non-numeric sn throws NumberFormatException
				// partway through in the same way.
				result = owlsqlOrderService.deleteSql(groupIdStemp, snStemp);
				if (!result) {
					return result;
				}
			}
			return result;
		}
		// Single-key path: sn must parse as one integer, so a comma-separated sn with a comma-free
		// groupId throws NumberFormatException.
		return owlsqlOrderService.deleteSql(groupId, Integer.parseInt(sn));
	}

	@ResponseBody
	@RequestMapping(value = "deleteLogger.ajax", params = "f=OWL.0120")
	public boolean deleteLogger(@RequestParam("groupId") String groupId, @RequestParam("sn") String sn,
								@RequestParam("datadate") String datadate) {
		// Same batch rule as deleteSql with a third parallel list: groupId, sn and datadate are
		// split on commas, aligned by index and deleted in order until one returns false.
		if (groupId.contains(",")) {
			String[] groupIds = groupId.split(",");
			String[] sns = sn.split(",");
			String[] datadates = datadate.split(",");
			List<String> groupIdlist = new ArrayList<String>();
			List<String> snlist = new ArrayList<String>();
			List<String> datadatelist = new ArrayList<String>();
			Boolean result = true;
			for (int i = 0; i < groupIds.length; i++) {
				groupIdlist.add(groupIds[i]);
				snlist.add(sns[i]);
				datadatelist.add(datadates[i]);
			}

			for (int i = 0; i < groupIdlist.size(); i++) {
				String groupIdStemp = groupIdlist.get(i);
				int snStemp = Integer.parseInt(snlist.get(i));
				String datadateStemp = datadatelist.get(i);
				result = owlSqlLoggerService.deleteLogger(groupIdStemp, snStemp, datadateStemp);
				if (!result) {

					return result;
				}
			}
			return result;
		}
		return  owlSqlLoggerService.deleteLogger(groupId, Integer.parseInt(sn), datadate);
	}
}
