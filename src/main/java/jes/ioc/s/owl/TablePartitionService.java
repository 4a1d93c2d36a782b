package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.PartitionDataMapper;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.PartitionData;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分区表管理: the partition settings of owl_partition_data, one row per partitioned table of the
 * database.
 */
@Service
public class TablePartitionService {
	private static Logger logger = Logger.getLogger(TablePartitionService.class);

	@Autowired
	PartitionDataMapper partitionDataMapper;

	@Autowired
	DataMaintenanceService dataMaintenanceService;

	public int selectCount(Map<String, String> paramsMap) {
		return partitionDataMapper.selectCount(paramsMap);
	}

	public List<PartitionData> selectPartitionDatas(RowBounds rowBounds, Map<String, String> paramsMap) {
		return partitionDataMapper.selectPartitionDatas(rowBounds, paramsMap);
	}

	/**
	 * Reads the partitioned tables of the database and records each one missing from
	 * owl_partition_data (work flag N); for a recorded table the partition type and field are
	 * refreshed. The other settings are kept.
	 */
	public EasyResult4FormSubmit synchro() {
		int added = 0, updated = 0;
		try {
			for (Map<String, String> p : partitionDataMapper.getAllPartition()) {
				String tableId = p.get("TABLE_NAME");
				PartitionData data = partitionDataMapper.selectByPrimaryKey(tableId);
				if (data == null) {
					data = new PartitionData();
					data.setTableId(tableId);
					data.setPartitionType(p.get("PARTITIONING_TYPE"));
					data.setPartitionField(p.get("COLUMN_NAME"));
					data.setWorkFlag("N");
					partitionDataMapper.insert(data);
					added++;
				} else {
					data.setPartitionType(p.get("PARTITIONING_TYPE"));
					data.setPartitionField(p.get("COLUMN_NAME"));
					partitionDataMapper.updateByPrimaryKey(data);
					updated++;
				}
			}
		} catch (Exception e) {
			logger.error("同步分区表信息失败", e);
			return new EasyResult4FormSubmit(false, "同步失败:" + e.getMessage());
		}
		return new EasyResult4FormSubmit(true, "同步成功,新增" + added + "张表,更新" + updated + "张表");
	}

	public EasyResult4FormSubmit updatePartition(PartitionData partitionData) {
		int result = partitionDataMapper.updateByPrimaryKey(partitionData);
		if (result > 0) {
			return new EasyResult4FormSubmit(true, "修改成功");
		}
		return new EasyResult4FormSubmit(false, "修改失败");
	}

	/**
	 * Tables of the database whose name contains query (keys TABLE_NAME, COMMENTS).
	 */
	public List<Map<String, Object>> searchTables(String query) {
		List<Map<String, Object>> tables = dataMaintenanceService.searchTables(query);
		if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
			Map<String, Object> comments = new HashMap<String, Object>();
			for (Map<String, Object> c : JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select TABLE_NAME, TABLE_COMMENT from information_schema.TABLES where TABLE_SCHEMA=database()")) {
				comments.put((String) c.get("TABLE_NAME"), c.get("TABLE_COMMENT"));
			}
			for (Map<String, Object> t : tables) {
				t.put("COMMENTS", comments.get(t.get("TABLE_NAME")));
			}
		}
		return tables;
	}

	/**
	 * Columns of the table (keys COLUMN_NAME, COLUMN_COMMENT, DATA_TYPE, DATA_PRECISION, DATA_LENGTH,
	 * NULLABLE).
	 */
	public List<Map<String, Object>> searchColumns(String tableName) {
		return dataMaintenanceService.searchColumns(tableName);
	}

	/**
	 * Primary key columns of the table, one map per column with key COLUMN_NAME.
	 */
	public List<Map<String, Object>> searchPrimeKey(String tableName) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String column : JdbcSupportDAO.getPrimaryKeys(tableName)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("COLUMN_NAME", column);
			list.add(map);
		}
		return list;
	}

	public int changeWorkFlag(String tableId, String workFlag) {
		if (!"Y".equals(workFlag) && !"N".equals(workFlag)) {
			return 0;
		}
		return JdbcSupportDAO.getJdbcTemplate().update("UPDATE owl_partition_data SET WORK_FLAG=? WHERE TABLE_ID=?",
				new Object[] { workFlag, tableId });
	}
}
