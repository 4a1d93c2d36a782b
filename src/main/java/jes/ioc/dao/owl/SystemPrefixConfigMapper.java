/*
 * Primary-key CRUD mapper for SystemPrefixConfig records. The int results are affected-row counts,
 * so 0 from a delete or update means no row had that key.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.SystemPrefixConfig;
import jes.sys.entity.owl.SystemPrefixConfigKey;

public interface SystemPrefixConfigMapper {
    int deleteByPrimaryKey(SystemPrefixConfigKey key);

    int insert(SystemPrefixConfig record);

    int insertSelective(SystemPrefixConfig record);

    SystemPrefixConfig selectByPrimaryKey(SystemPrefixConfigKey key);

    int updateByPrimaryKeySelective(SystemPrefixConfig record);

    int updateByPrimaryKey(SystemPrefixConfig record);
}
