package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.dao.owl.TransferMapper;
import jes.owl.transfer.entity.DataTable;
import jes.owl.transfer.entity.TableMapping;
import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 影响分析: which tables, reports and report indexes a change of a table reaches.
 * <p>
 * Tables reach other tables through the transfers (owl_transfer, table lineage of
 * TransferMapper.listTargetSourceTableMapping). Reports are read from the report module's tables:
 * rpt_report (REPORT_ID, REPORT_NAME, SS_ID), its indexes rpt_report_index (REPORT_ID,
 * INDEX_ROW_ID, INDEX_COL_ID, ROW_NAME, COL_NAME), the base values each index is calculated
 * from, rpt_bv_info (BV_INFO_ID, REPORT_ID, INDEX_ROW_ID, INDEX_COL_ID, BASE_VALUE_NAME,
 * SOURCE_TABLE, SOURCE_FIELD, CALC_OPERATER), and their filters, rpt_bv_filter (BV_FILTER_ID,
 * BV_INFO_ID, FIELD_ID, FIELD_VALUE). Table names are compared without case.
 */
@Service
public class TransferExtService {

	/** Impact type of a table read directly by base values of reports. */
	public static final String IMPACT_TYPE_REPORT = "REPORT";
	/** Impact type of a table that reaches reports only through transfers. */
	public static final String IMPACT_TYPE_TABLE = "TABLE";

	private static final String REPORT_SQL = "select distinct r.REPORT_ID, r.REPORT_NAME, r.SS_ID from rpt_report r"
			+ " join rpt_bv_info b on b.REPORT_ID = r.REPORT_ID where UPPER(b.SOURCE_TABLE) in (";

	private static final String INDEX_SQL = "select distinct i.REPORT_ID, i.INDEX_ROW_ID, i.INDEX_COL_ID, i.ROW_NAME, i.COL_NAME"
			+ " from rpt_report_index i join rpt_bv_info b on b.REPORT_ID = i.REPORT_ID and b.INDEX_ROW_ID = i.INDEX_ROW_ID"
			+ " and b.INDEX_COL_ID = i.INDEX_COL_ID where UPPER(b.SOURCE_TABLE) in (";

	@Autowired
	private TransferMapper transferMapper;

	/**
	 * REPORT when base values of reports read the table itself (the client then asks with
	 * isReport=Y), otherwise TABLE: its impact runs through the transfers loaded from it.
	 */
	public String getImpactType(String table) {
		Integer count = JdbcSupportDAO.getJdbcTemplate().queryForObject(
				"select count(*) from rpt_bv_info where UPPER(SOURCE_TABLE) = ?", Integer.class, table.toUpperCase());
		return count != null && count > 0 ? IMPACT_TYPE_REPORT : IMPACT_TYPE_TABLE;
	}

	/**
	 * The processing targets of the table. With isReport the columns of the table that base values
	 * read (keys TABLE_NAME, COLUMN_NAME); otherwise every table loaded from it, directly or through
	 * other transfers, nearest first (keys SOURCE_TABLE_NAME, TABLE_NAME, TABLE_CHINESIZE_NAME).
	 */
	public List<Map<String, String>> listImpactTable(String table, boolean isReport) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (isReport) {
			List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select distinct SOURCE_TABLE, SOURCE_FIELD from rpt_bv_info where UPPER(SOURCE_TABLE) = ? order by SOURCE_FIELD",
					table.toUpperCase());
			for (Map<String, Object> row : rows) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("TABLE_NAME", (String) row.get("SOURCE_TABLE"));
				map.put("COLUMN_NAME", (String) row.get("SOURCE_FIELD"));
				list.add(map);
			}
			return list;
		}
		Map<String, DataTable> dataTables = new HashMap<String, DataTable>();
		for (DataTable dataTable : transferMapper.listDataTable()) {
			dataTables.put(dataTable.getTableName().toUpperCase(), dataTable);
		}
		for (TableMapping mapping : listDownstream(table)) {
			DataTable dataTable = dataTables.get(mapping.getTargetTableName().toUpperCase());
			Map<String, String> map = new HashMap<String, String>();
			map.put("SOURCE_TABLE_NAME", mapping.getSourceTableName());
			map.put("TABLE_NAME", mapping.getTargetTableName());
			map.put("TABLE_CHINESIZE_NAME", dataTable == null ? null : dataTable.getTableChinesizeName());
			list.add(map);
		}
		return list;
	}

	/**
	 * Reports whose base values read the table itself (keys REPORT_ID, REPORT_NAME, SS_ID).
	 */
	public List<Map<String, Object>> getReport(String table) {
		return listReports(toSet(table));
	}

	/**
	 * Reports whose base values read the table or a table loaded from it (keys REPORT_ID,
	 * REPORT_NAME, SS_ID).
	 */
	public List<Map<String, Object>> listImpactReport(String table) {
		return listReports(impactTables(table));
	}

	/**
	 * Report indexes whose base values read the table itself (keys REPORT_ID, INDEX_ROW_ID,
	 * INDEX_COL_ID, ROW_NAME, COL_NAME).
	 */
	public List<Map<String, Object>> listBvReportIndex(String table) {
		return listIndexes(null, toSet(table));
	}

	/**
	 * Indexes of the report whose base values read the table or a table loaded from it (keys
	 * REPORT_ID, INDEX_ROW_ID, INDEX_COL_ID, ROW_NAME, COL_NAME).
	 */
	public List<Map<String, Object>> listImpactReportIndex(String reportId, String table) {
		return listIndexes(reportId, impactTables(table));
	}

	/**
	 * The base values of the index (keys BV_INFO_ID, BASE_VALUE_NAME, SOURCE_TABLE, SOURCE_FIELD,
	 * CALC_OPERATER).
	 */
	public List<Map<String, Object>> listIndexBaseValueInfo(String reportId, String rowId, String colId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select BV_INFO_ID, BASE_VALUE_NAME, SOURCE_TABLE, SOURCE_FIELD, CALC_OPERATER from rpt_bv_info"
						+ " where REPORT_ID = ? and INDEX_ROW_ID = ? and INDEX_COL_ID = ? order by BV_INFO_ID",
				reportId, rowId, colId);
	}

	/**
	 * The filters of the base values of the index (keys BV_FILTER_ID, BV_INFO_ID, BASE_VALUE_NAME,
	 * FIELD_ID, FIELD_VALUE).
	 */
	public List<Map<String, Object>> listIndexBaseValueFilter(String reportId, String rowId, String colId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select f.BV_FILTER_ID, f.BV_INFO_ID, b.BASE_VALUE_NAME, f.FIELD_ID, f.FIELD_VALUE from rpt_bv_filter f"
						+ " join rpt_bv_info b on b.BV_INFO_ID = f.BV_INFO_ID"
						+ " where b.REPORT_ID = ? and b.INDEX_ROW_ID = ? and b.INDEX_COL_ID = ? order by f.BV_INFO_ID, f.BV_FILTER_ID",
				reportId, rowId, colId);
	}

	private List<Map<String, Object>> listReports(Set<String> tables) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(REPORT_SQL + marks(tables.size()) + ") order by r.REPORT_ID",
				tables.toArray());
	}

	private List<Map<String, Object>> listIndexes(String reportId, Set<String> tables) {
		List<Object> args = new ArrayList<Object>(tables);
		String sql = INDEX_SQL + marks(tables.size()) + ")";
		if (reportId != null) {
			sql += " and i.REPORT_ID = ?";
			args.add(reportId);
		}
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql + " order by i.REPORT_ID, i.INDEX_ROW_ID, i.INDEX_COL_ID",
				args.toArray());
	}

	/**
	 * The lineage edges below the table, breadth first: each table loaded from it, directly or
	 * through other transfers, once, with the table it was reached from.
	 */
	private List<TableMapping> listDownstream(String table) {
		List<TableMapping> mappings = transferMapper.listTargetSourceTableMapping();
		List<TableMapping> result = new ArrayList<TableMapping>();
		Set<String> seen = toSet(table);
		List<String> queue = new ArrayList<String>(seen);
		for (int i = 0; i < queue.size(); i++) {
			String source = queue.get(i);
			for (TableMapping mapping : mappings) {
				if (mapping.getSourceTableName() == null || mapping.getTargetTableName() == null
						|| !source.equals(mapping.getSourceTableName().toUpperCase())) {
					continue;
				}
				String target = mapping.getTargetTableName().toUpperCase();
				if (seen.add(target)) {
					queue.add(target);
					result.add(mapping);
				}
			}
		}
		return result;
	}

	/** The table and every table loaded from it, upper-case. */
	private Set<String> impactTables(String table) {
		Set<String> tables = toSet(table);
		for (TableMapping mapping : listDownstream(table)) {
			tables.add(mapping.getTargetTableName().toUpperCase());
		}
		return tables;
	}

	private static Set<String> toSet(String table) {
		Set<String> set = new LinkedHashSet<String>();
		set.add(table.toUpperCase());
		return set;
	}

	private static String marks(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
