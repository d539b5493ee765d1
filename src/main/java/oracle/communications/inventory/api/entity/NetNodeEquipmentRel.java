/*
 * Links a network node to a piece of equipment through the NETWORKNODE and EQUIPMENT columns of
 * NETNODE_EQUIPREL. Unlike the device-interface link, setting the node here does not touch the
 * node's collections; each setter writes only its own field.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and equipment it stands for.
 */
@Entity
@Table(name = "NETNODE_EQUIPREL")
public class NetNodeEquipmentRel extends PersistentImpl {

    /**
     * Many rows may refer to one node, one for each related piece of equipment.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }
}
