package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of a property location for someone (a row of PROPERTYLOCATIONRESERVATION).
 */
@Entity
public class PropertyLocationReservation extends PropertyLocationConsumer implements Reservation {
}
