package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search Criteria interface for equipment holders.
 */
public interface EquipmentHolderSearchCriteria extends EquipmentBaseSearchCriteria {

  /**
   * Get the equipment holder specification
   * 
   * @return specification
   */
  public EquipmentHolderSpecification getEquipmentHolderSpecification();

  /**
   * Set the equipment holder specification to add to the criteria
   * 
   * @param specification
   */
  public void setEquipmentHolderSpecification(EquipmentHolderSpecification specification);

  /**
   * Get the equipment holder specifications to add to the criteria
   * 
   * @return array of specifications
   */
  public EquipmentHolderSpecification[] getEquipmentHolderSpecifications();

  /**
   * Set the equipment holder specifications to add to the criteria
   * 
   * @param specifications
   *          array of specifications
   */
  public void setEquipmentHolderSpecifications(EquipmentHolderSpecification... specifications);

  /**
   * Get equipment id search criteria to add
   * 
   * @return the equipment id CriteriaItem
   */
  public CriteriaItem getEquipmentId();

  /**
   * Set equipment id search criteria to add
   * 
   * @param item
   */
  public void setEquipmentId(CriteriaItem item);

  /**
   * Get equipment name search criteria to add
   * 
   * @return the equipment name CriteriaItem
   */
  public CriteriaItem getEquipmentName();

  /**
   * Set equipment name search criteria to add
   * 
   * @param item
   */
  public void setEquipmentName(CriteriaItem item);

  /**
   * Get equipment specification search criteria to add
   * 
   * @return the equipment specification
   */
  public EquipmentSpecification getEquipmentSpecification();

  /**
   * Set equipment specification to add
   * 
   * @param specification
   */
  public void setEquipmentSpecification(EquipmentSpecification specification);
}
