/*
 * Handles single-row access to owl_sql_details, keyed by SQL_ID, and inherits the list query from
 * OwlSqlDetailsMapperDao. selectByPrimaryKey refers to the result map ResultMapWithBLOBs by name,
 * so that map must be registered in this mapper's namespace. The two update methods differ in
 * scope: one rewrites all four non-key columns, the other only PRECONDITION.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlSqlDetails;
import jes.sys.entity.owl.OwlSqlDetailsWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 
 * SQL的CURD
 */
public interface OwlSqlDetailsMapper extends  OwlSqlDetailsMapperDao{
    @Delete({
        "delete from owl_sql_details",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String sqlId);

    /**
     * SORT is bound as given, so an empty sort is stored as an empty string here, while
     * updateByPrimaryKeyWithBLOBs turns it into NULL; the two values order differently under
     * selectSqlsByListId's ORDER BY SORT.
     */
    @Insert({
        "insert into owl_sql_details (SQL_ID, PRECONDITION, ",
        "SQL_CONTENT, PRE_SQL, SORT)",
        "values (#{sqlId,jdbcType=VARCHAR}, #{precondition,jdbcType=VARCHAR}, ",
        "#{sqlContent,jdbcType=VARCHAR}, #{preSql,jdbcType=VARCHAR}, #{sort,jdbcType=VARCHAR})"
    })
    int insert(OwlSqlDetailsWithBLOBs record);

    /**
     * Has no annotation, so MyBatis binds it to a statement registered under this method's full
     * name.
     */
    int insertSelective(OwlSqlDetailsWithBLOBs record);

    @Select({
        "select",
        "SQL_ID, PRECONDITION, SQL_CONTENT, PRE_SQL, SORT",
        "from owl_sql_details",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    OwlSqlDetailsWithBLOBs selectByPrimaryKey(String sqlId);

    int updateByPrimaryKeySelective(OwlSqlDetailsWithBLOBs record);

    /**
     * Rewrites PRECONDITION, SQL_CONTENT, PRE_SQL and SORT; an empty sort becomes NULL via nullif,
     * and any null property overwrites its column with NULL.
     */
    @Update({
        "update owl_sql_details",
        "set PRECONDITION = #{precondition,jdbcType=VARCHAR},",
          "SQL_CONTENT = #{sqlContent,jdbcType=VARCHAR},",
          "PRE_SQL = #{preSql,jdbcType=VARCHAR},",
          "SORT = nullif(#{sort,jdbcType=VARCHAR},'') ",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(OwlSqlDetailsWithBLOBs record);

    /**
     * Changes only PRECONDITION and leaves SQL_CONTENT, PRE_SQL and SORT as stored.
     */
    @Update({
        "update owl_sql_details",
        "set PRECONDITION = #{precondition,jdbcType=VARCHAR}",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(OwlSqlDetails record);
}
