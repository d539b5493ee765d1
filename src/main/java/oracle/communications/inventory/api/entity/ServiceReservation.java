/*
 * Links a reservation row to the service it reserves through the column SERVICE. The Reservation
 * methods getResource and setResource read and write the same field as getService and setService,
 * so either pair changes the reserved service.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * The reservation of a service for someone (reservedFor, of the kind reservedForType), until its
 * expiry.
 */
@Entity
public class ServiceReservation extends AddressConsumerDAO implements Reservation {

    @ManyToOne
    @JoinColumn(name = "SERVICE")
    private Service service;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Service getResource() {
        return service;
    }

    /**
     * The cast is not checked: a resource that is not a Service throws ClassCastException, and
     * null clears the service.
     */
    public void setResource(ConsumableResource resource) {
        service = (Service) resource;
    }
}
