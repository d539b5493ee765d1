/*
 * Collects the filters for an IP address search. Most filters are CriteriaItems. Each setter
 * rejects null with IllegalArgumentException, overwrites the item's name with a fixed key and
 * passes it to the inherited setCriteriaItem, and the matching getter asks getCriteriaItem for
 * that same key. Assignment state, inventory state, inventory groups and reservations are kept in
 * plain fields instead. They have no null checks and no key naming.
 */
package oracle.communications.inventory.api.ip.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class IPAddressSearchCriteriaImpl extends InventorySearchCriteriaImpl implements IPAddressSearchCriteria {

	/**
	 * Each constant is the key that a setter writes into its CriteriaItem's name and that the
	 * matching getter passes to getCriteriaItem. The two must stay equal for a getter to look up
	 * what its setter stored.
	 */
	private final static String NAME = "name";
	private final static String DESCRIPTION = "description";		
	private final static String ADDRESS_FROM = "addressFrom";
	private final static String RANGE_FROM = "rangeFrom";
	private final static String RANGE_TO = "rangeTo";
	private final static String PREFIX_LENGTH_FROM = "prefixLengthFrom";
	private final static String PREFIX_LENGTH_TO = "prefixLengthTo";
	private final static String MAC_ADDRESS = "macAddress";	
	private final static String OWNED_BY_PARTY_NAME = "ownedByPartyName";	
	private final static String MANAGED_BY_PARTY_NAME = "managedByPartyName";
	private final static String ADDRESS_VERSION = "addressVersion";
	private final static String GEOGRAPHIC_LOCATION = "geographicLocation";
	private final static String RESOURCE_POOL_NAME = "resourcePoolName";
	private final static String ROUTING_DOMAIN_NAME = "routingDomainName";
	private final static String PARENT_BLOCK = "parentBlock";
	/**
	 * These fields are null until set. The setters accept null as a value.
	 */
	private InventoryState adminState;
	private AssignmentState assignmentState;
	/**
	 * These start as empty lists. The setters replace them with the caller's list reference, so
	 * later changes the caller makes to that list show up here, and a null argument replaces the
	 * empty list.
	 */
	private List<InventoryGroup> inventoryGroups = new ArrayList<InventoryGroup>();
	private List<Reservation> reservations = new ArrayList<Reservation>();
	
	@Override
	public CriteriaItem getName() {
	    // This looks up the same key that setName writes onto the item.
	    return getCriteriaItem(IPAddressSearchCriteriaImpl.NAME);
	}
		
	@Override
	public void setName(CriteriaItem name) {
		// Null is rejected before setName is called, so a missing item fails with
		// IllegalArgumentException rather than NullPointerException.
		if (name ==null) throw new IllegalArgumentException();
		// The caller's item is renamed to the key whatever name it had, so callers need not name
		// it themselves.
		name.setName(IPAddressSearchCriteriaImpl.NAME);
		
		setCriteriaItem(name);		
	}

	@Override
	public CriteriaItem getDescription() {
		return getCriteriaItem(IPAddressSearchCriteriaImpl.DESCRIPTION);
	}
			
	@Override
	public void setDescription(CriteriaItem description) {
		if (description ==null) throw new IllegalArgumentException();
		description.setName(IPAddressSearchCriteriaImpl.DESCRIPTION);

		setCriteriaItem(description);	
	}
	
	@Override
	public CriteriaItem getAddressFrom(){
		return getCriteriaItem(ADDRESS_FROM);
	}
		
	@Override
	public void setAddressFrom(CriteriaItem addressFrom){
		if (addressFrom ==null) throw new IllegalArgumentException();
		addressFrom.setName(ADDRESS_FROM);

		setCriteriaItem(addressFrom);		
	}
	
	@Override
	public CriteriaItem getRangeFrom(){
		return getCriteriaItem(RANGE_FROM);
	}
	
	@Override
	public void setRangeFrom(CriteriaItem rangeFrom){
		// Only null is checked. Nothing here compares rangeFrom with rangeTo, so an inverted range
		// is stored as given.
		if (rangeFrom ==null){
			throw new IllegalArgumentException();
		}
		
		rangeFrom.setName(RANGE_FROM);

		setCriteriaItem(rangeFrom);		
	}
	
	@Override
	public CriteriaItem getRangeTo(){		
		return getCriteriaItem(RANGE_TO);
	}
	
	@Override
	public void setRangeTo(CriteriaItem rangeTo){		
		if (rangeTo ==null){
			throw new IllegalArgumentException();
		}
		rangeTo.setName(RANGE_TO);
		// This is stored under its own key, separate from rangeFrom. Each bound can be set without
		// the other.
		setCriteriaItem(rangeTo);		
	}
	
	
	@Override
	public CriteriaItem getPrefixLengthFrom(){
		return getCriteriaItem(PREFIX_LENGTH_FROM);
	}
	
	
	@Override
	public void setPrefixLengthFrom(CriteriaItem prefixLengthFrom){
		if (prefixLengthFrom ==null){
			throw new IllegalArgumentException();
		}
		
		prefixLengthFrom.setName(PREFIX_LENGTH_FROM);
		// As with the address range, the two prefix-length bounds are independent keys and their
		// order is not checked.
		setCriteriaItem(prefixLengthFrom);		
	}
	
	@Override
	public CriteriaItem getPrefixLengthTo(){		
		return getCriteriaItem(PREFIX_LENGTH_TO);
	}
	
	@Override
	public void setPrefixLengthTo(CriteriaItem prefixLengthTo){		
		if (prefixLengthTo ==null){
			throw new IllegalArgumentException();
		}
		prefixLengthTo.setName(PREFIX_LENGTH_TO);
		setCriteriaItem(prefixLengthTo);		
	}
	
	@Override
	public CriteriaItem getMacAddress() {
		return getCriteriaItem(MAC_ADDRESS);
	}	
	
	@Override
	public void setMacAddress(CriteriaItem macAddress) {
		if (macAddress==null){
			throw new IllegalArgumentException();
		}	
		macAddress.setName(MAC_ADDRESS);
		setCriteriaItem(macAddress);		
	}
	
	@Override
	public CriteriaItem getIPSubnetOwnedByPartyName() {
		return getCriteriaItem(IPAddressSearchCriteriaImpl.OWNED_BY_PARTY_NAME);
	}
		
	@Override
	public void setIPSubnetOwnedByPartyName(CriteriaItem partyName) {
		if (partyName ==null) throw new IllegalArgumentException();
		partyName.setName(IPAddressSearchCriteriaImpl.OWNED_BY_PARTY_NAME);

		setCriteriaItem(partyName);		
	}
	
	@Override
	public CriteriaItem getIPSubnetManagedByPartyName() {
		return getCriteriaItem(IPAddressSearchCriteriaImpl.MANAGED_BY_PARTY_NAME);
	}
		
	@Override
	public void setIPSubnetManagedByPartyName(CriteriaItem partyName) {
		if (partyName ==null) throw new IllegalArgumentException();
		partyName.setName(IPAddressSearchCriteriaImpl.MANAGED_BY_PARTY_NAME);

		setCriteriaItem(partyName);
	}	
	
	@Override
	public CriteriaItem getIPResourcePoolName(){
		return getCriteriaItem(RESOURCE_POOL_NAME);
	}

	
	@Override
	public void setIPResourcePoolName(CriteriaItem resourcePoolName){
		// Only the throw is under the if. setName and setCriteriaItem run for every non-null pool
		// name.
		if (resourcePoolName ==null)
			throw new IllegalArgumentException();
		
		resourcePoolName.setName(RESOURCE_POOL_NAME);
		
		setCriteriaItem(resourcePoolName);
	}
	
	/**
	 * @return the addressVersion
	 */
	@Override
	public CriteriaItem getAddressVersion() {
		return getCriteriaItem(IPAddressSearchCriteriaImpl.ADDRESS_VERSION);

	}

	/**
	 * @param addressVersion the addressVersion to set
	 */
	@Override
	public void setAddressVersion(CriteriaItem addressVersion) {
		if (addressVersion ==null) throw new IllegalArgumentException();
		addressVersion.setName(IPAddressSearchCriteriaImpl.ADDRESS_VERSION);

		setCriteriaItem(addressVersion);		
	}


	/**
	 * @return the routingDomainName
	 */
	@Override
	public String getIPAddressDomainName() {
		String ipAddressDomainName = null;
		// Unlike the other getters, this returns the item's value cast to String rather than the
		// item itself. It returns null when no routing domain item is set, and a value that is not
		// a String throws ClassCastException.
		if(getCriteriaItem(ROUTING_DOMAIN_NAME) != null)
			ipAddressDomainName =   (String)getCriteriaItem(ROUTING_DOMAIN_NAME).getValue();
		return ipAddressDomainName;
	}

	/**
	 * @param routingDomainName the routingDomainName to set
	 */
	@Override
	public void setIPAddressDomainName(CriteriaItem routingDomainName) {
		if (routingDomainName ==null) throw new IllegalArgumentException();
		// This is stored under the routingDomainName key, which is the key getIPAddressDomainName
		// reads.
		routingDomainName.setName(IPAddressSearchCriteriaImpl.ROUTING_DOMAIN_NAME);

		setCriteriaItem(routingDomainName);		
	}
	
	@Override
	public AssignmentState getAssignmentState() {
		return this.assignmentState;
	}
	
	@Override
	public void setAssignmentState(AssignmentState assignmentState) {
		// There is no null check, so null is stored as the assignment state.
		this.assignmentState = assignmentState;
	}
	
	@Override
	public InventoryState getInventoryState() {
		// getInventoryState and setInventoryState both work on the adminState field.
		return this.adminState;
	}

	@Override
	public void setInventoryState(InventoryState adminState) {
		this.adminState = adminState;
	}
	
	@Override
	public CriteriaItem getParentBlock(){
		return getCriteriaItem(PARENT_BLOCK);
	}

	@Override
	public void setParentBlock(CriteriaItem parentBlock){
		if (parentBlock ==null)
			throw new IllegalArgumentException();

		parentBlock.setName(PARENT_BLOCK);
		setCriteriaItem(parentBlock);		
	}
	
	
	@Override
	public CriteriaItem getGeographicLocation() {
		return getCriteriaItem(GEOGRAPHIC_LOCATION);
	}

	@Override
	public void setGeographicLocation(CriteriaItem location) {
		// There is no null check here, so a null location throws NullPointerException at setName
		// rather than IllegalArgumentException.
		location.setName(GEOGRAPHIC_LOCATION);
		setCriteriaItem(location);		
	}
	
	@Override
	public void setInventoryGroup(List<InventoryGroup> inventoryGroups){
		// This keeps the given list itself rather than a copy.
		this.inventoryGroups = inventoryGroups;		
	}
	
	@Override
	public List<InventoryGroup> getInventoryGroup(){
		return this.inventoryGroups;
	}

	/**
	 * Both constants equal address. So addIPAddressFilter, setIPAddressFilter and setIPAddress all
	 * name their item address, and getIPAddressFilter and getIPAddress look up that one key.
	 */
	private final static String IP_ADDRESS_FILTER = "address";
	private final static String IP_ADDRESS = "address";

	/**
	 * 
	 * Sets the IP address criteria item used to filter the search result.
	 * 
	 * @param ipAddress
	 *            the CriteriaItem containing the IP address.
	 */
	@Override
	public void addIPAddressFilter(CriteriaItem ipAddress) {
		// addIPAddressFilter and setIPAddressFilter have the same body.
		if (ipAddress == null) {
			throw new IllegalArgumentException();
		}

		ipAddress.setName(IP_ADDRESS_FILTER);
		setCriteriaItem(ipAddress);

	}

	@Override
	public CriteriaItem getIPAddressFilter() {
		return getCriteriaItem(IP_ADDRESS_FILTER);
	}

	@Override
	public void setIPAddressFilter(CriteriaItem ipAddress) {
		if (ipAddress == null) {
			throw new IllegalArgumentException();
		}

		ipAddress.setName(IP_ADDRESS_FILTER);
		setCriteriaItem(ipAddress);

	}

	@Override
	public CriteriaItem getIPAddress() {
		return getCriteriaItem(IP_ADDRESS);
	}

	@Override
	public void setIPAddress(CriteriaItem ipAddress) {
		if (ipAddress == null) {
			throw new IllegalArgumentException();
		}

		// This is the same key as the filter methods, so this item and the filter item are stored
		// under one name.
		ipAddress.setName(IP_ADDRESS);
		setCriteriaItem(ipAddress);

	}
	
	@Override
	public void setReservations(List<Reservation> reservations) {
		// This stores the caller's list reference, as setInventoryGroup does, and accepts null.
		this.reservations = reservations;
	}
	
	@Override
	public List<Reservation> getReservations() {
		// This returns the stored list itself, so callers can add reservations to it directly.
		return this.reservations;
	}

}
