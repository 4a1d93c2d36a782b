/*
 * Adds a bulk delete that removes every relation row of one list and returns how many were
 * removed.
 */
package jes.ioc.dao.owl;

import org.apache.ibatis.annotations.Delete;

public interface OwlSqlListRelationMapperDao {

    /**
     * 删除所有关联
     * 
     * @param listId
     *            清单名称
     */
    @Delete({ "delete from owl_sqllist_relation", "where LIST_ID = #{listId,jdbcType=VARCHAR}" })
    int deleteAboutRela(String listId);
}
