/*
 * MyBatis mapper that reads the owl_sqllist_logger table. The count and page queries are built by
 * OwlSqlListProvider from one condition map. getSqlList returns each owl_sql_list row whose
 * LIST_NAME equals some logger LIST_ID, and its group by lists each such row once.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.utils.owl.OwlSqlListProvider;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface OwlSqlListLoggerMapperDao {

    @SelectProvider(type = OwlSqlListProvider.class, method = "getLoggerListCount")
    int selectCount(Map<String, String> condition);

    /**
     * RowBounds is not part of the parameter object, so the provider method sees only the
     * condition map, and MyBatis applies the offset and limit to the rows.
     */
    @SelectProvider(type = OwlSqlListProvider.class, method = "getLoggerList")
    List<Map<String, Object>> selectAllLoggers(RowBounds rowBounds, Map<String, String> condition);

    @Select("select SQL_RESULT from owl_sqllist_logger group by SQL_RESULT")
    List<Map<String, Object>> getSqlResults();

    /**
     * 查询清单名称
     */
    @Select("select a.LIST_ID, a.LIST_NAME from owl_sql_list a "
            + "join owl_sqllist_logger b on a.LIST_NAME=b.LIST_ID "
            + "group by a.LIST_ID, a.LIST_NAME")
    List<Map<String, Object>> getSqlList();
}
