package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.TransferSource;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 转换源信息DAO
 */
public interface TransferSourceMapper {
	int insertSelective(TransferSource transferSource);

	int insert(TransferSource transferSource);

    /**
     * 动态字段,写成一个sql语句
     *
     * @param transferSource
     * @return
     */
    int updateSelective(TransferSource transferSource);

    /**
     * 对应insert与update语句配合使用
     *
     * @param transferSource
     * @return
     */
    int update(TransferSource transferSource);
    
    /**
     * 根据源Id删除
     *
     * @param sourceId
     * @return
     */
    int delete(@Param("sourceId") String sourceId);
    
    /**
     * 动态条件的查询
     *
     * @param queryMap
     * @return
     */
    List<TransferSource> listByMap(Map<String, Object> queryMap);

    /**
     * 动态条件的查询,带有附加条件，如分页
     *
     * @param rowBounds
     * @param queryMap
     * @return
     */
    List<TransferSource> listPageByMap(RowBounds rowBounds, Map<String, Object> queryMap);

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
     * @return
     */
    TransferSource get(@Param("sourceId") String sourceId);
}
