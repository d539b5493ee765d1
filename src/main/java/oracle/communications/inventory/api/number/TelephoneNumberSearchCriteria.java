/*
 * Declares the properties a telephone number search accepts, each as a get/set pair and with no
 * behaviour of its own. Most properties are CriteriaItem values. Others hold specification,
 * service and inventory group entities, OID lists, reservations, party-role service criteria and
 * boolean exclusion and ordering flags. An instance comes from
 * TelephoneNumberManager.makeTelephoneNumberSearchCriteria and is passed to findTelephoneNumbers.
 */
package oracle.communications.inventory.api.number;

import java.util.List;

import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search criteria for TelephoneNumbers
 * 
 */
public interface TelephoneNumberSearchCriteria extends InventorySearchCriteria {

	/**
	 * The range bounds are two separate CriteriaItems, so a range search sets both pairs. Nothing
	 * here requires both to be set or orders them.
	 */
	CriteriaItem getRangeFrom();

	void setRangeFrom(CriteriaItem rangeFrom);

	CriteriaItem getRangeTo();

	void setRangeTo(CriteriaItem rangeTo);

	CriteriaItem getName();

	void setName(CriteriaItem name);

	CriteriaItem getId();

	void setId(CriteriaItem id);

	CriteriaItem getTelephoneNumberSpecName();

	void setTelephoneNumberSpecName(CriteriaItem telephoneNumberSpec);

	CriteriaItem getServiceSpecName();

	void setServiceSpecName(CriteriaItem serviceSpecName);

	CriteriaItem getReservationNumber();

	void setReservationNumber(CriteriaItem reservationNumber);

	CriteriaItem getConditionType();

	void setConditionType(CriteriaItem conditionType);

	CriteriaItem getReservedForType();

	void setReservedForType(CriteriaItem reservedForType);

	CriteriaItem getReservedFor();

	void setReservedFor(CriteriaItem reservedFor);

	CriteriaItem getAssignmentType();

	void setAssignmentType(CriteriaItem assignmentType);

    CriteriaItem getCustomerId();

	void setCustomerId(CriteriaItem customerId);

    CriteriaItem getInventoryGroupName();

    void setInventoryGroupName(CriteriaItem inventoryGroupName);

	CriteriaItem getAdminState();

	void setAdminState(CriteriaItem adminState);

	/**
	 * A specification can be given in three ways: by name through the CriteriaItem above, as a
	 * single entity here, or as an array through setTelephoneNumberSpecs.
	 */
	TelephoneNumberSpecification getTelephoneNumberSpecification();

	void setTelephoneNumberSpecification(
			TelephoneNumberSpecification telephoneNumberSpecification);

	Service getService();

	void setService(Service service);

	/**
	 * An inventory group can likewise be given by name, as one entity here, or as a list through
	 * setInventoryGroups.
	 */
	InventoryGroup getInventoryGroup();

	void setInventoryGroup(InventoryGroup inventoryGroup);

	/**
	 * These are OID strings of the kind TelephoneNumberManager.getTelephoneNumber accepts.
	 */
	List<String> getTelephoneNumberOIDs();

	void setTelephoneNumberOIDs(List<String> telephoneNumberOIDs);

	TelephoneNumberSpecification[] getTelephoneNumberSpecs();

	void setTelephoneNumberSpecs(
			TelephoneNumberSpecification[] telephoneNumberSpecs);

    List<PartyRoleServiceSearchCriteria> getPartyRoleServiceSearchCriterias();

	void setPartyRoleServiceSearchCriterias(List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias);

	/**
	 * These flags are plain booleans, so an unset flag reads as false.
	 */
	boolean getExcludeConditions();

	void setExcludeConditions(boolean excludeCondition);

	boolean getExcludeReservations();
	
	void setExcludeReservations(boolean excludeReservations);
	
    public void setDisableOrdering(boolean disableOrdering);

    public boolean getDisableOrdering();

	void setExcludeInvolvedTN(boolean excludeInvolvedTN);

	boolean getExcludeInvolvedTN();
	
    void setInventoryGroups(List<InventoryGroup> inventoryGroups);

    List<InventoryGroup> getInventoryGroups();

    List<Reservation> getReservations();

    void setReservations(List<Reservation> reservations);
}
