/*
 * Builds an Excel report of rule-check results from a fixed template workbook. exportExcel loads
 * the template and hands it to createIndexSheetBySql. That method queries result rows with a
 * caller-supplied SQL condition and calls createSheet once per row, which fills a detail sheet
 * with sample records from getValidateResultDetail. createCellHyperlink then runs last, turning
 * rule id cells on the first sheet into in-workbook links. Sheet names and link targets both use
 * the rule id cut to 31 characters, and the two cuts must stay identical or the links miss their
 * sheets.
 */
package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.ExportExcelByFixedTemplateService;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.utils.DownloadUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlVerifyConfigExcelExportService {
	
	private static final Logger logger = Logger.getLogger(OwlVerifyConfigExcelExportService.class);
	
	@Autowired
	private OwlRuleService ruleService;
	
	@Autowired
	private ExportExcelByFixedTemplateService exportExcelByFixedTemplateService;

	/**
	 * 导出excel
	 * @param response
	 * @param context
	 * @return
	 */
	public Workbook exportExcel(HttpServletResponse response, Context context) {
        // Any exception from loading the template, querying or building sheets is logged and
        // turned into a null return, so callers must check for null before using the workbook.
        try {
			//获取OWL系统规则校验结果excel模板，并添加预览sheet
			 final Workbook wb = exportExcelByFixedTemplateService.getWorkBook("OWL", "export.excel.owl", context);
			//根据查询条件索引页处理
	         createIndexSheetBySql(wb,context.get("condition") + "");
		     // The workbook is returned, not written to the response in this method, so the caller
		     // has to stream it after this header step.
		     DownloadUtil.makeResponseHeader(response, "OWL系统规则校验结果.xlsx");
			 return wb;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("OwlVerifyConfigExcelExportService--exportExcel():",e);
			return null;
		}
	}
	
    /**
     * 创建index页和sheet
     * @param wb
     * @param conditionSql
     * @return
     */
    public Workbook createIndexSheetBySql(final Workbook wb,String conditionSql) {
        // Returns null rather than the workbook when either input is missing. conditionSql is
        // appended verbatim after a WHERE clause, so it must be a complete fragment such as " and
        // v.DATA_DATE = '...'".
        if(wb != null && !StringUtil.isBlank(conditionSql)) {
        	//获取验证结果详细记录
    		List<Map<String, Object>> datas = getValidateResultByConditionSql(conditionSql);
    		// Rows that share a rule id but have different data dates reach the same sheet, and
    		// createSheet appends them below the rows already there.
    		for (Map<String,Object> map : datas) {
    			// The keys are the upper-case column labels from the result query; a null value
    			// becomes the string "null" through the concatenation.
    			String dataDate = map.get("DATA_DATE") +"";
    			String ruleImpId= map.get("RULE_IMP_ID")+"";
    	        createSheet(wb,dataDate,ruleImpId);
    		}
    		// Runs only after every detail sheet has been created and scans just the first sheet.
    		createCellHyperlink(wb);
            return wb;
        }
        return null;
    }
    
    
    /**
     * sheet页中添加超链接
     * @param wb
     * @return
     */
    public Workbook createCellHyperlink(Workbook wb) {
    	// Reads column B (index 1) as the rule id and column H (index 7) as the fail count, both
    	// through getStringCellValue, so these cells are expected to hold text.
    	Sheet sheet = wb.getSheetAt(0);
    	// getLastRowNum is zero-based, so one is added to get the count; rows inside that range
    	// that were never created come back null and are skipped.
    	int totalRows = sheet.getLastRowNum() + 1;
    	for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			if (row != null) {
				Cell cell = row.getCell(1);
				Cell cell7 = row.getCell(7);
				if(cell !=null && cell7 != null) {
					String cellRuleImpId = cell.getStringCellValue();
					String cellFailCount = cell7.getStringCellValue();
					// The header text "错误条数" is passed over; a count such as "3" gets a link while
					// "0" does not, and non-numeric text makes Integer.valueOf throw
					// NumberFormatException.
					if(!StringUtil.isBlank(cellFailCount) && !"错误条数".equals(cellFailCount) && Integer.valueOf(cellFailCount)> 0){
						//sheet名称最长31个字符
						String hyperLinkName = cellRuleImpId.length() >=31?cellRuleImpId.substring(0, 31) :cellRuleImpId;
		    			// For rule id R01 this yields HYPERLINK("#R01!A1","homepage"), pointing at
		    			// cell A1 of the detail sheet; a 40-character id keeps only its first 31
		    			// characters, as in createSheet.
		    			cell.setCellFormula(
		    					"HYPERLINK(\"#" 
		    					+ hyperLinkName 
		    					+ "!A1\",\"homepage\")" 
		    			);
		    			cell.setCellType(CellType.FORMULA);
		    			// Setting the value after the formula keeps the link formula and stores
		    			// the rule id as the cell's cached text.
		    			cell.setCellValue(cellRuleImpId);
					}
				}
			}
    	}
    	return wb;
    }
    

    /**
     * 根据dataDate 和 ruleImpId 创建sheet页
     * @param wb
     * @param dataDate
     * @param ruleImpId
     */
    @SuppressWarnings("deprecation")
    public void createSheet(final Workbook wb,String dataDate,String ruleImpId) {
    	//sheet 名称，最长31个字符（与索引页超链接一致）
   	 	String sheetName = ruleImpId.length() >= 31 ? ruleImpId.substring(0, 31) : ruleImpId;
   	 	//sheet 内容标题
        List<String> titleNamesList = new ArrayList<String>();
        //获取sheet内容
        List<Map<String, Object>> sheetDatas =  getValidateResultDetail(dataDate,ruleImpId);
        // When the sample query returns no rows, no sheet and no header are created for this rule
        // and date.
        if (sheetDatas != null && sheetDatas.size() > 0) {
            // The column order comes from the key order of the first row's map, which follows the
            // query's column order.
            for (String titleName: sheetDatas.get(0).keySet()){
            	titleNamesList.add(titleName);
            }
            //创建sheet；同一规则的其他数据日期接在已有sheet之后
            Sheet sheet = wb.getSheet(sheetName);
            // A header is written only when the sheet is new, so a second data date for the same
            // rule adds data rows without a second header.
            if (sheet == null) {
                sheet = wb.createSheet(sheetName);
                //设置sheet标题
                makeSheetTitle(titleNamesList, sheet);
            }
            // After a fresh header getLastRowNum is 0, so the pre-increment below puts the first
            // data row at index 1; on a reused sheet writing resumes right after the last existing
            // row.
            int rows = sheet.getLastRowNum();
            for (Map<String, Object> sheetMap : sheetDatas) {
            	int c = 0;
                rows++;
                Row r = sheet.createRow(rows);
                
                // Every value is written as a rich-text string, so numeric and date columns appear
                // as text in the sheet.
                for (String titleId : titleNamesList) {
                    Cell cell =r.createCell(c++);
                    if(cell != null){
                        cell.setCellValue(new XSSFRichTextString(StringUtil.nvl(sheetMap.get(titleId))));
                    }
                }
            }
       }
    }
    
    /**
     * 获取验证结果详细记录
     * @param dataDate
     * @param ruleImpId
     * @return
     */
    public List<Map<String, Object>> getValidateResultDetail(String dataDate,String ruleImpId) {
    	   // The sample size defaults to 20; a non-numeric setting makes Integer.valueOf throw
    	   // when the query is built.
    	   String sampleCount = JesConfig.getConfigValue("OWL.EXTRACT_SAMPLE_COUNT", "20");
    	   // The ${...} placeholders are left for ruleService.getVerifyConfigSql, which builds the
    	   // final statement for this rule and data date.
    	   String verifySql = "select * from ${TABLE_NAME} " + "where (${demoSql}  ${validateDateSql} ) ";

    	   List<Object> args = new ArrayList<Object>();
    	   // args is handed to getVerifyConfigSql and afterwards passed as the bind parameters, so
    	   // whatever values it holds must line up with the placeholders in the returned SQL.
    	   String verifyTrueSql = ruleService.getVerifyConfigSql(dataDate, ruleImpId, verifySql, args);
    	   // The query is wrapped by the paging helper for the current database type, starting at
    	   // offset 0 with sampleCount as the page size.
    	   List<Map<String, Object>> sheetDatas = JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), verifyTrueSql, 0,Integer.valueOf(sampleCount)), args.toArray());
    	   return sheetDatas;
	}
	
    /**
     * 根据条件获取验证结果记录
     * @param conditionSql
     * @return
     */
    public List<Map<String, Object>> getValidateResultByConditionSql(String conditionSql) {
    	if(StringUtil.isBlank(conditionSql)) {
    		return null;
    	}
    	// The ss_id='OWL' filter always applies; conditionSql follows it with no bind parameters,
    	// so it must begin with a connector such as "and".
    	String dataListSql = "select t.RULE_IMP_ID ,v.DATA_DATE , v.FAIL_COUNT , f.TABLE_CHINESIZE_NAME ,  f.TABLE_NAME  ,t.COL_ID , t.RULE_DES   from owl_data_validate_result v   inner join owl_verify_config t on v.RULE_IMP_ID = t.RULE_IMP_ID   \tinner join owl_data_table f on t.TEMPLATE_ID=f.TABLE_NAME \tinner join jes_dev_info j on j.INFO_KEY=t.RULE_ID  where t.ss_id='OWL' " +conditionSql ;
    	List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(dataListSql);
    	return datas;
    } 
    
	
	 /**
     * 
     * <p>Description: 生成sheet标题</p>
     * @param list 导出结果字段
     * @param sheet 对应的sheet
     */
    public void makeSheetTitle(List<String> list,Sheet sheet)
    {
    	// A single bold, centered style is created per call and shared by every header cell of
    	// this sheet.
    	CellStyle headstyle = sheet.getWorkbook().createCellStyle(); 
    	Font headfont = sheet.getWorkbook().createFont();
    	headfont.setBold(true);
    	headstyle.setFont(headfont);
    	headstyle.setAlignment(HorizontalAlignment.CENTER);
    	// The header occupies row 0, which is why createSheet's row counter starts writing data at
    	// index 1.
    	Row rowCaption = sheet.createRow(0);
        for (int c = 0; c < list.size(); c++)
        {
            Cell cell = rowCaption.createCell(c);
            cell.setCellValue(new XSSFRichTextString(StringUtil.nvl(list.get(c))));
            cell.setCellStyle(headstyle);
        }
    }
}
