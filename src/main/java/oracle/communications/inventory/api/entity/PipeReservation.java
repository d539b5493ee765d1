/*
 * Ties a reservation, whose other fields come from AddressConsumerDAO, to the reserved pipe
 * through the PIPE column. getResource and setResource give the Reservation interface access to
 * the same field that getPipe and setPipe use.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * The reservation of a pipe for someone (reservedFor, of the kind reservedForType), until its
 * expiry.
 */
@Entity
public class PipeReservation extends AddressConsumerDAO implements Reservation {

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public Pipe getResource() {
        return pipe;
    }

    public void setResource(ConsumableResource resource) {
        // Only a Pipe or null may be passed; the cast rejects any other ConsumableResource with
        // ClassCastException.
        pipe = (Pipe) resource;
    }
}
