/*
 * Stores a tag's name and two free-text fields. Specifications are linked to a tag by separate
 * link rows, not by a field here.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A tag that marks specifications (through TagSpecificationRel), with free text about it.
 */
@Entity
public class Tag extends PersistentImpl {

    /**
     * This class checks the name for neither null nor uniqueness.
     */
    private String name;

    /**
     * Both text fields map to columns of up to 4000 characters.
     */
    @Column(length = 4000)
    private String description;

    /**
     * Holds any further text under the same length limit as the description.
     */
    @Column(length = 4000)
    private String otherInformation;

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

    public String getOtherInformation() {
        return otherInformation;
    }

    public void setOtherInformation(String otherInformation) {
        this.otherInformation = otherInformation;
    }
}
