package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.TransferStatus;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 转换任务执行状态DAO
 */
public interface TransferStatusMapper {
	int insertSelective(TransferStatus transferStatus);

	int insert(TransferStatus transferStatus);

    /**
     * 动态字段,写成一个sql语句
     *
     * @param transferStatus
     * @return
     */
    int updateSelective(TransferStatus transferStatus);

    /**
     * 对应insert与update语句配合使用
     *
     * @param transferStatus
     * @return
     */
    int update(TransferStatus transferStatus);
    
    /**
     * 根据转换Id和数据日期删除
     *
     * @param transferId
     * @param dataDate
     * @return
     */
    int delete(@Param("transferId") String transferId, @Param("dataDate") String dataDate);
    
    /**
     * 动态条件的查询
     *
     * @param queryMap
     * @return
     */
    List<TransferStatus> listByMap(Map<String, Object> queryMap);

    /**
     * 动态条件的查询,带有附加条件，如分页
     *
     * @param rowBounds
     * @param queryMap
     * @return
     */
    List<TransferStatus> listPageByMap(RowBounds rowBounds, Map<String, Object> queryMap);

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
     * @param transferId
     * @param dataDate
     * @return
     */
    TransferStatus get(@Param("transferId") String transferId, @Param("dataDate") String dataDate);
}
