package oracle.communications.inventory.api.signalterminationpoint;

import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

/**
 * This entity defines methods for setting attributes and retrieving attributes
 * for a Connection Termination Point search.
 */
public interface ConnectionTerminationPointSearchCriteria extends InventorySearchCriteria  {

  /**
   * Call in order to set the "trailTerminationPoint" attribute
   * for this Connection Termination Point search.
   * 
   * @param trailTerminationPoint the trail termination point to search by
   */
  public void setTrailTerminationPoint(TrailTerminationPoint trailTerminationPoint);

  /**
   * Returns the trail termination point this search filters on, as set by
   * setTrailTerminationPoint.
   */
  public TrailTerminationPoint getTrailTerminationPoint();
  
  /**
   * Call in order to set the "parentCTP" attribute
   * for this Connection Termination Point search.
   * 
   * @param parentCTP the parent connection termination point to search by
   */
  public void setParentCTP(ConnectionTerminationPoint parentCTP);

  /**
   * Returns the parent connection termination point this search filters on, as set by
   * setParentCTP.
   */
  public ConnectionTerminationPoint getParentCTP();
}
