/*
 * Maps owl_partition_data rows, one per TABLE_ID, to PartitionData objects with inline insert,
 * select, full update and delete; the query methods of PartitionDataMapperDao are inherited. Every
 * inline statement addresses its row only by TABLE_ID.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.PartitionData;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface PartitionDataMapper extends PartitionDataMapperDao{
    /**
     * Removes the partition settings of one table and returns 0 when that table had none.
     */
    @Delete({
            "delete from owl_partition_data",
            "where TABLE_ID = #{tableId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String tableId);

    /**
     * Writes all eight columns, with TABLE_ID taken from the record itself.
     */
    @Insert({
            "insert into owl_partition_data (TABLE_ID, FIELD_TYPE, ",
            "PARTITION_TYPE, KEEP_KINDS, ",
            "PARTITION_FIELD, WORK_FLAG, ",
            "DIC_SQL, NAMING_RULES)",
            "values (#{tableId,jdbcType=VARCHAR}, #{fieldType,jdbcType=VARCHAR}, ",
            "#{partitionType,jdbcType=VARCHAR}, #{keepKinds,jdbcType=VARCHAR}, ",
            "#{partitionField,jdbcType=VARCHAR}, #{workFlag,jdbcType=VARCHAR}, ",
            "#{dicSql,jdbcType=VARCHAR}, #{namingRules,jdbcType=VARCHAR})"
    })
    int insert(PartitionData record);

    int insertSelective(PartitionData record);

    /**
     * Reads the same eight columns through BaseResultMap; the result is null when the table has no
     * partition row.
     */
    @Select({
            "select",
            "TABLE_ID, FIELD_TYPE, PARTITION_TYPE, KEEP_KINDS, PARTITION_FIELD, WORK_FLAG, ",
            "DIC_SQL, NAMING_RULES",
            "from owl_partition_data",
            "where TABLE_ID = #{tableId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    PartitionData selectByPrimaryKey(String tableId);

    int updateByPrimaryKeySelective(PartitionData record);

    /**
     * Overwrites all seven non-key columns, so fields left null in the record clear the stored
     * settings.
     */
    @Update({
            "update owl_partition_data",
            "set FIELD_TYPE = #{fieldType,jdbcType=VARCHAR},",
            "PARTITION_TYPE = #{partitionType,jdbcType=VARCHAR},",
            "KEEP_KINDS = #{keepKinds,jdbcType=VARCHAR},",
            "PARTITION_FIELD = #{partitionField,jdbcType=VARCHAR},",
            "WORK_FLAG = #{workFlag,jdbcType=VARCHAR},",
            "DIC_SQL = #{dicSql,jdbcType=VARCHAR},",
            "NAMING_RULES = #{namingRules,jdbcType=VARCHAR}",
            "where TABLE_ID = #{tableId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(PartitionData record);
}
