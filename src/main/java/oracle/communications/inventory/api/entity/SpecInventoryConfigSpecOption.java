package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * An option of a configuration specification that allows resources of one specification.
 */
@Entity
public class SpecInventoryConfigSpecOption extends InventoryConfigSpecOption {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private Specification specification;

    public Specification getSpecification() {
        return specification;
    }

    public void setSpecification(Specification specification) {
        this.specification = specification;
    }

    /**
     * Returns the name of the specification.
     */
    public String getDisplayName() {
        return specification == null ? null : specification.getName();
    }
}
