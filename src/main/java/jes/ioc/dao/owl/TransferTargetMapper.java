package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.TransferTarget;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 转换数据目标表Dao
 */
public interface TransferTargetMapper {
	int insertSelective(TransferTarget transferTarget);

	int insert(TransferTarget transferTarget);

    /**
     * 动态字段,写成一个sql语句
     *
     * @param transferTarget
     * @return
     */
    int updateSelective(TransferTarget transferTarget);

    /**
     * 对应insert与update语句配合使用
     *
     * @param transferTarget
     * @return
     */
    int update(TransferTarget transferTarget);
    
    /**
     * 根据目标Id删除
     *
     * @param targetId
     * @return
     */
    int delete(@Param("targetId") String targetId);
    
    /**
     * 动态条件的查询
     *
     * @param queryMap
     * @return
     */
    List<TransferTarget> listByMap(Map<String, Object> queryMap);

    /**
     * 动态条件的查询,带有附加条件，如分页
     *
     * @param rowBounds
     * @param queryMap
     * @return
     */
    List<TransferTarget> listPageByMap(RowBounds rowBounds, Map<String, Object> queryMap);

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
     * @param targetId
     * @return
     */
    TransferTarget get(@Param("targetId") String targetId);
}
