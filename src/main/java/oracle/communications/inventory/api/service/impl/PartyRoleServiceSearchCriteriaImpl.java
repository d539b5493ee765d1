/*
 * Search criteria for party role services with three filters: party id, party name and party role
 * specification name. Each setter rejects a null item, stamps it with a fixed key and passes it to
 * the inherited setCriteriaItem, and the matching getter reads it back by that same key string.
 */
package oracle.communications.inventory.api.service.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implemented the methods defined by the <code>PartyRoleServiceSearchCriteria</code> interface for the <code>PartyRoleService</code> entity.
 */

public class PartyRoleServiceSearchCriteriaImpl extends InventorySearchCriteriaImpl implements PartyRoleServiceSearchCriteria {
  /**
   * Each key is shared by a getter and its setter, so editing one string changes what both sides
   * address; a setter and getter using different constants would not find each other's item.
   */
  private static final String PARTYID = "partyId"; // NON-NLS-1
  private static final String PARTYNAME = "partyName"; // NON-NLS-1
  private static final String PARTYROLESPECNAME = "partyRoleSpecName"; // NON-NLS-1

  /**
   * @see oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl#getCriteriaItem
   * 
   */
  @Override
public CriteriaItem getPartyId() {
    return getCriteriaItem(PARTYID);
  }

  /**
   * Sets the search criteria for the <code>partyId</code>.
   * 
   * 
   * @param criteriaItem
   *          The search criteria item to be set.
   * @throws IllegalArgumentException
   */
  @Override
public void setPartyId(CriteriaItem criteriaItem) {
    // A null item fails fast with IllegalArgumentException before any name is written or anything
    // is stored.
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    // The caller's own item is renamed in place, so any name it already carried is overwritten
    // with partyId before it is stored.
    criteriaItem.setName(PARTYID);
    this.setCriteriaItem(criteriaItem);
  }

@Override
public CriteriaItem getPartyName() {
    return getCriteriaItem(PARTYNAME);
}

@Override
public void setPartyName(CriteriaItem criteriaItem) {
  if (criteriaItem == null) {
    throw new IllegalArgumentException();
  }
  criteriaItem.setName(PARTYNAME);
  this.setCriteriaItem(criteriaItem);
	
}

@Override
public CriteriaItem getPartyRoleSpecificationName() {
	return getCriteriaItem(PARTYROLESPECNAME);
}

@Override
public void setPartyRoleSpecificationName(CriteriaItem criteriaItem) {
	// The same null check, rename and store order is kept here as in the other two setters.
	if (criteriaItem == null) {
	      throw new IllegalArgumentException();
	    }
	    criteriaItem.setName(PARTYROLESPECNAME);
	    this.setCriteriaItem(criteriaItem);
	
}

}
