/*
 * Loads one file stored in the database, including its FILE_BLOB content, by SS_ID and FILE_KEY.
 */
package jes.subsystem.dao;

import jes.pub.entity.FileExpand;
import jes.pub.entity.FileExpandKey;

import org.apache.ibatis.annotations.Select;

/**
 * Files stored in the database, table jes_file_expand.
 */
public interface FileExpandMapper {

	/**
	 * Returns null when no file has this key; ssId and fileKey are read from the FileExpandKey.
	 */
	@Select({ "select SS_ID, FILE_KEY, FILE_NAME, FILE_BLOB from jes_file_expand",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and FILE_KEY = #{fileKey,jdbcType=VARCHAR}" })
	FileExpand selectByPrimaryKey(FileExpandKey key);
}
