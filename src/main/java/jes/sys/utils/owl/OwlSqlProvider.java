/*
 * Builds SQL text for the OWL job, task, logger and UDF logger tables, as well as generic insert,
 * lookup, count and Oracle paging statements. The filtered queries start from a base statement
 * with "where (1=1)", most of them with a ${condition} placeholder, and pass it with the caller's
 * condition map to JdbcUtil.makeSqlCondition, which returns the final SQL. The list and count
 * methods come in pairs built on the same base filters, so a page and its total stay consistent.
 * The generic builders leave ? placeholders for the caller to bind in order. No state is kept
 * between calls.
 */
package jes.sys.utils.owl;

import java.util.Collection;
import java.util.Map;

import jes.pub.runtime.LoginManager;
import jes.sys.entity.owl.FieldInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

public class OwlSqlProvider {
	public String queryJobByConditon(Map<String, String> conditionMap) {
		String source = "select * from owl_job where (1=1)";
		return JdbcUtil.makeSqlCondition(conditionMap, source);
	}

	public String queryJobLogger(Map<String, String> conditionMap) {
		String source = "select * from owl_logger where (1=1)${condition} order by BEGIN_TIME desc,data_date desc";
		return JdbcUtil.makeSqlCondition(conditionMap, source);
	}

	public String queryOwlTaskLogger(Map<String, String> conditionMap) {
		String source = "select * from owl_task_logger where (1=1)${condition} order by  data_date desc,BEGIN_TIME desc";
		return JdbcUtil.makeSqlCondition(conditionMap, source);
	}

	public String getOwlTaskLoggerCount(Map<String, String> conditionMap) {
		String source = "select count(1) from owl_task_logger where (1=1)${condition}";
		return JdbcUtil.makeSqlCondition(conditionMap, source);
	}

	/**
	 * 生成插入sql语句
	 * 
	 * @param tableName
	 * @param fis
	 * @return
	 */
	public String insertSql(String tableName, Collection<FieldInfo> fis) {
		// Adds one column name and one ? for each FieldInfo, in the collection's iteration order,
		// then deleteCharAt(0) drops the leading comma. For example, fields A and B on table T
		// give "insert into T (A,B) values (?,?)". An empty collection makes deleteCharAt throw
		// StringIndexOutOfBoundsException.
		StringBuffer into = new StringBuffer();
		StringBuffer values = new StringBuffer();
		for (FieldInfo fi : fis) {
			into.append("," + fi.getName());
			values.append(",?");
		}
		return "insert into " + tableName + " (" + into.deleteCharAt(0)
				+ ") values (" + values.deleteCharAt(0) + ")";
	}

	/**
	 * 查询配置表的数据批次日期字段
	 * 
	 * @return
	 */
	public String selectOneFieldSql() {
		return "select item_value from jes_ss_config where item_id = 'OWL_FILE_BATCHAUDATE' and ss_id = 'OWL'";
	}

	/**
	 * 查询
	 * 
	 * @param tableName
	 * @param condition1
	 * @param condition2
	 * @return
	 */
	public String selectOneRowSql(String tableName, String condition1,
			String condition2) {
		// The first ? binds to condition1's column and the second to condition2's, so callers must
		// pass values in that order.
		return "select * from " + tableName + " where " + condition1
				+ " = ? and " + condition2 + " = ?";
	}

	/**
	 * 获取数据表的个数
	 * 
	 * @param tabelName
	 * @return
	 */
	public String getDataSizeSql(String tabelName) {
		return "select count(*) from " + tabelName;
	}

	/**
	 * 获取数据
	 * 
	 * @param start
	 * @param limit
	 * @param selectSql
	 * @return
	 */
	public String getBatchDataSql(int start, int limit, String selectSql) {
		// Uses Oracle ROWNUM paging where start and limit are 1-based inclusive row numbers, and
		// limit is the last row rather than a page size. For example, start=11 and limit=20 return
		// rows 11 to 20 in selectSql's order. The inner ROWNUM cap has to be applied before the
		// outer RN filter, because ROWNUM is numbered as rows are produced.
		return "SELECT * FROM (SELECT A.*, ROWNUM RN FROM (" + selectSql
				+ ") A WHERE ROWNUM <=" + limit + ")WHERE RN >= " + start;
	}

	public String queryOwlUdfLogger(Map<String, String> conditionMap) {
		String source = "SELECT * FROM owl_udf_logger WHERE (1=1)${condition} ORDER BY RUN_TIME DESC";
		return JdbcUtil.makeSqlCondition(conditionMap, source);
	}

	public String getOwlUdfLoggerCount(Map<String, String> conditionMap) {
		String source = "SELECT count(1) FROM owl_udf_logger WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(conditionMap, source);
	}

	public String getTaskByPage(Map<String, String> map) {
		String source = "select * from owl_task  WHERE (1=1) ${condition} order by task_id";
		return JdbcUtil.makeSqlCondition(map, source);
	}

	public String getCountTaskByPage(Map<String, String> map) {
		String source = "select count(*) from owl_task WHERE (1=1)${condition}";
		return JdbcUtil.makeSqlCondition(map, source);
	}

	public String getJobByPage(Map<String, String> map) {
		// An onlyRun value of "true" limits the list to jobs that have an authority row for the
		// current login user, whose id is written into the SQL text. Any other value, or a missing
		// key, lists all jobs.
		if ("true".equals(map.get("onlyRun"))) {
			String source = "select * from owl_job WHERE (job_id in (select res_imp_id from jes_res_authority where SS_ID='OWL' and RES_ID='OWL_JOB' and USER_ID='"
					+ LoginManager.getUserId()
					+ "')) ${condition} order by job_id ";
			return JdbcUtil.makeSqlCondition(map, source);
		} else {
			String source = "select * from owl_job WHERE (1=1) ${condition} order by job_id ";
			return JdbcUtil.makeSqlCondition(map, source);
		}
	}

	public String getCountJobByPage(Map<String, String> map) {
		// Uses the same onlyRun branching as getJobByPage, so the total matches the rows that are
		// paged.
		if ("true".equals(map.get("onlyRun"))) {
			String source = "select count(*) from owl_job WHERE (job_id in (select res_imp_id from jes_res_authority where SS_ID='OWL' and RES_ID='OWL_JOB' and USER_ID='"
					+ LoginManager.getUserId() + "')) ${condition}  ";
			return JdbcUtil.makeSqlCondition(map, source);
		} else {
			String source = "select count(*) from owl_job WHERE (1=1) ${condition} ";
			return JdbcUtil.makeSqlCondition(map, source);
		}
	}

	public String listOwlJobLoggerLastest(Map<String, String> map) {
		String sql = null;
		// When an exact data_date filter is present, rows are only filtered. Otherwise each
		// filtered row is joined to its job's latest data_date, and rows whose BEGIN_TIME starts
		// with today's date string are also kept. The grouped subquery w ignores the condition, so
		// "latest" is taken across all of a job's log rows.
		if (StringUtil.isNotEmpty(map.get("f.data_date:eq"))) {
			sql = "SELECT * FROM  owl_logger where (1=1) ${condition}  ORDER BY BEGIN_TIME DESC";
		} else {
			sql = "SELECT l.* FROM (select * from owl_logger where (1=1) ${condition} ) l JOIN "
					+ "(SELECT t.job_id,MAX(t.data_date) AS data_date FROM owl_logger t GROUP BY job_id) w ON l.job_id=w.job_id AND (l.data_date=w.data_date OR BEGIN_TIME like '"
					+ jes.utils.DateUtil.getToday()
					+ "%') ORDER BY l.data_date DESC";
		}
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countOwlJobLoggerLatest(Map<String, String> map) {
		String sql = null;
		// Mirrors the branches and join of listOwlJobLoggerLatest so the count agrees with the
		// listed rows.
		if (StringUtil.isNotEmpty(map.get("f.data_date:eq"))) {
			sql = "SELECT count(*) FROM  owl_logger where (1=1) ${condition} ";
		} else {
			sql = "SELECT  count(l.job_id) FROM (select * from owl_logger where (1=1) ${condition} ) l INNER JOIN "
					+ "(SELECT t.job_id,MAX(t.data_date) AS data_date FROM owl_logger t GROUP BY job_id) w ON l.job_id=w.job_id AND (l.data_date=w.data_date OR BEGIN_TIME like '"
					+ jes.utils.DateUtil.getToday() + "%')";
		}
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String  countQueryJobLogger(Map<String,String> map ){
		String sql = "select count(*) from owl_logger  where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
}
