/*
 * Spring MVC controller for impact lookups starting from a table, restricted to requests with
 * f=OWL.0116. Two endpoints pass straight through to TransferExtService, with isReport turned into
 * a boolean by StringUtil.isY. impactReports builds a lazily loaded tree: reports at the root and
 * their indexes one level down, and the isReport flag chooses which service queries supply each
 * level. The ids of index nodes carry the report, row and column values that getIndexBaseValueInfo
 * takes, and that method builds a two-level tree of BV definitions with their filters underneath.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.TransferExtService;
import jes.pub.model.MapNodeTreeModel;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TransferExtController {
	/**
	 * Supplies every query result; this controller only reshapes the rows into tree nodes.
	 */
	@Autowired
	private TransferExtService transferExtService;
	
	
	/**
	 * 获取转换目标类型(LOG_COL与非LOG_COL关联的转换定义不同)
	 * @param table
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getImpactType.ajax", params = {"f=OWL.0116" })
	public String getImpactType(@RequestParam("table") String table){
		// The returned type string tells the client which kind of transfer definition applies to
		// the table.
		return transferExtService.getImpactType(table);
	}
	
	/**
	 * 根据表获取影响的加工目标（表或列）
	 * @param table
	 * @param isReport
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getImpactTables.ajax", params = {"f=OWL.0116" })
	public List<Map<String, String>> listImpactTable(
			@RequestParam("table") String table,
			@RequestParam("isReport") String isReport){
		return transferExtService.listImpactTable(table, StringUtil.isY(isReport));
	}
	
	/**
	 * Called once for the root, with node blank or "root", and again with node set to a report id
	 * whenever a non-leaf report node is expanded.
	 */
	@ResponseBody
	@RequestMapping(value = "getImpactReports.ajax", params = {"f=OWL.0116" })
	public TreeModel impactReports(
			@RequestParam("table") String table,
			@RequestParam("node") String node,
			@RequestParam("isReport") String isReport){
		TreeModel treeModel = new TreeModel();
		// 树的创建
		if(StringUtil.isBlank(node) || "root".equals(node)){   // 创建根节点
			List<Map<String, Object>> reports;
			if(StringUtil.isY(isReport))	// 非日志列逻辑
				reports = transferExtService.getReport(table);
			else 
				reports = transferExtService.listImpactReport(table);
			// Each report becomes a non-leaf node whose id is its REPORT_ID, so expanding it sends
			// that id back as node.
			for(Map<String, Object> report : reports){
				TreeNodeModel treeNode = new TreeNodeModel();
				String reportId = (String) report.get("REPORT_ID");
				String reportName = (String) report.get("REPORT_NAME");
				treeNode.setId(reportId);
				treeNode.setText(StringUtil.idNameText(reportId, reportName));
				treeNode.setLeaf(false);
				treeNode.setIconCls("report-icon");
				treeModel.addNode(treeNode, null);
			}
		}else{  // 创建二级节点
			List<Map<String, Object>> indexs;
			if(StringUtil.isY(isReport))	// 非日志列逻辑
				indexs = transferExtService.listBvReportIndex(table);
			else 
				indexs = transferExtService.listImpactReportIndex(node, table);
			for(Map<String, Object> index : indexs){
				TreeNodeModel treeNode = new TreeNodeModel();
				String reportId = (String) index.get("REPORT_ID");
				String rowId = (String) index.get("INDEX_ROW_ID");
				String colId = (String) index.get("INDEX_COL_ID");
				String rowName = (String) index.get("ROW_NAME");
				String colName = (String) index.get("COL_NAME");
				// Joins the three keys with #, e.g. report R1, row 3 and column 5 give R1#3#5,
				// matching the three parameters of getIndexBaseValueInfo.
				treeNode.setId(reportId+"#"+rowId+"#"+colId);
				treeNode.setText(rowName+"."+colName);
				treeNode.setLeaf(true);
				treeNode.setIconCls("index-icon");
				treeModel.addNode(treeNode, null);
			}
		}
		return treeModel;
	}
	
	/**
	 * 获取指标的影响信息(取BV定义、BV过滤条件)
	 * @param reportId
	 * @param rowId
	 * @param colId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getIndexBaseValueInfo.ajax", params = {"f=OWL.0116" })
	public MapNodeTreeModel getIndexBaseValueInfo(
			@RequestParam("reportId") String reportId,
			@RequestParam("rowId") String rowId,
			@RequestParam("colId") String colId
			){
		// Nodes are keyed by the "id" entry of each node map, and parents are found through that
		// key.
		MapNodeTreeModel treeModel = new MapNodeTreeModel("id");
		// 添加BV信息
		List<Map<String, Object>> bvList = transferExtService.listIndexBaseValueInfo(reportId, rowId, colId);
		for(Map<String, Object> map : bvList){
			Map<String, Object> node = new HashMap<String, Object>();
			String id = (String) map.get("BV_INFO_ID");
			node.put("id", id);
			node.put("baseValueName", map.get("BASE_VALUE_NAME"));
			node.put("tableField", map.get("SOURCE_TABLE"));
			node.put("fieldValue", map.get("SOURCE_FIELD"));
			node.put("calcOperater", map.get("CALC_OPERATER"));
			node.put("leaf", false);
			node.put("iconCls", "indexes-icon");
			// BV definitions go in as top-level, non-leaf nodes before any filter is added.
			treeModel.addNode(node, null);
		}
		
		// 添加BV过滤信息
		List<Map<String, Object>> bvfList = transferExtService.listIndexBaseValueFilter(reportId, rowId, colId);
		for(Map<String, Object> map : bvfList){
			Map<String, Object> node = new HashMap<String, Object>();
			String id = (String) map.get("BV_FILTER_ID");
			String pid = (String)map.get("BV_INFO_ID");
			node.put("id", id);
			node.put("baseValueName", map.get("BASE_VALUE_NAME"));
			node.put("tableField", map.get("FIELD_ID"));
			node.put("fieldValue", map.get("FIELD_VALUE"));
			node.put("leaf", true);
			node.put("iconCls", "filter-icon");
			// Each filter is hung under the node whose id equals its BV_INFO_ID, which is why the
			// BV nodes are added first.
			treeModel.addNode(node, pid);
		}
		return treeModel;
	}
}
