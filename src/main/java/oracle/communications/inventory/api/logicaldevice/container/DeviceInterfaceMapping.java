package oracle.communications.inventory.api.logicaldevice.container;

import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;

/**The DeviceInterfaceMapping class represents a logical mapping between a DeviceInterface entity and a DeviceInterfaceMappable entity in an InventoryContainer instance.
 */
public class DeviceInterfaceMapping {
	private DeviceInterface di;
	/**
	 * Exposed through getPortConnector and setPortConnector. Both fields stay null until their
	 * setters run.
	 */
	private DeviceInterfaceMappable dim;
	
	/**gets the DeviceInterface object
	 * @return device interface
	 */
	public DeviceInterface getDeviceInterface(){return di;}
	
	/**sets the device interface object
	 * @param di
	 */
	public void setDeviceInterface(DeviceInterface di){this.di = di;}
	
	/**gets the device interface mappable object 
	 * @return device interface mappable
	 */
	public DeviceInterfaceMappable getPortConnector(){return dim;}
	
	/**sets the device interface mappable object
	 * @param portConnector
	 */
	public void setPortConnector(DeviceInterfaceMappable portConnector){this.dim = portConnector;}
	
}
