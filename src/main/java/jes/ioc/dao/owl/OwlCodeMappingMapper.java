package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlCodeMapping;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 编码映射(OWL_CODE_MAPPING)数据访问对象类
 * 
 */
public interface OwlCodeMappingMapper {

	/**
	 * Insert data with the OwlCodeMapping, skipping null fields
	 * 
	 * @param owlCodeMapping OwlCodeMapping
	 */
	public int insertSelective(OwlCodeMapping owlCodeMapping);

	/**
	 * Insert data with the OwlCodeMapping
	 * 
	 * @param owlCodeMapping OwlCodeMapping
	 */
	public int insert(OwlCodeMapping owlCodeMapping);

	/**
	 * Update data with the OwlCodeMapping, skipping null fields
	 * 
	 * @param owlCodeMapping OwlCodeMapping
	 */
	public int updateSelective(OwlCodeMapping owlCodeMapping);

	/**
	 * Update data with the OwlCodeMapping
	 * 
	 * @param owlCodeMapping OwlCodeMapping
	 */
	public int update(OwlCodeMapping owlCodeMapping);

	/**
	 * Delete one data entry by primary key
	 */
	public int delete(@Param(value = "cmId") String cmId);

	/**
	 * List data based on some conditions
	 */
	public List<OwlCodeMapping> listByMap(Map<String, Object> paramsMap);

	/**
	 * List data based on some conditions with paging
	 */
	public List<OwlCodeMapping> listPageByMap(RowBounds rowBounds, Map<String, Object> paramsMap);

	/**
	 * Count data based on some conditions
	 */
	public long countByMap(Map<String, Object> paramsMap);

	/**
	 * get Data with the OwlCodeMapping
	 */
	public OwlCodeMapping get(@Param(value = "cmId") String cmId);

}
