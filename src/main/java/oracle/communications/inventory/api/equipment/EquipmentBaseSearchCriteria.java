package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Base Search Criteria interface for equipment.
 */
public interface EquipmentBaseSearchCriteria extends InventorySearchCriteria {

  /**
   * Get the Equipment ID criteria
   * 
   * @return CriteriaItem if set or null;
   */
  public CriteriaItem getId();

  /**
   * Set the ID criteria
   * 
   * @param id
   *          the CriteriaItem to set
   */
  public void setId(CriteriaItem id);

  /**
   * Get the Equipment Name
   * 
   * @return CriteriaItem if set or null
   */
  public CriteriaItem getName();

  /**
   * Set the Equipment Name
   * 
   * @param name
   *          the CriteriaItem to set
   */
  public void setName(CriteriaItem name);

  /**
   * Get the Equipment of Description
   * 
   * @return CriteriaItem if set or null
   */
  public CriteriaItem getDescription();

  /**
   * Set the Equipment of Description
   * 
   * @param description
   *          the CriteriaItem to set
   */
  public void setDescription(CriteriaItem description);

  /**
   * Get the Equipment of Serial Number
   * 
   * @return CriteriaItem if set or null
   */
  public CriteriaItem getSerialNumber();

  /**
   * Set the Equipment of Serial Number
   * 
   * @param serialNumber
   *          the CriteriaItem to set
   */
  public void setSerialNumber(CriteriaItem serialNumber);

  /**
   * Get the Equipment Admin State
   * 
   * @return the Equipment admin state
   */
  public InventoryState getAdminState();
  
  /**
   * Set the Equipment Admin State
   * 
   * @param adminState
   *          the Equipment admin state to set
   */
  public void setAdminState(InventoryState adminState);

  /**
   * Get the Equipment Assignment State
   * 
   * @return the assignment state of inventory item
   */
  public AssignmentState getAssignmentState();
  
  /**
   * Set the Equipment Assignment State 
   * 
   * @param assignmentState
   *          the assignment state to set
   */
  public void setAssignmentState(AssignmentState assignmentState);
  
  /**
   * Set the Location Code of the network location.
   * 
   * @param networkLocationCode
   *          the place code to set
   */
  public void setNetworkLocationCode(CriteriaItem networkLocationCode);

  /**
   * Get the Location Code of the network location.
   * 
   * @return returns the location code
   */
  public CriteriaItem getNetworkLocationCode();
}
