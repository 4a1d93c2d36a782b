/*
 * Compares a "new" and an "old" data source column by column and hands the SQL fragments to the
 * COMPARE_DATA_SCRIPT script for the OWL subsystem. The column list comes from a dis2 template:
 * business-key columns build the join condition, and the other compared columns build the OR'ed
 * difference test. Column lists tagged with the data date and an A, E or D flag are added to a
 * context map, and sqlScriptExecutor runs the script with that map.
 */
package jes.ioc.s.owl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dis2.template.Column;
import jes.dis2.template.Template;
import jes.exception.JesRuntimeException;
import jes.ioc.s.dis2.TemplateService;
import jes.ioc.s.sys.SqlScriptExecutor;
import jes.utils.FuncJdbcUtil;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CompareRecordService {
	private static final Logger logger = LoggerFactory.getLogger(CompareRecordService.class);
	/**
	 * Null substitutes for the difference test: a quoted 'N/A' for "S" value-type columns and 0
	 * for all others.
	 */
	private static final String NAN = "'N/A'";
	private static final String ZERO = "0";
	private static final String COMPARE_DATA_SCRIPT = "COMPARE_DATA_SCRIPT";

	@Autowired
	private TemplateService templateService;

	@Autowired
	private SqlScriptExecutor sqlScriptExecutor;

	public void updateByDis(String fromNewSql, String fromOldSql, String toTableName, String disTemplateId,
			String dataDate) throws Exception {
		// With no ignoreField, every non-key column that is not skipped goes into the difference
		// test.
		updateByDis(fromNewSql, fromOldSql, toTableName, disTemplateId, dataDate, null);
	}

	public void updateByDis(String fromNewSql, String fromOldSql, String toTableName, String disTemplateId,
			String dataDate, String ignoreField) throws Exception {
		// A source containing a space is taken as a query and wrapped in parentheses so it can
		// stand where a table name goes.
		if (fromNewSql.contains(" ")) {
			fromNewSql = "(" + fromNewSql + ")";
		}
		if (fromOldSql.contains(" ")) {
			fromOldSql = "(" + fromOldSql + ")";
		}
		Template template = templateService.getTemplate(disTemplateId);
		if (template == null) {
			logger.error("请配置ID为[{}]的模板", disTemplateId);
			throw new JesRuntimeException("请配置ID为[" + disTemplateId + "]的模板");
		}

		StringBuilder mainKeyClause = new StringBuilder();
		StringBuilder whereClause = new StringBuilder();
		StringBuilder columnString = new StringBuilder();
		List<Column> columnList = template.getColumnList();
		int index1 = 0;
		int index2 = 0;
		for (Column column : columnList) {
			String columnId = column.getColumnId();
			// Skipped columns appear in no clause and no column list; this covers the two DIS_
			// control columns, sublist columns and any id ending in _KEY.
			if ("DIS_DATA_DATE".equals(columnId) || "DIS_OPERATE_FLAG".equals(columnId) || column.isSublistColumn()
					|| columnId.toUpperCase().endsWith("_KEY")) {
				continue;
			}

			if (column.businessKey()) {
				if (index1 > 0) {
					mainKeyClause.append(" and ");
				}
				mainKeyClause.append("fromNewSql.").append(columnId).append("=").append("fromOldSql.").append(columnId);
				index1++;
			} else {
				// When ignoreField is given, a non-key column is compared only if that field on
				// the column reads as Y through StringUtil.isY; uncompared columns still go into
				// the column lists.
				if (StringUtil.isBlank(ignoreField)
						|| (StringUtil.isNotBlank(ignoreField) && StringUtil.isY(getIgnoreFieldValue(column, ignoreField)))) {
					String dv = NAN;
					if (!"S".equals(column.getValueType())) {
						dv = ZERO;
					}

					if (index2 > 0) {
						whereClause.append(" or ");
					}
					// Example: key ID, string NAME and numeric AMT give mainKeyClause
					// "fromNewSql.ID=fromOldSql.ID" and two nvl inequalities, with defaults 'N/A'
					// and 0, joined by " or ".
					whereClause.append(FuncJdbcUtil.nvl("fromNewSql." + columnId, dv)).append("<>")
							.append(FuncJdbcUtil.nvl("fromOldSql." + columnId, dv));

					index2++;
				}
			}
			columnString.append(columnId).append(",");

		}
		// columnString ends with a comma, for example "ID,NAME,AMT,", so each variant appends its
		// last two items directly. The commonCol variant names the two DIS_ columns, and the
		// others supply the quoted date plus A, E or D.
		StringBuilder commonCol = new StringBuilder(columnString);
		commonCol.append("DIS_DATA_DATE").append(",").append("DIS_OPERATE_FLAG");
		StringBuilder insertCol = new StringBuilder(columnString);
		insertCol.append("'").append(dataDate).append("','").append("A").append("'");
		StringBuilder updateCol = new StringBuilder(columnString);
		updateCol.append("'").append(dataDate).append("','").append("E").append("'");
		StringBuilder deleteCol = new StringBuilder(columnString);
		deleteCol.append("'").append(dataDate).append("','").append("D").append("'");

		Map<String, String> context = new HashMap<String, String>();
		// date and toTableName are stored before makeTruthString is applied to the two sources, so
		// those entries are already in the map it receives.
		context.put("date", dataDate);
		context.put("toTableName", toTableName);
		context.put("fromNewSql", StringUtil.makeTruthString(fromNewSql, context));
		context.put("fromOldSql", StringUtil.makeTruthString(fromOldSql, context));
		context.put("commonCol", commonCol.toString());
		context.put("insertCol", insertCol.toString());
		context.put("deleteCol", deleteCol.toString());
		context.put("updateCol", updateCol.toString());
		context.put("mainKeyClause", mainKeyClause.toString());
		if (whereClause.length() > 0) {
			context.put("whereClause", whereClause.toString());
		} else {
			// With nothing to compare, the always-false " 1=2 " makes the difference condition
			// match no rows.
			context.put("whereClause", " 1=2 ");
		}

		logger.debug("CompareRecordService updateByDis context:" + StringUtil.jsonFromObject(context));

		sqlScriptExecutor.exec("OWL", COMPARE_DATA_SCRIPT, COMPARE_DATA_SCRIPT, context);

		return;
	}

	/**
	 * Reads a field by reflection from the column object and returns it as a string, or "" for
	 * null. getDeclaredField sees only fields declared on the column's runtime class, and any
	 * failure becomes a JesRuntimeException naming the missing field.
	 */
	private String getIgnoreFieldValue(Column column, String ignoreField) {
		Class clazz = column.getClass();
		try {
			Field field = clazz.getDeclaredField(ignoreField);
			field.setAccessible(true);
			Object value = field.get(column);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JesRuntimeException("模板列没有字段[" + ignoreField + "]");
		}
	}
}
