/*
 * Holds telephone number search criteria of two kinds. Named CriteriaItem filters live in the
 * inherited criteria item store under fixed string keys, and entity references, lists and flags
 * are held directly in fields. Each CriteriaItem setter rejects null, stamps its key onto the item
 * and then stores it. The matching getter looks the item up by that same key, so a filter written
 * through one setter is read back only through its paired getter. The plain fields have no checks
 * and are stored as given.
 */
package oracle.communications.inventory.api.number.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Contains the search criteria implementation for the Telephone Numbers.
 */
public class TelephoneNumberSearchCriteriaImpl  extends InventorySearchCriteriaImpl implements TelephoneNumberSearchCriteria {

	/**
	 * Entity filters held as plain references, apart from the keyed CriteriaItem store.
	 */
	private Service service;
	/**
	 * Starts as an empty list, so getReservations returns non-null until setReservations is given
	 * null; the setter replaces the list rather than adding to it.
	 */
	private List<Reservation> reservations = new ArrayList<Reservation>();
	private InventoryGroup group;
	/**
	 * Independent of the single group field: setInventoryGroup and setInventoryGroups write
	 * different fields, so both may be set at once.
	 */
	private List<InventoryGroup> inventoryGroups = new ArrayList<InventoryGroup>();
	/**
	 * Unlike the two lists above, these start null, so callers of getTelephoneNumberOIDs and
	 * getPartyRoleServiceSearchCriterias must handle null.
	 */
	private List<String> oids;
	private List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias;
	/**
	 * Kept apart from tnSpecs: the single-spec and array setters write different fields, and
	 * neither one sets the TN_SPEC_NAME criterion.
	 */
	private TelephoneNumberSpecification telephoneNumberSpecification;
	/**
	 * All four flags start false until their setters are called.
	 */
	private boolean exlcudeConditions = false;
	private boolean excludeReservations = false;
	private boolean isOrderDisabled = false;
	private boolean isInvolvedTNExcluded = false;
	private TelephoneNumberSpecification[] tnSpecs;
	/**
	 * Keys under which each CriteriaItem filter is stored and fetched; each setter stamps its key
	 * onto the item and its getter reads by the same constant, so changing a value here changes
	 * both sides of that pair.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String TN_SPEC_NAME = "telephoneNumberSpecName";
	private static final String SERVICE_SPEC_NAME = "servideSpecName";
	private static final String CONDITION_TYPE = "conditionType";
	private static final String RESERVEDFOR_TYPE = "reservedForType";
	private static final String RESERVEDFOR = "reservedFor";
	private static final String RESERVATION_NUMBER = "reservationNumber";
	private static final String CUSTOMER_ID = "customerId";
	private static final String ASSIGNMENT_TYPE = "assignmentType";
	private static final String RANGE_FROM = "rangeFrom";
	private static final String RANGE_TO = "rangeTo";
	private static final String ADMIN_STATE = "adminState";
	/**
	 * Used only by the inventory group name filter pair.
	 */
	private static final String SERVING_AREA_NAME = "servingAreaName";
		

	@Override
	public TelephoneNumberSpecification getTelephoneNumberSpecification() {
		return telephoneNumberSpecification;
	}

	@Override
	public void setTelephoneNumberSpecification(
			TelephoneNumberSpecification telephoneNumberSpecification) {
		this.telephoneNumberSpecification = telephoneNumberSpecification;
	}

	@Override
	public Service getService() {
		return service;
	}

	@Override
	public void setService(Service service) {
		this.service = service;
	}

	@Override
	public InventoryGroup getInventoryGroup() {
		return group;
	}

	@Override
	public void setInventoryGroup(InventoryGroup group) {
		// Stores one group reference; the inventoryGroups list is left unchanged.
		this.group = group;
	}

	@Override
	public CriteriaItem getName() {
		// Looks the filter up in the inherited store by the NAME key, the key setName writes.
		return getCriteriaItem(NAME);
	}

	@Override
	public void setName(CriteriaItem criteria) {
		// Null is rejected before the rename because the next step calls a method on the item; the
		// exception carries no message and nothing has been stored.
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			// The caller's item is changed in place: whatever name it had is replaced by NAME.
			criteria.setName(NAME);
		}
		// Stored only after the rename, so the inherited store sees it under NAME.
		setCriteriaItem(criteria);
	}

	@Override
	public CriteriaItem getId() {
		return getCriteriaItem(ID);
	}

	@Override
	public void setId(CriteriaItem criteria) {
		// Same guard as setName: null throws before any state changes.
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(ID);
		}
		setCriteriaItem(criteria);
	}
	
	/**
	 * Each range bound is stored as its own item, and either may be set without the other.
	 */
	@Override
	public CriteriaItem getRangeFrom(){
		return getCriteriaItem(RANGE_FROM);
	}
	
	@Override
	public void setRangeFrom(CriteriaItem criteria){
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			// Renamed to the range-from key even if the caller built it under another name.
			criteria.setName(RANGE_FROM);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getRangeTo(){
		return getCriteriaItem(RANGE_TO);
	}
	
	@Override
	public void setRangeTo(CriteriaItem criteria){
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(RANGE_TO);
		}
		setCriteriaItem(criteria);
	}

	@Override
	public CriteriaItem getTelephoneNumberSpecName() {
		return getCriteriaItem(TN_SPEC_NAME);
	}

	@Override
	public void setTelephoneNumberSpecName(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			// Sets only the name-based spec filter; the telephoneNumberSpecification and tnSpecs
			// fields are left as they are.
			criteria.setName(TN_SPEC_NAME);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getServiceSpecName() {
		// Reads by the same SERVICE_SPEC_NAME constant the setter stamps, so the pair stays
		// consistent whatever that string holds.
		return getCriteriaItem(SERVICE_SPEC_NAME);
	}

	@Override
	public void setServiceSpecName(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(SERVICE_SPEC_NAME);
		}
		setCriteriaItem(criteria);
	}

	@Override
	public CriteriaItem getReservationNumber() {
		// Reservation number filter as a keyed item; independent of the Reservation list held in
		// the reservations field.
		return getCriteriaItem(RESERVATION_NUMBER);
	}

	@Override
	public void setReservationNumber(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(RESERVATION_NUMBER);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getConditionType() {
		// The condition type filter is a keyed item, while getExcludeConditions reads a plain
		// flag; setting one does not change the other.
		return getCriteriaItem(CONDITION_TYPE);
	}

	@Override
	public void setConditionType(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(CONDITION_TYPE);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getReservedForType() {
		// The reserved-for type and the reserved-for value are stored as two separate items under
		// their own keys.
		return getCriteriaItem(RESERVEDFOR_TYPE);
	}

	@Override
	public void setReservedForType(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(RESERVEDFOR_TYPE);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getReservedFor() {
		return getCriteriaItem(RESERVEDFOR);
	}

	@Override
	public void setReservedFor(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(RESERVEDFOR);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getAssignmentType() {
		return getCriteriaItem(ASSIGNMENT_TYPE);
	}

	@Override
	public void setAssignmentType(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(ASSIGNMENT_TYPE);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getCustomerId() {
		// Stored under its own key; the partyRoleServiceSearchCriterias list is separate and is
		// not derived from it.
		return getCriteriaItem(CUSTOMER_ID);
	}

	@Override
	public void setCustomerId(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(CUSTOMER_ID);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getInventoryGroupName() {
		// Reads the item stored under SERVING_AREA_NAME, the key setInventoryGroupName writes;
		// unrelated to the group and inventoryGroups fields.
		return getCriteriaItem(SERVING_AREA_NAME);
	}

	@Override
	public void setInventoryGroupName(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(SERVING_AREA_NAME);
		}
		setCriteriaItem(criteria);
	}
	
	@Override
	public CriteriaItem getAdminState() {
		// Stored like the other filters, with no check on the value inside the item.
		return getCriteriaItem(ADMIN_STATE);
	}

	@Override
	public void setAdminState(CriteriaItem criteria) {
		if(criteria==null){
			throw new IllegalArgumentException();
		}
		else{
			criteria.setName(ADMIN_STATE);
		}
		setCriteriaItem(criteria);
	}

	@Override
	public List<String> getTelephoneNumberOIDs() {
		// Returns the stored list itself, or null if never set; changes the caller makes to it
		// show through here.
		return oids;
	}

	@Override
	public void setTelephoneNumberOIDs(List<String> oids) {
		// Keeps the caller's list reference as given, with no copy or null check.
		this.oids = oids;
	}

	@Override
	public TelephoneNumberSpecification[] getTelephoneNumberSpecs() {
		// Returns the stored array itself, or null if never set.
		return tnSpecs;
	}

	@Override
	public void setTelephoneNumberSpecs(TelephoneNumberSpecification[] specs) {
		this.tnSpecs = specs;
	}

	@Override
	public List<PartyRoleServiceSearchCriteria> getPartyRoleServiceSearchCriterias() {
		return partyRoleServiceSearchCriterias;
	}

	@Override
	public void setPartyRoleServiceSearchCriterias(
			List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias) {
		this.partyRoleServiceSearchCriterias = partyRoleServiceSearchCriterias;
	}

	@Override
	public boolean getExcludeConditions() {
		// Returns the flag last passed to setExcludeConditions, or false by default.
		return exlcudeConditions;
	}

	@Override
	public void setExcludeConditions(boolean exlcudeConditions) {
		this.exlcudeConditions = exlcudeConditions;
	}

	@Override
	public boolean getExcludeReservations() {
		return excludeReservations;
	}

	@Override
	public void setExcludeReservations(boolean excludeReservations) {
		this.excludeReservations = excludeReservations;
	}

	@Override
	public void setDisableOrdering(boolean isOrderDisabled) {
		this.isOrderDisabled = isOrderDisabled;
		
	}

	@Override
	public boolean getDisableOrdering() {
		return this.isOrderDisabled;
	}

	@Override
	public void setExcludeInvolvedTN(boolean isInvolvedTNExcluded) {
		this.isInvolvedTNExcluded = isInvolvedTNExcluded;
		
	}

	@Override
	public boolean getExcludeInvolvedTN() {
		return this.isInvolvedTNExcluded;
	}

	@Override
	public void setInventoryGroups(List<InventoryGroup> inventoryGroups) {
	  // Replaces the default empty list; passing null makes getInventoryGroups return null.
	  this.inventoryGroups = inventoryGroups;	
	}
	
	@Override
	public List<InventoryGroup> getInventoryGroups() {
		return this.inventoryGroups;
	}

	@Override
	public void setReservations(List<Reservation> reservations) {
		// Replaces the default empty list; passing null makes getReservations return null.
		this.reservations = reservations;	
	}
	
	@Override
	public List<Reservation> getReservations() {
		// Returns the held list itself, so adding to it changes this criteria object.
		return this.reservations;
	}
}
