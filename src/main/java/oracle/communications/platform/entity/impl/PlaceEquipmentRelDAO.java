package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceEquipmentRel: those of every place relationship
 * and the related equipment (the to entity).
 */
@MappedSuperclass
public abstract class PlaceEquipmentRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public Persistent getToEntity() {
        return equipment;
    }

    public void setToEntity(Persistent toEntity) {
        equipment = (Equipment) toEntity;
    }
}
