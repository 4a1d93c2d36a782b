/*
 * Maps owl_sqllist_logger, whose rows are keyed by the three columns SQL_ID, LIST_ID and DATADATE;
 * delete, select and both updates must match all three. Dates and results are all bound as VARCHAR
 * strings. The two full updates differ only in whether MESSAGE is written, and selectByPrimaryKey
 * uses the named result map ResultMapWithBLOBs, which must exist in this namespace.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.OwlSqlListLogger;
import jes.sys.entity.owl.OwlSqlListLoggerKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OwlSqlListLoggerMapper extends OwlSqlListLoggerMapperDao{
    /**
     * Removes at most the rows matching the full key; a key with any part different, or null,
     * deletes nothing, and the returned count shows whether a row went.
     */
    @Delete({
        "delete from owl_sqllist_logger",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}",
          "and LIST_ID = #{listId,jdbcType=VARCHAR}",
          "and DATADATE = #{datadate,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(OwlSqlListLoggerKey key);

    /**
     * Every column is written as given, so null properties become NULL; the caller supplies the
     * whole key.
     */
    @Insert({
        "insert into owl_sqllist_logger (SQL_ID, LIST_ID, ",
        "DATADATE, ACTION_DATE, END_DATE, ",
        "SQL_RESULT, MESSAGE)",
        "values (#{sqlId,jdbcType=VARCHAR}, #{listId,jdbcType=VARCHAR}, ",
        "#{datadate,jdbcType=VARCHAR}, #{actionDate,jdbcType=VARCHAR}, #{endDate,jdbcType=VARCHAR}, ",
        "#{sqlResult,jdbcType=VARCHAR}, #{message,jdbcType=VARCHAR})"
    })
    int insert(OwlSqlListLogger record);

    /**
     * Without an annotation, this needs a statement registered under the method's full name.
     */
    int insertSelective(OwlSqlListLogger record);

    /**
     * Returns null when no row has this exact SQL_ID, LIST_ID and DATADATE combination.
     */
    @Select({
        "select",
        "SQL_ID, LIST_ID, DATADATE, ACTION_DATE, END_DATE, SQL_RESULT, MESSAGE",
        "from owl_sqllist_logger",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}",
          "and LIST_ID = #{listId,jdbcType=VARCHAR}",
          "and DATADATE = #{datadate,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    OwlSqlListLogger selectByPrimaryKey(OwlSqlListLoggerKey key);

    /**
     * Like insertSelective, this unannotated method depends on a statement registered elsewhere.
     */
    int updateByPrimaryKeySelective(OwlSqlListLogger record);

    /**
     * Overwrites ACTION_DATE, END_DATE, SQL_RESULT and MESSAGE; a null message clears the stored
     * one.
     */
    @Update({
        "update owl_sqllist_logger",
        "set ACTION_DATE = #{actionDate,jdbcType=VARCHAR},",
          "END_DATE = #{endDate,jdbcType=VARCHAR},",
          "SQL_RESULT = #{sqlResult,jdbcType=VARCHAR},",
          "MESSAGE = #{message,jdbcType=VARCHAR}",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}",
          "and LIST_ID = #{listId,jdbcType=VARCHAR}",
          "and DATADATE = #{datadate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(OwlSqlListLogger record);

    /**
     * Same as the update above, except that MESSAGE is left untouched, so an earlier message
     * survives a later result update.
     */
    @Update({
        "update owl_sqllist_logger",
        "set ACTION_DATE = #{actionDate,jdbcType=VARCHAR},",
          "END_DATE = #{endDate,jdbcType=VARCHAR},",
          "SQL_RESULT = #{sqlResult,jdbcType=VARCHAR}",
        "where SQL_ID = #{sqlId,jdbcType=VARCHAR}",
          "and LIST_ID = #{listId,jdbcType=VARCHAR}",
          "and DATADATE = #{datadate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(OwlSqlListLogger record);
}
