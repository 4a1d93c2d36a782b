/*
 * Refreshes a full table from a fill source by filling placeholders for one of two SQL scripts and
 * handing them to the script executor under the "OWL" group. A template, looked up by id, supplies
 * business-key columns, which become join conditions, and all columns, which become a select list
 * and a column list. For each column, its V1 setting chooses a merge expression. fullUpdate works
 * out the previous period's query from the frequency and passes it to fullUpdateCombine, while
 * fullUpdateRemove builds key lists for the removal script instead.
 */
package jes.ioc.s.owl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dis2.template.Column;
import jes.dis2.template.Template;
import jes.exception.JesRuntimeException;
import jes.ioc.s.dis2.TemplateService;
import jes.ioc.s.sys.SqlScriptExecutor;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.FuncJdbcUtil;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataInheritService {
    private static final Logger logger = LoggerFactory.getLogger(DataInheritService.class);

    @Autowired
    private TemplateService templateService;
    @Autowired
    private SqlScriptExecutor sqlScriptExecutor;

    /**
     * Script ids passed to the executor, once as the group entry and once as the script entry.
     */
    private static final String DATA_INHERIT_SCRIPT = "DATA_INHERIT_SCRIPT";
    private static final String DATA_REMOVE_SCRIPT = "DATA_REMOVE_SCRIPT";
    /**
     * Quoted SQL literal used as the null default for string columns inside nvl expressions.
     */
    private static final String NAN = "'N/A'";

    /**
     * 以上一期数据作为旧表，调用合并表方式更新
     */
    public void fullUpdate(String fromTableName, String fillTableSql, String fullTableName, String disTemplateId, String dataDate, String fromFreq) throws Exception {
        FrequenceType type = FrequenceType.getTypeByString(fromFreq);
        /**
         * 上一期
         */
        String lastDataDate = Frequence.getInstance(dataDate, type).prev().getDataDate();
        // The previous period's date is put into the query as a literal, so the old side reads
        // only that one period's rows from the same source table.
        String lastPeriodSql = "select * from " + fromTableName + " where data_date='" + lastDataDate + "'";
        // The bare table name is passed as the new source, while the old side is a query
        // containing spaces, so fullUpdateCombine wraps it in parentheses.
        fullUpdateCombine(fromTableName, lastPeriodSql, fillTableSql, fullTableName, disTemplateId, dataDate);
    }

    /**
     * 合并表
     */
    public void fullUpdateCombine(String fromTableNew, String fromTableOld, String fillTableSql, String fullTableName, String disTemplateId, String dataDate
    ) throws Exception {

        // Any argument containing a space is treated as a query and wrapped so it can act as a
        // derived table, e.g. "select * from t" becomes "(select * from t)", while a bare name
        // such as "T_X" stays unchanged.
        if (fillTableSql.contains(" ")) {
            fillTableSql = "(" + fillTableSql + ")";
        }
        if (fromTableNew.contains(" ")) {
            fromTableNew = "(" + fromTableNew + ")";
        }
        if (fromTableOld.contains(" ")) {
            fromTableOld = "(" + fromTableOld + ")";
        }
        String fromTableName = fromTableNew;
        String lastPeriodSql = fromTableOld;

        // 全量表字段
        List<String> fullFields = getTableFields(fullTableName);

        Template template = templateService.getTemplate(disTemplateId);
        // A missing template stops the method before any SQL runs.
        if (template == null) {
            logger.error("请配置ID为[{}]的模板", disTemplateId);
            throw new JesRuntimeException("请配置ID为[" + disTemplateId + "]的模板");
        }
        StringBuilder currJoinCondition = new StringBuilder();
        StringBuilder lastJoinCondition = new StringBuilder();
        StringBuilder strategyColumns = new StringBuilder();
        StringBuilder templateColumns = new StringBuilder();
        List<Column> columnList = template.getColumnList();

        // Counts the keys already appended so " and " goes only between conditions; if no column
        // qualifies, both join strings stay empty.
        int index = 0;
        for (Column column : columnList) {
            String columnId = column.getColumnId().toUpperCase();
            if (!StringUtil.isY(column.getBusinessKey())) {
                continue;
            }

            // Generated DIS_ columns and the data-date column are left out of the key match.
            if (columnId.startsWith("DIS_") || column.dataDateColumn()) {
                continue;
            }
            if (index > 0) {
                currJoinCondition.append(" and ");
                lastJoinCondition.append(" and ");
            }
            // With keys A and B this yields "fc.A=fillTable.A and fc.B=fillTable.B" and "fl.A=fc.A
            // and fl.B=fc.B"; the aliases fc, fillTable and fl must match those the script
            // declares.
            currJoinCondition.append("fc.").append(columnId).append("=").append("fillTable.").append(columnId);
            lastJoinCondition.append("fl.").append(columnId).append("=").append("fc.").append(columnId);
            index++;
        }
        List<Column> allColumnList = template.getAllColumnList();

        int index2 = 0;
        for (Column column : allColumnList) {

            String columnId = column.getColumnId().toUpperCase();
            // Uses contains, not startsWith as in the key loop, so a column with DIS_ anywhere in
            // its name is skipped.
            if (columnId.contains("DIS_")) {
                continue;
            }
            if (column.isSublistColumn()) {
                continue;
            }
            if(columnId.toUpperCase().endsWith("_KEY")){
                continue;
            }

            String valueType = column.getValueType();
            // String columns (value type "S") default to 'N/A', and every other type, including a
            // null type, defaults to 0.
            String dv = NAN;
            if (!"S".equals(valueType)) {
                dv = "0";
            }
            // index2 counts only the columns that were kept, so the commas stay correct when
            // columns are skipped.
            if (fullFields.contains(columnId)) {
                if (index2 > 0) {
                    strategyColumns.append(",");
                    templateColumns.append(",");
                }
                String strategyConfig = column.getV1();
                // A blank or R_ONLY setting copies the fill value straight through.
                if (StringUtil.isBlank(strategyConfig) || "R_ONLY".equals(strategyConfig)) {
                    strategyColumns.append("fillTable.").append(columnId);
                }else{
                    String subSql = getSqlUseStrategy(columnId,strategyConfig, dv);
                    strategyColumns.append(subSql);
                }
                // templateColumns and strategyColumns grow in the same order, so their entries
                // pair up by position.
                templateColumns.append(columnId);
                index2++;
            }
        }
        Map<String, String> context = new HashMap<>();
        context.put("fullTableName", fullTableName);
        context.put("fromTableName", fromTableName);
        context.put("dataDate", dataDate);
        context.put("date", dataDate);
        // The fill query's placeholders are resolved only against the entries put so far, so those
        // four entries must be added before this line.
        context.put("fillTableSql", StringUtil.makeTruthString(fillTableSql, context));
        context.put("currJoinCondition", currJoinCondition.toString());
        context.put("strategyColumns", strategyColumns.toString());
        context.put("templateColumns", templateColumns.toString());
        // The old-period query is passed without placeholder resolution.
        context.put("lastPeriodSql", lastPeriodSql);
        context.put("lastJoinCondition", lastJoinCondition.toString());

        sqlScriptExecutor.exec("OWL", DATA_INHERIT_SCRIPT, DATA_INHERIT_SCRIPT, context);
    }

    /**
     * 直接移除的方式
     */
    public void fullUpdateRemove(String fromTableSql, String fromTableHisSql, String fillTableSql, String fullTableName, String disTemplateId, String dataDate
    ) throws Exception {
        // Wraps queries the same way as in fullUpdateCombine.
        if (fromTableSql.contains(" ")) {
            fromTableSql = "(" + fromTableSql + ")";
        }
        if (fromTableHisSql.contains(" ")) {
            fromTableHisSql = "(" + fromTableHisSql + ")";
        }
        if (fillTableSql.contains(" ")) {
            fillTableSql = "(" + fillTableSql + ")";
        }
        Template template = templateService.getTemplate(disTemplateId);
        if (template == null) {
            logger.error("请配置ID为[{}]的模板", disTemplateId);
            throw new JesRuntimeException("请配置ID为[" + disTemplateId + "]的模板");
        }
        List<Column> columnList = template.getColumnList();

        // A single loop builds five parallel strings; with keys A, B and table T it gives
        // "fc.A=contactTable.A and fc.B=contactTable.B", "T.A=delTable.A and T.B=delTable.B",
        // "fillTable.A=fl.A and fillTable.B=fl.B", "fillTable.A,fillTable.B" and
        // "contactTable.A,contactTable.B".
        int index = 0;
        StringBuilder contactTableMainKey = new StringBuilder();
        StringBuilder delTableMainKey = new StringBuilder();
        StringBuilder tableNameMainKey = new StringBuilder();
        StringBuilder fillTableMainKeyStr = new StringBuilder();
        StringBuilder contactTableMainKeyStr = new StringBuilder();
        for (Column column : columnList) {
            String columnId = column.getColumnId().toUpperCase();
            if (!StringUtil.isY(column.getBusinessKey())) {
                continue;
            }

            if (columnId.startsWith("DIS_") || column.dataDateColumn()) {
                continue;
            }
            if (index > 0) {
                contactTableMainKey.append(" and ");
                delTableMainKey.append(" and ");
                tableNameMainKey.append(" and ");
                fillTableMainKeyStr.append(",");
                contactTableMainKeyStr.append(",");
            }
            contactTableMainKey.append("fc.").append(columnId).append("=").append("contactTable.").append(columnId);
            delTableMainKey.append(fullTableName).append(".").append(columnId).append("=").append("delTable.").append(columnId);
            tableNameMainKey.append("fillTable.").append(columnId).append("=").append("fl.").append(columnId);
            fillTableMainKeyStr.append("fillTable.").append(columnId);
            contactTableMainKeyStr.append("contactTable.").append(columnId);
            index++;
        }

        Map<String, String> context = new HashMap<>();
        context.put("fullTableName", fullTableName);
        context.put("dataDate", dataDate);
        context.put("date", dataDate);
        // All three queries are resolved after fullTableName, dataDate and date are in the map, so
        // they can reference those names.
        context.put("fromTableSql", StringUtil.makeTruthString(fromTableSql, context));
        context.put("fillTableSql", StringUtil.makeTruthString(fillTableSql, context));
        context.put("fromTableHisSql", StringUtil.makeTruthString(fromTableHisSql, context));
        context.put("contactTableMainKey", contactTableMainKey.toString());
        context.put("delTableMainKey", delTableMainKey.toString());
        context.put("tableNameMainKey", tableNameMainKey.toString());
        context.put("fillTableMainKeyStr", fillTableMainKeyStr.toString());
        context.put("contactTableMainKeyStr", contactTableMainKeyStr.toString());
        sqlScriptExecutor.exec("OWL", DATA_REMOVE_SCRIPT, DATA_REMOVE_SCRIPT, context);
    }

    /**
     * Picks an expression template by strategy name, then replaces ${col} with the column id;
     * I_ONLY keeps the current fc value.
     */
    private String getSqlUseStrategy(String columnId,String strategyConfig, String dv) {
        Map<String, String> params = new HashMap<>();
        params.put("col", columnId);
        String strategySubSql = "";
        if ("I_ONLY".equals(strategyConfig)) {
            strategySubSql = "fc.${col}";
        }
        if ("I_COMP".equals(strategyConfig)) {
            strategySubSql = getICompSql(dv);
        }
        if ("NN_ONLY".equals(strategyConfig)) {
            strategySubSql = getNNOnlySql(dv);
        }
        if ("NN_I_R".equals(strategyConfig)) {
            strategySubSql = getNNIRSql(dv);
        }
        return StringUtil.makeTruthString(strategySubSql, params);
    }

    /**
     * If the previous (fl) and current (fc) values match after null defaulting, the fill value is
     * taken; otherwise fc is kept. For a string column, fl null and fc 'N/A' both become 'N/A', so
     * fillTable wins.
     */
    private String getICompSql(String dv) {
        StringBuilder ionlySql = new StringBuilder();
        ionlySql.append("case when ").append(FuncJdbcUtil.nvl("fl.${col}", dv)).append(" = ").append(FuncJdbcUtil.nvl("fc.${col}", dv)).append(" then fillTable.${col} else fc.${col}").append(" end");
        return ionlySql.toString();
    }


    /**
     * When the fill value is null or equal to the default, the fill value itself is returned; any
     * other fill value leads to fc being used.
     */
    private String getNNOnlySql(String dv) {
        StringBuilder nnonlySql = new StringBuilder();
        //case when nvl(a.col,'N/A')='N/A' THEN a.col ELSE b.col END
        nnonlySql.append(" case when ").append(FuncJdbcUtil.nvl("fillTable.${col}", dv)).append(" = ").append(dv).append(" THEN fillTable.${col} ").append(" ELSE fc.${col} END ");
        return nnonlySql.toString();
    }


    /**
     * When fl and fc match after defaulting, the fill value is used, falling back to fc if it is
     * null; otherwise fc is used, falling back to the fill value.
     */
    private String getNNIRSql(String dv) {

        StringBuilder nnirSql = new StringBuilder();
        nnirSql.append("case when ").append(FuncJdbcUtil.nvl("fl.${col}", dv)).append(" = ").append(FuncJdbcUtil.nvl("fc.${col}", dv)).append(" then ").append(FuncJdbcUtil.nvl("fillTable.${col}", "fc.${col}")).append(" else ").append(FuncJdbcUtil.nvl("fc.${col}", "fillTable.${col}")).append(" end");
        return nnirSql.toString();
    }

    /**
     * Produces "(nvl(alias.${col}, dv) = dv)" and leaves ${col} for the caller to fill in.
     */
    private String getNullSubSql(String alias, String dv) {
        StringBuilder subSql = new StringBuilder();
        String func = FuncJdbcUtil.nvl(alias + ".${col}", dv);
        subSql.append("(").append(func).append(" = ").append(dv).append(")");
        return subSql.toString();
    }

    /**
     * Mirror of getNullSubSql using <>, so it is true only when the value is non-null and differs
     * from the default.
     */
    private String getNotNullSubSql(String alias, String dv) {
        StringBuilder subSql = new StringBuilder();
        String func = FuncJdbcUtil.nvl(alias + ".${col}", dv);
        subSql.append("(").append(func).append(" <> ").append(dv).append(")");
        return subSql.toString();
    }


    private String getTableFieldsString(String tableName) {
        List<String> tableCols = getTableFields(tableName);
        return getTableFieldsString(tableCols);
    }

    private String getTableFieldsString(List<String> tableCols) {

        StringBuilder cols = new StringBuilder();
        for (int i = 0; i < tableCols.size(); i++) {
            String col = tableCols.get(i);
            if (i > 0) {
                cols.append(",");
            }
            cols.append(col);
        }
        // Joined and upper-cased in one step, e.g. ["a","b"] becomes "A,B".
        return cols.toString().toUpperCase();
    }

    private List<String> getTableFields(String tableName) {
        List<String> result = new ArrayList<>();
        // The predicate 1=2 returns no rows, so only column metadata is read; the appended alias
        // "a" requires tableName to be a plain name or a parenthesized query.
        List<Map<String, String>> tableFields = JdbcSupportDAO.getFieldInfo("select * from " + tableName + " a where (1=2)");

        for (Map<String, String> colMap : tableFields) {
            String col = colMap.get("colId");
            result.add(col.toUpperCase());
        }
        return result;
    }
}
