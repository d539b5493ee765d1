/*
 * Maps a product row in PRODUCT: identity text, a specification link, an administrative state, an
 * embedded validity period and the party relationships that point back to it. getDisplayInfo
 * builds a label from whichever of id and name are set. The state setter narrows the platform's
 * generic state type to InventoryState. The validity getter never hands out null.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A product: what is sold to a party, realized by services it is attached to.
 */
@Entity
@Table(name = "PRODUCT")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class Product extends PersistentImpl implements Inventory, ConfigurationReferenceEnabled {

    private String id;

    private String name;

    /**
     * The column allows up to 4000 characters for the description.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private ProductSpecification specification;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * This is the inverse side: each PartyProductRel's product field owns the foreign key, so
     * adding to this set alone writes no link.
     */
    @OneToMany(mappedBy = "product")
    private Set<PartyProductRel> party = new InvHashSet<PartyProductRel>();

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

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        // Example: id "P1" and name "Fiber" give "P1 Fiber". A null id gives the name alone, which
        // is null when both are null. A null name gives "P1".
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public ProductSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(ProductSpecification specification) {
        this.specification = specification;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // The cast throws ClassCastException for any other AdminStateEnum implementation; null
        // passes through unchanged.
        this.adminState = (InventoryState) adminState;
    }

    public TimePeriod getValidFor() {
        // After setValidFor(null), the getter puts a new empty period in place, so callers can
        // chain on the result without a null check.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public Set<PartyProductRel> getParty() {
        return party;
    }
}
