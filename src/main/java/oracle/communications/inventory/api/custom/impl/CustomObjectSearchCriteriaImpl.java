/*
 * Holds the criteria that CustomObjectRetriever turns into a JPQL query. Id, name and description
 * live in the inherited criteria-item store under fixed keys. Their setters rename the given item
 * to that key, and their getters look it up by the same key. The remaining criteria are plain
 * fields. Only the three item setters reject null, with IllegalArgumentException; every other
 * setter accepts null.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of the CustomObjectSearchCriteria interface
 *
 * <p>
 * The CustomObjectSearchCriteria interface defines methods that allow callers to set criteria
 * items that should be used when selecting CustomObjects.  This enables a criteria-
 * based API which offers much more flexibility than a set of dedicated finder methods.
 * </p>
 * 
 */
public class CustomObjectSearchCriteriaImpl extends InventorySearchCriteriaImpl implements
		 CustomObjectSearchCriteria
{
    /**
     * These are the keys for the three stored items. Each getter must use the same constant as its
     * setter, or it finds nothing.
     */
    private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";


	private InventoryState adminState;
	private AssignmentState assignmentState;
	private CustomObjectSpecification customObjectSpecification;
	/**
	 * Stored as passed by the varargs setter, so an array handed in by the caller is shared, not
	 * copied.
	 */
	private CustomObjectSpecification[] coSpecs;
	CriteriaItem roleSpec;
	private CustomObject parentCustomObject;
	/**
	 * Starts as an empty list, but setReservations can replace it with null, which the retriever
	 * checks for.
	 */
	private List<Reservation> reservations = new ArrayList<Reservation>();
	

	/** {@inheritDoc} */
	public InventoryState getAdminState()
	{
		return adminState;
	}


	/** {@inheritDoc} */
	public AssignmentState getAssignmentState()
	{
		return assignmentState;
	}


	/** {@inheritDoc} */
	public CustomObjectSpecification getCustomObjectSpecification()
	{
		return customObjectSpecification;
	}
	
	

	public CustomObjectSpecification[] getCustomObjectSpecs() {
		return coSpecs;
	}


	/** {@inheritDoc} */
	public CriteriaItem getDescription()
	{
		return getCriteriaItem(DESCRIPTION);
	}


	/** {@inheritDoc} */
	public CriteriaItem getId()
	{
		return getCriteriaItem(ID);
	}


	/** {@inheritDoc} */
	public CriteriaItem getName()
	{
		return getCriteriaItem(NAME);
	}


	/** {@inheritDoc} */
	public void setAdminState(InventoryState adminState)
	{
		this.adminState = adminState;
	}


	/** {@inheritDoc} */
	public void setAssignmentState(AssignmentState assignmentState)
	{
		this.assignmentState = assignmentState;
	}


	/** {@inheritDoc} */
	public void setCustomObjectSpecification(CustomObjectSpecification custObjectSpec)
	{
		this.customObjectSpecification = custObjectSpec;
	}
	
	
	

	/**
	 * A call with no arguments stores an empty array rather than null.
	 */
	public void setCustomObjectSpecs(CustomObjectSpecification... specs) {
		this.coSpecs = specs;
	}


	/** {@inheritDoc} */
	public void setDescription(CriteriaItem criteriaItem)
	{
		// Renaming overwrites any name the caller gave the item, so the item is always stored
		// under the description key.
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(DESCRIPTION);
		setCriteriaItem(criteriaItem);
	}


	/** {@inheritDoc} */
	public void setId(CriteriaItem criteriaItem)
	{
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}


	/** {@inheritDoc} */
	public void setName(CriteriaItem criteriaItem)
	{
		if (criteriaItem == null)
			throw new IllegalArgumentException();
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}
	@Override
	public CriteriaItem getRoleSpec() {
		return roleSpec;
	}


	@Override
	public void setRoleSpec(CriteriaItem roleSpec) {
		this.roleSpec = roleSpec;
	}
	public CustomObject getParentCustomObject() {
		return parentCustomObject;
	}


	public void setParentCustomObject(CustomObject parentCustomObject) {
		this.parentCustomObject = parentCustomObject;
	}
	public void setReservations(List<Reservation> reservations) {
		this.reservations = reservations;
	}
	public List<Reservation> getReservations() {
		return reservations;
	}

}
