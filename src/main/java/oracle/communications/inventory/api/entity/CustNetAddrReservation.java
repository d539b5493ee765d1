/*
 * Records the reservation of one custom network address, linked through the CUSTOMNETWORKADDRESS
 * column. The address-specific accessors and the generic resource accessors of the Reservation
 * contract all work on that one field, so code using either path sees the same address.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * The reservation of a custom network address for someone.
 */
@Entity
public class CustNetAddrReservation extends AddressConsumerDAO implements Reservation {

    @ManyToOne
    @JoinColumn(name = "CUSTOMNETWORKADDRESS")
    private CustomNetworkAddress customNetworkAddress;

    public CustomNetworkAddress getCustomNetworkAddress() {
        return customNetworkAddress;
    }

    public void setCustomNetworkAddress(CustomNetworkAddress customNetworkAddress) {
        this.customNetworkAddress = customNetworkAddress;
    }

    /**
     * Narrows the return type to CustomNetworkAddress and returns the same field as
     * getCustomNetworkAddress.
     */
    public CustomNetworkAddress getResource() {
        return customNetworkAddress;
    }

    /**
     * The resource is cast, so a resource of another kind throws ClassCastException, while null
     * clears the link.
     */
    public void setResource(ConsumableResource resource) {
        customNetworkAddress = (CustomNetworkAddress) resource;
    }
}
