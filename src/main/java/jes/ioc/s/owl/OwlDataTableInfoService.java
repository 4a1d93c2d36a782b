/*
 * Keeps the metadata tables owl_data_table and owl_table_column in step with the live database
 * schema, and builds reports from them. handleAllPartitionDatas picks rows from
 * owl_extract_config. For each row, handleOwlTable fetches the prefixed tables and prunes stale
 * metadata through checkOwlTable. refresh then inserts or batch-updates one row per table, and
 * handleTableColunms does the same for each column, logging progress to the online log under a
 * thread id. exportEtlExcel fills a stored Excel template by running the SQL found in $$[...] cell
 * placeholders, clones a sheet for each table and adds hyperlinks. verticalAnalysisData and
 * exportVerticalAnalysis turn mapper results into chart data and a downloadable SQL script.
 */
package jes.ioc.s.owl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.owl.OwlTableInfoMapper;
import jes.ioc.s.toolkit.ExportExcelByFixedTemplateService;
import jes.pub.entity.FileExpand;
import jes.pub.entity.FileExpandKey;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.FileExpandMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.OnlineLogService;
import jes.tools.calc.Context;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OwlDataTableInfoService {
	
	private static final Logger logger = LoggerFactory.getLogger(OwlDataTableInfoService.class);
	/**
	 * Matches a placeholder of the form $$[...] and captures the text between the brackets, which
	 * may not contain ']'; for "共$$[select count(*) from t]张", group 1 is "select count(*) from
	 * t".
	 */
	public static Pattern pattern = Pattern.compile("\\$\\$\\[([^\\]]+)\\]");

	/**
	 * Source of the live table, column and primary-key lists that the extraction compares against
	 * the owl metadata.
	 */
	@Autowired
	TablePartitionService tablePartitionService;
	
	@Autowired
	JesScriptService jesScriptService;

	@Autowired
	private ExportExcelByFixedTemplateService exportExcelByFixedTemplateService;
	
	@Autowired
	private FileExpandMapper fileExpandMapper;
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	@Autowired
	OwlTableInfoMapper owlTableInfoMapper;
	

	/**
	 * 数据表信息刷新，全部更新
	 *
	 * @param mm 查询条件(subSystemId, sysLevel, subTableId)
	 * @param threadId
	 * @return
	 */
	public Boolean handleAllPartitionDatas(Map<String, String> mm, String threadId){
		
		// Only four combinations of subSystemId, sysLevel and subTableId are handled. The first
		// three choose which owl_extract_config rows drive a full extraction. The fourth, with all
		// three set, extracts the single table named by subTableId and returns early.
		String sql = "";
		Object[] args = new Object[0];
		if(StringUtil.isNotBlank(mm.get("subSystemId")) && StringUtil.isNotBlank(mm.get("sysLevel")) && StringUtil.isBlank(mm.get("subTableId"))){
			sql = "select * from owl_extract_config  where SYS_SUBSYSTEM = ? and SYS_LEVEL = ?";
			args = new Object[]{mm.get("subSystemId"), mm.get("sysLevel")};
		}else if(StringUtil.isBlank(mm.get("subSystemId")) && StringUtil.isNotBlank(mm.get("sysLevel")) && StringUtil.isBlank(mm.get("subTableId"))){
			sql = "select * from owl_extract_config where SYS_LEVEL = ?";
			args = new Object[]{mm.get("sysLevel")};
		}else if(StringUtil.isBlank(mm.get("subSystemId")) && StringUtil.isBlank(mm.get("sysLevel")) && StringUtil.isBlank(mm.get("subTableId"))){
			sql = "select * from owl_extract_config";
		}else if(StringUtil.isNotBlank(mm.get("subSystemId")) && StringUtil.isNotBlank(mm.get("sysLevel")) && StringUtil.isNotBlank(mm.get("subTableId"))){
			sql = "select * from owl_extract_config where SYS_LEVEL = ? and SYS_SUBSYSTEM = ?";
			// The single-table case still reads the config for this level and subsystem, so that
			// the first row's TABLE_EXTRACT_RULE can filter the table; with no config row the rule
			// is null.
			List<Map<String, Object>> maps = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, mm.get("sysLevel"), mm.get("subSystemId"));
			
			// subTableId is passed as the sysPrefix, so searchTables looks up tables whose names
			// start with it. checkOwlTable's pruning is also limited to owl rows with that prefix.
			handleOwlTable(mm.get("subTableId"), mm.get("sysLevel"), mm.get("subSystemId"), maps.isEmpty() ? null : (String)maps.get(0).get("TABLE_EXTRACT_RULE"), threadId);
			// The finish flag tells the online log for this thread that the run is over. It is
			// written only after the extraction, because handleOwlTable reports its own errors
			// instead of throwing them.
			onlineLogService.insertFinishFlag(threadId, LoginManager.getLogin().getUserId());
			return true;
		}
		
		List<Map<String, Object>> pTypeData = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args);
		// Each config row supplies a table-name prefix, its level, its subsystem and an optional
		// newline-separated list of regex rules, all handed unchanged to handleOwlTable.
		for(Map<String, Object> map : pTypeData){
			String sysPrefix = (String)map.get("SYS_PREFIX");
			String sysLevel = (String)map.get("SYS_LEVEL");
			String sysSubsystem = (String)map.get("SYS_SUBSYSTEM");
			String tableExtractRule = (String)map.get("TABLE_EXTRACT_RULE");
			
			handleOwlTable(sysPrefix, sysLevel, sysSubsystem, tableExtractRule, threadId);
		}
		
		onlineLogService.insertFinishFlag(threadId, LoginManager.getLogin().getUserId());
		return true;
	}
	
	/**
	 * 将指定的表进行抽取
	 * @param sysPrefix
	 * @param sysLevel
	 * @param sysSubsystem
	 * @param tableExtractRule
	 * @param threadId
	 * @return
	 */
	public Boolean handleOwlTable(String sysPrefix, String sysLevel, String sysSubsystem, String tableExtractRule, String threadId){
		// The user id is read once, so that progress and error messages written during the
		// extraction are all attributed to the logged-in caller.
		String userId = LoginManager.getLogin().getUserId();
		
		try{
			List<Map<String, Object>> tableList = tablePartitionService.searchTables(sysPrefix);
			
			// Pruning runs before refresh, so metadata for tables that no longer exist is gone
			// before new rows are inserted or updated.
			checkOwlTable(sysPrefix, tableList);
			
			//开始抽取表信息
			refresh(sysLevel, sysSubsystem, tableList, tableExtractRule, threadId, userId);
		}catch(Exception e){
			onlineLogService.info(threadId, "数据表信息刷新异常,请查看日志:" + e, userId);
			logger.error("抽取数据报错，请查看日志！！！", e);
		}

		return true;
	}
	
	/**
	 * 检查抽取的表owl_data_table表与oracle表的对应关系
	 * 
	 * @param tableList
	 */
	private void checkOwlTable(String sysPrefix, List<Map<String, Object>> tableList) {
		try {
			// Both the upper-case and the lower-case form of the prefix are searched, so owl rows
			// stored in either case are found on Oracle-style and MySQL-style schemas.
			String getTableFromOwlSql = "select TABLE_NAME from owl_data_table where TABLE_NAME like ? or TABLE_NAME like ? ";
			List<Map<String, Object>> owlTableList = JdbcSupportDAO.getJdbcTemplate().queryForList(getTableFromOwlSql, sysPrefix.toUpperCase() + "%", sysPrefix.toLowerCase() + "%");
			
			// Live names are joined as ";A;B;" so that the contains check below matches whole
			// names only: ";AB;" is not found in ";A;B;".
			String tableNames = ";";
			for(Map<String, Object> m : tableList) {
				String tableName = m.get("TABLE_NAME").toString();
				tableNames += tableName + ";"; 
			}
			
			String loseTableName = "";
			for(Map<String, Object> map : owlTableList) {
				String owlTableName = map.get("TABLE_NAME").toString();
				// The comparison is case-sensitive against the names returned by searchTables. An
				// owl row whose name has a different case from the live table counts as lost.
				if(!tableNames.contains(";" + owlTableName + ";")) {
					loseTableName += "'" + owlTableName + "',";
				}
			}
			
			// A lost table is removed from owl_data_table and from owl_table_column alike, so no
			// column metadata is left without its table row. The substring drops the trailing
			// comma of the quoted list.
			if(StringUtil.isNotBlank(loseTableName)) {
				String deleteFromOwlDataTable = "delete from owl_data_table where TABLE_NAME in (" + loseTableName.substring(0, loseTableName.length()-1) + ")";
				JdbcSupportDAO.getJdbcTemplate().execute(deleteFromOwlDataTable);
				
				String deleteFromOwlTableColumn = "delete from owl_table_column where TABLE_NAME in (" + loseTableName.substring(0, loseTableName.length()-1) + ")";
				JdbcSupportDAO.getJdbcTemplate().execute(deleteFromOwlTableColumn);
			}
		}catch(Exception e) {
			logger.error("数据表信息，数据抽取检查owl相关表出现异常。", e);
		}
	}

	/**
	 * 更新表数据
	 *
	 * @param sysLevel
	 * @param sysSubsystem
	 * @param tableList
	 * @param tableExtractRule
	 */
	private void refresh(final String sysLevel, final String sysSubsystem, List<Map<String, Object>> tableList, String tableExtractRule, String threadId, String userId){
		// The level decides the DIS_TEMPLATE_ID written on inserted rows and the label used in the
		// progress log. SS_DESC is 'Y' only for the SUB_SYSTEM level; any other level leaves
		// templateId null and the label empty.
		String templateId = null;
		String ssDesc = "N";
		String level = "";
		if("SOURCE_SYSTEM".equals(sysLevel)){
			templateId = "OWL_DATA_TABLE_SOURCE";
			level = "源系统层";
		}else if("JES_MODEL".equals(sysLevel)){
			templateId = "OWL_DATA_TABLE_MODEL";
			level = "数据集市层";
		}else if("SUB_SYSTEM".equals(sysLevel)){
			templateId = "OWL_DATA_TABLE";
			level = "报文层";
			ssDesc = "Y";
		}
		
		// Upper-cased template ids of this subsystem, used by isCreatedByTemplate to recognise
		// companion tables generated from a template.
		List<String> templateList = JdbcSupportDAO.getJdbcTemplate().queryForList("select upper(template_id) from dis_template_info where SS_ID=?", String.class, new Object[]{sysSubsystem});
		String date = DateUtil.getToday();
		// The start of one batched UPDATE. Existing tables add "WHEN 'NAME' THEN ?" clauses, and
		// their Chinese names are bound in the same order from tableChinesizeNames; the statement
		// is finished and run once after the loop.
		String updateTableSql="update owl_data_table set SS_DESC = '" + ssDesc + "', DIS_DATA_DATE = '" + DateUtil.getToday() +"', TABLE_CHINESIZE_NAME = CASE TABLE_NAME ";
		String tableNames = "";
		List<Object> tableChinesizeNames = new ArrayList<Object>();

		onlineLogService.info(threadId, "开始抽取" + level +"[" + sysSubsystem + "]表信息.", userId);
		onlineLogService.info(threadId, "共" + tableList.size() + "张表.", userId);
		
		for(Map<String, Object> prefixMap:tableList){
			String tableName = ((String)prefixMap.get("TABLE_NAME")).toUpperCase();
			// On MySQL the names are compared and stored in lower case, elsewhere in upper case.
			// This must agree with how owl_data_table was filled, or the lookup below finds
			// nothing and a duplicate insert follows.
			if(DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
				tableName = ((String)prefixMap.get("TABLE_NAME")).toLowerCase();
			}
			String tableChinesizeName = (String)prefixMap.get("COMMENTS")==null?"":(String)prefixMap.get("COMMENTS");
			
			//过滤表
			boolean flag = false;
			// Each rule is a full-string regex, so String.matches needs the whole name to match.
			// flag keeps the result of the last rule tried. The loop stops early at the first rule
			// that fails for a template companion table, so such a table is kept only if every
			// rule before the break matched and the last one did too.
			if(null != tableExtractRule){
				String[] rule = tableExtractRule.split("\n");
				for(String regex : rule){
					flag = tableName.matches(regex);
					
					//如果不匹配(排除)，且为模式1表，则停止匹配
					if(!flag && isCreatedByTemplate(templateList, tableName)){
						break;
					}
				}
			}
			// A table that matched no rule is still extracted unless it is a template companion.
			// With a null rule, every non-companion table is extracted and every companion is
			// skipped. Example: template "T1", table "T1_LOG", rules "T1.*" gives flag true, so it
			// is kept.
			if(!flag){
				//排除模式1配置的表
				if(isCreatedByTemplate(templateList, tableName)){
					continue;
				}
			}
			
			onlineLogService.info(threadId, "正在抽取" + tableName + "信息.", userId);
			
			String owlDataTablrSql = "select * from owl_data_table t where t.SYS_SUBSYSTEM = ? and t.SYS_LEVEL = ? and t.TABLE_NAME = ?";
			List<Map<String, Object>> dataTableList = JdbcSupportDAO.getJdbcTemplate().queryForList(owlDataTablrSql, sysSubsystem, sysLevel, tableName);
			
			// When the table already has metadata rows for this level and subsystem, it is updated
			// instead of inserted, and the Chinese name already stored in owl_data_table is kept
			// rather than replaced by the database comment.
			if(dataTableList != null && dataTableList.size() > 0){
				for(Map<String, Object> tableNameMap : dataTableList){
					String tableName_ = ((String)tableNameMap.get("TABLE_NAME")).toUpperCase();
					if(DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
						tableName_ = ((String)prefixMap.get("TABLE_NAME")).toLowerCase();
					}
					
					String sysLevelName_ = (String) tableNameMap.get("SYS_LEVEL");
					String sysSubSystemName_ = (String) tableNameMap.get("SYS_SUBSYSTEM");
					String tableChinesizeName_ = (String) tableNameMap.get("TABLE_CHINESIZE_NAME") == null ? null : (String)tableNameMap.get("TABLE_CHINESIZE_NAME");
					
					if(tableName.equals(tableName_) && sysLevel.equals(sysLevelName_) && sysSubsystem.equals(sysSubSystemName_)){
						// The clause and the bound value are added together so that the
						// placeholders and tableChinesizeNames stay in the same order.
						updateTableSql += "WHEN '" + tableName + "' THEN ? ";
						tableChinesizeNames.add(tableChinesizeName_);
						tableNames += "'" + tableName + "',";
					}else{
						String insertSql = "insert into owl_data_table(table_name, table_chinesize_name, sys_level, sys_subsystem, dis_bank_id ,dis_template_id,dis_step_id, create_time , dis_data_date, ss_desc) values " +
								"(?,?,?,?,'000000',?,'fill',?,?,?)";
						JdbcSupportDAO.getJdbcTemplate().update(insertSql, tableName, tableChinesizeName, sysLevel, sysSubsystem, templateId, date, date, ssDesc);
					}
					
					// A column failure is logged per table and does not stop the loop over the
					// remaining tables.
					try{
						handleTableColunms(tableName, sysLevel, sysSubsystem);
					}catch(Exception e){
						onlineLogService.info(threadId, "刷新" + tableName + "字段异常，请查看日志信息:" + e, userId);
						logger.error("刷新字段异常，请查看日志信息", e);
					}
				}
			}else{
				// A table new to the metadata is inserted with bank '000000', step 'fill', and
				// today's date as both create time and data date. Its columns are then extracted
				// in the same try, so an insert failure also skips the columns.
				try{
					String insertSql = new StringBuffer().append("insert into owl_data_table(TABLE_NAME, TABLE_CHINESIZE_NAME, SYS_LEVEL, SYS_SUBSYSTEM, DIS_BANK_ID ,DIS_TEMPLATE_ID,DIS_STEP_ID, CREATE_TIME , DIS_DATA_DATE, SS_DESC) ")
											 .append("values (?,?,?,?,'000000',?,'fill',?,?,?)").toString();
					
					JdbcSupportDAO.getJdbcTemplate().update(insertSql, tableName, tableChinesizeName, sysLevel, sysSubsystem, templateId, date, date, ssDesc);
					handleTableColunms(tableName, sysLevel, sysSubsystem);
				}catch(Exception e){
					onlineLogService.info(threadId, "刷新" + tableName + "字段异常，请查看日志信息:" + e, userId);
					logger.error("刷新异常", e);
				}
			}
		}
		
		if(StringUtil.isNotBlank(tableNames)){
			// Worked example for tables A and B: "... CASE TABLE_NAME WHEN 'A' THEN ? WHEN 'B'
			// THEN ?END, CREATE_TIME = 'today' WHERE TABLE_NAME IN ('A','B')", with the two stored
			// names bound in that order. The substring drops the trailing space before END and the
			// trailing comma of the list.
			updateTableSql = updateTableSql.substring(0, updateTableSql.length() - 1) + "END, CREATE_TIME = '" + date + "' WHERE TABLE_NAME IN (" + tableNames.substring(0, tableNames.length() - 1) + ")";
			JdbcSupportDAO.getJdbcTemplate().update(updateTableSql, tableChinesizeNames.toArray());
		}
	}

	/**
	 * 如果是模式1,则包括主表,日志等表在内都应该配置了,否则会出现大量冗余表 数据表信息、数据抽取 区别处理
	 * 
	 * @param templateList 模板
	 * @param tableName 表名
	 * @return 模式1返回 true
	 */
	private boolean isCreatedByTemplate(List<String> templateList,
			String tableName) {
		// A table counts as generated from a template when its upper-cased name is a template id
		// plus one of the suffixes _LOG, _FM, _FD, _V or _H. Example: "ABC_FD" with "ABC" in the
		// list returns true. The main table "ABC" itself returns false.
		tableName=tableName.toUpperCase();
		if (tableName.endsWith("_LOG")
				&& templateList.contains(tableName.substring(0,
						tableName.length() - 4))) {
			return true;
		} else if ((tableName.endsWith("_FM") || tableName.endsWith("_FD"))
				&& templateList.contains(tableName.substring(0,
						tableName.length() - 3))) {
			return true;
		} else if ((tableName.endsWith("_V") || tableName.endsWith("_H"))
				&& templateList.contains(tableName.substring(0,
						tableName.length() - 2))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询数据表的所有字段信息
	 * @param tableName 表名称
	 * @param sysLevel 创建层次
	 * @param sysSubsystem 创建子系统
	 */
	public void handleTableColunms(final String tableName, String sysLevel, String sysSubsystem){
		// Three inputs are gathered before any write: the live columns, the live primary keys and
		// the existing owl_table_column rows. The existing rows are read before
		// checkOwlTableColumn deletes stale ones, but deleted ids never match a live column below.
		List<Map<String, Object>> searchColunms = tablePartitionService.searchColumns(tableName);
		List<Map<String, Object>> searchPrimeKey = tablePartitionService.searchPrimeKey(tableName);
		List<Map<String, Object>> tableColumns4Owl = getTableColumns4Owl(tableName);
		
		checkOwlTableColumn(tableName, searchColunms, tableColumns4Owl);
		
		// dataDate ends up as the first live column, in source order, whose name contains DATA_DT
		// or DATA_DATE. It is written to CHECK_DATA_COLUMN at the end, or stays an empty string.
		String dataDate = "";
		// The batched UPDATE resets PRIMARY_KEY to 'N' and refreshes the dates for every existing
		// column. Five CASE expressions keyed on TABLE_COLUMN_ID are built in parallel, one WHEN
		// per existing column; only TABLE_COLUMN_NAME is bound as a parameter.
		String updateSql = "update owl_table_column set PRIMARY_KEY = 'N', SCAN_DATE='" + DateUtil.getToday()+"', DIS_DATA_DATE='" + DateUtil.getToday()+"',";
		String tableColumnId = "";
		String tableColumnName = "TABLE_COLUMN_NAME = CASE TABLE_COLUMN_ID ";
		List<Object> comments = new ArrayList<Object>();
		String maxLength = "MAX_LENGTH = CASE TABLE_COLUMN_ID ";
		String valueType = "VALUE_TYPE = CASE TABLE_COLUMN_ID ";
		String deaultNull = "DEAULT_NULL = CASE TABLE_COLUMN_ID ";
		String itemTypeArguments = "ITEM_TYPE_ARGUMENTS = CASE TABLE_COLUMN_ID ";
		
		for(Map<String, Object> colunmsMap : searchColunms){
			String columnName = ((String)colunmsMap.get("COLUMN_NAME")).toUpperCase();
			if((columnName.contains("DATA_DT") || columnName.contains("DATA_DATE") || columnName.contains("DIS_DATA_DATE")) && StringUtil.isEmpty(dataDate)){
				dataDate = columnName;
			}
			
			// The comment starts as the database column comment. A matching owl row overrides it
			// with its stored TABLE_COLUMN_NAME, even when that is null. The dictionary comes from
			// the owl row, or else from dis_template_column with the table name used as the
			// template id.
			Object columnDic = null;
			Object comment = colunmsMap.get("COLUMN_COMMENT");
			for(Map<String, Object> owlTableColumn : tableColumns4Owl){
				String tableColumnId_ = owlTableColumn.get("TABLE_COLUMN_ID").toString().toUpperCase();
				if(tableColumnId_.equals(columnName)){
					comment = owlTableColumn.get("TABLE_COLUMN_NAME");
					if(!StringUtil.isEmpty(owlTableColumn.get("ITEM_TYPE_ARGUMENTS"))){
						columnDic = owlTableColumn.get("ITEM_TYPE_ARGUMENTS");
					}else{
						columnDic = getDicFromTem(tableName, columnName, "ITEM_TYPE_ARGUMENTS");
					}
				}
			}
			
			// A null comment, whether from the database or from the owl row, is filled from the
			// template column name or from the fixed labels for DIS_ system columns.
			if(comment == null){
				comment = getColumnComment(tableName, columnName);
			}else if(StringUtil.isNotBlank(comment.toString())){
			}
			
			String owlTableColumnSql = "select * from owl_table_column t where t.TABLE_NAME = '" + tableName +"' and t.TABLE_COLUMN_ID = '" + columnName + "'";
			List<Map<String, Object>> dataTableColumnList = JdbcSupportDAO.getJdbcTemplate().queryForList(owlTableColumnSql);
			
			Object datalength ="";
			String dataType=colunmsMap.get("DATA_TYPE").toString().toUpperCase();
			// DECIMAL and INT report their precision as the length, and every other type reports
			// DATA_LENGTH. The raw type is tested before formatValueType maps it to the dictionary
			// type.
			if("DECIMAL".equals(dataType) || "INT".equals(dataType)){
				datalength=colunmsMap.get("DATA_PRECISION");
			}else{
				datalength = colunmsMap.get("DATA_LENGTH");
			}
			dataType=formatValueType(dataType);
			// Columns already in owl_table_column join the batched UPDATE. New ones are inserted
			// one by one with PRIMARY_KEY 'N', MIN_LENGTH '0', status PASS and source USER, with
			// only the comment bound as a parameter.
			if(dataTableColumnList != null && dataTableColumnList.size() > 0){
				tableColumnId += "'" + columnName + "',";
				tableColumnName += "WHEN '" + columnName + "' THEN ? ";
				comments.add(comment);
				maxLength += "WHEN '" + columnName + "' THEN '" + datalength + "' ";
				valueType += "WHEN '" + columnName + "' THEN '" + dataType + "' ";
				deaultNull += "WHEN '" + columnName + "' THEN '" + colunmsMap.get("NULLABLE") + "' ";
				itemTypeArguments += "WHEN '" + columnName + "' THEN '" + columnDic + "' ";
			}else{
				String insertColumnSql = "insert into owl_table_column(TABLE_NAME, TABLE_COLUMN_ID,TABLE_COLUMN_NAME, SCAN_DATE,VALUE_TYPE,PRIMARY_KEY,MAX_LENGTH,MIN_LENGTH,DEAULT_NULL,ITEM_TYPE_ARGUMENTS,DIS_STEP_ID,DIS_TEMPLATE_ID,DIS_WARN_STATUS,DIS_BANK_ID,DIS_DATA_DATE,DIS_VERIFY_STATUS,DIS_USER,DIS_DATA_FROM) " +
										 "values('"+tableName+"','"+columnName+"',?,'"+DateUtil.getToday()+"','"+dataType+"','N','"+datalength+"','0','"+colunmsMap.get("NULLABLE")+"','"+getDicFromTem(tableName, columnName, "ITEM_TYPE_ARGUMENTS")+"','fill','OWL_TABLE_COLUMN','PASS','000000','"+DateUtil.getToday()+"','PASS','admin','USER')";
				JdbcSupportDAO.getJdbcTemplate().update(insertColumnSql, comment);
			}
		}
		
		// The batch runs only if at least one existing column was seen; the substring strips the
		// trailing comma from the id list.
		if(StringUtil.isNotEmpty(tableColumnId)){
			updateSql = updateSql + tableColumnName + " END ," + maxLength + " END ," + valueType + " END ," + 
									deaultNull + " END ," + itemTypeArguments + " END  where TABLE_NAME = '" + tableName + "' and TABLE_COLUMN_ID in (" + tableColumnId.substring(0, tableColumnId.length() - 1)+")";
			JdbcSupportDAO.getJdbcTemplate().update(updateSql, comments.toArray());
		}
		
		// Primary keys are marked 'Y' after the batched reset to 'N' and after the inserts.
		// Reversing the order would wipe the flags of existing key columns. A table without keys
		// keeps every column at 'N'.
		if(searchPrimeKey==null || searchPrimeKey.size()==0)
			;
		else{
			String updateKeySql = "update owl_table_column set PRIMARY_KEY = 'Y' where TABLE_NAME = '" + tableName + "' and TABLE_COLUMN_ID in (";
			for(Map<String, Object> map : searchPrimeKey){
				String primaryKey = (String)map.get("COLUMN_NAME");
				primaryKey = primaryKey.toUpperCase();
				updateKeySql += "'" + primaryKey + "',";
			}
			updateKeySql = updateKeySql.substring(0, updateKeySql.length() - 1) + ")";
			JdbcSupportDAO.getJdbcTemplate().execute(updateKeySql);
		}
		
		// Writes the detected data-date column onto this table's owl_data_table row, scoped by
		// level and subsystem.
		String updateDate = "update owl_data_table set CHECK_DATA_COLUMN = ? where TABLE_NAME = ? and SYS_LEVEL = ? and SYS_SUBSYSTEM = ?";
		JdbcSupportDAO.getJdbcTemplate().update(updateDate, dataDate, tableName, sysLevel, sysSubsystem);
	}

	/**
	 * 数据库的数据类型对应数据字典的值
	 * @param dataType 数据库数据类型
	 * @return 数据字典中对应的数据类型
	 */
	private String formatValueType(String dataType){
		// Maps a database type to the dictionary types VARCHAR, NVARCHAR, NUMBER, BLOB, CLOB or
		// CHAR. Suffix tests widen the match: "BIGINT" and "TINYINT" give NUMBER, "MEDIUMBLOB"
		// gives BLOB, "LONGTEXT" gives CLOB, and an unlisted type such as "DATE" falls through to
		// CHAR.
		if(dataType.equals("VARCHAR2") || dataType.equals("VARCHAR")){
			return "VARCHAR";
		}else if(dataType.equals("NVARCHAR2") || dataType.equals("NVARCHAR"))
			return "NVARCHAR";
		else if(dataType.equals("NUMBER") || dataType.equals("DECIMAL") || dataType.equals("NUMERIC") || dataType.endsWith("INT") || dataType.equals("DOUBLE") || dataType.equals("FLOAT"))
			return "NUMBER";
		else if(dataType.equals("BLOB") || dataType.endsWith("BLOB") || dataType.equals("VARBINARY"))
			return "BLOB";
		else if(dataType.equals("CLOB") || dataType.endsWith("TEXT"))
			return "CLOB";
		else
			return "CHAR";
	}
	
	/**
	 * 检查owl_table_column表与oracle表的字段对应关系
	 * 
	 * @param tableName
	 * @param searchColunms
	 */
	private void checkOwlTableColumn(String tableName, List<Map<String, Object>> searchColunms, List<Map<String, Object>> tableColumns4Owl) {
		try {
			// As in checkOwlTable, the live names are joined as ";A;B;" so that only whole column
			// ids match. Both sides are upper-cased here, so the comparison ignores case.
			String tableColumns = ";";
			String owlTableColumnIds = "";
			
			for (Map<String, Object> map : searchColunms) {
				tableColumns += map.get("COLUMN_NAME").toString().toUpperCase() + ";";
			}
			
			for(Map<String, Object> m : tableColumns4Owl) {
				String tableColumnId = m.get("TABLE_COLUMN_ID").toString().toUpperCase();
				if(!tableColumns.contains(";" + tableColumnId + ";")) {
					owlTableColumnIds += "'" + tableColumnId + "',";
				}
			}
			
			// Only the stale columns of this one table are deleted; the quoted id list loses its
			// trailing comma.
			if(StringUtil.isNotBlank(owlTableColumnIds)) {
				String deleteFromOwlTableColumn = "delete from owl_table_column where TABLE_NAME = '" + tableName + "' and TABLE_COLUMN_ID in (" + owlTableColumnIds.substring(0, owlTableColumnIds.length() - 1) + ")";
				JdbcSupportDAO.getJdbcTemplate().execute(deleteFromOwlTableColumn);
			}
		}catch(Exception e) {
			logger.error("数据表信息，数据抽取检查owl相关表字段出现异常", e);
		}
	}

	/**
	 * 获取已经抽取的表字段信息
	 * @param tableName 表名
	 * @return owl_table_column表中存在的字段信息
	 */
	public List<Map<String, Object>> getTableColumns4Owl(String tableName) {
		String sql = "select * from owl_table_column where TABLE_NAME = '" + tableName + "'";
		List<Map<String, Object>> ColumnsList = new ArrayList<>();
		try{
			JdbcTemplate jdbcTemplate=JdbcSupportDAO.getJdbcTemplate();
			// The query is run through SafeUtil.executeQuietly, with the template and the SQL
			// passed by name. If that throws, the empty list created above is returned, so callers
			// can always iterate the result.
			ColumnsList = (List<Map<String,Object>>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);", new Object[]{
					"jdbcTemplate", jdbcTemplate,"sql",sql});
		}catch(Exception e){
			logger.error("OwlDataTableInfoService.getTableColumns4Owl()获取owl_table_column表信息异常",e);
		}
		return ColumnsList;
	}

	/**
	 * 获取字段值
	 * 字段不存在则返回 ""
	 * @param templateId
	 * @param columnId
	 * @param column
	 * @return
	 */
	private Object getDicFromTem(String templateId, String columnId,String column) {
		// Looks up one column of dis_template_column for a template and column id. Callers pass a
		// table name as the template id. If several rows match, the last one read wins.
		String sql = "select "+column+" from dis_template_column where TEMPLATE_ID='" + templateId + "' and COLUMN_ID = '" + columnId + "'";
		List<Map<String, Object>> itemTypeArguments = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		Object val = null;
		for(Map<String, Object> m : itemTypeArguments) {
			val = m.get(column);
		}
		// With no row, or a null value, "" is returned, so the result can be concatenated into SQL
		// text without ever producing the word null.
		if(val == null){
			return "";
		}
		return val;
	}

	/**
	 * 获取字段中文注释
	 * @param tableName 表名
	 * @param columnId 表字段
	 * @return 字段中文注释
	 */
	private Object getColumnComment(String tableName, String columnId) {
		// The template's column name is looked up first. For the listed DIS_ system columns a
		// fixed Chinese label then replaces it, whatever the template holds.
		Object comment = getDicFromTem(tableName , columnId ,"COLUMN_NAME");
		if("DIS_DATA_DATE".equals(columnId)){
			comment ="数据日期";
		}else if("DIS_BANK_ID".equals(columnId)){
			comment ="数据机构";
		}else if("DIS_VERIFY_STATUS".equals(columnId)){
			comment ="校验状态";
		}else if("DIS_WARN_STATUS".equals(columnId)){
			comment ="预警状态";
		}else if("DIS_OPERATE_FLAG".equals(columnId)){
			comment ="操作标识";
		}else if("DIS_DATA_FROM".equals(columnId)){
			comment ="数据来源";
		}else if("DIS_STATUS_ALIAS".equals(columnId)){
			comment ="流程状态";
		}else if("DIS_TEMPLATE_ID".equals(columnId)){
			comment ="模板编号";
		}else if("DIS_HISTORY_FLAG".equals(columnId)){
			comment ="历史记录标识";
		}else if("DIS_STEP_ID".equals(columnId)){
			comment ="步骤编号";
		}else if("DIS_EDIT_LOCK".equals(columnId)){
			comment ="数据锁";
		}else if("DIS_VERIFY_OUTER".equals(columnId)){
			comment ="表间校验";
		}else if("DIS_FLOW_STATUS".equals(columnId)){
			comment ="状态";
		}else if("DIS_CURR_STEP".equals(columnId)){
			comment ="当前步骤";
		}else if("DIS_CURR_INST".equals(columnId)){
			comment ="当前机构";
		}else if("DIS_PRE_OPT_USER".equals(columnId)){
			comment ="上一操作人";
		}else if("DIS_PRE_OPT_DATE".equals(columnId)){
			comment ="上一操作时间";
		}else if("DIS_PRE_STEP".equals(columnId)){
			comment ="上一步骤";
		}else if("DIS_CREATE_USER".equals(columnId)){
			comment ="创建人";
		}else if("DIS_CREATE_DATE".equals(columnId)){
			comment ="创建时间";
		}else if("DIS_MODIFY_USER".equals(columnId)){
			comment ="修改人";
		}else if("DIS_MODIFY_DATE".equals(columnId)){
			comment ="修改时间";
		}else if("DIS_FLOW_ID".equals(columnId)){
			comment ="流程编号";
		}else if("DIS_USER".equals(columnId)){
			comment ="操作人";
		}
		return comment;
	}

	/**
	 * 根据条件请求数据表信息
	 *
	 * @param condition
	 * @return
	 */
	public List<Map<String, Object>> getOwlDataTableByCondition(Map<String, String> condition) {
		// Only rows of the three extraction levels are returned; JdbcUtil.makeSqlCondition adds
		// the caller's filters to this base query.
		String sql = "select * from owl_data_table where sys_level in ('SOURCE_SYSTEM','JES_MODEL','SUB_SYSTEM')";
		sql = JdbcUtil.makeSqlCondition(condition, sql);

		List<Map<String, Object>> dataList = (List<Map<String, Object>>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);",
				new Object[]{"jdbcTemplate", JdbcSupportDAO.getJdbcTemplate(), "sql", sql});

		return dataList;
	}
	
	/**
	 * 为源系统表字段数据字典表设置公式的值
	 *
	 * @param keyword
	 * @return
	 */
	public String sourceColumFormulaResult(String keyword){
		String uuid = "";
		try{
			DBType dbType = JdbcSupportDAO.getDbType();
			// Returns a database expression for a new id only when the keyword is "uuid()", in any
			// case. MySQL gets a UUID with its dashes removed and Oracle gets sys_guid(). Every
			// other keyword or database, and any exception, gives an empty string.
			if(StringUtil.isEmpty(keyword) || !"uuid()".equalsIgnoreCase(keyword)){
				if("dictionary".equalsIgnoreCase(keyword)){
				}
			}else{
				if(dbType.equals(DBType.mysql)){
					uuid = "REPLACE(UUID(),'-','')";
				}else if(dbType.equals(DBType.oracle)){
					uuid = "sys_guid()";
				}else if(dbType.equals(DBType.db2)){
				}
			}
		}catch (Exception e){

		}
		
		return uuid;
	}

	// etl字典文件下载
	public Workbook exportEtlExcel(final HttpServletResponse response, final Context context) {
		// The template stored under subsystem OWL and key etlDataDictionary is filled with the
		// context and returned for the caller to write out after the download header is set. Any
		// failure is logged and gives null.
		try {
			Workbook wb = getWorkBook("OWL", "etlDataDictionary", context);
			createEtlSheetBySql(wb, context);
	  	DownloadUtil.makeResponseHeader(response,  "ETL数据字典.xlsx");
			return wb;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("OwlTransferTableJobService--exportEtlExcel():", e);
		}
		return null;
	}

	public Workbook getWorkBook(String ssId,String templateId,Context context) throws Exception{
		FileExpandKey fileExpandKey=new FileExpandKey();
		fileExpandKey.setSsId(ssId);
		fileExpandKey.setFileKey(templateId);
		FileExpand fileExpand = fileExpandMapper.selectByPrimaryKey(fileExpandKey);
		// A missing template record is only logged here; the overload below is still called with
		// it.
		if (fileExpand ==null) {
			logger.error("ssId:["+ssId+"],templateId:["+templateId+"] lost.");
		}
		Workbook workbook =getWorkBook(fileExpand, context);
		return workbook;
	}

	private Workbook getWorkBook(FileExpand fileExpand,Context context) throws Exception {
		String fileName = fileExpand.getFileName();
		Workbook o = null;
		InputStream inputStream=new ByteArrayInputStream(fileExpand.getFileBlob());
		try {
			// The workbook format follows the stored file name: .xlsx loads as XSSF, and any other
			// name is treated as the older HSSF format. An IOException is logged and gives null,
			// which createEtlSheetBySql treats as nothing to fill.
			if(fileName.endsWith(".xlsx")) {
				o = new XSSFWorkbook(inputStream);
			} else {
				o = new HSSFWorkbook(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("excel模板转换异常" + e.getMessage());
		}
		return o;
	}

	private Workbook createEtlSheetBySql(Workbook wb, Context context) throws Exception {
		// The template needs at least three sheets: 0 catalog, 1 per-table template, 2 dictionary.
		// The catalog and the dictionary are filled from the caller's context. A copy of sheet 1
		// is made for each table, and sheet 1 is removed only after all copies exist, because
		// createSheet reads it by index.
		if(wb == null){
			return null;
		}
		List<Map<String, Object>> datas = getEtlTableDetail(context);

		Sheet catalogSheet = wb.getSheetAt(0);
		wb.setSheetName(0, "目录");
		dealThisSheet(context, catalogSheet);

		Sheet dicSheet = wb.getSheetAt(2);
		wb.setSheetName(2, "字典项");
		dealThisSheet(context, dicSheet);

		for(Map<String, Object> map : datas){
			createSheet(wb, map);
		}
		// After the removal the dictionary moves to index 1 and the table sheets start at index 2,
		// which is the range createCellHyperlink walks for dictionary links.
		wb.removeSheetAt(1);

		createCellHyperlink(wb);

		return wb;
  	}

	public List<Map<String, Object>> getEtlTableDetail(Context context){
		// Tables are read in name order for the given level and subsystem, so the table sheets are
		// appended alphabetically.
		String sysLevel = (String)context.get("sysLevel");
		String ssId = (String)context.get("ssId");

		String dataListSql = "select * from owl_data_table where SYS_LEVEL = ? and SYS_SUBSYSTEM = ? ORDER BY TABLE_NAME ASC";
		List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(dataListSql, sysLevel, ssId);
		return datas;
	}

	private void createSheet(Workbook wb, Map<String, Object> map) throws Exception {
		Sheet sheetTemplate = wb.getSheetAt(1);

		String sheetName = (String) map.get("TABLE_CHINESIZE_NAME");
		String tableName = (String) map.get("TABLE_NAME");

		List<Map<String, Object>> sheetDatas = new ArrayList<>();
		sheetDatas = getTableColumn(tableName);
		// A table with no column metadata gets no sheet. Otherwise a sheet named after the table
		// is cloned from the template, and its placeholders are resolved with a fresh context
		// holding only tableName.
		if(sheetDatas == null || sheetDatas.size() <= 0){

		}else{
			Sheet sheet = wb.createSheet(tableName);
			copySheet(wb, sheetTemplate, sheet, sheetTemplate.getFirstRowNum(),sheetTemplate.getLastRowNum());
			Context context = new Context();
			context.put("tableName", tableName);
			dealThisSheet(context, sheet);
		}
	}

	/**
	 * 复制一个sheet,包括表头
	 * 复制一个sheet
	 * @param wb
	 * @param sheetTemplate
	 * @param sheet
	 */
	private static void copySheet(Workbook wb, Sheet sheetTemplate,Sheet sheet, int firstrow, int lasttrow){
		// Nothing is copied when the template has no rows (-1) or the range is inverted. Merged
		// regions are copied only when they lie wholly inside the row range.
		if (firstrow == -1 || lasttrow == -1 || lasttrow<firstrow) {
			return;

		}
		CellRangeAddress cellRangeAddress = null;
		//复制合并的单元格
		for (int i = 0; i < sheetTemplate.getNumMergedRegions(); i++) {
			cellRangeAddress = sheetTemplate.getMergedRegion(i);
			if (cellRangeAddress.getFirstRow()>=firstrow && cellRangeAddress.getLastRow()<=lasttrow){
				sheet.addMergedRegion(cellRangeAddress);
			}
		}
		Row fromRow = null;
		Row newRow = null;
		Cell newCell = null;
		Cell fromCell = null;
		//按第一个非空行复制列宽和隐藏列
		for (int i=firstrow;i<lasttrow;i++){
			fromRow = sheetTemplate.getRow(i);
			if (fromRow==null) {
				continue;
			}
			if (fromRow!=null) {
				for(int j=fromRow.getLastCellNum();j>=fromRow.getFirstCellNum();j--) {
					int colnum = sheetTemplate.getColumnWidth((short) j);
					if (colnum > 100)
						sheet.setColumnWidth((short) j, (short) colnum);

					if (colnum == 0) {
						sheet.setColumnHidden((short) j, true);
					} else {
						sheet.setColumnHidden((short) j, false);
					}

				}
				break;
			}
		}

		// Rows are copied from index 0 up to lasttrow, keeping row heights, cell styles and
		// values. Empty rows are skipped. A formula cell's formula text is written as a string
		// value.
		for (int i=0;i<=lasttrow;i++){
			fromRow = sheetTemplate.getRow(i);
			if (fromRow==null || fromRow.getPhysicalNumberOfCells()==0) {
				continue;
			}
			newRow = sheet.createRow(i);
			newRow.setHeight(fromRow.getHeight());
			//每一行的列
			for(int j=fromRow.getFirstCellNum();j<=fromRow.getPhysicalNumberOfCells();j++){
				fromCell = fromRow.getCell((short) j);
				if(fromCell==null)
					continue;
				newCell = newRow.createCell((short) j);
				//复制样式
				newCell.setCellStyle(fromCell.getCellStyle());
				//复制类型
				newCell.setCellType(fromCell.getCellType());
				CellType cType =fromCell.getCellType();
				if(CellType.STRING.equals(cType)){
					newCell.setCellValue(fromCell.getRichStringCellValue());
				}else if(CellType.NUMERIC.equals(cType)){
					newCell.setCellValue(fromCell.getNumericCellValue());
				}else if(CellType.FORMULA.equals(cType)){
					newCell.setCellValue(fromCell.getCellFormula());
				}else if(CellType.BOOLEAN.equals(cType)){
					newCell.setCellValue(fromCell.getBooleanCellValue());
				}else if(CellType.ERROR.equals(cType)){
					newCell.setCellValue(fromCell.getErrorCellValue());
				}else{
					newCell.setCellValue(fromCell.getRichStringCellValue());
				}
			}
		}

	}

	private void dealThisSheet(Context context, Sheet sheet) throws Exception {
		// totalRows is fixed before the loop, so rows that fillCell creates past the original last
		// row are not scanned again in this pass.
		int totalRows = sheet.getLastRowNum() + 1;

		for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
			Row row = sheet.getRow(rowIndex);

			if (row != null) {
				int lastCellNum = row.getPhysicalNumberOfCells();
				for (int cellIndex = 0; cellIndex < lastCellNum; cellIndex++) {
					Cell cell = row.getCell(cellIndex);

					if (cell != null) {
						executeSqlAndFillCell(sheet, cell, context);
					}
				}
			}
		}
	}

	private void executeSqlAndFillCell(Sheet sheet, Cell cell,Context context) throws Exception {
		// Blank cells are left untouched. The indices passed on are 1-based and used only in log
		// messages.
		String value=  Poi4ExcelUtil.getCellValue(cell);

		// 如果结果为空,则不需要处理
		if (StringUtil.isBlank(value)) {
			return;
		}
		List<Map<String, Object>> resultList = getTruthValue(value, context,cell.getColumnIndex()+1,cell.getRowIndex()+1);

		fillCell(sheet, cell, resultList);
	}

	private List<Map<String, Object>> getTruthValue(String value,Context context,int cellIndex,int rowIndex)
	{
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// Each placeholder's SQL goes through StringUtil.makeTruthString with the context before
		// it is run. A single-value result is spliced into the cell text. Example: "共$$[select
		// count(*) from t]张" with result 5 becomes "共5张".
		Matcher m = pattern.matcher(value);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();

		while (m.find())
		{
			String group = m.group(1);
			String truthGroup = StringUtil.makeTruthString(group, context);
			logger.debug("模板第[" + rowIndex + "]行,第[" + cellIndex + "]列SQL:[{" + truthGroup + "}]");

			try {
				List<Map<String, Object>> executeResultList = JdbcSupportDAO.getJdbcTemplate().queryForList(truthGroup);

				// An empty result is treated as a single blank value, so the placeholder is
				// removed from the text rather than left in place.
				if (executeResultList == null || executeResultList.size() ==0) {
					executeResultList = new LinkedList<Map<String, Object>>();
					resultMap.put("value", "");
					executeResultList.add(resultMap);
				}

				Map<String, Object> executeResultMap=executeResultList.get(0);
				List<Object> executeValueList = copyMapToList(executeResultMap);

				// A result with more than one column or more than one row ends processing at once
				// and is returned whole. fillCell then spreads it over the sheet, and the rest of
				// the cell text and any later placeholders are dropped.
				if (executeValueList.size()>1 || executeResultList.size()>1) {
					return executeResultList;
				}

				// Replacing with "" and appending the value separately keeps '$' or '\' in the
				// query result from being read as group references by appendReplacement.
				m.appendReplacement(sb, "");

				Object truthValue = executeValueList.get(0) == null ? "" : executeValueList.get(0);
				sb.append(truthValue);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("模板第[" + rowIndex + "]行,第[" + cellIndex + "]列SQL语句执行异常,请检查!");
			}
		}
		// appendTail adds the text after the last placeholder; with no placeholder the cell text
		// passes through unchanged as one value.
		m.appendTail(sb);

		value = sb.toString();
		resultMap.put("value", value);
		resultList.add(resultMap);
		return resultList;
	}

	private void fillCell(Sheet sheet, Cell cell, List<Map<String, Object>> resultList) {
		int rowIndex = cell.getRowIndex();
		int columnIndex = cell.getColumnIndex();
		CellStyle cellStyle = cell.getCellStyle();

		// Each result row goes into one sheet row, starting at the source cell's row, and each
		// value into one column, starting at the source cell's column, all with the source cell's
		// style. Example: a 3-row, 2-column result at B5 fills B5:C7.
		for (int i = 0; i < resultList.size(); i++) {
			Map<String, Object> resultMap = resultList.get(i);
			Row row = sheet.getRow(rowIndex+i);

			if (row == null) {
				row = sheet.createRow(rowIndex+i);
			}

			List<Object> valueList=copyMapToList(resultMap);
			for (int j = 0; j < valueList.size(); j++) {
				cell = row.getCell(columnIndex+j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
				cell.setCellValue(new XSSFRichTextString(valueList.get(j)==null ? "" : valueList.get(j).toString()));
				cell.setCellStyle(cellStyle);
			}

		}
	}

	/**
	 * Values keep the map's iteration order. For rows from JdbcTemplate.queryForList this is the
	 * column order of the SELECT, which decides the left-to-right layout in fillCell.
	 */
	private List<Object> copyMapToList(Map<String, Object> executeResultMap) {
		List<Object> resultList=new LinkedList<>();
		for (Map.Entry<String, Object> entry : executeResultMap.entrySet()) {
			resultList.add(entry.getValue());
		}
		return resultList;
	}

	public List<Map<String, Object>> getTableColumn(String tableName){
		// These are the columns the per-table sheet template can show. An empty result makes
		// createSheet skip the table.
		String verifySql = "select TABLE_COLUMN_ID,TABLE_COLUMN_NAME,VALUE_TYPE,DATA_INITIALIZATION_NULL,PRIMARY_KEY,TABLE_COLUMN_NAME," +
				"MAIN_TABLE,MAPPING,SPEED_OF_PROGRESS,ITEM_TYPE_ARGUMENTS,COLUMN_REMARK " +
				"from owl_table_column where TABLE_NAME = '"+tableName+"'";
		List<Map<String, Object>> sheetDatas = JdbcSupportDAO.getJdbcTemplate().queryForList(verifySql);

		return sheetDatas;
	}

	/**
	 * Writes the table name as a bold, centred title at B1. createRow(0) replaces any existing
	 * first row.
	 */
	public void makeSheetTitle(String tableName, Sheet sheet) {
		CellStyle headstyle = sheet.getWorkbook().createCellStyle();
		Font headfont = sheet.getWorkbook().createFont();
		headfont.setBold(true);
		headstyle.setFont(headfont);
		headstyle.setAlignment(HorizontalAlignment.CENTER);

		Row rowCaption = sheet.createRow(0);
		Cell cell = rowCaption.createCell(1);
		cell.setCellValue(new XSSFRichTextString(tableName));
		cell.setCellStyle(headstyle);
	}

	public org.apache.poi.ss.usermodel.Workbook createCellHyperlink(Workbook wb) {
		// Column index 2 of the catalog sheet holds table names. Each name except the header text
		// becomes a HYPERLINK formula to cell A1 of the sheet of that name, which is the name
		// createSheet gives to table sheets.
		Sheet sheet = wb.getSheetAt(0);
		int totalRows = sheet.getLastRowNum() + 1;

		CellStyle style = sheet.getWorkbook().createCellStyle();
		Font headfont = sheet.getWorkbook().createFont();
		headfont.setUnderline(Font.U_SINGLE);
		headfont.setColor(IndexedColors.BLUE.getIndex());
		style.setFont(headfont);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
			Row row = sheet.getRow(rowIndex);

			if (row == null) {
				continue;
			}
			Cell cell2 = row.getCell(2);
			if (cell2 == null) {
				continue;
			}
			String cellTableName = cell2.getStringCellValue();
			if (StringUtil.isBlank(cellTableName) || "接口表英文名称".equals(cellTableName)) {
				continue;
			}
			cell2.setCellFormula("HYPERLINK(\"#"+cellTableName+"!A1\",\""+cellTableName+"\")");
			cell2.setCellType(CellType.FORMULA);
			cell2.setCellValue(cellTableName);
			cell2.setCellStyle(style);
		}

		// In each table sheet, column index 10 of every non-empty row links to the dictionary
		// sheet, skipping blank cells and the "字段说明" header. The inner loop rewrites that same
		// cell once per physical cell of the row.
		for(int i=2;i<wb.getNumberOfSheets();i++){
			sheet = wb.getSheetAt(i);
			for(int j=0;j<sheet.getPhysicalNumberOfRows();j++){
				Row row = sheet.getRow(j);
				if(null == row || row.getPhysicalNumberOfCells()==0) {
					continue;
				}
				for(int k=0;k<row.getPhysicalNumberOfCells();k++){
					Cell cell = row.getCell(10);
					if(null == cell) {
						continue;
					}
					String dicCellVal = cell.getStringCellValue();
					if(StringUtil.isBlank(dicCellVal) || "字段说明".equals(dicCellVal)) {
						continue;
					}
					cell.setCellFormula("HYPERLINK(\"#字典项!A1\",\"字典项\")");
					cell.setCellType(CellType.FORMULA);
					cell.setCellValue(dicCellVal);
					cell.setCellStyle(style);
				}
			}
		}

		return wb;

	}

	public Map<String, Object> verticalAnalysisData() {
		// Builds chart data: legend holds the level names followed by the subsystem names, and
		// each list holds value/name pairs taken from the mapper's COUNT and key columns.
		Map<String, Object> result = new HashMap<>();
		List<String> legend  = new ArrayList<>();
		List<Map<String, String>> sysLevelList = new ArrayList<>();
		List<Map<String, String>> subSystemList = new ArrayList<>();
		List<Map<String,String>> sysLevelInfo = owlTableInfoMapper.getSysLevelInfo();
		List<Map<String,String>> sysSubsystemInfo = owlTableInfoMapper.getSysSubsystemInfo();
		for(Map<String, String> m :sysLevelInfo) {
			legend.add(m.get("SYS_LEVEL"));
			Map<String, String> mm = new HashMap<>();
			mm.put("value", m.get("COUNT"));
			mm.put("name", m.get("SYS_LEVEL"));
			sysLevelList.add(mm);
		}
		for(Map<String, String> m :sysSubsystemInfo) {
			legend.add(m.get("SYS_SUBSYSTEM"));
			Map<String, String> mm = new HashMap<>();
			mm.put("value", m.get("COUNT"));
			mm.put("name", m.get("SYS_SUBSYSTEM"));
			subSystemList.add(mm);
		}
		result.put("legend", legend);
		result.put("sysLevelList", sysLevelList);
		result.put("subSystemList", subSystemList);

		return result;
		
	}

	/* 分析数据导出sql */
	public String exportVerticalAnalysis(HttpServletResponse response,String type) {
		try{
			Writer upWriter = null;
			FileInputStream downLoadTSIn = null;
			// The script is first written under the temp path in a verticalAnalysis folder. mkdir
			// creates only that last folder, so the temp path itself must already exist.
			String FilePath = FileUtil.TEMP_PATH_NAME + File.separator;
			String tempFilePath = FilePath + "verticalAnalysis";
			File dnaTempFile = new File(tempFilePath);
			if (!dnaTempFile.exists()) {
				dnaTempFile.mkdir();
			}
			// 文件名只保留安全字符,防止路径穿越
			String sqlFileName = String.valueOf(type).replaceAll("[^A-Za-z0-9_\\-]", "_") + "VerticalAnalysis.sql";
			File upFile = new File(
					tempFilePath + File.separator + sqlFileName);
			// The script is written in GBK, and the response below declares GBK too, so Chinese
			// comments in the SQL come out intact.
			upWriter = new OutputStreamWriter(new FileOutputStream(upFile),"GBK");

			Map<String, String> mm = new HashMap<>();
			// All three mapper queries are filtered by the requested subsystem. Their rows are
			// written as three commented sections: column comments for same name with different
			// meaning, renames for same meaning with different names, and MODIFY statements for
			// same name with different types.
			mm.put("SYS_SUBSYSTEM", type);
			//同名不同义
			List<Map<String,Object>> meanDiffList = owlTableInfoMapper.exportMeanDiffData(mm);
			//同义不同名
			List<Map<String,Object>> nameDiffList = owlTableInfoMapper.exportNameDiffData(mm);
			//同名字段类型不一样
			List<Map<String,Object>> typeDiffList = owlTableInfoMapper.exportTypeDiffData(mm);
			upWriter.write("----------"+type+"同名不同义详情sql----------\r\n");
			for(Map<String,Object> m:meanDiffList) {
				upWriter.write("comment on column "
					+ m.get("TABLE_NAME") + "." + m.get("TABLE_COLUMN_ID")
					+ " is '" + (m.get("TABLE_COLUMN_NAME")==null? "":m.get("TABLE_COLUMN_NAME")) +"';"
					+ "\r\n");
			}
			upWriter.write("----------"+type+"同义不同名详情sql----------\r\n");
			for(Map<String,Object> m:nameDiffList) {
				upWriter.write("ALTER TABLE " + m.get("TABLE_NAME") + " RENAME COLUMN "
					+ m.get("TABLE_COLUMN_ID") + " TO " + m.get("TABLE_COLUMN_ID") + ";"
					+ "\r\n");
			}
			upWriter.write("----------"+type+"同名字段类型不一样sql----------\r\n");
			for(Map<String,Object> m:typeDiffList) {
				// Each type-difference row becomes an Oracle-style "ALTER TABLE t MODIFY ( col
				// TYPE(len));" built from the stored VALUE_TYPE and MAX_LENGTH.
				upWriter.write("ALTER TABLE " + m.get("TABLE_NAME")
					+ "  MODIFY ( " + m.get("TABLE_COLUMN_ID") + "  " + m.get("VALUE_TYPE") + "("
					+ m.get("MAX_LENGTH") + "));"
					+ "\r\n" );
			}
			// The writer is flushed and closed before the file is reopened for download, so the
			// response gets the full content.
			if (upWriter != null) {
				try {
					upWriter.flush();
					upWriter.close();
				} catch (IOException e) {
					logger.error("关闭流失败!",e);
				}
			}
			// With a null response the file is only written to disk. Otherwise it is sent as an
			// attachment under the same file name.
			if (null != response){
				response.setContentType("text/html;charset=GBK");
				response.addHeader("Content-Disposition","attachment;filename=" + sqlFileName);
				downLoadTSIn = new FileInputStream(tempFilePath+File.separator + sqlFileName);
				IOUtil.copy(downLoadTSIn, response.getOutputStream());
				downLoadTSIn.close();
				response.flushBuffer();
			}
		}catch (Exception e){
			logger.error("export error:导出sql异常!", e);
		}
		return "success";
	}
}
