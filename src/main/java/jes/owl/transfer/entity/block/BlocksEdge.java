/*
 * Describes one edge joining two blocks, named by block1 and block2, with a connector array at
 * each end. The connector arrays are cloned on every get and set, so neither the caller's array
 * nor the returned one can change the stored copy, and null stays null.
 */
package jes.owl.transfer.entity.block;

import java.io.Serializable;
import java.util.Arrays;

public class BlocksEdge implements Serializable {
	private static final long serialVersionUID = -4386202988331313095L;
	
    private String id;
    private String block1;
    private String block2;
    /**
     * Shallow clones are enough here because the String elements are immutable.
     */
    private String[] connector1;
    private String[] connector2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBlock1() {
        return block1;
    }

    public void setBlock1(String block1) {
        this.block1 = block1;
    }

    public String getBlock2() {
        return block2;
    }

    public void setBlock2(String block2) {
        this.block2 = block2;
    }

    public String[] getConnector1() {
        return null == connector1 ? null : connector1.clone();
    }

    public void setConnector1(String[] connector1) {
        this.connector1 = null == connector1 ? null : connector1.clone();
    }

    public String[] getConnector2() {
        return null == connector2 ? null : connector2.clone();
    }

    public void setConnector2(String[] connector2) {
        this.connector2 = null == connector2 ? null : connector2.clone();
    }

    @Override
    public String toString() {
        // Arrays.toString prints the connector contents, or "null" when an array is null, instead
        // of the array's identity.
        return "Edge{" +
                "id='" + id + '\'' +
                ", block1='" + block1 + '\'' +
                ", block2='" + block2 + '\'' +
                ", connector1=" + Arrays.toString(connector1) +
                ", connector2=" + Arrays.toString(connector2) +
                '}';
    }
}
