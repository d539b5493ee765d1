package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search Criteria interface for physical connectors.
 */
public interface PhysicalConnectorSearchCriteria extends EquipmentBaseSearchCriteria {

  /**
   * Get the physical connector specification
   * 
   * @return the PhysicalConnectorSpecification
   */
  public PhysicalConnectorSpecification getPhysicalConnectorSpecification();

  /**
   * Set the physical connector specification
   * 
   * @param specification
   *          the PhysicalConnectorSpecification
   */
  public void setPhysicalConnectorSpecification(
      PhysicalConnectorSpecification specification);

  /**
   * Get the physical device id CriteriaItem
   * 
   * @return physicalDeviceId CriteriaItem
   */
  public CriteriaItem getPhysicalDeviceId();

  /**
   * Set the physical device id CriteriaItem
   * 
   * @param physicalDeviceId
   *          the CriteriaItem to set
   */
  public void setPhysicalDeviceId(CriteriaItem physicalDeviceId);

  /**
   * Get the physical device name CriteriaItem
   * 
   * @return physicalDeviceName CriteriaItem
   */
  public CriteriaItem getPhysicalDeviceName();

  /**
   * Set the physical device name CriteriaItem
   * 
   * @param physicalDeviceName
   *          the CriteriaItem to set
   */
  public void setPhysicalDeviceName(CriteriaItem physicalDeviceName);

  /**
   * Get a PhysicalDeviceSpecification
   * 
   * @return physicalDeviceSpecification of the Physical Connector
   */
  public PhysicalDeviceSpecification getPhysicalDeviceSpecification();

  /**
   * Set a PhysicalDeviceSpecification
   * 
   * @param physicalDeviceSpecification
   */
  public void setPhysicalDeviceSpecificaiton(PhysicalDeviceSpecification physicalDeviceSpecification);

  /**
   * Get the equipment id CriteriaItem
   * 
   * @return equipmentId CriteriaItem
   */
  public CriteriaItem getEquipmentId();

  /**
   * Set the equipment id CriteriaItem
   * 
   * @param equipmentId
   *          the CriteriaItem to set
   */
  public void setEquipmentId(CriteriaItem equipmentId);

  /**
   * Get the equipment name CriteriaItem
   * 
   * @return equipmentName CriteriaItem
   */
  public CriteriaItem getEquipmentName();

  /**
   * Set the equipment name CriteriaItem
   * 
   * @param equipmentName
   *          the CriteriaItem to set
   */
  public void setEquipmentName(CriteriaItem equipmentName);

  /**
   * Get a EquipmentSpecification
   * 
   * @return equipmentSpecification of the Physical Connector Bearer
   */
  public EquipmentSpecification getEquipmentSpecification();

  /**
   * Set a EquipmentSpecification of the Physical Connector Bearer
   * 
   * @param equipmentSpecification
   */
  public void setEquipmentSpecification(EquipmentSpecification equipmentSpecification);

}
