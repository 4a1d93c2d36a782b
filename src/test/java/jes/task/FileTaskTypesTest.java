/*
 * Drives FILE, Excel and FILE_EXP tasks end to end against the database. Each test writes input
 * files with the inherited file helper or the local excel writer, registers tasks and a job
 * through the base class helpers, runs them for data date D, and then checks the target tables,
 * the task logs and the files written. setUpTables creates the two target tables before each test.
 * dropTables removes those tables along with the export SQL list rows, messages, download records
 * and invalid-row files that a run leaves behind. fileTask and excelTask build CONFIG_INFO from
 * fixed column mappings, so each test supplies only the settings that differ.
 */
package jes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import jes.utils.FileUtil;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** FILE, Excel and FILE_EXP tasks run inside jobs on files written for the run. */
public class FileTaskTypesTest extends TaskTypeTestBase {

	/**
	 * Maps the first three fields of each input row to ID, NAME and AMT; it is appended to every
	 * file and Excel config so that only the parser settings vary between tasks.
	 */
	private static final String COLS = "col.1=ID\ncol.2=NAME\ncol.3=AMT\n";

	@Before
	public void setUpTables() {
		// w2_t_file has no key; SRC tags each row with its task's source letter, so several tasks
		// can load into the one table and each can clear only its own rows.
		jdbcTemplate.execute("create table if not exists w2_t_file (ID varchar(10), NAME varchar(20), AMT decimal(10,2),"
				+ " DT varchar(10), SRC varchar(10))");
		// ID is the primary key here; in the x_ file, the row whose ID cell is empty is absent
		// from the expected result.
		jdbcTemplate.execute("create table if not exists w2_t_xls (ID varchar(10) primary key, NAME varchar(20),"
				+ " AMT decimal(10,2), DT varchar(10), PART varchar(20))");
	}

	@After
	public void dropTables() {
		jdbcTemplate.execute("drop table if exists w2_t_file");
		jdbcTemplate.execute("drop table if exists w2_t_xls");
		jdbcTemplate.update("delete from owl_sql_list where LIST_ID='W2_EL'");
		jdbcTemplate.update("delete from owl_sqllist_relation where LIST_ID='W2_EL'");
		// The LIKE patterns escape the underscore, so only ids that really start with W2_ match,
		// not W2 followed by any character.
		jdbcTemplate.update("delete from owl_sql_details where SQL_ID like 'W2\\_E%'");
		jdbcTemplate.update("delete from jes_message where CONTENT like '%W2\\_F%'");
		jdbcTemplate.update("delete from jes_asyn_file where FILE_DESC like 'W2\\_F%'");
		// Invalid-row files are found by name in the JES temp directory instead of the test
		// directory, so they are removed by prefix and suffix.
		for (File f : new File(FileUtil.getJesTempDir()).listFiles((d, n) -> n.startsWith("W2_") && n.endsWith(".invalid.dat"))) {
			f.delete();
		}
	}

	/**
	 * Registers a FILE task loading into w2_t_file: the data date goes to DT, and the fixed
	 * default value src goes to SRC. The clear statement deletes only that SRC's rows, so the
	 * tasks of one job do not wipe each other's data.
	 */
	private void fileTask(String id, String fileName, String src, String config) {
		task(id, "FILE", "FILE_NAME", fileName, "TARGET_TABLE", "w2_t_file", "CLEAR_DATA_SQL",
				"delete from w2_t_file where SRC='" + src + "'", "CONFIG_INFO", config + "col.dataDate=DT\ncol.defaultValue=SRC\n"
						+ "defaultValue=" + src + "\n");
	}

	/** A DB flag found for D (a file task with a DB flag read its type past its end). */
	private void dbFlag(String taskId) {
		// DB_FLAG_SQL returns a row only when the run's ${date} equals D, so the flag holds for
		// the data date under test.
		jdbcTemplate.update("update owl_task set CHECK_FLAG_TYPE='DB', DB_FLAG_SQL=? where TASK_ID=?",
				"select 1 from dual where '${date}'='" + D + "'", taskId);
	}

	/**
	 * Five file tasks in one job: GBK pipe-delimited with a dated name, fixed width, CSV with
	 * invalid rows, a skipped title row of another width, and a last row with no separator.
	 */
	@Test
	public void fileTasksLoadDelimitedFixedWidthAndCsvFiles() throws Exception {
		// The GBK bytes match file.encoding=GBK_NOBOM, ${date1} in the task's name resolves to
		// 20210304, and the amount 1,234.5 is expected to load as 1234.50.
		file("s_20210304.txt", "ID|NAME|AMT|\n1|张三|1,234.5|\n2|李四|7|\n".getBytes("GBK"));
		file("f.txt", "ID NAME      AMOUNT\n003Wang      12.50\n004Li\n".getBytes("UTF-8"));
		// Only row 6 is left out of the table, yet the log reports three invalid rows and the
		// download holds three lines. So the non-numeric amounts in rows 8 and 9 are counted as
		// invalid while those rows still load with 0.00, which is within file.maxInvalidRows=3.
		file("c.csv", "ID,NAME,AMT\n5,\"Zhao, Q\",3\n6,bad\n7,Li,4\n8,Hu,abc\n9,Xu,x9\n".getBytes("UTF-8"));
		fileTask("W2_FS", "s_${date1}.txt", "s", "file.encoding=GBK_NOBOM\nfile.skipRowCount=1\nverify.cols=3\n" + COLS);
		// Offsets 0,3,13,20 cut ID from 0-3, NAME from 3-13 and AMT from 13-20. '003Wang
		// 12.50' gives 003, Wang and 12.50, while the short row '004Li' gives 004, Li and an
		// amount of 0.00.
		fileTask("W2_FF", "f.txt", "f", "file.type=f\nfile.offset=0,3,13,20\nfile.skipRowCount=1\n" + COLS);
		fileTask("W2_FC", "c.csv", "c", "file.type=c\nfile.skipRowCount=1\nverify.cols=3\nfile.maxInvalidRows=3\n" + COLS);
		// a skipped title row of another width; a last row with no row separator after it
		file("t.txt", "title\n10|x|2|\n".getBytes("UTF-8"));
		file("n.txt", "11|y|3\n12|z|4".getBytes("UTF-8"));
		fileTask("W2_FT", "t.txt", "t", "file.skipRowCount=1\nverify.cols=3\n" + COLS);
		fileTask("W2_FN", "n.txt", "n", "file.endSeparator=N\n" + COLS);
		// Gives the fixed-width task a DB flag that holds for D, so the job also covers a file
		// task whose readiness is checked by SQL.
		dbFlag("W2_FF");
		job("W2_JF", "W2_FS", "W2_FF", "W2_FC", "W2_FT", "W2_FN");
		// IDs are strings, so ordering by ID puts 10, 11 and 12 before 2.
		assertEquals("success", run("W2_JF", D));
		assertEquals(Arrays.asList("003:Wang:12.50:20210304:f", "004:Li:0.00:20210304:f", "1:张三:1234.50:20210304:s",
				"10:x:2.00:20210304:t", "11:y:3.00:20210304:n", "12:z:4.00:20210304:n", "2:李四:7.00:20210304:s",
				"5:Zhao, Q:3.00:20210304:c", "7:Li:4.00:20210304:c", "8:Hu:0.00:20210304:c", "9:Xu:0.00:20210304:c"),
				rows("select concat_ws(':',ID,NAME,AMT,DT,SRC) from w2_t_file order by ID"));
		// the invalid CSV rows are counted against the limit, reported, and offered for download, one a line
		Map<String, Object> log = log("W2_JF", "W2_FC", D);
		assertEquals("success", log.get("RUN_STATUS"));
		assertTrue((String) log.get("ERROR_MSG"), ((String) log.get("ERROR_MSG")).contains("有3行无效数据"));
		// The download record's description starts with the task id and a comma, and the escaped
		// underscore keeps W2_FC from matching other ids.
		List<String> paths = rows("select FILE_PATH from jes_asyn_file where FILE_DESC like 'W2\\_FC,%'");
		assertEquals(1, paths.size());
		assertEquals(3, FileUtils.readLines(new File(paths.get(0)), "UTF-8").size());
	}

	/**
	 * A missing file fails its task and the whole job, so the next task never runs; a CSV over the
	 * default invalid-row limit fails on its own.
	 */
	@Test
	public void fileFailuresFailTheTaskAndStopTheJob() throws Exception {
		file("s_20210304.txt", "1|a|1|\n".getBytes("UTF-8"));
		file("c.csv", "1,a,1\n2,b\n".getBytes("UTF-8"));
		// No none_20210304.txt is written, so W2_FM fails and its message names the resolved file
		// name.
		fileTask("W2_FM", "none_${date1}.txt", "m", COLS);
		fileTask("W2_FS", "s_${date1}.txt", "s", COLS);
		// The second row of c.csv has two of the three required fields; with no
		// file.maxInvalidRows set, the limit is 0, as the last assertion checks.
		fileTask("W2_FX", "c.csv", "x", "file.type=c\nverify.cols=3\n" + COLS);
		job("W2_JFB", "W2_FM", "W2_FS");
		assertEquals("fail", run("W2_JFB", D));
		Map<String, Object> log = log("W2_JFB", "W2_FM", D);
		assertEquals("fail", log.get("RUN_STATUS"));
		assertTrue((String) log.get("ERROR_MSG"), ((String) log.get("ERROR_MSG")).contains("none_20210304.txt"));
		// W2_FS would succeed on the file written above, so a null log shows the job stopped after
		// W2_FM.
		assertNull(log("W2_JFB", "W2_FS", D));
		// W2_FX belongs to no job here and is run on its own.
		log = runTask("W2_FX");
		assertEquals("fail", log.get("RUN_STATUS"));
		assertTrue((String) log.get("ERROR_MSG"), ((String) log.get("ERROR_MSG")).contains("无效数据条数已超过指定值[0]"));
	}

	/**
	 * Writes a workbook into dir: a one-cell header row, then one row per argument with one cell
	 * per value. Strings and doubles are stored as they are, and null leaves the cell absent. The
	 * workbook is closed after writing, so each call needs a fresh instance.
	 */
	private void excel(String name, Workbook wb, Object[]... rows) throws Exception {
		Sheet sheet = wb.createSheet("data");
		sheet.createRow(0).createCell(0).setCellValue("header");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				if (v instanceof String) {
					row.createCell(c).setCellValue((String) v);
				} else if (v instanceof Double) {
					row.createCell(c).setCellValue((Double) v);
				} else if (v != null) {
					// The value itself is ignored: any other non-null value, the 1 that callers
					// pass, becomes a date cell holding D parsed as yyyy-MM-dd.
					row.createCell(c).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse(D));
				}
			}
		}
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		wb.write(out);
		out.close();
		wb.close();
	}

	/**
	 * Skips the header row that excel writes and maps columns 1-3 through COLS. Column 4 goes to
	 * DT with format yyyyMMdd, so a date cell holding D loads as 20210304; config adds the PART
	 * source.
	 */
	private void excelTask(String id, String fileName, String config) {
		task(id, "Excel", "FILE_NAME", fileName, "TARGET_TABLE", "w2_t_xls", "CONFIG_INFO", "file.skipRowCount=1\n" + COLS
				+ "col.4=DT\ncol.4.format=yyyyMMdd\n" + config);
	}

	@Test
	public void excelTasksLoadXlsXlsxAndBigXlsxWithWildcards() throws Exception {
		excel("x_20210304.xls", new HSSFWorkbook(), new Object[] { "1", "A", 1.5, 1 }, new Object[] { null, "no key", 9.0, 1 },
				new Object[] { "2", "B", 2.0, 1 });
		excel("w_A.xlsx", new XSSFWorkbook(), new Object[] { "3", "C", 3.0, 1 });
		excel("w_B.xlsx", new XSSFWorkbook(), new Object[] { "4", "D", 4.0, 1 });
		excel("b_C.xlsx", new XSSFWorkbook(), new Object[] { "5", "E", 5.0, 1 });
		excel("b_D.xlsx", new XSSFWorkbook(), new Object[] { "6", "F", 6.0, 1 });
		excelTask("W2_XL", "x_${date1}.xls", "col.defaultValue=PART\ndefaultValue=xls\n");
		// col.partFileName fills PART with the part that the wildcard matched, so w_A.xlsx gives A
		// and w_B.xlsx gives B.
		excelTask("W2_XW", "w_*.xlsx", "col.partFileName=PART\n");
		// The same as W2_XW, but read through the large-xlsx path selected by
		// file.big2007ExcelFlag=Y.
		excelTask("W2_XB", "b_*.xlsx", "col.partFileName=PART\nfile.big2007ExcelFlag=Y\n");
		dbFlag("W2_XL");
		job("W2_JX", "W2_XL", "W2_XW", "W2_XB");
		assertEquals("success", run("W2_JX", D));
		assertEquals(Arrays.asList("1:A:1.50:20210304:xls", "2:B:2.00:20210304:xls", "3:C:3.00:20210304:A",
				"4:D:4.00:20210304:B", "5:E:5.00:20210304:C", "6:F:6.00:20210304:D"),
				rows("select concat_ws(':',ID,NAME,AMT,DT,PART) from w2_t_xls order by ID"));
		// a file that is not there leaves the table as it was
		task("W2_XN", "Excel", "FILE_NAME", "n_*.xlsx", "TARGET_TABLE", "w2_t_xls", "CONFIG_INFO", COLS, "CLEAR_DATA_SQL",
				"delete from w2_t_xls");
		Map<String, Object> log = runTask("W2_XN");
		assertEquals("fail", log.get("RUN_STATUS"));
		assertTrue((String) log.get("ERROR_MSG"), ((String) log.get("ERROR_MSG")).contains("没有找到匹配的文件"));
		// The six rows are those loaded above, showing that W2_XN's clear statement did not run.
		assertEquals(6, rows("select ID from w2_t_xls").size());
		// a row too short to hold its key is skipped when blank keys are skipped
		excel("k.xls", new HSSFWorkbook(), new Object[] { "H", "7" }, new Object[] { "I" });
		task("W2_XK", "Excel", "FILE_NAME", "k.xls", "TARGET_TABLE", "w2_t_xls", "CONFIG_INFO",
				"file.skipRowCount=1\nfile.whenKeyIsNull=skip\ncol.1=NAME\ncol.2=ID\n");
		assertEquals("success", runTask("W2_XK").get("RUN_STATUS"));
		assertEquals("H", rows("select NAME from w2_t_xls where ID='7'").get(0));
	}

	/**
	 * Opens the first zip entry whose name ends with the given name as an XSSF workbook; get()
	 * throws NoSuchElementException if no entry matches.
	 */
	private static Workbook xlsx(ZipFile zip, String name) throws Exception {
		return new XSSFWorkbook(zip.getInputStream(zip.stream().filter(e -> e.getName().endsWith(name)).findFirst().get()));
	}

	@Test
	public void fileExportWritesTxtCsvAndZippedXlsx() throws Exception {
		jdbcTemplate.update("insert into w2_t_file (ID, NAME, AMT) values ('1','a',1.5),('2','b',2)");
		jdbcTemplate.update("insert into owl_sql_list (LIST_ID, LIST_NAME) values ('W2_EL','w2 export')");
		jdbcTemplate.update("insert into owl_sqllist_relation (LIST_ID, SQL_ID) values ('W2_EL','W2_E1'),('W2_EL','W2_E2')");
		// SORT puts W2_E1 before W2_E2, and the doubled quotes inside the literal store the
		// expression date '2021-03-04' in the statement.
		jdbcTemplate.update("insert into owl_sql_details (SQL_ID, SQL_CONTENT, SORT) values ('W2_E1',"
				+ "'/*@fileName=e_${date1};@sheetName=s1*/ select ID, NAME from w2_t_file order by ID','1'),"
				+ "('W2_E2', '/*@fileName=g_${date1}*/ select ID, AMT, date''2021-03-04'' from w2_t_file order by ID', '2')");
		String out = new File(dir, "out").getPath();
		// All four tasks share common: pack_${date1} names the zip, and filePath sends every
		// output to dir/out.
		String common = "SQLlistId=W2_EL\nfileName=pack_${date1}\nencoded=UTF-8\nfilePath=" + out;
		task("W2_ET", "FILE_EXP", "CONFIG_INFO", common + "\nfileType=TXT\nzipFlag=false\nfieldSeparator=,\nrowSeparator=;");
		task("W2_EC", "FILE_EXP", "CONFIG_INFO", common + "\nfileType=CSV\nzipFlag=false");
		// W2_EX leaves zipFlag unset and its workbooks are read from pack_20210304.zip, while
		// W2_EO's unzipped g_20210304.xlsx is checked loose in out.
		task("W2_EX", "FILE_EXP", "CONFIG_INFO", common + "\nfileType=EXCEL");
		task("W2_EO", "FILE_EXP", "CONFIG_INFO", common + "\nfileType=EXCEL\noneInstExcel=false\nzipFlag=false");
		job("W2_JE", "W2_ET", "W2_EC", "W2_EX", "W2_EO");
		// A snapshot of POI's temporary files taken before the run, compared with a second one at
		// the end.
		Set<String> poiFiles = poiTempFiles();
		assertEquals("success", run("W2_JE", D));
		assertTrue(new File(out, "g_20210304.xlsx").exists());
		// The TXT export writes ',' between fields and ';' after every row, header included, with
		// the column names in lower case.
		assertEquals("id, name;1,a;2,b;", FileUtils.readFileToString(new File(out, "e_20210304.txt"), "UTF-8"));
		assertTrue(FileUtils.readFileToString(new File(out, "e_20210304.csv"), "UTF-8").replace("\r", "").endsWith("1,a\n2,b\n"));
		ZipFile zip = new ZipFile(new File(out, "pack_20210304.zip"));
		try {
			Workbook wb = xlsx(zip, "e_20210304.xlsx");
			// The sheet name is the @sheetName hint with (0) appended; row 2 is the second data
			// row below the header.
			assertEquals("s1(0)", wb.getSheetAt(0).getSheetName());
			assertEquals("b", wb.getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
			wb.close();
			// the second statement's workbook has styles of its own
			Row row = xlsx(zip, "g_20210304.xlsx").getSheetAt(0).getRow(1);
			// ID gets the text format @ and AMT a number format; the date column comes back as
			// text.
			assertEquals("@ #,##0.######", row.getCell(0).getCellStyle().getDataFormatString() + " "
					+ row.getCell(1).getCellStyle().getDataFormatString());
			assertEquals("2021-03-04", row.getCell(2).getStringCellValue());
		} finally {
			zip.close();
		}
		// W2_NONE names no SQL list, so the export fails with the list's no-data message.
		task("W2_EN", "FILE_EXP", "CONFIG_INFO", "SQLlistId=W2_NONE\nfileType=TXT\nfileName=x\nfilePath=" + out);
		Map<String, Object> log = runTask("W2_EN");
		assertEquals("fail", log.get("RUN_STATUS"));
		assertTrue((String) log.get("ERROR_MSG"), ((String) log.get("ERROR_MSG")).contains("查询无sql列表的数据"));
		// an unknown encoding or a path that is a file fails the export with its cause
		for (String type : new String[] { "TXT", "CSV" }) {
			task("W2_EE" + type, "FILE_EXP", "CONFIG_INFO", common + "\nfileType=" + type + "\nzipFlag=false\nencoded=NOPE");
			assertTrue(String.valueOf(runTask("W2_EE" + type).get("ERROR_MSG")).contains("NOPE"));
		}
		// filePath is replaced by an empty regular file, w2.f, so no workbook can be written
		// beneath it.
		task("W2_EW", "FILE_EXP", "CONFIG_INFO", common.replace(out, file("w2.f", new byte[0]).getPath()) + "\nfileType=EXCEL\nzipFlag=false");
		assertEquals("fail", runTask("W2_EW").get("RUN_STATUS"));
		// every written workbook removes its temporary files
		Set<String> left = poiTempFiles();
		left.removeAll(poiFiles);
		assertEquals(new HashSet<String>(), left);
	}

	/**
	 * Lists the names in POI's poifiles folder under java.io.tmpdir; if the folder is absent,
	 * list() gives null and the set is empty.
	 */
	private static Set<String> poiTempFiles() {
		String[] names = new File(System.getProperty("java.io.tmpdir"), "poifiles").list();
		return new HashSet<String>(names == null ? Arrays.<String> asList() : Arrays.asList(names));
	}
}
