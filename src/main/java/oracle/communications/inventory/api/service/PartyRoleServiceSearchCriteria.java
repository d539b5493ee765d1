package oracle.communications.inventory.api.service;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Interface definition for the PartyRoleServiceSearch.
 */
public interface PartyRoleServiceSearchCriteria extends InventorySearchCriteria {

  /**
   * @return the partyRoleSpecificationName
   */
  public CriteriaItem getPartyRoleSpecificationName();

  /**
   * @param partyRoleSpecificationName the partyRoleSpecificationName to set
   */
  public void setPartyRoleSpecificationName(CriteriaItem partyRoleSpecificationName);

  /**
   * Gets the party's id to use for the find. This gets or sets as a CriteriaItem to allow users to 
   * use Equals, LessThan, GreaterThan etc when they are setting the party's id.
   *
   * @return the partyId.
   */
  public CriteriaItem getPartyId();

  /**
   * Sets the party's id to use for the find. This gets or sets as a CriteriaItem to allow users to 
   * use Equals, LessThan, GreaterThan etc when they are setting the party's id.
   *
   * @param partyId one of the main search criteria.
   */
  public void setPartyId(CriteriaItem partyId);

  /**
   * Gets the party name to use for the find. This gets or sets as a CriteriaItem to allow users to 
   * use Equals or Like when they are setting the party name.
   *
   * @return the party name.
   */
  public CriteriaItem getPartyName();

  /**
   * Sets the party name to use for the find. This gets or sets as a CriteriaItem to allow users to 
   * use Equals or Like when they are setting the party name.
   *
   * @param partyName the party name of the party role service.
   */
  public void setPartyName(CriteriaItem partyName);

}
