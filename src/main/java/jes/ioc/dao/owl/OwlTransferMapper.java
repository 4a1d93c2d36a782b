/*
 * Key-based insert, select, update and delete for OwlTransfer records, each addressed by a single
 * String key.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlTransfer;

public interface OwlTransferMapper {
    int deleteByPrimaryKey(String key);

    int insert(OwlTransfer record);

    int insertSelective(OwlTransfer record);

    OwlTransfer selectByPrimaryKey(String key);

    int updateByPrimaryKeySelective(OwlTransfer record);

    int updateByPrimaryKey(OwlTransfer record);
}
