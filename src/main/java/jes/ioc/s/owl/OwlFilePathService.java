/*
 * A thin service over the file-path mapper. Each method forwards to one mapper call that pages,
 * looks up by key, inserts, deletes, updates or counts OwlFilePath records, and returns that
 * call's result unchanged.
 */
package jes.ioc.s.owl;

import java.util.List;

import jes.ioc.dao.owl.OwlFilePathMapper;
import jes.sys.entity.owl.OwlFilePath;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlFilePathService {

	@Autowired
	private OwlFilePathMapper owlFilePathMapper;
	 
	public List<OwlFilePath> selectFilePath(int start, int limit) {
		// RowBounds skips start rows and returns at most limit rows, so start=20 with limit=10
		// gives the third page of ten.
		return owlFilePathMapper.selectFilePath(new RowBounds(start,limit));
	}

	public OwlFilePath selectByPrimaryKey(String filePathId) {
		OwlFilePath owlFilePath = owlFilePathMapper.selectByPrimaryKey(filePathId);
		return owlFilePath;
	}

	public int insert(OwlFilePath owlFilePath) {
		return owlFilePathMapper.insertSelective(owlFilePath);
	}

	public int removeFilePath(String filePathId) {
		return owlFilePathMapper.deleteByPrimaryKey(filePathId);
	}

	public int updteFilePath(OwlFilePath owlFilePath) {
		return owlFilePathMapper.updateByPrimaryKeySelective(owlFilePath);
	}

	/**
	 * Counts every row with no filter, which lets callers size the pages requested from
	 * selectFilePath.
	 */
	public int getCount() {
		return owlFilePathMapper.getcount();
	}

}
