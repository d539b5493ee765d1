package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search Criteria interface for equipment.
 */
public interface EquipmentSearchCriteria extends EquipmentBaseSearchCriteria {

  /**
   * Get the equipment specification
   * 
   * @return equipmentSpecification
   */
  public EquipmentSpecification getEquipmentSpecification();

  /**
   * Set the equipment specification
   * 
   * @param equipmentSpecification
   *          the equipment specification to set
   */
  public void setEquipmentSpecification(EquipmentSpecification equipmentSpecification);

  /**
   * Get the equipment specs
   * 
   * @return equipmentSpecifications
   */
  public EquipmentSpecification[] getEquipmentSpecs();

  /**
   * Set the equipment specs
   * 
   * @param equipmentSpecs
   *          the equipment specs to set
   */
  public void setEquipmentSpecs(EquipmentSpecification... equipmentSpecs);

  /**
   * Get the Equipment Vendor.
   * 
   * @return CriteriaItem if set or null
   */
  public CriteriaItem getVendor();

  /**
   * Set the Equipment Vendor.
   * 
   * @param vendor
   *          the equipment vendor to set
   */
  public void setVendor(CriteriaItem vendor);

  /**
   * Get the equipment model number
   * 
   * @return CriteriaItem if set or null
   */
  public CriteriaItem getModelNumber();

  /**
   * Set the equipment model number
   * 
   * @param modelNumber
   *          the equipment model number
   */
  public void setModelNumber(CriteriaItem modelNumber);

  /**
   * Get the equipment part number
   * 
   * @return CriteriaItem if set or null
   */
  public CriteriaItem getPartNumber();

  /**
   * Set the equipment part number
   * 
   * @param partNumber
   *          the equipment part number to set
   */
  public void setPartNumber(CriteriaItem partNumber);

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
   * Get if equipment should not be held by an equipment holder
   * 
   * @return unHeld the equipment not held by an equipment holder flag
   */
  public boolean getUnHeld();

  /**
   * Set if the equipment should not be held by an equipment holder
   * 
   * @param unHeld
   *          true to search for equipment that is not held by an equipment holder
   */

  public void setUnHeld(boolean unHeld);

  /**
   * Get the start range of search criteria
   * 
   * @return startRange
   */
  public CriteriaItem getStartRange();

  /**
   * Set the start range
   * 
   * @param startRange
   */
  public void setStartRange(CriteriaItem startRange);

  /**
   * Get the quantity
   * 
   * @return quantity
   */
  public CriteriaItem getQuantity();

  /**
   * Set the quantity
   * 
   * @param quantity
   */
  public void setQuantity(CriteriaItem quantity);

  /**
   * Get the end range
   * 
   * @return endRange
   */
  public CriteriaItem getEndRange();

  /**
   * Set the end range
   * 
   * @param endRange
   */
  public void setEndRange(CriteriaItem endRange);

  /**
   * Get the increment value
   * 
   * @return incrementValue
   */
  public int getIncrementValue();

  /**
   * Set the increment value for Ranges
   * 
   * @param incrementValue
   */
  public void setIncrementValue(int incrementValue);

  /**
   * Get the equipment type
   * 
   * @return equipmentType
   */
  public CriteriaItem getEquipmentType();

  /**
   * Set the equipment type
   * 
   * @param equipmentType
   */
  public void setEquipmentType(CriteriaItem equipmentType);

  /**
   * Set equipment is for equipment holder
   * 
   * @param isHolderEnabled
   */
  public void setHolderEnabled(boolean isHolderEnabled);

  /**
   * Get equipment holder
   * 
   * @return result equipment is for equipment holder
   */
  public boolean getHolderEnabled();

  /**
   * Get the parent equipment holder specification
   * 
   * @return parentHolderSpec
   */
  public Specification getParentHolderSpec();

  /**
   * Set the parent equipment holder specification
   * 
   * @param parentHolderSpec
   *          parent equipment holder specification
   */
  public void setParentHolderSpec(Specification parentHolderSpec);

}
