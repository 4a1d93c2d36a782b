/*
 * Returns the owl_sql_details rows linked through owl_sqllist_relation to any list whose LIST_ID
 * or LIST_NAME equals the argument, ordered by SORT. Because one value is tested against both
 * columns, a name equal to another list's id pulls in both lists' SQL. An SQL_ID linked more than
 * once appears more than once.
 */
package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.OwlSqlDetailsWithBLOBs;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface OwlSqlDetailsMapperDao {
	/**
	 * 通过sql集合ID（LIST_ID）或集合名称（LIST_NAME）查列表
	 * 
	 * @param listId
	 *            sql集合ID或名称
	 */
	@Select( "select a.* FROM owl_sql_details a,(select r.SQL_ID from owl_sql_list l inner join owl_sqllist_relation r  on l.LIST_ID=r.LIST_ID WHERE (l.LIST_ID=#{listId,jdbcType=VARCHAR} OR l.LIST_NAME=#{listId,jdbcType=VARCHAR})) b WHERE b.SQL_ID=a.SQL_ID order by a.SORT")
	@ResultMap("ResultMapWithBLOBs")
	List<OwlSqlDetailsWithBLOBs> selectSqlsByListId(@Param("listId") String listId);
	
}
