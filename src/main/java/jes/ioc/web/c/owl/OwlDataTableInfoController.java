/*
 * Spring MVC controller for the data-table information page, and every mapping requires the
 * request parameter f=OWL.0107. It renders the page script and builds a three-level tree of
 * systems and their tables. It also starts table extraction on a background runner and reports its
 * status to pollers through a per-thread cache flag. The paged endpoints pass start and limit to
 * the mapper as RowBounds and pair each page with a count query on the same parameter map,
 * returning params and total. Edits to table names, column names and dictionary keys go straight
 * to the database as parameterized JdbcTemplate updates.
 */
package jes.ioc.web.c.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.owl.OwlTableInfoMapper;
import jes.ioc.s.owl.OwlDataTableInfoService;
import jes.ioc.web.c.dis2.DataFlowController;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.utils.CacheUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlDataTableInfoController {
	
	/**
	 * Used only by the Excel export and vertical-analysis handlers, which log failures here
	 * instead of rethrowing them.
	 */
	private static final Logger logger = Logger
			.getLogger(OwlDataTableInfoController.class);
	
	/**
	 * Serves both as a SYS_LEVEL value of data-table rows and as the DICT_TYPE of the matching
	 * jes_dictionary entries, and it also becomes the id of that level's root node in the tree.
	 */
	final String SOURCE_SYSTEM = "SOURCE_SYSTEM";
	
	/**
	 * The data-mart level is matched by the literal JES_MODEL, both in SYS_LEVEL and in DICT_TYPE,
	 * so this string, not the constant name, must agree with the stored data.
	 */
	final String DATA_SYSTEM = "JES_MODEL";
	
	final String SUB_SYSTEM = "SUB_SYSTEM";
	
	@Autowired
	DictionaryService dictionaryService;
	
	@Autowired
	OwlDataTableInfoService owlDataTableInfoService;
	
	@Autowired
	DataFlowController dataFlowController;
	
	@Autowired
	OwlTableInfoMapper owlTableInfoMapper;
	
	@Autowired
	private AsynRunner asynRunner;

	@RequestMapping(value = "dispatchBefore.do", params = { "f=OWL.0107" })
	public String gotoInstList(ModelMap map) {
		// Both URLs render the same page, so changes to the page setup belong in owlDataTableInfo
		// only.
		return owlDataTableInfo(map);
	}

	/*
	 * 数据表信息--画面初始化
	 */
	@RequestMapping(value = "owlDataTableInfo.do", params = { "f=OWL.0107" })
	public String owlDataTableInfo(ModelMap map) {
		// The order matters: the log-window script is rendered first and stored in hm, so the page
		// template merged next can embed it under the key onlineLogWindow.
		Map<String, Object> hm = new HashMap<String, Object>();
		hm.put("onlineLogWindow",
				TextTemplateUtil.mergingByClassPath(
						"/vm/pub/onlineLogWindow.js", hm));
		map.put("jsContent",
				TextTemplateUtil.mergingByClassPath("vm/owl/owlDataTableInfo.vm", hm));
		// View name of a page shell that takes the generated script from the jsContent model
		// entry.
		return "nojsp4jsWithEcharts";
	}

	@ResponseBody
	@RequestMapping(value = "dis2DataSingleList4js.do", params = { "f=OWL.0107" })
	public Object dis2DataSingleList4js(ModelMap model,
			@RequestParam("ssId") String ssId,
			@RequestParam("flowId") String flowId,
			@RequestParam("stepId") String stepId,
			@RequestParam("templateId") String templateId,
			@RequestParam Map<String, Object> params) {
		// Pure delegation, and params still holds ssId, flowId, stepId and templateId along with
		// every other request parameter, because an un-named @RequestParam Map collects all of
		// them.
		return dataFlowController.dis2DataSingleList4js(model, ssId, flowId,
				stepId, templateId, params);
	}
	
	/**
	 * <p>Description: 获取抽数请求后，后台抽数动作执行执行结果，返回前台</p>
	 * @return
	 */
    @RequestMapping(value = "getRefreshResult.ajax", params = { "f=OWL.0107" })
    @ResponseBody
    public String getDetailInfo(@RequestParam("threadId") String threadId) {
    	// A missing flag also reads as RUNNING, both before the extraction of this threadId has run
    	// and after its flag is cleared.
    	String result = (String) CacheUtil.getCacheValue("OWL", "EXTRACT." + threadId);
    	// Only the exact string END counts as finished, so any other cached value also reads as
    	// RUNNING.
    	if(result != null && "END".equals(result)){
    		return "END";
    	}else{
    		return "RUNNING";
    	}
    }

	/**
	 * <p>Description: 根据前台点击选择表，执行抽数功能</p>
	 * @param map
	 * @param threadId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "extractTable.ajax", params = { "f=OWL.0107" })
	public List<Map<String, Object>> extractTable(@RequestParam final Map<String, String> map, @RequestParam("threadId") final String threadId) {
		// The login is copied on the request thread, keyed by threadId, and then installed on the
		// worker thread, so the service runs with the caller's login even after the request
		// returns.
		final Login login = LoginManager.getLogin().getNewInstanceBeforeNewThread(threadId);
		// The flag is cleared before the work starts, so polling reads RUNNING during
		// extraction. It is set to END once handleAllPartitionDatas returns or throws. Each
		// threadId has its own "OWL"/"EXTRACT.<threadId>" entry.
		CacheUtil.clearCache("OWL", "EXTRACT." + threadId);
		asynRunner.run(new Runnable() {
			public void run() {
				LoginManager.setLogin(login);
				try {
					owlDataTableInfoService.handleAllPartitionDatas(map, threadId);
				} finally {
					CacheUtil.putCache("OWL", "EXTRACT." + threadId, "END");
				}
			}
		});
		
		// Returns at once, before extraction ends, so the client learns of completion only by
		// polling getRefreshResult.ajax with the same threadId.
		return null;
	}
	
	@RequestMapping(value = "getExtractTableTree.ajax", params = { "f=OWL.0107" })
	@ResponseBody
	public TreeModel getExtractTableTree(
			@RequestParam Map<String, String> condition) {
		// The rows carry SYS_LEVEL, SYS_SUBSYSTEM, TABLE_NAME and TABLE_CHINESIZE_NAME, which the
		// grouping and node builders below read.
		List<Map<String, Object>> dataTables = owlDataTableInfoService.getOwlDataTableByCondition(condition);
		List<Map<String, Object>> sourceSystemList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> jesModelList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> subSystemList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> dataTableMap : dataTables) {
			// Each row goes into at most one list, and a row whose SYS_LEVEL is null or matches
			// none of the three constants is left out of the tree.
			String sysLevel = (String) dataTableMap.get("SYS_LEVEL");
			if (SOURCE_SYSTEM.equals(sysLevel)) {
				sourceSystemList.add(dataTableMap);
			}
			if (DATA_SYSTEM.equals(sysLevel)) {
				jesModelList.add(dataTableMap);
			}
			if (SUB_SYSTEM.equals(sysLevel)) {
				subSystemList.add(dataTableMap);
			}
		}
		// Three roots are built in a fixed order: source system, data mart, then message system,
		// each with one child per dictionary entry of that level.
		TreeNodeModel  treeNodeModel1= getSubTreeModel(
				sourceSystemList, SOURCE_SYSTEM, "源系统层");
		TreeNodeModel  treeNodeModel2= getSubTreeModel(
				jesModelList, DATA_SYSTEM, "数据集市层");
		TreeNodeModel  treeNodeModel3= getSubTreeModel(
				subSystemList, SUB_SYSTEM, "报文系统层");
		TreeModel result = new TreeModel();
		result.addNode(treeNodeModel1, "");
		result.addNode(treeNodeModel2, "");
		result.addNode(treeNodeModel3, "");
		// Marks duplicate ids: for every child reached through the model's iterator, every other
		// child with the same id but not equal to it gets the red icon. For example, dictionary
		// key ABC under both the source and message levels turns red in both places, and this
		// costs time quadratic in the number of such children.
		Iterator<TreeNodeModel> iterator = result.iterator();
		while(iterator.hasNext()){
			TreeNodeModel next = iterator.next();
			List<TreeNodeModel> children = next.getChildren();
			for (TreeNodeModel child : children) {
				String childId = child.getId();
				Iterator<TreeNodeModel> it = result.iterator();
				while(it.hasNext()){
					TreeNodeModel next1 = it.next();
					List<TreeNodeModel> children1 = next1.getChildren();
					for (TreeNodeModel child1 : children1) {
						String childId1 = child1.getId();
						if (!child1.equals(child)) {
							if(childId.equals(childId1)){
								child.setIconCls("light-red-icon");
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds one level root with id sysLevel, then adds one node per dictionary entry of type
	 * sysLevel in V3, DICT_KEY order, and hangs under each entry the tables whose SYS_SUBSYSTEM
	 * equals its DICT_KEY.
	 */
	private TreeNodeModel getSubTreeModel(
			List<Map<String, Object>> list, String sysLevel, String levelName) {
		TreeNodeModel treeNodeModel = new TreeNodeModel();
		treeNodeModel.setId(sysLevel);
		treeNodeModel.setText(levelName);
		if(SOURCE_SYSTEM.equals(sysLevel)){
			treeNodeModel.setIconCls("data-download-icon");
		}else if(SUB_SYSTEM.equals(sysLevel)){
			treeNodeModel.setIconCls("polls-icon");
		}else{
			treeNodeModel.setIconCls("tree-icon");
		}
		// 从字典表中查询出该层级的所有系统
		String sql = "SELECT * FROM jes_dictionary WHERE DICT_TYPE = '" + sysLevel
				+ "' ORDER BY V3, DICT_KEY ";
		List<Map<String, Object>> dictList = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(sql);
		// A dictionary entry with no matching table still appears as an empty node, while a table
		// whose SYS_SUBSYSTEM matches no key of its level is dropped.
		for (Map<String, Object> dictMap : dictList) {
			TreeNodeModel node = getTreeNodeModel(dictMap, sysLevel);
			String key = (String) dictMap.get("DICT_KEY");
			for (Map<String, Object> map : list) {
				String systemanValue = (String) map.get("SYS_SUBSYSTEM");
				// key.equals requires DICT_KEY to be non-null for each dictionary row.
				if (key.equals(systemanValue)) {
					TreeNodeModel nodeSub=  getTreeNodeModelSubSystem(map);
					node.addChild(nodeSub);
				}
			}
			treeNodeModel.addChild(node);
		}
		return treeNodeModel;
	}

	private TreeNodeModel getTreeNodeModel(Map<String, Object> dict, String sysLevel) {
		TreeNodeModel t = new TreeNodeModel();
		t.setId((String) dict.get("DICT_KEY"));
		// Label is the key in brackets followed by the value, so key ABC with value Core shows as
		// [ABC]Core.
		t.setText("[" + dict.get("DICT_KEY") + "]" + dict.get("DICT_VALUE"));
		if(SOURCE_SYSTEM.equals(sysLevel)){
			t.setIconCls("table-button");
		}else if(SUB_SYSTEM.equals(sysLevel)){
			t.setIconCls("tests-icon");
		}else{
			t.setIconCls("sitemap-color-icon");
		}
		t.setOther("bank");
		return t;
	}

	private TreeNodeModel getTreeNodeModelSubSystem(Map<String, Object> dict) {
		TreeNodeModel t = new TreeNodeModel();
		// String.valueOf turns a null TABLE_NAME into the text null instead of failing, and the
		// label has the same bracketed form as dictionary nodes.
		t.setId(String.valueOf(dict.get("TABLE_NAME")));
		t.setText("[" + dict.get("TABLE_NAME") + "]" +dict.get("TABLE_CHINESIZE_NAME"));
		t.setIconCls("column-button");
		t.setOther("bank");
		return t;
	}
	

	/**
	 * 导出数据字典--Excel
	 */
	@ResponseBody
	@RequestMapping(value = "exportEtlExcel.do", params = { "f=OWL.0107" })
	public void exportEtlExcel(@RequestParam("ssId") String ssId,@RequestParam("sysLevel") String sysLevel,
			@RequestParam Map<String, String> mp, HttpServletResponse response) {
		// The service reads title, ssId and sysLevel from this context to build the workbook.
		Context context = new Context();
		context.put("title", "ETL数据字典");
		context.put("ssId", ssId);
		context.put("sysLevel", sysLevel);
		try { 
			 Workbook wb = owlDataTableInfoService.exportEtlExcel(response, context);
			 // Written straight to the servlet output stream. Any failure is only logged, so the
			 // client receives whatever bytes were written before the error.
			 wb.write(response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("OwlJobDispatchBeforeController--exportEtlExcel():", e);
		}
	}
	
	/**
	 * <p>Description: 获取表记录信息</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
    @ResponseBody
	@RequestMapping(value="getAboutTable.ajax", params={"f=OWL.0107"})
	public Map<String, Object> getAboutTable(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> map){
    	// RowBounds takes start as the row offset and limit as the page size. The map also holds
    	// start, limit and f, because it collects every request parameter.
    	List<Map<String, String>> aboutTable = owlTableInfoMapper.getAboutTable(new RowBounds(start, limit), map);
		// The count uses the same filters without paging, so the grid can show the total number of
		// pages.
		int total = owlTableInfoMapper.getAboutTableCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", aboutTable);
		hashMap.put("total", total);
		return hashMap;
	}
	
	/**
	 * <p>Description: 获取表字段信息</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
    @ResponseBody
	@RequestMapping(value="getAboutTableColumn.ajax", params={"f=OWL.0107"})
	public Map<String, Object> getAboutTableColumn(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> map){
    	List<Map<String, String>> aboutTableColumn = owlTableInfoMapper.getAboutTableColumn(new RowBounds(start, limit), map);
		int total = owlTableInfoMapper.getAboutTableColumnCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", aboutTableColumn);
		hashMap.put("total", total);
		return hashMap;
	}
	
	/**
	 * <p>Description: 验收收数</p>
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="verticalAnalysisData.ajax",params={"f=OWL.0107"})
	public Object verticalAnalysisData() {
		// If the service throws, the error is logged and an empty map is returned instead.
		Map<String,Object> result = new HashMap<String, Object>();
		try {
			result = owlDataTableInfoService.verticalAnalysisData();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return result;
	}
	
	/**
	 * <p>Description: 获取经过均值、名称或类型差异验证的数据展示在前台</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getMeanDiffStore.ajax", params = { "f=OWL.0107" })
	public Map<String, Object> getMeanDiffStore(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> map) {
		List<Map<String, String>> meanDiffList = new ArrayList<Map<String, String>>();
		int total = 0;
		// Matches against the values of any parameter, not a named one, and the checks run in the
		// order meanDiff, nameDiff, typeDiff. If none is present, the result is an empty list with
		// total 0.
		if (map.containsValue("meanDiff")) {
			meanDiffList = owlTableInfoMapper.getMeanDiffData(new RowBounds(
					start, limit), map);
			total = owlTableInfoMapper.getMeanDiffDataCount(map);
		} else if (map.containsValue("nameDiff")) {
			meanDiffList = owlTableInfoMapper.getNameDiffData(new RowBounds(
					start, limit), map);
			total = owlTableInfoMapper.getNameDiffDataCount(map);
		} else if (map.containsValue("typeDiff")) {
			meanDiffList = owlTableInfoMapper.getTypeDiffData(new RowBounds(
					start, limit), map);
			total = owlTableInfoMapper.getTypeDiffDataCount(map);
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", meanDiffList);
		hashMap.put("total", total);
		return hashMap;
	}
	
	@ResponseBody
	@RequestMapping(value="exportVerticalAnalysis.ajax",params={"f=OWL.0107"})
	public String exportVerticalAnalysis(ModelMap model,  final HttpServletResponse response, @RequestParam("type") final String type) {
		// Only the exact result success takes the first branch.
		final String result = owlDataTableInfoService.exportVerticalAnalysis(response, type);
		if(result.equals("success")) {
			return null;
		}else {
			// Otherwise a script calling the parent window's jesAlert is put in the model for the
			// nojspDownload view.
			model.put("content", "<script>Ext.require('Ext.ux.window.Notification');Ext.onReady(function() {" + "window.parent.jesAlert('生成文件失败，失败原因： " + "');});</script>");
			return "nojspDownload";			
		}
	}
	
	/**
	 * <p>Description: ETL 检查表名标准化，获取规范数据</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "checkTableNameStore.ajax", params = { "f=OWL.0107" })
	public Map<String, Object> checkTableNameStore(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> map) {
		List<Map<String, String>> tableNameList = new ArrayList<Map<String, String>>();
		int total = 0;
		// The empty list and zero set above are always replaced by these two queries.
		tableNameList = owlTableInfoMapper.checkTableName(new RowBounds(start, limit), map);
		total = owlTableInfoMapper.checkTableNameCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", tableNameList);
		hashMap.put("total", total);
		return hashMap;
	}
	
	/**
	 * <p>Description: ETL 检查字段名标准化，获取规范数据</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "checkTableColumnNameStore.ajax", params = { "f=OWL.0107" })
	public Map<String, Object> checkTableColumnNameStore(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> map) {
		List<Map<String, String>> tableNameList = new ArrayList<Map<String, String>>();
		int total = 0;
		tableNameList = owlTableInfoMapper.checkTableColumnName(new RowBounds(start, limit), map);
		total = owlTableInfoMapper.checkTableColumnNameCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", tableNameList);
		hashMap.put("total", total);
		return hashMap;
	}
	
	/**
	 * <p>Description: ETL 字典键检查，获取字典键规范数据</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "checkDicKeyStore.ajax", params = { "f=OWL.0107" })
	public Map<String, Object> checkDicKeyStore(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> map) {
		List<Map<String, String>> tableNameList = new ArrayList<Map<String, String>>();
		int total = 0;
		// Runs the same mapper queries as checkReSystemKeyStore, so both endpoints return
		// identical data for the same parameters.
		tableNameList = owlTableInfoMapper.checkReSystemKey(new RowBounds(start, limit), map);
		total = owlTableInfoMapper.checkReSystemKeyCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", tableNameList);
		hashMap.put("total", total);
		return hashMap;
	}
	
	/**
	 * <p>Description: ETL 检查系统键，获取规范数据</p>
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "checkReSystemKeyStore.ajax", params = { "f=OWL.0107" })
	public Map<String, Object> checkReSystemKeyStore(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> map) {
		List<Map<String, String>> tableNameList = new ArrayList<Map<String, String>>();
		int total = 0;
		// Query and count both take the same map, so the page and the total apply the same
		// filters.
		tableNameList = owlTableInfoMapper.checkReSystemKey(new RowBounds(start, limit), map);
		total = owlTableInfoMapper.checkReSystemKeyCount(map);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("params", tableNameList);
		hashMap.put("total", total);
		return hashMap;
	}
	
	/**
	 * <p>Description: 修改表中文名</p>
	 * @param tableName
	 * @param tableChinesizeName
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "updateTableChinesizeName.ajax", params = { "f=OWL.0107" })
	public String updateDdlMonitorManage(@RequestParam("TABLE_NAME") String tableName, @RequestParam("TABLE_CHINESIZE_NAME") String tableChinesizeName) {
		String updateSql = "UPDATE owl_data_table SET TABLE_CHINESIZE_NAME = ? WHERE TABLE_NAME = ?";
		// Bound parameters are in SET-then-WHERE order: the new Chinese name first, the table name
		// second.
		int update = JdbcSupportDAO.getJdbcTemplate().update(updateSql, tableChinesizeName, tableName);
		// Zero updated rows, meaning no table with that name, yields the failure text. The reply
		// is a message, not an error status.
		if(update > 0) {
			return "修改成功";
		}else {
			return "修改失败";
		}
	}
	
	/**
	 * <p>Description: 修改字段名</p>
	 * @param tableName
	 * @param tableColumnId
	 * @param tableColumnName
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "updateTableColumnName.ajax", params = { "f=OWL.0107" })
	public String updateTableColumnName(@RequestParam("TABLE_NAME") String tableName, @RequestParam("TABLE_COLUMN_ID") String tableColumnId, @RequestParam("TABLE_COLUMN_NAME") String tableColumnName) {
		String updateSql = "UPDATE owl_table_column SET TABLE_COLUMN_NAME = ? WHERE TABLE_NAME = ? and TABLE_COLUMN_ID = ?";
		// The row is matched on both table name and column id, so a column id that exists only
		// under another table updates nothing.
		int update = JdbcSupportDAO.getJdbcTemplate().update(updateSql, tableColumnName, tableName, tableColumnId);
		if(update > 0) {
			return "修改成功";
		}else {
			return "修改失败";
		}
	}
	
	/**
	 * <p>Description: 修改字典键</p>
	 * @param dictType
	 * @param dictKey
	 * @param oldDictKey
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "updateDicSystemKey.ajax", params = { "f=OWL.0107" })
	public String updateDicSystemKey(@RequestParam("DICT_TYPE") String dictType, @RequestParam("DICT_KEY") String dictKey, @RequestParam("OLD_DICT_KEY") String oldDictKey) {
		// Renames a key within one dictionary type. Tables whose SYS_SUBSYSTEM still holds the old
		// key no longer attach under this entry in the tree.
		String updateSql = "UPDATE jes_dictionary SET DICT_KEY = ? WHERE DICT_TYPE = ? and DICT_KEY = ?";
		// Argument order follows the placeholders: the new key, then the type, then the old key.
		int update = JdbcSupportDAO.getJdbcTemplate().update(updateSql, dictKey, dictType, oldDictKey);
		// A type and old-key pair that matches no row gives the failure text.
		if(update > 0) {
			return "修改成功";
		}else {
			return "修改失败";
		}
	}
}
