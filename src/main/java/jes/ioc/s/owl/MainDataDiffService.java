/*
 * Compares the record stored with source value MAIN in a template-defined table against rows from
 * other sources that share its business keys; the source of each row is held in the MAIN_DIFF_FROM
 * column. getDiffInfo builds a per-field grid for one record, exportDiffInfo writes the differing
 * MAIN rows to one text file per source, signDiff flags them, and updateDiffValue edits one field
 * of a source row. The SQL is assembled by getDiffSql, makeBatchMainDiffSql, makeSubDiffSqls and
 * getOneSubDiffSql. Each of these queries yields business-key columns plus a 0/1 column f, so
 * their results can be unioned and summed per key.
 */
package jes.ioc.s.owl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.dis2.template.Column;
import jes.dis2.template.Template;
import jes.ioc.s.dis2.TemplateService;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.IOUtil;
import jes.utils.MapUtil;
import jes.utils.ObjectUtils;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

/**
 * 主债数据差异比对服务
 */
@Service
public class MainDataDiffService {

	private final static Logger log = LoggerFactory.getLogger(MainDataDiffService.class);

	@Autowired
	private TemplateService templateService;
	@Autowired
	private DictionaryService dictionaryService;

	/**
	 * 业务区数据来源标志
	 */
	private final static String MAIN_DIFF_FROM = "MAIN_DIFF_FROM";
	/**
	 * 主债标志值
	 */
	private final static String MAIN_DIFF_VALUE = "MAIN";
	/**
	 * 差异标志
	 */
	private final static String MAIN_DIFF_FLAG = "MAIN_DIFF_FLAG";
	
	/**
	 * Keys of each row map in the "datas" list returned by getDiffInfo: column id, display name,
	 * whether the values differ, and whether the column is a sub-list column.
	 */
	private final static String FIELDID = "FIELD_ID";
	private final static String FIELDNAME = "FIELD_NAME";
	private final static String FIELDDIFF = "FIELD_DIFF";
	private final static String FIELDSUB = "FIELD_SUB";
	/**
	 * Column in sub-tables that links a sub row to the main table's sub-list column; it is never
	 * shown or compared.
	 */
	private final static String SUBLISTKEY = "SUBLIST_KEY";

	/**
	 * 根据主债记录取得与子债记录的差异
	 */
	public Map<String, Object> getDiffInfo(Map<String, Object> record) {

		// The record must carry DIS_TEMPLATE_ID plus the values of its business-key columns, which
		// are used below as query arguments.
		String templateId = (String) record.get("DIS_TEMPLATE_ID");
		Template template = templateService.getTemplate(templateId);
		String mainTableName = template.getTableName().toLowerCase();
		List<Column> bkColList = template.getBussinessKeyList();
		List<String> bkStrList = new LinkedList<String>();
		List<Column> columnList = template.getColumnList();
		Map<String, Object> dataDict = new HashMap<String, Object>();

		// Each dictionary entry gives "key", the source value stored in MAIN_DIFF_FROM and also
		// used as a data field name, and "value", the display text.
		List<Map<String, String>> mainDiffFromList = dictionaryService.getDictListFromCache("MAIN_DIFF_FROM");// 取得字典
		List<String> showFields = new LinkedList<String>();
		List<Map<String, String>> showColumns = new LinkedList<Map<String, String>>();
		List<Map<String, Object>> showDatas = new LinkedList<Map<String, Object>>();
		
		// 构建显示列ID、名字
		showFields.add(FIELDID);
		showFields.add(FIELDNAME);
		showFields.add(FIELDDIFF);
		showFields.add(FIELDSUB);
		for (Map<String, String> from : mainDiffFromList) {
			String fieldId = from.get("key");
			String fieldName = from.get("value");
			showFields.add(fieldId);
			showColumns.add(MapUtil.mapAnyString(new String[] { "text",
					fieldName, "dataIndex", fieldId }));
		}

		StringBuilder querySql = new StringBuilder();
		querySql.append("select ");
		for (int i = 0; i < columnList.size(); i++) {// 构建查询sql,取所有列
			Column column = columnList.get(i);
			String colId = column.getColumnId();
			if (SUBLISTKEY.equals(colId)) {
				continue;// 跳过隐藏的SUBLIST_KEY字段
			}
			// One showDatas entry is added for every selected column, so an empty list means this
			// is the first column and needs no leading comma.
			if (showDatas.isEmpty()) {
				querySql.append(colId);
			} else {
				querySql.append(",").append(colId);
			}
			// 增加需要显示数据对象
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(FIELDID, colId);
			map.put(FIELDNAME, column.getColumnName());
			map.put(FIELDSUB, false);
			showDatas.add(map);
			// 加载列的字典
			if ("combo".equals(column.getItemType())
					&& StringUtil.isNotBlank(column.getItemTypeArguments())) {
				Map<String, Map<String, String>> dictMap = dictionaryService
						.getDictMapFromCache(column.getItemTypeArguments());
				dataDict.put(colId, dictMap);
			}
		}
		// "where 1=1" lets every key condition below start with " and".
		querySql.append(" from " + mainTableName + " where 1=1 ");

		Map<String, String> mainWhere = new HashMap<String, String>();
		List<Object> queryArgs = new LinkedList<Object>();
		// DIS_ keys and MAIN_DIFF_FROM are left out so the query returns the row of every source
		// for this business key; mainWhere keeps the same values for the literal sub-table query.
		for (Column col : bkColList) {// 构建查询sql,取关键字，主债标识
			String colId = col.getColumnId();
			if (colId.startsWith("DIS_")) {
				continue;// 过滤掉DIS_开头的关键字
			}
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			querySql.append(" and " + colId + "=?");
			queryArgs.add(record.get(colId));
			mainWhere.put(colId, (String) record.get(colId));
			bkStrList.add(colId);
		}

		// 取得数据
		List<Map<String, Object>> diffDatas = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(querySql.toString(), queryArgs.toArray());
		/**
		 *  处理结果数据，按列顺序将各来源的值放入对应的显示数据对象
		 */
		for (Map<String, Object> dd : diffDatas) {// 将子债的数据放入主债对应列位置
			// The i-th value of each result row goes into the i-th showDatas entry under that
			// row's source key. This relies on the row map keeping the select-list order, which
			// matches the order of showDatas. Example: select A,B with source X giving A=1,B=2
			// sets showDatas[0].X=1 and showDatas[1].X=2.
			String from = (String) dd.get(MAIN_DIFF_FROM);
			int i = 0;
			for (Map.Entry<String, Object> entry : dd.entrySet()) {
				showDatas.get(i).put(from, entry.getValue());
				i++;
			}
		}
		
		/**
		 *  计算列数据的差异
		 */
		for (Iterator<Map<String, Object>> it = showDatas.iterator(); it.hasNext();) {
			Map<String, Object> data = it.next();
			String colId = (String) data.get(FIELDID);
			Column column = template.getColumn(colId);// 从模板取得该字段
			if(MAIN_DIFF_FROM.equals(colId) || MAIN_DIFF_FLAG.equals(colId)){ // 过滤掉签收标志和业务区标志
				it.remove();
			}else if (column.isSublistColumn()) {// 子表情况下
				// For a sub-list column, the f flags of this column's sub-row comparison are
				// summed for this record only, since mainWhere limits the inner query. A sum above
				// zero means at least one sub row differs, and an empty result counts as no
				// difference.
				StringBuilder subDiffSumSql = new StringBuilder("select sum(f) NUM ");
				String subDiffSql = makeSubDiffSqls(columnList, mainTableName,
						bkColList, column, mainWhere,"<>'"+MAIN_DIFF_VALUE+"' ").get(0);

				subDiffSumSql.append(" from ( ");
				subDiffSumSql.append(subDiffSql);
				subDiffSumSql.append(" ) a group by ");
				subDiffSumSql.append(StringUtil.collectionToDelimitedString(
						bkStrList, ","));
				// 取得对应的子表的差异数据条数
				List<Integer> diff = JdbcSupportDAO.getJdbcTemplate().queryForList(
						subDiffSumSql.toString(), Integer.class);

				data.put(FIELDDIFF, diff.isEmpty() ? false : diff.get(0) > 0);
				data.put(FIELDSUB, true);
				// Lets the caller open the sub-template that holds this column's detail rows.
				data.put("SUB_TEMPLATE_ID", column.getItemTypeArguments());
				continue;
			} else {// 普通列情况下
				// A plain column differs when the value of any non-MAIN source is not equal, by
				// ObjectUtils.equals, to the MAIN value. Example: MAIN=5, X=5, Y=6 gives true.
				Object mainValue = data.get(MAIN_DIFF_VALUE);
				boolean isDiff = false;
				for (Map<String, String> from : mainDiffFromList) {
					String dicColId = from.get("key");
					if (MAIN_DIFF_VALUE.equals(dicColId)) {
						continue;
					}
					Object subValue = data.get(dicColId);
					if (!ObjectUtils.equals(mainValue, subValue)) {
						isDiff = true;
					}
				}
				data.put(FIELDDIFF, isDiff);
			}
		}
		
		// "fields" lists the data keys, "columns" holds one grid column per source, and "dataDict"
		// holds the combo dictionaries.
		return MapUtil.mapAnything(new Object[]{
				"fields", showFields,
				"columns",showColumns,
				"datas", showDatas,
				"dataDict", dataDict,
				"dataField", null});

	}

	/**
	 * 导出数据差异信息
	 */
	public void exportDiffInfo(String exportPath,String templateId,String dataDate) {
		List<Map<String, String>> mainDiffFromList = dictionaryService.getDictListFromCache("MAIN_DIFF_FROM");// 取得字典
		Template template = templateService.getTemplate(templateId);// 根据模板id取得自定义信息对象
		String mainTableName = template.getTableName().toLowerCase();
		List<Column> bkColList = template.getBussinessKeyList();
		List<String> bkStrList = new LinkedList<String>();
		List<Column> columnList = template.getColumnList();
		// Same key filter as getDiffInfo: the DIS_ keys and MAIN_DIFF_FROM are excluded from the
		// join and group-by keys.
		for (Column col : bkColList) {// 构建查询sql,取关键字，主债标识
			String colId = col.getColumnId();
			if (colId.startsWith("DIS_")) {
				continue;// 过滤掉DIS_开头的关键字
			}
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			bkStrList.add(colId);
		}
		// The separator is read from config with "|" as the default; it is unescaped, so a
		// configured "\t" becomes a tab.
		String colSeparator = StringUtil.unescapeJava(JesConfig.getConfigValue("AMLI.REPORT_COL_SEPARATOR", "|"));

		// One export file is produced per non-MAIN source.
		for(Map<String, String> from: mainDiffFromList){
			String dataFrom = from.get("key");
			if(MAIN_DIFF_VALUE.equals(dataFrom)){
				continue;
			}
			// The diffFrom condition "='<source>' " limits the comparison to this single source.
			StringBuilder diffSql = getDiffSql(mainTableName, bkColList, bkStrList, columnList,"='"+dataFrom+"' ");
			StringBuilder selectDiffSql = new StringBuilder();// 校验数据是否差异
			// Selects full MAIN rows whose business keys appear in the diff result. Example: with
			// keys ORG_ID and CUST_NO the correlation is " a.ORG_ID=b.ORG_ID and
			// a.CUST_NO=b.CUST_NO".
			selectDiffSql.append("select * from "+mainTableName+" a ");
			selectDiffSql.append(" where "+MAIN_DIFF_FROM+"='"+MAIN_DIFF_VALUE+"' and exists (select 1 from ( ");
			selectDiffSql.append(diffSql);
			selectDiffSql.append(" ) b where ");
			boolean firstKey = true;
			for(String colId : bkStrList){
				if (!firstKey) {
					selectDiffSql.append(" and");
				}
				selectDiffSql.append(" a."+colId+"=b."+colId);
				firstKey = false;
			}
			selectDiffSql.append(")");
			
			//构造缓冲对象
			final BufferedWriter writer = getWriter(exportPath, templateId, dataDate, dataFrom);
			final ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();
			
			try {
				JdbcSupportDAO.getJdbcTemplate().query(new PreparedStatementCreator() {
				
					@Override
					public PreparedStatement createPreparedStatement(Connection con)
							throws SQLException {
	                    // A forward-only, read-only statement with a fetch size streams rows in
	                    // batches instead of loading them all; the batch is 500 on MySQL and 1000
	                    // otherwise.
	                    PreparedStatement ps = con.prepareStatement(selectDiffSql.toString(),
	                            ResultSet.TYPE_FORWARD_ONLY,
	                            ResultSet.CONCUR_READ_ONLY);
						if (JdbcSupportDAO.getDbType().equals(DBType.mysql)) {
	                        ps.setFetchSize(500);
	                    } else {
	                        ps.setFetchSize(1000);
	                    }
	                    return ps;
					}
				}, new ResultSetExtractor<Long>() {
					@Override
					public Long extractData(ResultSet rs) throws SQLException {
						long rowCount = 0L;
						try {
							// Every value, the last one included, is followed by the separator,
							// and each row ends with a newline.
							while (rs.next()) {
								rowCount++;
								Map<String, Object> record = rowMapper.mapRow(rs, 0);
								for(Object value : record.values()){
									writer.write(StringUtil.convertToStr(value));
									writer.write(colSeparator);
								}
								writer.newLine();
							}
							writer.flush();
						} catch (IOException e) {
							log.error("错误",e);
							// extractData may only throw SQLException, so the IOException is
							// wrapped unchecked.
							throw new UncheckedIOException(e);
						}
						return rowCount;
					}
				});
			} finally {
				// The writer is closed even when the query or a write fails.
				IOUtil.closeQuietly(writer);
			}
		}
	}

	/**
	 * 获取文件输出流,文件名为dataFrom_dataDate_templateId.txt
	 */
	private BufferedWriter getWriter(String exportPath, String templateId, String dataDate, String dataFrom){
		// Example: exportPath "/tmp", dataFrom "A", dataDate "D" and templateId "T" give
		// "/tmp/A_D_T.txt".
		String fileName = dataFrom+"_"+dataDate+"_"+templateId;
		if (!exportPath.endsWith("/")) {
			exportPath += "/";
		}
		File csvFile = new File(exportPath + fileName+".txt");// 创建导出文件
			try {
				csvFile.createNewFile();
				// The encoding comes from config and defaults to UTF-8; if creating the file
				// fails, the error is logged and null is returned.
				return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile), JesConfig.getConfigValue("OWL.MAIN_DATA_DIFF_FILE_CODE", "UTF-8")));
			} catch (Exception e) {
				log.error("错误",e);
			}
		return null;
	}

	/**
	 * 根据模板ID标记存在差异的主债数据
	 */
	public void signDiff(String templateId) {
		Template template = templateService.getTemplate(templateId);// 根据模板id取得自定义信息对象
		String mainTableName = template.getTableName().toLowerCase();
		List<Column> bkColList = template.getBussinessKeyList();
		List<String> bkStrList = new LinkedList<String>();
		List<Column> columnList = template.getColumnList();
		for (Column col : bkColList) {// 构建查询sql,取关键字，主债标识
			String colId = col.getColumnId();
			if (colId.startsWith("DIS_")) {
				continue;// 过滤掉DIS_开头的关键字
			}
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			bkStrList.add(colId);
		}

		// "<>'MAIN'" compares MAIN against all other sources at once. The update sets
		// MAIN_DIFF_FLAG='Y' and DIS_STEP_ID='fill' only on MAIN rows whose keys appear in the
		// diff, and it leaves other rows unchanged.
		StringBuilder allDiffSql = getDiffSql(mainTableName, bkColList, bkStrList, columnList,"<>'"+MAIN_DIFF_VALUE+"' ");
		// 签收差异
		StringBuilder updateDiffSql = new StringBuilder();
		updateDiffSql.append(new StringBuilder()
				.append("update ")
				.append(mainTableName)
				.append(" a set ")
				.append(MAIN_DIFF_FLAG)
				.append("='Y',DIS_STEP_ID='fill' ").toString());
		updateDiffSql.append(" where "+MAIN_DIFF_FROM+"='"+MAIN_DIFF_VALUE+"' and exists (select 1 from ( ");
		updateDiffSql.append(allDiffSql);
		updateDiffSql.append(" ) b where ");
		boolean firstKey = true;
		for(String colId : bkStrList){
			if (!firstKey) {
				updateDiffSql.append(" and");
			}
			updateDiffSql.append(" a."+colId+"=b."+colId);
			firstKey = false;
		}
		updateDiffSql.append(")");
		JdbcSupportDAO.getJdbcTemplate().update(updateDiffSql.toString());
	}
	
	/**
	 * 构建查询子债与主债差异的sql
	 */
	private StringBuilder getDiffSql(String mainTableName,
			List<Column> bkColList, List<String> bkStrList,
			List<Column> columnList, String diffFrom) {
		// Unions the main-column comparison with one comparison per sub-list column, groups by
		// business key and keeps the keys whose f sum is positive. Every unioned query must output
		// the key columns in the same order, followed by f.
		StringBuilder allDiffSql = new StringBuilder();
		allDiffSql.append("select ");
		allDiffSql.append(StringUtil.collectionToDelimitedString(bkStrList, ","));
		allDiffSql.append(" from ( ");
		// 构建主债数据的比较结果
		String mainDiffSql = makeBatchMainDiffSql(mainTableName, bkColList, columnList,diffFrom);
		allDiffSql.append(mainDiffSql);
		// 构建子表数据的比较结果
		List<String> subDiffSqlList = makeSubDiffSqls(columnList, mainTableName, bkColList,diffFrom);
		for (String subDiffSql : subDiffSqlList) {
			allDiffSql.append(" union all ");
			allDiffSql.append(subDiffSql);
		}
		allDiffSql.append(" ) a group by ");
		allDiffSql.append(StringUtil.collectionToDelimitedString(bkStrList,","));
		allDiffSql.append(" having sum(f)>0");
		return allDiffSql;
	}

	/**
	 * 构造主债记录与子债记录比对的sql	 
	 */
	private String makeBatchMainDiffSql(String mainTableName,List<Column> bussiKeyList, 
			List<Column> columnList, String diffFrom) {

		// m is the MAIN row and s is a row from the sources matched by diffFrom, left-joined on
		// the business keys.
		StringBuilder mainDiffSql = new StringBuilder();
		mainDiffSql.append("select ");
		
		for (Column col : bussiKeyList) { // 取主关键字
			String colId = col.getColumnId();
			if (colId.startsWith("DIS_")) {
				continue;// 过滤掉DIS_开头的关键字
			}
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			mainDiffSql.append(" m." + col.getColumnId() + ", ");
		}
		mainDiffSql.append(" case ");
		for (Column col : columnList) {// 取所有列的差异
			String colId = col.getColumnId();
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			if (MAIN_DIFF_FLAG.equals(colId)) {
				continue;
			}
			if (col.isSublistColumn()) {// 存在子表列
				continue;
			}
			// nvl maps null to '^', so two nulls compare equal while null against a value differs.
			// The case yields 1 on the first differing column, and a missing s row makes every
			// non-null MAIN column differ.
			mainDiffSql.append(" when nvl(m." + colId + ",'^')<>nvl(s." + colId
					+ ",'^') then 1 ");
		}
		mainDiffSql.append(" else 0 end as f ");
		mainDiffSql.append(" from " + mainTableName + " m ");
		mainDiffSql.append(" left join " + mainTableName + " s on ");
		// Unlike the select list, the join uses every business key except MAIN_DIFF_FROM,
		// including the DIS_ ones.
		for (int i = 0; i < bussiKeyList.size(); i++) {
			String colId = bussiKeyList.get(i).getColumnId();
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			mainDiffSql.append(" s." + colId + "=m." + colId + " and ");
		}
		// diffFrom is appended as raw SQL text, for example "<>'MAIN' " or "='X' ".
		mainDiffSql.append(" s." + MAIN_DIFF_FROM+diffFrom);
		mainDiffSql.append(" where m." + MAIN_DIFF_FROM + "='" + MAIN_DIFF_VALUE + "' ");

		return mainDiffSql.toString();
	}

	/**
	 * Builds one query per sub-list column with no restriction to a single record.
	 */
	private List<String> makeSubDiffSqls(List<Column> columnList,
			String mainTableName, List<Column> bussiKeyList, String diffFrom) {
		return makeSubDiffSqls(columnList, mainTableName, bussiKeyList, null,
				null, diffFrom);
	}

	/**
	 * 构造查询主债、子债数据是否存在差异的sql
	 */
	private List<String> makeSubDiffSqls(List<Column> columnList,
			String mainTableName, List<Column> bussiKeyList, Column column,
			Map<String, String> mainWhere, String diffFrom) {
		List<String> subDiffSqlList = new LinkedList<String>();

		// Main columns are aliased M_<id> so they cannot clash with the S_<id> sub-table aliases;
		// deleteCharAt drops the leading comma and requires a non-empty column list.
		StringBuilder mainFiledsSb = new StringBuilder();
		for (Column col : columnList) {
			String colId = col.getColumnId();
			mainFiledsSb.append(",m." + colId + " as M_" + colId);
		}
		mainFiledsSb.deleteCharAt(0);

		// A null column builds a query for every sub-list column; otherwise only the given column
		// is built.
		if (column == null) {
			for (Column col : columnList) {
				if (col.isSublistColumn()) {
					subDiffSqlList.add(getOneSubDiffSql(col, mainTableName,
							bussiKeyList, mainFiledsSb.toString(), mainWhere,
							diffFrom));
				}
			}
		} else {
			subDiffSqlList.add(getOneSubDiffSql(column, mainTableName,
					bussiKeyList, mainFiledsSb.toString(), mainWhere, diffFrom));
		}

		return subDiffSqlList;
	}

	private String getOneSubDiffSql(Column column, String mainTableName,
			List<Column> bussiKeyList, String mainFileds,
			Map<String, String> mainWhere, String diffFrom) {
		String subTemplateId = column.getItemTypeArguments();
		// 取得子债模板对应的表名
		StringBuilder subDiffSql = new StringBuilder();// 子债跟主债比较结果
		// Without a sub-template id, an empty string is returned.
		if (StringUtil.isNotBlank(subTemplateId)) {
			Template subTempalte = templateService.getTemplate(subTemplateId);// 数据子表模板
			String subTableName = subTempalte.getTableName().toLowerCase();// 子表数据表
			List<Column> subcolList = subTempalte.getColumnList();// 子表列信息
			List<Column> subBussiKeyList = subTempalte.getBussinessKeyList();

			String releSubColumnId = column.getColumnId();

			StringBuilder subFiledsSb = new StringBuilder();

			subDiffSql.append("select ");
			// Keys are renamed back from M_<id> to <id> so this output lines up with
			// makeBatchMainDiffSql in the union.
			for (Column col : bussiKeyList) {
				String colId = col.getColumnId();
				if (colId.startsWith("DIS_")) {
					continue;// 过滤掉DIS_开头的关键字
				}
				if (MAIN_DIFF_FROM.equals(colId)) {
					continue;
				}
				subDiffSql.append(" m.M_" + col.getColumnId() + " as "
						+ col.getColumnId() + ", ");
			}
			subDiffSql.append(" case ");
			for (Column col : subcolList) {
				String colId = col.getColumnId();
				if (SUBLISTKEY.equals(colId)) {
					continue;// 过滤掉隐藏的SUBLIST_KEY字段
				}
				if (MAIN_DIFF_FROM.equals(colId)) {
					continue;
				}
				if (MAIN_DIFF_FLAG.equals(colId)) {
					continue;
				}
				subDiffSql.append(" when nvl(m.S_" + colId + ",'^')<>nvl(s.S_"
						+ colId + ",'^') then 1 ");
				subFiledsSb.append(",s." + colId + " as S_" + colId);
			}
			subFiledsSb.deleteCharAt(0);

			subDiffSql.append(" else 0 end as f ");

			subDiffSql.append(" from ( ");
			// m side: MAIN rows joined to their sub rows through the main sub-list column =
			// SUBLIST_KEY.
			subDiffSql.append(new StringBuilder()
					.append(" select ")
					.append(mainFileds)
					.append(",")
					.append(subFiledsSb)
					.append(" from ")
					.append(mainTableName)
					.append(" m inner join ")
					.append(subTableName)
					.append(" s on m.")
					.append(releSubColumnId)
					.append("=s.")
					.append(SUBLISTKEY)
					.append(" where m.")
					.append(MAIN_DIFF_FROM)
					.append("='")
					.append(MAIN_DIFF_VALUE)
					.append("'").toString());
			// mainWhere narrows to one record; its values are embedded as quoted literals with
			// single quotes doubled.
			if (mainWhere != null) {
				for (Map.Entry<String, String> entry : mainWhere.entrySet()) {
					subDiffSql.append("and m." + entry.getKey() + "='"
							+ escapeSqlValue(entry.getValue()) + "'");
				}
			}

			subDiffSql.append(" ) m ");
			// s side: the same join for the sources matched by diffFrom. The left join leaves s
			// columns null when a MAIN sub row has no counterpart, so that row counts as a
			// difference.
			subDiffSql.append(" left join ( ");
			subDiffSql.append(new StringBuilder()
					.append(" select ")
					.append(mainFileds)
					.append(",")
					.append(subFiledsSb)
					.append(" from ")
					.append(mainTableName)
					.append(" m inner join ")
					.append(subTableName)
					.append(" s on m.")
					.append(releSubColumnId)
					.append("=s.")
					.append(SUBLISTKEY)
					.append(" where m.")
					.append(MAIN_DIFF_FROM)
					.append(diffFrom).toString());
			subDiffSql.append(" ) s on ");
			boolean firstKey = true;
			// Sub rows are matched on the sub-template's non-DIS_ business keys through their S_
			// aliases.
			for (int i = 0; i < subBussiKeyList.size(); i++) {
				String colId = subBussiKeyList.get(i).getColumnId();
				if (colId.startsWith("DIS_")) {
					continue;// 过滤掉DIS_开头的关键字
				}
				if (!firstKey) {
					subDiffSql.append(" and ");
				}
				subDiffSql.append(" s.S_" + colId + "=m.S_" + colId);
				firstKey = false;
			}
		}
		return subDiffSql.toString();
	}

	/**
	 * 更新差异数据
	 * @param mainData 表头信息
	 * @param diffFrom 来源信息
	 * @param fieldId 字段ID
	 * @param fieldValue 字段值
	 */
	public ResultMsg updateDiffValue(Map<String, Object> mainData,
			String diffFrom, String fieldId, String fieldValue) {
		String templateId = (String) mainData.get("DIS_TEMPLATE_ID");
		// 取得主债模板对应的表名
		Template template = templateService.getTemplate(templateId);
		String mainTableName = template.getTableName().toLowerCase();
		List<Column> bkColList = template.getBussinessKeyList();
		String updateColumnId = null;
		// Only a column id found in the template is placed into the SQL text; an unknown fieldId
		// throws IllegalArgumentException.
		for (Column col : template.getColumnList()) {
			if (col.getColumnId() != null && col.getColumnId().equals(fieldId)) {
				updateColumnId = col.getColumnId();
				break;
			}
		}
		if (updateColumnId == null) {
			throw new IllegalArgumentException("Unknown field: " + fieldId);
		}

		// 构建更新sql
		StringBuilder updateSql = new StringBuilder();
		List<Object> updateArgs = new LinkedList<Object>();
		updateSql.append("UPDATE "+mainTableName+" SET "+updateColumnId+" = ?");
		updateArgs.add(fieldValue);
		// The value, the source and every key are bound as parameters. The update targets the
		// diffFrom source's row with the same business keys, and success is returned whatever the
		// row count.
		updateSql.append(" where " + MAIN_DIFF_FROM + "=?");
		updateArgs.add(diffFrom);
		for (Column col : bkColList) {
			String colId = col.getColumnId();
			if (colId.startsWith("DIS_")) {
				continue;// 过滤掉DIS_开头的关键字
			}
			if (MAIN_DIFF_FROM.equals(colId)) {
				continue;
			}
			updateSql.append(" and " + colId + "=?");
			updateArgs.add(mainData.get(colId));
		}

		JdbcSupportDAO.getJdbcTemplate().update(updateSql.toString(), updateArgs.toArray());

		return ResultMsg.getSuccessOnly();
	}

	/**
	 * 转义sql字符串常量中的单引号
	 */
	private static String escapeSqlValue(String value) {
		// Doubles single quotes for use inside a SQL literal, for example O'Neil becomes O''Neil;
		// null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
