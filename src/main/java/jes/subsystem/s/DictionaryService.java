package jes.subsystem.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The dictionary, table jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, V1, V2, V3), ordered by V3 then DICT_KEY.
 */
@Service
public class DictionaryService {

	/** The entries of a type: maps of key, value, v1, v2, v3. */
	public List<Map<String, String>> getDictListFromCache(String dictType) {
		List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select DICT_KEY, DICT_VALUE, V1, V2, V3 from jes_dictionary where DICT_TYPE=? order by V3, DICT_KEY",
				dictType);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, Object> row : rows) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("key", (String) row.get("DICT_KEY"));
			m.put("value", (String) row.get("DICT_VALUE"));
			m.put("v1", (String) row.get("V1"));
			m.put("v2", (String) row.get("V2"));
			m.put("v3", (String) row.get("V3"));
			list.add(m);
		}
		return list;
	}

	/** The entries of a type by key. */
	public Map<String, Map<String, String>> getDictMapFromCache(String dictType) {
		Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> m : getDictListFromCache(dictType)) {
			map.put(m.get("key"), m);
		}
		return map;
	}
}
