/*
 * Collects filters for a child pipe search. Id and name are criteria items, renamed to fixed keys
 * and stored through the inherited setCriteriaItem, while the parent pipe is kept in a plain
 * field. The getters read the items back by the same keys.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Child pipe search criteria.
 */
public class ChildPipeSearchCriteriaImpl extends InventorySearchCriteriaImpl
		implements ChildPipeSearchCriteria {

	private static final String ID = "id";
	private static final String NAME = "name";

	/**
	 * Held outside the criteria items; it is null until setParentPipe is called, and setParentPipe
	 * accepts null.
	 */
	private Pipe parentPipe;
	
	public ChildPipeSearchCriteriaImpl(){
		super();
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria#getId()
	 */
	@Override
	public CriteriaItem getId() {
		return getCriteriaItem(ID);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria#setId(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setId(CriteriaItem criteriaItem) {
		// The check comes before setName, so a null item raises IllegalArgumentException and
		// nothing is stored; without it the call would fail with a NullPointerException instead.
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

	/* 
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria#getName()
	 */
	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	/* 
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria#setName(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setName(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		// Renaming forces the item under the name key, whatever name it carried.
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria#getParentPipe()
	 */
	@Override
	public Pipe getParentPipe() {
		return parentPipe;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria#setParentPipe(oracle.communications.inventory.api.entity.Pipe)
	 */
	@Override
	public void setParentPipe(Pipe parPipe) {
		this.parentPipe = parPipe;		
	}

}
