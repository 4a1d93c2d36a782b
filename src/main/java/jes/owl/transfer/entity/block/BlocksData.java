/*
 * Holds one received block JSON payload as three lists: block metadata, edges between blocks, and
 * blocks grouped into inner lists. The constructor and setters store the given lists as they are,
 * and the getters return those same lists, so callers share them.
 */
package jes.owl.transfer.entity.block;

import java.io.Serializable;
import java.util.List;

/**
 * 用于定义接收的Block Json数据
 */
public class BlocksData implements Serializable {
	private static final long serialVersionUID = -2091432401671903967L;
	
	private List<BlockMeta> metas;
    private List<BlocksEdge> edges;
    /**
     * Each inner list is one group of blocks, and the grouping is kept exactly as received.
     */
    private List<List<BlocksBlock>> blocks;

    public BlocksData() {
    }

    public BlocksData(List<BlockMeta> metas, List<BlocksEdge> edges, List<List<BlocksBlock>> blocks) {
        this.metas = metas;
        this.edges = edges;
        this.blocks = blocks;
    }

    public List<BlockMeta> getMetas() {
        return metas;
    }

    public void setMetas(List<BlockMeta> metas) {
        this.metas = metas;
    }

    public List<BlocksEdge> getEdges() {
        return edges;
    }

    public void setEdges(List<BlocksEdge> edges) {
        this.edges = edges;
    }

    public List<List<BlocksBlock>> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<List<BlocksBlock>> blocks) {
        this.blocks = blocks;
    }
}
