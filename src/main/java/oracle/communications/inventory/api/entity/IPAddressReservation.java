package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of an IP address for someone.
 */
@Entity
public class IPAddressReservation extends IPAddressConsumer implements Reservation {
}
