/*
 * Search criteria for extension points, adding name, description and signature criteria items to
 * the shared inventory search criteria; of the setters, only setName declares a checked exception,
 * so callers must handle Exception when they set the name.
 */
package oracle.communications.inventory.extensibility.rules;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface ExtensionPointSearchCriteria extends InventorySearchCriteria {

	public abstract CriteriaItem getName();
    
    public abstract void setName(CriteriaItem name) throws Exception;


	public abstract CriteriaItem getDescription();

	public abstract void setDescription(CriteriaItem description);
	
	
	public abstract CriteriaItem getSignature();

	public abstract void setSignature(CriteriaItem signature);

}
