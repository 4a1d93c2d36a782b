/*
 * Reads the first sheet of an xlsx stream with the POI event (SAX) API and hands each row to a
 * RowImporter as an array of cell texts, then calls finish once. A SheetContentsHandler fills a
 * fresh array per row from the cell callbacks, and a DataFormatter subclass replaces number
 * formatting with Poi4ExcelUtil.numberText. The package is reverted at the end, which closes it
 * without saving.
 */
package jes.utils;

import java.io.InputStream;

import jes.tools.poi.RowImporter;

import org.apache.poi.ooxml.util.SAXHelper;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Streams the first sheet of a large xlsx row by row (SAX), without loading the workbook. */
public class BigExcelImporter {

	/**
	 * Calls importer.deal(cells, rowIndex) for each row of the first sheet (rowIndex 0-based; cells
	 * as text, numbers raw, missing cells null, columnCount cells), then importer.finish().
	 */
	public static void importExcel(InputStream xlsx, final RowImporter importer, final int columnCount) throws Exception {
		OPCPackage pkg = OPCPackage.open(xlsx);
		try {
			XSSFReader reader = new XSSFReader(pkg);
			ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
			// Numeric cells that the handler formats take their text from Poi4ExcelUtil.numberText
			// and not from the cell's format string, so a date-formatted cell yields its number.
			DataFormatter rawNumbers = new DataFormatter() {
				@Override
				public String formatRawCellContents(double value, int formatIndex, String formatString, boolean use1904Windowing) {
					return Poi4ExcelUtil.numberText(value);
				}
			};
			SheetContentsHandler rows = new SheetContentsHandler() {
				private String[] cells;

				public void startRow(int rowNum) {
					// A new array for each row, because endRow hands this array to the importer,
					// which may keep it; cells absent from the row stay null.
					cells = new String[columnCount];
				}

				public void endRow(int rowNum) {
					importer.deal(cells, rowNum);
				}

				public void cell(String cellReference, String formattedValue, XSSFComment comment) {
					// The column letters of a reference give a 0-based index ("C5" gives 2); cells
					// at or past columnCount are dropped so the array index stays in range.
					int col = new CellReference(cellReference).getCol();
					if (col < columnCount) {
						cells[col] = formattedValue;
					}
				}

				public void headerFooter(String text, boolean isHeader, String tagName) {
				}
			};
			XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
			if (sheets.hasNext()) {
				InputStream sheet = sheets.next();
				try {
					XMLReader parser = SAXHelper.newXMLReader();
					// The last argument false asks the handler for the cached results of formula
					// cells, not the formula text.
					parser.setContentHandler(new XSSFSheetXMLHandler(reader.getStylesTable(), strings, rows, rawNumbers, false));
					parser.parse(new InputSource(sheet));
				} finally {
					sheet.close();
				}
			}
			// Reached after the last row of the first sheet, and also when the workbook has no
			// sheet at all.
			importer.finish();
		} finally {
			pkg.revert();
		}
	}
}
