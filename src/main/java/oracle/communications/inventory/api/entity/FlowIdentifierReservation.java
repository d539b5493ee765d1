package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of a flow identifier for someone.
 */
@Entity
public class FlowIdentifierReservation extends FlowIdentifierConsumer implements Reservation {
}
