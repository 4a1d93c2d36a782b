/*
 * Key-based insert, select, update and delete for OwlTransMapping records, addressed by the
 * composite OwlTransMappingKey; the selective variants take the same record type as the full ones.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlTransMapping;
import jes.sys.entity.owl.OwlTransMappingKey;

public interface OwlTransMappingMapper {
    int deleteByPrimaryKey(OwlTransMappingKey key);

    int insert(OwlTransMapping record);

    int insertSelective(OwlTransMapping record);

    OwlTransMapping selectByPrimaryKey(OwlTransMappingKey key);

    int updateByPrimaryKeySelective(OwlTransMapping record);

    int updateByPrimaryKey(OwlTransMapping record);
}
