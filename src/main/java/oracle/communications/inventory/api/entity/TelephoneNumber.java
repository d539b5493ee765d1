/*
 * Maps a telephone-number row together with its specification, its owned characteristic values,
 * its group links and the id of its current assignment. A characteristic is made by
 * makeCharacteristicInstance, then added to the owned set, and it is saved or deleted with the
 * number. getCharacteristicMap indexes the set by name for lookup. The current assignment is kept
 * only as an id, which the inherited readAssignment and keepAssignment turn into an Assignment and
 * back.
 */
package oracle.communications.inventory.api.entity;

import java.util.HashMap;
import java.util.Map;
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
import oracle.communications.platform.entity.impl.TelephoneNumberDAO;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * A telephone number: a consumable resource that services are assigned, that can be reserved and
 * that can be blocked by conditions (its consumers are TNConsumer rows).
 */
@Entity
@Table(name = "TELEPHONENUMBER")
public class TelephoneNumber extends TelephoneNumberDAO
        implements CharacteristicExtensible<TNCharacteristic>, GroupEnabled {

    /**
     * Many numbers can share one specification through the SPECIFICATION column.
     */
    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private TelephoneNumberSpecification specification;

    /**
     * CascadeType.ALL persists characteristic rows with the number, and orphanRemoval deletes a
     * characteristic dropped from this set rather than just unlinking it. The CHAROWNER join
     * column lives in the characteristic's TN_CHAR table.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<TNCharacteristic> characteristics = new InvHashSet<TNCharacteristic>();

    /**
     * This is the inverse side, because InvGroupRef owns the link through its telephoneNumber
     * field. Adding to this set alone therefore stores no link.
     */
    @OneToMany(mappedBy = "telephoneNumber")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /** The entity id of the current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    private Long currentAssignment;

    public TelephoneNumberSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(TelephoneNumberSpecification specification) {
        this.specification = specification;
    }

    public Set<TNCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<TNCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Only creates the instance through PersistenceHelper and does not add it to the
     * characteristics set.
     */
    public TNCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(TNCharacteristic.class);
    }

    /**
     * Returns the characteristics of the number by name.
     */
    public Map<String, TNCharacteristic> getCharacteristicMap() {
        // A new map is built on each call, so changing it does not touch the set, and an empty set
        // gives an empty map.
        Map<String, TNCharacteristic> map = new HashMap<String, TNCharacteristic>();
        for (TNCharacteristic characteristic : getCharacteristics()) {
            // A later entry with the same name overwrites an earlier one, so only one of the
            // duplicates survives, chosen by set iteration order. A characteristic with a null
            // name is keyed under null.
            map.put(characteristic.getName(), characteristic);
        }
        return map;
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    /**
     * Turns the stored id back into an Assignment through the inherited readAssignment on every
     * call.
     */
    public Assignment getCurrentAssignment() {
        return readAssignment(currentAssignment);
    }

    /**
     * Stores only the value keepAssignment returns, so the link is kept as a number rather than as
     * a mapped relation.
     */
    public void setCurrentAssignment(Assignment assignment) {
        currentAssignment = keepAssignment(assignment);
    }
}
