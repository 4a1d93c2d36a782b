/*
 * Declares key-based CRUD operations for ExtractTableInfo records addressed by tabId, with plain
 * and selective insert and update variants.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.ExtractTableInfo;

public interface ExtractTableInfoMapper {
    int deleteByPrimaryKey(String tabId);

    int insert(ExtractTableInfo record);

    int insertSelective(ExtractTableInfo record);

    ExtractTableInfo selectByPrimaryKey(String tabId);

    int updateByPrimaryKeySelective(ExtractTableInfo record);

    int updateByPrimaryKey(ExtractTableInfo record);
}
