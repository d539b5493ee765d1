/*
 * Links a network edge to a custom object through the NETWORKEDGE and CUSTOMOBJECT columns. The
 * setters write only their own field, so no collection on either side is updated here.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network edge and a custom object it stands for.
 */
@Entity
public class NetEdgeCustomObjectRel extends PersistentImpl {

    /**
     * This is a many-to-one link, so one edge can be related to several custom objects through
     * several rows.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORKEDGE")
    private NetworkEdge networkEdge;

    /**
     * A custom object may also appear in several rows.
     */
    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject customObject;

    public NetworkEdge getNetworkEdge() {
        return networkEdge;
    }

    public void setNetworkEdge(NetworkEdge networkEdge) {
        this.networkEdge = networkEdge;
    }

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }
}
