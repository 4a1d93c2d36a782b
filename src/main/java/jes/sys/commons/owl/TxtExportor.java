/*
 * Writes rows as delimited text lines in a chosen encoding. init builds the path from the temp
 * directory, name and suffix, opens a PrintWriter over the file, and writes a header line only on
 * request. Each writeRow joins its values with colSeparator, appends lineSeparator and flushes.
 * finish closes the streams and then turns any recorded write error into an UncheckedIOException.
 * init must come first, because writeRow and finish use the writer it opens.
 */
package jes.sys.commons.owl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

public class TxtExportor implements FileExportor {
	private static final Logger logger = Logger.getLogger(TxtExportor.class);
	
	private PrintWriter pw = null;
	private FileOutputStream fos = null;
	private OutputStreamWriter osw = null;
	private String lineSeparator = null;
	private String colSeparator = null;
	private String fileName = null;
    
    /**
     * 初始化文本文件输出
     */
    @SuppressWarnings("resource")
	@Override
    public void init(Map<String, String> propMap, 
    		Map<String, String> sqlConfig,
    		String[] withHeader) {
        String encoded = propMap.get("encoded");		// 获取文件编码方式
        fileName = sqlConfig.get("annotationFileName");

        // Example: directory /tmp/x, name report and suffix .txt give /tmp/x/report.txt.
        fileName=sqlConfig.get("filePathTempDirInst")+File.separatorChar+fileName+ propMap.get("suffix");
        // Both separators are used literally, e.g. "|" and "\r\n". Values are not quoted, so a
        // value containing colSeparator reads back as extra columns.
        colSeparator = propMap.get("colSeparator");
        lineSeparator = propMap.get("lineSeparator");
        // I/O errors are rethrown unchecked, so the export fails with their cause.
        try {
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
        	// An existing file is truncated, so a rerun replaces earlier content.
        	fos = new FileOutputStream(fileName);
        	osw = new OutputStreamWriter(fos, encoded);
        	// PrintWriter does not throw on write errors; it only records them, and finish checks
        	// that record.
        	pw = new PrintWriter(osw);
			// The header is written only when withoutHeader is exactly "false", so an absent key
			// means no header here, while CsvExportor writes one in that case.
			if ("false".equals(propMap.get("withoutHeader"))) {
				pw.print(StringUtil.collectionToDelimitedString(Arrays.asList(withHeader), colSeparator));
				pw.print(lineSeparator);
			}
        	pw.flush();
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
		List<String> values = new ArrayList<String>(rowValues.size());
		for(Object o : rowValues){
			// Each value is turned into text with StringUtil.convertToStr before the values are
			// joined.
			values.add(StringUtil.convertToStr(o));
		}
    	pw.print(StringUtil.collectionToDelimitedString(values, colSeparator));
    	pw.print(lineSeparator);
    	// Flushing after each row puts the line in the file at once.
    	pw.flush();
	}
	
	@Override
    public void finish(){
		// Closed from outermost to innermost; closeQuietly does not propagate close errors.
		IOUtil.closeQuietly(pw);
		IOUtil.closeQuietly(osw);
		IOUtil.closeQuietly(fos);
		// PrintWriter keeps its write errors to itself: a row that was not written fails the export
		if (pw.checkError()) {
			// Raised after closing, so the file handle is released even when rows were lost.
			throw new UncheckedIOException(new IOException("write failed: " + fileName));
		}
	}
}
