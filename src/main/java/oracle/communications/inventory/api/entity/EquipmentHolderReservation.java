package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * The reservation of an equipment holder for someone (a row of EQUIPMENTHOLDERRESERVATION).
 */
@Entity
public class EquipmentHolderReservation extends EquipmentHolderConsumer implements Reservation {
}
