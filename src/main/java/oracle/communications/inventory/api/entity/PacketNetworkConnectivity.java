/*
 * Adds to a packet connectivity two internetwork flags, a free-text demarcation point and a link
 * to the other service provider's party; each is a plain stored field, with no checks between
 * them.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A packet connectivity inside a packet network or between networks (internetwork), possibly
 * to another service provider at a demarcation point.
 */
@Entity
@Table(name = "PIPE")
public class PacketNetworkConnectivity extends PacketConnectivity {

    /**
     * Both flags are primitive booleans, so they default to false and can never be null.
     */
    private boolean isInternetwork;

    private boolean isInternetworkExternal;

    /**
     * Stored as given; no format is checked.
     */
    private String otherProviderDemarcationPoint;

    /**
     * Optional link to the other provider's party through the OTHERSERVICEPROVIDER column; null
     * means none is recorded.
     */
    @ManyToOne
    @JoinColumn(name = "OTHERSERVICEPROVIDER")
    private Party otherServiceProvider;

    public boolean getIsInternetwork() {
        return isInternetwork;
    }

    public void setIsInternetwork(boolean isInternetwork) {
        this.isInternetwork = isInternetwork;
    }

    public boolean getIsInternetworkExternal() {
        return isInternetworkExternal;
    }

    public void setIsInternetworkExternal(boolean isInternetworkExternal) {
        this.isInternetworkExternal = isInternetworkExternal;
    }

    public String getOtherProviderDemarcationPoint() {
        return otherProviderDemarcationPoint;
    }

    public void setOtherProviderDemarcationPoint(String otherProviderDemarcationPoint) {
        this.otherProviderDemarcationPoint = otherProviderDemarcationPoint;
    }

    public Party getOtherServiceProvider() {
        return otherServiceProvider;
    }

    public void setOtherServiceProvider(Party otherServiceProvider) {
        this.otherServiceProvider = otherServiceProvider;
    }
}
