package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PreRemove;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a network edge that ends at it.
 */
@Entity
public class NetNodeNetEdgeRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "NETWORKEDGE")
    private NetworkEdge networkEdge;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public NetworkEdge getNetworkEdge() {
        return networkEdge;
    }

    public void setNetworkEdge(NetworkEdge networkEdge) {
        this.networkEdge = networkEdge;
    }

    /** A removed link leaves the edge links of its node. */
    @PreRemove
    void leaveNode() {
        if (networkNode != null) {
            networkNode.getNetworkEdges().remove(this);
        }
    }
}
