/*
 * Loads one delimited or fixed-width data file into a database table for a scheduled job. runCore
 * works out the dated file name and opens it, either from a local directory or by downloading it
 * over FTP, then clears the target table with the configured SQL. It then passes an anonymous
 * RowExtractor to the inherited extractAllRows, which inserts rows with the generated insert SQL.
 * The extractor parses one row per getNextRow call according to the configured type:
 * single-character separators ("s"), byte offsets ("f"), a separator string ("m") or Commons CSV
 * ("c"). The parsers share firstRow, invalidRows, maxInvalidRows and invalidRowsFile: a row with
 * the wrong column count is counted, written to the invalid-rows file and then skipped or returned
 * empty, and the parser throws once the count passes the limit.
 */
package jes.sys.commons.imp.owl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.exception.JesRuntimeException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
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
import jes.utils.FileUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.log4j.Logger;

/**
 * 文件提取任务
 */
public class FileExtractTask extends ExtractTask {

	static final Logger logger = Logger.getLogger(FileExtractTask.class);

	/**
	 * 1-based number of the next row to read. It is advanced for each row separator consumed or
	 * CSV record taken, and the skip loops compare it with getSkipRowCount. Example: with a skip
	 * count of 2, rows 1 and 2 move it to 3, the loops stop, and row 3 is returned.
	 */
	private long firstRow = 1;

	/**
	 * Copied from the config in runCore before any row is parsed; each parser throws as soon as
	 * invalidRows becomes greater than this value.
	 */
	private int maxInvalidRows = 0;;

	/**
	 * 执行任务主体
	 */
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask) throws Throwable {
		InputStream fis = null;
		IFtpTools ftpCon = null;
		try {
			String dataDate = owlRuntimeJob.getDataDate();

			// The file name, and below the local directory, go through DateConvert with the job's
			// work calendar and the data date, so a file and its directory can vary per data date.
			String calendarId = getWorkCalendarId(owlRuntimeJob.getOwlJobId());
			String convertedFileName = DateConvert.convertDate("OWL", calendarId, owlTask.getFileName(), dataDate);
			JdbcSupportDAO jdbcDao = owlRuntimeJob.getJdbcSupportDAO();
			String targetTable = owlTask.getTargetTable();
			// The target table's column types feed getColInfoFromConfig; the resulting column list
			// drives both the insert SQL and how rows are bound.
			Map<String, String> fieldTypeMap = JdbcSupportDAO.getFieldType(targetTable);

			Properties prop = getConfigProp(owlTask.getConfigInfo(), dataDate, calendarId);
			LinkedList<FieldInfo> fieldInfoli = getColInfoFromConfig(prop, fieldTypeMap);
			OwlFileConfig config = new OwlFileConfig(prop);
			// Must be set before implRowExtractor runs, because the parser methods read this field
			// while counting invalid rows.
			this.maxInvalidRows = config.getMaxInvalidRows();
			// The local branch runs unless the check flag type is "FTP" or its text from index 4
			// onward is "FTP" (for example "ABCDFTP"). A null type gives a null substring and so
			// also reads the local file.
			if (!"FTP".equals(owlTask.getCheckFlagType())
					&& !"FTP".equals(org.apache.commons.lang.StringUtils.substring(owlTask.getCheckFlagType(), 4))) {
				OwlFilePath owlFilePath = owlRuntimeJob.getOwlFilePathMapper().selectByPrimaryKey(owlTask.getLocalDir());
				String localFile = DirectoryTool.completePath(DateConvert.convertDate("OWL", calendarId, owlFilePath
						.getRealFilePath(), dataDate), convertedFileName);
				// The local path is the date-converted directory joined with the converted file
				// name.
				fis = new FileInputStream(localFile);
			} else {
				OwlFtpServer ftpServer = owlRuntimeJob.getFtpServerMapper().selectByPrimaryKey(owlTask.getFtpServerId());
				ftpCon = FtpFactory.crateFtpConnection(ftpServer);
				// The remote path is the server directory plus "/" plus the converted name; if
				// that path does not exist, the task fails here, before the target table is
				// cleared.
				if (ftpCon.isExist(ftpServer.getFtpDir() + "/" + convertedFileName)) {
					// Each task and data date downloads to a temporary file of its own.
					String tmpFile = FileUtil.TEMP_PATH_NAME + owlTask.getTaskId() + "[" + dataDate + "].ftp.temp";
					ftpCon.downloadFile(ftpServer.getFtpDir() + "/" + convertedFileName, tmpFile);
					fis = new FileInputStream(tmpFile);
				} else {
					throw new JesRuntimeException("服务器上" + ftpServer.getFtpDir() + "/" + convertedFileName + " 文件不存在！");
				}
			}

			// Clearing runs only after the source stream has opened, so a missing file leaves the
			// table's existing rows in place.
			if (ClearDBTool.exClearDB(owlTask.getClearDataSql(), jdbcDao, dataDate, calendarId)) {
				logger.info("清理目标表:" + targetTable + "成功");
			}

			String insertSql = new OwlSqlProvider().insertSql(targetTable, fieldInfoli);
			// Must run before the invalid-rows writer is created: init may remove a "_nobom"
			// suffix from the config's encoding, and the writer below uses the resulting encoding.
			RowExtractor rowExtractor = this.implRowExtractor(fis, config);

			String fileName4invalidRows = FileUtil.getJesTempDir() + File.separator + owlTask.getTaskId() + "["
					+ dataDate + "].invalid.dat";
			// Created on every run, even if no row turns out invalid. The parsers append one
			// list-formatted line per rejected row, and the name follows
			// taskId[dataDate].invalid.dat.
			invalidRowsFile = new OutputStreamWriter(new FileOutputStream(fileName4invalidRows), config.getEncoding());

			// An extraction failure is held back so the invalid-row message and file registration
			// below still happen; it is rethrown once they are done.
			Exception extractAllRowsException = null;
			try {
				this.extractAllRows(jdbcDao, fieldInfoli, rowExtractor, insertSql, dataDate, calendarId);
			} catch (Exception e) {
				extractAllRowsException = e;
			}
			// 有无效行时，通知用户并登记无效数据文件供下载
			if (this.invalidRows > 0) {
				// 先把信息写入登录信息，再发送系统消息
				String msg = "有" + this.invalidRows + "行无效数据;";
				// A blank user id falls back to "admin", which is then both the message recipient
				// and the user passed to excute.
				if (StringUtil.isBlank(config.getUserId())) {
					config.setUserId("admin");
				}
				msg += "已发送消息给" + config.getUserId();

				Login login = LoginManager.getLogin();
				login.setAttribute("owl.exctractTask.exmsg", msg);

				jesMessageService.sendMessage(config.getUserId(), "系统调度任务["
						+ owlTask.getTaskId() + "]的源文件[" + convertedFileName + "]有" + this.invalidRows
						+ "行无效数据,请到[首页-个人功能-异步文件下载]查看", "JES");
				try {
					// The writer is closed here so its buffered lines reach the file before the
					// file is passed on. The finally block closes it again and ignores any error.
					this.invalidRowsFile.close();
				} catch (Exception ex){}
				
				// Passes the invalid-rows path, a label, a summary of task id, data date and
				// count, the module code, a download name in the same taskId[dataDate].invalid.dat
				// form, and the user id.
				this.excute(fileName4invalidRows, "无效数据文件", owlTask.getTaskId() + "," + dataDate + ",有"
						+ this.invalidRows + "行无效数据", "OWL", owlTask.getTaskId() + "[" + dataDate + "].invalid.dat",
						config.getUserId());

			}
			if (extractAllRowsException != null) {
				throw extractAllRowsException;
			}

			// Applies the parsers' limit test again to the final count once extraction has
			// finished without an exception.
			if (this.invalidRows > this.maxInvalidRows) {
				throw new JesRuntimeException("超过最大允许的错误行数,任务失败.invalidRows=" + this.invalidRows);
			}
		} finally {
			// Cleanup runs on success and failure alike. Close errors on the writer are ignored,
			// and errors closing the input stream are only logged.
			try {
				this.invalidRowsFile.close();
			}catch(Exception e) {}
			if (ftpCon != null) {
				logger.info("FTP 开始断开..........");
				logger.info("FTP 断开成功..........");
				ftpCon = null;
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				logger.warn("runTask(OwlRuntimeJob, OwlTask)", e);
			}
		}

	}

	/**
	 * Named CSV formats for config values that start with "jes". "jes1" splits on '|', writes '\n'
	 * between records and turns quoting off, so quote characters stay in field values.
	 */
	private static final Map<String, CSVFormat> csvFormatMap = new HashMap<String, CSVFormat>();
	static {
		csvFormatMap.put("jes1", CSVFormat.DEFAULT.withDelimiter('|').withRecordSeparator('\n')
				.withQuote(null));
	}

	/**
	 * Builds the extractor and calls init on it straight away, so the returned object already
	 * wraps the stream and, for CSV, has its parser open.
	 */
	private RowExtractor implRowExtractor(final InputStream fis, final OwlFileConfig config) throws Throwable {
		return new RowExtractor() {
			// The stream the parsers read, either the given stream or a BOM-stripping wrapper
			// around it. parser and csvRecords are set only for type "c".
			InputStream fis;
			OwlFileConfig config;
			CSVParser parser = null;
			Iterator<CSVRecord> csvRecords = null;

			// If the encoding starts with "UTF" (any case) or contains "_NOBOM" after its first
			// character, the raw stream is kept and a lowercase "_nobom" is removed from the
			// encoding. Example: "GBK_nobom" keeps the raw stream and becomes "GBK". Any other
			// encoding, including null, reads through BOMInputStream, which drops a leading UTF-8,
			// UTF-16 or UTF-32 byte order mark.
			RowExtractor init(InputStream fis, OwlFileConfig config) throws Exception {
				this.config = config;
				if (config.getEncoding() != null
						&& (config.getEncoding().toUpperCase().startsWith("UTF") || config.getEncoding().toUpperCase()
								.indexOf("_NOBOM") > 0)) {
					this.fis = fis;
					config.setEncoding(config.getEncoding().replace("_nobom", ""));
				} else {
					this.fis = new BOMInputStream(fis, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE,
							ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE);
				}

				if ("c".equalsIgnoreCase(config.getType())) {
					CSVFormat csvFormat;
					// For "udf", the format uses the first character of the configured column and
					// row separators with quoting off, plus the first character of the escape
					// setting when one is given.
					if (config.getCsvFormat().equals("udf")) {
						if (config.getEsc() != null) {
							csvFormat = CSVFormat.DEFAULT.withQuote(null).withDelimiter(config.getColSeparator().charAt(0))
									.withRecordSeparator(config.getRowSeparator().charAt(0)).withEscape(
											config.getEsc().charAt(0));
						} else {
							csvFormat = CSVFormat.DEFAULT.withQuote(null).withDelimiter(config.getColSeparator().charAt(0))
									.withRecordSeparator(config.getRowSeparator().charAt(0));
						}
					} else if (config.getCsvFormat().startsWith("jes")) {
						csvFormat = csvFormatMap.get(config.getCsvFormat());
					} else {
						// Other names are looked up among Commons CSV's predefined formats, such
						// as DEFAULT or EXCEL; an unknown name makes valueOf throw. The null check
						// below catches unknown "jes" names.
						csvFormat = CSVFormat.valueOf(config.getCsvFormat());
					}
					if (csvFormat == null) {
						throw new RuntimeException("csvFormat not found[" + config.getCsvFormat() + "].");
					}
					csvFormat.withIgnoreHeaderCase(true);

					// The CSV parser reads the possibly BOM-stripped stream, decoded with the
					// encoding as adjusted above.
					parser = new CSVParser(new InputStreamReader(this.fis, config.getEncoding()), csvFormat);
					csvRecords = parser.iterator();
				}
				return this;
			}

			// Returns one parsed row. null means the input is exhausted or the type is not
			// handled. An empty list can mean a rejected row, depending on which parser ran.
			// Values in a non-null row are then passed through StringUtil.clear when the clear
			// setting is non-zero.
			public List<String> getNextRow() throws Throwable {
				List<String> skippedRow = new ArrayList<String>();
				List<String> rowValues = new ArrayList<String>();
				if ("s".equalsIgnoreCase(this.config.getType())) {
					// skippedRow turns null at end of input, which stops skipping on a file shorter than
					// the skip count. Skipped rows are read with no column-count check (0).
					while (firstRow <= this.config.getSkipRowCount() && skippedRow != null) {
						skippedRow = splitRowS(fis, this.config.getRowSeparator().charAt(0), this.config.getColSeparator()
								.charAt(0), this.config.getEncoding(), this.config.getEsc().charAt(0),0,this.config.getEndSeparator());
					}
					rowValues = splitRowS(fis, this.config.getRowSeparator().charAt(0), this.config.getColSeparator()
							.charAt(0), this.config.getEncoding(), this.config.getEsc().charAt(0),this.config.getVerifyCols(),this.config.getEndSeparator());
				} else if ("f".equalsIgnoreCase(this.config.getType()) && !StringUtil.isEmpty(this.config.getOffset())) {
					while (firstRow <= this.config.getSkipRowCount() && skippedRow != null) {
						skippedRow = splitRowF(fis, this.config.getRowSeparator().charAt(0), this.config.getOffset(), this.config
								.getEncoding(), this.config.getEsc().charAt(0),0,this.config.getEndSeparator());
					}
					rowValues = splitRowF(fis, this.config.getRowSeparator().charAt(0), this.config.getOffset(), this.config
							.getEncoding(), this.config.getEsc().charAt(0),this.config.getVerifyCols(),this.config.getEndSeparator());
				} else if ("m".equalsIgnoreCase(this.config.getType())) {
					// Unlike "s", this type passes the whole column separator string, so
					// separators longer than one character work here.
					while (firstRow <= this.config.getSkipRowCount() && skippedRow != null) {
						skippedRow = splitRowM(fis, this.config.getColSeparator(), this.config.getRowSeparator().charAt(0), this.config
								.getEncoding(), this.config.getEsc().charAt(0),0,this.config.getEndSeparator());
					}
					rowValues = splitRowM(fis, this.config.getColSeparator(), this.config.getRowSeparator().charAt(0),
							this.config.getEncoding(), this.config.getEsc().charAt(0),this.config.getVerifyCols(),this.config.getEndSeparator());
				} else if ("c".equalsIgnoreCase(this.config.getType())) {
					rowValues = splitRowC();
				} else {
					logger.info("未定义的文件类型");
					return null;
				}

				if (rowValues != null && this.config.getClear() != 0) {
					for (int i = 0; i < rowValues.size(); i++) {
						rowValues.set(i, StringUtil.clear(rowValues.get(i), this.config.getClear()));
					}
				}

				return rowValues;
			}

		    // First discards records while firstRow is within the skip count, then returns the
		    // next record with each value trimmed. Example: with a skip count of 1, record 1 is
		    // dropped (firstRow 2) and record 2 is returned (firstRow 3). A verifyCols of 0 turns
		    // off the column-count check.
		    private List<String> splitRowC() throws Exception, IOException {
		        while (firstRow <= this.config.getSkipRowCount()) {
		            if (csvRecords.hasNext()) {
		                csvRecords.next();
		                firstRow++;
		            } else {
		                break;
		            }
		        }
		        if (csvRecords.hasNext()) {
		            firstRow++;
		            List<String> list = new LinkedList<String>();

		            CSVRecord record = csvRecords.next();
		            Iterator<String> strs = record.iterator();
		            while (strs.hasNext()) {
		                list.add(StringUtil.trim(strs.next()));
		            }
		            if (this.config.getVerifyCols() != list.size() && this.config.getVerifyCols() != 0) {
		                logger.warn("这条数据{" + list.toString() + "}格式错误:需要" + this.config.getVerifyCols() + "列，实际" + list.size()
		                        + "列！不能插入这一条");
		                invalidRows++;
		                // The counter is raised and tested before the row is written out, so the
		                // row that breaks the limit is not recorded. Example: with a limit of 2,
		                // the third invalid row makes the count 3 and throws here.
		                if (maxInvalidRows < invalidRows) {
		                    throw new Exception("无效数据条数已超过指定值[" + maxInvalidRows + "]");
		                }
		                if (invalidRowsFile != null) {
		                        try {
		                            invalidRowsFile.append(list.toString());
		                            invalidRowsFile.append('\n');
		                        } catch (IOException ex) {
		                            logger.error("写入无效数据文件时失败：" + list.toString());                         
		                            throw new IOException("写入无效数据文件时失败：" + list.toString());
		                            
		                        }
		                    }
		                // A rejected CSV record comes back as an empty list instead of being
		                // skipped, so the caller receives one empty row for each invalid record.
		                list = new LinkedList<String>();
		                return list;
		            } else {
		                return list;
		            }

		        }
		        // Reached only once the records are exhausted; the parser is closed and errors
		        // from close are ignored.
		        try {
		            parser.close();
		        } catch (Exception e) {
		            // ignore;
		        }
		        return null;
		    }
 

			// Reads bytes up to the row separator, then cuts columns between each pair of
			// consecutive comma-separated offsets, so n offsets give n-1 columns. Example: offsets
			// "0,3,8" on the bytes "ABCDEFGH" give "ABC" and "DEFGH". Each piece is decoded with
			// the encoding and trimmed.
			private List<String> splitRowF(InputStream in, char rowSeparator, String offset, String encoding, char fileEsc,int verifyCols,String endSeparator)
					throws Throwable {
				int ch = 0;
				List<String> list = new LinkedList<String>();
				ByteArrayOutputStream bso = null;
				try {
					String[] offsetArr = offset.split(",");
					String offsetMaxStr = offsetArr[offsetArr.length - 1];
					Integer offsetMax = new Integer(offsetMaxStr);

					// The last offset, the row's expected width in bytes, is used as the buffer's
					// starting capacity.
					bso = new ByteArrayOutputStream(offsetMax.intValue());
					while ((ch = in.read()) != -1) {
						// Carriage returns are dropped unless CR is itself the row separator, so
						// CRLF files split cleanly on '\n'.
						if (ch == 0x0D && rowSeparator != 0x0D) {
							continue;
						}
						if (ch == rowSeparator) {
							firstRow++;
							byte[] btyes = bso.toByteArray();
							for (int t = 0; t < (offsetArr.length - 1); t++) {
								Integer pre = new Integer(offsetArr[t]);
								Integer next = new Integer(offsetArr[t + 1]);
								// When an offset passes the end of a short row, the start is held at
								// the row's end and copyOfRange pads with zero bytes, so each offset
								// pair still yields a column.
								String section = new String(java.util.Arrays.copyOfRange(btyes, Math.min(pre.intValue(), btyes.length), next
										.intValue()), encoding).trim();
				                list.add(section);
							}
				            // In this parser, a rejected row in the middle of the file is logged,
				            // counted and recorded, and reading carries on with the following row
				            // instead of returning.
				            if (list.size() != verifyCols && verifyCols != 0) {
				                logger.warn("这条数据{" + list.toString() + "}格式错误:需要" + verifyCols + "列，实际" + list.size()
				                        + "列！不能插入这一条");
				                invalidRows++;
				                if (maxInvalidRows < invalidRows) {
				                    throw new Exception("无效数据条数已超过指定值[" + maxInvalidRows + "]");
				                }
				                if (invalidRowsFile != null) {
				                    try {
				                        invalidRowsFile.append(list.toString());
				                        invalidRowsFile.append('\n');
				                    } catch (IOException ex) {
				                        logger.error("写入无效数据文件时失败：" + list.toString());
				                        throw new Exception("写入无效数据文件时失败：" + list.toString());
				                    }
				                }
				                list = new LinkedList<String>();
				                continue;
				            } else {
								if(bso != null){
				                   bso.close();
								   bso = null;
				                }
				                return list;
				            }
						}
						bso.write(ch);
					}
					// Handles data after the last row separator, but only if it is not blank. With
					// endSeparator "Y", this leftover is not cut into columns, so it counts as
					// invalid whenever verifyCols is set.
					String sectionStr = new String(bso.toByteArray(),encoding);
					if(StringUtil.isNotBlank(sectionStr)) {
						if(!"Y".equals(endSeparator)){
							byte[] btyes = bso.toByteArray();
							for (int t = 0; t < (offsetArr.length - 1); t++) {
								Integer pre = new Integer(offsetArr[t]);
								Integer next = new Integer(offsetArr[t + 1]);
								String section = new String(java.util.Arrays.copyOfRange(btyes, Math.min(pre.intValue(), btyes.length), next
										.intValue()), encoding).trim();
								list.add(section);
							}
						}
						if (list.size() != verifyCols && verifyCols != 0) {
			                logger.warn("这条数据{" + list.toString() + "}格式错误:需要" + verifyCols + "列，实际" + list.size()
			                        + "列！不能插入这一条");
			                invalidRows++;
			                if (maxInvalidRows < invalidRows) {
			                    throw new Exception("无效数据条数已超过指定值[" + maxInvalidRows + "]");
			                }
			                if (invalidRowsFile != null) {
			                    try {
			                        invalidRowsFile.append(list.toString());
			                        invalidRowsFile.append('\n');
			                    } catch (IOException ex) {
			                        logger.error("写入无效数据文件时失败：" + list.toString());
			                        throw new IOException("写入无效数据文件时失败：" + list.toString());
			                    }
			                }
			                list = new LinkedList<String>();
			            } else {
			                if(bso != null){
			                    bso.close();	
				                bso = null;
								}
			                return list;
			            }
					}
	               // null ends the input; it is also returned after a rejected final fragment.
	               return null;
				} finally {
					try {
						if (bso != null) {
							bso.close();
						}
					} catch (Exception e) {
						logger.warn("splitRow(InputStream, char, String, char)", e);
					}
				}
			}

			// Splits on single-character column and row separators. Each field is decoded on its
			// own and trimmed, and a byte following the escape character is kept literally.
			// Example: with '|' and '\', the bytes "a\|b|c\n" give [a|b, c]. With endSeparator
			// "Y", rows end in a column separator, so nothing is added at the row separator:
			// "a|b|c|\n" gives [a, b, c].
			private List<String> splitRowS(InputStream in, char rowSeparator, char colSeparator, String encoding, char fileEsc,int verifyCols,String endSeparator)
					throws Throwable {
				int ch = 0;
				boolean escState = false;
				List<String> list = new LinkedList<String>();
				ByteArrayOutputStream bso = new ByteArrayOutputStream(1024);
				try {
					while ((ch = in.read()) != -1) {
						if (ch == 0x0D && rowSeparator != 0x0D) {
							continue;
						}
						if (ch == rowSeparator) {
							firstRow++;
							if (!"Y".equals(endSeparator)){
							    String sectionStr = new String(bso.toByteArray(),encoding);
							    list.add(StringUtil.trim(sectionStr));							    
							    bso.reset();
							}
		                if (list.size() != verifyCols && verifyCols != 0) {
		                	logger.warn("这条数据{" + list.toString() + "}格式错误:需要" + verifyCols + "列，实际" + list.size()
									+ "列！不能插入这一条");
		                	invalidRows++;
							if (maxInvalidRows < invalidRows) { 
								try{
									bso.close();
								}catch(Exception e){
									throw new Exception("");
								}
								throw new Exception("无效数据条数已超过指定值[" + maxInvalidRows + "]");
							}
							if (invalidRowsFile != null) {
								try{
								invalidRowsFile.append(list.toString());
								invalidRowsFile.append('\n');
								}catch(IOException ex){
									logger.error("写入无效数据文件时失败：" + list.toString(), ex);
									throw new IOException("写入无效数据文件时失败：" + list.toString());
								}
							}
		                	list = new LinkedList<String>();
		                	continue;
		                	}else{
								if(bso != null){
									bso.close();
									bso = null;
								}
		                		return list;
		                	}
						}
						// The row-separator test comes before this one, so an escaped row
						// separator still ends the row. Only column separators and the escape byte
						// itself can be escaped.
						if (ch == fileEsc && !escState) {
							escState = true;
							continue;
						}
						if (ch == colSeparator && !escState) {
							String sectionStr = new String(bso.toByteArray(),encoding);
							list.add(StringUtil.trim(sectionStr));
				            bso.reset();
				            continue;
						}
						bso.write(ch);
						escState = false;
					}
					String sectionStr = new String(bso.toByteArray(), encoding);

					// An empty list means no column separator appeared after the last row
					// separator. The remainder is then dropped and null ends the input; a
					// single-column final line without a newline is one such case.
					if (list.size() > 0) {
						// 文件末尾无行分隔符且只差最后一列(或不校验列数)时，补上最后一列
						if (!"Y".equals(endSeparator) && (verifyCols == 0 || (verifyCols - list.size()) == 1)) {
							list.add(StringUtil.trim(sectionStr));
				            bso.reset();
						}

				        if (list.size() != verifyCols && verifyCols != 0) {
				            logger.warn("这条数据{" + list.toString() + "}格式错误:需要" + verifyCols + "列，实际" + list.size()
				                    + "列！不能插入这一条");
				            invalidRows++;
				            if (maxInvalidRows < invalidRows) {
				                try {
				                    bso.close();
				                } catch (Exception e) {
				                    throw new Exception();
				                }
				                throw new Exception("无效数据条数已超过指定值[" + maxInvalidRows + "]");
				            }
				            if (invalidRowsFile != null) {
				                try {
				                    invalidRowsFile.append(list.toString());
				                    invalidRowsFile.append('\n');
				                } catch (IOException ex) {
				                    logger.error("写入无效数据文件时失败：" + list.toString(), ex);
				                    throw new IOException("写入无效数据文件时失败：" + list.toString());
				                }
				            }
				            list = new LinkedList<String>();
				            // A rejected final row is returned as an empty list, whereas rejected
				            // rows earlier in the file are skipped inside the loop.
				            return list;
				        } else {
				            if (bso != null) {
				                bso.close();
				                bso = null;
				            }
				            return list;
				        }
					}
					return null;
				} finally {
					try {
						if (bso != null) {
							bso.close();
						}
					} catch (Exception e) {
						logger.warn("splitRow(InputStream, char, String, char)", e);
					}
				}
			}

			// Collects a whole row, decodes and trims it, and passes it to dealSectionStr, which
			// splits on the full separator string. A non-blank remainder at the end of the input
			// goes through the same path.
			private List<String> splitRowM(InputStream in, String colSeparator, char rowSeparator, String encoding,
					char fileEsc,int verifyCols,String endSeparator) throws Throwable {
				int ch = 0;
				ByteArrayOutputStream bso = null;
				try {
					bso = new ByteArrayOutputStream();
					while ((ch = in.read()) != -1) {
						if (ch == 0x0D && rowSeparator != 0x0D) {
							continue;
						}
						if (ch == rowSeparator) {
							firstRow++;
							String sectionStr = StringUtil.trim(new String(bso.toByteArray(), encoding));
							return dealSectionStr(colSeparator, verifyCols, endSeparator, sectionStr);
						}
						bso.write(ch);
					}
					String sectionStr = new String(bso.toByteArray(), encoding);
					if (StringUtil.isNotBlank(sectionStr)) {
						return dealSectionStr(colSeparator, verifyCols, endSeparator, sectionStr);
	                }
					return null;
				} finally {
					try {
						if (bso != null) {
							bso.close();
						}
					} catch (Exception e) {
						logger.warn("splitRow(InputStream, char, String, char)", e);
					}
				}
			}


		// Splits the row on the separator string and trims each token. The column count comes from
		// subStrCount rather than the list size: occurrences plus one, or just the occurrences
		// when endSeparator is "Y". Example: "a##b##c" with "##" has 2 occurrences, so 3 columns.
		// A mismatch is recorded and returned as an empty list.
		private List<String> dealSectionStr(String colSeparator, int verifyCols, String endSeparator, String sectionStr)
				throws Exception, IOException {
			List<String> list = new LinkedList<String>();
        String[] split = StringUtils.splitByWholeSeparatorPreserveAllTokens(sectionStr, colSeparator);
        trimIt(split);
        list.addAll(Arrays.asList(split));
        int realCols = subStrCount(sectionStr,colSeparator);
        if("Y".equals(endSeparator)) {
   			
   		}else {
   			realCols ++;
   		}
		if (verifyCols != realCols && verifyCols != 0) {
        	logger.warn("这条数据{" + list.toString() + "}格式错误:需要" + verifyCols + "列，实际" + realCols
					+ "列！不能插入这一条");
        	invalidRows++;
			if (maxInvalidRows < invalidRows) { 
				throw new Exception("无效数据条数已超过指定值[" + maxInvalidRows + "]");
			}
			if (invalidRowsFile != null) {
				try{
				invalidRowsFile.append(list.toString());
				invalidRowsFile.append('\n');
				}catch(IOException ex){
					logger.error("写入无效数据文件时失败：" + list.toString());
					throw new IOException("写入无效数据文件时失败：" + list.toString());
				}
			}
        	list = new LinkedList<String>();
		}
		return list;
		}

			// Trims the tokens in place; a null or empty array is left alone.
			private void trimIt(String[] split) {
				if (split == null || split.length == 0){
					return;
				}
				for (int i = 0; i < split.length; i++) {
					split[i] = StringUtil.trim(split[i]);
				}
			}

		}.init(fis, config);
	}
	/**
	 * 统计字符串中子字符串出现的次数
	 * @param str
	 * @param sub
	 */
	public static int subStrCount(String str,String sub) {
		
		// Counts non-overlapping matches by jumping past each one. Example: "a##b##c" with "##"
		// matches at 1 and 4, giving 2; "aaa" with "aa" gives 1.
		int count=0,start=0;
		
		while((start=str.indexOf(sub, start))>=0 && start < str.length()) {
			
			count++;
			start += sub.length();
		}
		return count;
	}
}
