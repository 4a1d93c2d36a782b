package jes.ioc.dao.owl;

import jes.sys.entity.owl.SqlOrder;
import jes.sys.entity.owl.SqlOrderKey;

/**
 * owl_order_sql, keyed by GROUP_ID and SN; the queries are in SqlOrderMapperDao.
 */
public interface SqlOrderMapper extends SqlOrderMapperDao {

	int deleteByPrimaryKey(SqlOrderKey key);

	int insert(SqlOrder record);

	int updateByPrimaryKey(SqlOrder record);
}
