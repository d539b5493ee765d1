package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of a media stream for someone (a row of MEDIASTREAMRESERVATION).
 */
@Entity
public class MediaStreamReservation extends MediaStreamConsumer implements Reservation {
}
