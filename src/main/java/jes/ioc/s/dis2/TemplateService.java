package jes.ioc.s.dis2;

import java.util.List;

import jes.dis2.template.Column;
import jes.dis2.template.Template;
import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/**
 * DIS2 data templates: dis_template_info (TEMPLATE_ID, TABLE_NAME) and its columns in dis_template_column, in
 * COLUMN_ORDER.
 */
@Service
public class TemplateService {

	/** The template, or null when templateId is not configured. */
	public Template getTemplate(String templateId) {
		List<String> tables = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select TABLE_NAME from dis_template_info where TEMPLATE_ID=?", String.class, templateId);
		if (tables.isEmpty()) {
			return null;
		}
		Template template = new Template();
		template.setTableName(tables.get(0));
		List<Column> columns = JdbcSupportDAO.getJdbcTemplate().query(
				"select * from dis_template_column where TEMPLATE_ID=? order by COLUMN_ORDER, COLUMN_ID",
				new BeanPropertyRowMapper<Column>(Column.class), templateId);
		template.setColumnList(columns);
		return template;
	}
}
