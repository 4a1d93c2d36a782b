package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/** Reads cells as text and writes typed cells (xls and xlsx). */
public class Poi4ExcelUtil {

	/** An xls or xlsx workbook, whichever the stream holds. */
	public static Workbook getWorkbook(InputStream in) throws IOException {
		return WorkbookFactory.create(in);
	}

	/**
	 * The cell as text: formulas by their cached result, numbers in plain notation, date-formatted
	 * numbers as yyyy-MM-dd (with HH:mm:ss when they have a time); null for a missing or blank cell.
	 */
	public static String getCellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			double d = cell.getNumericCellValue();
			if (DateUtil.isCellDateFormatted(cell)) {
				Date date = cell.getDateCellValue();
				String pattern = d == Math.floor(d) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
				return new SimpleDateFormat(pattern).format(date);
			}
			return numberText(d);
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return null;
		}
	}

	/** Writes value with its type (number, date, boolean, else text); null blanks the cell; a null cell is skipped. */
	public static void setCellValue(Cell cell, Object value) {
		if (cell == null) {
			return;
		}
		if (value == null) {
			cell.setBlank();
		} else if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Date) {
			cell.setCellValue((Date) value);
		} else if (value instanceof Calendar) {
			cell.setCellValue((Calendar) value);
		} else if (value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		} else {
			cell.setCellValue(value.toString());
		}
	}

	static String numberText(double d) {
		return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
	}
}
