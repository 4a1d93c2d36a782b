/*
 * Maintains data-transfer definitions (a main record plus optional target, optional source with
 * its source tables, and column mappings) as one unit, and derives lineage views, column-level
 * mappings and an Excel run report from them. Saving deletes the existing definition and then
 * inserts the new one inside a single transaction, and reading rebuilds the same structure from
 * the mappers. Lineage methods load every target-to-source table mapping and hand it to block or
 * depth models, adding report nodes when asked. The report fills a classpath .xls template with
 * rows queried through JdbcSupportDAO's JdbcTemplate: two top-ten rankings, and a fluctuation
 * ranking that compares each transfer's count on dataDate with its two previous periods.
 */
package jes.ioc.s.owl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jes.exception.JesRuntimeException;
import jes.ioc.dao.owl.OwlTaskMapper;
import jes.ioc.dao.owl.TransferMapper;
import jes.ioc.dao.owl.TransferMappingMapper;
import jes.ioc.dao.owl.TransferSourceMapper;
import jes.ioc.dao.owl.TransferSourceTableMapper;
import jes.ioc.dao.owl.TransferStatusMapper;
import jes.ioc.dao.owl.TransferTargetMapper;
import jes.ioc.web.c.owl.TransferController;
import jes.owl.transfer.TableBlocksDataModel;
import jes.owl.transfer.TableRunBlocksDataModel;
import jes.owl.transfer.TableTypeEnum;
import jes.owl.transfer.TransferDepthMappingModel;
import jes.owl.transfer.entity.DataTable;
import jes.owl.transfer.entity.DataTableCol;
import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferColMapping;
import jes.owl.transfer.entity.TransferDataTable;
import jes.owl.transfer.entity.TransferMapping;
import jes.owl.transfer.entity.TransferMappingNode;
import jes.owl.transfer.entity.TransferSource;
import jes.owl.transfer.entity.TransferSourceTable;
import jes.owl.transfer.entity.TransferStatus;
import jes.owl.transfer.entity.TransferTarget;
import jes.subsystem.s.JdbcSupportDAO;
import jes.sys.entity.owl.OwlTask;
import jes.tools.TrimedProperties;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransferService {
    private static final Logger LOG = LoggerFactory.getLogger(TransferService.class);
    @Autowired
    private TransferMapper transferMapper;
    @Autowired
    private TransferTargetMapper transferTargetMapper;
    @Autowired
    private TransferSourceMapper transferSourceMapper;
    @Autowired
    private TransferSourceTableMapper transferSourceTableMapper;
    @Autowired
    private TransferMappingMapper transferMappingMapper;
    @Autowired
    private TransferStatusMapper transferStatusMapper;
    @Autowired
    private OwlTaskMapper taskMapper;
    /**
     * Only used to list the reports affected by a table, when lineage blocks are requested with
     * showReport set.
     */
    @Autowired
    private TransferExtService transferExtService;

    /**
     * 保存数据转换
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveTransfer(Transfer transfer) {
        // 先删除已存在的记录
        deleteTransfer(transfer.getTransferId());

        // 保存数据转换主表和目标表
        transferMapper.insertSelective(transfer);
        // Because the old definition for this ID was deleted first and the whole method shares one
        // transaction rolled back on any exception, saving acts as a full replace: children
        // missing from the new object disappear, and a failed insert restores the previous
        // definition.
        TransferTarget target = transfer.getTarget();
        // Target and source are optional; a null one is not written. The nested objects are
        // inserted with whatever IDs they already carry, and nothing here links them to the main
        // record.
        if (null != target) {
            transferTargetMapper.insertSelective(target);
        }

        // 保存源表
        TransferSource source = transfer.getSource();
        if (null != source) {
            transferSourceMapper.insertSelective(source);
            // Source tables are stored only when a source exists; a null or empty list is skipped
            // by CollectionUtils.isEmpty.
            List<TransferSourceTable> sourceTableList = source.getSourceTableList();
            if (!CollectionUtils.isEmpty(sourceTableList)) {
                for (TransferSourceTable sourceTable : sourceTableList) {
                    transferSourceTableMapper.insertSelective(sourceTable);
                }
            }
        }

        // 保存映射信息
        List<TransferMapping> transferMappingList = transfer.getTransferMappingList();
        if (!CollectionUtils.isEmpty(transferMappingList)) {
            // One insert per mapping in list order; duplicates in the list are inserted as they
            // come.
            for (TransferMapping mapping : transferMappingList) {
                transferMappingMapper.insertSelective(mapping);
            }
        }
    }

    /**
     * 根据数据转换ID获取数据转换，如果有目标表ID和源表ID，也将目标表和源表查询出来
     *
     * @param transferId 数据转换ID
     * @return
     */
    public Transfer getTransfer(String transferId) {
        // A missing main record returns null, and no target, source or mapping lookups are made.
        Transfer transfer = transferMapper.get(transferId);
        if (null != transfer) {
            // 是否有目标表
            String targetId = transfer.getTargetId();
            // A blank or null targetId leaves the target unset.
            if (StringUtil.isNotBlank(targetId)) {
                transfer.setTarget(transferTargetMapper.get(targetId));
            }

            // 是否有源表
            String sourceId = transfer.getSourceId();
            if (StringUtil.isNotBlank(sourceId)) {
                TransferSource source = transferSourceMapper.get(sourceId);
                // Source tables are attached only when the source row itself exists; a sourceId
                // pointing at no row leaves the source unset.
                if (null != source) {
                    Map<String, Object> tableParams = MapUtil.mapAnything("sourceId", sourceId);
                    List<TransferSourceTable> tableList = transferSourceTableMapper.listByMap(tableParams);
                    source.setSourceTableList(tableList);
                    transfer.setSource(source);
                }
            }

            // 设置字段映射关系
            Map<String, Object> mappingParams = MapUtil.mapAnything("transferId", transferId);
            // Mappings are looked up by transferId whether or not a target or source was found.
            List<TransferMapping> transMappings = transferMappingMapper.listByMap(mappingParams);
            transfer.setTransferMappingList(transMappings);
        }
        return transfer;
    }

    /**
     * 删除数据转换，如果有目标表ID和源表ID，也将目标表和源表删除
     *
     * @param transferId
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteTransfer(String transferId) {
        // The main record is read first because the target and source IDs live on it. An unknown
        // ID deletes nothing, which lets saveTransfer call this for IDs that are new.
        Transfer transfer = transferMapper.get(transferId);
        if (null != transfer) {
            // 是否有目标表
            String targetId = transfer.getTargetId();
            if (StringUtil.isNotBlank(targetId)) {
                transferTargetMapper.delete(targetId);
            }

            // 是否有源表
            String sourceId = transfer.getSourceId();
            // Source tables are removed before their source row, so children go before the parent.
            if (StringUtil.isNotBlank(sourceId)) {
                transferSourceTableMapper.deleteBySourceId(sourceId);
                transferSourceMapper.delete(sourceId);
            }

            // 删除数据转换字段映射关系
            transferMappingMapper.deleteByTransferId(transferId);

            // 删除最后删除主表
            transferMapper.delete(transferId);
        }
    }

    /**
     * 判断数据转换ID是否已存在
     *
     * @param transferId
     * @return
     */
    public boolean transferIsExist(String transferId) {
        // True whenever the count is at least one, so duplicate rows still give true.
        Map<String, Object> params = MapUtil.mapAnything("transferId", transferId);
        return 0L < transferMapper.countByMap(params);
    }

    /**
     * <pre>
     * 根据表名查询相关联的表
     *
     * @param tableName 查询的表名
     * @param depend true：「查询的表名」依赖的源表，作为上游依赖
     *            false：依赖「查询的表名」的目标表，作为下游被依赖
     * @param showReport 是否展示报表
     * </pre>
     */
    public TableBlocksDataModel getTransferTableBlocks(String tableName, boolean depend, boolean showReport) {
        // 查询目标表和源表的血缘关系
        List<TableMapping> mappingList = transferMapper.listTargetSourceTableMapping();
        // 查询血缘关系中的所有表信息
        List<DataTable> tableList = transferMapper.listDataTable();
        // Report nodes are added only when showReport is true and at least one affected report
        // comes back; otherwise the graph is rooted at tableName alone.
        if (showReport) {
            List<Map<String, Object>> reports = transferExtService.listImpactReport(tableName);
            if (!CollectionUtils.isEmpty(reports)) {
                List<String> roots = new ArrayList<>();
                for (Map<String, Object> report : reports) {
                    String reportId = (String) report.get("REPORT_ID");
                    String reportName = (String) report.get("REPORT_NAME");
                    String ssId = (String) report.get("SS_ID");
                    // Each report becomes a pseudo-table of level REPORT keyed by its report ID,
                    // plus an edge from tableName to it, so the block model treats reports as
                    // targets downstream of the queried table.
                    DataTable dataTable = new DataTable();
                    dataTable.setSubsystem(ssId);
                    dataTable.setSysLevel(TableTypeEnum.REPORT.name());
                    dataTable.setTableName(reportId);
                    dataTable.setTableChinesizeName(reportName);
                    tableList.add(dataTable);

                    TableMapping mapping = new TableMapping();
                    mapping.setSourceTableName(tableName);
                    mapping.setTargetTableName(reportId);
                    mappingList.add(mapping);

                    roots.add(reportId);
                }
                // With reports present, the report IDs rather than tableName are passed as roots,
                // together with the mapping and table lists extended above.
                return new TableBlocksDataModel(mappingList, roots, tableList, depend);
            }
        }
        return new TableBlocksDataModel(mappingList, tableName, tableList, depend);
    }

    /**
     * 获取转换的数据表字段的映射关系
     *
     * @param tableName
     * @param depend true：「查询的表名」依赖的源表，作为上游依赖
     *            false：依赖「查询的表名」的目标表，作为下游被依赖
     * @return
     */
    public List<TransferColMapping> getTransferColMapping(String tableName, boolean depend) {
        // depend true gives the columns of tableName fed from its sources, with tableName as
        // target; false gives the columns that tableName feeds into its targets, with tableName as
        // source.
        if (depend) {
            return getTransferTargetColMapping(tableName);
        }
        return getTransferSourceColMapping(tableName);
    }

    /**
     * 依据任务ID获取执行的目标表
     *
     * @param taskId
     * @return 包括源表、目标表栏
     */
    public List<String> getTableNamesByTaskId(String taskId) {
        // Starts empty, so a task whose configuration yields no target tables returns an empty
        // list rather than null.
        List<String> tableNameList = new ArrayList<>();
        List<String> targetTableNameList = null;
        // 查询任务参数
        OwlTask owlTask = taskMapper.selectByPrimaryKey(taskId);
        // The task's config info is parsed as Properties text, so keys such as tableNames, ssId
        // and frequence are read from key=value lines.
        String configInfo = owlTask.getConfigInfo();
        Properties prop = null;
        StringReader strIn = null;
        try {
            prop = new TrimedProperties();
            strIn = new StringReader(configInfo);
            prop.load(strIn);
        } catch (IOException e) {
            // A parse failure is only logged; the method goes on with whatever the properties
            // object holds.
            LOG.error("数据转换任务【{}】参数解析失败", taskId, e);
        } finally {
            if (strIn != null) {
                strIn.close();
            }
        }
        if (null != prop) {
            // A JesRuntimeException for missing or unmatched configuration is logged as a warning,
            // and the method then returns the empty list.
            try {
                targetTableNameList = taskConfig2TablNames(owlTask, prop);
            } catch (JesRuntimeException e) {
                LOG.warn("根据OWL任务参数获取目标表失败", e);
            }
        }
        // 获取tableNames映射到的源表
        if (null != targetTableNameList) {
            List<TableMapping> mappingList = listTargetSourceTableMapping();
            // The targets are passed as starting points with true as the direction flag; the
            // model's data is a list of node sets, flattened below into node IDs in the order the
            // model returns them, with IDs repeated across sets kept.
            TransferDepthMappingModel model = new TransferDepthMappingModel(mappingList, targetTableNameList, true);
            List<Set<TransferMappingNode>> data = model.getData();
            tableNameList = new ArrayList<>();
            for (Set<TransferMappingNode> set : data) {
                for (TransferMappingNode node : set) {
                    tableNameList.add(node.getId());
                }
            }
        }
        return tableNameList;
    }

    /**
     * 从数据转换任务的扩展配置信息中解析执行的表名
     *
     * @param task
     * @param prop
     * @return
     */
    public List<String> taskConfig2TablNames(OwlTask task, Properties prop) {
        String taskId = task.getTaskId();
        String taskName = task.getTaskName();
        // tableNames takes precedence; ssId and frequence are read only when it is blank.
        String tableNames = StringUtil.trim(prop.getProperty("tableNames"));
        List<String> tableNameList;// tableNames为空时的查询条件ssId
        if (StringUtil.isBlank(tableNames)) {
            String ssId = StringUtil.trim(prop.getProperty("ssId"));
            // Neither tableNames nor ssId configured is a hard error naming the task, so the
            // caller can stop the task.
            if (StringUtil.isBlank(ssId)) {
                String msg = String.format("数据转换任务【[%s]%s】扩展配置信息定义不正确，至少包含ssId或tableNames其中一个参数，任务停止执行！", taskId, taskName);
                throw new JesRuntimeException(msg);
            }

            String freq = StringUtil.trim(prop.getProperty("frequence"));
            if (StringUtil.isBlank(freq)) {
                String msg = String.format("数据转换任务【[%s]%s】扩展配置信息未配置频度信息，任务停止执行！", taskId, taskName);
                throw new JesRuntimeException(msg);
            }

            tableNameList = new ArrayList<>();
            // The subsystem level is fixed to SUB_SYSTEM here, and tables are matched by ssId and
            // frequency.
            List<DataTable> dataTableList = listDataTableBySsIdAndLevelAndFreq(ssId, "SUB_SYSTEM", freq);
            // Finding no table for the ssId and frequency is also an error rather than an empty
            // result.
            if (CollectionUtils.isEmpty(dataTableList)) {
                String msg = String.format("数据转换任务【[%s]%s】未找到ssId【%s】频度【%s】对应的表信息，任务停止执行！", taskId, taskName, ssId, freq);
                throw new JesRuntimeException(msg);
            }

            for (DataTable dataTable : dataTableList) {
                tableNameList.add(dataTable.getTableName());
            }
        } else {
            String regex = ",";
            tableNameList = new ArrayList<>();
            // Each comma-separated piece is trimmed: "A, B," gives two entries because
            // String.split drops trailing empty strings, while "A,,B" keeps an empty middle piece.
            for (String s : tableNames.split(regex)) {
                tableNameList.add(StringUtil.trim(s));
            }
        }
        return tableNameList;
    }

    /**
     * 查询数据转换表和表血缘关系，用于运行管控的监测图显示
     *
     * @param tableName
     * @return
     */
    public TableRunBlocksDataModel getTransferRunningBlocks(String tableName, String dataDate) {
        // 查询血缘关系
        List<TableMapping> mappingList = transferMapper.listTargetSourceTableMapping();
        // 查询所有数据表和表的运行状态
        List<TransferStatus> dataTableList = transferMapper.listDataTableRunStatus(dataDate);
        // Combines the full lineage with each table's run status for dataDate, centered on
        // tableName.
        return new TableRunBlocksDataModel(mappingList, tableName, dataTableList);
    }

    /**
     * 查询所有目标表和源表的血缘关系
     *
     * @return
     */
    public List<TableMapping> listTargetSourceTableMapping() {
        return transferMapper.listTargetSourceTableMapping();
    }

    /**
     * 根据目标表查询数据转换ID
     *
     * @param tableName
     * @return
     */
    public List<String> getTransferIdsByTargetTable(String tableName) {
        return transferMapper.getTransferIdsByTargetTable(tableName);
    }

    /**
     * 根据表名查询表信息
     *
     * @param tableName
     * @return
     */
    public DataTable getDataTable(String tableName) {
        return transferMapper.getDataTable(tableName);
    }

    /**
     * 获取转换状态跟踪
     *
     * @param transferId 数据转换ID
     * @param dataDate 数据日期
     * @return
     */
    public TransferStatus getTransferStatus(String transferId, String dataDate) {
        // Status rows are keyed by the pair of transferId and dataDate.
        return transferStatusMapper.get(transferId, dataDate);
    }

    /**
     * 保存转换状态跟踪
     *
     * @param status
     * @return
     */
    public int addTransferStatus(TransferStatus status) {
        return transferStatusMapper.insertSelective(status);
    }

    /**
     * 更新转换状态跟踪
     *
     * @param status
     * @return
     */
    public int updateTransferStatus(TransferStatus status) {
        return transferStatusMapper.updateSelective(status);
    }

    /**
     * 删除转换状态跟踪
     *
     * @param transferId
     * @param dataDate
     * @return
     */
    public int delTransferStatus(String transferId, String dataDate) {
        return transferStatusMapper.delete(transferId, dataDate);
    }

    /**
     * 依据子系统和频度查询子系统表
     *
     * @param ssId
     * @param sysLevel
     * @param freq
     * @return
     */
    public List<DataTable> listDataTableBySsIdAndLevelAndFreq(String ssId, String sysLevel, String freq) {
        // ssId is wrapped in commas before StringUtil.makeSqlLike builds the pattern, so the
        // stored value must contain ssId bounded by commas, not as part of a longer ID.
        String likeSsId = StringUtil.makeSqlLike("," + ssId + ",");
        return transferMapper.listDataTableByLikeSsIdAndLevelAndFreq(likeSsId, sysLevel, freq);
    }

    /**
     * 生成数据转换报告
     *
     * @param dataDate
     * @param os
     */
    public void createTransferRunTimeReport(String dataDate, OutputStream os) {
        // The template is looked up first relative to TransferController's class, then through the
        // thread context class loader if that finds nothing.
        String path = "/excel/owl/transferRunTimeReport.xls";
        InputStream in = null;
        Workbook wb = null;
        try {
            in = TransferController.class.getResourceAsStream(path);
            if (in == null) {
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
            }
            wb = WorkbookFactory.create(in);
            // Only the first sheet of the template is filled.
            Sheet sheet = wb.getSheetAt(0);
            
            // 数据日期：写入sheet中的第二行
            Row dateRow = sheet.getRow(1);
            // Cell positions are zero-based: row index 1 is the second row, cell 1 receives
            // dataDate and cell 3 the generation time. Missing rows or cells are skipped rather
            // than created, so the template must already contain them.
            if (null != dateRow) {
                Cell dataDateCell = dateRow.getCell(1);
                if (null != dataDateCell) {
                    dataDateCell.setCellValue(dataDate);
                }
                
                Cell createTimeCell = dateRow.getCell(3);
                if (null != createTimeCell) {
                    createTimeCell.setCellValue(DateUtil.getNowTime());
                }
            }

            // 前十运行时间排名
            List<Map<String, Object>> top10RunTimeList = top10TransferStatus(dataDate, "ts.RUN_TIME");
            // Each ranking writes up to ten rows, so the run-time block fills row indexes 4 to 13,
            // the data-count block 17 to 26, and the fluctuation block starts at 30.
            top10ToExcel(sheet, top10RunTimeList, 4, true);

            // 数据量前十
            List<Map<String, Object>> top10DataCountList = top10TransferStatus(dataDate, "ts.DATA_COUNT");
            top10ToExcel(sheet, top10DataCountList, 17, false);

            // 波动前10
            top10AvgcToExcel(sheet, dataDate);

            // 写出
            wb.write(os);
        } catch (Exception e) {
            // Any failure, including a missing template or a failed query, is logged and rethrown
            // unchecked; this method closes only the template stream and the workbook, not os.
            LOG.error("生成数据转换报告失败", e);
            throw new RuntimeException("生成数据转换报告失败", e);
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(wb);
        }
    }

    /**
     * 前10写入到excel中
     *
     * @param sheet
     * @param top10List
     * @param flag true：按运行时间排名；false：按数据量排序
     */
    private void top10ToExcel(Sheet sheet, List<Map<String, Object>> top10List, int rowNum, boolean flag) {
        // flag swaps two columns so the ranked metric always lands in column 1: run time in 1 and
        // count in 6 for the run-time ranking, and the reverse for the count ranking.
        int runTimeCellNum;
        int dataCountCellNum;

        if (flag) { 
            runTimeCellNum = 1;
            dataCountCellNum = 6;
        } else {
            runTimeCellNum = 6;
            dataCountCellNum = 1;
        }

        // One template row per result, starting at rowNum; rowNum advances even when a row is
        // missing, so an absent row leaves a gap and does not shift later entries.
        for (Map<String, Object> map : top10List) {
            Row row = sheet.getRow(rowNum);
            if (null != row) {
                Cell runTimeCell = row.getCell(runTimeCellNum);
                Object runTime = map.get("RUN_TIME");
                if (null != runTimeCell && null != runTime) {
                    // RUN_TIME is divided by 1000 to three decimals, rounding half up, and written
                    // as plain text: 12345 gives "12.345" and 999 gives "0.999".
                    String v = new BigDecimal(runTime.toString()).divide(BigDecimal.valueOf(1000L), 3, BigDecimal.ROUND_HALF_UP).toPlainString();
                    runTimeCell.setCellValue(v);
                }
                // 目标表名
                Poi4ExcelUtil.setCellValue(row.getCell(2), map.get("TABLE_NAME"));
                // 数据转换ID-中文名
                String name = StringUtil.idNameText((String) map.get("TRANSFER_ID"), (String) map.get("TRANSFER_NAME"));
                Poi4ExcelUtil.setCellValue(row.getCell(3), name);
                // 开始时间
                Poi4ExcelUtil.setCellValue(row.getCell(4), map.get("START_TIME"));
                // 结束时间
                Poi4ExcelUtil.setCellValue(row.getCell(5), map.get("END_TIME"));
                // 数据量
                Poi4ExcelUtil.setCellValue(row.getCell(dataCountCellNum), map.get("DATA_COUNT"));
            }

            rowNum ++;
        }
    }

    /**
     * 运行成功前十
     *
     * @param orderByField
     * @return
     */
    private List<Map<String, Object>> top10TransferStatus(String dataDate, String orderByField) {
        // Only FINISH rows for the given data date are ranked, descending. orderByField is placed
        // in the SQL text, not bound as a parameter, so it must be a column expression; the
        // callers pass ts.RUN_TIME and ts.DATA_COUNT.
        String sql = "select ts.*, t.TRANSFER_NAME from owl_transfer_status ts join owl_transfer t on t.TRANSFER_ID = ts.TRANSFER_ID where ts.RUN_STATUS='FINISH' and ts.DATA_DATE=? order by " + orderByField + " desc";

        // 支持分页查询
        String pagingSQL = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, 0, 10);

        // The statement is wrapped for the current database type with 0 and 10, so only the first
        // ten rows come back.
        return JdbcSupportDAO.getJdbcTemplate().queryForList(pagingSQL, dataDate);
    }

    /**
     * 波动前十
     *
     * @param sheet
     * @param dataDate
     */
    private void top10AvgcToExcel(Sheet sheet, String dataDate) {
        // 本期数据
        String sql = "select ts.TRANSFER_ID, ts.DATA_COUNT, ts.TABLE_NAME, t.TRANSFER_NAME from owl_transfer_status ts " +
            "join owl_transfer t on t.TRANSFER_ID = ts.TRANSFER_ID where ts.RUN_STATUS='FINISH' and ts.DATA_DATE=?";
        // Current-period rows: every finished transfer on dataDate, with no limit, because the
        // fluctuation ranking needs all of them before sorting.
        List<Map<String, Object>> bqDataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, dataDate);

        // The index holds the same map objects as bqDataList, so counts put through it for earlier
        // periods are visible to the sort. If a transfer has several rows, the last one is indexed
        // and only that one receives earlier counts.
        Map<String, Map<String, Object>> bqDataMap = new HashMap<>(bqDataList.size());
        for (Map<String, Object> map : bqDataList) {
            bqDataMap.put((String) map.get("TRANSFER_ID"), map);
        }

        // 查询存在的频度
        String freqSql = "select distinct dt.FREQUENCY from owl_data_table dt join owl_transfer_status ts on ts.TABLE_NAME = dt.TABLE_NAME and ts.RUN_STATUS='FINISH' and ts.DATA_DATE=? ";
        // Frequencies come from the data tables of targets finished on dataDate; each frequency
        // gives its own earlier dates.
        List<String> freqs = JdbcSupportDAO.getJdbcTemplate().queryForList(freqSql, String.class, dataDate);
        // Each distinct frequency seen on dataDate gives its own previous dates, which fill only the
        // transfers whose target table has that frequency.
        for (String freq : freqs) {
            if (StringUtil.isBlank(freq)) {
                continue;
            }
            // 上期数据
            String sq = DateUtil.getFreqPrevDate(dataDate, freq, 1);
            // Periods one and two back are computed per frequency; a null date from DateUtil makes
            // putDataCountByDate skip that lookup.
            putDataCountByDate(bqDataMap, sq, freq, "SQ_DATA_COUNT");
            // 上上期数据
            String ssq = DateUtil.getFreqPrevDate(dataDate, freq, 2);
            putDataCountByDate(bqDataMap, ssq, freq, "SSQ_DATA_COUNT");
        }

        // Sorted descending by absolute fluctuation, so large drops rank alongside large rises;
        // entries missing any of the three counts score 0 and sink.
        Collections.sort(bqDataList, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return Double.compare(avgc(o2), avgc(o1));
            }

            private double avgc(Map<String, Object> o) {
                // The computed value is cached under AVGC in the row map, so it is calculated once
                // per entry during the sort and reused when the cell is written.
                BigDecimal avgc = (BigDecimal) o.get("AVGC");
                if (null == avgc) {
                    Object bqo = o.get("DATA_COUNT");
                    Object sqo = o.get("SQ_DATA_COUNT");
                    Object ssqo = o.get("SSQ_DATA_COUNT");
                    if (null == bqo || null == sqo || null == ssqo) {
                        return 0D;
                    }
                    BigDecimal bq = new BigDecimal(bqo.toString());
                    BigDecimal sq = new BigDecimal(sqo.toString());
                    BigDecimal ssq = new BigDecimal(ssqo.toString());
                    // Example: counts 130, 100 and 70 give an average of 100.00, then
                    // (130-100)/100 = 0.30, times 100 = 30.00. Counts 40, 100 and 100 average
                    // 80.00 and give -50.00, which sorts by its absolute value 50.
                    BigDecimal avg = bq.add(sq).add(ssq).divide(BigDecimal.valueOf(3L), 2, BigDecimal.ROUND_HALF_UP);
                    // A zero average would divide by zero, so it scores 0 and nothing is cached;
                    // such entries, like those with missing counts, get an empty AVGC cell.
                    if (avg.signum() == 0) {
                        return 0D;
                    }
                    // （本期-平均）/平均 * 100 = 波动率
                    avgc = bq.subtract(avg).divide(avg, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100));
                    o.put("AVGC", avgc);
                }
                return avgc.abs().doubleValue();
            }
        });

        // At most ten entries are written, starting at row index 30, with rowNum advancing even
        // past missing template rows.
        int topSize = bqDataList.size() > 10 ? 10 : bqDataList.size();
        int rowNum = 30;
        for (int i = 0; i < topSize; i++) {
            Map<String, Object> map = bqDataList.get(i);
            Row row = sheet.getRow(rowNum);
            if (null != row) {
                Poi4ExcelUtil.setCellValue(row.getCell(1), map.get("AVGC"));
                Poi4ExcelUtil.setCellValue(row.getCell(2), map.get("TABLE_NAME"));
                String name = StringUtil.idNameText((String) map.get("TRANSFER_ID"), (String) map.get("TRANSFER_NAME"));
                Poi4ExcelUtil.setCellValue(row.getCell(3), name);
                Poi4ExcelUtil.setCellValue(row.getCell(4), map.get("DATA_COUNT"));
                Poi4ExcelUtil.setCellValue(row.getCell(5), map.get("SQ_DATA_COUNT"));
                Poi4ExcelUtil.setCellValue(row.getCell(6), map.get("SSQ_DATA_COUNT"));
            }
            rowNum ++;
        }
    }

    /**
     * The earlier-period query is restricted to tables of the same frequency, and only transfers
     * already present in the current period receive a value. Other rows are ignored, and a later
     * row for the same transfer overwrites fieldKey.
     */
    private void putDataCountByDate(Map<String, Map<String, Object>> bqDataMap, String dataDate, String freq, String fieldKey) {
        if (null != dataDate) {
            String sql = "select ts.TRANSFER_ID, ts.DATA_COUNT from owl_transfer_status ts join owl_data_table dt on dt.TABLE_NAME = ts.TABLE_NAME"
                    + " where ts.RUN_STATUS='FINISH' and ts.DATA_DATE=? and dt.FREQUENCY=?";
            List<Map<String, Object>> sqDataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, dataDate, freq);
            for (Map<String, Object> map : sqDataList) {
                String transferId = (String) map.get("TRANSFER_ID");
                Map<String, Object> bqMap = bqDataMap.get(transferId);
                if (null != bqMap) {
                    bqMap.put(fieldKey, map.get("DATA_COUNT"));
                }
            }
        }
    }

    /**
     * 获取目标表的字段映射关系
     *
     * @param tableName
     * @return
     */
    private List<TransferColMapping> getTransferTargetColMapping(String tableName) {
        // tableName is the target here: each of its source tables contributes the mappings whose
        // source column carries that table's alias.
        List<TransferColMapping> result = new ArrayList<>();
        // 「查询的表名」依赖的源表
        List<TransferDataTable> tableList = transferMapper.listSourceTableByTargetTable(tableName);
        // 获取源表属性和目标表属性的映射关系
        List<TransferMapping> mappingList = transferMappingMapper.listTransferMappingByTargetTable(tableName);
        // Mappings are grouped by transferId so each source table row sees only the mappings of
        // its own transfer.
        Map<String, List<TransferMapping>> mappingMap = getTransferMappingMap(mappingList);
        // 依赖表的字段信息
        DataTable targetTable = transferMapper.getDataTable(tableName);
        // Column ID to display name for the target table, used to label target columns.
        Map<String, String> targetColMap = getTableColMap(tableName);

        for (TransferDataTable dataTable : tableList) {
            String transferId = dataTable.getTransferId();
            List<TransferMapping> mappings = mappingMap.get(transferId);
            // A source table whose transfer has no mappings contributes nothing.
            if (null == mappings) {
                continue;
            }
            String tname = dataTable.getTableName();
            // Columns are queried once per listed source table, even when the same table appears
            // under several transfers.
            Map<String, String> tableColMap = getTableColMap(tname);

            String tableAlias = dataTable.getTableAlias();
            List<TransferColMapping> colMappings = getTableColMapping(dataTable, targetTable, tableColMap, targetColMap, mappings, tableAlias);
            result.addAll(colMappings);
        }
        return result;
    }

    /**
     * 获取源表字段的映射关系
     *
     * @param tableName
     * @return
     */
    private List<TransferColMapping> getTransferSourceColMapping(String tableName) {
        // Roles are reversed from the target case: tableName is the source, and each listed table
        // is a target that reads from it.
        List<TransferColMapping> result = new ArrayList<>();
        // 依赖「查询的表名」的目标表
        List<TransferDataTable> tableList = transferMapper.listTargetTableBySourceTable(tableName);
        // 获取源表属性和目标表属性的映射关系
        List<TransferMapping> mappingList = transferMappingMapper.listTransferMappingBySourceTable(tableName);
        Map<String, List<TransferMapping>> mappingMap = getTransferMappingMap(mappingList);
        // 依赖表的字段信息
        Map<String, String> targetColMap = getTableColMap(tableName);
        // 目标表信息
        Map<String, TransferDataTable> transferTargetMap = new HashMap<>();

        for (TransferDataTable dataTable : tableList) {
            String transferId = dataTable.getTransferId();
            List<TransferMapping> mappings = mappingMap.get(transferId);
            if (null == mappings) {
                continue;
            }
            Map<String, String> tableColMap = getTableColMap(dataTable.getTableName());
            // The queried table's own entry within a transfer is fetched once per transferId and
            // cached, because several target rows can share a transfer.
            TransferDataTable targetTable = transferTargetMap.get(transferId);
            if (null == targetTable) {
                // This entry carries the alias under which the queried table appears in that
                // transfer, which decides which mappings belong to it.
                targetTable = transferMapper.getTransferSourceTable(transferId, tableName);
                transferTargetMap.put(transferId, targetTable);
            }
            
            String tableAlias = targetTable.getTableAlias();
            // Arguments go source first, then target: the queried table's entry and its columns
            // first, the target table and its columns second.
            List<TransferColMapping> colMappings = getTableColMapping(targetTable, dataTable, targetColMap, tableColMap, mappings, tableAlias);
            result.addAll(colMappings);
        }
        return result;
    }

    /**
     * Builds one column mapping per mapping whose source column is qualified by tableAlias,
     * labelling tables and columns with their display names.
     */
    private List<TransferColMapping> getTableColMapping(DataTable dataTable, DataTable targetTable,
        Map<String, String> tableColMap, Map<String, String> targetColMap, List<TransferMapping> mappings, String tableAlias) {
        List<TransferColMapping> result = new ArrayList<>();

        for (TransferMapping mapping : mappings) {
            String sourceColumn = mapping.getSourceColumn();
            // Mappings without a source column, such as constant targets, are skipped.
            if (StringUtil.isBlank(sourceColumn)) {
                continue;
            }

            // The source column must be exactly "alias.column": "a.CUST_ID" with alias "a" gives
            // CUST_ID, while an unqualified "CUST_ID" or a three-part "a.x+b.y" is ignored.
            String[] ss = sourceColumn.split("\\.");
            if (2 == ss.length) {
                // 源表表别名
                String colAlias = ss[0];
                // The alias comparison is exact and case-sensitive, so "A.ID" does not match alias
                // "a".
                if (tableAlias.equals(colAlias)) {
                    String targetColumn = mapping.getTargetColumn();
                    String realSourceColumn = ss[1];
                    TransferColMapping colMapping = new TransferColMapping();
                    colMapping.setTargetTable(targetTable.getTableName());
                    colMapping.setTargetTableName(StringUtil.idNameText(targetTable.getTableName(), targetTable.getDisplayName()));
                    colMapping.setTargetColumn(targetColumn);
                    // Display names come from the column maps; a column missing from the map
                    // passes null to idNameText.
                    colMapping.setTargetColumnName(StringUtil.idNameText(targetColumn, targetColMap.get(targetColumn)));
                    colMapping.setSourceTable(dataTable.getTableName());
                    colMapping.setSourceTableName(StringUtil.idNameText(dataTable.getTableName(), dataTable.getDisplayName()));
                    colMapping.setSourceColumn(realSourceColumn);
                    colMapping.setSourceColumnName(StringUtil.idNameText(realSourceColumn, tableColMap.get(realSourceColumn)));
                    
                    result.add(colMapping);
                }
            }
        }
        return result;
    }

    private Map<String, String> getTableColMap(String tableName) {
        // Maps column ID to display name; if an ID repeats, the last row wins.
        List<DataTableCol> colList = transferMapper.listDataTableColByTableName(tableName);
        Map<String, String> colMap = new HashMap<>(colList.size());
        for (DataTableCol tableCol : colList) {
            colMap.put(tableCol.getTableColumnId(), tableCol.getDisplayName());
        }
        return colMap;
    }

    /**
     * 将数据转换ID和数据转换映射进行分组
     *
     * @param mappingList
     * @return
     */
    private Map<String, List<TransferMapping>> getTransferMappingMap(List<TransferMapping> mappingList) {
        // Groups mappings by transferId, keeping their list order within each group.
        Map<String, List<TransferMapping>> mappingMap = new HashMap<>();
        for (TransferMapping mapping : mappingList) {
            String transferId = mapping.getTransferId();
            List<TransferMapping> list = mappingMap.get(transferId);
            if (null == list) {
                list = new ArrayList<>();
                mappingMap.put(transferId, list);
            }
            list.add(mapping);
        }
        return mappingMap;
    }
}
