/*
 * Adds a maximum packet virtual network count and four service flags to packet network access
 * connectivity. It is stored in the shared PIPE table, as are the ENNI and INNI connectivity
 * types. Each flag is a primitive boolean read through a getIs accessor.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An Ethernet user-network interface connectivity: the access of a customer to a packet network,
 * with its bundling and multiplexing options.
 */
@Entity
@Table(name = "PIPE")
public class EthernetUNIConnectivity extends PacketNetworkAccessConnectivity {

    /**
     * A primitive int: it reads 0 until it is set and is never null.
     */
    private int maxPacketVirtualNetworkCount;

    private boolean isServiceMultiplexing;

    private boolean isAllToOneBundling;

    private boolean isBundling;

    private boolean isVLANBased;

    public int getMaxPacketVirtualNetworkCount() {
        return maxPacketVirtualNetworkCount;
    }

    public void setMaxPacketVirtualNetworkCount(int maxPacketVirtualNetworkCount) {
        this.maxPacketVirtualNetworkCount = maxPacketVirtualNetworkCount;
    }

    /**
     * The getIs prefix makes the bean property name isServiceMultiplexing, matching the field, and
     * the same holds for the other three flags.
     */
    public boolean getIsServiceMultiplexing() {
        return isServiceMultiplexing;
    }

    public void setIsServiceMultiplexing(boolean isServiceMultiplexing) {
        this.isServiceMultiplexing = isServiceMultiplexing;
    }

    public boolean getIsAllToOneBundling() {
        return isAllToOneBundling;
    }

    public void setIsAllToOneBundling(boolean isAllToOneBundling) {
        this.isAllToOneBundling = isAllToOneBundling;
    }

    public boolean getIsBundling() {
        return isBundling;
    }

    public void setIsBundling(boolean isBundling) {
        this.isBundling = isBundling;
    }

    public boolean getIsVLANBased() {
        return isVLANBased;
    }

    public void setIsVLANBased(boolean isVLANBased) {
        this.isVLANBased = isVLANBased;
    }
}
