package oracle.communications.inventory.api.equipment;

import java.util.List;

import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search Criteria interface for physical devices.
 */
public interface PhysicalDeviceSearchCriteria extends EquipmentBaseSearchCriteria {

  /**
   * Get the physical device specification
   * 
   * @return physicalDeviceSpecification
   */
  public PhysicalDeviceSpecification getPhysicalDeviceSpecification();

  /**
   * Set a PhysicalDeviceSpecification
   * 
   * @param physicalDeviceSpecification
   *          the physicalDeviceSpecification to set
   */
  public void setPhysicalDeviceSpecification(PhysicalDeviceSpecification physicalDeviceSpecification);

  /**
   * Get the physical device specifications to add to the criteria
   * 
   * @return physicalDevicesSpecifications
   */
  public PhysicalDeviceSpecification[] getPhysicalDeviceSpecs();

  /**
   * Set the physical device specifications to add to the criteria
   * 
   * @param physicalDeviceSpecifications
   */
  public void setPhysicalDeviceSpecs(PhysicalDeviceSpecification... physicalDeviceSpecifications);

  /**
   * Get a role specification ID
   * 
   * @return CriteriaItem
   */
  public CriteriaItem getRoleSpec();

  /**
   * Set a role specification ID
   * 
   * @param roleSpecId
   */
  public void setRoleSpec(CriteriaItem roleSpecId);

  /**
   * Set the parent physical device entity
   * 
   * @param parentPhysicalDevice
   *          {@link PhysicalDevice}
   */
  public void setParentPhysicalDevice(PhysicalDevice parentPhysicalDevice);

  /**
   * Get the parent physical device entity
   * 
   * @return {@link PhysicalDevice}
   */
  public PhysicalDevice getParentPhysicalDevice();

  /**
   * @return a CriteriaItem set for the physical address
   */
  public CriteriaItem getPhysicalAddress();

  /**
   * Set the physical address as a criteria item
   * 
   * @param physicalAddress
   */
  public void setPhysicalAddress(CriteriaItem physicalAddress);

  /**
   * @return a CriteriaItem set for the PhysicalLocation.
   */
  public CriteriaItem getPhysicalLocation();

  /**
   * Set the CriteriaItem to search this against the physical location.
   * 
   * @param physicalLocation
   */
  public void setPhysicalLocation(CriteriaItem physicalLocation);

  /**
   * Get the range from ID. Used to find WEMIDs that fall within the range that
   * is specified
   * 
   * @return the from ID as a String
   */
  public String getRangeFromID();

  /**
   * Get the range to ID. Used to find WEMIDs that fall within the range that is
   * specified
   * 
   * @return the to ID as a String
   */
  public String getRangeToID();

  /**
   * Sets a range of Physical Device WEM IDs for the query
   * 
   * @param rangeFromID
   *          the from ID as a String
   * @param rangeToID
   *          the to ID as a String
   */
  public void setIDRange(String rangeFromID, String rangeToID);

  /**
   * Get the list of reservations for this criteria
   * 
   * @return a list of {@link Reservation}s
   */
  public List<Reservation> getReservations();

  /**
   * Set the list of reservations
   * 
   * @param reservations
   *          a list of {@link Reservation}s
   */
  public void setReservations(List<Reservation> reservations);
}
