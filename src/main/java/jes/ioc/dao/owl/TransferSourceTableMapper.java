package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.TransferSourceTable;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 转换源表DAO
 */
public interface TransferSourceTableMapper {
	int insertSelective(TransferSourceTable transferSourceTable);

	int insert(TransferSourceTable transferSourceTable);

    /**
     * 动态字段,写成一个sql语句
     *
     * @param transferSourceTable
     * @return
     */
    int updateSelective(TransferSourceTable transferSourceTable);

    /**
     * 对应insert与update语句配合使用
     *
     * @param transferSourceTable
     * @return
     */
    int update(TransferSourceTable transferSourceTable);
    
    /**
     * 根据源Id、源表名和源表别名删除
     *
     * @param sourceId
     * @param sourceTableName
     * @param sourceTableAlias
     * @return
     */
    int delete(@Param("sourceId") String sourceId, @Param("sourceTableName") String sourceTableName, @Param("sourceTableAlias") String sourceTableAlias);
    int deleteBySourceId(@Param("sourceId") String sourceId);
    /**
     * 动态条件的查询
     *
     * @param queryMap
     * @return
     */
    List<TransferSourceTable> listByMap(Map<String, Object> queryMap);

    /**
     * 动态条件的查询,带有附加条件，如分页
     *
     * @param rowBounds
     * @param queryMap
     * @return
     */
    List<TransferSourceTable> listPageByMap(RowBounds rowBounds, Map<String, Object> queryMap);

    /**
     * 动态条件的查询, 查询记录总数
     *
     * @param queryMap
     * @return
     */
    long countByMap(Map<String, Object> queryMap);

    /**
     * 加载实体
     *
     * @param sourceId
     * @param sourceTableName
     * @param sourceTableAlias
     * @return
     */
    TransferSourceTable get(@Param("sourceId") String sourceId, @Param("sourceTableName") String sourceTableName, @Param("sourceTableAlias") String sourceTableAlias);
}
