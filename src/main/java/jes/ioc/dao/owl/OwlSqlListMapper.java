/*
 * MyBatis CRUD mapper for owl_sql_list rows keyed by LIST_ID and mapped to OwlSqlList. Each
 * property is bound with jdbcType VARCHAR, so null fields can still be bound. Every write returns
 * the number of affected rows, which is 0 when no row has the key.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlSqlList;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OwlSqlListMapper extends OwlSqlListMapperDao {
    @Delete({
        "delete from owl_sql_list",
        "where LIST_ID = #{listId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String listId);

    @Insert({
        "insert into owl_sql_list (LIST_ID, LIST_NAME, ",
        "LIST_DESC)",
        "values (#{listId,jdbcType=VARCHAR}, #{listName,jdbcType=VARCHAR}, ",
        "#{listDesc,jdbcType=VARCHAR})"
    })
    int insert(OwlSqlList record);

    /**
     * Has no SQL annotation, so MyBatis binds it to a mapped statement with this method's id in
     * the mapper namespace.
     */
    int insertSelective(OwlSqlList record);

    /**
     * Rows map through the result map named BaseResultMap; the method returns null when no row has
     * the id.
     */
    @Select({
        "select",
        "LIST_ID, LIST_NAME, LIST_DESC",
        "from owl_sql_list",
        "where LIST_ID = #{listId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    OwlSqlList selectByPrimaryKey(String listId);

    int updateByPrimaryKeySelective(OwlSqlList record);

    @Update({
        "update owl_sql_list",
        "set LIST_NAME = #{listName,jdbcType=VARCHAR},",
        "LIST_DESC = #{listDesc,jdbcType=VARCHAR}",
        "where LIST_ID = #{listId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(OwlSqlList record);
}
