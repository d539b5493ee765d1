package oracle.communications.inventory.api.logicaldevice;

import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface defines the search criteria used to retrieve a flow
 * interface.  At least one search criterion
 * other than <b><i>adminState</i></b>, <b><i>retrievePropagatedIps</i></b>, 
 * <b><i>retrievePropagatedSncfAssignments</i></b> and
 * <b><i>retrievePropagatedMacAddressAssignments</i></b> must be specified, 
 * otherwise a
 * <b><i>ValidationException</i></b> will be thrown. Multiple criteria will be
 * AND'd together.<br><br>Both <b><i>parentDeviceInterface</i></b> and <b><i>
 * retrieveParentsChildren</i></b> cannot be set in the same search criteria, 
 * otherwise a 
 * <b><i>ValidationException</i></b> will be thrown.
 * 
 *
 */
public interface FlowInterfaceSearchCriteria extends DeviceInterfaceSearchCriteria {

	/**
	 * Returns the value of bit rate associated with the flow interface.
	 * @return a <b><i>CriteriaItem</i></b>
	 */
	public CriteriaItem getFlowInterfaceBitRate();
	
	/**
	 * Sets the bit rate value associated with the flow interface.
	 * @param flowInterfaceBitRate a <b><i>CriteriaItem</i></b>
	 */
	public void setFlowInterfaceBitRate(CriteriaItem flowInterfaceBitRate);

	/**
	 *  Returns the unit of measure of the bit rate.
	 * @return a <b><i>CriteriaItem</i></b>
	 */
	public CriteriaItem getFlowInterfaceBitRateUoM();
	
	/**
	 * Sets the unit of measure of the bit rate.
	 * @param flowInterfaceBitRateUoM a <b><i>CriteriaItem</i></b>
	 */
	public void setFlowInterfaceBitRateUoM(CriteriaItem flowInterfaceBitRateUoM);
	
	/**
	 * Returns the specification of the flow interface to search for.
	 * @return  a <b><i>FlowInterfaceSpecification</i></b>
	 */
	public FlowInterfaceSpecification getFlowInterfaceSpecification();
	
	/**
	 * Sets the specification of the flow interface to search for.
	 * @param deviceInterfaceSpecification a <b><i>FlowInterfaceSpecification</i></b>
	 */
	public void setFlowInterfaceSpecification(FlowInterfaceSpecification deviceInterfaceSpecification);


}
