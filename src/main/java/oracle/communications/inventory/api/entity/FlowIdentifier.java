package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.entity.impl.AddressResourceDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A flow identifier (such as a VLAN id): a number unique within its network address domain,
 * assigned to pipes, services and packet virtual networks, or referenced by configurations.
 */
@Entity
@Table(name = "FLOWIDENTIFIER")
public class FlowIdentifier extends AddressResourceDAO
        implements CharacteristicExtensible<FlowIdentifierCharacteristic>, GroupEnabled {

    /**
     * Holds the field name of identifier for code that refers to the field by name, so renaming
     * the field means changing this string.
     */
    public static final EntityField _identifier = new EntityField("identifier");

    /**
     * An Integer, so the number can be null until it is set.
     */
    private Integer identifier;

    @ManyToOne
    @JoinColumn(name = "DOMAIN")
    private NetworkAddressDomain domain;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private FlowIdentifierSpecification specification;

    /**
     * Characteristic rows point back through CHAROWNER. They are saved and removed with the flow
     * identifier, and one dropped from the set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<FlowIdentifierCharacteristic> characteristics = new InvHashSet<FlowIdentifierCharacteristic>();

    /**
     * Inverse set owned by the flowIdentifier field of InvGroupRef, so links are stored through
     * that field. There is no setter.
     */
    @OneToMany(mappedBy = "flowIdentifier")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /** The entity id of the current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    private Long currentAssignment;

    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public NetworkAddressDomain getDomain() {
        return domain;
    }

    public void setDomain(NetworkAddressDomain domain) {
        this.domain = domain;
    }

    public FlowIdentifierSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(FlowIdentifierSpecification specification) {
        this.specification = specification;
    }

    public Set<FlowIdentifierCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<FlowIdentifierCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public FlowIdentifierCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(FlowIdentifierCharacteristic.class);
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    /**
     * Turns the stored id back into an assignment through readAssignment, inherited from the
     * superclass chain.
     */
    public Assignment getCurrentAssignment() {
        return readAssignment(currentAssignment);
    }

    /**
     * Stores only what keepAssignment returns for the assignment, not the assignment object
     * itself.
     */
    public void setCurrentAssignment(Assignment assignment) {
        currentAssignment = keepAssignment(assignment);
    }
}
