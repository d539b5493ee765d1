/*
 * Links logical devices to physical devices and device interfaces to physical ports and
 * connectors, and answers queries over those links and over mapping candidates. Most public
 * operations return at once when inBiContext() is true, reconnect the entities they are given, and
 * run a validate step that reports problems through log.validationError. The process step runs
 * only if FeedbackProviderImpl.hasErrors() stays false. For device interface mapping, validation
 * walks the logical and physical hierarchies to find the enabling physical device of each port or
 * connector, caching results in the map fields and queuing MappingData entries in mdList, which
 * processMapDeviceInterfaces then applies. The candidate searches keep a separate cache in
 * mappingEnabledSet, and each path resets the fields it uses before filling them.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.PhysicalResource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.impl.EquipmentUpdater;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.logicaldevice.container.DeviceInterfaceMapping;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * The LogicalDeviceMapper class provides logical device to physical device
 * mappings.
 * 
 */
public class LogicalDeviceMapper extends LogicalDeviceBase {
	/**
	 * Cache from a logical device to the physical device list that enables mapping under it,
	 * either its own mapped devices or those of the first mapped device up its hierarchy. It is
	 * filled by findEnablingLogicalDeviceCommon and recreated by the collection form of
	 * validateMapDeviceInterfaces and by processGetDeviceInterfaceMappingCandidates.
	 */
	private HashMap<LogicalDevice, List<PhysicalDevice>> ldPdMap = null;
	/**
	 * Cache from equipment to the enabling physical device found for it in
	 * findEnablingPhysicalDevice, so later ports on the same equipment or on equipment below it
	 * skip the hierarchy walk.
	 */
	private HashMap<Equipment, PhysicalDevice> eqPdMap = null;
	/**
	 * Cache from a physical device to the enabling device it resolved to, either itself when it is
	 * in the mapped list or the first matching device up its hierarchy; filled by
	 * findEnablingPhysicalDevice and findMatchingPhysicalDeviceUp.
	 */
	private HashMap<PhysicalDevice, PhysicalDevice> pdPdMap = null;
	/**
	 * Cache from equipment to the chain of equipment running from it up to the equipment whose
	 * physical device matched; the chain becomes the supporting equipment of the device interface.
	 */
	private HashMap<Equipment, List<Equipment>> eqEqUpMap = null;
	/**
	 * Resources already proven to sit under a physical device that has a mapped logical device.
	 * The port and connector candidate searches recreate it, and the helpers that read it are
	 * reached only from those searches.
	 */
	private HashSet<PhysicalResource> mappingEnabledSet = null;
	/**
	 * Pending mappings built by validation, one entry per accepted pair;
	 * processMapDeviceInterfaces writes them and reads nothing else.
	 */
	private List<MappingData> mdList = null;
	
	/**
	 * The LogicalDeviceMapper constructor.
	 */
	public LogicalDeviceMapper() {
		
	}
	
	/**
	 * Maps a logical device directly to one or more physical devices.
	 * 
	 * @param ld
	 *            - target for mapping (required)
	 * @param pdList
	 *            - PhysicalDevices to be linked to LogicalDevice (required)
	 * @return the LogicalDevice
	 * @throws ValidationException
	 */
	public LogicalDevice associateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException
	{
		// In this context nothing is changed and the logical device is handed back exactly as
		// passed in.
		if (inBiContext()) return ld;
		
		if (ld != null) {
			// The rest of the method works on the object returned by connect() and returns that
			// object rather than the caller's reference.
			ld = (LogicalDevice)ld.connect();
		}
		
		// The refreshed devices go into a new ArrayList, so validation and processing work on them
		// and never write into the caller's list.
		if (!Utils.isEmpty(pdList))
			pdList = new ArrayList<PhysicalDevice>(refresh(pdList));
		
		// Validation logs errors instead of throwing, so the hasErrors check below is what stops
		// the mapping. Validation can also move physical devices to the logical device's location
		// before it finishes.
		validateAssociateLogicalDevice(ld, pdList);
		if (FeedbackProviderImpl.hasErrors()) return ld;
		processAssociateLogicalDevice(ld, pdList);
		
		return ld;
	}
	
	/**
	 * The checks run in stages and each stage returns once errors exist: the arguments are checked
	 * first, then the logical hierarchy, then existing mappings, then the physical hierarchies
	 * above and below, and finally locations. Only the last stage changes data.
	 */
	private void validateAssociateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException {
		validateMapOrUnmap(ld, pdList);
		if (FeedbackProviderImpl.hasErrors()) return;
                
		/*
		 * Make sure logical device's hierarchy does not contain any physical devices.
		 */
		List<LogicalDevice> ldUpList = this.getLogicalDeviceManager().getLogicalDevicesUp(ld);
		// A logical device may be mapped only when no logical device above or below it is mapped
		// already. The helper logs the error itself and returns true, so the method simply stops.
		if (isMappedToPhysicalDevices(ldUpList, ld.getDisplayInfo())) return;

		List<LogicalDevice> ldDownList = this.getLogicalDeviceManager().getLogicalDevicesDown(ld);
		if (isMappedToPhysicalDevices(ldDownList, ld.getDisplayInfo())) return;
		
		/*
		 * Make sure physical devices are not already mapped.
		 */
		for (PhysicalDevice pd : pdList) {
			// A physical device can carry only one mapped logical device. The loop finishes before
			// checking for errors, so every device that is already mapped gets reported.
			if (pd.getMappedLogicalDevice() != null) {
				log.validationError("logicalDevice.physicalDeviceAlreadyMapped", new Object []{pd.getDisplayInfo(), pd.getMappedLogicalDevice().getDisplayInfo()});
			}
		}
		if (FeedbackProviderImpl.hasErrors()) return;
		
		/*
		 * Make sure physical device hierarchies do not contain logical devices.
		 */
		for (PhysicalDevice pd : pdList) {
			List<PhysicalDevice> pdUpList = this.getEquipmentManager().getPhysicalDevicesUp(pd);
			// The branch body is empty because the helper logs its own error. The hasErrors check
			// after the loop then acts on that error.
			if (isMappedToLogicalDevice(pdUpList, pd.getDisplayInfo())) {}
		}
		if (FeedbackProviderImpl.hasErrors()) return;

		for (PhysicalDevice pd : pdList) {
			// The same rule is applied downward: no physical device below a requested one may
			// already be mapped to a logical device.
			List<PhysicalDevice> pdDownList = this.getEquipmentManager().getPhysicalDevicesDown(pd);
			if (isMappedToLogicalDevice(pdDownList, pd.getDisplayInfo())) {
			}
		}
		if (FeedbackProviderImpl.hasErrors()) return;
		
		// Location rule, applied device by device. When the logical device has no location, any
		// physical device that has one is rejected. When the logical device sits at a service
		// location that is not a network location, any located physical device is rejected. In
		// every other case the physical device takes the logical device's location. Example: if
		// the logical device is at a non-network service location and the physical device has no
		// location, isNonSL is false and neither check fires, so the device is left without a
		// location.
		for(PhysicalDevice physicalDevice : pdList) {
			if(ld.getPropertyLocation() == null && physicalDevice.getPropertyLocation() != null){
			     log.validationError("logicalDevice.ldNotLocatedAndPDLocatedAtNL", new Object[]{
					physicalDevice.getDisplayInfo()
				});
				return;
			} else {
				PropertyLocation propertyLocation = ld.getPropertyLocation();
				// isNonSL is true when the logical device has no location, when its location is
				// not a service location, or when its location is a network location.
				boolean isNonSL = propertyLocation == null ? true : (!propertyLocation.getIsServiceLocation() 
						|| propertyLocation.isNetworkLocation()) ;
				// The return that follows ends validation at the first location error, so later
				// devices in pdList are neither checked nor moved.
				if(propertyLocation != null && physicalDevice.getPropertyLocation() != null && !isNonSL) {
					log.validationError("logicalDevice.ldLocatedAtSLAndPDLocatedAtNL", new Object[]{
						 	ld.getDisplayInfo(), propertyLocation.getDisplayInfo(), physicalDevice.getDisplayInfo(), physicalDevice.getPropertyLocation().getDisplayInfo()
						});
						return;
				}
				// Move the physical device to the logical device's location
				if(isNonSL) {
					EquipmentUpdater eqUpdater = new EquipmentUpdater();					
					Finder f = PersistenceHelper.makeFinder();
					// The device is fetched before setPropertyLocation runs, so the updater gets
					// both its previous state and the changed one.
					PhysicalDevice oldChildPhisicalDevice = f.findNonManagedEntity(physicalDevice);
					physicalDevice.setPropertyLocation(propertyLocation);
					List<TopologyObject> topObjects = eqUpdater.updatePropertyLocationForPhysicalDevice(oldChildPhisicalDevice, physicalDevice, true);
					// The topology is updated only when the location update logged no errors and
					// reported affected topology objects.
					if (!FeedbackProviderImpl.hasErrors() && topObjects != null && topObjects.size() > 0) {
						TopologyMsgHandler.updateTopology(topObjects);
					}					
				}
			}
		}
	}
	
	/**
	 * The link is stored on each physical device. The logical device side is read back elsewhere
	 * through getMappedPhysicalDevices().
	 */
	private void processAssociateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) {
		for (PhysicalDevice pd : pdList) {
			pd.setMappedLogicalDevice(ld);
		}
	}
	
	/**
	 * Removes mapping of logical device to one or more physical 
	 * devices.
	 * 
	 * @param ld
	 *            - target for deleting logical-to-physical mapping(required)
	 * @param pdList
	 *            - PhysicalDevices to be removed from LogicalDevice (required)
	 * @return the LogicalDevice
	 */
	public LogicalDevice unassociateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException
	{
		if (inBiContext()) return ld;
		
		if (ld != null) {
			ld = attach(ld);
		}
		
		if (!Utils.isEmpty(pdList))
			pdList = new ArrayList<PhysicalDevice>(attach(pdList));
		
		// Unassociation needs both sides to exist and every listed physical device to be mapped to
		// this exact logical device.
		validateUnassociateLogicalDevice(ld, pdList);
		if (FeedbackProviderImpl.hasErrors()) return ld;
		processUnassociateLogicalDevice(ld, pdList);
		
		return ld;
	}
	
	private void validateUnassociateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException 
	{
		validateMapOrUnmap(ld, pdList);
		if (FeedbackProviderImpl.hasErrors()) return;

		/*
		 * Make sure physical devices are already mapped.
		 */
		for (PhysicalDevice pd : pdList) {
			// Devices mapped to a different logical device fail here as well, because the check
			// uses equals against ld and not just a null test.
			if (pd.getMappedLogicalDevice() == null || !pd.getMappedLogicalDevice().equals(ld)) {
				log.validationError("logicalDevice.physicalDeviceNotMapped", new Object []{pd.getDisplayInfo(), ld.getDisplayInfo()});
			}
		}
	}
	
	private void processUnassociateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException 
	{
		List<DeviceInterfaceMappable> mappingList = new ArrayList<DeviceInterfaceMappable>(); 
		
		// For each physical device, the device interface mappings that touch its hardware are
		// removed before its logical device link is cleared.
		for (PhysicalDevice pd : pdList) {
			// DeviceInterface mappings may still exist and are removed first
			Set<DeviceInterface> diSet = this.getMappedDeviceInterfaces(pd);
			List<DeviceInterfaceMappable> dimList = this.getDIMappings(diSet);
			for (DeviceInterfaceMappable dim : dimList) {	
				// A port or connector fitted directly on a physical device is kept when that
				// device has the same entity id as pd.
				if (dim != null && dim.getPhysicalDevice() != null && dim.getPhysicalDevice().getEntityId() == pd.getEntityId()) {
					mappingList.add(dim);
				} else {
					// Hardware on equipment is kept only when the equipment's own physical device
					// relationship points at pd. Hardware on equipment nested further down does
					// not match this test.
					if (dim != null && dim.getEquipment() != null && dim.getEquipment().getPhysicalDevice() != null 
							&& dim.getEquipment().getPhysicalDevice().getPhysicalDevice() != null
							&& dim.getEquipment().getPhysicalDevice().getPhysicalDevice().getEntityId() == pd.getEntityId()) {
						mappingList.add(dim);
					}
				}
			}
			
			if (!Utils.isEmpty(mappingList)) {
				// The collected ports and connectors are unmapped from their device interfaces
				// here, before the logical device link on pd is set to null.
				processUnmapDeviceInterfaceMappables(mappingList);
			}
			pd.setMappedLogicalDevice(null);
		}
	}
	
	/**
	 * Maps this logical device's component subdevice signals to physical ports
	 * or connectors. It has to pick unmapped device interfaces and also a
	 * physical device (or equipment) that enables its mapping.
	 * <p>
	 * There might be entire subdevice mapped or partial mapping of signals.
	 * 
	 * @param diMapList
	 *            - device interface to physical device pair (required)
	 * 
	 * @return nothing but will change device interface and physical device
	 *         mapping
	 * @throws ValidationException
	 */
	public void mapDeviceInterfaces(Collection<DeviceInterfaceMapping> diMapList) throws ValidationException {
		if (inBiContext()) return;
		
		// This validation does more than check. It resets the instance caches and fills mdList,
		// which processMapDeviceInterfaces depends on, so the two calls must run in this order
		// with nothing in between that resets the fields.
		validateMapDeviceInterfaces(diMapList);
		if (FeedbackProviderImpl.hasErrors()) return;

		processMapDeviceInterfaces();
	}

	/*
	 * Checks that:
	 *  - Device interface passed exists
	 *  - Device interface mappable passed exists
	 *  - If yes, is it already mapped?
	 *  - Is mapping enabled for the logical device's device interface and the device interface mappable
	 */
	private void validateMapDeviceInterfaces(Collection<DeviceInterfaceMapping> diMapList) throws ValidationException {
		// An empty or null collection logs an error and returns before the caches are recreated,
		// so processing must not run afterwards; the hasErrors check in the callers prevents it.
		if (Utils.isEmpty(diMapList)) {
			log.validationError("logicalDevice.deviceInterfaceMappingsRequired", new Object[0]);
			return;
		}
		// The caches are recreated on every call, so lookups from an earlier call on this instance
		// do not carry over.
		ldPdMap = new HashMap<LogicalDevice, List<PhysicalDevice> >();
		eqPdMap = new HashMap<Equipment, PhysicalDevice>();
		pdPdMap = new HashMap<PhysicalDevice, PhysicalDevice>();
		eqEqUpMap = new HashMap<Equipment, List<Equipment>>();
		mdList = new ArrayList<MappingData>();
		
		for (DeviceInterfaceMapping dim : diMapList) {
			// A null entry stops validation at once. Entries already added to mdList stay there,
			// but the logged error keeps processing from running.
			if (dim == null) {
				log.validationError("logicalDevice.isNull", new Object[] {"DeviceInterfaceMapping"});
				return;
			}
		
			if (!this.validateDeviceInterfaceExists(dim.getDeviceInterface()))
				 return;
			
			DeviceInterface di = dim.getDeviceInterface();
			
			if (!this.validateDeviceInterfaceMappableExists(dim.getPortConnector()))
				return;
			
			DeviceInterfaceMappable portConn = dim.getPortConnector();
			
			// Hardware that is already mapped logs an error but the remaining checks still run, so
			// a single call reports several problems at once.
			if (portConn.getMappedDeviceInterface() != null)
				log.validationError("logicalDevice.hardwareAlreadyMapped", new Object[] {portConn.getDisplayInfo()});
			
			// With logErrors set to true, a device interface without a logical device, or whose
			// logical device has no mapped device at or above it, logs an error. The empty result
			// then ends validation.
			List<PhysicalDevice> pdList = findEnablingLogicalDevice(di, true);
			if (Utils.isEmpty(pdList)) return;
			// findEnablingPhysicalDevice returns null, after logging an error, when the port or
			// connector is not on one of the enabling physical devices or under one of them. In
			// that case no MappingData entry is queued.
			MappingData md = findEnablingPhysicalDevice(portConn, pdList);
			if (md != null) {
				md.di = di;
				md.dim = portConn;
				mdList.add(md);
			}
		}
	}
	
	private void processMapDeviceInterfaces() {
		for (MappingData md : mdList) {
			// The supporting equipment is set from a copy of the chain found during validation.
			// For a port fitted directly on a physical device the chain is empty, so the device
			// interface gets an empty set.
			md.di.setSupportingEquipment(new HashSet<Equipment>(md.eqList));
			// After the flush, the device interface and the port or connector are reconnected, and
			// only then is the mapping written through the reconnected objects.
			flushTransaction();

			md.di = (DeviceInterface)md.di.connect();
			// Only ports and connectors are reconnected. Any other mappable keeps the reference
			// held from validation.
			if ((md.dim instanceof PhysicalPort)) {
				PhysicalPort pp = (PhysicalPort)md.dim;
				pp = (PhysicalPort)pp.connect();
				md.dim = pp;
			}
			else if (md.dim instanceof PhysicalConnector) {
				PhysicalConnector pc = (PhysicalConnector)md.dim;
				pc = (PhysicalConnector)pc.connect();
				md.dim = pc;
			}
			md.dim.setMappedDeviceInterface(md.di);
		}
	}
	
	/**
	 * Gets the physical devices mapped to this logical device. If the physical
	 * device is not found on the logical device, its hierarchy is searched.
	 * 
	 * @param ld
	 *            LogicalDevice
	 * @return List<PhysicalDevice>
	 * @throws ValidationException
	 */
	public List<PhysicalDevice> getMappedPhysicalDevices(LogicalDevice ld) throws ValidationException {
		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
		
		if (ld != null) {
			// An invalid logical device returns an empty list, and the existence check logs the
			// error.
			ld = attach(ld);
		}
		
		if (!LogicalBaseUtils.validateLogicalDeviceExists(ld))
			return pdList;
		
		pdList = ld.getMappedPhysicalDevices();
		
		// When the device has no mapped physical devices of its own, the first device in
		// getLogicalDevicesUp order that has some provides the result.
		if (Utils.isEmpty(pdList)) {
			List<LogicalDevice> ldList = this.getLogicalDeviceManager().getLogicalDevicesUp(ld);
			if (!Utils.isEmpty(ldList)) {
				for (LogicalDevice ldUp : ldList) {
					pdList = ldUp.getMappedPhysicalDevices();
					if (!Utils.isEmpty(pdList)) {
						break;
					}
				}
			}
		}
		
		if (Utils.isEmpty(pdList)) {
			// An error is logged when nothing is found, but the empty list is still returned to
			// the caller.
			log.validationError("logicalDevice.noPhysicalDeviceMappings", new Object[]{ld.getDisplayInfo()});
		}
		
		return pdList;
	}
		
	/**
	 * Returns the LogicalDevice mapped to this PhysicalDevice. If the logical
	 * device is not found on the physical device, the physical devices up its
	 * hierarchy are searched.
	 * 
	 * @param pd
	 *            This parameter cannot be null.
	 * @return reference to LogicalDevice, or null if no such reference exists
	 * @throws ValidationException
	 *             if invalid object is input
	 */
	public LogicalDevice getMappedLogicalDevice(PhysicalDevice pd) throws ValidationException {
		LogicalDevice ld = null;
		if (pd != null) {
			pd = (PhysicalDevice)pd.connect();
		}
		
		if (!this.validatePhysicalDeviceExists(pd))
			return ld;
		
		// Same search as for logical devices, mirrored: the device's own mapping is used first,
		// then the first device up its hierarchy that has a mapped logical device.
		ld = pd.getMappedLogicalDevice();			
		if (ld == null) {
			List<PhysicalDevice> pdList = this.getEquipmentManager().getPhysicalDevicesUp(pd);
			if (!Utils.isEmpty(pdList)) {
				for (PhysicalDevice pdUp : pdList) {
					ld = pdUp.getMappedLogicalDevice();
					if (ld != null) {
						break;
					}
				}
			}
		}
		
		if (ld == null) {
			log.validationError("logicalDevice.noLogicalDeviceMapping", new Object[] {
					pd.getDisplayInfo()});
		}
		
		return ld;
	}
	
	/**
	 * Gets device interfaces that are candidates for mapping, given in the
	 * lmoList. A device interface is returned only if its logical device, or
	 * one up its hierarchy, is mapped to physical devices. For a logical
	 * device, its device interfaces and those of its subdevices are returned.
	 * 
	 * @param lmoList
	 *            List<LogicalMappingObject> - device interfaces and\or logical
	 *            devices (required)
	 * @return List<DeviceInterface>
	 * @throws ValidationException
	 */
	public List<DeviceInterface> getDeviceInterfaceMappingCandidates(List<LogicalMappingObject> lmoList) throws ValidationException
	{
		List<DeviceInterface> diList = new ArrayList<DeviceInterface>();

		// The objects are reconnected into a new raw ArrayList before validation; the raw types
		// let one validator serve both logical and physical object lists.
		if (!Utils.isEmpty(lmoList))
			lmoList = new ArrayList( connect(lmoList) );

		// Validation requires a non-empty list with no null, transient or deleted entries.
		validateGetMappingCandidates((List) lmoList);
		if (FeedbackProviderImpl.hasErrors()) return diList;

		diList = processGetDeviceInterfaceMappingCandidates(lmoList);

		return diList;
	}
	
	private List<DeviceInterface> processGetDeviceInterfaceMappingCandidates(List<LogicalMappingObject> lmoList) throws ValidationException 
	{
		// A LinkedHashSet keeps the order in which interfaces are first reached and drops repeats,
		// such as an interface passed in directly and also reached through its logical device.
		Set<DeviceInterface> diSet = new LinkedHashSet<DeviceInterface>();
		// Only ldPdMap is reset for this search, and findEnablingLogicalDeviceCommon fills it
		// while resolving each logical device.
		ldPdMap = new HashMap<LogicalDevice, List<PhysicalDevice> >();

		for (LogicalMappingObject lmo : lmoList) {
			if (lmo instanceof DeviceInterface) {
				DeviceInterface di = (DeviceInterface)lmo;
				// With logErrors set to false, device interfaces that cannot be mapped are skipped
				// silently instead of failing the call.
				List<PhysicalDevice> pdList = findEnablingLogicalDevice(di, false);
				if (Utils.isEmpty(pdList)) continue;
				diSet.add(di);
			}
			else {
				LogicalDevice ld = (LogicalDevice)lmo;
				// A logical device qualifies when it, or a device up its hierarchy, is mapped to
				// physical devices. Its interfaces and those of every device below it are then
				// added without checking their mapping state.
				if (!findEnablingLogicalDevice(ld)) continue;
				addUnmappedDeviceInterfaces(ld, diSet);
				List<LogicalDevice> ldDownList = this.getLogicalDeviceManager().getLogicalDevicesDown(ld);
				if (!Utils.isEmpty(ldDownList)) {
					for (LogicalDevice ldDown : ldDownList) {
						addUnmappedDeviceInterfaces(ldDown, diSet);
					}
				}
			}
		}
		
		// An empty list, never null, is returned when nothing qualifies.
		if (!diSet.isEmpty()) {
			return new ArrayList<DeviceInterface>(diSet);
		}
		
		return new ArrayList<DeviceInterface>();
	}
	
	/**
	 * Gets PhysicalPorts that are available for mapping given a set of other
	 * PhysicalMappingObjects. Equipment or a PhysicalDevice may have unmapped
	 * ports, but if the supporting objects are unmapped, they will not be
	 * returned. A PhysicalPort is returned as a candidate only if mapping is
	 * enabled.
	 * <p>
	 * Equipment not mapped to any physical device is not returned.
	 * <p>
	 * Equipment mapped to an unmapped logical device is not returned.
	 * <p>
	 * Equipment mapped to a mapped physical device (at any level) is returned.
	 * 
	 * @param pmoList
	 *            List<PhysicalMappingObject> - object that maps to physical
	 *            ports
	 * @return List<PhysicalPort>
	 * @throws ValidationException
	 */
	public List<PhysicalPort> getPhysicalPortMappingCandidates(List<PhysicalMappingObject> pmoList) throws ValidationException
	{
		List<PhysicalPort> ppList = new ArrayList<PhysicalPort>();	

		if (!Utils.isEmpty(pmoList))
			pmoList = new ArrayList( connect(pmoList) );

		validateGetMappingCandidates((List) pmoList);
		if (FeedbackProviderImpl.hasErrors()) return ppList;

		ppList = processGetPhysicalPortMappingCandidates(pmoList);

		return ppList;
	}
	
	private List<PhysicalPort> processGetPhysicalPortMappingCandidates(List<PhysicalMappingObject> pmoList) throws ValidationException 
	{
		Set<PhysicalPort> ppSet = new LinkedHashSet<PhysicalPort>();
		// The enabled-resource cache is recreated for each search, so results proven during a
		// previous search are not reused.
		mappingEnabledSet = new HashSet<PhysicalResource>();

		for (PhysicalMappingObject pmo : pmoList) {
			if (pmo instanceof PhysicalPort) {
				PhysicalPort pp = (PhysicalPort)pmo;
				// A port passed in directly counts only when it is unmapped and its device or
				// equipment is under a physical device with a mapped logical device.
				if ((pp.getMappedDeviceInterface() == null)
						&& (isMappingEnabled(pp))) {
					ppSet.add(pp);
				}
			}
			else if (pmo instanceof PhysicalDevice) {
				PhysicalDevice pd = (PhysicalDevice)pmo;
				// For a physical device, only the device itself is checked. Once it qualifies, the
				// unmapped ports of every device below it are added without checking them again.
				if (isMappedToLogicalDevice(pd)) {
					addUnmappedPhysicalPorts(pd, ppSet);
					List<PhysicalDevice> pdDownList = this.getEquipmentManager().getPhysicalDevicesDown(pd);
					if (!Utils.isEmpty(pdDownList)) {
						for (PhysicalDevice pdDown : pdDownList) {
							addUnmappedPhysicalPorts(pdDown, ppSet);
						}
					}
				}
			}
			else if (pmo instanceof Equipment) {
				Equipment eq = (Equipment)pmo;
				// Equipment qualifies through its own physical device or through the first
				// ancestor equipment that has one. Once it qualifies, the unmapped ports on all
				// equipment below it are added.
				if (isMappingEnabled(eq)) {
					addUnmappedPhysicalPorts(eq, ppSet);
					List<Equipment> eqDownList = this.getEquipmentManager().getEquipmentDown(eq);
					if (!Utils.isEmpty(eqDownList)) {
						for (Equipment eqDown : eqDownList) {
							addUnmappedPhysicalPorts(eqDown, ppSet);
						}
					}
				}
			}
		}
		if (!ppSet.isEmpty()) {
			return new ArrayList<PhysicalPort>(ppSet);
		}

		return new ArrayList<PhysicalPort>();
	}
	
	/**
	 * Gets PhysicalConnectors that are available for mapping given a set of
	 * other PhysicalMappingObjects. Equipment or a PhysicalDevice may have
	 * unmapped connectors, but if the supporting objects are unmapped, they
	 * will not be returned. A PhysicalConnector is returned as a candidate only
	 * if mapping is enabled.
	 * <p>
	 * Equipment not mapped to any physical device is not returned.
	 * <p>
	 * Equipment mapped to an unmapped logical device is not returned.
	 * <p>
	 * Equipment mapped to a mapped physical device (at any level) is returned.
	 * 
	 * @param pmoList
	 *            List<PhysicalMappingObject> - object that maps to physical
	 *            connectors
	 * @return List<PhysicalConnector>
	 * @throws ValidationException
	 */
	public List<PhysicalConnector> getPhysicalConnectorMappingCandidates(List<PhysicalMappingObject> pmoList) throws ValidationException
	{
		List<PhysicalConnector> pcList = new ArrayList<PhysicalConnector>();

		if (!Utils.isEmpty(pmoList))
			pmoList = new ArrayList( connect(pmoList) );

		validateGetMappingCandidates((List) pmoList);
		if (FeedbackProviderImpl.hasErrors()) return pcList;

		pcList = processGetPhysicalConnectorMappingCandidates(pmoList);
		
		return pcList;
	}
	
	private List<PhysicalConnector> processGetPhysicalConnectorMappingCandidates(List<PhysicalMappingObject> pmoList) throws ValidationException 
	{
		Set<PhysicalConnector> pcSet = new LinkedHashSet<PhysicalConnector>();
		// This search follows the same rules as the port search, applied to connectors.
		mappingEnabledSet = new HashSet<PhysicalResource>();
		
		for (PhysicalMappingObject pmo : pmoList) {
			if (pmo instanceof PhysicalConnector) {
				PhysicalConnector pc = (PhysicalConnector)pmo;
				if (pc.getMappedDeviceInterface() == null && isMappingEnabled(pc)) {
					pcSet.add(pc);
				}
			}
			else if (pmo instanceof PhysicalDevice) {
				PhysicalDevice pd = (PhysicalDevice)pmo;
				if (isMappedToLogicalDevice(pd)) {
					addUnmappedPhysicalConnectors(pd, pcSet);
					List<PhysicalDevice> pdDownList = this.getEquipmentManager().getPhysicalDevicesDown(pd);
					if (!Utils.isEmpty(pdDownList)) {
						for (PhysicalDevice pdDown : pdDownList) {
							addUnmappedPhysicalConnectors(pdDown, pcSet);
						}
					} 
				}
			}
			else if (pmo instanceof Equipment) {
				Equipment eq = (Equipment)pmo;
				if (isMappingEnabled(eq)) {
					addUnmappedPhysicalConnectors(eq, pcSet);
					List<Equipment> eqDownList = this.getEquipmentManager().getEquipmentDown(eq);
					if (!Utils.isEmpty(eqDownList)) {
						for (Equipment eqDown : eqDownList) {
							addUnmappedPhysicalConnectors(eqDown, pcSet);
						}
					}
				}
			}
		}
		if (!pcSet.isEmpty()) {
			return new ArrayList<PhysicalConnector>(pcSet);
		}

		return new ArrayList<PhysicalConnector>();
	}
	
	/**
	 * Gets device interfaces mapped to this logical device.
	 * 
	 * @param ldList
	 *            Collection<LogicalDevice> - device whose mapped device interfaces
 	 *            are desired
	 * @return List<DeviceInterface> - mapped device interfaces
	 * @throws ValidationException 
	 */
	public List<DeviceInterface> getLogicalDeviceMappings(Collection<LogicalDevice> ldList) throws ValidationException {
		
		if (ldList != null) {
			// The device collection is reconnected before validation, and the reconnected
			// collection is the one processed.
			ldList = connect(ldList);
		}
		
		validateGetLogicalDeviceMappings(ldList);
		if (FeedbackProviderImpl.hasErrors()) return new ArrayList<DeviceInterface>();
		return processGetLogicalDeviceMappings(ldList);
	}
	
	private void validateGetLogicalDeviceMappings(Collection<LogicalDevice> ldList) throws ValidationException {
		if (Utils.isEmpty(ldList)) {
			log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[0]);
			return;
		}
		
		for (LogicalDevice ld : ldList) {
			// The return value is ignored because the existence check logs its own error, which
			// the caller's hasErrors check then detects.
			LogicalBaseUtils.validateLogicalDeviceExists(ld);
		}
	}
	
	private List<DeviceInterface> processGetLogicalDeviceMappings(Collection<LogicalDevice> ldList) throws ValidationException {
		List<DeviceInterface> mappedDiList = new ArrayList<DeviceInterface>();
		for (LogicalDevice ld : ldList) {
			// Each device and every device below it contribute their interfaces, but
			// addMappedDeviceInterfaces adds them only for devices that have mapped physical
			// devices of their own.
			addMappedDeviceInterfaces(ld, mappedDiList);
			List<LogicalDevice> ldDownList = this.getLogicalDeviceManager().getLogicalDevicesDown(ld);
			if (!Utils.isEmpty(ldDownList)) {
				for (LogicalDevice ldDown : ldDownList) {
					addMappedDeviceInterfaces(ldDown, mappedDiList);
				}
			}			
		}
		return mappedDiList;
	}
	
	/**
	 * Method to retrieve the physical connectors and port mappings for the device interfaces.
	 * 
	 * @param diList
	 * @return {@link DeviceInterfaceMappable}
	 * @throws ValidationException
	 */
	public List<DeviceInterfaceMappable> getDIMappings(Collection<DeviceInterface> diList) throws ValidationException {
		// No validation runs here, so an empty list comes back only when errors have already been
		// logged in the current feedback. Inside processUnassociateLogicalDevice, this means an
		// earlier error leaves no mappings to remove.
		if (FeedbackProviderImpl.hasErrors()) return new ArrayList<DeviceInterfaceMappable>();
		return processgetDIMappings(diList);
	}
	
	private void validategetDIMappings(Collection<DeviceInterface> diList) throws ValidationException {
		if (Utils.isEmpty(diList)) {
			log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[0]);
			return;
		}
	}
	
	private List<DeviceInterfaceMappable> processgetDIMappings(Collection<DeviceInterface> diList) throws ValidationException {
		
		List<DeviceInterfaceMappable> mappedDiList = new ArrayList<DeviceInterfaceMappable>();
		for (DeviceInterface di : diList) {
			// Ports are collected first and connectors after them for each interface, so the
			// result is grouped by interface in collection order.
			List<PhysicalPort> ports = di.getMappedPhysicalPorts();
			if (ports != null && !Utils.isEmpty(ports)) {
				mappedDiList.addAll(ports);
			}
			List<PhysicalConnector> connectors = di.getMappedPhysicalConnectors();
			if (connectors != null && !Utils.isEmpty(connectors)) {
				mappedDiList.addAll(connectors);
			}			
		}
		return mappedDiList;
	}

	/**
	 * Method to retrieve the physical connectors and port mappings.
	 * 
	 * @param pdList
	 * @return {@link DeviceInterfaceMappable}
	 * @throws ValidationException
	 */
	public List<DeviceInterfaceMappable> getPhysicalDeviceMappings(Collection<PhysicalDevice> pdList) throws ValidationException {
		
		if (pdList != null) {
			pdList = connect(pdList);
		}
		
		validateGetPhysicalDeviceMappings(pdList);
		if (FeedbackProviderImpl.hasErrors()) return new ArrayList<DeviceInterfaceMappable>();
		return processGetPhysicalDeviceMappings(pdList);
	}

	private void validateGetPhysicalDeviceMappings(Collection<PhysicalDevice> pdList) throws ValidationException {
		if (Utils.isEmpty(pdList)) {
			log.validationError("equipment.physicalDeviceListIsNull", new Object[0]);
			return;
		}
		
		for (PhysicalDevice pd : pdList) {
			validatePhysicalDeviceExists(pd);
		}
	}
	
	private List<DeviceInterfaceMappable> processGetPhysicalDeviceMappings(Collection<PhysicalDevice> pdList) throws ValidationException {
		List<DeviceInterfaceMappable> mappedList = new ArrayList<DeviceInterfaceMappable>();
		List<DeviceInterfaceMappable> dimList = new ArrayList<DeviceInterfaceMappable>();
		
		for (PhysicalDevice pd : pdList) {
			// When device interfaces are mapped from this device's hardware, every port and
			// connector mapped to those interfaces is gathered, wherever it is. Otherwise the
			// device and the devices below it are scanned directly. Either way, the loop that
			// follows keeps only hardware that belongs to pd.
			Set<DeviceInterface> diSet = this.getMappedDeviceInterfaces(pd);
			if (!Utils.isEmpty(diSet)) {
				addMappedPhysicalPortsAndConnectors(diSet, mappedList);
			} else {
				addMappedPhysicalPortsAndConnectors(pd, mappedList);
				List<PhysicalDevice> pdDownList = this.getEquipmentManager().getPhysicalDevicesDown(pd);
				if (!Utils.isEmpty(pdDownList)) {
					for (PhysicalDevice pdDown : pdDownList) {
						addMappedPhysicalPortsAndConnectors(pdDown, mappedList);
					}
				}			
			}
			
			// Hardware fitted directly on a physical device is kept when that device is pd.
			// Hardware on equipment is kept when the equipment, or any equipment above it, has a
			// physical device relationship pointing at pd.
			for (DeviceInterfaceMappable dim : mappedList) {
				if (dim != null && dim.getPhysicalDevice() != null) {
				  if (dim.getPhysicalDevice().getEntityId() == pd.getEntityId()) {
					  dimList.add(dim);
				  } 
				} else {
					if (dim != null && dim.getEquipment() != null) {
					  List<Equipment> eqs = new ArrayList<Equipment>();
					  eqs.add(dim.getEquipment());
					  eqs.addAll(this.getEquipmentManager().getEquipmentUp(dim.getEquipment()));
					  for (Equipment eq : eqs) {
						  if (eq != null && eq.getPhysicalDevice() != null && eq.getPhysicalDevice().getPhysicalDevice() != null 
						    && eq.getPhysicalDevice().getPhysicalDevice().getEntityId() == pd.getEntityId()) {
							 dimList.add(dim);  
						  }
					  }
					}
				}
			}
		}
		// The gathered list is replaced by the filtered one, and that filtered content is what the
		// method returns.
		mappedList.clear();
		mappedList.addAll(dimList);
		
		return mappedList;
	}
	
	/**
	 * Method to retrieve the physical connectors and ports mapped to equipment.
	 * 
	 * @param eqList
	 * @return {@link DeviceInterfaceMappable}
	 */
	public List<DeviceInterfaceMappable> getEquipmentMappings(Collection<Equipment> eqList) throws ValidationException {
		
		if (eqList != null) {
			eqList = connect(eqList);
		}
		
		validateGetEquipmentMappings(eqList);
		if (FeedbackProviderImpl.hasErrors()) return new ArrayList<DeviceInterfaceMappable>();
		return processGetEquipmentMappings(eqList);
	}
	
	private void validateGetEquipmentMappings(Collection<Equipment> eqList) throws ValidationException {
		if (Utils.isEmpty(eqList)) {
			log.validationError("equipment.equipmentListIsNull", new Object[0]);
			return;
		}
		
		for (Equipment eq : eqList) {
			validateEquipmentExists(eq);
		}
	}
	
	private List<DeviceInterfaceMappable> processGetEquipmentMappings(Collection<Equipment> eqList) throws ValidationException {
		List<DeviceInterfaceMappable> mappedList = new ArrayList<DeviceInterfaceMappable>();
		
		for (Equipment eq : eqList) {
			// Equipment that supports device interfaces returns all hardware mapped to those
			// interfaces. Otherwise only its own mapped ports and connectors are returned;
			// equipment below it is not searched.
			Set<DeviceInterface> diSet = eq.getSupportedDeviceInterfaces();
			if (!Utils.isEmpty(diSet)) {
				addMappedPhysicalPortsAndConnectors(diSet, mappedList);
			} else {
				addMappedPhysicalPortsAndConnectors(eq, mappedList);
			}
		}
			
		return mappedList;
	}
	
	/**
	 * Unmaps the physical ports and connectors from their subdevice interfaces.
	 * 
	 * @param dimList
	 *            List of <code>DeviceInterfaceMappables</code>
	 * @throws ValidationException
	 */
	public void unmapPhysicalPortsAndConnectors(Collection<DeviceInterfaceMappable> dimList) throws ValidationException {
		if (inBiContext()) return;
		
		if (!Utils.isEmpty(dimList)) {
			dimList = connect(dimList);
		}
		
		validateUnmapPhysicalPortsAndConnectors(dimList);
		if (FeedbackProviderImpl.hasErrors()) return;
		processUnmapPhysicalPortsAndConnectors(dimList);
	}
	
	private void validateUnmapPhysicalPortsAndConnectors(Collection<DeviceInterfaceMappable> dimList) throws ValidationException {
		if (Utils.isEmpty(dimList)) {
			log.validationError("logicalDevice.portsConnectorsRequired", new Object[0]);
			return;
		}
		
		for (DeviceInterfaceMappable dim : dimList) {
			// The existence check logs its own error when it fails. The not-mapped error is raised
			// only for mappables that exist and have no mapped device interface.
			if (validateDeviceInterfaceMappableExists(dim) && dim.getMappedDeviceInterface() == null) {
				log.validationError("logicalDevice.portConnectorNotMapped", new Object[]{dim.getDisplayInfo()});
			}
		}
	}
	
	/**
	 * Unmaps the device interfaces from their physical ports and connectors.
	 * 
	 * @param diList
	 *            List of <code>DeviceInterface</code>
	 * @throws ValidationException
	 */
	public void unmapDeviceInterfaces(Collection<DeviceInterface> diList) throws ValidationException {
		if (inBiContext()) return;
		
		if (!Utils.isEmpty(diList)) {
			diList = connect(diList);
		}
		
		validateUnmapDeviceInterfaces(diList);
		if (FeedbackProviderImpl.hasErrors()) return;
		// The mappings are removed by processUnmapDeviceInterfaces, which runs only after every
		// interface has passed the existence check.
		processUnmapDeviceInterfaces(diList);
	}
	
	/**
	 * Unmaps the <code>DeviceInterface</code> from their physical ports and
	 * connectors.
	 * 
	 * @param dimList
	 *            List of <code>DeviceInterfaceMappables</code>
	 * @throws ValidationException
	 */
	public void unmapDeviceInterfaceMappables(Collection<DeviceInterfaceMappable> dimList)  throws ValidationException {
		if (inBiContext()) return;
		
		if (!Utils.isEmpty(dimList)) {
			dimList = connect(dimList);
		}
		
		validateUnmapDeviceInterfaceMappables(dimList);
		if (FeedbackProviderImpl.hasErrors()) return;
		processUnmapDeviceInterfaceMappables(dimList);
	}
	
	/*
	 * Validation used when unmapping device interfaces
	 */
	private void validateUnmapDeviceInterfaces(Collection<DeviceInterface> diList) throws ValidationException {
		if (Utils.isEmpty(diList)) {
			log.validationError("logicalDevice.deviceInterfacesRequired", new Object[0]);
			return;
		}
		
		for (DeviceInterface di : diList) {
			// The body is empty because the existence check records its own error; the caller's
			// hasErrors check acts on it.
			if (validateDeviceInterfaceExists(di)) {
			}
		}
	}
	
	/*
	 * Validation used when unmapping device interface mappables
	 */
	private void validateUnmapDeviceInterfaceMappables(Collection<DeviceInterfaceMappable> dimList) throws ValidationException {
		if (Utils.isEmpty(dimList)) {
			log.validationError("logicalDevice.deviceInterfacesRequired", new Object[0]);
			return;
		}
		
		for (DeviceInterfaceMappable dim : dimList) {
			// Each entry must have an existing mapped device interface and must be a port or a
			// connector; a null entry is skipped without an error.
			if ((dim != null) && validateDeviceInterfaceExists(dim.getMappedDeviceInterface())) {
				
				if (!(dim instanceof PhysicalPort) && !(dim instanceof PhysicalConnector)) { 
						log.validationError("logicalDevice.deviceInterfaceNotMapped", new Object[]{dim.getMappedDeviceInterface().getDisplayInfo()});
				}
			}
		}
	}
	
	/**
	 * Maps logical device interfaces (or their parent logical device) to a set
	 * of physical ports. Mapping proceeds generically if only a logical device
	 * is passed in as a mapping object; however, if both a logical device and
	 * its device interface are passed in, the device interface is given higher
	 * priority. Physical map objects may include PhysicalPorts,
	 * PhysicalConnectors, PhysicalDevices, and Equipment;
	 * 
	 * 
	 * @param lmoList
	 *            List<LogicalMappingObject> - logical device interfaces and\or
	 *            logical devices
	 * @param pmoList
	 *            List<PhysicalMappingObject> - physical objects to which we're
	 *            mapping
	 * @return nothing but will also throw ValidationException
	 */
	public void mapDeviceInterfacesToPhysicalPorts(List<LogicalMappingObject> lmoList, List<PhysicalMappingObject> pmoList) throws ValidationException	{
		if (inBiContext()) return;
		
		// true selects the port path; mapDeviceInterfacesToPhysicalConnectors passes false for the
		// connector path.
		mapDeviceInterfaces(lmoList, pmoList, true);
	}
	
	/**
	 * See mapDeviceInterfacesToPhysicalPorts
	 * 
	 * @param lmoList
	 *            List<LogicalMappingObject> - logical device interfaces and\or
	 *            logical devices
	 * @param pmoList
	 *            List<PhysicalMappingObject> - physical objects to which we're
	 *            mapping
	 * @return nothing but will update mapping between LogicalMappingObjects and
	 *         PhysicalMappingObjects
	 * @throws ValidationException
	 */
	public void mapDeviceInterfacesToPhysicalConnectors(List<LogicalMappingObject> lmoList, List<PhysicalMappingObject> pmoList) throws ValidationException
	{
		if (inBiContext()) return;
		
		mapDeviceInterfaces(lmoList, pmoList, false);
	}

	private void mapDeviceInterfaces(List<LogicalMappingObject> lmoList, 
			List<PhysicalMappingObject> pmoList, boolean forPorts) throws ValidationException
	{
		// Validation turns the mapping objects into interface and port or connector pairs and
		// queues them in mdList. Processing runs only when no errors were logged and at least one
		// pair was queued.
		validateMapDeviceInterfaces(lmoList, pmoList, forPorts);
		
		if (!FeedbackProviderImpl.hasErrors() && !Utils.isEmpty(mdList)) 
			processMapDeviceInterfaces();
	}

	private void validateMapDeviceInterfaces(List<LogicalMappingObject> lmoList, List<PhysicalMappingObject> pmoList, boolean forPorts) throws ValidationException {

		// Both list checks run before the single return, so missing logical and missing physical
		// lists are reported together.
		if (Utils.isEmpty(lmoList)) {
			log.validationError("logicalDevice.logicalMappingObjectsRequired", new Object[0]);
		}
		if (Utils.isEmpty(pmoList)) {
			log.validationError("logicalDevice.physicalMappingObjectsRequired", new Object[0]);
		}
		
		if (FeedbackProviderImpl.hasErrors()) return;
		
		Set<DeviceInterface> diSet = null;
		Set<? extends DeviceInterfaceMappable> dimSet = null;

		// validateLogicalMappingObjects returns null after logging when it meets a null entry, and
		// the hasErrors return keeps that null from being used.
		diSet = validateLogicalMappingObjects(lmoList);
		if (FeedbackProviderImpl.hasErrors()) return;
		
		if (forPorts) {
			dimSet = validatePhysicalMappingObjectsPorts(pmoList);
		}
		else {
			dimSet = validatePhysicalMappingObjectsConnectors(pmoList);
		}
		if (FeedbackProviderImpl.hasErrors()) return;
		
		// None good either way:
		if (diSet.isEmpty() || dimSet.isEmpty()){
			// This path logs through validationException with a fresh ValidationException, while
			// the other checks in the class use validationError.
			log.validationException("logicalDevice.nothingToMap", new ValidationException(), new Object[0]);
		}
		else {
			List<DeviceInterfaceMapping> devIntMapList = new ArrayList<DeviceInterfaceMapping>();
			List<? extends DeviceInterfaceMappable> dimList = new ArrayList(dimSet);
			
	 		// The pairing depends on how many interfaces there are, with both sides taken in
	 		// insertion order. With three interfaces and two ports, the pairs are (di1,p1) and
	 		// (di2,p2), and di3 is left out. With two interfaces and three ports, p3 is left out.
	 		if (diSet.size() > 1) {
				// Pair device interfaces with ports or connectors one to one
			    int i=0;
				for (DeviceInterface di : diSet) {
					if (i == dimList.size())  
						break;
					DeviceInterfaceMappable dim = dimList.get(i);
					DeviceInterfaceMapping devIntMap = new DeviceInterfaceMapping();
					devIntMap.setDeviceInterface(di);
					devIntMap.setPortConnector(dim);
					devIntMapList.add(devIntMap);					
					i++;
				}
			}
			else if (diSet.size() == 1) {
				// A single device interface is paired with every port or connector
				for (DeviceInterface di : diSet) {
					DeviceInterfaceMapping devIntMap = null;
	 				for (DeviceInterfaceMappable mappable : dimList) {
	 					devIntMap = new DeviceInterfaceMapping();
	 					devIntMap.setDeviceInterface(di);
	 					devIntMap.setPortConnector(mappable);
	 					devIntMapList.add(devIntMap);
	 				}
				}
			} 
	 		
	 		// The pairs go through the full collection validation, which resets the caches, checks
	 		// each pair and fills mdList.
	 		validateMapDeviceInterfaces(devIntMapList);
 			
		} 		
	}
	
	/**
	 * Every device interface of the logical device is added, whether it is mapped or not.
	 */
	private void addUnmappedDeviceInterfaces(LogicalDevice ld, Set<DeviceInterface> diSet) {
		if (!Utils.isEmpty(ld.getDeviceInterfaces())) {
			for (DeviceInterface di : ld.getDeviceInterfaces()) {
					diSet.add(di);
			}
		}
	}
	
	private void addMappedDeviceInterfaces(LogicalDevice ld, List<DeviceInterface> diList) {
		// Interfaces are added only when the logical device itself has mapped physical devices. A
		// device that relies only on an ancestor's mapping contributes nothing.
		if (!Utils.isEmpty(ld.getDeviceInterfaces()) && !Utils.isEmpty(ld.getMappedPhysicalDevices())) {
				for (DeviceInterface di : ld.getDeviceInterfaces()) {
					// Touch the mappings so they are loaded
					di.getMappedPhysicalConnector();
					di.getMappedPhysicalPort();
						diList.add(di);
				}
		}
	}
	
	/**
	 * Only ports with no mapped device interface are added, and the set ignores ports that are
	 * already present.
	 */
	private void addUnmappedPhysicalPorts(PhysicalDevice pd, Set<PhysicalPort> ppSet) {
		if (!Utils.isEmpty(pd.getPhysicalPorts())) {
			for (PhysicalPort pp : pd.getPhysicalPorts()) {
				if (pp.getMappedDeviceInterface() == null) {
					ppSet.add(pp);
				}
			}
		}
	}
	
	/**
	 * Mapped ports and connectors are added to the list. Calling the getter on each one's device
	 * interface loads that side of the mapping before it is returned.
	 */
	private void addMappedPhysicalPortsAndConnectors(PhysicalDevice pd, List<DeviceInterfaceMappable> dimList) {
		if (!Utils.isEmpty(pd.getPhysicalPorts())) {
			for (PhysicalPort pp : pd.getPhysicalPorts()) {
				if (pp.getMappedDeviceInterface() != null) { 
					pp.getMappedDeviceInterface().getMappedPhysicalPort();
					dimList.add(pp);
				}
			}
		}
		if (!Utils.isEmpty(pd.getPhysicalConnectors())) {
			for (PhysicalConnector pc : pd.getPhysicalConnectors()) {
				if (pc.getMappedDeviceInterface() != null) { 
					pc.getMappedDeviceInterface().getMappedPhysicalConnector();
					dimList.add(pc);
				}
			}
		}
	}
	private void addMappedPhysicalPortsAndConnectors(Equipment eq, List<DeviceInterfaceMappable> dimList) {
		if (!Utils.isEmpty(eq.getPhysicalPorts())) {
			for (PhysicalPort pp : eq.getPhysicalPorts()) {
				if (pp.getMappedDeviceInterface() != null) { 
					pp.getMappedDeviceInterface().getMappedPhysicalPort();
					dimList.add(pp);
				}
			}
		}
		if (!Utils.isEmpty(eq.getPhysicalConnectors())) {
			for (PhysicalConnector pc : eq.getPhysicalConnectors()) {
				if (pc.getMappedDeviceInterface() != null) { 
					pc.getMappedDeviceInterface().getMappedPhysicalConnector();
					dimList.add(pc);
				}
			}
		}
	}
	private void addUnmappedPhysicalPorts(Equipment eq, Set<PhysicalPort> ppSet) {
		if (!Utils.isEmpty(eq.getPhysicalPorts())) {
			for (PhysicalPort pp : eq.getPhysicalPorts()) {
				if (pp.getMappedDeviceInterface() == null) {
					ppSet.add(pp);
				}
			}
		}
	}
	
	private void addUnmappedPhysicalConnectors(PhysicalDevice pd, Set<PhysicalConnector> pcSet) {
		if (!Utils.isEmpty(pd.getPhysicalConnectors())) {
			for (PhysicalConnector pc : pd.getPhysicalConnectors()) {
				if (pc.getMappedDeviceInterface() == null) {
					pcSet.add(pc);
				}
			}
		}
	}
	
	private void addUnmappedPhysicalConnectors(Equipment eq, Set<PhysicalConnector> pcSet) {
		if (!Utils.isEmpty(eq.getPhysicalConnectors())) {
			for (PhysicalConnector pc : eq.getPhysicalConnectors()) {
				if (pc.getMappedDeviceInterface() == null) {
					pcSet.add(pc);
				}
			}
		}
	}
	/**
	 * For each interface, all of its mapped ports and then all of its mapped connectors are
	 * appended. The single-value getter is called first to load the link, and the list permits
	 * duplicates.
	 */
	private void addMappedPhysicalPortsAndConnectors(Set<DeviceInterface> diSet, List<DeviceInterfaceMappable> dimList) {
		if (Utils.isEmpty(diSet)) return;
		
	    for (DeviceInterface di : diSet) {
		  if (di.getMappedPhysicalPorts() != null && !Utils.isEmpty(di.getMappedPhysicalPorts())) {
			di.getMappedPhysicalPort().getMappedDeviceInterface();
            dimList.addAll(di.getMappedPhysicalPorts());
		  }
		  if (di.getMappedPhysicalConnectors() != null && !Utils.isEmpty(di.getMappedPhysicalConnectors())) {
			di.getMappedPhysicalConnector().getMappedDeviceInterface();
			dimList.addAll(di.getMappedPhysicalConnectors());
		  }
	   }	
    }
	
	/**
	 * Checks run entry by entry: a null entry stops the checks, and a transient entry is reported
	 * and not checked for deletion. A deleted entry is reported and the loop continues.
	 */
	private void validateGetMappingCandidates(List<? extends Persistent>  perList) throws ValidationException {
		if (Utils.isEmpty(perList)) {
			log.validationError("logicalDevice.isNull", new Object[]{"List<? extends Persistent>"});
			return;
		}
		
		for (Persistent pers : perList) {
			if (pers == null) {
				log.validationError("logicalDevice.isNull", new Object[]{Persistent.class.getName()});
				return;
			}
			
			if (pers.isTransient()) {
				log.validationError("resource.transient", new Object[]{pers.getClass().getName(), pers.getOid()});
				continue;
			}
					
			if (pers.isDeleted()) {
				log.validationError("resource.deleted", new Object[]{pers.getClass().getName(), pers.getOid()});
			}
		}
	}
	
	private void validateMapOrUnmap(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException
	{
		// Both checks always run, so a missing logical device and a missing physical device list
		// are reported in one pass.
		LogicalBaseUtils.validateLogicalDeviceExists(ld);
		
		if (Utils.isEmpty(pdList)) {
			log.validationError("equipment.physicalDeviceListIsNull", new Object[0]);
		}
		else {
			for (PhysicalDevice pd : pdList) {
				this.validatePhysicalDeviceExists(pd);
			}
		}
	}
	
	/**
	 * The first mapped device in the list logs one error, named after the requesting device, and
	 * ends the search.
	 */
	private boolean isMappedToPhysicalDevices(List<LogicalDevice> ldList, String displayInfo) 
	throws ValidationException	{
		if (!Utils.isEmpty(ldList)) {
			for (LogicalDevice ld : ldList) {
				if (!Utils.isEmpty(ld.getMappedPhysicalDevices())) {
					log.validationError("logicalDevice.physicalDeviceMappingHierarchy", new Object[]{displayInfo});
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isMappedToLogicalDevice(List<PhysicalDevice> pdList, String displayInfo) throws ValidationException {
		if (!Utils.isEmpty(pdList)) {
			for (PhysicalDevice pd : pdList) {
				if (pd.getMappedLogicalDevice() != null) {
					log.validationError("logicalDevice.logicalDeviceMappingHierarchy", new Object[]{displayInfo});
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The device is enabled if it is cached, is mapped itself, or has a mapped ancestor. On
	 * success every device visited in the walk is cached. A failed walk caches nothing, so the
	 * walk is repeated on the next request.
	 */
	private boolean isMappedToLogicalDevice(PhysicalDevice pd) {
		boolean enabled = false;

		if (this.mappingEnabledSet.contains(pd)) return true;
		
		if (pd.getMappedLogicalDevice() != null) {
			this.mappingEnabledSet.add(pd);
			return true;
		}
		
		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
		pdList.add(pd);
		
		enabled = isMappedToLogicalDevice(pd, pdList);
		
		if (enabled && !Utils.isEmpty(pdList)) {
			this.mappingEnabledSet.addAll(pdList);
		}
		return enabled;
	}
	
	/**
	 * The ancestor walk stops at the first parent that is cached or mapped. Example: C under B
	 * under A, with only A mapped, visits C, B and A, returns true, and the caller caches all
	 * three.
	 */
	private boolean isMappedToLogicalDevice(PhysicalDevice pd, List<PhysicalDevice> pdList) {
		boolean enabled = false;
		PhysicalDevice parentPd = null;
		if (pd.getParentPhysicalDevice() != null) {
			// The parent comes from the relationship object's own getParentPhysicalDevice, so a
			// missing relationship ends the walk at this device.
			parentPd = pd.getParentPhysicalDevice().getParentPhysicalDevice();
		}
		
		if (parentPd != null) {
			 if (this.mappingEnabledSet.contains(parentPd))  {
				 enabled = true;
			 }
			 else {
				 pdList.add(parentPd);
				 if (parentPd.getMappedLogicalDevice() != null)
			    	enabled = true;
			 }
			 
			 if (!enabled)
			   enabled = isMappedToLogicalDevice(parentPd, pdList);
		}	
		
		return enabled;
	}
	
	/**
	 * logErrors controls only whether failures are logged. The result is null when the interface
	 * has no logical device, and null or empty when no mapped device is found at or above that
	 * logical device.
	 */
	private List<PhysicalDevice> findEnablingLogicalDevice(DeviceInterface di, boolean logErrors) throws ValidationException {
		List<PhysicalDevice> mapPdList = null;
		
		LogicalDevice ld = di.getLogicalDevice();
		
		if (ld == null) {
			if (logErrors) 
				log.validationError("logicalDevice.subDeviceInterfaceInvalid", new Object[]{di.getDisplayInfo()});
			return null;
		}
		
		mapPdList = this.findEnablingLogicalDeviceCommon(ld);
		
		if (Utils.isEmpty(mapPdList) && logErrors) {
			log.validationError("logicalDevice.noMappedPhysicalDevice", new Object[]{di.getDisplayInfo()});
		} 
		
		return mapPdList;
	}

	private boolean findEnablingLogicalDevice(LogicalDevice ld) throws ValidationException {
		List<PhysicalDevice> mapPdList = this.findEnablingLogicalDeviceCommon(ld);
		
		if (Utils.isEmpty(mapPdList)) {
			return false;
		} 
		return true;
	}
	
	/**
	 * A cached answer is used first. Otherwise the device's own mappings are taken, or the walk up
	 * stops at the first ancestor that is cached or mapped. Every device visited without a cached
	 * entry is then cached with the result. Example: L3 under L2 under L1, with only L1 mapped,
	 * caches L3, L2 and L1 with L1's list. If L2 were already cached, only L3 would be added.
	 * Nothing is cached when no mapping is found.
	 */
	private List<PhysicalDevice> findEnablingLogicalDeviceCommon(LogicalDevice ld) throws ValidationException {		
		List<PhysicalDevice> mapPdList = null;
		mapPdList = ldPdMap.get(ld);
		if (!Utils.isEmpty(mapPdList)) {
			return mapPdList;
		}
		
		List<LogicalDevice> ldList = new ArrayList<LogicalDevice>();
		ldList.add(ld);
		
		if (!Utils.isEmpty(ld.getMappedPhysicalDevices())) {
			mapPdList = ld.getMappedPhysicalDevices();
		} else {
			   List<LogicalDevice> ldUpList = this.getLogicalDeviceManager().getLogicalDevicesUp(ld);
				if (!Utils.isEmpty(ldUpList)) {
					for (LogicalDevice ldUp : ldUpList) {
						mapPdList = ldPdMap.get(ldUp);
						if (!Utils.isEmpty(mapPdList)) {
							break;
						}
						ldList.add(ldUp);
						if (!Utils.isEmpty(ldUp.getMappedPhysicalDevices())) {
							mapPdList = ldUp.getMappedPhysicalDevices();
							break;
						}
					}
				}
			}
		
		if (Utils.isEmpty(mapPdList)) {
			return null;
		} else if (!Utils.isEmpty(ldList)) {
			for(LogicalDevice logdev : ldList) {
			  ldPdMap.put(logdev, mapPdList);
			}
		}
		
		return mapPdList;
	}
	
	/**
	 * Resolves the physical device that enables the mapping of a port or connector. Hardware on a
	 * physical device checks that device and then its ancestors. Hardware on equipment checks the
	 * equipment's physical device, or otherwise climbs the equipment chain. The result is null,
	 * with an error logged, when nothing matches.
	 */
	private MappingData findEnablingPhysicalDevice(DeviceInterfaceMappable dim, List<PhysicalDevice> mappedPdList) throws ValidationException
	{
		MappingData md = new MappingData();
		
		if (dim.getPhysicalDevice() != null) {
			PhysicalDevice pd = dim.getPhysicalDevice();
			// A cache hit fills only md.pd, leaving md.eqList as the empty list from the
			// constructor.
			if (pdPdMap.containsKey(pd)) {
				md.pd = pdPdMap.get(pd);
				return md;
			} else {
				if (findMatchingPhysicalDevice(pd, mappedPdList, md)) {
					pdPdMap.put(pd, pd);
					return md;
				} else {
					if (findMatchingPhysicalDeviceUp(pd, mappedPdList, md)) {
						return md;
					} else {
						log.validationError("logicalDevice.noEnablingPhysicalDevice", new Object[]{dim.getDisplayInfo()});
					}
				}
			}
		}
		else {
			// When the hardware has no physical device, it is treated as sitting on equipment.
			Equipment eq = dim.getEquipment();
			if (eqPdMap.containsKey(eq)) {
				// A cache hit reuses the stored equipment chain list itself rather than a copy.
				md.eqList = eqEqUpMap.get(eq);
				md.pd = eqPdMap.get(eq);
				return md;
			}
			else {
				List<Equipment> eqList = new ArrayList<Equipment>();
				if (eq.getPhysicalDevice() != null) {
					// Equipment linked directly to a physical device has a one-item chain. On
					// failure the matcher has already logged the error, and the method falls
					// through to return null.
					if (findMatchingPhysicalDevice(eq, mappedPdList, md)) {
							eqList.add(eq);
							md.eqList = eqList;
							eqEqUpMap.put(eq, eqList);
							eqPdMap.put(eq, md.pd);
							return md;
					}
				} else {
					// Find physical device mapping up equipment hierarchy
					eqList.add(eq);
					if (isMappingEnabled(eq, mappedPdList, eqList, md)) {
						// Each equipment in the chain caches the part of the chain from itself
						// upward. Example: for [E3,E2,E1], where E1's device matched, E3 maps to
						// [E3,E2,E1], E2 to [E2,E1] and E1 to [E1].
						for (int i=0; i < eqList.size(); ++i) {
							Equipment eqUp = eqList.get(i);
							eqPdMap.put(eqUp, md.pd);
							eqEqUpMap.put(eqUp, eqList.subList(i, eqList.size()));
						}
						md.eqList.addAll(eqList);
						return md;
					}
					
					log.validationError("logicalDevice.noEnablingPhysicalDevice", new Object[]{dim.getDisplayInfo()});
				}
			}
		}
		return null;
	}

	/**
	 * Matching uses equals. On a match md.pd is set to the device passed in, not to the list
	 * element.
	 */
	private boolean findMatchingPhysicalDevice(PhysicalDevice pd, List<PhysicalDevice> mappedPdList, MappingData md) {
		for (PhysicalDevice mapPd : mappedPdList) {	
			if (mapPd.equals(pd)) {
				md.pd = pd;
				return true;
			}
		}    
		return false;
	}
	
	private boolean findMatchingPhysicalDevice(Equipment eq, List<PhysicalDevice> mappedPdList, MappingData md)  throws ValidationException
	{				
				// The caller must already have checked that the equipment has a physical device
				// relationship. The device is read through that relationship.
				PhysicalDevice pd = eq.getPhysicalDevice().getPhysicalDevice();
				if (findMatchingPhysicalDevice(pd, mappedPdList, md)) {
					return true;
				}				
				else {
					if (findMatchingPhysicalDeviceUp(pd, mappedPdList, md)) {
						return true;
					}
				}
				log.validationError("logicalDevice.noEnablingPhysicalDevice", new Object[]{eq.getDisplayInfo()});
				return false;
	}
	
	/**
	 * The walk up stops at the first ancestor already cached or found in the mapped list, and then
	 * caches the result for the starting device and every ancestor visited. Success is judged by
	 * md.pd being non-null, so md.pd must be null on entry. A device with no ancestors fails
	 * straight away.
	 */
	private boolean findMatchingPhysicalDeviceUp(PhysicalDevice pd, List<PhysicalDevice> mappedPdList, MappingData md)
	throws ValidationException
	{
		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
		List<PhysicalDevice> pdUpList = this.getEquipmentManager().getPhysicalDevicesUp(pd);
		
		if (!Utils.isEmpty(pdUpList)) {
			pdList.add(pd);
			for (PhysicalDevice pdUp : pdUpList) {
				PhysicalDevice matchedPd = this.pdPdMap.get(pdUp);
				if (matchedPd != null) {
					md.pd = matchedPd;
					break;	
				} else {
					pdList.add(pdUp);
					if (findMatchingPhysicalDevice(pdUp, mappedPdList, md)) {
						break;
					}
				}
			}
			
			if (md.pd != null) {
				for (PhysicalDevice physdev : pdList) {
					pdPdMap.put(physdev, md.pd);
				}
				return true;
			}
					
		}
		
		log.validationError("logicalDevice.noEnablingPhysicalDevice", new Object[]{pd.getDisplayInfo()});
		return false;
	}
	
	/**
	 * Hardware fitted directly on a physical device is checked through that device. All other
	 * hardware is checked through its equipment.
	 */
	private boolean isMappingEnabled(DeviceInterfaceMappable dim) throws ValidationException {
		boolean enabled = false;
		if (dim.getPhysicalDevice() != null) {
			PhysicalDevice pd = dim.getPhysicalDevice();
			enabled = isMappedToLogicalDevice(pd);
		}
		else {
			Equipment eq = dim.getEquipment();
			enabled = isMappingEnabled(eq);
		}
		return enabled;
	}

	/**
	 * Equipment with a physical device relationship is checked through that device, which caches
	 * the device but not the equipment. Otherwise the equipment chain is walked, and on success
	 * every equipment visited is cached.
	 */
	private boolean isMappingEnabled(Equipment eq) throws ValidationException {
		boolean enabled = false;
		
		if (this.mappingEnabledSet.contains(eq)) 
			return true;
		
		List<Equipment> eqList = new ArrayList<Equipment>();
		eqList.add(eq);
		
		if (eq.getPhysicalDevice() != null) {
			enabled = isMappedToLogicalDevice(eq.getPhysicalDevice().getPhysicalDevice());
		}
		else {
			enabled = isMappingEnabled(eq, eqList);
			if (enabled && !Utils.isEmpty(eqList)) {
				this.mappingEnabledSet.addAll(eqList);
			}
		}
		return enabled;
	}
	
	/**
	 * The climb goes one parent at a time and stops at a cached parent or at a parent whose
	 * physical device is enabled. Each parent visited is appended to eqList, and the climb fails
	 * when an equipment has no parent.
	 */
	private boolean isMappingEnabled(Equipment eq, List<Equipment> eqList) {
		boolean enabled = false;
		
		Equipment parentEq = getParentEquipment(eq);
		if (parentEq != null) {
			 if (this.mappingEnabledSet.contains(parentEq))  {
				 enabled = true;
			 }
			 else {
				 eqList.add(parentEq);
				 if (parentEq.getPhysicalDevice() != null) {
					enabled = isMappedToLogicalDevice(parentEq.getPhysicalDevice().getPhysicalDevice());
				 }	 
			 }
			 
			 if (!enabled)
				 enabled = isMappingEnabled(parentEq, eqList);
		} 
		
		return enabled;
	}
	
	/**
	 * This form extends eqList upward and fills md.pd. The parent comes from the parent equipment
	 * relationship, or else from the equipment of the first holder returned by the holder set's
	 * iterator. A parent found in eqPdMap adds its cached chain and ends the search.
	 */
	private boolean isMappingEnabled(Equipment eq, List<PhysicalDevice> pdList, List<Equipment> eqList, MappingData md) 
	throws ValidationException 
	{
		boolean enabled = false;
		Equipment parentEq = null;
		
		if (eq.getParentEquipment() != null) {
			parentEq = eq.getParentEquipment().getParentEquipment();
		}
		else if (!Utils.isEmpty(eq.getParentEquipmentHolders())) {
			EquipmentHolder eqh = eq.getParentEquipmentHolders().iterator().next().getEquipmentHolder();
			parentEq = eqh.getEquipment();
		}
		
		if (parentEq != null) {
			 if (eqPdMap.containsKey(parentEq)) {	
				md.pd = eqPdMap.get(parentEq);
				eqList.addAll(eqEqUpMap.get(parentEq));
				enabled = true;
			 }
			 else {
				 if (parentEq.getPhysicalDevice() != null) {
					 eqList.add(parentEq);
					 if (findMatchingPhysicalDevice(parentEq, pdList, md))
			    		enabled = true;
				 } else {
					 eqList.add(parentEq);
					 enabled = isMappingEnabled(parentEq, pdList, eqList, md);
				 }
			 }	 			 
		}
		
		return enabled;
	}
	
	private boolean validateDuplicates(Collection<DeviceInterfaceMapping> diMapList) throws ValidationException {		
		HashSet<String> diIdSet = new HashSet<String>();
		HashSet<String> dimIdSet = new HashSet<String>();
		
		for (DeviceInterfaceMapping diMap : diMapList) {
			if (!diIdSet.add(diMap.getDeviceInterface().getId())) {
				log.validationError("logicalDevice.idDuplicated", new Object[]{"Device interface", diMap.getDeviceInterface().getId()});
			}

			if (!dimIdSet.add(diMap.getPortConnector().getId())) {
				log.validationError("logicalDevice.idDuplicated", new Object[]{"Hardware", diMap.getPortConnector().getId()});
			}
		}
		
		if (FeedbackProviderImpl.hasErrors()) return false;
		return true;
	}
	
	private Set<DeviceInterface> validateLogicalMappingObjects(List<LogicalMappingObject> lmoList)
		throws ValidationException
	{
		// Device interfaces passed in directly are kept as given. A logical device contributes
		// every interface of its own and of the devices below it. A null entry logs an error and
		// returns null.
		Set<DeviceInterface> diSet = new LinkedHashSet<DeviceInterface>();
		
		for (LogicalMappingObject lmo : lmoList) {
			if (lmo == null) {
				log.validationError("logicalDevice.isNull", new Object[]{LogicalMappingObject.class.getSimpleName()});
				return null;
			}
			if (lmo instanceof DeviceInterface) {
				DeviceInterface di = (DeviceInterface)lmo;
					diSet.add(di);
			}
			else {
				LogicalDevice ld = (LogicalDevice)lmo;
				addUnmappedDeviceInterfaces(ld, diSet);
				List<LogicalDevice> ldDownList = this.getLogicalDeviceManager().getLogicalDevicesDown(ld);
				if (!Utils.isEmpty(ldDownList)) {
					for (LogicalDevice ldDown : ldDownList) {
						addUnmappedDeviceInterfaces(ldDown, diSet);
					}
				}
			}
		}
		return diSet;
	}
	
	private Set<PhysicalPort> validatePhysicalMappingObjectsPorts(List<PhysicalMappingObject> pmoList) 
	throws ValidationException
	{
		// Only unmapped ports are gathered here, and no enabling check is made. That check happens
		// later, for each pair, in the collection validation of mapDeviceInterfaces.
		Set<PhysicalPort> ppSet = new LinkedHashSet<PhysicalPort>();
		
		for (PhysicalMappingObject pmo : pmoList) {
			if (pmo == null) {
				log.validationError("logicalDevice.isNull", new Object[]{PhysicalMappingObject.class.getSimpleName()});
				return null;
			}
			
			if (pmo instanceof PhysicalPort) {
				PhysicalPort pp = (PhysicalPort)pmo;
				if (pp.getMappedDeviceInterface() == null) {
					ppSet.add(pp);
				}
				
			} 
			else if (pmo instanceof PhysicalDevice) {
				PhysicalDevice pd = (PhysicalDevice)pmo;
				
				if (!Utils.isEmpty(pd.getPhysicalPorts())) {
					addUnmappedPhysicalPorts(pd, ppSet);
				}
				
				List<PhysicalDevice> pdDownList = this.getEquipmentManager().getPhysicalDevicesDown(pd);
				if (!Utils.isEmpty(pdDownList)) {
					for (PhysicalDevice pdDown : pdDownList) {
						addUnmappedPhysicalPorts(pdDown, ppSet);
					}
				}
				
			} else if (pmo instanceof Equipment) {
				Equipment eq = (Equipment)pmo;

				if (!Utils.isEmpty(eq.getPhysicalPorts())) {
					addUnmappedPhysicalPorts(eq, ppSet);
				}
				
				List<Equipment> eqDownList = this.getEquipmentManager().getEquipmentDown(eq);
				if (!Utils.isEmpty(eqDownList)) {
					for (Equipment eqDown : eqDownList) {
						addUnmappedPhysicalPorts(eqDown, ppSet);
					}
				}
			}
		}
		
		return ppSet;
	}
	
	private Set<PhysicalConnector> validatePhysicalMappingObjectsConnectors(List<PhysicalMappingObject> pmoList)
	throws ValidationException
	{
		// This method works like the port version, gathering unmapped connectors from the
		// connectors, devices, equipment and their descendants passed in.
		Set<PhysicalConnector> pcSet = new LinkedHashSet<PhysicalConnector>();
		
		for (PhysicalMappingObject pmo : pmoList) {
			if (pmo == null) {
				log.validationError("logicalDevice.isNull", new Object[]{PhysicalMappingObject.class.getSimpleName()});
				return null;
			}
			
			if (pmo instanceof PhysicalConnector) {
				PhysicalConnector pc = (PhysicalConnector)pmo;
				if (pc.getMappedDeviceInterface() == null) {
					pcSet.add(pc);
				}
				
			}
			else if (pmo instanceof PhysicalDevice) {
				PhysicalDevice pd = (PhysicalDevice)pmo;
				
				if (!Utils.isEmpty(pd.getPhysicalConnectors())) {
					addUnmappedPhysicalConnectors(pd, pcSet);
				}
				
				List<PhysicalDevice> pdDownList = this.getEquipmentManager().getPhysicalDevicesDown(pd);
				if (!Utils.isEmpty(pdDownList)) {
					for (PhysicalDevice pdDown : pdDownList) {
						addUnmappedPhysicalConnectors(pdDown, pcSet);
					}
				}
			}
			else if (pmo instanceof Equipment) {
				Equipment eq = (Equipment)pmo;
				addUnmappedPhysicalConnectors(eq, pcSet);
				
				List<Equipment> eqDownList = this.getEquipmentManager().getEquipmentDown(eq);
				if (!Utils.isEmpty(eqDownList)) {
					for (Equipment eqDown : eqDownList) {
						addUnmappedPhysicalConnectors(eqDown, pcSet);
					}
				}
			}
		}
		
		return pcSet;
	}
	
	/**
	 * Get PhysicalDevices mapped to a DeviceInterface.
	 * 
	 * @param di
	 *            The DeviceInterface parameter cannot be null.
	 * @return List<PhysicalDevice> The list of PhysicalDevices.
	 * @throws ValidationException
	 */
	public List<PhysicalDevice> getMappedPhysicalDevicesOfDI(DeviceInterface di) throws ValidationException {
		// One entry is added per mapped port or connector, so a device appears once for each of
		// its mapped resources. Mapped resources of other types are ignored.
		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
		if (di != null) {
			di = attach(di);
		}
		List<ConsumableResource> list = di.getMappedResources();
		
		for (ConsumableResource cr : list) {
			
			if (cr instanceof PhysicalPort) {
				PhysicalPort pp = (PhysicalPort) cr;
				pdList.add(pp.getPhysicalDevice());
			}else if(cr instanceof PhysicalConnector) {
				PhysicalConnector pc = (PhysicalConnector) cr;
				pdList.add(pc.getPhysicalDevice());
			}
			
		}

		// An error is logged when nothing is found, and the empty list is still returned.
		if (Utils.isEmpty(pdList)) {
			log.validationError("deviceInterface.noPhysicalDeviceMappings",
					new Object[] { di.getDisplayInfo() });
		}
		return pdList;
	}
	
	/**
	 * Method to retrieve the <code>Set of DeviceInterfaces</code> for the specified PhysicalDevice.
	 * 
	 * @param pd
	 * @return Set<DeviceInterface>
	 * @throws ValidationException
	 */
	public Set<DeviceInterface> getMappedDeviceInterfaces(PhysicalDevice pd) throws ValidationException {
		// Gathers the ports and connectors of the device itself and of the equipment related to
		// it, then of all equipment below that. Returns the distinct device interfaces mapped from
		// them. Physical devices below pd are not searched.
		Set<DeviceInterface> diList = new HashSet<DeviceInterface>();
		if (pd != null) {
			pd = attach(pd);
		}
		List<PhysicalPort>  ports = new ArrayList<PhysicalPort>();
		List<PhysicalConnector>  connectors = new ArrayList<PhysicalConnector>();
		List<Equipment> equipments = new ArrayList<Equipment>();
		List<Equipment> eqEquipments = new ArrayList<Equipment>();
		if (pd.getPhysicalPorts() != null && !Utils.isEmpty(pd.getPhysicalPorts())) {
			ports.addAll(pd.getPhysicalPorts());
		}
		
		if (pd.getPhysicalConnectors() != null && !Utils.isEmpty(pd.getPhysicalConnectors())) {
			connectors.addAll(pd.getPhysicalConnectors());
		}
				
		List<PhysicalDeviceEquipmentRel> eqrels = pd.getEquipment();
		if (eqrels != null && !Utils.isEmpty(eqrels)) {
			for (PhysicalDeviceEquipmentRel rel : eqrels) {
				if (rel != null && rel.getEquipment() != null) { 
				       equipments.add(rel.getEquipment());
				}
			}
		}
		
		for (Equipment eq : equipments) {
			eqEquipments.addAll(this.getEquipmentManager().getEquipmentDown(eq));
		}
		
		if (eqEquipments != null && !Utils.isEmpty(eqEquipments)) {
			equipments.addAll(eqEquipments);
		}
		
		for (Equipment eq : equipments) {
			if (eq.getPhysicalPorts() != null && !Utils.isEmpty(eq.getPhysicalPorts())) {
				ports.addAll(eq.getPhysicalPorts());
			}	
			
			if (eq.getPhysicalConnectors() != null && !Utils.isEmpty(eq.getPhysicalConnectors())) {
				connectors.addAll(eq.getPhysicalConnectors());
			}
		}
		
		for (PhysicalPort pp : ports) {
			if (pp != null && pp.getMappedDeviceInterface() != null){ 
				diList.add(pp.getMappedDeviceInterface());
			}
		}
		
		for (PhysicalConnector pc : connectors) {
			if (pc != null && pc.getMappedDeviceInterface() != null) {
				diList.add(pc.getMappedDeviceInterface());
			}
		}
		
		return diList;
	}
	
	/**
	 * Holds one pending mapping: the device interface, the port or connector, the enabling
	 * physical device, and the equipment chain that becomes the interface's supporting equipment.
	 * The chain starts empty, so hardware fitted directly on a device maps with no supporting
	 * equipment.
	 */
	private class MappingData {
		MappingData() {
			eqList = new ArrayList<Equipment>();
		}
		DeviceInterface di;
		DeviceInterfaceMappable dim;
		PhysicalDevice pd;
		List<Equipment> eqList;
	}
}
