/*
 * MyBatis mapper over the metadata tables owl_data_table, owl_table_column and jes_dictionary.
 * Most queries are built at call time by OwlTableInfoProvider from a condition map. They come in
 * pairs: a list method that takes RowBounds for one page, and a count method that takes only the
 * map, which a caller runs with the same map to get the total. RowBounds is not part of the
 * parameter object, so the provider receives just the map in both calls. The three export methods
 * reuse the list providers without RowBounds, so they return every matching row.
 */
package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * The two level queries are fixed SQL. concat(count(*),'') turns the count into text so it fits
 * the String values of the returned maps. Each result row is one group: levels 1 and 2 holding 3
 * and 5 tables give two rows, with COUNT '3' and '5'. The subsystem query groups one step finer,
 * giving one row per level and subsystem pair, sorted by level. The export methods declare Object
 * values, so their rows keep whatever Java types the driver returns rather than being read as
 * strings.
 */
public interface OwlTableInfoMapper {

    /**
     * 相关表
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getAboutTable")
    List<Map<String, String>> getAboutTable(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 相关表数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getAboutTableCount")
    int getAboutTableCount(Map<String, String> condition);

    /**
     * 相关表字段
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getAboutTableColumn")
    List<Map<String, String>> getAboutTableColumn(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 相关表字段数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getAboutTableColumnCount")
    int getAboutTableColumnCount(Map<String, String> condition);

    /**
     * 获取所有等级信息
     */
    @Select("select concat(count(*),'') as COUNT,SYS_LEVEL from owl_data_table group by"
            + " SYS_LEVEL order by SYS_LEVEL")
    List<Map<String, String>> getSysLevelInfo();

    /**
     * 获取各等级的子系统信息
     */
    @Select("select concat(count(*),'') as COUNT ,SYS_LEVEL,SYS_SUBSYSTEM from owl_data_table "
            + "group by SYS_LEVEL,SYS_SUBSYSTEM order by SYS_LEVEL")
    List<Map<String, String>> getSysSubsystemInfo();

    /**
     * 含义不一致
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getMeanDiffData")
    List<Map<String, String>> getMeanDiffData(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 含义不一致数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getMeanDiffDataCount")
    int getMeanDiffDataCount(Map<String, String> condition);

    /**
     * 名称不一致
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getNameDiffData")
    List<Map<String, String>> getNameDiffData(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 名称不一致数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getNameDiffDataCount")
    int getNameDiffDataCount(Map<String, String> condition);

    /**
     * 类型不一致
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getTypeDiffData")
    List<Map<String, String>> getTypeDiffData(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 类型不一致数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getTypeDiffDataCount")
    int getTypeDiffDataCount(Map<String, String> condition);

    /**
     * 导出含义不一致
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getMeanDiffData")
    List<Map<String, Object>> exportMeanDiffData(Map<String, String> condition);

    /**
     * 导出名称不一致
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getNameDiffData")
    List<Map<String, Object>> exportNameDiffData(Map<String, String> condition);

    /**
     * 导出类型不一致
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "getTypeDiffData")
    List<Map<String, Object>> exportTypeDiffData(Map<String, String> condition);

    /**
     * 表名重复
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "checkTableName")
    List<Map<String, String>> checkTableName(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 表名重复数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "checkTableNameCount")
    int checkTableNameCount(Map<String, String> condition);

    /**
     * 表内字段重复
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "checkTableColumnName")
    List<Map<String, String>> checkTableColumnName(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 表内字段重复 数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "checkTableColumnNameCount")
    int checkTableColumnNameCount(Map<String, String> condition);

    /**
     * 系统用键重复
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "checkReSystemKey")
    List<Map<String, String>> checkReSystemKey(RowBounds rowBounds, Map<String, String> condition);

    /**
     * 系统用键重复数量
     */
    @SelectProvider(type = OwlTableInfoProvider.class, method = "checkReSystemKeyCount")
    int checkReSystemKeyCount(Map<String, String> condition);
}
