/*
 * Maps a place relationship whose to end is a network node (column NETWORKNODE). setNetworkNode
 * also keeps the node's in-memory place collection in step, while the generic to-entity accessors
 * share the field without that step.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceNetworkNodeRel: those of every place relationship
 * and the related network node (the to entity).
 */
@MappedSuperclass
public abstract class PlaceNetworkNodeRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
        // The contains check keeps a repeated call from listing this relationship twice. Null
        // clears the field and touches no collection, and the previous node's collection is not
        // changed here.
        if (networkNode != null && !networkNode.getPlace().contains(this)) {
            // The cast needs the concrete subclass to implement PlaceNetworkNodeRel.
            networkNode.getPlace().add((PlaceNetworkNodeRel) this);
        }
    }

    public Persistent getToEntity() {
        return networkNode;
    }

    public void setToEntity(Persistent toEntity) {
        networkNode = (NetworkNode) toEntity;
    }
}
