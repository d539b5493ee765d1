/*
 * Ties a reservation to one piece of equipment through the EQUIPMENT column. getEquipment and
 * getResource read the same field, and setEquipment and setResource write it.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * The reservation of equipment for someone (reservedFor, of the kind reservedForType), until its
 * expiry.
 */
@Entity
public class EquipmentReservation extends AddressConsumerDAO implements Reservation {

    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public Equipment getResource() {
        return equipment;
    }

    /**
     * Casts to Equipment, so a resource of another type throws ClassCastException, while null
     * clears the link.
     */
    public void setResource(ConsumableResource resource) {
        equipment = (Equipment) resource;
    }
}
