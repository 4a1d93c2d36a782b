/*
 * Exports database query results to TXT, CSV or Excel files and, unless disabled, zips them.
 * runCore reads the task's key=value config, which propExtractionParameter validates and fills
 * with defaults, then loads an ordered list of SQL statements and, when bankSQL is set, a list of
 * institutions. sqlListExtractionParameter expands these into one config map per statement and
 * institution, with placeholders substituted and header, sheet and file names taken from a leading
 * comment block. Each map drives one shared exporter through init, writeRow and finish. When
 * zipping, output goes into a UUID subfolder that is zipped under a name from nameRepeat and
 * optionally deleted.
 */
package jes.sys.commons.imp.owl;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.commons.owl.CsvExportor;
import jes.sys.commons.owl.ExcelExportor;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.commons.owl.FileExportor;
import jes.sys.commons.owl.TxtExportor;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.DateUtil;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 文件导出类<br>
 *
 */
public class FileExportTask extends ExtractTask {
	private final static Logger logger = Logger.getLogger(FileExportTask.class);

	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask) throws Throwable {
		/* 文件导出类:配置信息条件获取-start */
		String configInfo = owlTask.getConfigInfo();
		// The work calendar of the job drives every date substitution below, in the config, the
		// SQL text and the file names.
		String calendarId = this.getWorkCalendarId(owlRuntimeJob.getOwlJobId());
		if (!StringUtil.isEmpty(configInfo)) {
			// Config values arrive with data-date placeholders already resolved against this
			// calendar.
			Properties prop = this.getConfigProp(configInfo, owlRuntimeJob.getDataDate(), calendarId);// 直接配置key=value，文件导入在这里读取
			Map<String, String> propMap = propExtractionParameter(prop);
			// 不压缩时直接使用业务文件夹路径，否则在后面加上临时文件夹
			String tempDir = "false".equals(propMap.get("zipFlag")) ? "" : File.separatorChar + "JES_" + StringUtil.getUUID();
			// 存放路径
			propMap.put("filePathTempDir", propMap.get("filePath") + tempDir);
			// 读取导出sql
			String sql = "select a.* FROM owl_sql_details a," + "(select r.SQL_ID from owl_sql_list l inner join owl_sqllist_relation r "
					+ " on l.LIST_ID=r.LIST_ID WHERE (l.LIST_ID=? OR l.LIST_NAME=?)) b WHERE b.SQL_ID=a.SQL_ID order by a.SORT";
			// The same value is bound to both LIST_ID and LIST_NAME, so SQLlistId may hold either;
			// ORDER BY SORT fixes the order in which statements are exported.
			List<Map<String, Object>> sqlLists = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, propMap.get("SQLlistId"), propMap.get("SQLlistId"));
			// A list with no statements fails the whole task instead of producing an empty zip.
			if (sqlLists == null || sqlLists.size() == 0) {
				throw new Exception("sql:" + sql + "查询无sql列表的数据，无法导出。请在SQL列表执行中配置sql");
			}
			// 执行拆分的机构
			List<Map<String, Object>> listInsts = null;
			// bankSQL is optional; without it listInsts stays null and each statement is run once,
			// not once per institution.
			String sqlInst = propMap.get("bankSQL");
			if (StringUtil.isNotBlank(sqlInst)) {
				listInsts = JdbcSupportDAO.getJdbcTemplate().queryForList(sqlInst);
			}
			List<Map<String, String>> listSqlConfigs = sqlListExtractionParameter(owlRuntimeJob, calendarId, sqlLists, listInsts, propMap);
			FileExportor fileExportor;
			// fileType was uppercased and checked in propExtractionParameter, so the final branch
			// can only be TXT.
			if ("EXCEL".equals(propMap.get("fileType"))) {
				fileExportor = new ExcelExportor();
			} else if ("CSV".equals(propMap.get("fileType"))) {
				fileExportor = new CsvExportor();
			} else {
				fileExportor = new TxtExportor();
			}
			// One exporter instance serves every config map, so init must run before each map's
			// rows are written to retarget file, sheet and header.
			for (Map<String, String> sqlConfig : listSqlConfigs) {// 遍历机构
				// The header comes from @fieldName or from the raw select list, split on commas.
				String[] withHeader = sqlConfig.get("fieldName").split(",");
				fileExportor.init(propMap, sqlConfig, withHeader);
				// Rows are streamed straight to the exporter, and finish is called after each
				// map's result set, even when it returned no rows.
				JdbcSupportDAO.getJdbcTemplate().query(sqlConfig.get("expSql"), new ResultSetExtractor<Object>() {
					public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
						// JDBC columns are 1-based, so the loop below runs from 1 to columnCount
						// inclusive.
						int columnCount = rs.getMetaData().getColumnCount();
						while (rs.next()) {
							// 将行保存到list当中
							List<Object> rowValues = new ArrayList<>();
							// 遍历每行的列
							for (int i = 1; i <= columnCount; i++) {
								rowValues.add(rs.getObject(i));
							}
							// 将行写入文件
							fileExportor.writeRow(rowValues);
						}

						// 通知导出器处理完成
						fileExportor.finish();

						return null;
					}
				});
				// Excel导出在最后一个机构结束时执行完成处理
				if (StringUtils.isNotBlank(sqlConfig.get("end")) && fileExportor instanceof ExcelExportor) {
					ExcelExportor excelExportor = (ExcelExportor) fileExportor;
					excelExportor.executionCompleted();
				}
			}
			// 打包zip
			File file = new File(propMap.get("filePathTempDir"));
			logger.debug("路径：" + file.getPath());
			// Any value other than exactly "false", including "FALSE", still produces a zip.
			if (!"false".equals(propMap.get("zipFlag"))) {
				// 查看zip包是否存在，若存在则创建新zip包
				String zipFileName = nameRepeat(propMap.get("filePath"), propMap.get("fileName"), ".zip");
				logger.debug("ZIP路径：" + zipFileName);
				ZipUtil.zip(zipFileName, file.getPath());
				// 文件删除
				String deleteFile = (String) prop.get("deleteFile");
				if (deleteFile != null && deleteFile.equals("true")) {
					// 删除业务文件夹
					FileUtil.forceDelete(file);
				}
			}
		}
	}

	/**
	 * properties属性文件的参数配置<br>
	 * 
	 * @param prop
	 * @return
	 * @throws Throwable
	 *             map
	 */
	private Map<String, String> propExtractionParameter(Properties prop) throws Throwable {
		// 根据配置信息进行拆解怎么取值
		// 配置信息
		Map<String, String> map = new HashMap<>();
		// fileType, fileName, filePath and SQLlistId are required; a blank value for any of them
		// aborts the task with a message naming the key.
		String fileType = prop.getProperty("fileType");
		if (StringUtil.isBlank(fileType)) {
			throw new Exception("fileType：文件类型不能为空");
		}
		String fileName = prop.getProperty("fileName");
		if (StringUtil.isBlank(fileName)) {
			throw new Exception("fileName：文件名不能为空");
		}
		String filePath = prop.getProperty("filePath");
		if (StringUtil.isBlank(filePath)) {
			throw new Exception("filePath：文件路径不能为空");
		}
		String SQLlistId = prop.getProperty("SQLlistId");
		if (StringUtil.isBlank(SQLlistId)) {
			throw new Exception("SQLlistId：SQL列表执行参数的ID不能为空");
		}
		String oneInstExcel = StringUtil.isNotBlank(prop.getProperty("oneInstExcel")) ? prop.getProperty("oneInstExcel") : "true";
		// maxRows "-1" means no row limit; any other value is later parsed as an int and used to
		// page the query.
		String maxRows = StringUtil.isNotBlank(prop.getProperty("maxRows")) ? prop.getProperty("maxRows") : "-1";
		String bankSQL = prop.getProperty("bankSQL");
		// The bankSQL check is only a case-insensitive test for the word SELECT, not a parse.
		if (StringUtils.isNotBlank(bankSQL) && !bankSQL.toUpperCase().contains("SELECT")) {
			throw new Exception("bankSQL：请填写正确的sql");
		}
		// 如果为空，则赋值默认值（csv或txt）
		String lineSeparator = prop.getProperty("lineSeparator") != null ? prop.getProperty("lineSeparator") : "\n";
		String colSeparator = prop.getProperty("colSeparator") != null ? prop.getProperty("colSeparator") : "\t";
		lineSeparator = prop.getProperty("rowSeparator") != null ? prop.getProperty("rowSeparator") : lineSeparator;
		colSeparator = prop.getProperty("fieldSeparator") != null ? prop.getProperty("fieldSeparator") : colSeparator;
		String zipFlag = StringUtil.isNotBlank(prop.getProperty("zipFlag")) ? prop.getProperty("zipFlag") : "true";
		String withoutHeader = StringUtil.isNotBlank(prop.getProperty("withoutHeader")) ? prop.getProperty("withoutHeader") : "false";
		// 默认GB2312
		String encoded = StringUtil.isNotBlank(prop.getProperty("encoded")) ? prop.getProperty("encoded") : "GB2312";
		// 文件类型判断
		fileType = fileType.toUpperCase();
		String suffix = null;// 后缀名称
		if ("EXCEL".equals(fileType)) {
			suffix = ".xlsx";
		} else if ("CSV".equals(fileType)) {
			suffix = ".csv";
		} else if ("TXT".equals(fileType)) {
			suffix = ".txt";
		} else {
			throw new Exception("fileType：目前只支持TXT/CSV/EXCEL");
		}
		// 整理配置信息
		map.put("fileType", fileType);
		map.put("fileName", fileName);
		map.put("filePath", filePath);
		map.put("SQLlistId", SQLlistId);
		map.put("oneInstExcel", oneInstExcel);
		map.put("maxRows", maxRows);
		map.put("bankSQL", bankSQL);
		map.put("lineSeparator", lineSeparator);
		map.put("colSeparator", colSeparator);
		map.put("encoded", encoded);
		map.put("suffix", suffix);
		map.put("zipFlag", zipFlag);
		map.put("withoutHeader", withoutHeader);
		// 如果有配置其他key=value，则放进去
		for (Object key : prop.keySet()) {
			if (!map.containsKey(key)) {
				map.put((String) key, (String) prop.get(key));
			}
		}
		return map;
	}

	/**
	 * sqlList获取查询参数和配置参数<br>
	 * 
	 * @param owlRuntimeJob
	 * @param calendarId
	 * @param sqlLists
	 * @param listInsts
	 * @param popMap
	 * @return
	 */
	private List<Map<String, String>> sqlListExtractionParameter(OwlRuntimeJob owlRuntimeJob, String calendarId, List<Map<String, Object>> sqlLists,
			List<Map<String, Object>> listInsts, Map<String, String> popMap) {
		// Produces statement-major entries: two statements and three institutions give six maps,
		// with end set on the third and sixth.
		List<Map<String, String>> listMaps = new ArrayList<Map<String, String>>();
		for (Map<String, Object> sqlList : sqlLists) {
			// 若listInsts为空，则执行显示1个excel，则表示listInsts就只取一次值，否则表示在本身机构中再取机构所有集合
			for (int i = 0; i < (listInsts == null ? 1 : listInsts.size()); i++) {
				Map<String, String> returnMap = new HashMap<>();
				// 导出sql
				String sqlContent = (String) sqlList.get("SQL_CONTENT");
				// A statement with blank SQL_CONTENT produces no map at all.
				if (StringUtil.isNotBlank(sqlContent)) {
					String[] sqls = sqlContent.split("\\*/");
					String expSql = sqls[sqls.length - 1].replace("\n", " ");// remove掉注释
					String expSqlReplace = expSql;
					// The select list is the text between the first "select" and the first "from",
					// found case-insensitively; "SELECT id,name FROM t" yields "id,name" as the
					// default header.
					String sqlField = expSql.toLowerCase().substring(expSql.toLowerCase().indexOf("select") + 6, expSql.toLowerCase().indexOf("from")).trim();// 取查询字段
					// 判断是否限制最大行数
					int maxRows = Integer.valueOf(popMap.get("maxRows"));// 取属性文件的最大行数限制
					if (-1 != maxRows) {// "-1"表示不设限制
						// 将查询sql改成分页查询的sql
						expSql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), expSql, 0, maxRows);
					}
					Map<String, String> map = null;
					// With institutions, the bankid placeholder is resolved together with the date
					// variables for this institution.
					if (listInsts != null) {
						map = new HashMap<>();
						map.put("bankid", (String) listInsts.get(i).get("INST_ID"));
						map.putAll(DateUtil.getDatadateVars("OWL", calendarId, owlRuntimeJob.getDataDate()));
						// 替换sql数据日，其他内部sql也会取数据日
						expSql = StringUtil.makeTruthString(expSql, map);
						returnMap.put("instId", (String) listInsts.get(i).get("INST_ID"));// 机构ID
					}
					// 替换数据日
					map = DateUtil.getDatadateVars("OWL", calendarId, owlRuntimeJob.getDataDate());
					expSql = StringUtil.makeTruthString(expSql, map);
					// 注释代码
					if (sqls.length == 2) {
						// Stripping comment markers and line breaks leaves text of the form
						// "@fileName=...;@sheetName=...;@fieldName=...".
						String str = sqls[0].replace("/*", "").replace("*/", "").replace(expSqlReplace, "").replace("\r", "").replace("\n", "");
						Properties propSqlAnnotation = readNotes(str, ";", calendarId, owlRuntimeJob);
						// 取注释信息
						String annotationFileName = propSqlAnnotation.getProperty("@fileName");// excel文件名
						String sheetName = propSqlAnnotation.getProperty("@sheetName");// sheet名
						String fieldName = propSqlAnnotation.getProperty("@fieldName");// 字段名
						// 非空判断，若为空，则取默认值
						annotationFileName = StringUtil.isNotBlank(annotationFileName) ? annotationFileName : popMap.get("fileName");
						sheetName = StringUtil.isNotBlank(sheetName) ? sheetName : "sheet";
						fieldName = StringUtil.isNotBlank(fieldName) ? fieldName : sqlField;
						// 放置返回
						returnMap.put("annotationFileName", annotationFileName);
						returnMap.put("sheetName", sheetName);
						returnMap.put("fieldName", fieldName);
					} else {
						returnMap.put("annotationFileName", popMap.get("fileName"));
						returnMap.put("sheetName", "sheet");
						returnMap.put("fieldName", sqlField);
					}
					returnMap.put("expSql", expSql);// 最终导出sql
					// 替换excel文件名
					String fileName = returnMap.get("annotationFileName");
					// The file name, from an annotation or the config, has its date placeholders
					// converted against the data date.
					returnMap.put("annotationFileName", DateConvert.convertDate("OWL", calendarId, fileName, owlRuntimeJob.getDataDate()));
					// 判断是否多个机构
					if (listInsts != null && listInsts.size() > 0) {
						// 构建每个机构的临时路径
						String filePathTempDirInst = "";
						// Excel with oneInstExcel=false puts every institution in one shared
						// folder; otherwise each institution gets a subfolder named by its
						// INST_ID.
						if ("EXCEL".equals(popMap.get("fileType")) && "false".equals(popMap.get("oneInstExcel"))) {
							// 如果是EXCEL格式，并且不按机构单独生成excel，则路径采用原来的路径
							filePathTempDirInst = popMap.get("filePathTempDir");
						} else {
							filePathTempDirInst = popMap.get("filePathTempDir") + File.separatorChar + listInsts.get(i).get("INST_ID");
						}
						returnMap.put("filePathTempDirInst", filePathTempDirInst);// 机构路径
					} else {
						returnMap.put("filePathTempDirInst", popMap.get("filePathTempDir"));// 机构路径
					}
					// For a statement with no institutions every map is marked as the end.
					if (listInsts == null || listInsts.size() == i + 1) {
						returnMap.put("end", "true");// 结束的标志
					}
					listMaps.add(returnMap);
				}
			}
		}
		return listMaps;
	}

	/**
	 * 读取sql注释方法<br>
	 * 
	 * @param parameter
	 * @param separator
	 * @return
	 */
	public Properties readNotes(String parameter, String separator, String calendarId, OwlRuntimeJob owlRuntimeJob) {
		// Date placeholders are converted before splitting, so the parsed values are already
		// concrete.
		parameter = DateConvert.convertDate("OWL", calendarId, parameter, owlRuntimeJob.getDataDate());
		Properties prop = new Properties();
		String[] strs = parameter.split(separator);
		for (String str : strs) {
			if (StringUtil.isNotBlank(str) && str.contains("=")) {
				// The key is the text before the first "=" and the value the last piece: "a=b=c"
				// gives "c", and "a=" gives an empty string; parts without "=" are ignored.
				String[] parameters = str.split("=");
				int parametersLen = parameters.length;
				// Properties不接受null值，无值时存空字符串
				prop.setProperty(parameters[0], parametersLen == 1 ? "" : parameters[parametersLen - 1]);
			}

		}
		return prop;
	}

	/**
	 * 压缩包名称重复则新增序号<br>
	 * 
	 * @param filePath
	 * @param fileName
	 * @param suffix
	 * @return
	 */
	public static String nameRepeat(String filePath, String fileName, String suffix) {
		// Tries name.suffix first, then name(1).suffix, name(2).suffix and so on until a path that
		// does not exist is found.
		String fileNamePath = filePath + File.separatorChar + fileName + suffix;
		int i = 1;
		while (new File(fileNamePath).exists()) {
			fileNamePath = filePath + File.separatorChar + fileName + "(" + i + ")" + suffix;
			i++;
		}
		return fileNamePath;
	}

}
