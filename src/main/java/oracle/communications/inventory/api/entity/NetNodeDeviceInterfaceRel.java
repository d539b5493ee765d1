/*
 * Links a network node to a device interface in NETNODE_DEVINTREL. Setting the node also adds this
 * row to the node's device-interface collection, while setting the interface writes only this row.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a device interface it stands for.
 */
@Entity
@Table(name = "NETNODE_DEVINTREL")
public class NetNodeDeviceInterfaceRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "DEVICEINTERFACE")
    private DeviceInterface deviceInterface;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
        // The contains check keeps repeated calls from adding the row twice. A null node skips the
        // update, and a previous node's collection keeps the row.
        if (networkNode != null && !networkNode.getDeviceInterface().contains(this)) {
            networkNode.getDeviceInterface().add(this);
        }
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public void setDeviceInterface(DeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }
}
