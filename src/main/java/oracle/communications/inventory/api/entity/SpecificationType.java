/*
 * Persists a name and a description for a kind of specification, and its setters store the values
 * as given.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A user-defined type of specifications, by which specifications are grouped and searched
 * (Specification.type).
 */
@Entity
public class SpecificationType extends PersistentImpl {

    /**
     * This class checks the name for neither null nor uniqueness.
     */
    private String name;

    /**
     * Maps to a column of up to 4000 characters, so longer text does not fit when stored.
     */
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
