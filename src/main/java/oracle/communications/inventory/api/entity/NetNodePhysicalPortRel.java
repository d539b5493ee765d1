/*
 * Stores a link between a network node and the physical port that node stands for, as two
 * many-to-one references kept in the columns NETWORKNODE and PHYSICALPORT.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a physical port it stands for.
 */
@Entity
@Table(name = "NETNODE_PHYPORTREL")
public class NetNodePhysicalPortRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "PHYSICALPORT")
    private PhysicalPort physicalPort;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    /**
     * Only this reference changes. No collection on the node or on the port is updated by this
     * setter or by setPhysicalPort.
     */
    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public PhysicalPort getPhysicalPort() {
        return physicalPort;
    }

    public void setPhysicalPort(PhysicalPort physicalPort) {
        this.physicalPort = physicalPort;
    }
}
