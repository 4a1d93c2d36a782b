package jes.ioc.dao.owl;

import java.util.List;
import java.util.Map;

import jes.sys.entity.owl.OwlCodeMappingDetail;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * 编码映射明细(OWL_CODE_MAPPING_DETAIL)数据访问对象类
 * 
 */
public interface OwlCodeMappingDetailMapper {

	/**
	 * Insert data with the OwlCodeMappingDetail, skipping null fields
	 * 
	 * @param owlCodeMappingDetail OwlCodeMappingDetail
	 */
	public int insertSelective(OwlCodeMappingDetail owlCodeMappingDetail);

	/**
	 * Insert data with the OwlCodeMappingDetail
	 * 
	 * @param owlCodeMappingDetail OwlCodeMappingDetail
	 */
	public int insert(OwlCodeMappingDetail owlCodeMappingDetail);

	/**
	 * Update data with the OwlCodeMappingDetail, skipping null fields
	 * 
	 * @param owlCodeMappingDetail OwlCodeMappingDetail
	 */
	public int updateSelective(OwlCodeMappingDetail owlCodeMappingDetail);

	/**
	 * Update data with the OwlCodeMappingDetail
	 * 
	 * @param owlCodeMappingDetail OwlCodeMappingDetail
	 */
	public int update(OwlCodeMappingDetail owlCodeMappingDetail);

	/**
	 * Delete one data entry by primary key
	 */
	public int delete(@Param(value = "detailId") String detailId, @Param(value = "cmId") String cmId);

	/**
	 * Delete data by one field
	 */
	public int deleteByCmId(@Param(value = "cmId") String cmId);

	/**
	 * List data based on some conditions
	 */
	public List<OwlCodeMappingDetail> listByMap(Map<String, Object> paramsMap);

	/**
	 * List data based on some conditions with paging
	 */
	public List<OwlCodeMappingDetail> listPageByMap(RowBounds rowBounds, Map<String, Object> paramsMap);

	/**
	 * Count data based on some conditions
	 */
	public long countByMap(Map<String, Object> paramsMap);

	/**
	 * get Data with the OwlCodeMappingDetail
	 */
	public OwlCodeMappingDetail get(@Param(value = "detailId") String detailId, @Param(value = "cmId") String cmId);

}
