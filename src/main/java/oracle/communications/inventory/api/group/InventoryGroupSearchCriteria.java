package oracle.communications.inventory.api.group;

import java.util.List;

import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryGroupType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * InventoryGroupSearchCriteria is used to narrow a search of Inventory Groups.
 */
public interface InventoryGroupSearchCriteria extends InventorySearchCriteria
{
  /**
   * @return The name criteria item
   */
  public CriteriaItem getName();

  /**
    * @param criteriaItem
    */
  public void setName(CriteriaItem criteriaItem);

  /**
   * @return The description criteria item
   */
  public CriteriaItem getDescription();

  /**
    * @param criteriaItem
    */
  public void setDescription(CriteriaItem criteriaItem);
  
  /**
   * @return inventory group spec Id criteria
   */
  public CriteriaItem getSpec();
  
  /**
   * @param criteriaItem
   */
  public void setSpec(CriteriaItem criteriaItem);

  /**
   * @return start date item
   */
  public CriteriaItem getStartDate();

  /**
    * @param criteriaItem
    */
  public void setStartDate(CriteriaItem criteriaItem);

  /**
   * @return end date item
   */
  public CriteriaItem getEndDate();

  /**
    * @param criteriaItem
    */
  public void setEndDate(CriteriaItem criteriaItem);
  
  /**
   * @return resources item
   */
  public CriteriaItem getResources();

  /**
    * @param criteriaItem
    */
  public void setResources(CriteriaItem criteriaItem);
  
  /**
   * @return services item
   */
  public CriteriaItem getServices();

  /**
    * @param criteriaItem
    */
  public void setServices(CriteriaItem criteriaItem);

  /**
   * @return InventoryGroupSpecification item
   */
  public InventoryGroupSpecification[] getInventoryGroupSpecs();

  /**
    * @param inventoryGroupSpecs
    */
  public void setInventoryGroupSpecs(InventoryGroupSpecification[] inventoryGroupSpecs);

  /**
   * @return groupEnabled item
   */
  public CriteriaItem getGroupEnabled();

  /**
    * @param criteriaItem
    */
  public void setGroupEnabled(CriteriaItem criteriaItem);

  /**
   * @return The child inventory group and criteria
   */
  public CriteriaItem getChildInventoryGroup();

  /**
    * @param childInvGrp
    */
  public void setChildInventoryGroup(CriteriaItem childInvGrp);

  /**
   * @return The parent inventory group and criteria
   */
  public CriteriaItem getParentInventoryGroup();

  /**
    * @param parentInvGrp
    */
  public void setParentInventoryGroup(CriteriaItem parentInvGrp);

  /**
   * @return The inventory group type criteria
   */
  public List<InventoryGroupType> getInventoryGroupType();

  /**
    * @param inventoryGroupTypes
    */
  public void setInventoryGroupType(List<InventoryGroupType> inventoryGroupTypes);
  
  /**
   * Get additional criteria items.
   * 
   * @return additional criteria items
   */
  public List<CriteriaItem> getAdditionalCriteria();

  /**
    * Adds additional criteria items {@code criteriaItems}.
    * 
    * @param criteriaItems  additional criteria items
    * 
    */
  public void setAdditionalCriteria(List<CriteriaItem> criteriaItems);
}
