/*
 * Contract for the CSV, Excel and text exporters: call init once, then writeRow for each record,
 * then finish.
 */
package jes.sys.commons.owl;

import java.util.List;
import java.util.Map;

public interface FileExportor {
	
	//初始化数据
	public void init(Map<String, String> propMap, 
			Map<String, String> sqlConfig, 
			String[] withHeader);
	
	//把数据写入excel表，或者csv格式
	public void writeRow(List<Object> rowValues);
	
	//数据写完后需要相应对excel，或者csv做另外处理
	public void finish();
}
