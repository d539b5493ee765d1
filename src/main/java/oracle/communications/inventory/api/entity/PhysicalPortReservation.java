package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of a physical port for someone (a row of PHYSICALPORTRESERVATION).
 */
@Entity
public class PhysicalPortReservation extends PhysicalPortConsumer implements Reservation {
}
