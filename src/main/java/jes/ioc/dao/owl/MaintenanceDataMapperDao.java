/*
 * Reads the data-retention settings in owl_maintenance_data: a filtered row count and a page of
 * rows, both with SQL built by DataMaintenanceProvider from a params map, plus an unfiltered list
 * of all rows.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.MaintenanceData;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 数据保留周期查询. The result map is named with its namespace, so it also resolves when this
 * interface is registered on its own.
 */
public interface MaintenanceDataMapperDao {

	/**
	 * Takes no RowBounds, so the count covers every row that matches the params, not one page.
	 */
	@SelectProvider(type = DataMaintenanceProvider.class, method = "getMaintenanceDatasCount")
	int selectCount(Map<String, String> params);

	/**
	 * RowBounds gives the page's offset and limit, and params carry the filters the provider turns
	 * into SQL.
	 */
	@SelectProvider(type = DataMaintenanceProvider.class, method = "getMaintenanceDatas")
	@ResultMap("jes.ioc.dao.owl.MaintenanceDataMapper.BaseResultMap")
	List<MaintenanceData> selectMaintenanceDatas(RowBounds rowBounds, Map<String, String> params);

	/**
	 * Neither paged nor filtered: every row, in TABLE_ID order.
	 */
	@Select({
		"select TABLE_ID, TABLE_NAME, DATADATE_FIELD, FIELD_TYPE, MAINTENANCE_TYPE, KEEP_FREQUENCY, ",
		"KEEP_KINDS, TRANSIENT_TABLE, BLOCK_FIELD, WORK_FLAG, RUN_FLAG, DATADATE_LAST, TIME_LAST",
		"from owl_maintenance_data order by TABLE_ID"
	})
	@ResultMap("jes.ioc.dao.owl.MaintenanceDataMapper.BaseResultMap")
	List<MaintenanceData> getAllMaintenanceDatas();
}
