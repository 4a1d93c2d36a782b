/*
 * Key-based insert, select, update and delete for OwlTransferTarget records, each addressed by a
 * single String key value.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlTransferTarget;

public interface OwlTransferTargetMapper {
    int deleteByPrimaryKey(String key);

    int insert(OwlTransferTarget record);

    int insertSelective(OwlTransferTarget record);

    OwlTransferTarget selectByPrimaryKey(String key);

    int updateByPrimaryKeySelective(OwlTransferTarget record);

    int updateByPrimaryKey(OwlTransferTarget record);
}
