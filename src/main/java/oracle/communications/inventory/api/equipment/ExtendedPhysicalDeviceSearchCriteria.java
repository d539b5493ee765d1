package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * 
 * The ExtendedPhysicalDeviceSearchCriteria extends from the
 * {@link PhysicalDeviceSearchCriteria} interface.
 * 
 */
public interface ExtendedPhysicalDeviceSearchCriteria extends PhysicalDeviceSearchCriteria {

  /**
   * Get the LogicalDeviceSearchCriteria
   * 
   * @return {@link LogicalDeviceSearchCriteria}
   */
  public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria();

  /**
   * Set the LogicalDeviceSearchCriteria
   * 
   * @param logicalDeviceSearchCriteria
   *          {@link LogicalDeviceSearchCriteria}
   */
  public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria);

  /**
   * Get the RelPlaceSearchCriteria
   * 
   * @return {@link RelPlaceSearchCriteria}
   */
  public RelPlaceSearchCriteria getRelPlaceSearchCriteria();

  /**
   * Set the RelPlaceSearchCriteria
   * 
   * @param relPlaceSearchCriteria
   *          {@link RelPlaceSearchCriteria}
   */
  public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria);
}
