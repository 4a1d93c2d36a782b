/*
 * Builds and runs the SQL context for maintaining zipper (history) tables, in which each row
 * carries ZIP_START_DATE, ZIP_END_DATE, ZIP_PRE_DATE and, optionally, ZIP_NEW_FLAG. updateByDis
 * and updateByOwl read column metadata from the DIS or OWL template tables into uniform maps. They
 * then pass those maps to doZipper, which turns key columns into join clauses, value columns into
 * change-detection clauses, and the remaining columns into insert column and value lists for the
 * ZIPPER_DATA_SCRIPT script. rollBack first asks checkHasDone whether the open rows' largest
 * ZIP_PRE_DATE matches the one-day offset of the requested date, and only then runs
 * ZIPPER_ROLLBACK with key clauses built from the DIS business keys.
 */
package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.sys.SqlScriptExecutor;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.FuncJdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZipperTableService {
    private static final Logger logger = LoggerFactory.getLogger(ZipperTableService.class);
    @Autowired
    private SqlScriptExecutor sqlScriptExecutor;
    private static final String ZIPPER_DATA_SCRIPT = "ZIPPER_DATA_SCRIPT";
    private static final String ZIPPER_ROLLBACK = "ZIPPER_ROLLBACK";
    /**
     * Quoted so it drops into SQL as a string literal; it is the null substitute for string-typed
     * ("S") value columns, while ZERO serves every other type.
     */
    private final static String NAN = "'N/A'";
    private final static String ZERO = "0";
    private final static String ZIP_START_DATE = "ZIP_START_DATE";
    private final static String ZIP_END_DATE = "ZIP_END_DATE";
    private final static String ZIP_PRE_DATE = "ZIP_PRE_DATE";
    private final static String ZIP_NEW_FLAG = "ZIP_NEW_FLAG";
    /**
     * Bookkeeping columns that doZipper leaves out of the copied column list, because it appends
     * their values itself.
     */
    private final static List<String> commonList = ListUtil.makeList(
            new String[]{ZIP_START_DATE, ZIP_END_DATE, ZIP_PRE_DATE, ZIP_NEW_FLAG}
    );

    public void updateByDis(String fromTableSql, String toTableName, String disTemplateId, String newRowDataDateField, String dataDate)
            throws Exception {
        List<Map<String, String>> columnList = getColumnList(disTemplateId, "DIS");
        // The frequency is taken from the first row, which works because each row repeats the
        // joined template's frequency; an empty column list makes get(0) throw before any SQL
        // runs.
        Map<String, String> columnMap = columnList.get(0);
        String freq = columnMap.get("dataFreq");
        doZipper(fromTableSql, toTableName, newRowDataDateField, dataDate, freq, columnList);
    }

    public void updateByOwl(String fromTableSql, String toTableName, String dataTableId, String newRowDataDateField, String dataDate)
            throws Exception {
        List<Map<String, String>> columnList = getColumnList(dataTableId, "OWL");
        Map<String, String> columnMap = columnList.get(0);
        String freq = columnMap.get("dataFreq");
        doZipper(fromTableSql, toTableName, newRowDataDateField, dataDate, freq, columnList);
    }

    //数据回退，在回退前必须进行rollBack的判定，只能允许回退一个周期的数据。即：已拉链表的最大PRE_DATE == 目前要执行的日期的前一天
    public void rollBack(String dataDate, String zipperTableName, String disTemplateId) throws Exception {
        // A false result means the open rows' largest ZIP_PRE_DATE equals the offset date, so the
        // rollback goes ahead; any other result, including no open rows at all, skips it silently.
        boolean result = checkHasDone(dataDate, zipperTableName);
        if (!result) {
            String sql = "select * from dis_template_column where TEMPLATE_ID=? and BUSINESS_KEY='Y'";
            List<Map<String, Object>> columnList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, disTemplateId);
            List<String> mainKeyAliasList = new ArrayList<String>();
            List<String> mainKeyList = new ArrayList<String>();
            StringBuilder mainKeyClauseBuilder = new StringBuilder();
            StringBuilder mainKeyClauseTableName = new StringBuilder();
            for (int i = 0; i < columnList.size(); i++) {
                Map<String, Object> columnMap = columnList.get(i);
                String columnId = (String) columnMap.get("COLUMN_ID");
                columnId = columnId.toUpperCase();
                // Key columns prefixed DIS_ are left out of the rollback keys, so they join
                // neither the concatenated key nor the a/b match clause.
                if (!columnId.startsWith("DIS_")) {
                    mainKeyAliasList.add("a." + columnId);
                    mainKeyList.add(columnId);
                    // The separator is written before every key except the first, e.g. keys ID and
                    // CODE give "a.ID=b.ID and a.CODE=b.CODE".
                    if (mainKeyList.size() > 1) {
                        mainKeyClauseBuilder.append(" and ");
                        mainKeyClauseTableName.append(" and ");
                    }
                    mainKeyClauseBuilder.append("a.").append(columnId).append("=").append("b.").append(columnId);
                    mainKeyClauseTableName.append("fromTable.").append(columnId).append("=").append(zipperTableName).append(".").append(columnId);
                }
            }
            String mainKeyAlisa = FuncJdbcUtil.concat(mainKeyAliasList.toArray(new String[0]));
            String mainKey = FuncJdbcUtil.concat(mainKeyList.toArray(new String[0]));

            Map<String, String> context = new HashMap<String, String>();
            context.put("zipperTableName", zipperTableName);
            context.put("mainKey", mainKey);
            context.put("mainKeyAlisa", mainKeyAlisa);
            context.put("mainKeyClause", mainKeyClauseBuilder.toString());
            context.put("mainKeyClauseTableName", mainKeyClauseTableName.toString());
            context.put("dataDate", dataDate);
            // prevDate is the same one-day offset that checkHasDone compared against, so the
            // script sees the period it verified.
            context.put("prevDate", DateUtil.getOffsetDay(1, dataDate));
            sqlScriptExecutor.exec("OWL", ZIPPER_ROLLBACK, ZIPPER_ROLLBACK, context);
        }
    }


    //获取模板所有的字段

    private List<Map<String, String>> getOwlTemplateColumn(String dataTableId) {
        List<Map<String, String>> columnList = new ArrayList<Map<String, String>>();
        String sql = "select c.TABLE_COLUMN_ID,c.DATA_DATE_COLUMN,c.PRIMARY_KEY,c.VALUE_TYPE,t.FREQUENCY from owl_data_table t join owl_table_column c on t.TABLE_NAME=c.TABLE_NAME where t.TABLE_NAME=?";
        List<Map<String, Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, dataTableId);
        for (Map<String, Object> dataMap : dataList) {
            Map<String, String> columnMap = new HashMap<String, String>();
            columnMap.put("columnId", (String) dataMap.get("TABLE_COLUMN_ID"));
            columnMap.put("isDataDate", (String) dataMap.get("DATA_DATE_COLUMN"));
            columnMap.put("isMainKey", (String) dataMap.get("PRIMARY_KEY"));
            columnMap.put("valueType", (String) dataMap.get("VALUE_TYPE"));
            columnMap.put("dataFreq", (String) dataMap.get("FREQUENCY"));
            columnList.add(columnMap);
        }
        return columnList;
    }

    /**
     * Any owner other than "DIS" falls through to the OWL tables, so both lookups return maps with
     * the same five keys.
     */
    private List<Map<String, String>> getColumnList(String templateId, String templateOwner) {
        List<Map<String, String>> columnList = null;
        if ("DIS".equals(templateOwner)) {
            columnList = getDisTemplateColumn(templateId);
        } else {
            columnList = getOwlTemplateColumn(templateId);
        }
        return columnList;
    }

    private List<Map<String, String>> getDisTemplateColumn(String templateId) {
        List<Map<String, String>> columnList = new ArrayList<Map<String, String>>();
        String sql = "select c.COLUMN_ID,c.DATA_DATE_COLUMN,c.BUSINESS_KEY,c.VALUE_TYPE,t.FREQENCE from dis_template_info t join dis_template_column c on t.TEMPLATE_ID=c.TEMPLATE_ID where t.TEMPLATE_ID=?";
        List<Map<String, Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, templateId);
        for (Map<String, Object> dataMap : dataList) {
            Map<String, String> columnMap = new HashMap<String, String>();
            columnMap.put("columnId", (String) dataMap.get("COLUMN_ID"));
            columnMap.put("isDataDate", (String) dataMap.get("DATA_DATE_COLUMN"));
            columnMap.put("isMainKey", (String) dataMap.get("BUSINESS_KEY"));
            columnMap.put("valueType", (String) dataMap.get("VALUE_TYPE"));
            columnMap.put("dataFreq", (String) dataMap.get("FREQENCE"));
            columnList.add(columnMap);
        }
        return columnList;
    }

    private void doZipper(String fromTableSql, String toTableName, String newRowDataDateField, String dataDate, String freq, List<Map<String, String>> columnList) throws Exception {
        // A value containing a space is treated as a query and parenthesized so the script can use
        // it as a derived table; a bare table name is left unchanged.
        if (fromTableSql.contains(" ")) {
            fromTableSql = "(" + fromTableSql + ")";
        }
        String endDate = DateUtil.getOffsetDay(1, dataDate);
        FrequenceType frequenceType = FrequenceType.getTypeByString(freq);
        // disDataDate is the period date that the template frequency derives from dataDate, and it
        // is stored in each inserted row's DIS_DATA_DATE.
        String disDataDate = Frequence.getInstance(dataDate, frequenceType).getDataDate();    //获取刷新周期


        StringBuilder whereClauseBuilder = new StringBuilder();
        StringBuilder whereClauseTableName = new StringBuilder();
        StringBuilder mainKeyClauseBuilder = new StringBuilder();    //from_join_to主键的连接语句
        StringBuilder mainKeyClauseTableName = new StringBuilder();
        List<String> mainKeyList = new ArrayList<String>();
        List<String> mainKeyAliasList = new ArrayList<String>();
        StringBuilder allCols = new StringBuilder();
        int index1 = 0;
        int index2 = 0;
        boolean hasNewFlag = false;
        for (Map<String, String> columnMap : columnList) {
            String columnId = columnMap.get("columnId").toUpperCase();
            String isDataDate = columnMap.get("isDataDate");
            String isMainKey = columnMap.get("isMainKey");
            String valueType = columnMap.get("valueType");

            // This check comes before the commonList skip, because ZIP_NEW_FLAG is itself a common
            // column and would otherwise never be seen.
            if (ZIP_NEW_FLAG.equals(columnId)) {
                hasNewFlag = true;
            }
            if (commonList.contains(columnId)) {
                continue;    //跳过公共字段
            }
            if ("DIS_DATA_DATE".equals(columnId) || StringUtil.isY(isDataDate)) {
                continue;    //数据日期字段跳过
            }
            // Non-key columns build the change test joined by " or ", so a difference in any
            // single column marks the row as changed. For a numeric AMT it compares
            // FuncJdbcUtil.nvl of fromTable.AMT and toTable.AMT, both with default 0, so nulls on
            // both sides compare equal.
            if (!StringUtil.isY(isMainKey)) {
                if (index1 > 0) {
                    whereClauseBuilder.append(" or ");
                    whereClauseTableName.append(" or ");
                }
                String dv = NAN;
                if (!"S".equals(valueType)) {
                    dv = ZERO;
                }
                whereClauseBuilder.append(FuncJdbcUtil.nvl("fromTable." + columnId, dv)).append(" <> ").append(FuncJdbcUtil.nvl("toTable." + columnId, dv));
                // This variant names the target table directly instead of the toTable alias, for
                // statements in the script that cannot use an alias.
                whereClauseTableName.append(FuncJdbcUtil.nvl("fromTable." + columnId, dv)).append(" <> ").append(FuncJdbcUtil.nvl(toTableName + "." + columnId, dv));
                index1++;
            } else {
                if (index2 > 0) {
                    mainKeyClauseBuilder.append(" and ");
                    mainKeyClauseTableName.append(" and ");
                }
                // Key columns are joined with " and ", so source and target rows match only when
                // every key is equal; a template with no key columns leaves this clause empty.
                mainKeyClauseBuilder.append("fromTable.").append(columnId).append("=").append("toTable.").append(columnId);
                mainKeyClauseTableName.append("fromTable.").append(columnId).append("=").append(toTableName).append(".").append(columnId);
                index2++;
                mainKeyList.add(columnId);
                mainKeyAliasList.add("toTable." + columnId);
            }

            // The trailing comma lets the fixed zipper columns be appended directly, e.g.
            // "ID,AMT," followed by ZIP_START_DATE.
            allCols.append(columnId).append(",");    //包括主键在内的所有字段
        }
        StringBuilder toTableCols = new StringBuilder(allCols);    //插入to_table的字段语句
        // The column order here must match the value order in newValues and oldValues, which is
        // start, end, pre and data date, then the optional flag.
        toTableCols.append(ZIP_START_DATE).append(",").append(ZIP_END_DATE).append(",").append(ZIP_PRE_DATE).append(",").append("DIS_DATA_DATE");

        StringBuilder newValues = new StringBuilder(allCols);
        String dataDateString = "'" + dataDate + "'";
        // Value entries are column names, so they work as select-list expressions; new rows take
        // their start date from newRowDataDateField, falling back to the literal dataDate when
        // that field is null.
        newValues.append(FuncJdbcUtil.nvl(newRowDataDateField, dataDateString)).append(",'").append("9999-12-31").append("','").append(endDate).append("','").append(disDataDate).append("'");
        StringBuilder oldValues = new StringBuilder(allCols);
        // oldValues always starts at the literal dataDate, and apart from the start date and the
        // new flag it matches newValues.
        oldValues.append("'").append(dataDate).append("','").append("9999-12-31").append("','").append(endDate).append("','").append(disDataDate).append("'");
        // The flag column is written only when the template defines it, with 'Y' for new rows and
        // 'N' for old ones, so templates without it still get a valid insert.
        if (hasNewFlag) {
            toTableCols.append(",").append(ZIP_NEW_FLAG);
            newValues.append(",'Y'");
            oldValues.append(",'N'");
        }
        String concatMainKey = FuncJdbcUtil.concat(mainKeyList.toArray(new String[0]));
        String concatMainKeyAlias = FuncJdbcUtil.concat(mainKeyAliasList.toArray(new String[0]));


        Map<String, String> context = new HashMap<String, String>();
        context.put("toTableName", toTableName);
        context.put("endDate", endDate);
        context.put("date", dataDate);
        // The date variables have to be in the context before makeTruthString resolves
        // placeholders in fromTableSql against it.
        context.putAll(DateUtil.getDatadateVars(dataDate));
        context.put("fromTableSql", StringUtil.makeTruthString(fromTableSql, context));
        context.put("mainKeyClause", mainKeyClauseBuilder.toString());
        context.put("mainKeyClauseTableName", mainKeyClauseTableName.toString());
        context.put("concatMainKey", concatMainKey);
        context.put("concatMainKeyAlias", concatMainKeyAlias);
        context.put("whereClause", whereClauseBuilder.toString());
        context.put("whereClauseTableName", whereClauseTableName.toString());
        context.put("toTableCols", toTableCols.toString());
        context.put("newValues", newValues.toString());
        context.put("oldValues", oldValues.toString());
        logger.debug("ZipperTableService.doZipper context:" + StringUtil.jsonFromObject(context));
        sqlScriptExecutor.exec("OWL", ZIPPER_DATA_SCRIPT, ZIPPER_DATA_SCRIPT, context);
    }

    /**
     * 数据回退前，日期判定方法。
     */
    private boolean checkHasDone(String dataDate, String zipperTableName) {
        String prevDate = DateUtil.getOffsetDay(1, dataDate);
        // Only rows whose ZIP_END_DATE is '9999-12-31' are considered; the table name is
        // concatenated into the query rather than bound as a parameter.
        String sql = "select max(ZIP_PRE_DATE) maxPreDate from " + zipperTableName + " where ZIP_END_DATE='9999-12-31'";
        String result = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, String.class);
        //拉链表的最大PRE_DATE等于数据日期的前一天，说明尚可回退。
        if (prevDate.equals(result)) {
            return false;
        }
        return true;
    }

}
