package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The capacity still available on a topology edge at one unit bit rate: the largest bandwidth
 * and the most contiguous channels that can still be had.
 */
@Entity
public class TopEdgeAvailableCapacity extends PersistentImpl {

    /** An edge given to a stored capacity while the edge is being built is stored with it. */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "TOPOLOGYEDGE")
    private TopologyEdge topologyEdge;

    private boolean isCapacityAvailable;

    @Column(precision = 38, scale = 10)
    private BigDecimal maxBandwidth;

    private int maxContiguousChannels;

    @Column(precision = 38, scale = 10)
    private BigDecimal unitBitRate;

    public TopologyEdge getTopologyEdge() {
        return topologyEdge;
    }

    public void setTopologyEdge(TopologyEdge topologyEdge) {
        this.topologyEdge = topologyEdge;
    }

    public boolean getIsCapacityAvailable() {
        return isCapacityAvailable;
    }

    public void setIsCapacityAvailable(boolean isCapacityAvailable) {
        this.isCapacityAvailable = isCapacityAvailable;
    }

    public BigDecimal getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setMaxBandwidth(BigDecimal maxBandwidth) {
        this.maxBandwidth = maxBandwidth;
    }

    public int getMaxContiguousChannels() {
        return maxContiguousChannels;
    }

    public void setMaxContiguousChannels(int maxContiguousChannels) {
        this.maxContiguousChannels = maxContiguousChannels;
    }

    public BigDecimal getUnitBitRate() {
        return unitBitRate;
    }

    public void setUnitBitRate(BigDecimal unitBitRate) {
        this.unitBitRate = unitBitRate;
    }
}
