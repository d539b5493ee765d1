package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A type of measurement, such as bandwidth or length: the units of measure of one type convert
 * into each other.
 */
@Entity
public class TypeOfMeasurement extends PersistentImpl {

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
