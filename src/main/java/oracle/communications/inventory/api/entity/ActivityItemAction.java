package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An action an activity item takes on its entity (GROOM, REHOME, TERMINATE, VIEW_DESIGN ...), found
 * by name.
 */
@Entity
public class ActivityItemAction extends PersistentImpl {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
