package oracle.communications.inventory.api.product;

import oracle.communications.inventory.api.entity.ProductSpecification;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search capabilities for Product
 * This searches for Product based on the 
 * following:
 * <UL>
 * <li> Product ID
 * <li> Product name </li>
 * <li> Product characteristics</li>
  * </UL>
 *
 * @see oracle.communications.inventory.api.product.ProductManager
 *
 */
public interface ProductSearchCriteria extends InventorySearchCriteria {
    
    /**
     * getId, gets the current value for the Id criteria
     *  
     * @return CriteriaItem
     */
    public CriteriaItem getId();
    
    /**
     * setId, sets the value for the Id criteria
     * 
     * @param criteriaItem
     *          Cannot be null
     * @throws Exception
     *  
     */
    public void setId(CriteriaItem criteriaItem) throws Exception;
    
    /**
     * getName, gets the current value for the name criteria
     *  
     * @return CriteriaItem
     */
    public CriteriaItem getName();
    
    /**
     * setName, sets the value for the name criteria
     * 
     * @param criteriaItem
     *          Cannot be null
     *  
     */
    public void setName(CriteriaItem criteriaItem);
    
    
    /**
     * getSpec gets the specification criteria
     * 
     * @return specification criteria item
     */
    public CriteriaItem getSpec();
    
    /**
     * setSpec sets the specification criteria
     * 
     * @param criteriaItem
     * 
     */
    public void setSpec(CriteriaItem criteriaItem);

    /**
     * getProductSpecs, gets the current value for the product 
     * Specifications criteria
     *  
     * @return ProductSpecification[]
     */
    public ProductSpecification[] getProductSpecs();
    
    /**
     * setProductSpecs, sets the value for the Product Specifications criteria
     * 
     * @param specs
     *          Can be null
     *  
     */
    public void setProductSpecs(ProductSpecification[] specs);
}
