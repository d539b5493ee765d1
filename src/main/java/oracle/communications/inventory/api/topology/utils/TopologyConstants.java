/*
 * Holds the string and flag constants for topology processing: comma-separated lists of entity
 * type names, action codes, object and relationship type names, thread and process type names, and
 * rebuild keys. Every member is public static final, so each value is fixed once the class is
 * initialized. The list strings hold entries that match, character for character, the single-type
 * constants declared further down.
 */
package oracle.communications.inventory.api.topology.utils;

public class TopologyConstants {

    /**
     * Each entity type list is one comma-separated string with no spaces, so splitting on a comma
     * gives names equal to the type constants below; for example, the first entry here equals
     * PROPERTYLOCATION. The threaded and non-threaded lists share no entry.
     */
    public static final String THREADEDENTITYLIST = "PropertyLocation,NetworkEntityCode,LogicalDevice,PhysicalDevice,Equipment,GeographicPlace";
    public static final String NONTHREADEDENTITYLIST = "Network,PacketVirtualNetwork,NetworkNode,Pipe,NetworkEdge";
    /**
     * Every entry here also appears in THREADEDENTITYLIST and in PLACERELLIST.
     */
    public static final String LOCATIONRELLIST = "LogicalDevice,PhysicalDevice,Equipment";
    /**
     * This list mixes threaded types (LogicalDevice, PhysicalDevice, Equipment, GeographicPlace)
     * with non-threaded ones (NetworkNode, Network), so membership here does not follow the
     * threaded split.
     */
    public static final String PLACERELLIST = "LogicalDevice,PhysicalDevice,Equipment,NetworkNode,Network,GeographicPlace";
    /**
     * The first three entries match LOCATIONRELLIST, and Network is the only non-threaded entry.
     * Each name has a matching NETNODE...REL constant below, such as NETNODENETWORKREL.
     */
    public static final String NETNODERELLIST = "LogicalDevice,PhysicalDevice,Equipment,Network";
    
    /**
     * This is a compile-time constant true, so any branch that tests it is always taken.
     */
    public static final boolean rebuildServiceTopology = true;
    /**
     * Each action code's value is the same text as its constant name.
     */
    public static final String RELADD="RELADD";
    public static final String RELDEL="RELDEL";
    public static final String CREATE="CREATE";
    public static final String UPDATE="UPDATE";
    public static final String DELETE="DELETE";
    
    //Object Types
    public static final String LOGICALDEVICE = "LogicalDevice";
    public static final String PHYSICALDEVICE = "PhysicalDevice";
    public static final String PROPERTYLOCATION = "PropertyLocation";
    public static final String NETWORKENTITYCODE = "NetworkEntityCode";
    public static final String GEOGRAPHICPLACE = "GeographicPlace";
    public static final String GEOGRAPHICLOCATION = "GeographicLocation";
    public static final String GEOGRAPHICSITE = "GeographicSite";
    public static final String GEOGRAPHICADDRESS = "GeographicAddress";
    public static final String GEOGRAPHICADDRESSRANGE = "GeographicAddressRange";
    public static final String EQUIPMENT = "Equipment";
    public static final String PIPE = "Pipe";
    public static final String NETWORK = "Network";
    /**
     * The value is PacketVirtualNetwork, the same entry as in NONTHREADEDENTITYLIST. It does not
     * match the constant's name.
     */
    public static final String PRIVATE_VIRTUAL_NETWORK = "PacketVirtualNetwork";
    public static final String NETWORKNODE = "NetworkNode";
    public static final String NETWORKEDGE = "NetworkEdge";
    public static final String SERVICE = "Service";
    
    public static final String CAPACITY = "Capacity";
    
    /**
     * PLACELOGICALDEVICEREL and NETNODELOGICALDEVICEREL both carry LogicalDevice, which appears in
     * both PLACERELLIST and NETNODERELLIST.
     */
    public static final String PLACELOGICALDEVICEREL = "PlaceLogicalDeviceRel";
    public static final String PLACEPHYSICALDEVICEREL = "PlacePhysicalDeviceRel";
    public static final String PLACEEQUIPMENTREL = "PlaceEquipmentRel";
    public static final String PLACENETWORKREL = "PlaceNetworkRel";
    public static final String PLACENETWORKNODEREL = "PlaceNetworkNodeRel";
    public static final String PLACEREL = "PlaceRel";
    public static final String PLACEPIPEREL = "PlacePipeRel";
    public static final String NETNODELOGICALDEVICEREL = "NetNodeLogicalDeviceRel";
    public static final String NETNODEPHYSICALDEVICEREL =  "NetNodePhysicalDeviceRel";
    public static final String NETNODEEQUIPMENTREL =  "NetNodeEquipmentRel";
    public static final String NETNODENETWORKREL =  "NetNodeNetworkRel";
    public static final String LOGICALDEVICELOGICALDEVICEREL = "LogicalDeviceLogicalDeviceRel";
    public static final String PHYSICALDEVICEPHYSICALDEVICEREL = "PhysicalDevicePhysicalDeviceRel";
    public static final String EQUIPMENTEQUIPMENTREL = "EquipmentEquipmentRel";
    public static final String EQUIPMENTHOLDER = "EquipmentHolder";
    public static final String INVOLVEMENT = "Involvement";
    
    /*
     * Thread types
     */
    public static final String PROPERTYLOCATION_NETWORKENTITYCODE = PROPERTYLOCATION + "_" + NETWORKENTITYCODE;
    /**
     * Each thread type name joins two type names with an underscore. The first one is built from
     * constants, but these three are literals, so renaming a type constant changes only the first.
     */
    public static final String NETWORKLOCATIONENTITYCODE_LOGICALDEVICE = "NetworkLocationEntityCode_LogicalDevice";
    public static final String NETWORKLOCATIONCODE_PHYSICALDEVICE = "NetworkLocationCode_PhysicalDevice";
    public static final String NETWORKLOCATIONCODE_EQUIPMENT = "NetworkLocationCode_Equipment";
    
    public static final String TOPOLOGYNODE = "TopologyNode";
    public static final String TOPOLOGYEDGE = "TopologyEdge";
    public static final String TOPOLOGYPROFILENODE = "TopologyProfileNode";
    public static final String TOPOLOGYPROFILEEDGE = "TopologyProfileEdge";
    public static final String TOPNODEASSOCIATION = "TopNodeAssociation";
    public static final String TOPEDGEASSOCIATION = "TopEdgeAssociation";
    public static final String PIPEDIRECTIONALITY = "PipeDirectionality";
    public static final String PIPETERMINATIONPOINT = "PipeTerminationPoint";
    
    /*
     * Process types
     */
    public static final String ASYNCHRONOUS = "asynchronous";
    public static final String SYNCHRONOUS = "synchronous";
    public static final String DISABLED = "disabled";
    public static final String ENABLED = "enabled";
    public static final String MSLV_HOME = "metasolv.home";
    /**
     * This is read from the JVM system property once, when the class is initialized, so it holds
     * the platform separator, such as "/".
     */
    public static final String FILE_SEPERATOR = System.getProperty("file.separator");
    public static final String WORK_MANAGER_FILENAME = "resources.event.topologyProcess"; 
    /**
     * The first three rebuild keys have values equal to their constant names. REBUILD_STATUS and
     * REBUILD_STARTTIME hold camel-case text that differs from their names.
     */
    public static final String REBUILD_ENTITY="REBUILD_ENTITY";
    public static final String REBUILD_PARENTCHILDREL="REBUILD_PARENTCHILDREL";
    public static final String REBUILD_NETNODEREL="REBUILD_NETNODEREL";
    public static final String REBUILD_STATUS = "RebuildStatus";
    public static final String REBUILD_STARTTIME = "RebuildStartTime";
}
