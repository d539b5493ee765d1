/*
 * Holds search settings for parties: the id and name go into the inherited criteria-item store
 * under fixed keys, while the specification, the specification array, the role spec and the role
 * type are kept in plain fields. The setters for id and name must rename the given item before
 * storing it, so that their getters find it under the same key.
 */
package oracle.communications.inventory.api.party.impl;

import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.RoleType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.party.PartySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This class implement the search parameters for party.
 * 
 * 
 */
public class PartySearchCriteriaImpl extends InventorySearchCriteriaImpl
        implements PartySearchCriteria {

    /**
     * Criteria key for party id.
     */
    private static final String ID = "id";

    /**
     * Criteria key for party name.
     */
    private static final String NAME = "name";

    /**
     * party specification.
     */
    private PartySpecification partySpecification;

    /**
     * party specification array.
     */
    private PartySpecification[] specs;
    
    /**
     * roleSpec
     */
    CriteriaItem roleSpec;
    
    /**
     * role type of the party
     */
    private RoleType roleType;

    @Override
    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }

    @Override
    public void setId(CriteriaItem criteriaItem) {
        // A null item is rejected before anything is renamed or stored.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // The caller's item is renamed in place to the key getId reads, so any name it had before
        // is lost.
        criteriaItem.setName(ID);
        setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    @Override
    public void setName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // As in setId, the item is renamed to the key getName reads and replaces any earlier item
        // stored under that key.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    @Override
    public PartySpecification getPartySpecification() {
        return partySpecification;
    }

    @Override
    public void setPartySpecification(PartySpecification specification) {
        // The specification is kept outside the criteria items, and null is accepted, which clears
        // it.
        this.partySpecification = specification;
    }

    @Override
    public PartySpecification[] getPartySpecs() {
        return specs;
    }

    @Override
    public void setPartySpecs(PartySpecification[] specs) {
        // The array reference is kept as given, so later changes the caller makes to its elements
        // show through getPartySpecs.
        this.specs = specs;
    }

    @Override
    public CriteriaItem getRoleSpec() {
        return roleSpec;
    }

    @Override
    public void setRoleSpec(CriteriaItem roleSpec) {
        // Kept as a field only: the item is neither renamed nor added to the criteria items, and
        // null is accepted.
        this.roleSpec = roleSpec;
    }

    @Override
    public RoleType getRoleType() {
        return roleType;
    }

    @Override
    public void setRoleType(RoleType inputRoleType) {
        this.roleType = inputRoleType;
    }

}
