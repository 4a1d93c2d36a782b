/*
 * Reads, adds and removes dependency rows of one business object, addressed either by the three
 * keys SS_ID, BUS_ID and BUS_TYPE (all of its dependencies) or by all five keys (one dependency).
 * No statement updates a row, so a dependency changes only by a delete and an insert. Each
 * statement is an annotation whose #{...} parameters MyBatis binds from the arguments or from the
 * DependInfo passed in.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfo;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Dependencies of business objects, table jes_depend_info (key SS_ID, BUS_ID, BUS_TYPE, DEPEND_TYPE, FLAG_ID), and
 * the dependency types, table jes_depend_type.
 */
public interface DependInfoMapper {

	/**
	 * Lists every dependency of the object, ordered by DEPEND_TYPE, then FLAG_ID; the list is
	 * empty when the object has none.
	 */
	@Select({ "select SS_ID, BUS_ID, BUS_TYPE, DEPEND_TYPE, FLAG_ID from jes_depend_info",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and BUS_TYPE = #{busType,jdbcType=VARCHAR}",
			"order by DEPEND_TYPE, FLAG_ID" })
	List<DependInfo> selectBy3Key(@Param("ssId") String ssId, @Param("busId") String busId, @Param("busType") String busType);

	/**
	 * Removes every dependency of the object and returns the number of rows deleted, 0 when it had
	 * none.
	 */
	@Delete({ "delete from jes_depend_info",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and BUS_TYPE = #{busType,jdbcType=VARCHAR}" })
	int deleteBy3Key(@Param("ssId") String ssId, @Param("busId") String busId, @Param("busType") String busType);

	/**
	 * The DependInfo serves only as a key: ssId, busId, busType, dependType and flagId are read
	 * from it. Null when no row matches.
	 */
	@Select({ "select SS_ID, BUS_ID, BUS_TYPE, DEPEND_TYPE, FLAG_ID from jes_depend_info",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and BUS_TYPE = #{busType,jdbcType=VARCHAR}",
			"and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR} and FLAG_ID = #{flagId,jdbcType=VARCHAR}" })
	DependInfo selectByPrimaryKey(DependInfo key);

	/**
	 * A column and its value are listed only when the property is non-null, and trim drops the
	 * trailing comma. For example, a record with only ssId and busId set inserts just SS_ID and
	 * BUS_ID.
	 */
	@Insert({ "<script>insert into jes_depend_info",
			"<trim prefix='(' suffix=')' suffixOverrides=','>",
			"<if test='ssId != null'>SS_ID,</if><if test='busId != null'>BUS_ID,</if><if test='busType != null'>BUS_TYPE,</if>",
			"<if test='dependType != null'>DEPEND_TYPE,</if><if test='flagId != null'>FLAG_ID,</if>",
			"</trim><trim prefix='values (' suffix=')' suffixOverrides=','>",
			"<if test='ssId != null'>#{ssId,jdbcType=VARCHAR},</if><if test='busId != null'>#{busId,jdbcType=VARCHAR},</if>",
			"<if test='busType != null'>#{busType,jdbcType=VARCHAR},</if><if test='dependType != null'>#{dependType,jdbcType=VARCHAR},</if>",
			"<if test='flagId != null'>#{flagId,jdbcType=VARCHAR},</if>",
			"</trim></script>" })
	int insertSelective(DependInfo record);

	/**
	 * Deletes the dependency whose five key columns all match the given record; returns 0 when
	 * none matched.
	 */
	@Delete({ "delete from jes_depend_info",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and BUS_TYPE = #{busType,jdbcType=VARCHAR}",
			"and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR} and FLAG_ID = #{flagId,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(DependInfo key);

	/**
	 * The dependency types: DEPEND_TYPE, DEPEND_NAME, and FLAG_ID_SQL (a query listing the flags of the type, columns
	 * FLAG_ID and FLAG_NAME).
	 */
	@Select("select DEPEND_TYPE, DEPEND_NAME, FLAG_ID_SQL from jes_depend_type order by DEPEND_TYPE")
	List<Map<String, Object>> getDependTypeList();
}
