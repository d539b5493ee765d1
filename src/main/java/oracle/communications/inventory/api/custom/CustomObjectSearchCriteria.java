/*
 * Declares the filter that CustomObjectManager.makeCustomObjectSearchCriteria creates and
 * findCustomObjects takes. Callers get it from the manager, set the properties they want to match,
 * and pass it back. Unlike the network address criteria, it adds a role specification item and has
 * no inventory group or additional-criteria lists.
 */
package oracle.communications.inventory.api.custom;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface CustomObjectSearchCriteria extends InventorySearchCriteria {

	CriteriaItem getId();

	void setId(CriteriaItem id);

	CriteriaItem getName();

	void setName(CriteriaItem name);


  	CriteriaItem getDescription();

  	void setDescription(CriteriaItem description);

	CustomObjectSpecification getCustomObjectSpecification();

	void setCustomObjectSpecification(CustomObjectSpecification customObjectSpecification);

	InventoryState getAdminState();

	void setAdminState(InventoryState adminState);

	AssignmentState getAssignmentState() ;

	void setAssignmentState(AssignmentState assignmentState);

	CustomObjectSpecification[] getCustomObjectSpecs();

	/**
	 * A varargs setter for a multi-specification filter, kept apart from the single specification
	 * property.
	 */
	void setCustomObjectSpecs(CustomObjectSpecification... specs);

	CriteriaItem getRoleSpec();

	void setRoleSpec(CriteriaItem roleSpec);

	CustomObject getParentCustomObject();
	void setParentCustomObject(CustomObject parentCustomObject);

	List<Reservation> getReservations();

	void setReservations(List<Reservation> reservations);

}
