/*
 * Holds a party with its id, name, description and specification, plus the sets that link it to
 * characteristics, roles, groups, network nodes and services. The party owns and cascades to its
 * characteristics and roles, while the group, node and service sets are the inverse side of
 * relations held by the related entities. makeCharacteristicInstance and makeInvRoleInstance
 * create new entities without adding them to any set.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A party: a person or an organization that takes part in the inventory, such as a customer or
 * a supplier, in the roles it plays.
 */
@Entity
@Table(name = "PARTY")
public class Party extends PersistentImpl implements ConfigurationReferenceEnabled, RoleEnabled, GroupEnabled,
        CharacteristicExtensible<PartyCharacteristic> {

    /**
     * Field handles that name the id and name properties.
     */
    public static final EntityField _id = new EntityField("id");
    public static final EntityField _name = new EntityField("name");

    private String id;

    private String name;

    /**
     * The column is widened to hold descriptions of up to 4000 characters.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private PartySpecification specification;

    /**
     * Stored in PARTY_CHAR rows keyed by CHAROWNER; with orphan removal, taking a characteristic
     * out of this set deletes its row, and every operation on the party cascades to it.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PartyCharacteristic> characteristics = new InvHashSet<PartyCharacteristic>();

    /**
     * Owned by each PartyRole's roleEnabled field, so a role is linked only once that side is set;
     * every operation on the party cascades to its roles.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<PartyRole> invRoles = new InvHashSet<PartyRole>();

    /**
     * Inverse side of each relation's party field, as are networkNodes and services below, with no
     * cascade: changing these sets alone writes nothing, so the relation entity must be saved with
     * its party set.
     */
    @OneToMany(mappedBy = "party")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    @OneToMany(mappedBy = "party")
    private Set<PartyNetworkNodeRel> networkNodes = new InvHashSet<PartyNetworkNodeRel>();

    @OneToMany(mappedBy = "party")
    private Set<PartyServiceRel> services = new InvHashSet<PartyServiceRel>();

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
        // Example: id "P1" and name "Acme" give "P1 Acme"; a null id gives the name, a null name
        // gives the id, and both null give null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public PartySpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PartySpecification specification) {
        this.specification = specification;
    }

    public Set<PartyCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PartyCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public PartyCharacteristic makeCharacteristicInstance() {
        // The new characteristic is not added to characteristics here.
        return PersistenceHelper.makeEntity(PartyCharacteristic.class);
    }

    /**
     * Returns the roles of the party: a set of PartyRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // The unchecked raw cast stores the given set itself, without copying it or checking that
        // its elements are PartyRole.
        this.invRoles = (Set) invRoles;
    }

    public PartyRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(PartyRole.class);
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    public Set<PartyNetworkNodeRel> getNetworkNodes() {
        return networkNodes;
    }

    /**
     * Returns the relations of the party to the services it takes part in.
     */
    public Set<PartyServiceRel> getServices() {
        return services;
    }
}
