/*
 * Collects filters for a search of child pipe termination points. Id and name are criteria items:
 * each setter rejects null with IllegalArgumentException, renames the item to a fixed key and
 * stores it through the inherited setCriteriaItem, and the getter reads it back by that key. The
 * parent termination point, the child termination point and the relation type are held in plain
 * fields with no checks, so passing null simply clears them.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Child PipeTerminationPoint search criteria.
 */
public class ChildPipeTerminationPointSearchCriteriaImpl extends
		InventorySearchCriteriaImpl implements
		ChildPipeTerminationPointSearchCriteria {

	/**
	 * Setters use the same strings to name items that the getters use to look them up.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
    
    // Filter Criteria
	private PipeTerminationPoint pipeTerminationPoint;   
	/**
	 * Holds the child; the parent lives in the field named pipeTerminationPoint above, not in a
	 * field with parent in its name.
	 */
	private PipeTerminationPoint childPipeTerminationPoint;
	/**
	 * Stays null until setPipeTPRelType is called.
	 */
	private PipeTPRelType pipeTPRelType;
	
	public ChildPipeTerminationPointSearchCriteriaImpl(){
		super();
	}
	
    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#getId()
     */
    @Override
    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#setId(oracle.communications.platform.persistence.CriteriaItem)
     */
    @Override
    public void setId(CriteriaItem criteriaItem) {
        // Null is refused before setName, so a rejected call leaves any earlier id item in place.
        if (criteriaItem == null)
            throw new IllegalArgumentException();            
        criteriaItem.setName(ID);
        setCriteriaItem(criteriaItem);        
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#getParentPipeTerminationPoint()
     */
    @Override
    public PipeTerminationPoint getParentPipeTerminationPoint() {
        // Returns the field named pipeTerminationPoint, which is where
        // setParentPipeTerminationPoint stores the parent.
        return pipeTerminationPoint;        
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#setParentPipeTerminationPoint(oracle.communications.inventory.api.entity.PipeTerminationPoint)
     */
    @Override
    public void setParentPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint) {
        this.pipeTerminationPoint = pipeTerminationPoint;
        
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#getChildPipeTerminationPoint()
     */
    @Override
    public PipeTerminationPoint getChildPipeTerminationPoint() {
        return childPipeTerminationPoint;        
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#setChildPipeTerminationPoint(oracle.communications.inventory.api.entity.PipeTerminationPoint)
     */
    @Override
    public void setChildPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint) {
        // The parameter shares its name with the parent field, but the left side is the child
        // field, so this writes only the child and leaves the parent untouched.
        childPipeTerminationPoint = pipeTerminationPoint;        
    }

    /* 
     * (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#getName()
     */
    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    /* 
     * (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#setName(oracle.communications.platform.persistence.CriteriaItem)
     */
    @Override
    public void setName(CriteriaItem criteriaItem) {
        if (criteriaItem == null)
            throw new IllegalArgumentException();            
        // Overwrites the caller's name so the item is stored under the name key.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);        
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#getPipeTPRelType()
     */
    @Override
    public PipeTPRelType getPipeTPRelType() {
        return pipeTPRelType;       
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria#setPipeTPRelType(oracle.communications.inventory.api.entity.PipeTPRelType)
     */
    @Override
    public void setPipeTPRelType(PipeTPRelType pipeTPRelType) {
        this.pipeTPRelType = pipeTPRelType;
        
    }
}
