/*
 * Create, read, update and delete for file path records, plus a paged list with getcount for its
 * total.
 */
package jes.ioc.dao.owl;

import java.util.List;

import jes.sys.entity.owl.OwlFilePath;

import org.apache.ibatis.session.RowBounds;

/**
 * owl_file_path, keyed by FILE_PATH_ID.
 */
public interface OwlFilePathMapper {

	OwlFilePath selectByPrimaryKey(String filePathId);

	/**
	 * RowBounds picks the page, and getcount gives the total for the pager.
	 */
	List<OwlFilePath> selectFilePath(RowBounds rowBounds);

	int getcount();

	int insertSelective(OwlFilePath record);

	int updateByPrimaryKeySelective(OwlFilePath record);

	int deleteByPrimaryKey(String filePathId);
}
