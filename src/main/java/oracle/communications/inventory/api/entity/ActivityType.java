package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The type of an activity (Manual, GROOM, REHOME, INSERT_NODE, REMOVE_NODE ...), found by name;
 * it chooses the worker that processes the activity's items.
 */
@Entity
public class ActivityType extends PersistentImpl {

    private String name;

    @Column(length = 4000)
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
