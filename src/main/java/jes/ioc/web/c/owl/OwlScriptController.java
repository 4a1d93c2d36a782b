/*
 * Serves a sample-script page and a lookup that returns OWL sample scripts from jes_script,
 * optionally filtered by a substring of RES_ID. The query text goes to SafeUtil.executeQuietly
 * with the JdbcTemplate and the sql bound by name. The returned list is sent back under
 * scriptList.
 */
package jes.ioc.web.c.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.SafeUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlScriptController {

	@RequestMapping(value = "owlScriptSample.do", params = "f=OWL.0110")
	public String owlScriptSample(ModelMap mm) {
		mm.put("", "");

		// The model map itself is the template context, so every entry already in it is visible to
		// owlScriptSample.js.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlScriptSample.js", mm));
		return "nojsp";
	}

	@ResponseBody
	@RequestMapping(value = "getScriptSample.ajax", params = "f=OWL.0110")
	public Map<String, Object> getScriptSample(@RequestParam("selectname") String selectname) {
		Map<String, Object> result = new HashMap<String, Object>();
		String sql = "SELECT RES_ID,SCRIPT_CONTENT FROM jes_script WHERE SS_ID='OWL' AND FOR_WHAT='OWL_SAMPLE_SCRIPT' ";
		// A null or empty selectname lists every OWL sample script; otherwise the trimmed text is
		// matched anywhere in RES_ID.
		if (selectname != null && !"".equals(selectname)) {
			// quotes are doubled so the search text stays inside the SQL literal
			sql += "AND RES_ID like '%" + selectname.trim().replace("'", "''") + "%'";
		}
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		List<Map<String, Object>> scriptList = (List<Map<String, Object>>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);", new Object[]{"jdbcTemplate", jdbcTemplate, "sql", sql});
		result.put("scriptList", scriptList);

		return result;
	}

}
