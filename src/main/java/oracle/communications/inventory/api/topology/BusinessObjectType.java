package oracle.communications.inventory.api.topology;

/**
 * Each constant carries a fixed numeric code from its constructor, so reordering or inserting
 * constants leaves getValue() unchanged, unlike ordinal().
 */
public enum BusinessObjectType {
	// Logical Device
	LogicalDeviceDao(1), 
	// Geographic Place
	GeographicPlaceDao(2), 
	// Pipe
	PipeDao(3), 
	// Physical Device
	PhysicalDeviceDao(4), 
	// Network
	NetworkDao(5), 
	// NetworkNode
	NetworkNodeDao(6), 
	// Network Edge
	NetworkEdgeDao(7),
	// EquipmentDao
	EquipmentDao(8), 
	// Physical Connector
	PhysicalConnectorDao(9), 
	// Physical Port
	PhysicalPortDao(10),
	// Equipment Holder
	EquipmentHolderDao(11),
	// Custom Object
	CustomObjectDao(12),
	// Service
	ServiceDao(13),
	// Geographic Site
	GeographicSiteDao(14),
	// Service Configuration Version 
	ServiceConfigurationVersionDao(15),
	// Network Entity Code
	NetworkEntityCodeDao(16),
	// Property Location
	PropertyLocationDao(17),
	//TDM Facility
	TDMFacilityDao(18),
	//Packet Connectivity
	PacketConnectivityDao(19),
	// Topology only (do not use when enum can be found above)
	TopologyOnly(9999);

	/**
	 * Codes run 1 to 19, with TopologyOnly at 9999; nothing here checks that codes are unique.
	 */
	private int value;

	private BusinessObjectType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
