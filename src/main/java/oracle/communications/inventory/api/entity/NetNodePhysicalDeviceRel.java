/*
 * Stores a link between a network node and the physical device that node stands for, as two
 * many-to-one references kept in the columns NETWORKNODE and PHYSICALDEVICE of table
 * NETNODE_PHYDEVREL.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a physical device it stands for.
 */
@Entity
@Table(name = "NETNODE_PHYDEVREL")
public class NetNodePhysicalDeviceRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    /**
     * This sets only this side. No collection on the node or on the device gets this link added
     * here.
     */
    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
    }
}
