/*
 * Stores the inventory group of a place relationship in the INVENTORYGROUP column, and serves it
 * as both the named property and the to entity through the one field.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceInventoryGroupRel: those of every place relationship
 * and the related inventory group (the to entity).
 */
@MappedSuperclass
public abstract class PlaceInventoryGroupRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "INVENTORYGROUP")
    private InventoryGroup inventoryGroup;

    public InventoryGroup getInventoryGroup() {
        return inventoryGroup;
    }

    public void setInventoryGroup(InventoryGroup inventoryGroup) {
        this.inventoryGroup = inventoryGroup;
    }

    public Persistent getToEntity() {
        return inventoryGroup;
    }

    /**
     * The value must be an InventoryGroup or null; any other entity makes this cast throw
     * ClassCastException.
     */
    public void setToEntity(Persistent toEntity) {
        inventoryGroup = (InventoryGroup) toEntity;
    }
}
