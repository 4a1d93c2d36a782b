/*
 * MyBatis mapper for owl_sqllist_relation, whose rows each pair a LIST_ID with a SQL_ID; the key
 * object supplies both values.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlSqlListRelationKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface OwlSqlListRelationMapper extends OwlSqlListRelationMapperDao {

    /**
     * Removes only the row matching both ids, returning 1, or 0 when that pair is absent.
     */
    @Delete({
        "delete from owl_sqllist_relation",
        "where LIST_ID = #{listId,jdbcType=VARCHAR}",
          "and SQL_ID = #{sqlId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(OwlSqlListRelationKey key);

    @Insert({
        "insert into owl_sqllist_relation (LIST_ID, SQL_ID)",
        "values (#{listId,jdbcType=VARCHAR}, #{sqlId,jdbcType=VARCHAR})"
    })
    int insert(OwlSqlListRelationKey record);

    int insertSelective(OwlSqlListRelationKey record);

}
