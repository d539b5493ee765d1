package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An inventory group: a named collection of entities (its members, through InvGroupRef), with
 * parent and child groups (through InvGroupRel) and the places it is related to.
 */
@Entity
@Table(name = "INVENTORYGROUP")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class InventoryGroup extends PersistentImpl implements ConfigurationReferenceEnabled,
        CharacteristicExtensible<InventoryGroupCharacteristic> {

    public static final EntityField _name = new EntityField("name");
    public static final EntityField _specification = new EntityField("specification");
    public static final EntityField _place = new EntityField("place");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private InventoryGroupSpecification specification;

    private boolean noSpec;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<InventoryGroupCharacteristic> characteristics = new InvHashSet<InventoryGroupCharacteristic>();

    @OneToMany(mappedBy = "childInvGroup")
    private Set<InvGroupRel> parentGroups = new InvHashSet<InvGroupRel>();

    @OneToMany(mappedBy = "parentInvGroup")
    private Set<InvGroupRel> childGroups = new InvHashSet<InvGroupRel>();

    @OneToMany(mappedBy = "inventoryGroup")
    private Set<PlaceInventoryGroupRel> place = new InvHashSet<PlaceInventoryGroupRel>();

    /**
     * Lets JPQL name the dates of the period directly ("o.startDate", "o.endDate").
     */
    public static class ValidForQueryKeys implements DescriptorCustomizer {
        public void customize(ClassDescriptor descriptor) {
            descriptor.addDirectQueryKey("startDate", "STARTDATE");
            descriptor.addDirectQueryKey("endDate", "ENDDATE");
        }
    }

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
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public InventoryGroupSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(InventoryGroupSpecification specification) {
        this.specification = specification;
    }

    /**
     * True when the group was made without a specification.
     */
    public boolean isNoSpec() {
        return noSpec;
    }

    public void setNoSpec(boolean noSpec) {
        this.noSpec = noSpec;
    }

    /**
     * Returns the period of validity of the group itself: changes to it change the group.
     */
    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public Set<InventoryGroupCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<InventoryGroupCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public InventoryGroupCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(InventoryGroupCharacteristic.class);
    }

    /**
     * Returns the relations to the parent groups of this group.
     */
    public Set<InvGroupRel> getParentGroups() {
        return parentGroups;
    }

    /**
     * Returns the relations to the child groups of this group.
     */
    public Set<InvGroupRel> getChildGroups() {
        return childGroups;
    }

    /**
     * Returns the relations to the places of this group.
     */
    public Set<PlaceInventoryGroupRel> getPlace() {
        return place;
    }
}
