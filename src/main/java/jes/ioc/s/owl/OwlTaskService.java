/*
 * Passes task reads and writes to OwlTaskMapper; insert and update use the selective mapper
 * methods. The two PreTaskId methods rewrite the filter map before paging or counting, while
 * getTaskByPage and getCount pass it unchanged.
 */
package jes.ioc.s.owl;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlTaskMapper;
import jes.sys.entity.owl.OwlTask;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlTaskService {

	@Autowired
	private OwlTaskMapper taskMapper;

	public OwlTask selectByPrimaryKey(String taskId) {
		OwlTask task = taskMapper.selectByPrimaryKey(taskId);
		return task;
	}

	
	public int insert(OwlTask task) {
		return taskMapper.insertSelective(task);
	}

	public int update(OwlTask task) {
		return taskMapper.updateByPrimaryKeySelective(task);
	}
	
	/**
	 * The map must contain f.task_id:like, since equals is called on its value. The value "all" is
	 * replaced by an empty string in the caller's own map, so the caller sees the change
	 * afterwards.
	 */
	public List<OwlTask> getTaskByPreTaskId(int start , int limit , Map<String, String> map){
		if(map.get("f.task_id:like").equals("all")){
			map.put("f.task_id:like", "");
		}
		return taskMapper.getTaskByPage(new RowBounds(start,limit),map);
	}
	
	/**
	 * Applies the same rewrite as getTaskByPreTaskId, so a page and its count built from the same
	 * map use the same filter.
	 */
	public int getCountByPreTaskId(Map<String, String> map){
		if(map.get("f.task_id:like").equals("all")){
			map.put("f.task_id:like", "");
		}
		return taskMapper.getCountTaskByPage(map);
	}

	public List<OwlTask> getTaskByPage(int start , int limit , Map<String, String> map){
		return taskMapper.getTaskByPage(new RowBounds(start,limit),map);
	}
	
	public int getCount(Map<String, String> map){
		return taskMapper.getCountTaskByPage(map);
	}
	
	public int removeTask(String tId){
		return taskMapper.deleteByPrimaryKey(tId);
	}
	/**
	 * Any exception from the mapper goes to the caller unchanged.
	 */
	public int updateOwlTaskBatch(String ssId , List<String> list)throws Exception{
		return taskMapper.updateOwlTaskBatch(ssId , list);
	}

}
