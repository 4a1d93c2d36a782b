package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlJob;
import jes.sys.utils.owl.OwlSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * owl_job queries. The result map is named with its namespace, so it also resolves when this
 * interface is registered on its own.
 */
public interface OwlJobMapperDao {

	@SelectProvider(type = OwlSqlProvider.class, method = "getJobByPage")
	@ResultMap("jes.ioc.dao.owl.OwlJobMapper.BaseResultMap")
	List<OwlJob> getJobByPage(RowBounds rowBounds, Map<String, String> map);

	@SelectProvider(type = OwlSqlProvider.class, method = "getCountJobByPage")
	int getCountJobByPage(Map<String, String> map);

	@Select({
		"select JOB_ID, JOB_NAME, JOB_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG, MIDIFY_USER, MIDIFY_DT,",
		"SERVER_NAME, WORK_DAY_ID, HOLIDAY_RUN_FLAG from owl_job order by JOB_ID"
	})
	@ResultMap("jes.ioc.dao.owl.OwlJobMapper.BaseResultMap")
	List<OwlJob> getAllJob();

	@Select("select JOB_ID from owl_job order by JOB_ID")
	List<String> getAlljobIds();

	@SelectProvider(type = OwlSqlProvider.class, method = "queryJobByConditon")
	@ResultMap("jes.ioc.dao.owl.OwlJobMapper.BaseResultMap")
	List<OwlJob> queryJobByConditon(RowBounds rowBounds, Map<String, String> conditionMap);

	/**
	 * The data sources a DB task may read, keyed DS_NAME and SS_ID.
	 */
	@Select("select DS_NAME, SS_ID from jes_datasource order by SS_ID, DS_NAME")
	List<Map<String, String>> getOwlDataSource();
}
