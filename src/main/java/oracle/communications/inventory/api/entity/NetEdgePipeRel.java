/*
 * Links a network edge to a pipe through the NETWORKEDGE and PIPE columns. Setting the edge also
 * registers this row in the edge's pipe collection, which keeps the in-memory graph consistent
 * before a reload. Setting the pipe touches only this row.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network edge and a pipe it stands for.
 */
@Entity
public class NetEdgePipeRel extends PersistentImpl {

    /**
     * The field names the "networkEdge" attribute for query building.
     */
    public static final EntityField _networkEdge = new EntityField("networkEdge");

    @ManyToOne
    @JoinColumn(name = "NETWORKEDGE")
    private NetworkEdge networkEdge;

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    public NetworkEdge getNetworkEdge() {
        return networkEdge;
    }

    public void setNetworkEdge(NetworkEdge networkEdge) {
        this.networkEdge = networkEdge;
        // The contains check means repeated calls with the same edge add the row only once. A null
        // edge skips the update, and the previous edge's collection is left as it is.
        if (networkEdge != null && !networkEdge.getPipe().contains(this)) {
            networkEdge.getPipe().add(this);
        }
    }

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }
}
