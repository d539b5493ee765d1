/*
 * Holds the filter values for an assignment search as plain fields on top of the shared inventory
 * search criteria; each setter stores its argument unchanged and the matching getter returns it.
 * No setter checks or converts its input, so passing null is accepted and leaves that filter
 * unset. Each value is kept on its own: setting the single state does not touch the state
 * collection, and the two exclusion flags are separate booleans.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.util.Collection;

import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;

/**
 * Search criteria implementation for Assignments
 * 
 */

public class AssignmentSearchCrteriaImpl extends InventorySearchCriteriaImpl
implements AssignmentSearchCrteria {

	/**
	 * Every field starts as null or false, so a new instance carries no assignment-specific filter
	 * until a setter is called.
	 */
	private AssignmentState assmtState = null;
	/**
	 * setAssignmentStates keeps the caller's collection reference itself, so later changes the
	 * caller makes to that collection are seen through getAssignmentStates.
	 */
	private Collection<AssignmentState> assignmentStates = null;
	private EntityConsumer consumer = null;
	/**
	 * The resource and consumer classes are stored apart from the resource and consumer instances,
	 * and no pair is checked against the other.
	 */
	private Class resourceClass = null;
	private ConsumableResource consumableResource = null;
	private Class consumerClass = null;
	private boolean excludeAssignmentState = false;
	private boolean excludeCurrentAssignment = false;

	@Override
	public AssignmentState getAssignmentState() {
		return assmtState;
	}

	@Override
	public void setAssignmentState(AssignmentState assignmentState) {
		assmtState = assignmentState;
	}

	@Override
	public Collection<AssignmentState> getAssignmentStates() {
		return assignmentStates;
	}

	@Override
	public void setAssignmentStates(Collection<AssignmentState> assignmentStates) {
		this.assignmentStates = assignmentStates;
	}

	@Override
	public void setConsumer(EntityConsumer consumer) {
		this.consumer = consumer;
	}

	@Override
	public EntityConsumer getConsumer() {
		return this.consumer;
	}

	@Override
	public Class getResourceClass() {
		return this.resourceClass;
	}

	@Override
	public void setResourceClass(Class klass) {
		this.resourceClass = klass;
	}

	@Override
	public ConsumableResource getResource() {
		return this.consumableResource;
	}

	@Override
	public void setResource(ConsumableResource consumableResource) {
		this.consumableResource = consumableResource;
	}

	@Override
	public void setExcludeCurrenmtAssignment(boolean excludeCurrentAssignment) {
		this.excludeCurrentAssignment = excludeCurrentAssignment;
	}

	@Override
	public boolean getExcludeCurrenmtAssignment() {
		return this.excludeCurrentAssignment;
	}

	@Override
	public Class getConsumerType() {
		return consumerClass;
	}

	@Override
	public void setConsumerType(Class klass) {
		consumerClass = klass;
	}

	@Override
	public void setExcludeAssignmentState(boolean excludeAssignmentState) {
		this.excludeAssignmentState = excludeAssignmentState;
	}

	@Override
	public boolean getExcludeAssignmentState() {
		return this.excludeAssignmentState;
	}
}
