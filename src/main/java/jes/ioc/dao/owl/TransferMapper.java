package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.DataTable;
import jes.owl.transfer.entity.DataTableCol;
import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferDataTable;
import jes.owl.transfer.entity.TransferStatus;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 转换任务DAO
 */
public interface TransferMapper {
	int insertSelective(Transfer transfer);

	int insert(Transfer transfer);

    /**
     * 动态字段,写成一个sql语句
     *
     * @param transfer
     * @return
     */
    int updateSelective(Transfer transfer);

    /**
     * 对应insert与update语句配合使用
     *
     * @param transfer
     * @return
     */
    int update(Transfer transfer);
    
    /**
     * 根据转换Id删除
     *
     * @param transferId
     * @return
     */
    int delete(@Param("transferId") String transferId);
    
    /**
     * 动态条件的查询
     *
     * @param queryMap
     * @return
     */
    List<Transfer> listByMap(Map<String, Object> queryMap);

    /**
     * 动态条件的查询,带有附加条件，如分页
     *
     * @param rowBounds
     * @param queryMap
     * @return
     */
    List<Transfer> listPageByMap(RowBounds rowBounds, Map<String, Object> queryMap);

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
     * @return
     */
    Transfer get(@Param("transferId") String transferId);
    
    List<DataTable> listDataTable();
    
    List<TableMapping> listTargetSourceTableMapping();
    
    List<TransferDataTable> listSourceTableByTargetTable(String targetTable);
    
    List<TransferDataTable> listTargetTableBySourceTable(String sourceTable);
    
    /**
     * 根据表名获得表字段的信息
     * @param tableName
     * @return
     */
    List<DataTableCol> listDataTableColByTableName(String tableName);
    
    /**
     * 获得表的信息
     * @param tableName
     * @return
     */
    DataTable getDataTable(String tableName);
    
    /**
     * 获得转换源表信息
     * @param transferId
     * @param sourceTableName
     * @return
     */
    TransferDataTable getTransferSourceTable(String transferId, String sourceTableName);

    /**
     * 根据目标表名获取转换Id列表
     * @param targetTable
     * @return
     */
    List<String> getTransferIdsByTargetTable(String targetTable);

    /**
     * 模糊搜索表
     * @param ssId
     * @param level
     * @param freq
     * @return
     */
    List<DataTable> listDataTableByLikeSsIdAndLevelAndFreq(String ssId, String level, String freq);

    /**
     * 获取数据表任务运行状态
     *
     * @param dataDate
     * @return
     */
    List<TransferStatus> listDataTableRunStatus(String dataDate);
}
