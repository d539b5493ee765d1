/*
 * IPv4 search criteria type that adds no members to the inherited IP address criteria.
 */
package oracle.communications.inventory.api.ip.impl;

import oracle.communications.inventory.api.ip.IPv4AddressSearchCriteria;

public class IPv4AddressSearchCriteriaImpl extends IPAddressSearchCriteriaImpl implements IPv4AddressSearchCriteria {

	public IPv4AddressSearchCriteriaImpl() {
		super();
	}

}
