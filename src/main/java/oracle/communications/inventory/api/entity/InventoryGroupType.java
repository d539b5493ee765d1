package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A type of inventory group, such as a resource pool, that inventory group specifications refer
 * to by name.
 */
@Entity
public class InventoryGroupType extends PersistentImpl {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
