/*
 * MyBatis mapper that reads stored SQL statements from owl_order_sql, each keyed by a GROUP_ID
 * plus an SN sequence number. The paged listing sorts by group, then SN, and pairs with the
 * unfiltered count for totals. selectSqlByGroupId returns one group's statements in SN order, and
 * selectByKey needs both key parts to fetch a single statement.
 */
package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.SqlOrder;
import jes.sys.entity.owl.SqlOrderKey;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.RowBounds;

/**
 * SQL指令操作
 */
public interface SqlOrderMapperDao {

    /**
     * 查询所有SQL
     *
     * @param rowBounds 分页参数
     * @return SQL指令集
     */
    @Select("select GROUP_ID,SN,ACTION_SQL,DESCRIPTION " +
            "from owl_order_sql ORDER BY GROUP_ID,SN")
    @ResultMap("BaseResultMap")
    List<SqlOrder> selectAllSql(RowBounds rowBounds);

    /**
     * No filter is applied, so this is the total behind selectAllSql's unfiltered, paged listing.
     */
    @Select("select count(*) from owl_order_sql ")
    int selectCount();

    /**
     * 按SQL执行动作逻辑分组ID查询SQL指令，按SN排序
     *
     * @param groupId <strong>SQL执行动作逻辑分组ID</strong>
     * @return SQL动作参数数据
     */
    @Select("select GROUP_ID, SN, ACTION_SQL " +
            "from owl_order_sql where GROUP_ID = #{groupId,jdbcType=VARCHAR} order by SN")
    @ResultMap("BaseResultMap")
    List<SqlOrder> selectSqlByGroupId(String groupId);

    /**
     * SQL执行动作主键查询
     *
     * @param key <strong>SQL动作主键</strong>
     * @return SQL动作数据
     */
    @Select({
            "select GROUP_ID, SN, ACTION_SQL " +
                    "from owl_order_sql where GROUP_ID = #{groupId,jdbcType=VARCHAR}",
            "and SN = #{sn,jdbcType=DECIMAL}"
    })
    @ResultMap("BaseResultMap")
    SqlOrder selectByKey(SqlOrderKey key);

}
