/*
 * Key-based insert, select, update and delete for OwlTransferSource records, each addressed by a
 * single String key value.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlTransferSource;

public interface OwlTransferSourceMapper {
    int deleteByPrimaryKey(String key);

    int insert(OwlTransferSource record);

    int insertSelective(OwlTransferSource record);

    OwlTransferSource selectByPrimaryKey(String key);

    int updateByPrimaryKeySelective(OwlTransferSource record);

    int updateByPrimaryKey(OwlTransferSource record);
}
