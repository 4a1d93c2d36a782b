/*
 * Maps owl_maintenance_data rows to MaintenanceData by TABLE_ID, with annotated SQL for delete,
 * insert, select and full update. insertSelective and updateByPrimaryKeySelective carry no SQL
 * here. Both the insert and the full update write every column. Both wrap BLOCK_FIELD in nullif,
 * so an empty string is stored as NULL.
 */
package jes.ioc.dao.owl;

import jes.sys.entity.owl.MaintenanceData;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface MaintenanceDataMapper extends MaintenanceDataMapperDao{
    @Delete({
        "delete from owl_maintenance_data",
        "where TABLE_ID = #{tableId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String tableId);

    /**
     * Every column comes from the record, so null fields become NULL; a blockField of "" is stored
     * as NULL through nullif, while a value such as ABC is kept.
     */
    @Insert({
        "insert into owl_maintenance_data (TABLE_ID, TABLE_NAME, ",
        "DATADATE_FIELD, FIELD_TYPE, ",
        "MAINTENANCE_TYPE, KEEP_FREQUENCY, ",
        "KEEP_KINDS, TRANSIENT_TABLE, ",
        "BLOCK_FIELD, WORK_FLAG, ",
        "RUN_FLAG, DATADATE_LAST, ",
        "TIME_LAST)",
        "values (#{tableId,jdbcType=VARCHAR}, #{tableName,jdbcType=VARCHAR}, ",
        "#{datadateField,jdbcType=VARCHAR}, #{fieldType,jdbcType=VARCHAR}, ",
        "#{maintenanceType,jdbcType=VARCHAR}, #{keepFrequency,jdbcType=VARCHAR}, ",
        "#{keepKinds,jdbcType=VARCHAR}, #{transientTable,jdbcType=VARCHAR}, ",
        "nullif(#{blockField,jdbcType=VARCHAR},''), #{workFlag,jdbcType=VARCHAR}, ",
        "#{runFlag,jdbcType=VARCHAR}, #{datadateLast,jdbcType=VARCHAR}, ",
        "#{timeLast,jdbcType=VARCHAR})"
    })
    int insert(MaintenanceData record);

    int insertSelective(MaintenanceData record);

    /**
     * Columns reach the entity through the result map with the id BaseResultMap, which has to be
     * registered for this mapper's namespace.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "TABLE_ID, TABLE_NAME, DATADATE_FIELD, FIELD_TYPE, MAINTENANCE_TYPE, KEEP_FREQUENCY, ",
        "KEEP_KINDS, TRANSIENT_TABLE, BLOCK_FIELD, WORK_FLAG, RUN_FLAG, DATADATE_LAST, ",
        "TIME_LAST",
        "from owl_maintenance_data",
        "where TABLE_ID = #{tableId,jdbcType=VARCHAR}"
    })
    MaintenanceData selectByPrimaryKey(String tableId);

    int updateByPrimaryKeySelective(MaintenanceData record);

    /**
     * Overwrites all twelve non-key columns, so a partly filled record clears the rest; the int
     * result is the affected row count, 0 when no row has that TABLE_ID.
     */
    @Update({
        "update owl_maintenance_data",
        "set TABLE_NAME = #{tableName,jdbcType=VARCHAR},",
          "DATADATE_FIELD = #{datadateField,jdbcType=VARCHAR},",
          "FIELD_TYPE = #{fieldType,jdbcType=VARCHAR},",
          "MAINTENANCE_TYPE = #{maintenanceType,jdbcType=VARCHAR},",
          "KEEP_FREQUENCY = #{keepFrequency,jdbcType=VARCHAR},",
          "KEEP_KINDS = #{keepKinds,jdbcType=VARCHAR},",
          "TRANSIENT_TABLE = #{transientTable,jdbcType=VARCHAR},",
          "BLOCK_FIELD = nullif(#{blockField,jdbcType=VARCHAR},''),",
          "WORK_FLAG = #{workFlag,jdbcType=VARCHAR},",
          "RUN_FLAG = #{runFlag,jdbcType=VARCHAR},",
          "DATADATE_LAST = #{datadateLast,jdbcType=VARCHAR},",
          "TIME_LAST = #{timeLast,jdbcType=VARCHAR}",
        "where TABLE_ID = #{tableId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(MaintenanceData record);
}
