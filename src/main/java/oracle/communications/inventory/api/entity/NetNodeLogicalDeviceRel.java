package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a logical device it stands for.
 */
@Entity
@Table(name = "NETNODE_LOGDEVREL")
public class NetNodeLogicalDeviceRel extends PersistentImpl {

    public static final EntityField _networkNode = new EntityField("networkNode");

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    /** The device's set of node relationships holds the relationship from here on. */
    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
        if (logicalDevice != null) {
            logicalDevice.getNetworkNodes().add(this);
        }
    }
}
