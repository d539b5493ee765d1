/*
 * Search criteria for flow interfaces that adds bit-rate and bit-rate unit conditions, stored as
 * named criteria items, plus a specification held in a plain field.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class FlowInterfaceSearchCriteriaImpl extends DeviceInterfaceSearchCriteriaImpl
		implements FlowInterfaceSearchCriteria {

	/**
	 * Key under which the bit-rate criteria item is stored and looked up.
	 */
	private static final String FLOW_INTERFACE_BIT_RATE = "flowInterfaceBitRate";
	private static final String FLOW_INTERFACE_BIT_RATE_UOM = "flowInterfaceBitRateUoM";
	private FlowInterfaceSpecification flowInterfaceSpecification = null;


	/**
	 * @see oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria#getFlowInterfaceBitRate()
	 */
	@Override
	public CriteriaItem getFlowInterfaceBitRate() {
		// Looks up the item stored under the same key that the setter assigns.
		return getCriteriaItem(FLOW_INTERFACE_BIT_RATE);
	}

	/**
	 * @see oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria#setFlowInterfaceBitRate(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setFlowInterfaceBitRate(CriteriaItem cri) {
		// A null item is rejected before it is renamed or stored.
		if (cri == null) {
			throw new IllegalArgumentException();
		}
		// The item is renamed to the fixed key so the getter finds it; any name the caller set is
		// overwritten.
		cri.setName(FLOW_INTERFACE_BIT_RATE);
		setCriteriaItem(cri);
	}
	/**
	 * @see oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria#getFlowInterfaceBitRateUoM()
	 */
	@Override
	public CriteriaItem getFlowInterfaceBitRateUoM() {
		return getCriteriaItem(FLOW_INTERFACE_BIT_RATE_UOM);
	}

	/**
	 * @see oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria#setFlowInterfaceBitRateUoM(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setFlowInterfaceBitRateUoM(CriteriaItem cri) {
		// A null item is rejected, as with the bit-rate setter.
		if (cri == null) {
			throw new IllegalArgumentException();
		}
		// The item is renamed to the unit key before storing, so it pairs with getFlowIdentifier
		// lookups under that key.
		cri.setName(FLOW_INTERFACE_BIT_RATE_UOM);
		setCriteriaItem(cri);
	}

	/**
	 * @see oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria#getFlowInterfaceSpecification()
	 */
	@Override
	public FlowInterfaceSpecification getFlowInterfaceSpecification() {
		return flowInterfaceSpecification;
	}

	/**
	 * @see oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria#setFlowInterfaceSpecification(FlowInterfaceSpecification)
	 */
	@Override
	public void setFlowInterfaceSpecification(FlowInterfaceSpecification spec) {
		// The specification is kept as a field rather than as a criteria item, and null is
		// accepted.
		this.flowInterfaceSpecification = spec;
	}
}
