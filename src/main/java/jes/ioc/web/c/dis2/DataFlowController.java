/*
 * Builds one page of rows from a template's table for a grid. It loads the template and turns each
 * non-sublist column into a select item and a column descriptor. When a request parameter of the
 * same name has a non-blank value, the column also gets an equality filter. It then counts the
 * matching rows and reads the page through the paging SQL of the current database type. The count
 * query and the page query share the same from/where text and argument list, so the total is taken
 * over the same filter as the rows.
 */
package jes.ioc.web.c.dis2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dis2.template.Column;
import jes.dis2.template.Template;
import jes.ioc.s.dis2.TemplateService;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;

/**
 * DIS2 data flows: the data of a template's table, as other controllers hand it out.
 */
@Controller
public class DataFlowController {

	@Autowired
	private TemplateService templateService;

	/**
	 * One page (params start, limit; default 0, 20) of the template's table rows: {total, rows, columns (dataIndex,
	 * text)}. A parameter named as a template column (any case) filters that column by equality.
	 */
	public Object dis2DataSingleList4js(ModelMap model, String ssId, String flowId, String stepId, String templateId,
			Map<String, Object> params) {
		// A template that is not found ends the call with a failed ResultMsg instead of the result
		// map, so callers get one of two result shapes.
		Template template = templateService.getTemplate(templateId);
		if (template == null) {
			return new ResultMsg(false, "template not configured: " + templateId);
		}
		// Uppercased copy of params, so a key like orgId finds column ORGID; when two keys differ
		// only in case, the later one in iteration order wins.
		Map<String, Object> upperParams = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			upperParams.put(e.getKey().toUpperCase(), e.getValue());
		}
		StringBuilder select = new StringBuilder();
		// Starting with 1=1 lets every filter be appended as " and col=?" without checking whether
		// it is the first.
		StringBuilder where = new StringBuilder(" where 1=1");
		List<Object> args = new ArrayList<Object>();
		List<Map<String, String>> columns = new ArrayList<Map<String, String>>();
		for (Column column : template.getColumnList()) {
			// Sublist columns are left out of the select list, the column descriptors and the
			// filters.
			if (column.isSublistColumn()) {
				continue;
			}
			String id = column.getColumnId();
			select.append(select.length() == 0 ? "" : ", ").append(id);
			Map<String, String> c = new HashMap<String, String>();
			c.put("dataIndex", id);
			c.put("text", column.getColumnName());
			columns.add(c);
			Object v = upperParams.get(id.toUpperCase());
			// A blank value, such as an empty form field, adds no filter.
			if (v != null && StringUtil.isNotBlank(v.toString())) {
				where.append(" and ").append(id).append("=?");
				args.add(v);
			}
		}
		String from = " from " + template.getTableName() + where;
		// start and limit are read from the original params, not from the uppercased copy;
		// start=40, limit=20 asks for the third page of 20, and a non-numeric value throws
		// NumberFormatException.
		int start = toInt(params.get("start"), 0);
		int limit = toInt(params.get("limit"), 20);
		Integer total = JdbcSupportDAO.getJdbcTemplate().queryForObject("select count(1)" + from, Integer.class,
				args.toArray());
		// With no selectable column the query falls back to select *, while columns stays empty.
		String sql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), "select " + (select.length() == 0 ? "*" : select) + from,
				start, limit);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", total);
		result.put("rows", JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray()));
		result.put("columns", columns);
		return result;
	}

	private static int toInt(Object v, int defaultValue) {
		return v == null || StringUtil.isBlank(v.toString()) ? defaultValue : Integer.parseInt(v.toString().trim());
	}
}
