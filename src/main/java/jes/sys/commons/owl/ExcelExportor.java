/*
 * Builds an .xlsx workbook with POI's streaming SXSSFWorkbook. If propMap "oneInstExcel" is
 * "true", each init starts a new workbook and finish writes it. Otherwise the first init creates
 * the workbook, later inits add sheets to it, and executionCompleted writes it and resets
 * oneInstExcel so the next init starts over. writeRow opens a new sheet every sheetMaxRows rows
 * and writes numbers as numeric cells; createStyle makes each cell style once per workbook and
 * caches it. getPage names the sheets from sheetName, instId and the page number.
 */
package jes.sys.commons.owl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.runtime.JesConfig;
import jes.sys.commons.imp.owl.FileExportTask;
import jes.utils.IOUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class ExcelExportor implements FileExportor{
	private static final Logger logger = Logger.getLogger(CsvExportor.class);
	private SXSSFWorkbook wb  = null;
	private String oneInstExcel = null;
	private int index;
	private String instPage;
	private String page = null;
	private String sheetName = null;
	private SXSSFSheet sheet = null;
	 private String[] withHeader = null;
	 private String withoutHeader = null;
	 private Boolean withoutHeaderFirstFlag = false;//没有表头时第一行
	 /**
	  * Read from OWL.SHEET_MAX_ROWS, then OWL.SHEET_COL, then 65500. The limit counts data rows
	  * only, so a sheet with a header holds one row more.
	  */
	 private long sheetMaxRows =  JesConfig.getConfigValue("OWL.SHEET_MAX_ROWS", 
			 JesConfig.getConfigValue("OWL.SHEET_COL",65500l));//每张sheet默认最大数据量为65500条
	 private String fileName = null;
	 private String filePathTempDirInst = "";
	 private String suffix = "";
	 
	//单元格样式名
	private static final String DOUBLE_STYLE = "doubleStyle";
	private static final String LONG_STYLE = "longStyle";
	private static final String TEXT_STYLE = "textStyle";
	//样式集合
	private Map<String, XSSFCellStyle> styleMap = new ConcurrentHashMap<String, XSSFCellStyle>();
	//默认格式集合
	private Map<String, String> formatMapping = MapUtil.mapAnyString(
			DOUBLE_STYLE, "#,##0.######", 
			LONG_STYLE, "#,##0",
			TEXT_STYLE, "@"
			);
	//默认对齐属性集合
	private Map<String, HorizontalAlignment> alignMapping = MapUtil.mapAnything(
			DOUBLE_STYLE, HorizontalAlignment.RIGHT, 
			LONG_STYLE, HorizontalAlignment.RIGHT, 
			TEXT_STYLE, HorizontalAlignment.LEFT
			);
	
	/**
	 * 初始化Excel工作簿
	 */
	@Override
	public void init(Map<String, String> propMap, Map<String, String> sqlConfig, String[] withHeader) {
		//初始化Excel工作簿
		fileName = sqlConfig.get("annotationFileName");
		filePathTempDirInst = sqlConfig.get("filePathTempDirInst");
		suffix = propMap.get("suffix");
		this.withHeader = withHeader;
		withoutHeader = propMap.get("withoutHeader");
		// index restarts at 0 on every init, so paging and sheet numbers count the rows of the
		// current init call, not of the whole workbook.
		index = 0; 
		instPage = sqlConfig.get("instId");
		// This branch is taken only when a workbook already exists in shared mode; it adds a sheet
		// to that workbook. The index test is true here because index was just set to 0.
		if(oneInstExcel != null && !oneInstExcel.equals("true")){
			if(index == 0 || index % sheetMaxRows == 0){
				sheet = wb.createSheet(getPage());
				// Streaming sheets size only tracked columns, so tracking starts before any rows
				// are flushed out of memory.
				sheet.trackAllColumnsForAutoSizing();
				makeTitle(Arrays.asList(withHeader), sheet);
			}
		} else {
			wb  = new SXSSFWorkbook();
			// Cached styles belong to the previous workbook, so they must be dropped before the
			// new workbook uses createStyle.
			styleMap.clear();
			// sheetName is read only when a workbook is created, so later shared-mode inits keep
			// that name and vary only the instId part.
			sheetName = sqlConfig.get("sheetName");
			oneInstExcel = propMap.get("oneInstExcel");
			sheet = wb.createSheet(getPage());
			sheet.trackAllColumnsForAutoSizing();
			makeTitle(Arrays.asList(withHeader), sheet);

		}
		// propMap keys "doubleStyle", "longStyle" and "textStyle" override the formats, but styles
		// already made for this workbook keep their old format.
		for(String key :  formatMapping.keySet()){
			if(StringUtil.isNotBlank(propMap.get(key))){
				formatMapping.put(key, propMap.get(key));
			};
		}
	}
	 
	@Override
	public void writeRow(List<Object> rowValues) {
		 // Example: with a limit of 65500, rows 0 to 65499 land on sheet "(0)"; when index reaches
		 // 65500, sheet "(1)" is created before that row is written.
		 if(index != 0 && (index % sheetMaxRows == 0 )){
            sheet = wb.createSheet(getPage());
            sheet.trackAllColumnsForAutoSizing();
            makeTitle(Arrays.asList(withHeader), sheet);
		}
		 SXSSFRow dataRow = null;
        // Without a header, makeTitle leaves row 0 free and sets the flag, so the first data row
        // takes row 0; otherwise each row goes below the last one.
        if (withoutHeaderFirstFlag) {
			dataRow = sheet.createRow(0);
			withoutHeaderFirstFlag = false;
		} else {
			dataRow = sheet.createRow(sheet.getLastRowNum() + 1);
		}

		 //写入记录
		 for (int i = 0; i < rowValues.size(); i++) {
			 SXSSFCell sxssfCell = dataRow.createCell(i);
			 Object value = rowValues.get(i);
			 value = value == null ? "" : value;
			 // Numbers are written as numbers; anything else (strings, nulls turned into "", dates,
			 // booleans) stays text, so "0001" keeps its zeros.
			 if(!(value instanceof Number)){
				 //先设置样式
				 sxssfCell.setCellStyle(this.getTextStyle(wb));
				 sxssfCell.setCellValue(StringUtil.convertToStr(value));
			 }else{
				 String text = StringUtil.convertToStr(value);
				 XSSFCellStyle cellStyle;
				 // The style follows the text form: 12 gets the "#,##0" style and 12.5 the
				 // "#,##0.######" style. A form such as "1.0E10" also counts as double because it
				 // contains a dot.
				 if(text.indexOf('.') == -1){
					 cellStyle = this.getLongStyle(wb);
				 }else{
					cellStyle = this.getDoubleStyle(wb);
				 }
				 //先设置样式
				 sxssfCell.setCellStyle(cellStyle);
				 // The stored value is the double parsed from that same text, whatever the Number
				 // subclass was.
				 sxssfCell.setCellValue(Double.parseDouble(text));
			 }
        }
		 index++;
	 }

	public static void main(String[] args){
        System.out.println(StringUtil.isNumeric("0001"));
    }

	protected XSSFCellStyle getDoubleStyle(SXSSFWorkbook wb){
		return createStyle(wb, DOUBLE_STYLE);
	}

	protected XSSFCellStyle getLongStyle(SXSSFWorkbook wb){
		return createStyle(wb, LONG_STYLE);
	}

	protected XSSFCellStyle getTextStyle(SXSSFWorkbook wb){
		return createStyle(wb, TEXT_STYLE);
	}

	/**
	 * Each key is built once per workbook and then returned from styleMap. The format comes from
	 * formatMapping as it stands when the style is first built.
	 */
	private synchronized XSSFCellStyle createStyle(SXSSFWorkbook wb, String key){
		XSSFCellStyle style = null;
		if(!styleMap.containsKey(key)){
			// getFormat returns the index of an existing pattern or registers a new one.
			XSSFDataFormat fmt = (XSSFDataFormat)wb.createDataFormat();
			style = (XSSFCellStyle)wb.createCellStyle();
			style.setAlignment(alignMapping.get(key));
			String formatValue = formatMapping.get(key);
			style.setDataFormat(fmt.getFormat(formatValue));
			styleMap.put(key, style);
		}else{
			style = styleMap.get(key);
		}
		return style;
	}

	 @Override
	 public void finish() {
		 //判断是不是每个实例单独一个Excel文件
		 if(oneInstExcel.equals("true")){
			 writeWorkbook();
		 }
	 }

	 private void writeWorkbook(){
		OutputStream ostream = null;
		try {
			//写入文档
			String pathName = FileExportTask.nameRepeat(filePathTempDirInst, fileName, suffix);

			//创建目录
			File fileDir = new File(filePathTempDirInst);
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}

			//创建文件
			File file = new File(pathName);
			if(!file.exists()){
				file.createNewFile();
			}

			// An existing file at that path is truncated and overwritten.
			ostream = new FileOutputStream(pathName);
			try {
				// A sizing failure is only logged, so the workbook is still written, without
				// adjusted widths.
				autoSizeColumn();
			}catch (Exception e){
				logger.warn("autoSizeColumn failure.", e);
			}
			wb.write(ostream);
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}finally {
			IOUtil.closeQuietly(ostream);
			// the workbook is not used after it is written: remove its temporary files
			wb.dispose();
		}
	}

    /**
     * 自适应列宽
     */
    private void autoSizeColumn(){
        Iterator<Sheet> i = wb.sheetIterator();
        while(i.hasNext()){
            Sheet s = i.next();
            short lastCellNum;
            try {
                // The column count comes from row 1, the first data row under a header. If the
                // sheet has no row 1, getRow returns null, the call throws, and the first 10
                // columns are sized instead.
                lastCellNum = s.getRow(1).getLastCellNum();
            }catch (Exception e){
                lastCellNum = 10;
            }
            for(int j=0;j<lastCellNum;j++){
                s.autoSizeColumn(j);
            }
        }
    }
	 
	/**
	 * Example: with index 131000 and a limit of 65500, page is 2; with sheetName "data" and instId
	 * "7" the name is "data_7(2)", and without an instId it is "data(2)".
	 */
	private String getPage(){
		String pageStr = "";
		if(index == 0){
			page = "0";
		}else{
			page = String.valueOf(index/sheetMaxRows); 
		}
		if(StringUtils.isNotBlank(instPage)){
			 pageStr = sheetName+"_"+instPage+"("+page+")";
		}else {
			 pageStr = sheetName+"("+page+")";
		}
		return pageStr;
	}
	
	/**
	 * 制作标题
	 * @param list
	 * @param sheet
	 */
	private void makeTitle(List<String> list,SXSSFSheet sheet){
		// No header row is made; the flag tells writeRow to put the first data row at row 0.
		if("true".equals(withoutHeader)){
			withoutHeaderFirstFlag = true;
			return;
		}
		// A new bold, centered header style is created for each sheet that gets a header.
		CellStyle headstyle = sheet.getWorkbook().createCellStyle();
		Font headfont = sheet.getWorkbook().createFont();
		headfont.setBold(true);
		headstyle.setFont(headfont);
		headstyle.setAlignment(HorizontalAlignment.CENTER);
		SXSSFRow rowCaption = sheet.createRow(0);
		for (int c=0;c<list.size();c++){
	          SXSSFCell  cell = rowCaption.createCell(c);
	          cell.setCellValue(new XSSFRichTextString(list.get(c)));
	          cell.setCellStyle(headstyle);
		}
	}

	public void executionCompleted() {
		// Writes the shared workbook and sets oneInstExcel to null, so the next init creates a new
		// workbook. In per-init mode this does nothing.
		if(!oneInstExcel.equals("true")){
			 writeWorkbook();
			 //恢复工作簿状态为文件导出未开始
			 oneInstExcel = null;
		 }
		
	}
	 
	 

}
