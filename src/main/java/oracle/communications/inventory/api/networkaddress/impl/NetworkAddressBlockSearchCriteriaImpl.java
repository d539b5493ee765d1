/*
 * Holds network address block search criteria as named CriteriaItem entries in the inherited
 * criteria store. Each setter rejects null with IllegalArgumentException, overwrites the item's
 * own name with a fixed key and stores it through setCriteriaItem. The matching getter reads the
 * entry back by the same key, so a value is found only through the getter that shares its key
 * constant.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.networkaddress.NetworkAddressBlockSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class NetworkAddressBlockSearchCriteriaImpl extends InventorySearchCriteriaImpl
          implements NetworkAddressBlockSearchCriteria{

    /**
     * Keys under which each criterion is stored and looked up. The setter and getter of one
     * criterion share one constant, so changing a constant moves both together.
     */
    private static final String LOWER_VALUE = "lowerValue";
    private static final String UPPER_VALUE = "upperValue";
    private static final String PREFIX_LENGTH_FROM = "prefixLengthFrom";
    private static final String PREFIX_LENGTH_TO = "prefixLengthTo";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String PARENT_BLOCK = "parentBlock";
	
	public NetworkAddressBlockSearchCriteriaImpl() {
		super();
	}

	public CriteriaItem getLowerValue() {
		return getCriteriaItem(LOWER_VALUE);
	}
	
	public void setLowerValue(CriteriaItem lowerValue) {
		if(lowerValue == null)
			throw new IllegalArgumentException();
		// The item's name is replaced before it is stored, so any name the caller had set on the
		// item is lost.
		lowerValue.setName(LOWER_VALUE);
		setCriteriaItem(lowerValue);
	}

	public CriteriaItem getUpperValue() {
		return getCriteriaItem(UPPER_VALUE);
	}
	
	public void setUpperValue(CriteriaItem upperValue) {
		if(upperValue == null)
			throw new IllegalArgumentException();
		upperValue.setName(UPPER_VALUE);
		setCriteriaItem(upperValue);
	}
	
	public CriteriaItem getPrefixLengthFrom() {
		return getCriteriaItem(PREFIX_LENGTH_FROM);
	}
	
	public void setPrefixLengthFrom(CriteriaItem prefixLengthFrom) {
		if(prefixLengthFrom == null)
			throw new IllegalArgumentException();
		prefixLengthFrom.setName(PREFIX_LENGTH_FROM);
		setCriteriaItem(prefixLengthFrom);
	}

	public CriteriaItem getPrefixLengthTo() {
		return getCriteriaItem(PREFIX_LENGTH_TO);
	}
	
	public void setPrefixLengthTo(CriteriaItem prefixLengthTo) {
		if(prefixLengthTo == null)
			throw new IllegalArgumentException();
		prefixLengthTo.setName(PREFIX_LENGTH_TO);
		setCriteriaItem(prefixLengthTo);
	}

	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}
	
	public void setName(CriteriaItem name) {
		if(name == null)
			throw new IllegalArgumentException();
		name.setName(NAME);
		setCriteriaItem(name);
	}

	public CriteriaItem getDescription() {
		return getCriteriaItem(DESCRIPTION);
	}
	
	public void setDescription(CriteriaItem desc) {
		if(desc == null)
			throw new IllegalArgumentException();
		desc.setName(DESCRIPTION);
		setCriteriaItem(desc);
	}

	@Override
	public CriteriaItem getParentBlock() {
		return getCriteriaItem(PARENT_BLOCK);
	}

	@Override
	public void setParentBlock(CriteriaItem parentBlock) {
		// Parent block follows the same null check and renaming as the other setters. The block
		// manager's search casts this item's value to NetworkAddressBlock, so the value set here
		// must be a block.
		if(parentBlock == null)
			throw new IllegalArgumentException();
		parentBlock.setName(PARENT_BLOCK);
		setCriteriaItem(parentBlock);
	}
}
