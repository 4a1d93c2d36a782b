package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.TransferMapping;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 转换字段对应关系DAO
 */
public interface TransferMappingMapper {
	int insertSelective(TransferMapping transferMapping);

	int insert(TransferMapping transferMapping);

    /**
     * 动态字段,写成一个sql语句
     *
     * @param transferMapping
     * @return
     */
    int updateSelective(TransferMapping transferMapping);

    /**
     * 对应insert与update语句配合使用
     *
     * @param transferMapping
     * @return
     */
    int update(TransferMapping transferMapping);
    
    /**
     * 根据转换Id和目标字段删除
     *
     * @param transferId
     * @param targetColumn
     * @return
     */
    int delete(@Param("transferId") String transferId, @Param("targetColumn") String targetColumn);
    
    int deleteByTransferId(@Param("transferId") String transferId);
    
    /**
     * 动态条件的查询
     *
     * @param queryMap
     * @return
     */
    List<TransferMapping> listByMap(Map<String, Object> queryMap);

    /**
     * 动态条件的查询,带有附加条件，如分页
     *
     * @param rowBounds
     * @param queryMap
     * @return
     */
    List<TransferMapping> listPageByMap(RowBounds rowBounds, Map<String, Object> queryMap);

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
     * @param targetColumn
     * @return
     */
    TransferMapping get(@Param("transferId") String transferId, @Param("targetColumn") String targetColumn);
    /**
     * 根据目标表来加载所有实体
     * @param tableName
     * @return
     */
    List<TransferMapping> listTransferMappingByTargetTable(String tableName);
    /**
     * 根据源表来加载所有实体
     * @param tableName
     * @return
     */
    List<TransferMapping> listTransferMappingBySourceTable(String tableName);
}
