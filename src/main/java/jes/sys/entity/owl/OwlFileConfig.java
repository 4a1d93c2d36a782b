/*
 * Builds the settings for reading a data file from a Properties object. Each field starts with a
 * default, and the constructor replaces it only when the matching key holds a non-empty value. The
 * separator and escape keys accept either literal text or a "0x" hex code, which specialCharacters
 * turns into one character. Numeric keys are parsed as integers, so non-numeric text makes
 * construction fail. After construction, the setters can still change any value except the user
 * id's default path, which only setUserId and the "userId" key affect.
 */
package jes.sys.entity.owl;

import java.util.Properties;

import jes.utils.StringUtil;

public class OwlFileConfig {

	private String encoding = "utf-8";
	private String type = "S";
	/**
	 * There is no default: the offset stays null unless file.offset is given or setOffset is
	 * called.
	 */
	private String offset;
	private String rowSeparator = "\n";
	private String colSeparator = "|";
	private String endSeparator = "Y";
	private String esc = "\\";
	private int verifyCols = 0;
	private String userId = "admin";
	private int maxInvalidRows = 0;
	private int skipRowCount = 0;
	private String notFirstSheetSkip="N";	
	private String big2007ExcelFlag="N";
	private String use1904windowing="N";
	/**
	 * Batch has no properties key; only setBatch changes it from 1.
	 */
	private int batch=1;
	private String csvFormat="Default";
	private int clear=0;
	

	public String getBig2007ExcelFlag() {
		return big2007ExcelFlag;
	}

	public void setBig2007ExcelFlag(String big2007ExcelFlag) {
		this.big2007ExcelFlag = big2007ExcelFlag;
	}

	public String getUse1904windowing() {
		return use1904windowing;
	}

	public void setUse1904windowing(String use1904windowing) {
		this.use1904windowing = use1904windowing;
	}

	public int getBatch() {
		return batch;
	}

	public void setBatch(int batch) {
		this.batch = batch;
	}

	public int getSkipRowCount() {
		return skipRowCount;
	}

	public void setSkipRowCount(int skipRowCount) {
		this.skipRowCount = skipRowCount;
	}

	public int getMaxInvalidRows() {
		return maxInvalidRows;
	}
	
	public void setMaxInvalidRows(int maxInvalidRows) {
		this.maxInvalidRows = maxInvalidRows;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * A null prop throws NullPointerException at the first getProperty call. Each key is read
	 * twice, once for the emptiness test and once for the value.
	 */
	public OwlFileConfig(Properties prop) {
		if (!StringUtil.isEmpty(prop.getProperty("file.offset"))) {
			// Offset and encoding are lowercased, so "UTF-8" is stored as "utf-8"; every other
			// string value is kept exactly as given.
			offset = prop.getProperty("file.offset").toLowerCase();
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.encoding"))) {
			encoding = prop.getProperty("file.encoding").toLowerCase();
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.type"))) {
			type = prop.getProperty("file.type");
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.rowSeparator"))) {
			rowSeparator = prop.getProperty("file.rowSeparator");
			// Column and row separators and the escape value accept codes, for example "0x7C"
			// becomes "|" and "0x09" becomes a tab.
			rowSeparator = specialCharacters(rowSeparator);
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.colSeparator"))) {
			colSeparator = prop.getProperty("file.colSeparator");
			colSeparator = specialCharacters(colSeparator);
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.endSeparator"))) {
			endSeparator = prop.getProperty("file.endSeparator");
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.esc"))) {
			esc = prop.getProperty("file.esc");
			esc = specialCharacters(esc);
		}
		if (!StringUtil.isEmpty(prop.getProperty("verify.cols"))) {
			// new Integer parses decimal text; values such as "3 " or "abc" throw
			// NumberFormatException out of the constructor.
			verifyCols = new Integer(prop.getProperty("verify.cols"));
		}
		if (!StringUtil.isEmpty(prop.getProperty("userId"))) {
			userId = prop.getProperty("userId");
		}
		if (!StringUtil.isEmpty(prop.getProperty("file.maxInvalidRows"))) {
			maxInvalidRows = new Integer(prop.getProperty("file.maxInvalidRows"));
		}
		
		if (!StringUtil.isEmpty(prop.getProperty("file.skipRowCount"))) {
			skipRowCount = new Integer(prop.getProperty("file.skipRowCount"));
		}
		if(!StringUtil.isEmpty(prop.getProperty("file.notFirstSheetSkip"))){
			notFirstSheetSkip=prop.getProperty("file.notFirstSheetSkip");
		}
		if(!StringUtil.isEmpty(prop.getProperty("file.big2007ExcelFlag"))){
			big2007ExcelFlag=prop.getProperty("file.big2007ExcelFlag");
		}
		if(!StringUtil.isEmpty(prop.getProperty("file.use1904windowing"))){
			use1904windowing=prop.getProperty("file.use1904windowing");
		}
		if(!StringUtil.isEmpty(prop.getProperty("file.csvFormat"))){
			csvFormat=prop.getProperty("file.csvFormat");
		}
		if(!StringUtil.isEmpty(prop.getProperty("file.clear"))){
			// Parsed the same way as the other numeric keys, so a non-numeric value aborts
			// construction.
			clear=Integer.parseInt(prop.getProperty("file.clear"));
		}
		
		
	}
	// "0x.." values are turned into the single character with that code
	private String specialCharacters(String value) {
		// The prefix test is case-insensitive, and Integer.decode also accepts "0X", so "0X7c"
		// works too. Text after the prefix that is not valid hex throws NumberFormatException. The
		// char cast keeps only the low 16 bits of the decoded number. Values without the prefix
		// are returned unchanged, even when they hold several characters.
		if (value.toLowerCase().startsWith("0x")) {
			value = String.valueOf((char)Integer.decode(value) .intValue());
		}
		return value;
	}

	public String getEndSeparator() {
		return endSeparator;
	}

	public void setEndSeparator(String endSeparator) {
		this.endSeparator = endSeparator;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRowSeparator() {
		return rowSeparator;
	}

	public void setRowSeparator(String rowSeparator) {
		this.rowSeparator = rowSeparator;
	}

	public String getColSeparator() {
		return colSeparator;
	}

	public void setColSeparator(String colSeparator) {
		this.colSeparator = colSeparator;
	}

	public String getEsc() {
		return esc;
	}

	public void setEsc(String esc) {
		this.esc = esc;
	}

	public int getVerifyCols() {
		return verifyCols;
	}

	public void setVerifyCols(int verifyCols) {
		this.verifyCols = verifyCols;
	}

	public String getUserId() {
		return userId;
	}

	public String getCsvFormat() {
		return csvFormat;
	}

	public void setCsvFormat(String csvFormat) {
		this.csvFormat = csvFormat;
	}

	public int getClear() {
		return clear;
	}

	public void setClear(int clear) {
		this.clear = clear;
	}

	public String getNotFirstSheetSkip() {
		return notFirstSheetSkip;
	}

	public void setNotFirstSheetSkip(String notFirstSheetSkip) {
		this.notFirstSheetSkip = notFirstSheetSkip;
	}


}
