/*
 * Serves the data maintenance screen under f=OWL.0130. One action renders the page script. The
 * .ajax actions list, add, edit, delete and toggle maintenance records and look up table and
 * column names, each passing straight to DataMaintenanceService. Every mapping requires the
 * request parameter f=OWL.0130 to match, so the same URL without it is not routed here. The
 * controller keeps no state of its own beyond the injected service.
 */
package jes.ioc.web.c.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.DataMaintenanceService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.sys.entity.owl.MaintenanceData;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DataMaintenanceController {
    /**
     * 数据维护服务
     */
    @Autowired
    private DataMaintenanceService dataMaintenanceService;

    /**
     * 数据维护
     *
     * @param mm
     * @return
     */
    @RequestMapping(value = "owlDataMaintenance.do", params = "f=OWL.0130")
    public String gotoPage(ModelMap mm) {
        mm.put("", "");
        // The script template is merged with the same ModelMap it is then stored into, so entries
        // put into mm before this line are visible to the template. The merged text goes out
        // through the nojspDownload view under the key content.
        mm.put("content",
                TextTemplateUtil.mergingByClassPath("/vm/owl/dataMaintenance.js", mm));
        return "nojspDownload";
    }

    @ResponseBody
    @RequestMapping(value = "getDataMaintenanceList.ajax", params = "f=OWL.0130")
    public Map<String, Object> getDataMaintenanceList(@RequestParam Map<String, String> paramsMap,
                                                      @RequestParam("start") int start, @RequestParam("limit") int limit) {
        // paramsMap holds every request parameter, start and limit included. The same map feeds
        // both the count and the page query, so total reflects the filters rather than the page
        // size. RowBounds skips start rows and returns at most limit: start=20, limit=10 yields
        // rows 21 to 30.
        Map<String, Object> map = new HashMap<>();
        map.put("total", dataMaintenanceService.selectCount(paramsMap));
        map.put("dataMaintenanceList", dataMaintenanceService.selectMaintenanceDatas
                (new RowBounds(start, limit), paramsMap));
        return map;
    }

    /**
     * 获取所有数据维护信息
     *
     * @return
     */
    public List<MaintenanceData> getAllDataMaintenance() {
        List<MaintenanceData> dataMaintenances = dataMaintenanceService.handleAllMaintenanceDatas();
        return dataMaintenances;
    }

    /**
     * 新增数据维护信息
     *
     * @param maintenanceData
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "addMaintenanceData.ajax", params = "f=OWL.0130")
    public EasyResult4FormSubmit addMaintenanceData(MaintenanceData maintenanceData) {
        return dataMaintenanceService.addMaintenanceData(maintenanceData);
    }


    /**
     * 编辑数据维护信息
     *
     * @param maintenanceData
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "updateMaintenance.ajax", params = "f=OWL.0130")
    public EasyResult4FormSubmit updateMaintenance(MaintenanceData maintenanceData) {
        return dataMaintenanceService.updateMaintenance(maintenanceData);
    }


    /**
     * 删除数据信息
     *
     * @param tableId
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "deleteMaintenanceData.ajax", params = "f=OWL.0130")
    public boolean deleteMaintenanceData(@RequestParam("tableId") String tableId) {
        // A comma-separated tableId is deleted one id at a time, in order. The first false from
        // the service stops the loop and is returned, so for a,b,c with b failing, c is never
        // tried while a has already been passed to the service. String.split drops trailing empty
        // pieces, so a,b, gives two ids.
        if (tableId.contains(",")) {
            String[] tableIds = tableId.split(",");
            List<String> tableIdList = new ArrayList<String>();
            Boolean result = true;

            for (int i = 0; i < tableIds.length; i++) {
                tableIdList.add(tableIds[i]);
            }

            for (int i = 0; i < tableIdList.size(); i++) {
                String tableIdStemp = tableIdList.get(i);
                result = dataMaintenanceService.deleteMaintenanceData(tableIdStemp);
                if (!result) {
                    return result;
                }
            }

            return result;
        } else {
            return dataMaintenanceService.deleteMaintenanceData(tableId);
        }
    }

    /**
     * 返回表数据
     *
     * @param query
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "searchTables.ajax", params = "f=OWL.0130")
    public List<Map<String, Object>> searchTables(@RequestParam("query") String query) {
        // A blank query returns null without calling the service.
        if (StringUtil.isBlank(query)) {
            return null;
        }
        return dataMaintenanceService.searchTables(query);
    }

    /**
     * 查询字段信息并返回
     *
     * @param tableName
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "searchColumns.ajax", params = "f=OWL.0130")
    public List<Map<String, Object>> searchColumns(@RequestParam("tableName") String tableName) {
        return dataMaintenanceService.searchColumns(tableName);
    }

    /**
     * 修改状态flag
     *
     * @param tableId
     * @param workFlag
     * @return
     */
    @RequestMapping(value = "changWorkFlag.ajax", params = "f=OWL.0130")
    @ResponseBody
    public int changRule(@RequestParam("tableId") String tableId, @RequestParam("workFlag") String workFlag) {
        // The int from the service is returned to the client unchanged as the response body.
        return dataMaintenanceService.changeWorkFlag(tableId, workFlag);
    }
}
