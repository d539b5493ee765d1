package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Network;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceNetworkRel: those of every place relationship
 * and the related network (the to entity).
 */
@MappedSuperclass
public abstract class PlaceNetworkRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Persistent getToEntity() {
        return network;
    }

    public void setToEntity(Persistent toEntity) {
        network = (Network) toEntity;
    }
}
