/*
 * MyBatis mapper over the owl_partition_data table and the database's own partition dictionary.
 * The fixed select loads every row. The paged list and its count both take SQL that
 * TablePartitionProvider builds from the same params map, so passing identical params to
 * selectPartitionDatas and selectCount yields a page and its matching total.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.PartitionData;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 表分区数据接口
 */
public interface PartitionDataMapperDao {

    /**
     * 获取所有的表分区数据
     *
     * @return 表分区数据
     */
    @Select("SELECT * FROM owl_partition_data")
    @ResultMap("BaseResultMap")
    List<PartitionData> getAllPartitionDatas();

    /**
     * 获取所有表分区数据
     *
     * @param rowBounds 分页参数
     * @param params    参数
     * @return 表分区数据
     */
    @SelectProvider(type = TablePartitionProvider.class, method = "getPartitionDatas")
    @ResultMap("BaseResultMap")
    List<PartitionData> selectPartitionDatas(RowBounds rowBounds, Map<String, String> params);

    /**
     * 获取表分区数据的数目
     *
     * @param params 参数
     * @return 表分区数据数目
     */
    @SelectProvider(type = TablePartitionProvider.class, method = "getPartitionDatasCount")
    int selectCount(Map<String, String> params);

    /**
     * Each row comes back as a map keyed by the selected columns; TablePartitionProvider picks the
     * query by database type.
     */
    @SelectProvider(type = TablePartitionProvider.class, method = "getAllPartition")
    List<Map<String, String>> getAllPartition();

}
