/*
 * Holds logical device account search filters in two forms: named CriteriaItem conditions (id,
 * name, admin state, start and end range) handed to the inherited criteria methods, and plain
 * fields (logical device, association flag, assignment state, specifications, increment value,
 * reservations) read back through getters. Each CriteriaItem setter refuses null, stamps the item
 * with a fixed key and passes it to setCriteriaItem, and the matching getter asks getCriteriaItem
 * for that same key. No order of calls is required, and nothing checks that the values agree with
 * each other.
 */
package oracle.communications.inventory.api.logicaldevice.account.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This class implements the interface {@link LogicalDeviceAccountSearchCriteria}
 */
public class LogicalDeviceAccountSearchCriteriaImpl extends InventorySearchCriteriaImpl implements
		LogicalDeviceAccountSearchCriteria {

	/**
	 * setId writes this key into the item's name and getId asks for it, so both sides must use the
	 * same constant or getId would not find what setId handed on.
	 */
	private static final String ID = "id";


	private static final String NAME = "name";

	/** Field logicalDevice. */
	private LogicalDevice logicalDevice;

	/** Field associatedToNE. */
	Boolean associatedToNE;

	private static final String ADMIN_STATE = "adminState";

	/** Field specs. */
	private LogicalDeviceAccountSpecification[] specs;

	/** Field specification. */
	private LogicalDeviceAccountSpecification specification;

	/** Field assignmentState. */
	private AssignmentState assignmentState;

	private static final String END_RANGE = "end_range";

	private static final String START_RANGE = "start_range";
	/**
	 * Stays 0 unless setIncrementValue is called; no range check is made, so zero or negative
	 * values are kept as given.
	 */
	private int incrementValue = 0;

	/**
	 * Starts as an empty list, so getReservations returns non-null until setReservations replaces
	 * it, which may store null.
	 */
	private List<Reservation> reservations = new ArrayList<Reservation>();

	@Override
	public CriteriaItem getId() {
		return (getCriteriaItem(ID));
	}

	@Override
	public void setId(CriteriaItem criteriaItem) throws Exception {
		// Null is refused with IllegalArgumentException, so an id condition cannot be cleared
		// through this setter.
		if (criteriaItem == null)

		{
			throw new IllegalArgumentException();
		}

		// The caller's own item has its name overwritten with the id key before it is passed on,
		// so any name it carried is lost.
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getName() {
		return (getCriteriaItem(NAME));
	}

	@Override
	public void setName(CriteriaItem criteriaItem) {
		if (criteriaItem == null)

		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public LogicalDevice getLogicalDevice() {
		return logicalDevice;
	}

	@Override
	public void setLogicalDevice(LogicalDevice ne) {
		// Stored as given with no null check, unlike the CriteriaItem setters.
		logicalDevice = ne;
	}

	@Override
	public Boolean isAssociatedToLogicalDevice() {
		// Returns null if never set, since the Boolean field has no initial value.
		return associatedToNE;
	}

	@Override
	public void setAssociatedToLogicalDevice(Boolean associated) {
		associatedToNE = associated;
	}

	@Override
	public CriteriaItem getAdminState() {
		return (getCriteriaItem(ADMIN_STATE));
	}

	@Override
	public void setAdminState(CriteriaItem criteriaItem) {
		if (criteriaItem == null)

		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(ADMIN_STATE);
		setCriteriaItem(criteriaItem);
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
	public LogicalDeviceAccountSpecification getSpecification() {
		return specification;
	}

	@Override
	public void setSpec(LogicalDeviceAccountSpecification specification) {
		this.specification = specification;
	}

	@Override
	public LogicalDeviceAccountSpecification[] getLogicalDeviceAccountSpecs() {
		return specs;
	}

	@Override
	public void setLogicalDeviceAccountSpecs(LogicalDeviceAccountSpecification[] specs) {
		this.specs = specs;
	}
	
	@Override
	public CriteriaItem getStartRange() {
		return (getCriteriaItem(START_RANGE));
	}

	@Override
	public void setStartRange(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {

			throw new IllegalArgumentException();
		}

		// The range keys are snake_case, unlike the camelCase keys above; getStartRange and
		// getEndRange ask for exactly these strings.
		criteriaItem.setName(START_RANGE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getEndRange() {
		return (getCriteriaItem(END_RANGE));
	}

	@Override
	public void setEndRange(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {

			throw new IllegalArgumentException();
		}

		criteriaItem.setName(END_RANGE);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public int getIncrementValue() {
	  return this.incrementValue;
	}

	@Override
	public void setIncrementValue(int incrementValue) {
	  this.incrementValue = incrementValue;
	}

	@Override
	public void setReservations(List<Reservation> reservations)
	{
		this.reservations = reservations;
	}
	@Override
	public List<Reservation> getReservations()
	{
		return this.reservations;
	}

}
