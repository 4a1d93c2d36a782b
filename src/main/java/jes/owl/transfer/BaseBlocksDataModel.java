/*
 * Turns a list of table mappings into a BlocksData graph for a block-diagram view. getData runs
 * TransferDepthMappingModel over the mappings, roots and depend flag, then walks each node set it
 * returns. For each node it asks the subclass for a meta, a block, and the edges to each of its
 * next nodes. Blocks keep the set grouping, with one inner list per set, while metas and edges are
 * gathered into flat lists.
 */
package jes.owl.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jes.owl.transfer.entity.TableMapping;
import jes.owl.transfer.entity.TransferMappingNode;
import jes.owl.transfer.entity.block.BlockMeta;
import jes.owl.transfer.entity.block.BlocksBlock;
import jes.owl.transfer.entity.block.BlocksData;
import jes.owl.transfer.entity.block.BlocksEdge;

import org.springframework.util.CollectionUtils;

public abstract class BaseBlocksDataModel {
	private List<String> rootList;
	private List<TableMapping> mappingList;
	private boolean depend;
	
	protected abstract BlockMeta getBlockMeta(TransferMappingNode node);
	protected abstract BlocksBlock getBlocksBlock(TransferMappingNode node);
	protected abstract List<BlocksEdge> getBlocksEdges(TransferMappingNode node,TransferMappingNode nextNode,boolean depend);
	
	public BaseBlocksDataModel(List<TableMapping> mappingList,List<String> rootList, boolean depend) {
		this.mappingList = mappingList;
		this.rootList = rootList;
		this.depend = depend;
	}

	public BlocksData getData(){
		BlocksData blockData = new BlocksData();
		List<BlockMeta> metaList = new ArrayList<BlockMeta>();
		List<BlocksEdge> edgeList = new ArrayList<BlocksEdge>();
		List<List<BlocksBlock>> blockList = new ArrayList<List<BlocksBlock>>();
		
		TransferDepthMappingModel model = new TransferDepthMappingModel(mappingList,rootList,depend);
		List<Set<TransferMappingNode>> data = model.getData();
		for(Set<TransferMappingNode> nodes : data){
			List<BlocksBlock> blocks = new ArrayList<BlocksBlock>();
			for(TransferMappingNode node : nodes){
				BlockMeta meta = getBlockMeta(node);
				// A null meta is skipped, so a subclass that returns null for every node leaves
				// the meta list empty.
				if(null != meta)metaList.add(meta);
				List<TransferMappingNode> nextList = node.getNextList();
				if(!CollectionUtils.isEmpty(nextList)){
					for(TransferMappingNode nextNode : nextList){
						// The constructor's depend flag is passed through so the subclass can
						// choose edge direction; a null or empty edge list adds nothing.
						List<BlocksEdge> edges = getBlocksEdges(node,nextNode,depend);
						if(!CollectionUtils.isEmpty(edges))edgeList.addAll(edges);
					}
				}
				BlocksBlock block = getBlocksBlock(node);
				blocks.add(block);
			}
			// Each inner list matches one set from the depth model, in the order model.getData
			// returned them.
			blockList.add(blocks);
		}
		
		blockData.setMetas(metaList);
		blockData.setEdges(edgeList);
		blockData.setBlocks(blockList);
		
		return blockData;
	}

}
