/*
 * Links a device interface assignment to the packet virtual network that consumes the interface,
 * held in the PACKETVIRTUALNETWORKCONSUMER column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a device interface to a packet virtual network (its consumer, field
 * "packetVirtualNetworkConsumer").
 */
@Entity
public class DeviceInterfaceAssignmentToPacketVirtualNetwork extends DeviceInterfaceAssignment {

    @ManyToOne
    @JoinColumn(name = "PACKETVIRTUALNETWORKCONSUMER")
    private PacketVirtualNetwork packetVirtualNetworkConsumer;

    public PacketVirtualNetwork getPacketVirtualNetworkConsumer() {
        return packetVirtualNetworkConsumer;
    }

    public void setPacketVirtualNetworkConsumer(PacketVirtualNetwork packetVirtualNetworkConsumer) {
        this.packetVirtualNetworkConsumer = packetVirtualNetworkConsumer;
    }

    /**
     * Reads the same field as getPacketVirtualNetworkConsumer; the two getters are
     * interchangeable.
     */
    public PacketVirtualNetwork getConsumer() {
        return packetVirtualNetworkConsumer;
    }

    public void setConsumer(Persistent consumer) {
        // Throws ClassCastException unless the consumer is a PacketVirtualNetwork; passing null
        // clears the link.
        packetVirtualNetworkConsumer = (PacketVirtualNetwork) consumer;
    }
}
