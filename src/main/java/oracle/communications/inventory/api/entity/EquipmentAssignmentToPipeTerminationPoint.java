package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.HardwareAssignmentDAO;

/**
 * An assignment of a piece of equipment to a pipe termination point.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class EquipmentAssignmentToPipeTerminationPoint extends HardwareAssignmentDAO {

    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    /**
     * The resource is the assigned piece of equipment.
     */
    public Equipment getResource() {
        return equipment;
    }

    public void setResource(ConsumableResource resource) {
        equipment = (Equipment) resource;
    }
}
