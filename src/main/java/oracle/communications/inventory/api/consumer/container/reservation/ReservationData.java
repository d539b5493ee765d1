package oracle.communications.inventory.api.consumer.container.reservation;

/**
 * The reservation values carried by a telephone number selection criteria. The selection does
 * not read any of them yet, so the container holds none.
 */
public class ReservationData {
}
