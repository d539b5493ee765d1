package oracle.communications.inventory.api.logicaldevice;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.logicaldevice.container.DeviceInterfaceMapping;
import oracle.communications.platform.persistence.Persistent;

/**
 * The LogicalDeviceManager provides management of logical devices.
 *
 */
public interface LogicalDeviceManager extends BaseConfigurationManager, InventoryManager {

	/**
	 * The find logical device policy.
	 */
	public static final String FIND_LOGICALDEVICE_POLICY             = "logicaldevice.manager.findlogicaldevice";

    /**
     * Finds a list of logical devices based on the given search criteria.
     * 
     * @param logicalDeviceSearchCriteria The logical device criteria.
     * @return The logical device that matches the given search criteria.
     * @throws ValidationException
     */
    public List<LogicalDevice> findLogicalDevice(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria) throws ValidationException;

    /**
     * Make a logical device search criteria.
     * 
     * @return The new logical device search criteria.
     */
    public LogicalDeviceSearchCriteria makeLogicalDeviceSearchCriteria();

    /**
     * Only builds a LogicalDevice object and declares no exception; pass the result to
     * createLogicalDevice inside a collection.
     */
    public LogicalDevice makeLogicalDevice();

    /**
     * Takes a Collection and returns a List of LogicalDevice; only ValidationException is
     * declared.
     */
    public List<LogicalDevice> createLogicalDevice(Collection<LogicalDevice> logicalDevices) throws ValidationException;

    /**
     * Same shape as createLogicalDevice: a Collection in, a List out, and only ValidationException
     * declared.
     */
    public List<LogicalDevice> updateLogicalDevice(Collection<LogicalDevice> logicalDevices) throws ValidationException;

    /**
     * Like deleteDeviceInterface, this declares TransientObjectException and
     * DeletedObjectException in addition to ValidationException. It returns nothing, so callers
     * get no list of what was removed.
     */
    public void deleteLogicalDevice(Collection<LogicalDevice> logicalDevices) throws TransientObjectException,
            DeletedObjectException, ValidationException;

    /**
     * Only builds a DeviceInterface object and declares no exception; pass it to
     * createDeviceInterface or createSubInterface inside a list.
     */
    public DeviceInterface makeDeviceInterface();

    /**
     * Creates the listed device interfaces under the LogicalDevice given as the first argument and
     * returns them as a List. Only ValidationException is declared.
     */
    public List<DeviceInterface> createDeviceInterface(LogicalDevice logicalDevice, List<DeviceInterface> deviceInterfaces)
            throws ValidationException;

    /**
     * Creates sub-interfaces under an existing DeviceInterface rather than directly under a
     * logical device. The parent is the first argument, and the new interfaces are passed as a
     * List.
     */
    public List<DeviceInterface> createSubInterface(DeviceInterface parentDeviceInterface, List<DeviceInterface> deviceInterface) throws ValidationException;

    /**
     * Takes a Collection and returns a List of DeviceInterface; only ValidationException is
     * declared, unlike deleteDeviceInterface.
     */
    public List<DeviceInterface> updateDeviceInterface(Collection<DeviceInterface> deviceInterfaces) throws ValidationException;

    /**
     * Unlike create and update, delete also declares TransientObjectException and
     * DeletedObjectException. Callers must therefore expect failures for interfaces that are not
     * yet persistent or were already deleted.
     */
    public void deleteDeviceInterface(Collection<DeviceInterface> deviceInterfaces) throws TransientObjectException,
            DeletedObjectException, ValidationException;

    /**
     * Criteria for findDeviceInterface. findFlowInterface needs the FlowInterfaceSearchCriteria
     * subtype, which comes from makeFlowInterfaceSearchCriteria instead.
     */
    public DeviceInterfaceSearchCriteria makeDeviceInterfaceSearchCriteria();

    /** 
     * Create a new flow interface search criteria object
     * @return the newly created FlowInterfaceSearchCriteria 
     **/
    public FlowInterfaceSearchCriteria makeFlowInterfaceSearchCriteria();

    /**
     * The criteria must set at least one criterion other than adminState, retrievePropagatedIps,
     * retrievePropagatedSncfAssignments and retrievePropagatedMacAddressAssignments. It must also
     * not set both parentDeviceInterface and retrieveParentsChildren; either breach is documented
     * to raise ValidationException. Because FlowInterfaceSearchCriteria extends
     * DeviceInterfaceSearchCriteria, flow interface criteria are accepted here too, but the
     * results are typed only as DeviceInterface.
     */
    public List<DeviceInterface> findDeviceInterface(DeviceInterfaceSearchCriteria deviceInterfaceSearchCriteria) throws ValidationException;

    /**
     * Accepts only FlowInterfaceSearchCriteria, so criteria from makeDeviceInterfaceSearchCriteria
     * do not compile here; build them with makeFlowInterfaceSearchCriteria. The same
     * minimum-criterion and parent rules apply as for device interfaces.
     */
    public List<FlowInterface> findFlowInterface(FlowInterfaceSearchCriteria flowInterfaceSearchCriteria) throws ValidationException;

    /**
     * Takes the devices to add as a List and returns a LogicalDevice. Its counterpart
     * removeLogicalDevicesFromLogicalDevice accepts any Collection.
     */
    public LogicalDevice addLogicalDevicesToLogicalDevice(LogicalDevice parentDevice, List<LogicalDevice> logicalDevices)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Counterpart of addLogicalDevicesToLogicalDevice; the devices to remove may be any
     * Collection.
     */
    public LogicalDevice removeLogicalDevicesFromLogicalDevice(LogicalDevice parentDevice, Collection<LogicalDevice> logicalDevices)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Returns the logical devices in the up direction from the given device; getLogicalDevicesDown
     * covers the other direction. Both declare TransientObjectException and
     * DeletedObjectException, so the argument is expected to be persistent and not deleted.
     */
    public List<LogicalDevice> getLogicalDevicesUp(LogicalDevice logicalDevice) throws TransientObjectException,
            DeletedObjectException, ValidationException;

    /**
     * Down-direction counterpart of getLogicalDevicesUp, with the same declared exceptions.
     */
    public List<LogicalDevice> getLogicalDevicesDown(LogicalDevice logicalDevice) throws TransientObjectException,
            DeletedObjectException, ValidationException;

    /**
     * Copies the given devices without a parent argument. Use the two-argument overload to copy
     * under a parent logical device.
     */
    public List<LogicalDevice> copyLogicalDevices(Collection<LogicalDevice> logicalDevices) throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Overload of copyLogicalDevices that also takes the parent logical device. It needs a List,
     * while the one-argument form accepts any Collection. Java picks the overload at compile time
     * from the argument count and static types, so a call with a single list always goes to the
     * Collection form, and that form has no parent to copy under.
     */
    public List<LogicalDevice> copyLogicalDevices(List<LogicalDevice> logicalDevices, LogicalDevice parentLogicalDevice) throws TransientObjectException, DeletedObjectException,
            ValidationException;

    /**
     * Takes any Collection and returns a List. Transient or deleted devices surface as the
     * declared TransientObjectException or DeletedObjectException.
     */
    public List<LogicalDevice> activateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Counterpart of activateLogicalDevices, with the same argument, result and exception shape.
     */
    public List<LogicalDevice> deactivateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Links the logical device to the physical devices in the List and returns a LogicalDevice;
     * unassociateLogicalDevice takes the same shape of arguments.
     */
    public LogicalDevice associateLogicalDevice(LogicalDevice logicalDevice, List<PhysicalDevice> physicalDevices) throws TransientObjectException,
            DeletedObjectException, ValidationException;

    /**
     * Counterpart of associateLogicalDevice, with the same List of PhysicalDevice and
     * LogicalDevice result.
     */
    public LogicalDevice unassociateLogicalDevice(LogicalDevice logicalDevice, List<PhysicalDevice> physicalDevices) throws TransientObjectException,
            DeletedObjectException, ValidationException;

    /**
     * Creates relationships between device interfaces in an ordered list of device
     * interface candidates. If a candidate in the i:th position of the logical
     * device array is null, no mapping will be done from the corresponding
     * physical resource.
     * 
     * @param deviceInterfaces      A list of device interface candidates
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException     When a device interface has
     *                                    been deleted
     * @throws ValidationException        When some other error occurs
     */
    public void mapDeviceInterfaces( Collection<DeviceInterfaceMapping> deviceInterfaces )
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets a list of physical devices that are mapped to a logical device with
     * the specified PK.
     * 
     * @param logicalDevice         The mapped logical device whose mapped
     *                              physical devices to return
     * @return                              List of mapped physical devices or empty list
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been deleted
     * @throws ValidationException        When some other error occurs
     */
    public List<PhysicalDevice> getMappedPhysicalDevices(LogicalDevice logicalDevice)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets a list of physical device that are mapped to the device interface with
     * the specified PK.
     * 
     * @param deviceInterface       The DeviceInterface whose mapped
     *                              physical devices to return
     * @return                               Mapped physical devices or empty list
     * @throws ValidationException        When some other error occurs
     */
    public List<PhysicalDevice> getMappedPhysicalDevicesOfDI(DeviceInterface deviceInterface)
            throws ValidationException;

    /**
     * Gets the logical device that is mapped to the physical device with the
     * specified PK.
     * 
     * @param physicalDevice        The physical device whose mapped
     *                              logical device to return
     * @return                              add mapped logical device or null
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been 
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public LogicalDevice getMappedLogicalDevice(PhysicalDevice physicalDevice)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets the candidate device interfaces for a list of LogicalMappingObjects.
     * This list will include top level device interfaces for each LogicalMappingObject followed
     * immediately by any sub-interfaces for each parent interface in a depth first fashion.
     * While a LogicalMappingObject or DeviceInterface may be a candidate, this does not
     * imply that they are available for mapping.
     * The caller is expected to understand the cartridge configuration respective to the
     * DeviceInterface nodes in the tree in order to establish unique matches.
     * 
     * @param logicalMappingObjects A list of LogicalMappingObjects
     * @return A list of candidate device interfaces for the LogicalMappingObjects
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been 
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public List<DeviceInterface> getDeviceInterfaceMappingCandidates(
            List<LogicalMappingObject> logicalMappingObjects)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets the candidate connectors for the physical devices associated with a list of
     * physical mapping objects
     * 
     * @param physicalMappingObjects
     * @return A list of candidate connectors for the physical mapping objects
     * @throws TransientObjectException
     * @throws DeletedObjectException
     * @throws ValidationException
     */
    public List<PhysicalConnector> getPhysicalConnectorMappingCandidates(
            List<PhysicalMappingObject> physicalMappingObjects)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets the candidate ports for the physical devices associated with a list of
     * physical mapping objects
     * 
     * @param physicalMappingObjects
     * @return A list of candidate ports for physical mapping objects
     * @throws TransientObjectException
     * @throws DeletedObjectException
     * @throws ValidationException
     */
    public List<PhysicalPort> getPhysicalPortMappingCandidates(
            List<PhysicalMappingObject> physicalMappingObjects)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets a list of device interfaces on a logical device. Typically, these are
     * the device interfaces that could be mapped directly to the contained
     * physical ports or connectors.
     * 
     * @param logicalDevices        The parent of the device interfaces
     * @return                              The list of child device interfaces
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public List<DeviceInterface> getLogicalDeviceMappings(Collection<LogicalDevice> logicalDevices)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets a list of device interfaces mappable to the given device interface
     * that have compatible mapping rate codes. Typically the given device
     * interface is of the Connector role and several mappable device interfaces
     * of the Port role will be returned. If no compatible interfaces are found,
     * a runtime exception is thrown.
     * 
     * @param deviceInterfaces      The interface to which others maybe be mapped
     * @return                              Compatible device interfaces
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public List<DeviceInterfaceMappable> getDIMappings(Collection<DeviceInterface> deviceInterfaces)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets a list of device interfaces of a physical device mappable to a
     * device interface. Typically the physical device is a Connector and an
     * appropriate DeviceInterface parent is passed in, and several mappable
     * device interfaces of the Port role will be returned. If no compatible
     * interfaces are found, or the parent has no mappable children, an empty
     * list is returned.
     * 
     * @param physicalDevices       The physical device from which others maybe be mapped
     * @return                              Mappable device interfaces or empty list
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public List<DeviceInterfaceMappable> getPhysicalDeviceMappings(Collection<PhysicalDevice> physicalDevices)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets a list of Equipment mappable to a device interface
     * Equipment is always a connector
     * and several mappable device interfaces
     * of the Port role will be returned. If no compatible interfaces are found,
     * or the parent has no mappable children, an empty list is returned.
     * 
     * @param equipments       The Equipment from which others maybe be mapped
     * @return                              Mappable device interfaces or empty list
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException If a device interface has been
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public List<DeviceInterfaceMappable> getEquipmentMappings(Collection<Equipment> equipments)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Unmap physical resources from a mapped device interfaces. This is a NO-OP
     * if no mappings exist or are requested. It also verifies that a
     * DeviceInterfaceMappable is mapped to each DeviceInterface in turn.
     * 
     * @param mappables   The list of physical reosurces to unmap
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException When a device interface has been
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public void unmapPhysicalPortsAndConnectors(Collection<DeviceInterfaceMappable> mappables)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Removes relationships with any physical ports or connectors from an ordered
     * collection of device interface candidates. Null entries are permitted in
     * the collection and result in no mappings being deleted. This is a NO-OP if
     * no mappings are found.
     * 
     * @param deviceInterfaces      The list of mapped device interfaces to unmap
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException When a device interface has 
     *                                    been deleted
     * @throws ValidationException        When some other error occurs
     */
    public void unmapDeviceInterfaces(Collection<DeviceInterface> deviceInterfaces)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Removes all relationships between device interfaces and physical resources
     * in a collection of device interface candidates. Null entries are permitted
     * in the collection and result in no mappings being deleted. This is a NO-OP
     * if no mappings are found.
     * 
     * @param mappables             The list of mapped device interfaces to unmap
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException When a device interface has been
     *                                    deleted
     * @throws ValidationException        When some other error occurs
     */
    public void unmapDeviceInterfaceMappables(Collection<DeviceInterfaceMappable> mappables)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Creates relationships between device interfaces in an ordered list of device
     * interface candidates and an ordered list of physical port candidates.
     * If a candidate in the i:th position of the logical device array is null, a
     * mapping will not be created from the corresponding physical resource. If a
     * candidate in the i:th position of the physical ports array is null, a
     * mapping will not be created to the corresponding device interface. This is
     * a null op if all candidates in a list are null or the number of device
     * interface and physical port candidates are not equal. If either array is
     * empty or null, this method is a null op.
     * 
     * @param deviceInterfaces      A list of device interface candidates
     * @param physicalPorts         A list of physical port candidates
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException When a device interface has 
     *                                    been deleted
     * @throws ValidationException        When some other error occurs or
     *                                    a candidate is null or not found
     */
    public void mapDeviceInterfacesToPhysicalPorts( List<LogicalMappingObject> deviceInterfaces,
            List<PhysicalMappingObject> physicalPorts)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Creates relationships between device interfaces in an ordered list of device
     * interface candidates and an ordered list of physical connector candidates.
     * If a candidate in the i:th position of the logical device array is null, a
     * mapping will not be created from the corresponding physical resource. If a
     * candidate in the i:th position of the physical connectors array is null, a
     * mapping will not be created to the corresponding device interface. This is
     * a null op if all candidates in a list are null or the number of device
     * interface and physical connector candidates are not equal. If either array
     * is empty or null, this method is a null op.
     * 
     * @param deviceInterfaces      A list of device interface candidates
     * @param physicalConnectors    A list of physical connector candidates
     * @throws TransientObjectException   When a device interface is
     *                                    transient instead of persistent
     * @throws DeletedObjectException When a device interface has 
     *                                    been deleted
     * @throws ValidationException        When some other error occurs or
     *                                    a candidate is null or not found
     */
    public void mapDeviceInterfacesToPhysicalConnectors( List<LogicalMappingObject> deviceInterfaces,
            List<PhysicalMappingObject> physicalConnectors)
            throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * Gets the logical device that is the node resource of the given
     * logical resource.
     * 
     * @param lDevice the logical resource.
     * @return a <b><i>LogicalDevice</i></b>
     * @throws TransientObjectException If the object is not persistent.
     * @throws DeletedObjectException If the object has been deleted.
     * @throws ValidationException If validation fails.
     */
    public LogicalDevice getNodeResource(LogicalResource lDevice)
    		throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * completeCreate, completeUpdate and completeDelete are overloaded on LogicalDevice,
     * DeviceInterface and LogicalDeviceLogicalDeviceRel. The overload is chosen at compile time
     * from the static type of the argument, not from its runtime class. Each one declares
     * BusinessInteractionCompleteException as well as ValidationException, so callers must handle
     * both.
     */
    public void completeCreate( LogicalDevice logicalDevice ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * LogicalDevice overload; which overload runs is fixed by the static argument type.
     */
    public void completeUpdate( LogicalDevice logicalDevice ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * LogicalDevice overload of completeDelete, with the same declared exceptions as
     * completeCreate.
     */
    public void completeDelete( LogicalDevice logicalDevice ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * DeviceInterface overload of completeCreate; a DeviceInterface argument selects it at compile
     * time.
     */
    public void completeCreate( DeviceInterface deviceInterface ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * DeviceInterface overload of completeUpdate, with the same declared exceptions.
     */
    public void completeUpdate( DeviceInterface deviceInterface ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * DeviceInterface overload of completeDelete, with the same declared exceptions.
     */
    public void completeDelete( DeviceInterface deviceInterface ) 
    		throws BusinessInteractionCompleteException, ValidationException;
    
    /**
     * LogicalDeviceLogicalDeviceRel has only completeCreate and completeDelete; no completeUpdate
     * overload accepts it.
     */
    public void completeCreate (LogicalDeviceLogicalDeviceRel logicalDeviceLogicalDeviceRel ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * Delete counterpart of completeCreate for LogicalDeviceLogicalDeviceRel, with the same two
     * declared exceptions.
     */
    public void completeDelete (LogicalDeviceLogicalDeviceRel logicalDeviceLogicalDeviceRel ) 
    		throws BusinessInteractionCompleteException, ValidationException;

    /**
     * Validates the cartridge deployment for the given devices.
     *
     * This method will validate that the given device is doing the right thing in the right way. It will
     * do this by consulting all of the data context objects which are known to implement the
     * CartVal interface.
     *
     * @param devices
     * @return the result of the validation
     * @throws ValidationException
     */
    public boolean validateCartridgeDeployForDevices(Collection<Persistent> devices)
            throws ValidationException;

   /** 
    * This method clones a logical device.
    * 
    * @param logicalDevice The logical device to be cloned with, is may not be persisted yet.
    * @param networkLocation The <b><i>NetworkEntityLocation</i></b> of the logical device.
    * @param logDevNamePrefix The name given to the cloned logical devices, if not empty.
    * @param phyDevNamePrefix The name given to the cloned mapped physical devices, if not empty.
    * @param eqNamePrefix The name prefix for the cloned equipment, if not empty.
    * @param lmoExcludedList The oids of the logical devices that are not cloned.
    * @param pmoExcludedList The oids of the mapped physical objects that are not cloned, keyed by the oid of their logical device.
    * @throws ValidationException If there is an error cloning the device.
    * @return The logical device.
    */
    public LogicalDevice cloneLogicalDevice(LogicalDevice logicalDevice,
                                  NetworkEntityLocation networkLocation,
                                  String logDevNamePrefix,
                                  String phyDevNamePrefix,
                                  String eqNamePrefix,
                                  List<String>lmoExcludedList,
                                  HashMap<String,List<String>> pmoExcludedList)
                          throws ValidationException;


	/**
	 * Create a bulk of logical devices.
	 * @param startingId The first numeric id of the new logical devices, or empty to let the ids be generated.
	 * @param quantity The number of logical devices to create.
	 * @param logicalDeviceModel The logical device the new ones are copied from. It may not be persisted yet.
	 * @throws ValidationException If any error occurs.
	 */
    public void createLogicalDevices(String startingId, int quantity, LogicalDevice logicalDeviceModel)
            throws ValidationException;


	/**
	 * This is the postCreateLogicalDevice method which is invoked after logical devices are
	 * created.
	 * @param logicalDevices - Collection of logical devices, that are previously created.
	 */
	public void postCreateLogicalDevice(Collection<LogicalDevice> logicalDevices);


	/**
	 * Create an empty flow interface.  The flow interface is a decorator
	 * interface to a device interface.  Use this method to create a generic 
	 * device interface
	 * that can be extended to act like a flow interface; i.e, extends the 
	 * flow interface attribiutes.
	 * The flow interface can then be used in normal device interface manager calls
	 * so that it is properly persisted and initialized within the inventory
	 * system.
	 * @return the new flow interface
	 */
	public FlowInterface makeFlowInterface();

	/**
	 * This is method is used to update the flow interface. 
	 * 
	 * @param flowInterfaces Flow interfaces which need to be updated.
	 * @return collection Flow intefaces which are updated.
	 * @throws ValidationException If any error occurs.
	 */
	public List<FlowInterface> updateFlowInterface(Collection<FlowInterface> flowInterfaces)
			throws ValidationException;


	/**
	 * This is the method used to delete flow interfaces.  The
	 * In/Out interfaces will be automatically deleted if this one is based on 
	 * one of the new specs.
	 *
	 * @param flowInterfaces
	 * @throws TransientObjectException If object is transient.
	 * @throws DeletedObjectException If object is deleted.
	 * @throws ValidationException If any error occurs.
	 */
	public void deleteFlowInterface(Collection<FlowInterface> flowInterfaces)
			throws TransientObjectException, DeletedObjectException, ValidationException;

    /**
     * This method creates an extended logical device search criteria.
     */
    public ExtendedLogicalDeviceSearchCriteria makeExtendedLogicalDeviceSearchCriteria();

}
