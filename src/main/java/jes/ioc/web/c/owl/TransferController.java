/*
 * Spring MVC controller for defining, monitoring and reporting data transfers, with every mapping
 * restricted to requests carrying f=OWL.0116. Page endpoints merge a classpath JS template into
 * the model under jsContent and return the nojsp4jsDownload view, or return the merged script
 * directly. Listing endpoints build a shared FROM clause and hand separate row and count queries
 * to JdbcUtil.getPagingConditonResult. Upload endpoints pick a template saver from tplType and
 * read the uploaded file through it. Download endpoints set the response header first and then
 * write bytes from the database, a classpath resource or the service straight into the servlet
 * output stream.
 */
package jes.ioc.web.c.owl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.owl.TransferService;
import jes.owl.transfer.BaseTransferTplSaver;
import jes.owl.transfer.NormalTransferTplSaver;
import jes.owl.transfer.TransferTplTypeEnum;
import jes.pub.model.ResultMsg;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.EnumUtils;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 数据转换
 * 
 * 
 */
@Controller
public class TransferController {
	/**
	 * Shared by all handlers; failures are logged here and, for uploads and deletes, turned into a
	 * failed ResultMsg instead of being rethrown.
	 */
	private static final Logger logger = Logger.getLogger(TransferController.class);
	
	/**
	 * Injected by Spring; most data access beyond plain paging queries goes through this service.
	 */
	@Autowired
	private TransferService transferService;
	
	/**
	 * 数据转换定义
	 */
	@RequestMapping(value = "transferDefine.do", params = "f=OWL.0116")
	public String forOwlFtpServer(ModelMap mm) {
		// Gives the JS template both a list and a lookup map of the transfer template types; only
		// two of the three slots are used.
		Map<String, Object> hm = new HashMap<String, Object>(3);
		hm.put("tplTypeList", EnumUtils.toList(TransferTplTypeEnum.values()));
		hm.put("tplTypeMap", EnumUtils.toMap(TransferTplTypeEnum.values()));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/transferDefine.js", hm));
		return "nojsp4jsDownload";
	}
	
	/**
	 * 数据转换任务
	 */
	@ResponseBody
	@RequestMapping(value = "getTransferList.ajax", params = { "f=OWL.0116" })
	public Map<String,Object> getSyscInfos(
			@RequestParam(value = "start") int start,
            @RequestParam(value = "limit") int limit,
            @RequestParam Map<String, String> conditionMap) {
		// The left join keeps transfers whose target table has no owl_data_table row, so they
		// still list, with a null TABLE_CHINESIZE_NAME.
		String from = "from owl_transfer t join owl_transfer_target tt on tt.TARGET_ID = t.TARGET_ID " +
				"left join owl_data_table dt on dt.TABLE_NAME = tt.TARGET_TABLE_NAME where 1=1 ";
		String infosSql = "select t.TRANSFER_ID, t.TRANSFER_NAME, t.TPL_TYPE, tt.TARGET_TABLE_NAME, " +
				"dt.TABLE_CHINESIZE_NAME "+from;
		// Counts over the same FROM clause, so the total matches the rows the info query pages
		// through.
		String totalSql = "select count(1) "+from;
		return JdbcUtil.getPagingConditonResult(start, limit, conditionMap, infosSql, totalSql);
	}
	
	/**
	 * 上传数据转换模板
	 * @param file
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "addTransferDefine.do", params = "f=OWL.0116")
	public Object addTransferDefine(
			@RequestParam("tplType") String tplType,
			@RequestParam("upload_file") MultipartFile file
			) {
		// saver stays null unless tplType names NORMAL, which selects the type-error result below.
		BaseTransferTplSaver saver = null;
		ResultMsg result;
		InputStream in = null;
		try{
			in = file.getInputStream();
			// An unknown tplType makes valueOf throw IllegalArgumentException, which reaches the
			// catch and reports a parse failure rather than a wrong type.
			if(TransferTplTypeEnum.NORMAL.equals(TransferTplTypeEnum.valueOf(tplType)))
				saver = new NormalTransferTplSaver(transferService, in);
			if(null==saver)
				result = new ResultMsg(false, "模板类型不正确");
			else
				result = saver.add();
		}catch (Exception e) {
			String msg = "模板解析失败";
			logger.error(msg, e);
			result = new ResultMsg(false,msg);
		}finally{
			// Closing in finally releases the upload stream on success and on every failure path.
			IOUtil.closeQuietly(in);
		}
		// The result is returned as a JSON string rather than as the ResultMsg object.
		return StringUtil.jsonFromObject(result);
	}
	
	/**
	 * 重新上传数据加工模板
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "uploadTemplateFile.do", params = "f=OWL.0116")
	public Object uploadTemplateFile(
			@RequestParam("transferId") String transferId,
			@RequestParam("tplType") String tplType,
			@RequestParam("upload_file") MultipartFile file) {
		BaseTransferTplSaver saver = null;
		ResultMsg result;
		InputStream in = null;
		try{
			in = file.getInputStream();
			if(TransferTplTypeEnum.NORMAL.equals(TransferTplTypeEnum.valueOf(tplType)))
				saver = new NormalTransferTplSaver(transferService,in,transferId);
			if(null==saver)
				result = new ResultMsg(false, "模板类型不正确");
			else
				result = saver.update();
		}catch (Exception e) {
			String msg = "模板解析失败";
			logger.error(msg, e);
			result = new ResultMsg(false,msg);
		} finally {
			IOUtil.closeQuietly(in);
		}
		return StringUtil.jsonFromObject(result);
	}
	
	/**
	 * 删除数据加工模板
	 * @param transferId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deleteTransfer.ajax", params = "f=OWL.0116")
	public Object deleteTransfer(
			@RequestParam("transferId") String transferId
			) {
		ResultMsg result;
		try{
			transferService.deleteTransfer(transferId);
			// Success is reported only when deleteTransfer returns without throwing.
			result = ResultMsg.getSuccessOnly();
		}catch (Exception e) {
			String msg = "模板删除失败";
			logger.error(msg, e);
			result = new ResultMsg(false,msg);
		}
		// Unlike the upload handlers, the ResultMsg object itself is returned rather than a JSON
		// string.
		return result;
	}
	
	/**
	 * 下载数据加工模板
	 * @param response
	 * @param transferId
	 */
	@RequestMapping(value = "downloadTemplateFile.do", params = "f=OWL.0116")
	public void downloadTemplateFile(
			HttpServletResponse response, 
			@RequestParam("transferId") String transferId) {
		// Looks up owl_transfer rows whose TRANSFER_ID equals the request value; when none match,
		// no header or body is written.
		List<Map<String, Object>> list = JdbcUtil.selectTableValues("owl_transfer", MapUtil.mapAnyString("TRANSFER_ID", transferId));
		if(!CollectionUtils.isEmpty(list)){
			// The file is named after the id, e.g. transferId T01 downloads as T01.xls.
			DownloadUtil.makeResponseHeader(response, transferId+".xls");
			// Only the first matching row is used, and its FILE_DEFINE column is cast to raw
			// bytes.
			byte[] bytes = (byte[]) list.iterator().next().get("FILE_DEFINE");
			try {
				response.getOutputStream().write(bytes);
				response.getOutputStream().flush();
			} catch (IOException e) {
				// A write failure is only logged; the header has already been sent by then.
				logger.error("",e);
			}
		}
	}
	
	/**
	 * 目标转换块数据
	 */
	@ResponseBody
	@RequestMapping(value = "transferTableBlocks.do", params = { "f=OWL.0116" })
	public String transferTableBlocks(
			@RequestParam("tableName") String tableName,
			@RequestParam("asc") String asc){
		// Both values go into the template as plain strings, with asc not converted to a boolean
		// here.
		Map<String,String> map = MapUtil.mapAnyString("tableName",tableName,"asc",asc);
		return TextTemplateUtil.mergingByClassPath("vm/owl/transferTableBlocks.js", map);
	}
	
	/**
	 * 获取加工块中转换目标
	 * @param tableName
	 * @param asc
	 * @param showReport
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTransferTableBlocks.ajax", params = "f=OWL.0116")
	public Object getTransferTableBlocks(
			@RequestParam("tableName") String tableName,
			@RequestParam("asc") String asc,
			@RequestParam("showReport") String showReport
			) {
		// StringUtil.isY turns the asc and showReport request flags into booleans for the service.
		return transferService.getTransferTableBlocks(tableName, StringUtil.isY(asc), 
				StringUtil.isY(showReport));
	}
	
	/**
	 * 获取转换源字段与目标字段的映射
	 * @param tableName
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTransferColMapping.ajax", params = "f=OWL.0116")
	public Object getTransferColMapping(
			@RequestParam("tableName") String tableName,
			@RequestParam("asc") String asc
			){
		return transferService.getTransferColMapping(tableName, StringUtil.isY(asc));
	}
	
	/**
	 * 加工监控
	 */
	@RequestMapping(value = "transferMonitor.do", params = "f=OWL.0116")
	public String transferMonitor(ModelMap mm) {
		Map<String, Object> hm = new HashMap<String, Object>(3);
		// The monitor template is merged with an empty parameter map.
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/transferMonitor.js", hm));
		return "nojsp4jsDownload";
	}
	
	/**
	 * 获取加工任务列表
	 * @param start
	 * @param limit
	 * @param conditionMap
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTransferTaskList.ajax", params = { "f=OWL.0116" })
	public Map<String,Object> getTransferTaskList(
			@RequestParam(value = "start") int start,
            @RequestParam(value = "limit") int limit,
            @RequestParam Map<String, String> conditionMap) {
		String fromSql = "from owl_task_logger tl join owl_task t on t.TASK_ID = tl.TASK_ID " +
				"where t.TASK_TYPE='TRANSFER' ${condition}";
		String infosSql = "select tl.JOB_ID, tl.TASK_ID, tl.DATA_DATE, tl.RUN_STATUS, tl.BEGIN_TIME, tl.END_TIME, " +
						"tl.ERROR_MSG, tl.SERVER_NAME, tl.THREAD_ID, t.TASK_NAME "+fromSql+" order by tl.BEGIN_TIME desc";
		String totalSql = "select count(1) "+fromSql;
		return JdbcUtil.getPagingConditonResult(start, limit, conditionMap, infosSql, totalSql);
	}
	
	/**
	 * 加工任务明细页面
	 * @param taskId
	 * @param dataDate
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "transferStatusList.do", params = { "f=OWL.0116" })
	public String transferStatusList(
			@RequestParam("taskId") String taskId,
			@RequestParam("dataDate") String dataDate){
		Map<String,String> map = MapUtil.mapAnyString("taskId",taskId,"dataDate",dataDate);
		return TextTemplateUtil.mergingByClassPath("vm/owl/transferStatus.js", map);
	}
	
	/**
	 * 加工任务明细
	 * @param start
	 * @param limit
	 * @param taskId
	 * @param dataDate
	 * @param conditionMap
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTransferStatusList.ajax", params = { "f=OWL.0116" })
	public Map<String,Object> getTransferStatusList(
			@RequestParam(value = "start") int start,
            @RequestParam(value = "limit") int limit,
            @RequestParam("taskId") String taskId,
            @RequestParam("dataDate") String dataDate,
            @RequestParam Map<String, String> conditionMap) {
		List<String> tableNames = transferService.getTableNamesByTaskId(taskId);
		// A null table list short-circuits to an empty page, with infos set to an empty list and
		// total to 0, and no query is run.
		if(null==tableNames){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("infos", new ArrayList<Map<String, Object>>(0));
			map.put("total", 0);
			return map;
		}
		// Restricts status rows to the tables the service returns for this task, matched on
		// ts.TABLE_NAME.
		String inParameter = JdbcUtil.getInParameter(tableNames, "ts.TABLE_NAME");
		// 转义单引号，防止SQL注入
		String safeDataDate = dataDate.replace("'", "''");
		String fromSql = "from owl_transfer_status ts join owl_transfer t on t.TRANSFER_ID = ts.TRANSFER_ID " +
				"where "+inParameter+" and ts.DATA_DATE='"+safeDataDate+"' ${condition}";
		String infosSql = "select ts.TRANSFER_ID , ts.DATA_DATE , ts.RUN_STATUS , ts.START_TIME , ts.END_TIME, ts.RUN_MSG , ts.DATA_COUNT ," +
							" ts.TABLE_NAME , ts.RUN_TIME, t.TRANSFER_NAME "+fromSql;
		String totalSql = "select count(1) "+fromSql;
		return JdbcUtil.getPagingConditonResult(start, limit, conditionMap, infosSql, totalSql);
	}
	
	/**
	 * 获取转换运行中块数据
	 * @param tableName
	 * @param dataDate
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTransferRunningBlocks.ajax", params = "f=OWL.0116")
	public Object getTransferRunningBlocks(
			@RequestParam("tableName") String tableName,
			@RequestParam("dataDate") String dataDate
			) {
		return transferService.getTransferRunningBlocks(tableName, dataDate);
	}
	
	/**
	 * 下载转换模板
	 * @param response
	 * @param type
	 */
	@RequestMapping(value = "exportTransferTemplate.do", params = "f=OWL.0116")
	public void exportTransferTemplate(HttpServletResponse response, @RequestParam("type") String type) {
		// The file name comes from the lowercased type, e.g. NORMAL becomes normalTransferTpl.xls
		// under /excel/owl/.
		String name = type.toLowerCase()+"TransferTpl.xls";
		String path = "/excel/owl/";
		// The header is set before the resource is opened, so it is sent even when the copy fails.
		DownloadUtil.makeResponseHeader(response, name);
		InputStream in = null;
		try {
			in = TransferController.class.getResourceAsStream(path+name);
			if(null==in)
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path+name);
			IOUtil.copy(in, response.getOutputStream());
			response.getOutputStream().flush();
		} catch (Exception e) {
			logger.error("",e);
		} finally {
			IOUtil.closeQuietly(in);
		}
	}
	
	/**
	 * 数据转换运行报告下载
	 * @param response
	 * @param dataDate
	 */
	@RequestMapping(value = "transferRunTimeReport.do", params = "f=OWL.0116")
	public void transferRunTimeReport(HttpServletResponse response, @RequestParam(value="dataDate", required=false) String dataDate) {
		// A missing or blank dataDate defaults to DateUtil.getOffsetDay(1); the chosen date also
		// appears in the download file name.
		if(StringUtil.isBlank(dataDate))
			dataDate = DateUtil.getOffsetDay(1);
		DownloadUtil.makeResponseHeader(response, "数据转换运行报告("+dataDate+").xls");
		try {
			ServletOutputStream os = response.getOutputStream();
			// The service writes the report directly into the response stream, so the header above
			// must be set before this call.
			transferService.createTransferRunTimeReport(dataDate, os);
		} catch (IOException e) {
			logger.error("",e);
		}
	}
}
