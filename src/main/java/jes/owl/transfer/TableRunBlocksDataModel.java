/*
 * Turns a table-mapping graph plus per-table run records into diagram data whose blocks show each
 * table's run status and processed row count. The constructor groups the TransferStatus rows by
 * table name into dataTableMap and hands the mappings, the single root and depend=true to the base
 * model. The overridden hooks getBlocksBlock and getBlocksEdges build blocks and edges per node,
 * looking nodes up in dataTableMap by node id, so node ids must be table names. getData ends by
 * replacing the metas with one fixed meta per TableRunStatusEnum value.
 */
package jes.owl.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.TransferMappingNode;
import jes.owl.transfer.entity.TransferStatus;
import jes.owl.transfer.entity.block.BlockField;
import jes.owl.transfer.entity.block.BlockMeta;
import jes.owl.transfer.entity.block.BlocksBlock;
import jes.owl.transfer.entity.block.BlocksData;
import jes.owl.transfer.entity.block.BlocksEdge;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.springframework.util.CollectionUtils;

/**
 * 表运行blocksData
 */
public class TableRunBlocksDataModel extends BaseBlocksDataModel {

    /**
     * Connector name pairs matching the output and input fields in the metas; getBlocksEdges
     * clones them so no two edges share one array.
     */
    private static final String[] OUTPUT_CONNECTOR = new String[]{"output", "output"};

    private static final String[] INPUT_CONNECTOR = new String[]{"input", "input"};

    /**
     * Status rows keyed by table name, each list in the order the rows arrived; filled once by the
     * constructor and read whenever a block is built.
     */
    private Map<String, List<TransferStatus>> dataTableMap = new HashMap<>();

    /**
     * One meta per run status, kept in enum declaration order by the LinkedHashMap and read-only
     * after class loading.
     */
    private static final Map<TableRunStatusEnum, BlockMeta> TABLE_BLOCK_META;

    static {
        Map<TableRunStatusEnum, BlockMeta> blockMetaMap = new LinkedHashMap<>();
        // These four field objects are shared by every meta, not copied per status.
        BlockField tableField = new BlockField();
        tableField.setName("tableName");
        tableField.setType("string");
        tableField.setAttrs("editable");
        tableField.setLabel("表名");
        BlockField countField = new BlockField();
        countField.setName("dataCount");
        countField.setType("string");
        countField.setAttrs("editable");
        countField.setLabel("处理数据条数");
        BlockField outputField = new BlockField();
        outputField.setName("output");
        outputField.setType("string");
        outputField.setAttrs("output");
        outputField.setLabel("输出");
        BlockField inputField = new BlockField();
        inputField.setName("input");
        inputField.setType("string");
        inputField.setAttrs("input");
        inputField.setLabel("输入");
        for (TableRunStatusEnum tableRunStatusEnum : TableRunStatusEnum.values()) {
            String id = tableRunStatusEnum.name();
            String text = tableRunStatusEnum.getText();
            String cls = tableRunStatusEnum.getCls();
            BlockMeta meta = new BlockMeta();
            meta.setName(text);
            meta.setFamily(id);
            meta.setDescription(text);
            meta.addField(tableField);
            // A SOURCE meta gets only tableName and output; every other status also gets dataCount
            // and an input field, matching the values getBlockValues fills.
            if (!TableRunStatusEnum.SOURCE.name().equals(tableRunStatusEnum.name())) {
                meta.addField(countField);
                meta.addField(inputField);
            }
            meta.addField(outputField);
            // UNDEFINED has a null class, so setCls is skipped for it.
            if (StringUtil.isNotBlank(cls)) {
                meta.setCls(cls);
            }
            blockMetaMap.put(tableRunStatusEnum, meta);
        }
        TABLE_BLOCK_META = Collections.unmodifiableMap(blockMetaMap);
    }

    /**
     * root becomes a one-element root list for the base model; dataTableList must be non-null
     * because initDataTableMap iterates it directly.
     */
    public TableRunBlocksDataModel(final List<TableMapping> mappingList, final String root
            , final List<TransferStatus> dataTableList) {
        super(mappingList, ListUtil.makeList(root), true);
        initDataTableMap(dataTableList);
    }

    @Override
    public BlocksData getData() {
        // Whatever metas the base model set are overwritten with a fresh list of the status metas.
        BlocksData data = super.getData();
        data.setMetas(new ArrayList<>(TABLE_BLOCK_META.values()));
        return data;
    }


    @Override
    protected BlocksBlock getBlocksBlock(final TransferMappingNode node) {
        // The block type is the status label, which equals the name of the matching status meta
        // and so ties the block to it.
        BlocksBlock block = new BlocksBlock();
        block.setId(node.getId());
        block.setType(getBlockType(node));
        block.setValues(getBlockValues(node));
        return block;
    }

    @Override
    protected List<BlocksEdge> getBlocksEdges(final TransferMappingNode node, final TransferMappingNode nextNode
            , final boolean depend) {
        // One edge per link with id "node-next", running from nextNode's output into node's input;
        // e.g. nodes A and B give edge A-B with block1 B and block2 A. The depend flag is not
        // read.
        BlocksEdge edge = new BlocksEdge();
        String id = node.getId();
        String nextId = nextNode.getId();
        edge.setId(id + "-" + nextId);
        edge.setBlock1(nextId);
        edge.setBlock2(id);
        edge.setConnector1(OUTPUT_CONNECTOR.clone());
        edge.setConnector2(INPUT_CONNECTOR.clone());
        return ListUtil.listAnything(edge);
    }

    @Override
    protected BlockMeta getBlockMeta(TransferMappingNode node) {
        // No per-node meta; getData supplies the fixed status metas instead.
        return null;
    }

    /**
     * A table with no rows gets a placeholder name and an unknown count; a source-system table,
     * judged by the first row's sysLevel, gets that row's display name and no count; otherwise all
     * row counts are summed, skipping nulls, and the last row's display name is used, e.g. counts
     * 10, null and 5 give "15".
     */
    private Map<String, Object> getBlockValues(final TransferMappingNode node) {
        Map<String, Object> map = new HashMap<>();
        String id = node.getId();
        List<TransferStatus> tableList = dataTableMap.get(id);
        String tableCName = null;
        if (CollectionUtils.isEmpty(tableList)) {
            tableCName = "表信息未定义";
            map.put("dataCount", "未知");
        } else if (TableTypeEnum.SOURCE_SYSTEM.name().equals(tableList.get(0).getSysLevel())) {
            tableCName = tableList.get(0).getDisplayName();
        } else {
            int count = 0;
            for (TransferStatus transferStatus : tableList) {
                tableCName = transferStatus.getDisplayName();
                Integer dc = transferStatus.getDataCount();
                if (null != dc) {
                    count += dc.intValue();
                }
            }
            map.put("dataCount", String.valueOf(count));
        }
        map.put("tableName", tableCName);
        return map;
    }

    /**
     * Chooses the status by the same first two cases as getBlockValues, then by row count, and
     * returns the label rather than the enum name.
     */
    private String getBlockType(final TransferMappingNode node) {
        String id = node.getId();
        List<TransferStatus> tableList = dataTableMap.get(id);
        TableRunStatusEnum runStatus = null;
        if (CollectionUtils.isEmpty(tableList)) {
            runStatus = TableRunStatusEnum.UNDEFINED;
        } else if (TableTypeEnum.SOURCE_SYSTEM.name().equals(tableList.get(0).getSysLevel())) {
            runStatus = TableRunStatusEnum.SOURCE;
        } else if (1 == tableList.size()) {
            TransferStatus table = tableList.iterator().next();
            String status = table.getRunStatus();
            // A single row's non-blank status must be an exact TableRunStatusEnum name, or valueOf
            // throws IllegalArgumentException.
            runStatus = StringUtil.isBlank(status) ? TableRunStatusEnum.WAITING : TableRunStatusEnum.valueOf(status);
        } else {
            int finishCount = 0;
            for (TransferStatus dataTable : tableList) {
                String status = dataTable.getRunStatus();
                // With several rows, one running row makes the whole table running. Otherwise no
                // finished rows gives waiting, all rows finished gives finish, and
                // anything else gives partly; e.g. 3 rows with 2 finished give partly.
                if (TableRunStatusEnum.RUNNING.name().equals(status)) {
                    runStatus = TableRunStatusEnum.RUNNING;
                    break;
                } else if (TableRunStatusEnum.FINISH.name().equals(status)) {
                    finishCount++;
                }
            }
            // Statuses other than RUNNING and FINISH, FAILURE included, are only counted as not
            // finished; e.g. two FAILURE rows give waiting.
            if (null == runStatus) {
                if (0 == finishCount) {
                    runStatus = TableRunStatusEnum.WAITING;
                } else if (tableList.size() == finishCount) {
                    runStatus = TableRunStatusEnum.FINISH;
                } else {
                    runStatus = TableRunStatusEnum.PARTLY;
                }
            }
        }
        return runStatus.getText();
    }


    /**
     * Groups rows by table name in arrival order; a null table name groups under the HashMap's
     * null key.
     */
    private void initDataTableMap(final List<TransferStatus> dataTableList) {
        for (TransferStatus dataTable : dataTableList) {
            String tableName = dataTable.getTableName();
            List<TransferStatus> tableList = dataTableMap.get(tableName);
            if (null == tableList) {
                tableList = new ArrayList<>();
            }
            tableList.add(dataTable);
            dataTableMap.put(tableName, tableList);
        }
    }

}
