/*
 * Loads an Excel template by system id and key, fills every sheet in place and returns the
 * workbook. fillSheet scans the text of each existing cell for placeholders. fillCell runs each
 * $$[sql] query and either substitutes a single value into the text or passes a larger result to
 * fillRange, which writes it as a block starting at that cell. The context supplies both the bound
 * query parameters and the ${name} text.
 */
package jes.ioc.s.toolkit;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.pub.entity.FileExpand;
import jes.pub.entity.FileExpandKey;
import jes.subsystem.dao.FileExpandMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fills a fixed Excel template stored in jes_file_expand. In each text cell, ${name} is replaced from the context and
 * each $$[sql] by the query's value; a query giving several rows or columns fills the cells below and to the right.
 * A quoted '${name}' in a query is bound as a parameter.
 */
@Service
public class ExportExcelByFixedTemplateService {
	private static Logger logger = Logger.getLogger(ExportExcelByFixedTemplateService.class);

	/**
	 * Group 1 is the SQL between $$[ and the first ], so a query that contains ] is cut off there.
	 */
	private static final Pattern SQL_PATTERN = Pattern.compile("\\$\\$\\[([^\\]]+)\\]");

	/**
	 * Only a ${name} wrapped in single quotes is bound as a parameter; an unquoted one is left for
	 * makeTruthString.
	 */
	private static final Pattern QUOTED_VAR = Pattern.compile("'\\$\\{([^}]+)\\}'");

	@Autowired
	private FileExpandMapper fileExpandMapper;

	public Workbook getWorkBook(String ssId, String templateKey, Context context) throws Exception {
		FileExpandKey key = new FileExpandKey();
		key.setSsId(ssId);
		key.setFileKey(templateKey);
		FileExpand file = fileExpandMapper.selectByPrimaryKey(key);
		// A stored row with no blob content is treated as missing too.
		if (file == null || file.getFileBlob() == null) {
			throw new Exception("Excel template not found: " + ssId + "." + templateKey);
		}
		Workbook wb = Poi4ExcelUtil.getWorkbook(new ByteArrayInputStream(file.getFileBlob()));
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			fillSheet(wb.getSheetAt(i), context);
		}
		return wb;
	}

	private void fillSheet(Sheet sheet, Context context) {
		// The bound is read once, so rows that fillRange adds past it are not scanned.
		int lastRow = sheet.getLastRowNum();
		for (int r = 0; r <= lastRow; r++) {
			Row row = sheet.getRow(r);
			if (row == null) {
				continue;
			}
			for (int c = 0; c < row.getLastCellNum(); c++) {
				Cell cell = row.getCell(c);
				String text = Poi4ExcelUtil.getCellValue(cell);
				if (text != null && (text.contains("${") || text.contains("$$["))) {
					fillCell(sheet, cell, text, context);
				}
			}
		}
	}

	private void fillCell(Sheet sheet, Cell cell, String text, Context context) {
		Matcher m = SQL_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			List<Object> args = new ArrayList<Object>();
			// Example: for $$[select x from t where d='${date}'], args holds the context value of
			// date and the SQL becomes select x from t where d=?.
			Matcher quoted = QUOTED_VAR.matcher(m.group(1));
			while (quoted.find()) {
				args.add(context.get(quoted.group(1).trim()));
			}
			String sql = StringUtil.makeTruthString(quoted.replaceAll("?"), context);
			List<Map<String, Object>> rows;
			try {
				// A failing query is logged and treated as returning no rows, so its placeholder
				// becomes empty.
				rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray());
			} catch (Exception e) {
				logger.error("template SQL failed at " + sheet.getSheetName() + "!" + cell.getAddress() + ": " + sql, e);
				rows = new ArrayList<Map<String, Object>>();
			}
			// More than one row, or one row with several columns, fills a block from this cell;
			// the rest of the cell's text, later placeholders included, is dropped.
			if (rows.size() > 1 || (rows.size() == 1 && rows.get(0).size() > 1)) {
				fillRange(sheet, cell, rows);
				return;
			}
			// With no rows or a null value the placeholder becomes an empty string; otherwise it
			// takes the single column of the single row.
			Object v = rows.isEmpty() ? null : rows.get(0).values().iterator().next();
			// quoteReplacement keeps a $ or \ in the value from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
		}
		m.appendTail(sb);
		// makeTruthString then runs over the whole result, so it also replaces a ${name} that a
		// query value contains.
		cell.setCellValue(StringUtil.makeTruthString(sb.toString(), context));
	}

	private void fillRange(Sheet sheet, Cell first, List<Map<String, Object>> rows) {
		// Every cell in the block takes the style of the placeholder cell.
		CellStyle style = first.getCellStyle();
		for (int i = 0; i < rows.size(); i++) {
			// Example: a result of 2 rows by 3 columns at B5 fills B5:D6, creating any missing
			// rows and cells.
			Row row = sheet.getRow(first.getRowIndex() + i);
			if (row == null) {
				row = sheet.createRow(first.getRowIndex() + i);
			}
			int c = first.getColumnIndex();
			// Columns follow the map's order; Spring's queryForList keeps the SELECT order.
			for (Object v : rows.get(i).values()) {
				Cell cell = row.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
				// Numbers and nulls are passed as they are; any other value is written as its
				// string.
				Poi4ExcelUtil.setCellValue(cell, v instanceof Number || v == null ? v : v.toString());
				cell.setCellStyle(style);
				c++;
			}
		}
	}
}
