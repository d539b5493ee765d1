package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A specification: the root of every kind of specification (one table per class, the root table
 * SPECIFICATION). It names the kind of entity it makes (instanceType, "instanceType." followed by
 * the implementation class name), relates to other specifications as parent (relatedSpecs) and as
 * child (fromSpecs), and lists its characteristics, tags, media, rule sets and transitions.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class Specification extends PersistentImpl {

    private String name;

    @Column(length = 4000)
    private String description;

    private String instanceType;

    private boolean isSystemProvided;

    private boolean enterIdManually;

    private boolean consumableMayBeShared;

    @ManyToOne
    @JoinColumn(name = "TYPE")
    private SpecificationType type;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for JPQL (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @OneToMany(mappedBy = "parent")
    private Set<SpecificationRel> relatedSpecs = new InvHashSet<SpecificationRel>();

    @OneToMany(mappedBy = "child")
    private Set<SpecificationRel> fromSpecs = new InvHashSet<SpecificationRel>();

    @OneToMany(mappedBy = "specification")
    private Set<CharacteristicSpecUsage> characteristicSpecUsages = new InvHashSet<CharacteristicSpecUsage>();

    @OneToMany(mappedBy = "specification")
    private Set<ExtensionPointRuleSet> extensionPointRuleSets = new InvHashSet<ExtensionPointRuleSet>();

    /** Read eagerly: callers cast the set to HashSet. */
    @OneToMany(mappedBy = "specification", fetch = FetchType.EAGER)
    private Set<SpecificationMediaRel> media = new InvHashSet<SpecificationMediaRel>();

    @OneToMany(mappedBy = "specification")
    private List<TagSpecificationRel> tags = new InvArrayList<TagSpecificationRel>();

    /** The names of the transitions bound to this specification. */
    @ElementCollection
    @CollectionTable(name = "specification_transitions", joinColumns = @JoinColumn(name = "ENTITYID"))
    @Column(name = "TRANSITION")
    private Set<String> transitions = new InvHashSet<String>();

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

    public String getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(String instanceType) {
        this.instanceType = instanceType;
    }

    public boolean getIsSystemProvided() {
        return isSystemProvided;
    }

    public void setIsSystemProvided(boolean isSystemProvided) {
        this.isSystemProvided = isSystemProvided;
    }

    public Boolean getEnterIdManually() {
        return enterIdManually;
    }

    public void setEnterIdManually(boolean enterIdManually) {
        this.enterIdManually = enterIdManually;
    }

    public boolean getConsumableMayBeShared() {
        return consumableMayBeShared;
    }

    public void setConsumableMayBeShared(boolean consumableMayBeShared) {
        this.consumableMayBeShared = consumableMayBeShared;
    }

    public SpecificationType getType() {
        return type;
    }

    public void setType(SpecificationType type) {
        this.type = type;
    }

    /**
     * Returns the live validity period (a stored specification without dates gets an empty one).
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

    public Set<SpecificationRel> getRelatedSpecs() {
        return relatedSpecs;
    }

    public void setRelatedSpecs(Set<SpecificationRel> relatedSpecs) {
        this.relatedSpecs = relatedSpecs;
    }

    public Set<SpecificationRel> getFromSpecs() {
        return fromSpecs;
    }

    public void setFromSpecs(Set<SpecificationRel> fromSpecs) {
        this.fromSpecs = fromSpecs;
    }

    public Set<CharacteristicSpecUsage> getCharacteristicSpecUsages() {
        return characteristicSpecUsages;
    }

    public void setCharacteristicSpecUsages(Set<CharacteristicSpecUsage> characteristicSpecUsages) {
        this.characteristicSpecUsages = characteristicSpecUsages;
    }

    public Set<ExtensionPointRuleSet> getExtensionPointRuleSets() {
        return extensionPointRuleSets;
    }

    public void setExtensionPointRuleSets(Set<ExtensionPointRuleSet> extensionPointRuleSets) {
        this.extensionPointRuleSets = extensionPointRuleSets;
    }

    public Set<SpecificationMediaRel> getMedia() {
        return media;
    }

    public void setMedia(Set<SpecificationMediaRel> media) {
        this.media = media;
    }

    public List<TagSpecificationRel> getTags() {
        return tags;
    }

    public void setTags(List<TagSpecificationRel> tags) {
        this.tags = tags;
    }

    public Set<String> getTransitions() {
        return transitions;
    }

    public void setTransitions(Set<String> transitions) {
        this.transitions = transitions;
    }

    /**
     * Returns the entity type (interface) of the entities this specification makes, named by its
     * instance type ("instanceType." followed by the implementation class name); without an
     * instance type that names a class, the type of the specification itself.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends Persistent> getEntityType() {
        if (instanceType != null) {
            try {
                return PersistenceHelper.getTypeRegistry().interfaceFor(
                        Class.forName(instanceType.substring(instanceType.indexOf('.') + 1)));
            } catch (ClassNotFoundException e) {
                // no such class: the specification's own type
            }
        }
        return super.getEntityType();
    }

    /**
     * Returns the configuration specifications of type CONFIG that are children of this
     * specification.
     */
    public Collection<InventoryConfigurationSpec> getConfigSpecTypeConfig() {
        List<InventoryConfigurationSpec> result = new ArrayList<InventoryConfigurationSpec>();
        for (SpecificationRel rel : getRelatedSpecs()) {
            if (rel.getChild() instanceof InventoryConfigurationSpec
                    && ((InventoryConfigurationSpec) rel.getChild()).getConfigType() == ConfigurationType.CONFIG) {
                result.add((InventoryConfigurationSpec) rel.getChild());
            }
        }
        return result;
    }
}
