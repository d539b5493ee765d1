/*
 * Holds the search filters for IP addresses and adds two nested subnet criteria, one for the
 * subnet and one for the network. Each setter stores the nested criteria and, if that criteria is
 * already dirty, marks this object dirty through the inherited makeDirty.
 */
package oracle.communications.inventory.api.ip.impl;

import oracle.communications.inventory.api.ip.ExtendedIPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;

public class ExtendedIPAddressSearchCriteriaImpl extends IPv6AddressSearchCriteriaImpl implements ExtendedIPAddressSearchCriteria {

	private IPSubnetSearchCriteria subnetSearchCriteria;
	private IPSubnetSearchCriteria networkSearchCriteria;
	
	
	public ExtendedIPAddressSearchCriteriaImpl() {
		super();
	}	
	
	@Override
	public IPSubnetSearchCriteria getSubnetSearchCriteria() {
		return subnetSearchCriteria;
	}	

	@Override
	public IPSubnetSearchCriteria getNetworkSearchCriteria() {
		return networkSearchCriteria;
	}	

	@Override
	public void setSubnetSearchCriteria(
			IPSubnetSearchCriteria ipSubnetSearchCriteria) {
		this.subnetSearchCriteria = ipSubnetSearchCriteria;
		// The argument must not be null, because isDirty is called on it. A clean nested criteria
		// does not clear this object's dirty state; it only leaves it as it was.
		if (subnetSearchCriteria.isDirty()) {
			makeDirty();
		}		
	}	

	@Override
	public void setNetworkSearchCriteria(
			IPSubnetSearchCriteria ipNetworkSearchCriteria) {
		this.networkSearchCriteria = ipNetworkSearchCriteria;
		// This follows the same dirty rule as setSubnetSearchCriteria: only a dirty network
		// criteria makes this object dirty.
		if (networkSearchCriteria.isDirty()) {
			makeDirty();
		}
	}
}
