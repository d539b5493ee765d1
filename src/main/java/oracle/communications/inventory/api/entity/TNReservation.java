package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of a telephone number for someone (a row of TNRESERVATION).
 */
@Entity
public class TNReservation extends TNConsumer implements Reservation {
}
