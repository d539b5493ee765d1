/*
 * Links a condition, whose common state comes from ConditionDAO, to the equipment it is put on
 * through the EQUIPMENT column. getEquipment and getResource read the same field.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on equipment, such as a block, with its reason and description.
 */
@Entity
public class EquipmentCondition extends ConditionDAO {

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
     * Casts to Equipment, so a resource of any other type throws ClassCastException, while null
     * clears the link.
     */
    public void setResource(ConsumableResource resource) {
        equipment = (Equipment) resource;
    }
}
