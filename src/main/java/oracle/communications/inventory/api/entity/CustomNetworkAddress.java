/*
 * Maps a custom network address row with its specification, its characteristic values, its parent
 * and child links, and its links to parties, network nodes and groups. The hierarchy is kept in
 * CustomNetworkAddressCustomNetworkAddressRel rows, whose setters add each relation to this
 * entity's sets, so the in-memory sets fill as relations are built. The current assignment is held
 * only as an entity id, turned into and out of an Assignment by the inherited readAssignment and
 * keepAssignment.
 */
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
 * A custom network address: an address of a kind its specification defines. Addresses form a
 * hierarchy: fromCustomNetworkAddresses holds the relation to the parent that holds this one,
 * toCustomNetworkAddresses the relations to the children it holds.
 */
@Entity
@Table(name = "CUSTOMNETWORKADDRESS")
public class CustomNetworkAddress extends AddressResourceDAO
        implements CharacteristicExtensible<CustomNetworkAddressCharacteristic>, GroupEnabled {

    /**
     * A named reference to the fromCustomNetworkAddresses property, for code that refers to the
     * parent relation by field.
     */
    public static final EntityField _fromCustomNetworkAddresses = new EntityField("fromCustomNetworkAddresses");

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private CustNetAddrSpecification specification;

    /**
     * Characteristic rows carry this address in CHAROWNER. With ALL cascade and orphan removal,
     * saving or removing the address does the same to its values, and a value taken out of the set
     * is deleted when the change is persisted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<CustomNetworkAddressCharacteristic> characteristics =
            new InvHashSet<CustomNetworkAddressCharacteristic>();

    /**
     * Relations in which this address is the child. The REMOVE cascade deletes them along with the
     * address, so no such relation is left pointing at a deleted row.
     */
    @OneToMany(mappedBy = "toCustomNetworkAddress", cascade = CascadeType.REMOVE)
    private Set<CustomNetworkAddressCustomNetworkAddressRel> fromCustomNetworkAddresses =
            new InvHashSet<CustomNetworkAddressCustomNetworkAddressRel>();

    /**
     * Relations in which this address is the parent. No cascade is set, so removing the parent
     * does not remove these relation rows.
     */
    @OneToMany(mappedBy = "fromCustomNetworkAddress")
    private Set<CustomNetworkAddressCustomNetworkAddressRel> toCustomNetworkAddresses =
            new InvHashSet<CustomNetworkAddressCustomNetworkAddressRel>();

    @OneToMany(mappedBy = "customNetworkAddress")
    private Set<PartyCustomNetworkAddressRel> party = new InvHashSet<PartyCustomNetworkAddressRel>();

    @OneToMany(mappedBy = "customNetworkAddress")
    private Set<NetNodeCustomNetworkAddressRel> networkNodes = new InvHashSet<NetNodeCustomNetworkAddressRel>();

    /**
     * Inverse side of InvGroupRef.customNetworkAddress: the link is stored from the InvGroupRef
     * row, so editing only this set writes nothing.
     */
    @OneToMany(mappedBy = "customNetworkAddress")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /** The entity id of the current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    private Long currentAssignment;

    public CustNetAddrSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(CustNetAddrSpecification specification) {
        this.specification = specification;
    }

    public Set<CustomNetworkAddressCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<CustomNetworkAddressCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Creates a characteristic through PersistenceHelper. It is linked to this address only once
     * it is added to getCharacteristics, because CHAROWNER is written from that set.
     */
    public CustomNetworkAddressCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(CustomNetworkAddressCharacteristic.class);
    }

    public Set<CustomNetworkAddressCustomNetworkAddressRel> getFromCustomNetworkAddresses() {
        return fromCustomNetworkAddresses;
    }

    public void setFromCustomNetworkAddresses(Set<CustomNetworkAddressCustomNetworkAddressRel> fromCustomNetworkAddresses) {
        this.fromCustomNetworkAddresses = fromCustomNetworkAddresses;
    }

    public Set<CustomNetworkAddressCustomNetworkAddressRel> getToCustomNetworkAddresses() {
        return toCustomNetworkAddresses;
    }

    /**
     * Returns the relations of the address to the parties it is associated with.
     */
    public Set<PartyCustomNetworkAddressRel> getParty() {
        return party;
    }

    /**
     * Returns the relations of the address to the network nodes it is associated with.
     */
    public Set<NetNodeCustomNetworkAddressRel> getNetworkNodes() {
        return networkNodes;
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    /**
     * Resolves the stored id into an Assignment on every call through readAssignment. Native SQL
     * also writes the column, so the result can change without this setter being called.
     */
    public Assignment getCurrentAssignment() {
        return readAssignment(currentAssignment);
    }

    /**
     * Keeps only the id that keepAssignment derives from the assignment, not the assignment object
     * itself.
     */
    public void setCurrentAssignment(Assignment assignment) {
        currentAssignment = keepAssignment(assignment);
    }
}
