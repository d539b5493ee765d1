/*
 * Adds one nested subnet criteria to the subnet search filters and marks this object dirty when
 * the nested criteria passed in is already dirty.
 */
package oracle.communications.inventory.api.ip.impl;

import oracle.communications.inventory.api.ip.ExtendedIPSubnetSearchCriteria;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;

public class ExtendedIPSubnetSearchCriteriaImpl extends IPSubnetSearchCriteriaImpl implements ExtendedIPSubnetSearchCriteria {

	private IPSubnetSearchCriteria ipSubnetSearchCriteria;
	 
	public ExtendedIPSubnetSearchCriteriaImpl() {
		super();
	}	

	@Override
	public IPSubnetSearchCriteria getIPSubnetSearchCriteria() {
		return ipSubnetSearchCriteria;
	}	

	@Override
	public void setIPSubnetSearchCriteria(IPSubnetSearchCriteria ipSubnetSearchCriteria) {
		this.ipSubnetSearchCriteria = ipSubnetSearchCriteria;
		// Passing null throws NullPointerException here, after the field has already been
		// assigned.
		if (ipSubnetSearchCriteria.isDirty()) {
			makeDirty();
		}
	}
}
