/*
 * Declares key-based CRUD operations for OwlExtractTemplate records addressed by templateId, with
 * plain and selective insert and update variants.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlExtractTemplate;

public interface OwlExtractTemplateMapper {
    int deleteByPrimaryKey(String templateId);

    int insert(OwlExtractTemplate record);

    int insertSelective(OwlExtractTemplate record);

    OwlExtractTemplate selectByPrimaryKey(String templateId);

    int updateByPrimaryKeySelective(OwlExtractTemplate record);

    int updateByPrimaryKey(OwlExtractTemplate record);
}
