/*
 * Manages code-mapping headers and their detail rows through two MyBatis mappers, offering paged
 * lists, add, update and delete. Each paged list counts the matching rows first and runs the page
 * query only when the count is non-zero, returning a map with "total" and "data". Deleting a
 * header also deletes its details within one transaction.
 */
package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlCodeMappingDetailMapper;
import jes.ioc.dao.owl.OwlCodeMappingMapper;
import jes.sys.entity.owl.OwlCodeMapping;
import jes.sys.entity.owl.OwlCodeMappingDetail;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 渠道系统码值
 */
@Service
public class OwlCodeMappingService {

    private static final Logger LOG = LoggerFactory.getLogger(OwlCodeMappingService.class);

    @Autowired
    private OwlCodeMappingMapper owlCodeMappingMapper;
    @Autowired
    private OwlCodeMappingDetailMapper owlCodeMappingDetailMapper;

    /**
     * 获取渠道映射
     */
    public Map<String, Object> listPageCodeMapping(String name, int start, int limit) {
        Map<String, Object> result = new HashMap<String, Object>(2);
        Map<String, Object> params = new HashMap<String, Object>(1);
        // A blank name adds no filter, so every mapping is counted and listed.
        if (StringUtil.isNotBlank(name)) {
            params.put("likeName", StringUtil.makeSqlLike(name));
        }
        long total = owlCodeMappingMapper.countByMap(params);
        List<OwlCodeMapping> data;
        // A zero total skips the page query and returns an empty list.
        if (0L == total) {
            data = new ArrayList<OwlCodeMapping>(0);
        } else {
            // RowBounds takes an offset and a maximum row count, so start 20 with limit 10 returns
            // rows 21 to 30.
            data = owlCodeMappingMapper.listPageByMap(new RowBounds(start, limit), params);
        }

        result.put("total", total);
        result.put("data", data);
        return result;
    }

    /**
     * 增加渠道映射关系
     */
    public int addCodeMapping(OwlCodeMapping owlCodeMapping) {
        return owlCodeMappingMapper.insertSelective(owlCodeMapping);
    }

    /**
     * 更新渠道映射关系
     */
    public int updateCodeMapping(OwlCodeMapping owlCodeMapping) {
        return owlCodeMappingMapper.updateSelective(owlCodeMapping);
    }

    /**
     * 删除渠道映射关系
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteCodeMapping(String cmId) {
        // Both deletes run in one transaction; rollbackFor = Exception makes checked exceptions
        // roll back as well.
        owlCodeMappingMapper.delete(cmId);
        owlCodeMappingDetailMapper.deleteByCmId(cmId);
    }

    /**
     * 获取渠道映射明细
     */
    public Map<String, Object> listPageCodeMappingDetail(String cmId, int start, int limit) {
        Map<String, Object> result = new HashMap<String, Object>(2);
        Map<String, Object> params = new HashMap<String, Object>(1);
        // cmId is always put into the parameters, so only details of that mapping are counted and
        // listed.
        params.put("cmId", cmId);

        long total = owlCodeMappingDetailMapper.countByMap(params);
        List<OwlCodeMappingDetail> data;
        if (0L == total) {
            data = new ArrayList<OwlCodeMappingDetail>(0);
        } else {
            data = owlCodeMappingDetailMapper.listPageByMap(new RowBounds(start, limit), params);
        }

        result.put("total", total);
        result.put("data", data);
        return result;
    }

    /**
     * 增加渠道系统与机构码值映射关系
     */
    public int addCodeMappingDetail(OwlCodeMappingDetail owlCodeMappingDetail) {
        // A new UUID replaces any detail id the caller set before the insert.
        owlCodeMappingDetail.setDetailId(StringUtil.getUUID());
        return owlCodeMappingDetailMapper.insertSelective(owlCodeMappingDetail);
    }

    /**
     * 更新渠道系统与机构码值映射关系
     */
    public int updateCodeMappingDetail(OwlCodeMappingDetail owlCodeMappingDetail) {
        return owlCodeMappingDetailMapper.updateSelective(owlCodeMappingDetail);
    }

    /**
     * 删除渠道系统与机构码值映射
     */
    public int deleteCodeMappingDetail(String detailId, String cmId) {
        // The row is matched on both the detail id and its mapping id; the mapper's affected-row
        // count is returned.
        return owlCodeMappingDetailMapper.delete(detailId, cmId);
    }

}
