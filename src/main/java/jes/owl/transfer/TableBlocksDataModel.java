/*
 * Turns each mapping node into a table block whose type, label and title come from a DataTable
 * looked up by node id, matched against table names. Each node pair gets one edge from an output
 * connector to an input connector, and the depend flag flips its direction. No metas are built per
 * node: getData swaps in a fixed set, one per TableTypeEnum value, built once in the static
 * initializer.
 */
package jes.owl.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.owl.transfer.entity.DataTable;
import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.TransferMappingNode;
import jes.owl.transfer.entity.block.BlockField;
import jes.owl.transfer.entity.block.BlockMeta;
import jes.owl.transfer.entity.block.BlocksBlock;
import jes.owl.transfer.entity.block.BlocksData;
import jes.owl.transfer.entity.block.BlocksEdge;
import jes.tools.EasyMap;
import jes.utils.BeanUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

public class TableBlocksDataModel extends BaseBlocksDataModel{

	/**
	 * Cloned into each edge, so changes to one edge's array cannot reach these shared static
	 * arrays.
	 */
	private static final String[] OUTPUT_CONNECTOR = {"output", "output"};
	private static final String[] INPUT_CONNECTOR = {"input", "input"};
	/**
	 * Keyed by table name; a later DataTable with the same name replaces an earlier one.
	 */
	private Map<String, DataTable> dataTableMap = new HashMap<String, DataTable>();
	private static final Map<TableTypeEnum, BlockMeta> TABLE_BLOCK_META;
	
	public TableBlocksDataModel(List<TableMapping> mappingList, String root, List<DataTable> dataTableList,boolean depend) {
		this(mappingList, ListUtil.makeList(new String[]{root}), dataTableList,depend);
	}
	
	public TableBlocksDataModel(List<TableMapping> mappingList, List<String> rootList, List<DataTable> dataTableList,boolean depend) {
		super(mappingList,rootList,depend);
		initDataTableMap(dataTableList);
	}

	@Override
	public BlocksData getData() {
		BlocksData data = super.getData();
		// Replaces the empty meta list from the base class, since getBlockMeta returns null for
		// every node.
		data.setMetas(new ArrayList<BlockMeta>(TABLE_BLOCK_META.values()));
		return data;
	}
	
	@Override
	protected List<BlocksEdge> getBlocksEdges(TransferMappingNode node, TransferMappingNode nextNode,boolean depend) {
		BlocksEdge edge = new BlocksEdge();
		String id = node.getId();
		String nextId = nextNode.getId();
		// With ids A and next B and depend set, the edge id is A-B and runs from B's output to A's
		// input; without depend the id is B-A and it runs from A's output to B's input.
		if(depend){
			edge.setId(id + "-" + nextId);
			edge.setBlock1(nextId);
			edge.setBlock2(id);
		}else{
			edge.setId(nextId + "-" + id);
			edge.setBlock1(id);
			edge.setBlock2(nextId);
		}
		edge.setConnector1(OUTPUT_CONNECTOR.clone());
		edge.setConnector2(INPUT_CONNECTOR.clone());
		
		return ListUtil.listAnything(new BlocksEdge[]{edge});
	}

	@Override
	protected BlocksBlock getBlocksBlock(TransferMappingNode node) {
		BlocksBlock block = new BlocksBlock();
		block.setId(node.getId());
		block.setType(getBlockType(node));
		block.setValues(getBlockValues(node));
		block.setTitle(getBlockTitle(node));
		return block;
	}

	@Override
	protected BlockMeta getBlockMeta(TransferMappingNode node) {
		return null;
	}
	
	private Map<String, Object> getBlockValues(TransferMappingNode node){
		String id = node.getId();
		DataTable dataTable = dataTableMap.get(id);
		String tableCName;
		// Unknown tables get a fixed placeholder name instead of null.
		if(null == dataTable){
			tableCName = "表信息未定义";
		}else{
			tableCName = dataTable.getDisplayName();
		}
		return new EasyMap().putValue("tableName", tableCName);
	}
	
	private String getBlockType(TransferMappingNode node){
		String id = node.getId();
		DataTable dataTable = dataTableMap.get(id);
		// A missing table, a null sysLevel, or a sysLevel that names no enum constant all fall
		// back to the UNDEFINED text.
		if(null == dataTable || null == dataTable.getSysLevel()){
			return TableTypeEnum.UNDEFINED.getText();
		}
		String sysLevel = dataTable.getSysLevel();
		try{
			TableTypeEnum tableTypeEnum = TableTypeEnum.valueOf(sysLevel);
			return tableTypeEnum.getText();
		}catch(IllegalArgumentException e){
			return TableTypeEnum.UNDEFINED.getText();
		}
	}
	
	private String getBlockTitle(TransferMappingNode node){
		String id = node.getId();
		DataTable dataTable = dataTableMap.get(id);
		if(null != dataTable){
			// Only REPORT tables get a title, the subsystem followed by the literal placeholder
			// [{id}], which is not filled in here; all others get null.
			if(TableTypeEnum.REPORT.name().equals(dataTable.getSysLevel())){
				return dataTable.getSubsystem() + "[{id}]";
			}
		}
		return null;
	}
	
	private void initDataTableMap(List<DataTable> dataTableList){
		for(DataTable dataTable : dataTableList){
			dataTableMap.put(dataTable.getTableName(), dataTable);
		}
	}
	
	static{
		// LinkedHashMap keeps enum declaration order, so the meta list built in getData follows
		// TableTypeEnum.values().
		Map<TableTypeEnum,BlockMeta> blockMetaMap = new LinkedHashMap<TableTypeEnum,BlockMeta>();
		BlockField tableField = new BlockField();
		tableField.setName("tableName");tableField.setType("string");
		tableField.setAttrs("editable");
		
		BlockField outputField = new BlockField();
		outputField.setName("output");outputField.setType("string");
		outputField.setAttrs("output");
		outputField.setLabel("输出");
		
		BlockField inputField = new BlockField();
		inputField.setName("input");inputField.setType("string");
		inputField.setAttrs("input");
		inputField.setLabel("输入");
		
		for(TableTypeEnum tableTypeEnum : TableTypeEnum.values()){
			String id = tableTypeEnum.name(),
			text = tableTypeEnum.getText(),cls = tableTypeEnum.getCls();
			BlockMeta meta = new BlockMeta();
			meta.setFamily(id);meta.setName(text);meta.setDescription(text);
			// Each meta gets its own copy of the table field because its label is set per type
			// below; the input and output fields are single shared instances.
			BlockField tf = new BlockField();
			BeanUtil.copyProperties(tableField, tf);
			meta.addField(tf);
			// SOURCE_SYSTEM metas get no input field and REPORT metas get no output field; every
			// other type carries both.
			if(!TableTypeEnum.SOURCE_SYSTEM.name().equals(tableTypeEnum.name())){
				meta.addField(inputField);
			}
			if(TableTypeEnum.REPORT.name().equals(tableTypeEnum.name())){
				tf.setLabel("<i class=\"fa fa-file-excel-o\" aria-hidden=\"true\"></i>");
			}else{
				tf.setLabel("<i class=\"fa fa-table\" aria-hidden=\"true\"></i>");
				meta.addField(outputField);
			}
			if(StringUtil.isNotBlank(cls)){
				meta.setCls(cls);
			}
			blockMetaMap.put(tableTypeEnum, meta);
		}
		// Wrapped unmodifiable because the map is static and shared; getData copies its values
		// into a new list each call.
		TABLE_BLOCK_META = Collections.unmodifiableMap(blockMetaMap);
	}
}
