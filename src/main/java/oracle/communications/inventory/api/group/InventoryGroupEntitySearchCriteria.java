package oracle.communications.inventory.api.group;

import java.util.Collection;

import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface allow to associate criteria to inquire about the important entities of an {@link InventoryGroup}.
 * <br><br>
 * <b>Example InventoryGroupEntity Search</b>
 * <br><br>
 *  The following example finds all group entities whose specification is "Internet Connection":
 * <p><pre><code>
 * InventoryGroupEntitySearchCriteria criteria = mgr.makeInventoryGroupEntitySearchCriteria();
 * PredicateCriteriaItem item = new PredicateCriteriaItemImpl();
 * item.setPredicate(new SimpleStringPredicate("Internet Connection", SimpleStringOperator.EQUALS));
 * criteria.setSpecificationName(item);
 * List<? extends GroupEnabled> results = mgr.findEntitiesForInventoryGroup(criteria);
 * </code></pre></p>
 */
public interface InventoryGroupEntitySearchCriteria extends InventorySearchCriteria
{
  /**
   * Return the criteria item associated to the name of an important entity 
   * 
   * @return the name of the entity
   */
  public CriteriaItem getName();
  
  /**
   * Associate the criteria item with an important entity name
   * 
   * @param criteriaItem the criteria item
   */
  public void setName(CriteriaItem criteriaItem);

  /**
   * Return the criteria item associated to the id of an important entity 
   * 
   * @return the id of the entity
   */
  public CriteriaItem getId();
  
  /**
   * Associate the criteria item with an important entity id
   * 
   * @param criteriaItem the criteria item
   */
  public void setId(CriteriaItem criteriaItem);

  /**
   * Return the criteria item associated to an important entity specification name
   * 
   * @return the name of the specification
   */
  public CriteriaItem getSpecificationName();
  
  /**
   * Associate the criteria item with an important entity specification name
   * 
   * @param criteriaItem the criteria item
   */
  public void setSpecificationName(CriteriaItem criteriaItem);

  /**
   * Return the list of returned entities 
   * 
   * @return the list of entities
   */
  public Collection<GroupEnabled> getEntities();

  /**
   * Set the entities in return
   * 
   * @param entities the returned entities
   */
  public void setEntities(Collection<GroupEnabled> entities);

  /**
   * Return the inventory group containing the entities
   * 
   * @return the inventory group
   */
  public InventoryGroup getInventoryGroup();
  
  /**
   * Set the inventory group containing the entities
   * 
   * @param inventoryGroup the inventory group
   */
  public void setInventoryGroup(InventoryGroup inventoryGroup);

  /**
   * Get the entity class
   * 
   * @return the entity class 
   */
  public Class<? extends GroupEnabled> getEntityClass();

  /**
   * Set the entity class
   * 
   * @param entityClass the entity class to set
   */
   public void setEntityClass(Class<? extends GroupEnabled> entityClass);
}
