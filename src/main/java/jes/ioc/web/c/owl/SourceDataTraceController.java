package jes.ioc.web.c.owl;

import com.alibaba.druid.support.json.JSONUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.owl.SourceDataTraceService;
import jes.pub.model.TreeModel;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * @度调度平台数据加工与执行
 *
 */
@Controller
public class SourceDataTraceController {

	@Autowired
	private SourceDataTraceService sourceDataTraceService;
	
	@Autowired
	private TransferController transferController;
	/**
	 * 进入数据全景视图查询界面
	 * @param mm
	 * @param contextKey 运行日志表主键
	 * @return
	 */
	@RequestMapping("sourceDataTrace.do")
	public String sourceDataTrace(ModelMap mm,@RequestParam("contextKey") String contextKey){
		
		mm.put("contextKey", contextKey);
		//准备grid 表头等信息-左侧
		sourceDataTraceService.makeBaseGridInfors(contextKey, mm);
		mm.put("isTechAdmin", true);//页面中有用来判断是否为技术管理员的判断
		
		//获取表单元素 所有表结构信息 用来生成补录表格
		Map<String, String> tableSqlMap = sourceDataTraceService.getTableSqlMapByContextKey(contextKey);
		mm.put("tableSqlMap", JSONUtils.toJSONString(tableSqlMap));

		String content = TextTemplateUtil.mergingByClassPath("vm/owl/sourceDataTrace.js", mm);
		mm.put("jsContent", content);
		return "nojsp4jsDownload";
	}
	
	/**
	 * 获取 根据相关表生成的树 ----数据全景视图
	 * @param contextKey 运行日志表主键
	 * @return
	 */
	@ResponseBody
	@RequestMapping("getSourceDataBaseTree.ajax")
	public TreeModel getSourceDataBaseTree(@RequestParam("contextKey") String contextKey) {
		TreeModel root= sourceDataTraceService.getSourceDataBaseTree(contextKey);
		return root;
	}
	
	/**
	 * 根据 BrowserText 中的值 获得 右侧 数据
	 * @param params 右侧按钮 BrowserText 中的值
	 * BrowserText：标注-1 是第一页,0表示保存查询条件,其他查询结果数据
	 * 参数 tableNames为必填项
	 * @return
	 */
	@ResponseBody
	@RequestMapping("getSourceDataList.ajax")
	public Map<String, Object> getSourceDataList(@RequestParam Map<String, String> params){
		return sourceDataTraceService.getSourceDataList(params);
	}
	
	/**
	 * 获取表trans_table_info 的一个对象信息
	 * 用来拼接查询语句
	 * @param params 参数 tableName为必填项
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping("getSourceDataTableInfo.ajax")
	public Map<String, Object> getSourceDataTableInfo(@RequestParam Map<String, String> params){
		return sourceDataTraceService.getSourceDataTableInfo(params);
	}
	
	/**
	 * 获取表数据信息
	 * @param params 查询参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping("getSourceDataTableData.ajax")
	public Map<String, Object> getSourceDataTableData(@RequestParam Map<String, String> params){
		return sourceDataTraceService.getSourceDataTableData(params);
	}
	
	/**
	 * 导出数据全景视图明细数据
	 * @param response
	 * @param params 参数 tabType 用于生成文件名
	 */
	@RequestMapping("downloadContextDetailData.ajax")
	@ResponseBody
	public void downloadContextDetailData(HttpServletResponse response, @RequestParam Map<String, String> params){
		
		String fileName = "dourceDataExport_"+params.get("tabType")+"_"+DateUtil.getToday3();
		sourceDataTraceService.downloadContextDetailData(params,response,fileName);
	}
	
	/***
	 * 传送表块数据
	 * @param tableName
	 * @param asc
	 * @return
	 */
	@ResponseBody
	@RequestMapping("transferTableBlocksPub.do")
	public String transferTableBlocksPub(@RequestParam("tableName") String tableName,@RequestParam("asc") String asc){
		return transferController.transferTableBlocks(tableName, asc);
	}
	
	/**
	 * 进入 表结构视图 界面
	 * @param params 参数 tableName 目的表名
	 * @param tableKeys 血统表主键
	 * @param tableValues 血统表主键对应的值
	 * @return
	 */
	@ResponseBody
	@RequestMapping("sourceDataTable.do")
	public String sourceDataTable(@RequestParam Map<String, Object> params,
			@RequestParam("tableKeys") List<String> tableKeys,
			@RequestParam("tableValues") List<String> tableValues){
		String tableName = (String) params.get("tableName");//目的表名
		String selectSql = sourceDataTraceService.getTableTransferSelectSql(tableName, tableKeys, tableValues);
		//生成血统表格的表头
		sourceDataTraceService.makeGridInforsBySql(selectSql,params);
		params.put("tableKeys", JSONUtils.toJSONString(tableKeys));
		params.put("tableValues", JSONUtils.toJSONString(tableValues));
		params.put("isTechAdmin", true);//页面中有用来判断是否为技术管理员的判断
		//获取表单元素 所有表结构信息 用来生成补录表格
		Map<String, String> tableTransSqlMap = sourceDataTraceService
				.getTableSqlMapByTableNameAndKeys(tableName, tableKeys, tableValues);
		params.put("tableTransSqlMap", JSONUtils.toJSONString(tableTransSqlMap));
		String content = TextTemplateUtil.mergingByClassPath("vm/owl/sourceDataTable.js", params);
		return content;
	}
	
	/**
	 * 获取 根据相关表生成的树 ----表结构视图
	 * @param tableName 对应trans_table_info的表名
	 * @param tableKeys 对应trans_table_info的表主键,用来唯一定位数据库中血统表数据主键
	 * @param tableValues 血统表主键对应的值
	 * @return
	 */
	@ResponseBody
	@RequestMapping("getTableTree.ajax")
	public TreeModel getTableTree(@RequestParam("tableName") String tableName,
			@RequestParam("tableKeys") List<String> tableKeys,
			@RequestParam("tableValues") List<String> tableValues) {
		
		TreeModel root= sourceDataTraceService.getTableTree(tableName, tableKeys, tableValues);
		return root;
	}
	
	/**
	 * 根据 BrowserText 中的值 获得 右侧 数据
	 * @param tableName 表名
	 * @param tableKeys 对应trans_table_info的表主键,用来唯一定位数据库中血统表数据主键
	 * @param tableValues 血统表主键对应的值
	 * @param params 右侧按钮 BrowserText 中的值
	 * BrowserText：标注-1 是第一页,0表示保存查询条件,其他查询结果数据,
	 * @return
	 */
	@ResponseBody
	@RequestMapping("getTransferTableDataList.ajax")
	public Map<String, Object> getTransferTableDataList(@RequestParam("tableName") String tableName,
			@RequestParam("tableKeys") List<String> tableKeys,
			@RequestParam("tableValues") List<String> tableValues,
			@RequestParam Map<String, String> params){
		return sourceDataTraceService.getTransferTableDataList(tableName,tableKeys,tableValues,params);
	}
	
	/**
	 * 获取 血统表 数据 详情
	 * @param tableName 表名
	 * @param sourceTableName 来源表名
	 * @param tableKeys 血统表主键
	 * @param tableValues 血统表主键对应的值
	 * @param params 查询参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping("getTransferTableData.ajax")
	public Map<String, Object> getTransferTableData(@RequestParam("tableName") String tableName,
			@RequestParam("sourceTableName") String sourceTableName,
			@RequestParam("tableKeys") List<String> tableKeys,
			@RequestParam("tableValues") List<String> tableValues,
			@RequestParam Map<String, String> params){
			
		return sourceDataTraceService.getTransferTableData(tableName, tableKeys,tableValues,sourceTableName, params);
	}
	
	/**
	 * 导出血统表数据信息
	 * @param response
	 * @param params 参数 tabTransType 用于生成文件名
	 * @param tableKeys 血统表主键
	 * @param tableValues 血统表主键对应的值
	 */
	@RequestMapping("downloadTranceDetailData.ajax")
	@ResponseBody
	public void downloadTranceDetailData(HttpServletResponse response, @RequestParam Map<String, String> params,
				@RequestParam("tableKeys") List<String> tableKeys, @RequestParam("tableValues") List<String> tableValues ){
		
		String fileName = "tranceDataExport_"+params.get("tabTransType")+"_"+DateUtil.getToday3();
		sourceDataTraceService.downloadTranceDetailData(params, response,fileName,tableKeys, tableValues);
	}
	
}
