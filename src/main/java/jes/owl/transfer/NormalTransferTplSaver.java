/*
 * Reads a transfer template from the first sheet of an Excel workbook and builds a Transfer with
 * its target, source, source tables and column mappings. The stream is read into bytes at
 * construction, so each getTransfer call reopens the workbook from those bytes, and the same bytes
 * are stored as the transfer's file definition. Row index 2 holds the header values. Rows from
 * index 5 on hold source-table entries in cells 6 to 9 and column mappings in cells 0, 2, 3 and 4,
 * read in two separate passes. A non-blank id given to the constructor overrides the id in the
 * sheet.
 */
package jes.owl.transfer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jes.ioc.s.owl.TransferService;
import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferMapping;
import jes.owl.transfer.entity.TransferSource;
import jes.owl.transfer.entity.TransferSourceTable;
import jes.owl.transfer.entity.TransferTarget;
import jes.utils.InputStreamUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class NormalTransferTplSaver extends BaseTransferTplSaver{

	private byte[] bytes;
	/**
	 * Null with the two-argument constructor; when non-blank it replaces the id read from cell 0
	 * of row 2.
	 */
	private String transferId;

	public NormalTransferTplSaver(TransferService transferService, InputStream in) throws Exception {
		super(transferService);
		this.bytes = InputStreamUtil.inputStreamTOByte(in);
	}
	
	public NormalTransferTplSaver(TransferService transferService, InputStream in,String transferId) throws Exception {
		super(transferService);
		this.bytes = InputStreamUtil.inputStreamTOByte(in);
		this.transferId = transferId;
	}
	
	@Override
	protected Transfer getTransfer() throws Exception {
		Workbook wb = Poi4ExcelUtil.getWorkbook(InputStreamUtil.byteTOInputStream(bytes));
		Sheet sheet = wb.getSheetAt(0);
		Transfer transfer = buildTransfer(sheet);
		transfer.setTarget(buildTarget(sheet));
		transfer.setSource(buildSource(sheet));
		// Mappings take the id resolved in buildTransfer, so an override id also reaches every
		// mapping.
		transfer.setTransferMappingList(buildTransferMappings(sheet, transfer.getTransferId()));
		return transfer;
	}

	private Transfer buildTransfer(Sheet sheet){
		Transfer transfer = new Transfer();
		// A missing row 2 makes getCell throw a NullPointerException, which add and update report
		// as a parse failure.
		Row row = sheet.getRow(2);
		String transferId = StringUtil.isBlank(this.transferId) ? 
				Poi4ExcelUtil.getCellValue(row.getCell(0)) : this.transferId;
		String transferName = Poi4ExcelUtil.getCellValue(row.getCell(1));
		String bigTransfer = Poi4ExcelUtil.getCellValue(row.getCell(2));
		transfer.setTransferId(transferId);
		transfer.setTransferName(transferName);
		transfer.setTplType(TransferTplTypeEnum.NORMAL.name());
		// Only the exact cell text 是 maps to Y; any other value, blank included, gives N.
		transfer.setBigTransfer("是".equals(bigTransfer) ? "Y" : "N");
		transfer.setFileDefine(bytes);
		return transfer;
	}
	
	private TransferTarget buildTarget(Sheet sheet){
		TransferTarget target = new TransferTarget();
		Row row = sheet.getRow(2);
		String targetTableName = Poi4ExcelUtil.getCellValue(row.getCell(3));
		String splitFilter = Poi4ExcelUtil.getCellValue(row.getCell(4));
		String dataSource = Poi4ExcelUtil.getCellValue(row.getCell(5));
		// Target and source ids are generated anew on each parse, not read from the sheet.
		target.setTargetId(StringUtil.getUUID());
		target.setTargetTableName(targetTableName);
		
		if(StringUtil.isNotBlank(dataSource)){
			target.setDataSource(dataSource);
		}
		// The split filter has the form column=value, e.g. "org_id = 01" gives column org_id and
		// value 01 after trimming; text without = has no second part and ss[1] throws, reported as
		// a parse failure.
		if(StringUtil.isBlank(splitFilter)){
			target.setSplitFlag("N");
		}else{
			target.setSplitFlag("Y");
			String[] ss = splitFilter.split("=");
			target.setSplitColumn(StringUtil.trim(ss[0]));
			target.setSplitValue(StringUtil.trim(ss[1]));
		}
		return target;
	}
	
	private TransferSource buildSource(Sheet sheet){
		TransferSource source = new TransferSource();
		Row row = sheet.getRow(2);
		String sourceFilter = Poi4ExcelUtil.getCellValue(row.getCell(6));
		String sourceGroupBy = Poi4ExcelUtil.getCellValue(row.getCell(7));
		// Row 2, cells 6 to 8 hold the source filter, the group-by text and the data source; the
		// data source is set only when non-blank.
		String dataSource = Poi4ExcelUtil.getCellValue(row.getCell(8));
		String sourceId = StringUtil.getUUID();
		source.setSourceId(sourceId);
		source.setSourceFilter(sourceFilter);
		source.setSourceGroupBy(sourceGroupBy);
		if(StringUtil.isNotBlank(dataSource)){
			source.setDataSource(dataSource);
		}
		source.setSourceTableList(buildSourceTables(sheet, sourceId));
		return source;
	}
	
	private List<TransferSourceTable> buildSourceTables(Sheet sheet,String sourceId){
		List<TransferSourceTable> list = new ArrayList<TransferSourceTable>();
		// The scan runs from row index 5 to getLastRowNum inclusive; missing rows and rows with
		// blank cell 6 are skipped, so table rows may sit among blank or mapping-only rows.
		for(int r = 5;r <= sheet.getLastRowNum();r++){
			Row row = sheet.getRow(r);
			if(null != row){
				String sourceTableName = Poi4ExcelUtil.getCellValue(row.getCell(6));
				if(StringUtil.isBlank(sourceTableName))continue;
				String sourceTableAlias = Poi4ExcelUtil.getCellValue(row.getCell(7));
				String sourceTableRel = Poi4ExcelUtil.getCellValue(row.getCell(8));
				String sourceTableRelFilter = Poi4ExcelUtil.getCellValue(row.getCell(9));
				TransferSourceTable sourceTable = new TransferSourceTable();
				sourceTable.setSourceId(sourceId);
				sourceTable.setSourceTableName(sourceTableName);
				sourceTable.setSourceTableAlias(sourceTableAlias);
				if(StringUtil.isNotBlank(sourceTableRel)){
					sourceTable.setSourceTableRel(sourceTableRel);
					// The rel filter is kept only together with rel text, so a filter on a row
					// without rel text is ignored.
					if(StringUtil.isNotBlank(sourceTableRelFilter)){
						sourceTable.setSourceTableRelFilter(sourceTableRelFilter);
					}
				}
				list.add(sourceTable);
			}
		}
		return list;
	}
	
	private List<TransferMapping> buildTransferMappings(Sheet sheet,String transferId){
		List<TransferMapping> list = new ArrayList<TransferMapping>();
		for(int r = 5;r <= sheet.getLastRowNum();r++){
			Row row = sheet.getRow(r);
			if(null != row){
				TransferMapping mapping = new TransferMapping();
				String sourceColumn = Poi4ExcelUtil.getCellValue(row.getCell(0));
				String targetColumn = Poi4ExcelUtil.getCellValue(row.getCell(3));
				// A row counts as a mapping only when both the source column (cell 0) and target
				// column (cell 3) are non-blank; cell 1 is never read.
				if(StringUtil.isBlank(sourceColumn) || StringUtil.isBlank(targetColumn)){
					continue;
				}
				String sourceColDes = Poi4ExcelUtil.getCellValue(row.getCell(2));
				String targetColDes = Poi4ExcelUtil.getCellValue(row.getCell(4));
				mapping.setTransferId(transferId);
				mapping.setSourceColumn(sourceColumn);
				mapping.setSourceColDes(sourceColDes);
				mapping.setTargetColumn(targetColumn);
				mapping.setTargetColDes(targetColDes);
				list.add(mapping);
			}
		}
		return list;
	}
}
