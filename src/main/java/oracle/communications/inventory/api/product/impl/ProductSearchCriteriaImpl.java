package oracle.communications.inventory.api.product.impl;

import oracle.communications.inventory.api.entity.ProductSpecification;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.product.ProductSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation class for 
 * <code>ProductSearchCriteria</code>.
 *
 */
public class ProductSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ProductSearchCriteria {

	/**
	 * Keys for the stored criteria items. Each setter renames the given item to its key so the
	 * matching getter finds it.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String SPEC = "spec";
	private ProductSpecification [] specs;

	public ProductSearchCriteriaImpl() {
		super();
	}

	/**
	 * getId, gets the current value for the Id criteria
	 * @inheritDoc
	 */
	@Override
	public CriteriaItem getId() {
		return getCriteriaItem( ID);
	}
	
	/**
	 * setId, sets the value for the Id criteria
	 * @inheritDoc
	 */
	@Override
	public void setId( CriteriaItem criteriaItem) throws Exception {
		// A null item is rejected with IllegalArgumentException rather than clearing the
		// criterion.
		if ( criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName( ID);
		setCriteriaItem( criteriaItem);
	}
    
    /**
     * getName, gets the current value for the name criteria
     *  
     * @return CriteriaItem
     */
    @Override
    public CriteriaItem getName(){
    	return getCriteriaItem( NAME);
    }

    /**
     * setName, sets the value for the Name criteria
     * @param criteriaItem 
     *          Cannot be null
     */
    @Override
    public void setName( CriteriaItem criteriaItem) {   	
    	if(criteriaItem == null) {
    		throw new IllegalArgumentException();
    	}
    	criteriaItem.setName( NAME);
    	setCriteriaItem( criteriaItem);
    }
    
    /**
     * @inheritDoc	 
     */
    @Override
    public CriteriaItem getSpec() {
    	return getCriteriaItem( SPEC);
    }
    
    /**
     * @inheritDoc	 
     */
    @Override
    public void setSpec( CriteriaItem criteriaItem) {
    	if ( criteriaItem == null) {
    		throw new IllegalArgumentException();
    	}
    	criteriaItem.setName( SPEC);
    	setCriteriaItem( criteriaItem);
    }

	@Override
	public ProductSpecification[] getProductSpecs() {
		// The array is stored and returned as given, so later changes by the caller show through;
		// null is accepted.
		return this.specs;
	}

	@Override
	public void setProductSpecs(ProductSpecification[] specs) {
		this.specs = specs;
	}
}
