package oracle.communications.inventory.api.admin;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface PartitionSearchCriteria extends InventorySearchCriteria {

  /**
   * The parent is a plain String rather than a CriteriaItem, so it carries no match operator of
   * its own, unlike name, description and component name.
   */
  public String getParent();
  public void setParent(String parent);

	
	/**
	 * @return Returns the name.
	 */
	public CriteriaItem getName();

	/**
	 * @param name The name to set.
	 */
	public void setName(CriteriaItem name) throws Exception;
	
	/**
	 * @return Returns the description.
	 */
	public CriteriaItem getDescription();

	/**
	 * @param description The description to set.
	 */
	public void setDescription(CriteriaItem description) throws Exception;
		
	/**
	 * @return Returns the componentName.
	 */
	public CriteriaItem getComponentName();

	/**
	 * @param name The componentName to set.
	 */
	public void setComponentName(CriteriaItem name) throws Exception;

	
}
