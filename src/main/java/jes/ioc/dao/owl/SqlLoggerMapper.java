package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.SqlLogger;
import jes.sys.entity.owl.SqlLoggerKey;
import jes.sys.utils.owl.OrderSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * owl_order_logger: one row per SQL order run and data date. Failed runs have SQL_RESULT 'faild'.
 */
public interface SqlLoggerMapper {

	@SelectProvider(type = OrderSqlProvider.class, method = "getLoggerList")
	@ResultMap("BaseResultMap")
	List<SqlLogger> selectAllLoggers(RowBounds rowBounds, Map<String, String> condition);

	@SelectProvider(type = OrderSqlProvider.class, method = "getLoggerListCount")
	int selectCount(Map<String, String> condition);

	void insertLogger(@Param("groupId") String groupId, @Param("sn") int sn, @Param("dataDate") String dataDate,
			@Param("actionDate") String actionDate, @Param("sqlResult") String sqlResult,
			@Param("message") String message);

	/**
	 * Deletes the failed runs of the group.
	 */
	int deleteByResult(String groupId);

	/**
	 * The failed runs of the group.
	 */
	List<SqlLogger> selectFaildLogger(String groupId);

	int deleteByPrimaryKey(SqlLoggerKey key);

	/**
	 * The runs of the group.
	 */
	List<SqlLogger> selectLoggers(String groupId);
}
