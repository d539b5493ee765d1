package oracle.communications.inventory.api.group;

import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * This interface extends {@link InventoryGroupSearchCriteria} by adding
 * support for {@link RelPlaceSearchCriteria}, and can be used for finding Inventory Group via search criteria to
 * search for a geographic places either as registered places or simple regions  
 * for, an Inventory Group.
 */
public interface ExtendedInventoryGroupSearchCriteria extends InventoryGroupSearchCriteria
{

  /**
   * Place criteria, as registered places or simple regions, used together with the inherited group
   * criteria to narrow the search.
   */
  public RelPlaceSearchCriteria getRelPlaceSearchCriteria();

  public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria);

}
