/*
 * Writes exported rows to a CSV file through Apache Commons CSV. init builds the target path,
 * opens an encoded writer and creates the CSVPrinter, optionally with a header record. Each
 * writeRow then prints one record and flushes it, and finish closes the printer and streams. init
 * must come first, because writeRow uses the printer that init creates.
 */
package jes.sys.commons.owl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.log4j.Logger;

public class CsvExportor implements FileExportor {
	private static final Logger logger = Logger.getLogger(CsvExportor.class);
	private CSVPrinter csvPrinter = null;
	private OutputStream fos = null;
	private OutputStreamWriter osw = null;
	private String fileName = null;

	/**
	 * 初始化CSVPrinter
	 */
	@Override
	public void init(Map<String, String> propMap, 
			Map<String, String> sqlConfig, String[] withHeader) {
		// I/O errors are rethrown unchecked, so the export fails with their cause.
		try {
			// "encoded" must name a charset the JVM supports, or OutputStreamWriter throws
			// UnsupportedEncodingException, which surfaces unchecked.
			String encoded = propMap.get("encoded");		// 获取文件编码方式
			// The next statement prefixes the name with the temp directory and appends propMap
			// "suffix", e.g. directory /tmp/x, name report and suffix .csv give /tmp/x/report.csv.
			fileName = sqlConfig.get("annotationFileName");

			// 获取文件名称和后缀名
			fileName=sqlConfig.get("filePathTempDirInst")+ File.separatorChar + fileName
					+ propMap.get("suffix");
			// 文件所在目录
			File fileDir = new File(sqlConfig.get("filePathTempDirInst"));
			// 判断是否存在目录
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// 建立一个新文件
			File file = new File(fileName);
			// 判断文件存在
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so a rerun replaces earlier content.
			fos = new FileOutputStream(fileName);
			osw = new OutputStreamWriter(fos, encoded);
			
			CSVFormat csvFileFormat = CSVFormat.DEFAULT;
			
			if(StringUtil.isNotBlank(propMap.get("csvFileFormat"))){
				// The value must be the name of a CSVFormat predefined format such as "EXCEL" or
				// "TDF"; CSVFormat.valueOf throws IllegalArgumentException for any other name.
				csvFileFormat = CSVFormat.valueOf(propMap.get("csvFileFormat"));
			}
			
			// The header is written unless withoutHeader is exactly "true", so an absent key or
			// "TRUE" still writes it.
			if(!"true".equals(propMap.get("withoutHeader"))){
				csvFileFormat = csvFileFormat.withHeader(withHeader);
			}
			
			csvPrinter = new CSVPrinter(osw, csvFileFormat);
			
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (UnsupportedEncodingException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void writeRow(List<Object> rowValues) {
		try {
			for(Object rowValue : rowValues){
				// Every value goes through StringUtil.convertToStr, and the printer applies the
				// format's quoting and separators.
				csvPrinter.print(StringUtil.convertToStr(rowValue));
			}
			csvPrinter.println();
			// Flushing after each record puts the row in the file at once, at the cost of one
			// flush per row.
			csvPrinter.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void finish() {
		// Closed from outermost to innermost; closeQuietly does not propagate close errors.
		IOUtil.closeQuietly(csvPrinter);
		IOUtil.closeQuietly(osw);
		IOUtil.closeQuietly(fos);
	}
}
