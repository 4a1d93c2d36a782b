package jes.subsystem.s;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import jes.utils.DownloadUtil;
import jes.utils.Poi4ExcelUtil;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

/**
 * Streams the rows of a query as an .xlsx download: a header row of the column labels, then one row per record.
 */
@Service
public class ExcelExportService {

	public void export(String sql, HttpServletResponse response, String fileName) {
		export(new SXSSFWorkbook(), sql, response, fileName, null, null, null);
	}

	/**
	 * Exports into wb; args are the query's parameters, titles the header texts (default: the column labels),
	 * sheetName the sheet's name (default: the first sheet, or a new one).
	 */
	public void export(SXSSFWorkbook wb, String sql, HttpServletResponse response, String fileName, Object[] args,
			final String[] titles, String sheetName) {
		final Sheet sheet;
		if (sheetName != null) {
			sheet = wb.createSheet(sheetName);
		} else if (wb.getNumberOfSheets() > 0) {
			sheet = wb.getSheetAt(0);
		} else {
			sheet = wb.createSheet();
		}
		JdbcSupportDAO.getJdbcTemplate().query(sql, args == null ? new Object[0] : args, new ResultSetExtractor<Object>() {
			public Object extractData(ResultSet rs) throws SQLException {
				ResultSetMetaData md = rs.getMetaData();
				int cols = md.getColumnCount();
				Row head = sheet.createRow(0);
				for (int i = 0; i < cols; i++) {
					head.createCell(i).setCellValue(titles != null && i < titles.length ? titles[i] : md.getColumnLabel(i + 1));
				}
				int r = 1;
				while (rs.next()) {
					Row row = sheet.createRow(r++);
					for (int i = 0; i < cols; i++) {
						Object v = rs.getObject(i + 1);
						Poi4ExcelUtil.setCellValue(row.createCell(i), v instanceof Number || v == null ? v : v.toString());
					}
				}
				return null;
			}
		});
		String name = fileName.toLowerCase().endsWith(".xlsx") ? fileName : fileName + ".xlsx";
		DownloadUtil.makeResponseHeader(response, name);
		try {
			wb.write(response.getOutputStream());
			response.flushBuffer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			wb.dispose();
		}
	}
}
