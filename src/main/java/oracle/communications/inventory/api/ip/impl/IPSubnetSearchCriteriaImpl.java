/*
 * Holds the filters for an IP subnet search. Most filters are CriteriaItem objects kept in the
 * inherited criteria store under fixed names. Each such setter rejects null, renames the given
 * item to its key and stores it, and the matching getter fetches it back by that key. The
 * inventory state, assignment state, inventory groups, reservations and exclude-partitioned flag
 * are plain fields instead. The routing-domain filter is set as a CriteriaItem but read back as
 * its bare String value.
 */
package oracle.communications.inventory.api.ip.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.networkaddress.impl.NetworkAddressBlockSearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class IPSubnetSearchCriteriaImpl extends NetworkAddressBlockSearchCriteriaImpl implements IPSubnetSearchCriteria{
	
	/**
	 * These are the keys under which items are stored. Each setter overwrites the caller's item
	 * name with one of them, so the stored name never depends on what the caller put there.
	 */
	private static final String ADDRESS_FROM = "addressFrom";
	private static final String ROOT_PARENT_BLOCK = "rootParentBlock";
	private static final String IS_IP_NETWORK = "isIPNetwork";
	private static final String IPV6_ADDRESS_TYPE = "ipv6AddressType";
	private static final String OWNED_BY_PARTY_NAME = "ownedByPartyName";
	private static final String MANAGED_BY_PARTY_NAME = "managedByPartyName";
	private static final String ADDRESS_VERSION = "addressVersion";
	private static final String GEOGRAPHIC_LOCATION = "geographicLocation";
	private static final String RESOURCE_POOL_NAME = "resourcePoolName";
	private static final String ROUTING_DOMAIN_NAME = "routingDomainName";
	private static final String ADDRESS_TO = "addressTo";
	private InventoryState adminState;
	private AssignmentState assignmentState;
	/**
	 * Both lists start empty, so their getters return an empty list rather than null until a
	 * setter is called.
	 */
	private List<InventoryGroup> inventoryGroups = new ArrayList<InventoryGroup>();
	private List<Reservation> reservations = new ArrayList<Reservation>();
	private boolean excludePartitionedSubnets;

	@Override
	public CriteriaItem getAddressFrom() {
		return getCriteriaItem(ADDRESS_FROM);
	}

	@Override
	public void setAddressFrom(CriteriaItem addressFrom) {
		// Null is rejected before setName is called. The item is renamed in place, so the caller's
		// own object carries the key name afterwards.
		if(addressFrom == null) throw new IllegalArgumentException();
		addressFrom.setName(ADDRESS_FROM);
		setCriteriaItem(addressFrom);
	}

	@Override
	public CriteriaItem getAddressTo() {
		return getCriteriaItem(ADDRESS_TO);
	}

	@Override
	public void setAddressTo(CriteriaItem addressTo) {
		if(addressTo == null) throw new IllegalArgumentException();
		addressTo.setName(ADDRESS_TO);
		setCriteriaItem(addressTo);
	}

	@Override
	public CriteriaItem getIsIPNetwork() {
		return getCriteriaItem(IS_IP_NETWORK);
	}

	@Override
	public void setIsIPNetwork(CriteriaItem isIPNetwork) {
		if(isIPNetwork == null) throw new IllegalArgumentException();
		isIPNetwork.setName(IS_IP_NETWORK);
		setCriteriaItem(isIPNetwork);
	}

	@Override
	public CriteriaItem getAddressVersion() {
		return getCriteriaItem(ADDRESS_VERSION);
	}

	@Override
	public void setAddressVersion(CriteriaItem addressVersion) {
		if(addressVersion == null) throw new IllegalArgumentException();
		addressVersion.setName(ADDRESS_VERSION);
		setCriteriaItem(addressVersion);
	}

	@Override
	public CriteriaItem getIPv6AddressType() {
		return getCriteriaItem(IPV6_ADDRESS_TYPE);
	}

	@Override
	public void setIPv6AddressType(CriteriaItem ipv6AddressType) {
		if(ipv6AddressType == null) throw new IllegalArgumentException();
		ipv6AddressType.setName(IPV6_ADDRESS_TYPE);
		setCriteriaItem(ipv6AddressType);
	}

	@Override
	public String getIPAddressDomainName() {
		// Unlike the other getters, this returns the item's value rather than the item. It gives
		// null when no routing-domain item is set, and the value cast to String otherwise, so a
		// non-String value throws ClassCastException.
		String ipAddressDomainName = null;
		if(getCriteriaItem(ROUTING_DOMAIN_NAME) != null)
			ipAddressDomainName = (String)getCriteriaItem(ROUTING_DOMAIN_NAME).getValue();
		return ipAddressDomainName;
	}
	
	@Override
	public void setIPAddressDomainName(CriteriaItem routingDomainName) {
		if(routingDomainName == null) throw new IllegalArgumentException();
		// The item is stored under routingDomainName, the key that getIPAddressDomainName reads.
		routingDomainName.setName(ROUTING_DOMAIN_NAME);
		setCriteriaItem(routingDomainName);
	}

	@Override
	public AssignmentState getAssignmentState() {
		return assignmentState;
	}

	/**
	 * The assignment-state filter is held as a field, not a CriteriaItem, and null is accepted.
	 */
	@Override
	public void serAssignmentState(AssignmentState assignmentState){
		this.assignmentState = assignmentState;
		
	}
	
	/**
	 * The inventory-state filter is stored in the field adminState.
	 */
	@Override
	public InventoryState getInventoryState() {
		return adminState;
	}

	@Override
	public void setInventoryState(InventoryState adminState){
		this.adminState = adminState;
		
	}

	@Override
	public CriteriaItem getIPSubnetOwnedByPartyName() {
		return getCriteriaItem(OWNED_BY_PARTY_NAME);
	}

	@Override
	public void setIPSubnetOwnedByPartyName(CriteriaItem partyName) {
		if(partyName == null) throw new IllegalArgumentException();
		partyName.setName(OWNED_BY_PARTY_NAME);
		setCriteriaItem(partyName);
	}

	@Override
	public CriteriaItem getIPSubnetManagedByPartyName() {
		return getCriteriaItem(MANAGED_BY_PARTY_NAME);
	}

	@Override
	public void setIPSubnetManagedByPartyName(CriteriaItem partyName) {
		if(partyName == null) throw new IllegalArgumentException();
		partyName.setName(MANAGED_BY_PARTY_NAME);
		setCriteriaItem(partyName);
	}

	@Override
	public CriteriaItem getIPResourcePoolName() {
		return getCriteriaItem(RESOURCE_POOL_NAME);
	}

	@Override
	public void setIPResourcePoolName(CriteriaItem resourcePoolName) {
		if(resourcePoolName == null) throw new IllegalArgumentException();
		resourcePoolName.setName(RESOURCE_POOL_NAME);
		setCriteriaItem(resourcePoolName);
	}

	/**
	 * Reads the item that setRootParentBlock stores under rootParentBlock.
	 */
	@Override
	public CriteriaItem getRootpaentBlock() {
		return getCriteriaItem(ROOT_PARENT_BLOCK);
	}
	
	@Override
	public void setRootParentBlock(CriteriaItem rootParentBlock) {
		if(rootParentBlock == null) throw new IllegalArgumentException();
		rootParentBlock.setName(ROOT_PARENT_BLOCK);
		setCriteriaItem(rootParentBlock);
	}

	@Override
	public CriteriaItem getGeographicLocation() {
		return getCriteriaItem(GEOGRAPHIC_LOCATION);
	}

	@Override
	public void setGeographicLocation(CriteriaItem location) {
		// There is no null check here, so a null location throws NullPointerException at setName
		// instead of IllegalArgumentException.
		location.setName(GEOGRAPHIC_LOCATION);
		setCriteriaItem(location);
	}

	@Override
	public void setInventoryGroup(List<InventoryGroup> inventoryGroups) {
		// The list is kept by reference, not copied, so later changes the caller makes to it show
		// up in the criteria. Passing null makes getInventoryGroup return null.
		this.inventoryGroups=inventoryGroups;
	}
	
	@Override
	public List<InventoryGroup> getInventoryGroup() {
		return inventoryGroups;
	}
	
	@Override
	public boolean getExcludePartitionedSubnets() {
		return excludePartitionedSubnets;
	}

	/**
	 * This flag defaults to false.
	 */
	@Override
	public void setExcludePartitionedSubnets(boolean excludePartitionedSubnets) {
		this.excludePartitionedSubnets = excludePartitionedSubnets;
	}

	@Override
	public void setReservations(List<Reservation> reservations) {
		// The reservations list is handled like the inventory groups: the caller's list is kept as
		// is, and null replaces the empty default.
		this.reservations = reservations;
		
	}

	@Override
	public List<Reservation> getReservations() {
		return reservations;
	}
}
