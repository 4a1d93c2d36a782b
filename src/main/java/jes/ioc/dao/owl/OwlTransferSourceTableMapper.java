/*
 * Key-based insert, select, update and delete for OwlTransferSourceTable records, addressed by the
 * composite OwlTransferSourceTableKey rather than a single value; the selective and full variants
 * share one record type.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlTransferSourceTable;
import jes.sys.entity.owl.OwlTransferSourceTableKey;

public interface OwlTransferSourceTableMapper {
    int deleteByPrimaryKey(OwlTransferSourceTableKey key);

    int insert(OwlTransferSourceTable record);

    int insertSelective(OwlTransferSourceTable record);

    OwlTransferSourceTable selectByPrimaryKey(OwlTransferSourceTableKey key);

    int updateByPrimaryKeySelective(OwlTransferSourceTable record);

    int updateByPrimaryKey(OwlTransferSourceTable record);
}
