/*
 * Declares the filter object that
 * CustomNetworkAddressManager.makeCustomNetworkAddressSearchCriteria returns and
 * findCustomNetworkAddress consumes. Callers get it from the manager, set only the properties they
 * want to match, then pass it to the find method. Id, name and description are CriteriaItem
 * values. The specification, state, parent, inventory group and reservation filters take entity or
 * state objects directly.
 */
package oracle.communications.inventory.api.custom;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface CustomNetworkAddressSearchCriteria extends InventorySearchCriteria {

	CriteriaItem getId();

	void setId(CriteriaItem id);

	CriteriaItem getName();

	void setName(CriteriaItem name);

  	CriteriaItem getDescription();

  	void setDescription(CriteriaItem description);

	CustNetAddrSpecification getCustomNetworkAddressSpecification();

	void setCustomNetworkAddressSpecification(CustNetAddrSpecification customNetworkAddressSpecification);

	InventoryState getAdminState();

	void setAdminState(InventoryState adminState);

    AssignmentState getAssignmentState() ;

    void setAssignmentState(AssignmentState assignmentState);

	/**
	 * Holds several specifications as an array, separate from the single specification property
	 * above. The setter is varargs, so one or many may be passed.
	 */
	CustNetAddrSpecification[] getCustomNetworkAddressSpecs();

	void setCustomNetworkAddressSpecs(CustNetAddrSpecification... customNetworkAddressSpecs);


	CustomNetworkAddress getParentCustomNetworkAddress();
	void setParentCustomNetworkAddress(CustomNetworkAddress parentCustomNetworkAddress);

	void setInventoryGroup(List<InventoryGroup> inventoryGroup);

    List<InventoryGroup> getInventoryGroup();

    /**
     * Carries extra CriteriaItem entries beyond the named properties of this interface.
     */
    void setAdditionalCriteria(List<CriteriaItem> additionalCriteria);

    List<CriteriaItem> getAdditionalCriteria();

	List<Reservation> getReservations();

	void setReservations(List<Reservation> reservations);

}
