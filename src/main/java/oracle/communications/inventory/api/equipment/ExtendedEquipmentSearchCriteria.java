package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * 
 * The ExtendedEquipmentSearchCriteria extends from the
 * {@link EquipmentSearchCriteria} interface.
 * 
 */
public interface ExtendedEquipmentSearchCriteria extends EquipmentSearchCriteria {
  /**
   * Get the {@link PhysicalDeviceSearchCriteria} for this ExtendedEquipmentSearchCriteria
   * 
   * @return {@link PhysicalDeviceSearchCriteria}
   */
  public PhysicalDeviceSearchCriteria getPhysicalDeviceSearchCriteria();

  /**
   * Set the {@link PhysicalDeviceSearchCriteria} for this ExtendedEquipmentSearchCriteria
   * 
   * @param physicalDeviceSearchCriteria
   *          {@link PhysicalDeviceSearchCriteria}
   */
  public void setPhysicalDeviceSearchCriteria(PhysicalDeviceSearchCriteria physicalDeviceSearchCriteria);

  /**
   * Get the {@link RelPlaceSearchCriteria}
   * 
   * @return {@link RelPlaceSearchCriteria}
   */
  public RelPlaceSearchCriteria getRelPlaceSearchCriteria();

  /**
   * Set the {@link RelPlaceSearchCriteria}
   * 
   * @param relPlaceSearchCriteria
   *          {@link RelPlaceSearchCriteria}
   */
  public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria);

  /**
   * Get the {@link LogicalDeviceSearchCriteria}
   * 
   * @return {@link LogicalDeviceSearchCriteria}
   */
  public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria();

  /**
   * Set the {@link LogicalDeviceSearchCriteria}
   * 
   * @param logicalDeviceSearchCriteria
   *          {@link LogicalDeviceSearchCriteria}
   */
  public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria);

}
