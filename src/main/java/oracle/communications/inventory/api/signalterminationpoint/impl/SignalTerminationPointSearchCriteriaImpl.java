/*
 * Holds search criteria for signal termination points in two ways. Id, name, description and
 * inventory group are CriteriaItem objects kept in the inherited criteria store under fixed keys,
 * so each getter reads back what its setter stored under the same key. Admin state, assignment
 * state, mapping mode and the specifications are plain fields; any setter overwrites them, null
 * included, and nothing in this class checks or combines them.
 */
package oracle.communications.inventory.api.signalterminationpoint.impl;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The class implementation for <code>SignalTerminationPointSearchCriteria</code>.
 * 
 *
 */
public class SignalTerminationPointSearchCriteriaImpl extends InventorySearchCriteriaImpl implements SignalTerminationPointSearchCriteria {

	/**
	 * Keys under which the CriteriaItem setters store their items; a getter and its setter must
	 * use the same constant.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
    private InventoryState adminState;
    /**
     * A single specification and an array of specifications are kept side by side; each is set and
     * read on its own, and this class never merges them.
     */
    private SignalTerminationPointSpecification[] signalTerminationPointSpecifications;
    private SignalTerminationPointSpecification signalTerminationPointSpecification;
    private AssignmentState assignmentState;
    private MappingMode mappingMode;
    
	private static final String INVENTORY_GROUP = "inventoryGroup";
	
	@Override
	public CriteriaItem getInventoryGroupName() {
		return getCriteriaItem(INVENTORY_GROUP);
	}

	@Override
	public void setInventoryGroupName(CriteriaItem criteriaItem) {
		// A null item is refused with IllegalArgumentException, so these setters cannot be used to
		// clear a criterion.
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		// The item's name is overwritten with the key before storing, because the inherited store
		// looks items up by that name; any name the caller gave is lost.
		criteriaItem.setName(INVENTORY_GROUP);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public CriteriaItem getId() {
		return getCriteriaItem(ID);
	}

	@Override
	public void setId(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

    @Override
    public SignalTerminationPointSpecification getSignalTerminationPointSpecification() 
    { 
        return signalTerminationPointSpecification;
    }

    @Override
    public void setSignalTerminationPointSpecification(SignalTerminationPointSpecification trailTerminationPointSpecification) 
    { 
        // The argument is stored as given; null is accepted and leaves no specification set.
        this.signalTerminationPointSpecification = trailTerminationPointSpecification;
    }

	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	@Override
	public void setName(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getDescription() {
		return getCriteriaItem(DESCRIPTION);
	}

	@Override
	public void setDescription(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(DESCRIPTION);
		setCriteriaItem(criteriaItem);
	}
	
    /**
     * @see oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointSearchCriteria#getAdminState()
     */
	@Override
    public InventoryState getAdminState() {
        // Returns null until setAdminState is called.
        return adminState;
    }

	@Override
    public void setAdminState(InventoryState adminState) {
        this.adminState = adminState;
    }

	@Override
	public AssignmentState getAssignmentState() {
		return assignmentState;
	}

	@Override
	public void setAssignmentState(AssignmentState assignmentState) {
		this.assignmentState = assignmentState;
	}

	@Override
	public SignalTerminationPointSpecification[] getSignalTerminationPointSpecifications() {
		return signalTerminationPointSpecifications;
	}

	@Override
	public void setSignalTerminationPointSpecifications(
			SignalTerminationPointSpecification[] signalTerminationPointSpecifications) {
		this.signalTerminationPointSpecifications = signalTerminationPointSpecifications;
	}										 

	@Override
	public MappingMode getMappingMode() {
		return mappingMode;
	}

	@Override
	public void setMappingMode(MappingMode mappingMode) {
		this.mappingMode = mappingMode;
	}
	
}
