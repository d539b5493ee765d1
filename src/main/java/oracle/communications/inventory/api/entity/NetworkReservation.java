/*
 * Ties a reservation to the reserved network through the NETWORK column; getResource and
 * setResource read and write the same field through the generic resource view, so getNetwork and
 * getResource always agree.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * The reservation of a network for someone (reservedFor, of the kind reservedForType), until its
 * expiry.
 */
@Entity
public class NetworkReservation extends AddressConsumerDAO implements Reservation {

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Network getResource() {
        return network;
    }

    public void setResource(ConsumableResource resource) {
        // Any ConsumableResource other than a Network makes this cast throw ClassCastException;
        // null clears the network.
        network = (Network) resource;
    }
}
