/*
 * Serves the code mapping screen under f=OWL.0116. A page action emits a merged script, and .ajax
 * actions page, add, edit and delete code mappings and the detail rows under each mapping
 * identified by cmId. Writes go through OwlCodeMappingService, and their outcome is folded into
 * EasyResult4FormSubmit or ResultMsg. Exceptions are logged and turned into a failure result
 * rather than passed to the client. Paging takes start and limit straight from the request.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import jes.ioc.s.owl.OwlCodeMappingService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.sys.entity.owl.OwlCodeMapping;
import jes.sys.entity.owl.OwlCodeMappingDetail;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 码值映射接口
 */
@Controller
public class OwlCodeMappingController {
    /**
     * 日志
     */
    private static final Logger logger = Logger.getLogger(OwlCodeMappingController.class);

    /**
     * 码值映射服务
     */
    @Autowired
    private OwlCodeMappingService owlCodeMappingService;


    /**
     * 主页
     *
     * @param mm 值
     * @return
     */
    @RequestMapping(value = "codeMapping.do", params = "f=OWL.0116")
    public String codeMapping(ModelMap mm) {
        // The template is merged with a fresh empty map rather than mm, so it receives no
        // variables. The text is exposed as jsContent for the nojsp4jsDownload view.
        Map<String, Object> hm = new HashMap<>(1);
        mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/codeMapping.js", hm));
        return "nojsp4jsDownload";
    }

    /**
     * 查询码值映射
     *
     * @param start 开始
     * @param limit 限制
     * @param name  名称
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "getCodeMappingList.ajax", params = "f=OWL.0116")
    public Map<String, Object> getCodeMappingList(@RequestParam("start") int start, @RequestParam("limit") int limit,
                                                 @RequestParam(value = "name", required = false) String name) {
        // name is optional and is passed as null when absent; the service builds the whole paged
        // response map.
        return owlCodeMappingService.listPageCodeMapping(name, start, limit);
    }

    /**
     * 保存码值映射
     *
     * @param owlCodeMapping 码值映射
     * @return
     */
    @RequestMapping(value = "addCodeMapping.ajax", params = "f=OWL.0116")
    @ResponseBody
    public EasyResult4FormSubmit addCodeMapping(@Valid OwlCodeMapping owlCodeMapping) {
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        try {
            // A returned count of 0 means nothing was written and is reported as failure; any
            // other count is reported as success. There is no BindingResult parameter beside
            // @Valid, so a validation failure is raised by Spring before this method runs and
            // never reaches this catch.
            int i = owlCodeMappingService.addCodeMapping(owlCodeMapping);
            if (0 == i) {
                result.setSuccess(false);
            } else {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            logger.error("码值映射保存失败", e);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * 修改码值映射
     *
     * @param owlCodeMapping 码值映射
     * @return
     */
    @RequestMapping(value = "updateCodeMapping.ajax", params = "f=OWL.0116")
    @ResponseBody
    public EasyResult4FormSubmit updateCodeMapping(@Valid OwlCodeMapping owlCodeMapping) {
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        try {
            // Same rule as the add: 0 rows updated is reported as failure.
            int i = owlCodeMappingService.updateCodeMapping(owlCodeMapping);
            if (0 == i) {
                result.setSuccess(false);
            } else {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            logger.error("码值映射保存失败", e);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * 删除码值映射
     *
     * @param cmId 码值主键
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "deleteCodeMapping.ajax", params = "f=OWL.0116")
    public Object deleteCodeMapping(@RequestParam("cmId") String cmId) {
        ResultMsg result = null;
        try {
            // Success here depends only on the call finishing without an exception; no row count
            // is consulted.
            owlCodeMappingService.deleteCodeMapping(cmId);
            result = ResultMsg.getSuccessOnly();
        } catch (Exception e) {
            logger.error("删除码值映射失败", e);
            result = ResultMsg.getFailureOnly();
        }
        return result;
    }


    /**
     * 查询码值映射详情
     *
     * @param start 开始
     * @param limit 限制
     * @param cmId  码值主键
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "listPageCodeMappingDetail.ajax", params = "f=OWL.0116")
    public Map<String, Object> listPageCodeMappingDetail(@RequestParam("start") int start, @RequestParam("limit") int limit,
                                                        @RequestParam("cmId") String cmId) {
        // Details are paged within the mapping given by cmId.
        return owlCodeMappingService.listPageCodeMappingDetail(cmId, start, limit);
    }

    /**
     * 新增码值映射详情
     *
     * @param owlCodeMappingDetail
     * @return
     */
    @RequestMapping(value = "addCodeMappingDetail.ajax", params = "f=OWL.0116")
    @ResponseBody
    public EasyResult4FormSubmit addCodeMappingDetail(@Valid OwlCodeMappingDetail owlCodeMappingDetail) {
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        try {
            // Zero affected rows maps to failure and any other count to success. Exceptions are
            // logged and also reported as failure.
            int i = owlCodeMappingService.addCodeMappingDetail(owlCodeMappingDetail);
            if (0 == i) {
                result.setSuccess(false);
            } else {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            logger.error("码值映射详情保存失败", e);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * 修改码值映射详情
     *
     * @param owlCodeMappingDetail
     * @return
     */
    @RequestMapping(value = "updateCodeMappingDetail.ajax", params = "f=OWL.0116")
    @ResponseBody
    public EasyResult4FormSubmit updateCodeMappingDetail(@Valid OwlCodeMappingDetail owlCodeMappingDetail) {
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        try {
            // Mirrors the detail add: a count of 0 means failure.
            int i = owlCodeMappingService.updateCodeMappingDetail(owlCodeMappingDetail);
            if (0 == i) {
                result.setSuccess(false);
            } else {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            logger.error("码值映射详情保存失败", e);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * 删除码值映射详情
     *
     * @param detailId
     * @param cmId
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "deleteCodeMappingDetail.ajax", params = "f=OWL.0116")
    public Object deleteCodeMappingDetail(@RequestParam("detailId") String detailId, @RequestParam("cmId") String cmId) {
        ResultMsg result = null;
        try {
            // Both detailId and cmId go to the service. A count of 0 yields the failure message,
            // as does any exception.
            int i = owlCodeMappingService.deleteCodeMappingDetail(detailId, cmId);
            if (0 == i) {
                result = ResultMsg.getFailureOnly();
            } else {
                result = ResultMsg.getSuccessOnly();
            }
        } catch (Exception e) {
            logger.error("删除码值映射详情失败", e);
            result = ResultMsg.getFailureOnly();
        }
        return result;
    }

}
