package oracle.communications.inventory.extensibility.rules;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Adds only a name criterion to the inherited inventory search criteria. setName declares a
 * checked Exception; getName declares none.
 */
public interface RulesSearchCriteria extends InventorySearchCriteria {

    /**
     * used with search criteria item, search is done via
     * <modelname>SD.name
     * @return  <modelname>SD.name
     */
    CriteriaItem getName();

    /**
     * Specified as <modelname>SD.name
     * @param item
     * @throws java.lang.Exception
     */
    void setName(CriteriaItem item) throws Exception;
}
