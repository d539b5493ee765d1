package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The specification of inventory groups, of an inventory group type.
 */
@Entity
public class InventoryGroupSpecification extends Specification {

    @ManyToOne
    @JoinColumn(name = "INVENTORYGROUPTYPE")
    private InventoryGroupType inventoryGroupType;

    public InventoryGroupType getInventoryGroupType() {
        return inventoryGroupType;
    }

    public void setInventoryGroupType(InventoryGroupType inventoryGroupType) {
        this.inventoryGroupType = inventoryGroupType;
    }
}
