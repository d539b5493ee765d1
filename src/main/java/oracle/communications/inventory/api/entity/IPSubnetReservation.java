/*
 * Persists a reservation's hold on one IP subnet through the IPSUBNET join column. The
 * getResource/setResource pair of the Reservation contract works on the same field as the typed
 * accessors.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * The reservation of an IP subnet for someone (reservedFor, of the kind reservedForType), until its
 * expiry.
 */
@Entity
public class IPSubnetReservation extends AddressConsumerDAO implements Reservation {

    @ManyToOne
    @JoinColumn(name = "IPSUBNET")
    private IPSubnet ipSubnet;

    public IPSubnet getIpSubnet() {
        return ipSubnet;
    }

    public void setIpSubnet(IPSubnet ipSubnet) {
        this.ipSubnet = ipSubnet;
    }

    /**
     * The return type is narrowed to IPSubnet, so callers need no cast.
     */
    public IPSubnet getResource() {
        return ipSubnet;
    }

    public void setResource(ConsumableResource resource) {
        // A resource that is not an IPSubnet throws ClassCastException here, and null clears the
        // link.
        ipSubnet = (IPSubnet) resource;
    }
}
