/*
 * Links a flow identifier consumer to the packet virtual network it is assigned to, through column
 * PACKETVIRTUALNETWORKCONSUMER. getConsumer and getPacketVirtualNetworkConsumer read the same
 * field, and both setters write it.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a flow identifier to a packet virtual network.
 */
@Entity
public class FlowIdentifierAssignmentToPacketVirtualNetwork extends FlowIdentifierConsumer implements Assignment {

    @ManyToOne
    @JoinColumn(name = "PACKETVIRTUALNETWORKCONSUMER")
    private PacketVirtualNetwork packetVirtualNetworkConsumer;

    public PacketVirtualNetwork getPacketVirtualNetworkConsumer() {
        return packetVirtualNetworkConsumer;
    }

    public void setPacketVirtualNetworkConsumer(PacketVirtualNetwork packetVirtualNetworkConsumer) {
        this.packetVirtualNetworkConsumer = packetVirtualNetworkConsumer;
    }

    public PacketVirtualNetwork getConsumer() {
        return packetVirtualNetworkConsumer;
    }

    /**
     * Takes any Persistent but casts it to PacketVirtualNetwork, so any other type throws
     * ClassCastException, while null clears the link.
     */
    public void setConsumer(Persistent consumer) {
        packetVirtualNetworkConsumer = (PacketVirtualNetwork) consumer;
    }
}
