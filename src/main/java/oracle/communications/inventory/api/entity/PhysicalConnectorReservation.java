/*
 * Ties a reservation to a physical connector through the PHYSICALCONNECTOR column, its other
 * fields coming from AddressConsumerDAO; the resource accessors share the field with the connector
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
 * The reservation of a physical connector for someone (reservedFor, of the kind reservedForType), until its
 * expiry.
 */
@Entity
public class PhysicalConnectorReservation extends AddressConsumerDAO implements Reservation {

    /**
     * Many-to-one, so several reservations may point at the same connector.
     */
    @ManyToOne
    @JoinColumn(name = "PHYSICALCONNECTOR")
    private PhysicalConnector physicalConnector;

    public PhysicalConnector getPhysicalConnector() {
        return physicalConnector;
    }

    public void setPhysicalConnector(PhysicalConnector physicalConnector) {
        this.physicalConnector = physicalConnector;
    }

    public PhysicalConnector getResource() {
        return physicalConnector;
    }

    public void setResource(ConsumableResource resource) {
        // A ConsumableResource of another type makes the cast throw ClassCastException; null
        // clears the connector.
        physicalConnector = (PhysicalConnector) resource;
    }
}
