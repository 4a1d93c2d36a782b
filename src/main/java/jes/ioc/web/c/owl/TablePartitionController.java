/*
 * Web endpoints for partition table management: the page entry, a paged list, a sync of all
 * partition tables, updates, table name autocomplete, a column dropdown for the partition field,
 * and a work flag toggle. Each mapping matches only when the request carries f=OWL.0114. The page
 * entry stores the merged script under "content" and returns "nojspDownload". Everything else is
 * passed to TablePartitionService, and its results are returned unchanged.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.owl.TablePartitionService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.sys.entity.owl.PartitionData;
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
public class TablePartitionController {
	
	@Autowired
	TablePartitionService tablePartitionService;

	/***
	 * 进入分区表管理界面
	 * @param mm
	 * @return
	 */
	@RequestMapping(value="owlTablePartition.do",params="f=OWL.0114")
	public String gotoPage(ModelMap mm){
		mm.put("", "");
		String content = TextTemplateUtil.mergingByClassPath("/vm/owl/tablePartition.js", mm);
		mm.put("content", content);
		return "nojspDownload";
	}
	
	/***
	 * 获取分区表列表
	 * @param paramsMap 查询条件
	 * @param start 开始
	 * @param limit 条数
	 * @return total 总记录数  ,tablePartitionList 数据
	 */
	@ResponseBody
	@RequestMapping(value="getTablePartitionList.ajax",params="f=OWL.0114")
	public Map<String, Object> getTablePartitionList(@RequestParam Map<String, String> paramsMap,
			@RequestParam("start") int start, @RequestParam("limit") int limit){
		
		// The total and the page rows are both taken from the same paramsMap, so the count matches
		// the filter used for the page. RowBounds(start, limit) skips start rows and returns at
		// most limit rows.
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("total", tablePartitionService.selectCount(paramsMap));
		map.put("tablePartitionList",tablePartitionService.selectPartitionDatas(new RowBounds(start,limit),paramsMap));
		return map;
	}
	
	/***
	 * 同步所有分区表数据到 分区表备注信息数据库
	 * @return 成功 失败
	 */
	@ResponseBody
	@RequestMapping(value="synchro.ajax",params="f=OWL.0114")
	public EasyResult4FormSubmit  synchro(){
		return tablePartitionService.synchro();
	}
	
	/***
	 * 保存分区表信息,修改
	 * @param partitionData
	 */
	@ResponseBody
	@RequestMapping(value="updatePartition.ajax",params="f=OWL.0114")
	public EasyResult4FormSubmit  updatePartition(PartitionData partitionData){
		return tablePartitionService.updatePartition(partitionData);
	}
	
	/***
	 * 表名自动补齐
	 * @param query 表名关键字,为空时返回null
	 * @return 下拉框结果
	 */
	@ResponseBody
	@RequestMapping(value="searchTables.ajax",params="f=OWL.0114")
	public List<Map<String, Object>> searchTables(@RequestParam("query")String query){
		// A blank keyword returns null straight away, so the service is never queried for an empty
		// search.
		if(StringUtil.isBlank(query))
			return null;
		return tablePartitionService.searchTables(query);
	}
	
	/***
	 * 分区字段的下拉框
	 * @param tableName
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="searchColumns.ajax",params="f=OWL.0114")
	public List<Map<String, Object>> searchColumns(@RequestParam("tableName")String tableName){
		
		return  tablePartitionService.searchColumns(tableName);
	}
	
	/***
	 * 改变 workFlag
	 * @param tableId 主键
	 * @param workFlag y n
	 * @return
	 */
	@RequestMapping(value="changWorkFlag.ajax",params="f=OWL.0114")
	@ResponseBody
	public int changWorkFlag(@RequestParam("tableId")String tableId,@RequestParam("workFlag")String workFlag){
		return tablePartitionService.changeWorkFlag(tableId,workFlag);
	}
	
}
