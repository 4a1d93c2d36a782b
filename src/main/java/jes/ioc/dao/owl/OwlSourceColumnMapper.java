/*
 * Declares two insert methods for OwlSourceColumn records; neither carries an SQL annotation.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlSourceColumn;

public interface OwlSourceColumnMapper {
    int insert(OwlSourceColumn record);

    int insertSelective(OwlSourceColumn record);
}
