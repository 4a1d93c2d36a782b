/*
 * Backs the data check screen under f=OWL.0200 with two JSON endpoints that pass straight to
 * MainDataDiffService. One reads the comparison detail for a record. The other writes a single
 * field value for one comparison source.
 */
package jes.ioc.web.c.owl;

import java.util.Map;

import jes.ioc.s.dis2.TemplateService;
import jes.ioc.s.owl.MainDataDiffService;
import jes.pub.model.ResultMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据核对
 */
@Controller
public class MainDataDiffController {

    private static final Logger log = LoggerFactory.getLogger(MainDataDiffController.class);

    /**
     * 模版服务
     */
    @Autowired
    private TemplateService templateService;

    @Autowired
    private MainDataDiffService mainDataDiffService;


    /**
     * 获取对比明细数据
     * @param record
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "getDiffInfo.ajax", params = "f=OWL.0200")
    public Map<String,Object> getDiffInfo(@RequestParam Map<String, Object> record){
        // Every request parameter, including f, arrives in record and is handed to the service
        // unchanged.
        Map<String,Object> info=mainDataDiffService.getDiffInfo(record);
        return info;
    }

    /**
     * 更新对比值
     *
     * @param mainData
     * @param diffFrom
     * @param fieldId
     * @param fieldValue
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "updateDiffValue.ajax", params = "f=OWL.0200")
    public ResultMsg updateDiffValue(@RequestBody Map<String, Object> mainData,
                                     @RequestParam("diffFrom") String diffFrom,
                                     @RequestParam("fieldId") String fieldId,
                                     @RequestParam("fieldValue")
                                             String fieldValue){
        // mainData is read from the JSON request body, while diffFrom, fieldId and fieldValue come
        // from query or form parameters, so callers must send both. The ResultMsg from the service
        // is returned unchanged.
        return mainDataDiffService.updateDiffValue(mainData,diffFrom,fieldId,fieldValue);
    }

}
