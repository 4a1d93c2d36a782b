/*
 * Loads the rows of one or more Excel files into a target database table for a job run. runCore
 * resolves the configured file name for the data date and collects matching files, either from a
 * local directory or by downloading them from FTP into temp files. It then runs the clear SQL and,
 * for each file, builds the field list and insert SQL. A file is either streamed through bigExcel
 * or opened as a workbook whose chosen sheets are read through the RowExtractor from
 * implRowExtractor and passed to the inherited extractAllRows. The lists fis, partFileNames and
 * finalFileNames are filled together, so index i refers to the same file in each.
 */
package jes.sys.commons.imp.owl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.commons.owl.RowExtractor;
import jes.sys.entity.owl.FieldInfo;
import jes.sys.entity.owl.OwlFileConfig;
import jes.sys.entity.owl.OwlFilePath;
import jes.sys.entity.owl.OwlFtpServer;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.ClearDBTool;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.DirectoryTool;
import jes.sys.utils.owl.FtpFactory;
import jes.sys.utils.owl.OwlSqlProvider;
import jes.tools.IFtpTools;
import jes.tools.poi.RowImporter;
import jes.utils.BigExcelImporter;
import jes.utils.FileUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelExtractTask extends ExtractTask {
	private static final Logger logger = Logger
			.getLogger(ExcelExtractTask.class);
	/**
	 * Reset at the start of every runCore from the file config, so it reflects the task being run.
	 */
	private int maxInvalidRows = 0;

	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask) throws Throwable {
		// Streams stay open until the finally block of this method, after all files are extracted.
		List<InputStream> fis = new LinkedList<InputStream>();
		// Only filled for wildcard patterns, holding the text the asterisk matched; it stays empty
		// for an exact file name.
		List<String> partFileNames = new LinkedList<String>();
		List<String> finalFileNames = new LinkedList<String>();

		IFtpTools ftpCon = null;
		try {
			String dataDate = owlRuntimeJob.getDataDate();
			// The calendar id is used with the data date to expand date placeholders in file
			// names, directories and the clear SQL.
			String calendarId = getWorkCalendarId(owlRuntimeJob.getOwlJobId());

			String convertedFileName = DateConvert.convertDate("OWL",
					calendarId, owlTask.getFileName(), dataDate);

			JdbcSupportDAO jdbcDao = owlRuntimeJob
					.getJdbcSupportDAO();

			String targetTable = owlTask.getTargetTable();
			HashSet<String> primaryKeys = getPrimaryKeys(targetTable);

			Map<String, String> fieldTypeMap = JdbcSupportDAO
					.getFieldType(targetTable);
			Properties prop = getConfigProp(owlTask.getConfigInfo(), dataDate,
					calendarId);

			// Maps a source column index to a SimpleDateFormat pattern; columns with an entry are
			// written as formatted dates.
			Map<Integer, String> dateFormatMap = getDateColFromConfig(prop, fieldTypeMap);

			OwlFileConfig owlFileConfig = new OwlFileConfig(prop);
			this.maxInvalidRows = owlFileConfig.getMaxInvalidRows();

			// Takes the FTP branch when the check flag type is "FTP", or when its text from the
			// fifth character on is "FTP"; otherwise files are read from a local path.
			if (!"FTP".equals(owlTask.getCheckFlagType())
					&& !"FTP".equals(org.apache.commons.lang.StringUtils.substring(owlTask.getCheckFlagType(), 4))) {
				OwlFilePath owlFilePath = owlRuntimeJob.getOwlFilePathMapper()
						.selectByPrimaryKey(owlTask.getLocalDir());
				// The leading slash is dropped so the name is treated as relative to the base
				// directory.
				if (convertedFileName.startsWith("/"))
					convertedFileName = convertedFileName.substring(1);
				String fullPath = DirectoryTool.completePath(DateConvert
						.convertDate("OWL", calendarId,
								owlFilePath.getRealFilePath(), dataDate),
						convertedFileName);

				// The pattern may include subdirectories, so the directory that actually gets
				// listed is everything before the last slash of the full path.
				String localDir = fullPath.substring(0,
						fullPath.lastIndexOf('/'));
				List<String> listFiles = FileUtil.listFiles(localDir);
				String[] pathParts = convertedFileName.split("/");
				String theShortestFileNme = pathParts[pathParts.length - 1];
				for (String file : listFiles) {
					// Backslashes are turned into slashes so Windows-style paths can be compared
					// against localDir.
					String temp = file.replaceAll("\\\\", "/");
					String[] fpfe = StringUtil.split(theShortestFileNme, "*");
					// A pattern with one asterisk splits into a prefix and a suffix. For example,
					// with "data_*.xls", the file data_A01.xls matches and "A01" is kept as its
					// part name.
					if (null != fpfe && fpfe.length != 1) {
						if (fpfe.length == 2
								&& temp.startsWith(localDir + "/" + fpfe[0])
								&& temp.endsWith(fpfe[1])) {
							if (logger.isDebugEnabled()) {
								logger.debug("添加第：" + (fis.size() + 1)
										+ "文件，文件名：" + file);
							}
							fis.add(new FileInputStream(file));
							// The part name is cut from the original path; the slash replacement
							// keeps the length the same, so the offsets still agree.
							String shortName = file.substring(localDir.length()
									+ 1);
							shortName = shortName.substring(fpfe[0].length());
							shortName = shortName.substring(0,
									shortName.length() - fpfe[1].length());
							partFileNames.add(shortName);
							finalFileNames.add(file.substring(localDir.length()
									+ 1, file.length()));
						}
					} else {
						// Without a wildcard, only the first file whose name is exactly the
						// pattern is taken.
						if (temp.endsWith("/" + theShortestFileNme)) {
							fis.add(new FileInputStream(file));
							finalFileNames.add(file.substring(localDir.length()
									+ 1, file.length()));
							break;
						}

					}

				}
			} else {
				OwlFtpServer ftpServer = owlRuntimeJob
						.getFtpServerMapper().selectByPrimaryKey(
								owlTask.getFtpServerId());
				ftpCon = FtpFactory.crateFtpConnection(ftpServer);
				if (convertedFileName.startsWith("/"))
					convertedFileName = convertedFileName.substring(1);
				// The FTP directory from the server record is the base for the relative name.
				String fullName = ftpServer.getFtpDir() + "/"
						+ convertedFileName;
				String localDir = fullName.substring(0,
						fullName.lastIndexOf("/"));
				List<String> fileNames = ftpCon.getFileList(localDir);
				String[] pathParts = convertedFileName.split("/");
				String theShortestFileNme = pathParts[pathParts.length - 1];
				for (String fileName : fileNames) {
					String[] fpfe = StringUtil.split(theShortestFileNme, "*");
					if (null != fpfe && fpfe.length != 1) {

						// On FTP, the listing gives bare file names, so prefix and suffix are
						// compared directly without a directory.
						if (fpfe.length == 2 && fileName.startsWith(fpfe[0])
								&& fileName.endsWith(fpfe[1])) {
							if (logger.isDebugEnabled()) {
								logger.debug("添加第：" + (fis.size() + 1)
										+ "文件，文件名：" + fileName);
							}
							// Each wildcard match is downloaded to its own temp file, named after
							// the task, the data date and the remote file.
							String tmpFile = FileUtil.TEMP_PATH_NAME + owlTask.getTaskId() + "[" + dataDate + "]" + fileName;
							ftpCon.downloadFile(localDir + "/" + fileName,
									tmpFile);
							fis.add(new FileInputStream(tmpFile));
							String shortName = fileName.substring(fpfe[0]
									.length());
							shortName = shortName.substring(0,
									shortName.length() - fpfe[1].length());
							partFileNames.add(shortName);
							finalFileNames.add(fileName);
						}
					} else {
						if (fileName.equals(theShortestFileNme)) {

							// One temp name per task and data date is enough here, because this
							// branch downloads at most one file.
							String tmpFile = FileUtil.TEMP_PATH_NAME + owlTask.getTaskId()
									+ "[" + dataDate + "].ftp.temp";
							ftpCon.downloadFile(localDir + "/" + fileName,
									tmpFile);
							fis.add(new FileInputStream(tmpFile));
							finalFileNames.add(fileName);
							break;
						}
					}
				}
			}

			// Finding no file is treated as a failure, not as an empty load, and leaves the target
			// table as it was.
			if (fis.size() == 0)
				throw new RuntimeException("没有找到匹配的文件");
			// 处理清空SQL
			if (ClearDBTool.exClearDB(owlTask.getClearDataSql(), jdbcDao,
					dataDate, calendarId))
				logger.info("清理目标表:" + targetTable + "成功");
			// Each file gets its own field list and insert SQL, built after this file's part name
			// is put into prop, so the column config receives the current file's value.
			for (int i = 0; i < fis.size(); i++) {
				if (logger.isDebugEnabled()) {
					logger.debug("开始抽取第：" + (i + 1) + "文件");
				}
				// For exact-name matches partFileNames is empty, and an empty part name is used.
				prop.put("partFileName", partFileNames.size() == 0 ? "" : partFileNames.get(i));
				LinkedList<FieldInfo> fieldInfoli = getColInfoFromConfig(prop, fieldTypeMap, primaryKeys);
				String insertSql = new OwlSqlProvider().insertSql(targetTable, fieldInfoli);
				// With the big-2007 flag set to "Y", the file is streamed and the workbook, the
				// sheet selection and wb.close are skipped.
				if ("Y".equals(owlFileConfig.getBig2007ExcelFlag())) {
					bigExcel(fis.get(i), dataDate, jdbcDao, fieldInfoli,insertSql, owlFileConfig,dateFormatMap, calendarId);
					continue;
				}
				Workbook wb = Poi4ExcelUtil.getWorkbook(fis.get(i));

				String fileName = finalFileNames.get(i);

				// A configured sheet name reads only sheets with that exact name; otherwise the
				// multi-sheet rules apply.
				String theSheetName = (String) prop.get("file.excel.sheetName");

				if (StringUtil.isNotBlank(theSheetName)) {
					extractSingleSheet(dataDate, calendarId, jdbcDao,
							dateFormatMap, owlFileConfig, fieldInfoli,
							insertSql, wb, fileName, theSheetName);
				} else {
					extractMulitSheet(dataDate, calendarId, jdbcDao,
							dateFormatMap, owlFileConfig, fieldInfoli,
							insertSql, wb, fileName);
				}
				wb.close();
				if (logger.isDebugEnabled()) {
					logger.debug("第：" + i + "文件抽取完成");
				}
			}
		} catch (Exception e) {
			logger.error("文件抽取失败", e);
			// The error is logged and rethrown, so the job still sees the failure after cleanup.
			throw e;
		} finally {
			// The reference is cleared and disconnect messages are logged.
			if (ftpCon != null) {
				logger.info("FTP 开始断开..........");
				logger.info("FTP 断开成功..........");
				ftpCon = null;
			}
			try {
				if (fis != null) {
					for (InputStream in : fis) {
						// Each stream is closed in its own try, so one failing close does not stop
						// the rest from closing.
						try {
							in.close();
						} catch (Exception e) {
							logger.warn("runTask(OwlRuntimeJob, OwlTask)", e);
						}
					}

				}
			} catch (Exception e) {
				logger.warn("runTask(OwlRuntimeJob, OwlTask)", e);
			}
		}
	}

	/**
	 * Walks every sheet of the workbook and extracts each one whose name exactly equals sheetName,
	 * skipping the configured number of leading rows on each.
	 */
	private void extractSingleSheet(final String dataDate, String calendarId,
			final JdbcSupportDAO jdbcDao,
			final Map<Integer, String> dateFormatMap,
			OwlFileConfig owlFileConfig, LinkedList<FieldInfo> fieldInfoli,
			String insertSql, Workbook wb, final String fileName,
			final String sheetName) throws Throwable {

		for (Sheet sheet : wb) {

			if (logger.isDebugEnabled()) {
				logger.debug("文件名称:["
						+ fileName
						+ "]，sheet页名："
						+ "["
						+ sheet.getSheetName()
						+ "]"
						+ ",符合抽取sheet页名规则："
						+ (StringUtil.isNotBlank(sheet.getSheetName()) && sheet
								.getSheetName().equals(sheetName)));
			}
			if (!sheet.getSheetName().equals(sheetName))
				continue;

			if (logger.isDebugEnabled()) {
				logger.debug("开始抽取sheet:[" + sheet.getSheetName() + "]数据");
			}

			int skipRowCount = owlFileConfig.getSkipRowCount();
			RowExtractor rowExtractor = implRowExtractor(sheet.iterator(),
					skipRowCount, dateFormatMap, fieldInfoli, owlFileConfig);

			extractAllRows(jdbcDao, fieldInfoli, rowExtractor, insertSql,
					dataDate, calendarId);

			if (logger.isDebugEnabled()) {
				logger.debug("抽取sheet:[" + sheet.getSheetName() + "]数据完成");
			}
		}

	}

	/**
	 * Extracts the first sheet and every other sheet with a non-blank name. The first sheet always
	 * skips the configured number of rows; other sheets skip it only when notFirstSheetSkip is Y.
	 * For example, with a skip count of 2 and the flag N, sheet one loses two rows and sheet two
	 * loses none.
	 */
	private void extractMulitSheet(final String dataDate, String calendarId,
			final JdbcSupportDAO jdbcDao,
			final Map<Integer, String> dateFormatMap,
			OwlFileConfig owlFileConfig, LinkedList<FieldInfo> fieldInfoli,
			String insertSql, Workbook wb, final String fileName)
			throws Throwable {
		for (Sheet sheet : wb) {

			if (logger.isDebugEnabled()) {
				logger.debug("文件名称:["
						+ fileName
						+ "]，sheet页名："
						+ "["
						+ sheet.getSheetName()
						+ "]"
						+ ",符合抽取sheet页名规则："
						+ (sheet.equals(wb.getSheetAt(0)) || (!StringUtil
								.isBlank(sheet.getSheetName()) && sheet
								.getSheetName().startsWith(
										fileName.substring(0,
												fileName.lastIndexOf("."))))));
			}
			if (!sheet.equals(wb.getSheetAt(0))
					&& !StringUtil.isNotBlank(sheet.getSheetName()))
				continue;

			if (logger.isDebugEnabled()) {
				logger.debug("开始抽取sheet:[" + sheet.getSheetName() + "]数据");
			}

			int notFirstSkipRowCount = 0;
			if (StringUtil.isY(owlFileConfig.getNotFirstSheetSkip())) {
				notFirstSkipRowCount = owlFileConfig.getSkipRowCount();
			}
			int skipRowCount = sheet.equals(wb.getSheetAt(0)) ? owlFileConfig
					.getSkipRowCount() : notFirstSkipRowCount;

			RowExtractor rowExtractor = implRowExtractor(sheet.iterator(),
					skipRowCount, dateFormatMap, fieldInfoli, owlFileConfig);

			extractAllRows(jdbcDao, fieldInfoli, rowExtractor, insertSql,
					dataDate, calendarId);

			if (logger.isDebugEnabled()) {
				logger.debug("抽取sheet:[" + sheet.getSheetName() + "]数据完成");
			}
		}
	}

	/**
	 * 使用BigExcelImporter逐行读取大Excel并分批插入
	 * 
	 * @param inputStream
	 * @param dataDate
	 * @param jdbcDao
	 * @param fieldInfoli
	 * @param insertSql
	 * @param owlFileConfig
	 * @param dateFormatMap
	 * @param calendarId
	 * @throws Exception 
	 */
	protected void bigExcel(InputStream inputStream, final String dataDate,
			final JdbcSupportDAO jdbcDao,
			final LinkedList<FieldInfo> fieldInfoli, final String insertSql,
			final OwlFileConfig owlFileConfig,
			final Map<Integer, String> dateFormatMap,
			final String calendarId) throws Exception {
		// Indexes fields by source column, so a cell at position i can be checked against its
		// field definition.
		Map<Integer, FieldInfo> filedMap = new HashMap<Integer, FieldInfo>();
		for (FieldInfo fi : fieldInfoli) {
			filedMap.put(fi.getSourceIndex(), fi);
		}

		// The anonymous importer keeps a batch buffer and a running insert count between deal
		// calls. finish flushes whatever is left below a full batch.
		BigExcelImporter.importExcel(inputStream, new RowImporter() {
			final List<List<String>> batchs = new ArrayList<List<String>>();
			// 批量提交条数
			long batchCount = JesConfig.getConfigValue("OWL.OWL_FILE_BATCHAUDATE", 2000L);
			int insetCount = 0;
			public void deal(String[] cellValues, int currentRow) {
				// currentRow is treated as zero-based here, so a skip count of 1 drops only the
				// first row.
				if (currentRow < owlFileConfig.getSkipRowCount()) {
					return;
				}

				if (null != cellValues) {
					for (int i = 0; i < cellValues.length; i++) {
						// A blank primary-key cell drops the whole row, before any further cells
						// are converted.
						if (filedMap.get(i) != null
								&& filedMap.get(i).isPk()
								&& StringUtil.isBlank(cellValues[i])) {
							logger.warn("第"
									+ (currentRow + 1)
									+ "行数据错误:字段"
									+ filedMap.get(i).getName().toUpperCase()
									+ "是主键，不能为空，不能插入这一条！");
							return;
						}

						if (dateFormatMap.get(i) != null
								&& StringUtil.isNotBlank(cellValues[i])) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									dateFormatMap.get(i));
							try {
								// Date columns hold Excel serial numbers as text; these are
								// converted with the 1904 windowing flag from config. If the text
								// is not a number, the raw value is kept.
								cellValues[i] = sdf.format(DateUtil
										.getJavaDate(Double
												.parseDouble(cellValues[i]),
												StringUtil.isY(owlFileConfig
														.getUse1904windowing())));
							} catch (Exception e) {
								logger.info("第"
										+ (currentRow + 1)
										+ "行数据错误:字段"
										+ filedMap.get(i).getName()
												.toUpperCase()
										+ "，配置的是日期，但是Excel中不是日期格式，按Excel中的值存取！");
							}
						}

						// The clear setting is applied to every cell only when it is non-zero.
						if (owlFileConfig.getClear() != 0) {
							cellValues[i] = StringUtil.clear(cellValues[i],
									owlFileConfig.getClear());
						}
					}
				}
				// 接受行的数据
				List<String> sections = Arrays.asList(cellValues);
				if (null != sections)
					batchs.add(sections);

				// 达到批量条数时提交
				if (batchs.size() == batchCount || sections == null) {
					excuteBatchUpdate(jdbcDao, fieldInfoli, insertSql, dataDate, batchs, calendarId);
					// Logs the range of rows covered. For example, after one earlier flush of 2000
					// rows, a second flush of 2000 logs 2001——>4000.
					logger.info("已经插入数据条数：" + (insetCount + 1) + "——>" + (insetCount + batchs.size()));
					insetCount +=batchs.size();
					batchs.clear();
				}
			}

			public void finish() {
				excuteBatchUpdate(jdbcDao, fieldInfoli, insertSql, dataDate, batchs, calendarId);
				logger.info("已经插入数据条数：" + (insetCount + 1) + "——>" + (insetCount + batchs.size()));
				batchs.clear();
			}
		}, fieldInfoli.size());
	}

	/**
	 * 拆分excelRow
	 */
	public RowExtractor implRowExtractor(Iterator<Row> iterator,
			final int skipCount,
			final Map<Integer, String> dateFormatMap,
			final LinkedList<FieldInfo> fieldInfoli,
			final OwlFileConfig owlFileConfig) throws Throwable {

		// The anonymous extractor keeps its own iterator and column-to-field map; init must run
		// before getNextRow, which is why it is chained here.
		return new RowExtractor() {
			Iterator<Row> iterator;
			Map<Integer, FieldInfo> filedMap = new HashMap<Integer, FieldInfo>();

			RowExtractor init(Iterator<Row> iterator) throws IOException {
				this.iterator = iterator;
				for (FieldInfo fi : fieldInfoli) {
					filedMap.put(fi.getSourceIndex(), fi);
				}
				return this;
			}

			@Override
			public List<String> getNextRow() throws Throwable {
				return splitRow(iterator);
			}

			public Map<String, List<String>> excelResult(Row row)
					throws Exception {
				List<String> oneRow = new LinkedList<>();
				Map<String, List<String>> map = new HashMap<String, List<String>>();
				// Every index up to the last cell adds exactly one entry, null for missing cells,
				// so position j in oneRow is column j.
				for (int j = 0; j < row.getLastCellNum(); j++) {
					Cell cell = row.getCell(j);
					CellType valueCellType = null;
					try {
						// Formula cells are classified by their cached result type, so the
						// computed value is read, not the formula.
						valueCellType = (cell == null ? null
								: (cell.getCellTypeEnum().equals(
										CellType.FORMULA) ? cell
										.getCachedFormulaResultTypeEnum()
										: cell.getCellTypeEnum()));
					} catch (Exception e) {
						logger.warn("ROW:" + row.getRowNum() + ",COL:" + j
								+ " 不能正常获取单元格类型。" + cell);
					}

					if (cell != null && valueCellType != null) {
						if (valueCellType.equals(CellType.BOOLEAN))
							oneRow.add(String.valueOf(cell
									.getBooleanCellValue()));
						else if (valueCellType.equals(CellType.NUMERIC)) {
							// Numeric cells in date-configured columns are formatted from POI's
							// date value; others go through Poi4ExcelUtil.
							if (dateFormatMap.get(j) != null) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										dateFormatMap.get(j));
								oneRow.add(sdf.format(cell.getDateCellValue()));
							} else {
								String s = Poi4ExcelUtil.getCellValue(cell);
								oneRow.add(String.valueOf(s));
							}
						} else if (valueCellType.equals(CellType.ERROR)
								|| valueCellType.equals(CellType.BLANK)
								|| valueCellType.equals(CellType._NONE))
							oneRow.add(null);
						else
							oneRow.add(StringUtil.clear(
									getStringCellValue(cell),
									owlFileConfig.getClear()));
					} else {
						oneRow.add(null);
					}

					// A blank primary key returns at once, with an empty list under "pkError" and
					// no "result".
					if (filedMap.get(j) != null && filedMap.get(j).isPk()
							&& StringUtil.isBlank(oneRow.get(j))) {
						logger.warn("第"
								+ (row.getRowNum() + 1)
								+ "行数据错误:字段"
								+ filedMap.get(j).getName().toUpperCase()
								+ "是主键，不能为空，不能插入这一条！");
						oneRow = new LinkedList<String>();
						map.put("pkError", oneRow);
						return map;
					}

				}

				// A row with no cells yields "sizeError" and no "result".
				if (oneRow.size() == 0) {
					map.put("sizeError", null);
					return map;
				}
				logger.debug(oneRow);
				map.put("result", oneRow);
				return map;
			}

			private List<String> splitRow(Iterator<Row> iterator)
					throws Throwable {

				if (!iterator.hasNext())
					return null;
				Row row = iterator.next();
				// If the first row read lies in the skip zone, skipCount more rows are consumed.
				// For example, with skipCount 2 and row 0 read first, the loop advances to row 2.
				if (row.getRowNum() < skipCount) {
					for (int r = 0; r < skipCount; r++) {
						if (!iterator.hasNext())
							return null;
						row = iterator.next();
					}
				}

				Map<String, List<String>> rowResult = excelResult(row);
				// Rows with a primary-key error are passed over until one without the error is
				// found; if the sheet ends first, no "result" is present.
				if(!StringUtil.isEmpty(rowResult.get("pkError"))) {
					while(iterator.hasNext()) {
						row = iterator.next();
						rowResult = excelResult(row);
						if(StringUtil.isEmpty(rowResult.get("pkError"))) {
							break;
						}
					}
				}
				List<String> result = rowResult.get("result");
				
				// A row whose values are all blank returns null, the same value as the end of the
				// sheet.
				if(result != null) {
					boolean allBlank = true;
					for (String c : result) {
						if(StringUtil.isNotBlank(c)) {
							allBlank = false;
							break;
						}
					}
					if(allBlank) {
						return null;
					}
					return result;
				}
				// Without a "result" entry (a size error or only key-error rows left), null is
				// returned as well.
				return result;
			}

		}.init(iterator);

	}

	/**
	 * Cells that refuse a string read yield the literal "ERROR", which is then stored like any
	 * other text.
	 */
	private String getStringCellValue(Cell cell) {
		try {
			return cell.getStringCellValue();
		} catch (Exception e) {
			logger.warn("EXCEL EXTRACT CELL(getStringCellValue) ERROR:  ROW:["
					+ (cell.getRowIndex() + 1) + "] COL:["
					+ (cell.getColumnIndex() + 1) + "].");
			return "ERROR";
		}

	}

	// 测试用************************************
	public static void main(String[] args) {
		try {
			// Reads the first sheet of a local workbook and pulls rows until the extractor returns
			// null.
			ExcelExtractTask excel = new ExcelExtractTask();
			String localFile = DirectoryTool.completePath("E:\\etl",
					"excel20140125.et");
			FileInputStream in = new FileInputStream(localFile);
			HSSFWorkbook workbook = new HSSFWorkbook(in);
			HSSFSheet sheet = workbook.getSheetAt(0);
			Iterator<Row> iterator = sheet.iterator();
			List<String> nextRow;
			do {
				// A new extractor is made on each pass but shares one iterator, so reading keeps
				// advancing through the sheet.
				nextRow = excel.implRowExtractor(iterator, 0, null, null,
						new OwlFileConfig(new Properties())).getNextRow();
			} while (nextRow != null);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
