/*
 * Traces where the rows behind a stored SQL statement come from and feeds a grid, a tree and Excel
 * exports. In the context path, the SQL is read from the logged-in user's context by a full key.
 * It is then described as grid columns, split into a summary node plus one node per referenced
 * table, paged as a whole or as the distinct rows of each table, and exported. In the transfer
 * path, the code picks the transfer that loaded a given target row, takes the select part of that
 * transfer's SQL, and maps target columns to source alias.column. Per-key table SQL maps, transfer
 * select SQL and column maps are held in the three caches registered at class load, and
 * clearSourceDataTraceCache empties all of them.
 */
package jes.ioc.s.owl;

import httl.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.owl.transfer.TransferDataModel;
import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferColMapping;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.ModelMap;

@Service
public class SourceDataTraceService {

    /**
     * Passed to makeTransferDetailSql as its oneRecode flag; because it is false, the per-key
     * where filter is never added, so the detail SQL covers every row the transfer select returns.
     */
    private final boolean TRANSFER_ONE_RECODE = false;

    @Autowired
    private ExcelExportService excelExportService;

    @Autowired
    private TransferService transferService;

    static {
        // Registers, once per class load, the three cache names that getCacheValue and
        // clearSourceDataTraceCache use below, each with a description.
        CacheUtil.registerCache("CONTEXT_TABLE_SQL_MAP", "源数据追溯sql和对应表数据查询的sql");
        CacheUtil.registerCache("TABLE_TRANSFER_SELECT_SQL", "表对应transfer配置数据来源的select SQL");
        CacheUtil.registerCache("TABLE_TRANSFER_COL_MAP", "表字段来源的map");
    }

    /**
     * 根据contextKey生成基础配置，包括columns，storeFilds.
     *
     * @param contextKey
     * @param mm
     */
    public void makeBaseGridInfors(String contextKey, ModelMap mm) {
        // The value stored under the full context key is the SQL text itself; all grid columns
        // come from its result fields.
        String sql = LoginManager.getLogin().getUserContextByFullKey(contextKey);
        makeGridInforsBySql(sql, mm);
    }

    /**
     * 根据sql生成字段信息，包括storeFilds和columns.
     *
     * @param sql
     * @param mm
     */
    public void makeGridInforsBySql(String sql, Map<String, Object> mm) {
        // Each field's colId becomes both a store field and a column whose text and dataIndex are
        // the alias-stripped name. For example, fields "A" and "t.X as B" give storeFilds
        // "['A','B']" and two columns A and B.
        List<Map<String, String>> allSqlFields = JdbcSupportDAO.getFieldInfo(sql);
        StringBuffer storeFilds = new StringBuffer();
        storeFilds.append("[");
        List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
        for (Map<String, String> sqlField : allSqlFields) {
            String colId = sqlField.get("colId");
            storeFilds.append("'").append(sqlColNameHandleAs(colId)).append("',");
            Map<String, Object> column = new HashMap<String, Object>();
            column.put("text", sqlColNameHandleAs(colId));
            column.put("dataIndex", sqlColNameHandleAs(colId));
            columns.add(column);
        }
        //delete last ','
        storeFilds.deleteCharAt(storeFilds.length() - 1);
        storeFilds.append("]");
        mm.put("storeFilds", storeFilds.toString());
        mm.put("columns", columns);
    }

    /**
     * sql字段编号处理，如果有as，则取as后的字段
     *
     * @param sqlColName
     * @return
     */
    private String sqlColNameHandleAs(String sqlColName) {
        // Upper-case " AS " is tried before lower-case " as ", and mixed case such as " As " is
        // not split. The last piece is taken and trimmed, so "t.COL AS C1" gives "C1".
        if (sqlColName.indexOf(" AS ") != -1) {
            String[] splitCol = sqlColName.split(" AS ");
            return splitCol[splitCol.length - 1].trim();
        } else if (sqlColName.indexOf(" as ") != -1) {
            String[] splitCol = sqlColName.split(" as ");
            return splitCol[splitCol.length - 1].trim();
        } else {
            return sqlColName;
        }
    }

    /**
     * 根据contextKey 生成基础sql 对应左侧树根节点
     *
     * @param contextKey
     * @return
     */
    public TreeModel getSourceDataBaseTree(String contextKey) {
        // The root gets the summary node first, then one node per table found in the SQL.
        String sql = LoginManager.getLogin().getUserContextByFullKey(contextKey);
        TreeModel root = new TreeModel();
        TreeNodeModel sqlNode = makeSqlNode(contextKey, "源数据追溯");
        root.addNode(sqlNode, null);
        List<TreeNodeModel> tableNodes = getTableNodes(sql);
        for (TreeNodeModel tableNode : tableNodes) {
            root.addNode(tableNode, null);
        }

        return root;
    }

    private TreeNodeModel makeSqlNode(String contextKey, String nodeText) {
        // The summary node's eight leaf children read parts 0 to 7 of the colon-separated key; a
        // key with fewer than eight parts makes the array access throw.
        TreeNodeModel sqlNode = new TreeNodeModel("sqlNode", nodeText, false, null, null);
        sqlNode.setOther("bsMsg");

        String[] sourceMsg = getSourceMsgMyContextKey(contextKey);

        sqlNode.addChild(makeLeafTreeNodeModelByType("ssId", "子系统", sourceMsg[0], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("sourceType", "类型", sourceMsg[1], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("reportId", "报表编号", sourceMsg[2], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("bankId", "机构号", sourceMsg[3], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("dataDate", "数据日期", sourceMsg[4], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("rowId", "行编号", sourceMsg[5], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("colId", "列编号", sourceMsg[6], null, "msg"));
        sqlNode.addChild(makeLeafTreeNodeModelByType("sqlIndex", "sqlIndex", sourceMsg[7], null, "msg"));
        return sqlNode;
    }

    /**
     * 根据contextKey得到源数据消息，总共8个参数，对应的用":“分隔
     *
     * @param contextKey
     * @return
     */
    private String[] getSourceMsgMyContextKey(String contextKey) {
        // A limit of 3 stops splitting after the second dot, so dots inside the key part survive.
        // For example, "ss.forWhat.A:B.C" gives the key "A:B.C" and the parts ["A", "B.C"].
        String[] contextKeyArray = contextKey.split("\\.", 3);
        if (contextKeyArray.length < 3) {
            throw new JesMetaDataDefineException(String.format("contextKey不合法，不符合ssId.forWhat.Key的形式；contextKey=%s。", contextKey));
        }
        String key = contextKeyArray[2];
        String[] sourceMsg = key.split(":");
        return sourceMsg;
    }

    /**
     * 根据sql 生成表节点列表
     *
     * @param sql
     * @return
     */
    private List<TreeNodeModel> getTableNodes(String sql) {
        List<TreeNodeModel> tableNodes = new ArrayList<TreeNodeModel>();
        // Keys are table names and values are the alias used in the SQL; node order follows
        // HashMap iteration, not the order in the SQL.
        Map<String, String> tables = getSqlEffectiveTableAlias(sql);
        for (String tableName : tables.keySet()) {
            tableNodes.add(getOneTableNode(tableName, tables.get(tableName)));
        }
        return tableNodes;
    }

    /**
     * 根据节点类型，种类级别创建子节点
     *
     * @param id
     * @param text
     * @param value
     * @param iconCls
     * @param type    节点的other 字段类型 msg表示基础sql相关的节点，并且内容由text(value)构成
     * @return
     */
    private TreeNodeModel makeLeafTreeNodeModelByType(String id, String text, String value, String iconCls, String type) {
        // A blank value leaves the label unchanged; otherwise the value is appended in brackets,
        // so "机构号" with "001" becomes "机构号(001)". Every node built here is a leaf at level 1
        // tagged with the given type.
        if (StringUtil.isNotBlank(value)) {
            text = text + "(" + value + ")";
        }
        TreeNodeModel treeNodeModel = new TreeNodeModel(id, text, true, null, null);
        treeNodeModel.setOther(type);
        treeNodeModel.setLevel(1);
        return treeNodeModel;
    }

    /**
     * 获取contextKey 对应的源数据并分页
     *
     * @param params 必须包含contextKey、start、limit的值
     * @return
     */
    public Map<String, Object> getSourceDataList(Map<String, String> params) {
        String contextKey = params.get("contextKey");
        String sql = LoginManager.getLogin().getUserContextByFullKey(contextKey);
        // Extra columns are validated against the SQL's tables and then spliced in just before the
        // first " from ", found case-insensitively. Each one gets the alias C1, C2 and so on. For
        // example, "select a from T t" with addCols "t.y" becomes "select a , t.y as C1 from T t".
        if (params.containsKey("addCols") && StringUtils.isNotBlank(params.get("addCols"))) {
            StringBuffer sqlSb = new StringBuffer(sql.substring(0, sql.toLowerCase().indexOf(" from ") + 1));
            String[] addColArray = params.get("addCols").split(",");
            checkAddCols(sql, addColArray);
            for (int i = 0; i < addColArray.length; i++) {
                sqlSb.append(", ").append(addColArray[i]).append(" as C").append(i + 1);
            }
            sqlSb.append(sql.substring(sql.toLowerCase().indexOf(" from ")));
            sql = sqlSb.toString();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The total wraps the final SQL as a derived table t. The start and limit params must be
        // present integers, or parseInt throws.
        String totalSql = "select count(*) from (" + sql + ") t";
        map = JdbcUtil.getPagingConditonResult(Integer.parseInt(params.get("start")),
                Integer.parseInt(params.get("limit")), params, sql, totalSql);
        return map;
    }

    /**
     * 校验追加的字段必须是sql中各表的字段（表别名.字段名）
     *
     * @param sql
     * @param addColArray
     */
    private void checkAddCols(String sql, String[] addColArray) {
        // Builds "ALIAS.FIELD" in upper case for every column of every table. The "where 1<>1"
        // query returns no rows, only the column names. Each requested column is trimmed and
        // upper-cased before lookup, so "t.col " matches T.COL, and the first one not found
        // throws.
        Set<String> allowedCols = new HashSet<String>();
        Map<String, String> tables = getSqlEffectiveTableAlias(sql);
        for (String tableName : tables.keySet()) {
            List<String> tableFields = JdbcSupportDAO.getFieldName("select * from " + tableName + " where 1<>1");
            for (String field : tableFields) {
                allowedCols.add((tables.get(tableName) + "." + field).toUpperCase());
            }
        }
        for (String addCol : addColArray) {
            if (!allowedCols.contains(addCol.trim().toUpperCase())) {
                throw new JesMetaDataDefineException(String.format("addCols不合法，字段不属于sql中的表；addCol=%s。", addCol));
            }
        }
    }

    /**
     * 生成单个表的节点 包括子节点和字段节点
     *
     * @param tableName
     * @return
     */
    private TreeNodeModel getOneTableNode(String tableName, String effectTableName) {
        // The node is expanded, tagged "table", and flagged other1 "Y" when at least one transfer
        // targets the upper-cased table name, "N" otherwise.
        TreeNodeModel tableNode = new TreeNodeModel(tableName, tableName, false, null, null);
        tableNode.setExpanded(true);
        tableNode.setOther("table");
        List<String> transferIds = transferService.getTransferIdsByTargetTable(tableName.toUpperCase());
        if(CollectionUtils.isEmpty(transferIds)){
            tableNode.setOther1("N");
        } else {
            tableNode.setOther1("Y");
        }
        // Field node ids are alias.field, the same form checkAddCols accepts, so a chosen field
        // node can be sent back as an addCol.
        List<String> tableFields = JdbcSupportDAO.getFieldName("select * from " + tableName + " where 1<>1");
        for (String field : tableFields) {
            TreeNodeModel fieldNode = new TreeNodeModel(effectTableName + "." + field, field, true, null, null);
            fieldNode.setOther("field");
            fieldNode.setLevel(1);
            tableNode.addChild(fieldNode);
        }
        return tableNode;
    }

    /**
     * 根据sql 得到所有表 及其别名
     *
     * @param sql
     * @return map of tableName:aliasName
     */
    private Map<String, String> getSqlEffectiveTableAlias(String sql) {
        Map<String, String> tableMap = new HashMap<String, String>();
        // JdbcUtil.getTables is read as alias to table name, and this method inverts it to table
        // name to alias, skipping blank table names. When a table appears twice, an entry whose
        // alias is just the table name never replaces one already stored, so a real alias wins.
        // For example, "from T, T a" ends with T mapped to a.
        Map<String, String> tables = JdbcUtil.getTables(sql);
        for (String effectiveTableName : tables.keySet()) {
            String tableName = tables.get(effectiveTableName);
            if (StringUtil.isBlank(tableName)) {
                continue;
            }
            if (tableMap.containsKey(tableName) && effectiveTableName.equals(tableName)) {
                continue;
            }
            tableMap.put(tableName, effectiveTableName);
        }
        return tableMap;
    }

    /**
     * 函数测试
     *
     * @param args
     */
    public static void main(String[] args) {
        // Shows the split limit at work: limit 3 gives 3 parts whose last is "ssId:123.456:2312",
        // while limit 20 splits at every dot and gives 4.
        String fullContexKey = "beehive.forWaht.ssId:123.456:2312";
        String[] fullContexKeyArray = fullContexKey.split("\\.", 3);
        System.out.println(fullContexKeyArray.length);
        System.out.println(fullContexKeyArray[2]);
        fullContexKeyArray = fullContexKey.split("\\.", 20);
        System.out.println(fullContexKeyArray.length);
    }


    public Map<String, Object> getSourceDataTableInfo(Map<String, String> params) {
        String tableName = params.get("tableName");
        // Only a plain identifier, optionally prefixed by one schema, is accepted, such as
        // "S.T_1". Its first character must be a letter or underscore, and later characters may
        // also be digits, $ or #.
        if (!tableName.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?")) {
            throw new JesMetaDataDefineException(String.format("tableName不合法，不是表名；tableName=%s。", tableName));
        }
        List<String> tableFields = JdbcSupportDAO.getFieldName("select * from " + tableName.toLowerCase() + " where 1<>1");
        // Primary keys are looked up with the name as given, while the field query uses the
        // lower-cased name.
        Set<String> tableKeys = JdbcSupportDAO.getPrimaryKeys(tableName);
        Map<String, Object> tableInfor = new HashMap<String, Object>();
        tableInfor.put("tableFildes", tableFields);

        tableInfor.put("tableKeys", tableKeys);
        String contextKey = params.get("contextKey");
        // When a context key is given, the table's cached data SQL is test-run as a count. Any
        // exception stores that SQL under "badSql" instead of failing the call.
        if (StringUtil.isNotBlank(contextKey)) {
            String dataSql = getTableSqlMapByContextKey(contextKey).get(tableName);
            try {
                JdbcSupportDAO.getJdbcTemplate().queryForObject("select count(*) from (" + dataSql + ") t", Integer.class);
            } catch (Exception e) {
                tableInfor.put("badSql", dataSql);
            }
        }
        return tableInfor;
    }


    public Map<String, Object> getSourceDataTableData(Map<String, String> params) {

        String contextKey = params.get("contextKey");
        String tableName = params.get("tableName");
        // The table name must match a key of the cached context map exactly as the SQL parser
        // reported it.
        String dataSql = getTableSqlMapByContextKey(contextKey).get(tableName);
        Map<String, Object> map = new HashMap<String, Object>();
        String totalSql = "select count(*) from (" + dataSql + ") t";
        map = JdbcUtil.getPagingConditonResult(Integer.parseInt(params.get("start")),
                Integer.parseInt(params.get("limit")), params, dataSql, totalSql);
        return map;
    }

    /**
     * 导出源数据 基础sql数据或某个表的源数据
     *
     * @param params
     * @param response
     * @param fileName
     */
    public void downloadContextDetailData(Map<String, String> params, HttpServletResponse response, String fileName) {
        String contextKey = params.get("contextKey");
        String baseSql = LoginManager.getLogin().getUserContextByFullKey(contextKey);
        String tabType = params.get("tabType");
        String dataSql = "";
        // A tabType of "table" exports the distinct rows of one table. Anything else exports the
        // base SQL, with any validated addCols spliced in before " from " but without the "as Cn"
        // aliases used for paging.
        if ("table".equals(tabType)) {
            String tableName = params.get("tableName");
            dataSql = getTableSqlMapByContextKey(contextKey).get(tableName);
        } else {
            if (params.containsKey("addCols") && StringUtils.isNotBlank(params.get("addCols"))) {
                StringBuffer sqlSb = new StringBuffer(baseSql.substring(0, baseSql.toLowerCase().indexOf(" from ") + 1));
                String[] addColArray = params.get("addCols").split(",");
                checkAddCols(baseSql, addColArray);
                for (int i = 0; i < addColArray.length; i++) {
                    sqlSb.append(", ").append(addColArray[i]);
                }
                sqlSb.append(baseSql.substring(baseSql.toLowerCase().indexOf(" from ")));
                dataSql = sqlSb.toString();
            } else {
                dataSql = baseSql;
            }
        }
        // A new streaming workbook is handed to the export service together with the chosen SQL
        // and the response.
        SXSSFWorkbook wb = new SXSSFWorkbook();
        excelExportService.export(wb, dataSql, response, fileName, null, null, null);
    }

    /**
     * 在excel中生成一行 标题和值
     *
     * @param sheet
     * @param rowNumber
     * @param title
     * @param value
     * @param headstyle
     */
    private void makeReportMsgRow(SXSSFSheet sheet, int rowNumber, String title, String value, CellStyle headstyle) {
        // Writes the title into column 0 and the value into column 1 of a newly created row, both
        // cells in the same style.
        SXSSFRow rowReportName = sheet.createRow(rowNumber);
        SXSSFCell cellTitle = rowReportName.createCell(0);
        cellTitle.setCellValue(new XSSFRichTextString(title));
        cellTitle.setCellStyle(headstyle);

        SXSSFCell cellValue = rowReportName.createCell(1);
        cellValue.setCellValue(new XSSFRichTextString(value));
        cellValue.setCellStyle(headstyle);
    }

    public Map<String, String> getTableSqlMapByContextKey(final String contextKey) {
        // The map is cached under the context key and built from the base SQL. It holds
        // "baseContextSql" plus, for each table, a distinct select of that alias's columns over
        // the base SQL's from clause onward. For example, "select a.x from T a where a.y=1" gives
        // T mapped to "select distinct a.* from T a where a.y=1".
        Map<String, String> tableSqlMap = CacheUtil.getCacheValue("CONTEXT_TABLE_SQL_MAP", contextKey, new ObjectBuilder<Map<String, String>>() {
            @Override
            public Map<String, String> getObject() {
                Map<String, String> tableSqlMap = new HashMap<String, String>();

                String baseContextSql = LoginManager.getLogin().getUserContextByFullKey(contextKey);
                tableSqlMap.put("baseContextSql", baseContextSql);

                Map<String, String> tablesEffective = getSqlEffectiveTableAlias(baseContextSql);
                for (String tableName : tablesEffective.keySet()) {
                    String selectTableName = tablesEffective.get(tableName);
                    String dataSql = "select distinct " + selectTableName + ".* "
                            + baseContextSql.substring(baseContextSql.toLowerCase().indexOf(" from "));
                    tableSqlMap.put(tableName, dataSql);
                }
                return tableSqlMap;
            }
        });
        return tableSqlMap;
    }


    public Map<String, String> getTableSqlMapByTableNameAndKeys(final String tableName, final List<String> tableKeys, final List<String> tableValues) {
        // The cache key is the table name followed by each key value after a "|", such as "T|1|2";
        // key names are not part of it. It shares the CONTEXT_TABLE_SQL_MAP cache with the
        // context-key entries.
        String cacheKey = tableName;
        for (String value : tableValues) {
            cacheKey = cacheKey + "|" + value;
        }
        Map<String, String> tableSqlMap = CacheUtil.getCacheValue("CONTEXT_TABLE_SQL_MAP", cacheKey, new ObjectBuilder<Map<String, String>>() {
            @Override
            public Map<String, String> getObject() {
                Map<String, String> tableSqlMap = new HashMap<String, String>();
                // "baseTransferSql" holds the plain transfer select. The per-table entries are
                // distinct alias.* selects over the detail SQL from its first " from " onward.
                tableSqlMap.put("baseTransferSql", getDetailSelectSql(tableName, tableKeys, tableValues));

                String dataDetailSql = makeTransferDetailSql(tableName, tableKeys, tableValues, TRANSFER_ONE_RECODE);
                Map<String, String> tablesEffective = getSqlEffectiveTableAlias(dataDetailSql);
                for (String tableName : tablesEffective.keySet()) {
                    String selectTableName = tablesEffective.get(tableName);
                    String dataSql = "select distinct " + selectTableName + ".* "
                            + dataDetailSql.substring(dataDetailSql.toLowerCase().indexOf(" from "));
                    tableSqlMap.put(tableName, dataSql);
                }
                return tableSqlMap;
            }
        });
        return tableSqlMap;
    }

    private String makeTransferDetailSql(String tableName, List<String> tableKeys, List<String> tableValues, Boolean oneRecode) {
        // Any order by is captured first, because cutting at " group by " drops everything after
        // it. For example, "select x from S group by x order by y" becomes "select x from S order
        // by y".
        String detailSql = getTableTransferSelectSql(tableName, tableKeys, tableValues);
        String sqlOrderBy = "";
        if (detailSql.toLowerCase().indexOf(" order by ") != -1) {
            sqlOrderBy = detailSql.substring(detailSql.toLowerCase().indexOf(" order by "));
        }
        if (detailSql.toLowerCase().indexOf(" group by ") != -1) {
            detailSql = detailSql.substring(0, detailSql.toLowerCase().indexOf(" group by "));
        }
        // Only when oneRecode is set and keys exist: each key column that has a mapped source
        // column adds a "source='value'" condition. The first condition follows a newly appended "
        // where ", and the rest are joined with " and".
        if (oneRecode && CollectionUtils.isNotEmpty(tableKeys)) {
            boolean isWhereFirst = false;
            Map<String, String> transferColMap = getTableTransferColMap(tableName.toUpperCase(), tableKeys, tableValues);
            if (detailSql.toLowerCase().indexOf(" where ") == -1) {
                detailSql = detailSql + " where ";
                isWhereFirst = true;
            }
            for (int i = 0; i < tableKeys.size(); i++) {
                String tableKeyCol = tableKeys.get(i);
                if (transferColMap.containsKey(tableKeyCol)) {
                    if (isWhereFirst) {
                        isWhereFirst = false;
                    } else {
                        detailSql = detailSql + " and";
                    }
                    detailSql = detailSql + " " + transferColMap.get(tableKeyCol) + "='" + tableValues.get(i) + "'";
                }
            }
        }
        if (StringUtil.isNotBlank(sqlOrderBy)) {
            detailSql = detailSql + sqlOrderBy;
        }
        return detailSql;
    }

    public String getTableTransferSelectSql(final String tableName, final List<String> tableKeys, final List<String> tableValues) {
        // The transfer id is chosen for the specific row, and the select SQL is cached by that id.
        // On a miss, the transfer's generated SQL is cut at its first " select ", found
        // case-insensitively, and trimmed. For example, "insert into T (a) select x from S" gives
        // "select x from S".
        final String dataTransferId = getTableDateTransferId(tableName, tableKeys, tableValues);
        String tableTransferSelectSql = CacheUtil.getCacheValue("TABLE_TRANSFER_SELECT_SQL", dataTransferId, new ObjectBuilder<String>() {
            @Override
            public String getObject() {
                String selectSql = "";
                Transfer transfer = transferService.getTransfer(dataTransferId);
                TransferDataModel dataModel = new TransferDataModel(transfer);
                String transferSql = dataModel.getSql();
                selectSql = transferSql.substring(transferSql.toLowerCase().indexOf(" select "));
                return selectSql.trim();
            }
        });
        return tableTransferSelectSql;
    }


    public Map<String, Object> getTransferTableDataList(String tableName, List<String> tableKeys, List<String> tableValues, Map<String, String> params) {

        // Pages directly over the transfer's select SQL, counting through a derived table t as the
        // context path does.
        String sql = getDetailSelectSql(tableName, tableKeys, tableValues);
        Map<String, Object> map = new HashMap<String, Object>();
        String totalSql = "select count(*) from (" + sql + ") t";

        map = JdbcUtil.getPagingConditonResult(Integer.parseInt(params.get("start")),
                Integer.parseInt(params.get("limit")), params, sql, totalSql);
        return map;
    }


    public String getDetailSelectSql(String tableName, List<String> tableKeys, List<String> tableValues) {
        // Returns the same select SQL as getTableTransferSelectSql.
        String tableTransferSelectSql = getTableTransferSelectSql(tableName, tableKeys, tableValues);
        return tableTransferSelectSql;
    }


    public TreeModel getTableTree(String tableName, List<String> tableKeys, List<String> tableValues) {
        // Mirrors getSourceDataBaseTree for a target row: a summary node for the table and row
        // comes first, then one node per table read from the transfer's select SQL.
        String sql = getTableTransferSelectSql(tableName, tableKeys, tableValues);
        TreeModel root = new TreeModel();
        TreeNodeModel sqlNode = makeTableNode(tableName, tableKeys, tableValues);
        root.addNode(sqlNode, null);
        List<TreeNodeModel> tableNodes = getTableNodes(sql);
        for (TreeNodeModel tableNode : tableNodes) {
            root.addNode(tableNode, null);
        }
        return root;
    }

    private TreeNodeModel makeTableNode(String tableName, List<String> tableKeys, List<String> tableValues) {
        // The summary holds a key node with one "key(value)" leaf per key, whose id is key_value.
        // The two lists are read by the same index, so tableValues must be at least as long as
        // tableKeys. After the key node comes one leaf per mapped target column, labelled with its
        // source alias.column.
        TreeNodeModel tableNode = new TreeNodeModel("transferTableNode", tableName, false, null, null);
        tableNode.setExpanded(true);
        tableNode.setOther("tbsMsg");
        TreeNodeModel keyNode = new TreeNodeModel("keyNode", "数据主键信息", false, null, null);

        for (int i = 0; i < tableKeys.size(); i++) {
            keyNode.addChild(makeLeafTreeNodeModelByType(tableKeys.get(i) + "_" + tableValues.get(i), tableKeys.get(i), tableValues.get(i), null, "tkmsg"));
        }
        tableNode.addChild(keyNode);

        Map<String, String> transferColMap = getTableTransferColMap(tableName.toUpperCase(), tableKeys, tableValues);
        for (String tableCol : transferColMap.keySet()) {
            tableNode.addChild(makeLeafTreeNodeModelByType(tableCol, tableCol, transferColMap.get(tableCol), null, "tcmsg"));
        }

        return tableNode;
    }

    public Map<String, String> getTableTransferColMap(final String tableName, final List<String> tableKeys, final List<String> tableValues) {
        String transferId = getTableDateTransferId(tableName, tableKeys, tableValues);
        // Cached per transfer id, but the mappings are fetched by table name. Each mapping's
        // source table is looked up in the table-to-alias map as given, then in lower case, then
        // in upper case. An unmatched name is kept as is, so source "ORDERS" with the key "orders"
        // mapped to "o" yields "o.COL".
        Map<String, String> transferColMap = CacheUtil.getCacheValue("TABLE_TRANSFER_COL_MAP", transferId, new ObjectBuilder<Map<String, String>>() {
            @Override
            public Map<String, String> getObject() {
                Map<String, String> colMap = new HashMap<String, String>();
                List<TransferColMapping> transferColMappingList = transferService.getTransferColMapping(tableName, true);
                String sql = getTableTransferSelectSql(tableName, tableKeys, tableValues);
                Map<String, String> tableAliasMap = getSqlEffectiveTableAlias(sql);
                for (TransferColMapping transferColMapping : transferColMappingList) {
                    String tableAlias = transferColMapping.getSourceTable();
                    if (tableAliasMap.containsKey(tableAlias)) {
                        tableAlias = tableAliasMap.get(tableAlias);
                    } else if (tableAliasMap.containsKey(tableAlias.toLowerCase())) {
                        tableAlias = tableAliasMap.get(tableAlias.toLowerCase());
                    } else if (tableAliasMap.containsKey(tableAlias.toUpperCase())) {
                        tableAlias = tableAliasMap.get(tableAlias.toUpperCase());
                    }
                    colMap.put(transferColMapping.getTargetColumn(),
                            tableAlias + "." + transferColMapping.getSourceColumn());
                }
                return colMap;
            }
        });

        return transferColMap;
    }

    public static void clearSourceDataTraceCache() {
        // Empties all three caches registered in the static block.
        CacheUtil.clearCache("TABLE_TRANSFER_SELECT_SQL");
        CacheUtil.clearCache("CONTEXT_TABLE_SQL_MAP");
        CacheUtil.clearCache("TABLE_TRANSFER_COL_MAP");
    }

    public Map<String, Object> getTransferTableData(String tableName, List<String> tableKeys, List<String> tableValues, String sourceTableName, Map<String, String> params) {
        // Pages over the distinct rows of one source table in the detail map for this target row.
        String dataSql = getTableSqlMapByTableNameAndKeys(tableName, tableKeys, tableValues).get(sourceTableName);
        Map<String, Object> map = new HashMap<String, Object>();
        String totalSql = "select count(*) from (" + dataSql + ") t";
        map = JdbcUtil.getPagingConditonResult(Integer.parseInt(params.get("start")),
                Integer.parseInt(params.get("limit")), params, dataSql, totalSql);
        return map;
    }


    private String getTableDateTransferId(String tableName, List<String> tableKeys, List<String> tableValues) {
        String transferId = "";
        // No transfer yields an empty id and one transfer is used directly. With several, the
        // target row is loaded by equality on each key with bound values. For example, keys [ID]
        // and values [7] give "select * from t where ID=?". queryForMap expects exactly one row,
        // and tableKeys must not be empty, since the statement would otherwise end in "where".
        List<String> transferIds = transferService.getTransferIdsByTargetTable(tableName.toUpperCase());
        if (CollectionUtils.isEmpty(transferIds)) {
            return transferId;
        }
        if (transferIds.size() == 1) {
            transferId = transferIds.get(0);
        } else {
            String sql = "select * from " + tableName.toLowerCase() + " where";
            List<Object> sqlArgs = new ArrayList<Object>();
            Boolean first = true;
            for (int i = 0; i < tableKeys.size(); i++) {
                if (first) {
                    first = false;
                } else {
                    sql = sql + " and";
                }
                sql = sql + " " + tableKeys.get(i) + "=?";
                sqlArgs.add(tableValues.get(i));
            }
            Map<String, Object> checkData = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql, sqlArgs.toArray());
            // Transfers are checked in list order. The first one without split flag "Y" wins, as
            // does the first split transfer whose split value equals the row's value in the
            // upper-cased split column as a string. An empty id is returned when none match.
            for (String transId : transferIds) {
                Transfer transfer = transferService.getTransfer(transId);
                if (!"Y".equals(transfer.getTarget().getSplitFlag())) {
                    return transId;
                }
                String splitColName = transfer.getTarget().getSplitColumn().toUpperCase();
                if (checkData.containsKey(splitColName) && transfer.getTarget().getSplitValue().equals(checkData.get(splitColName).toString())) {
                    return transId;
                }
            }
        }
        return transferId;
    }


    public void downloadTranceDetailData(Map<String, String> params, HttpServletResponse response, String fileName, List<String> tableKeys, List<String> tableValues) {
        String tabTransType = params.get("tabTransType");
        String dataSql = "";
        // A tabTransType of "table" exports one source table's distinct rows, chosen by
        // sourceTableName; anything else exports the plain transfer select stored as
        // "baseTransferSql".
        if ("table".equals(tabTransType)) {
            dataSql = getTableSqlMapByTableNameAndKeys(params.get("tableName"), tableKeys, tableValues).get(params.get("sourceTableName"));
        } else {
            dataSql = getTableSqlMapByTableNameAndKeys(params.get("tableName"), tableKeys, tableValues).get("baseTransferSql");
        }
        SXSSFWorkbook wb = new SXSSFWorkbook();
        excelExportService.export(wb, dataSql, response, fileName, null, null, null);
    }
}
