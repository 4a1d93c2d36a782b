/*
 * Reads owl_data_table rows as plain maps: one full row by table name, and per-subsystem lists
 * where TABLE_NAME comes back both as itself and as TEMPLATE_ID.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface OwlTemplateInfoMapperDao{

    @Select("SELECT * FROM owl_data_table WHERE TABLE_NAME = #{0}")
    Map<String, String> getTemplateInfo(String tableName);


	@Select("select TABLE_NAME as TABLE_NAME , TABLE_NAME as TEMPLATE_ID , TABLE_CHINESIZE_NAME as TEMPLATE_NAME "+
            " from  owl_data_table "+
            " WHERE SYS_SUBSYSTEM = #{ssId}")
    List<Map<String, String>> getOwlTemplateInfoBySsId(String ssId);
	

}
