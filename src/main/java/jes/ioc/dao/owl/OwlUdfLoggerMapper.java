/*
 * Searches the stored-procedure log: OwlSqlProvider builds a paged query and a count, each from a
 * condition map.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlUdfLogger;
import jes.sys.utils.owl.OwlSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * owl_udf_logger, the log rows the stored procedures write.
 */
public interface OwlUdfLoggerMapper {

	/**
	 * The unqualified BaseResultMap is looked up in this interface's own mapper namespace, unlike
	 * the fully qualified ids in OwlJobMapperDao.
	 */
	@SelectProvider(type = OwlSqlProvider.class, method = "queryOwlUdfLogger")
	@ResultMap("BaseResultMap")
	List<OwlUdfLogger> queryOwlUdfLogger(RowBounds rowBounds, Map<String, String> conditionMap);

	/**
	 * Takes no RowBounds, so it counts every row that matches the conditions.
	 */
	@SelectProvider(type = OwlSqlProvider.class, method = "getOwlUdfLoggerCount")
	int getOwlUdfLoggerCount(Map<String, String> conditionMap);
}
