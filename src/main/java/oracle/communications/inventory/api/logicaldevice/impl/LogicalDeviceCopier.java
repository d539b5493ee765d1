/*
 * Makes persisted copies of logical device trees. Two modes are provided: a plain copy
 * (copyLogicalDevices), and a clone (cloneLogicalDevice) that also clones the mapped physical
 * devices and places the result at a given location. Each source device becomes a new entity with
 * a generated id. Its characteristics and its device interfaces, including nested sub-interfaces,
 * are copied, and a map from source to copied interface is kept so that cross connects and
 * hardwired jumpers can be rebuilt between the copies. Child devices are handled recursively with
 * the new copy as their parent, and results come back with children before their parent. The clone
 * mode relies on instance fields shared between the physical device clone and the interface
 * mapping step, so its steps must run in the order shown.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.impl.EquipmentCopier;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Stateful helper: the fields below are overwritten by each copy or clone run, so one instance
 * should not serve two runs at the same time.
 */
public class LogicalDeviceCopier extends LogicalDeviceBase {
    /**
     * Physical device cloner created by cloneLogicalDevice; it must be set before either public
     * processCloneLogicalDevice overload runs, because its connector and port maps are read when
     * interfaces are cloned.
     */
    EquipmentCopier eqCopier;
    /**
     * Parallel lists filled by processCloneDeviceInterface: entry i of diToConnectorList is mapped
     * to entry i of pConnectorList, and entry i of diToPortList to entry i of pPortList; all four
     * are reset for every device being cloned.
     */
    List <LogicalMappingObject> diToConnectorList;
    List <LogicalMappingObject> diToPortList;
    List <PhysicalMappingObject> pPortList;
    List <PhysicalMappingObject> pConnectorList;
    /**
     * Set at the end of each processCopyLogicalDevice call; after a whole run it holds the copy of
     * the last top-level source, because a parent is assigned after its children.
     */
    LogicalDevice lastCopied;
	
    /**
     * Copies each source tree as a new root tree and returns all copies, children before parents;
     * returns null when validation logged errors, including when the input is null or empty.
     */
    public List<LogicalDevice> copyLogicalDevices(Collection<LogicalDevice> sourceLds)
        throws ValidationException {
        List<LogicalDevice> ldList = null;
    	if (!Utils.isEmpty(sourceLds)) {
        	// connect is applied to the whole collection so that each source is handled as a
        	// connected entity before it is read.
        	ldList = new ArrayList<LogicalDevice>(connect(sourceLds));
        }
        // When ldList is still null this logs a validation error, so the hasErrors check below
        // returns before ldList.size() is reached.
        validateCopyLogicalDevices(ldList);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // The initial capacity only counts top-level sources; the list grows to include every
        // copied descendant.
        List<LogicalDevice> cpLdList = new ArrayList<LogicalDevice>(ldList.size());       
        for(LogicalDevice sourceLd: ldList) {
            cpLdList.addAll(processCopyLogicalDevice(sourceLd, null));
        }
        // One warning is written per run, carrying the id of the last top-level copy only.
        if(lastCopied != null) {
            log.warn("logicalDevice.duplicateCompleteWarningViewable", new Object[]{lastCopied.getId()});
        }
        return cpLdList;
    }
    
    /**
     * Same as the single-argument form, except that every top-level copy is attached as a child of
     * targetLd through a new LogicalDeviceLogicalDeviceRel.
     */
    public List<LogicalDevice> copyLogicalDevices(List<LogicalDevice> sourceLds, LogicalDevice targetLd)
        throws ValidationException {
        List<LogicalDevice> ldList = null;
    	if (!Utils.isEmpty(sourceLds)) {
        	ldList = new ArrayList<LogicalDevice>(connect(sourceLds));
        }
        // A null target is passed on unchanged, so validation below reports it as a device that
        // does not exist.
        if(targetLd != null) {
        	targetLd = attach(targetLd);
        }
        // Unlike the copy without a target, this check also requires the target to exist.
        validateCopyLogicalDevices(ldList, targetLd);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        List<LogicalDevice> cpLdList = new ArrayList<LogicalDevice>(ldList.size());       
        for(LogicalDevice sourceLd: ldList) {
            cpLdList.addAll(processCopyLogicalDevice(sourceLd, targetLd));
        }
        if(lastCopied != null) {
            log.warn("logicalDevice.duplicateCompleteWarningViewable", new Object[]{lastCopied.getId()});
        }
        return cpLdList;
    }
    
    /**
     * Clones one root device tree, including the physical devices mapped to it, at the given
     * location, and returns the root copy or null if validation fails. An oid in lmoExcludedList
     * skips that device and its subtree. pmoExcludedList is keyed by source device oid, and its
     * lists are passed on to the physical clone.
     */
    public LogicalDevice cloneLogicalDevice(LogicalDevice sourceLd, NetworkEntityLocation nel, 
    		String logDevNamePrefix, String phyDevNamePrefix, String eqNamePrefix,
    		List<String> lmoExcludedList, HashMap<String, List<String>> pmoExcludedList) throws ValidationException {
    	LogicalDevice copiedLd = null;
    	LogicalBaseUtils.validateLogicalDeviceExists(sourceLd);
        validateLogicalDeviceRoot(sourceLd);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // A fresh cloner per call, so its connector and port maps only reflect physical devices
        // cloned in this run.
        eqCopier = new EquipmentCopier();
        List<LogicalDevice> topologyObjects;
        // A NetworkEntityCode supplies both a property location and a location code; any other
        // location is cast to PropertyLocation and cloned with no code.
        if(!Utils.checkNull(nel) && nel instanceof NetworkEntityCode) {
        	topologyObjects = processCloneLogicalDevice(sourceLd, (NetworkEntityCode)nel, null, logDevNamePrefix, phyDevNamePrefix, eqNamePrefix, lmoExcludedList, pmoExcludedList);
        } else {
        	topologyObjects = processCloneLogicalDevice(sourceLd, (PropertyLocation)nel, null, null, logDevNamePrefix, phyDevNamePrefix, eqNamePrefix, lmoExcludedList, pmoExcludedList);
        }
        // Results are in post-order, so the root copy is last: a root R with children A and B
        // yields [A', B', R'] and copiedLd is R'.
        if(topologyObjects.size() > 0) {
        	copiedLd = topologyObjects.get(topologyObjects.size() - 1);
        }
        
        if(topologyObjects != null) {
        	// Reversing puts the root first, so [A', B', R'] becomes [R', B', A'] before topology
        	// is created for every copied device.
        	Collections.reverse(topologyObjects);
        	List<TopologyObject> topObjects = new ArrayList<TopologyObject>(connect(topologyObjects));
        	TopologyMsgHandler.createTopology(topObjects); 
        }
        return copiedLd;
    }
      
    /**
     * Existence checks only; errors are logged and read afterwards through
     * FeedbackProviderImpl.hasErrors by the caller.
     */
    private void validateCopyLogicalDevices(List<LogicalDevice> sourceLds)
        throws ValidationException {
        if (Utils.isEmpty(sourceLds)) {
            log.validationError("logicaldevice.isNull", new Object[] {"Logical Device"});
            return;
        }
        for (LogicalDevice ld : sourceLds) {
            LogicalBaseUtils.validateLogicalDeviceExists(ld);
        }
    }
    
    /**
     * The target check is skipped when the source list is empty, because the method returns after
     * logging that error.
     */
    private void validateCopyLogicalDevices(List<LogicalDevice> sourceLds, LogicalDevice targetLd)
        throws ValidationException {
        if (Utils.isEmpty(sourceLds)) {
            log.validationError("logicaldevice.isNull", new Object[] {"Logical Device"});
            return;
        }
        LogicalBaseUtils.validateLogicalDeviceExists(targetLd);
        for (LogicalDevice pd : sourceLds) {
            LogicalBaseUtils.validateLogicalDeviceExists(pd);
        }
    }
    
    /**
     * Guards against a generated id clashing with an existing device: any device found with the
     * same id is reported as a validation exception.
     */
    private void validateLogicalDeviceID(LogicalDevice sourceLD) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        Collection<LogicalDevice> entities = finder.findById(LogicalDevice.class, sourceLD.getId());
        if (!entities.isEmpty()) {
            log.validationException("logicalDevice.idAlreadyExists", new IllegalArgumentException(), new Object[] {sourceLD.getId()});
        }
    }
    
    /**
     * Only root devices, those without a parent logical device, may be cloned; a child is reported
     * and cloning stops at the hasErrors check.
     */
    private void validateLogicalDeviceRoot(LogicalDevice sourceLD) throws ValidationException {
        if(sourceLD.getParentLogicalDevice() != null) {
        	log.validationException("logicalDevice.nonRootLDCloningProhibited", new IllegalArgumentException(), new Object[] {sourceLD.getId()});
        }
    }
    
    /**
     * Recursive copy of one device and its subtree. Returned list order is the descendants' copies
     * first and this device's copy last. The order inside matters: interfaces must be copied
     * before cross connects and jumpers, because those two steps look up copies in
     * diSourceToCopiedMap.
     */
    @SuppressWarnings("deprecation")
	private List<LogicalDevice> processCopyLogicalDevice(LogicalDevice sourceLd, LogicalDevice targetLd) 
        throws ValidationException {
        List<LogicalDevice> ldList = new ArrayList<LogicalDevice>();
        // The map is local to this device, so cross connects and jumpers are only rebuilt between
        // interfaces of the same copied device.
        LogicalDevice copiedLd = getLogicalDeviceManager().makeLogicalDevice();
        
        HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap = new HashMap<DeviceInterface, DeviceInterface>();       
        copiedLd.setSpecification(connect(sourceLd.getSpecification()));
        // A generated id is used when the specification does not ask for manual ids; otherwise, or
        // with no specification, the id is derived from the source, e.g. source "LD-7" and
        // sequence value 3 give "LD-7-3".
        if(copiedLd != null 
    		&& Utils.isEmpty(copiedLd.getId()) 
    		&& copiedLd.getSpecification() != null
    		&& !copiedLd.getSpecification().getEnterIdManually()) {
        	EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
        	copiedLd.setId(idGenerator.getId(copiedLd));
        } else {
            copiedLd.setId(sourceLd.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
        }
        validateLogicalDeviceID(copiedLd);
        copiedLd.setAdminState(sourceLd.getAdminState());
        copiedLd.setDescription(sourceLd.getDescription());
        copiedLd.setName(sourceLd.getName());
        copiedLd.setPartition(sourceLd.getPartition());
        copiedLd.setNoSpec(sourceLd.getNoSpec());
        copiedLd.setOwner(sourceLd.getOwner());
        copiedLd.setPermissions(sourceLd.getPermissions());
       
        // The copy is persisted before location, characteristics and interfaces are added, so
        // those steps work on a created entity.
        copiedLd = createEntity(copiedLd, ResourceAction.DUMMY_ACTION, null);
        
        processCopyPropertyLocationAndDeviceIdentifier(sourceLd, copiedLd);
        processCopyCharacteristics((CharacteristicExtensible) sourceLd, (CharacteristicExtensible) copiedLd);
        // Fills diSourceToCopiedMap with every copied interface and sub-interface, at any depth.
        processCopyDeviceInterfaces(sourceLd, copiedLd, diSourceToCopiedMap);
        
        // Both steps fail or skip if an interface end was not copied into the map.
        processCopyCrossConnects(sourceLd, diSourceToCopiedMap);
        processCopyJumpers(sourceLd, diSourceToCopiedMap);
        createAutoGeneratedRolesForCopy(sourceLd, copiedLd);
        // Links the copy under the caller's target; for a recursive call the target is the
        // parent's copy, which rebuilds the hierarchy.
        if(targetLd != null) {
        	LogicalDeviceLogicalDeviceRel rel = makeEntity(LogicalDeviceLogicalDeviceRel.class);
        	rel.setParentLogicalDevice(targetLd);
        	rel.setChildLogicalDevice(copiedLd);
        }
               
        // Each child subtree is copied with this copy as its parent, and its results are added
        // ahead of this device's copy.
        if(!Utils.isEmpty(sourceLd.getChildLogicalDevices())) {
            for(LogicalDeviceLogicalDeviceRel ldRel : sourceLd.getChildLogicalDevices()) {
                ldList.addAll(processCopyLogicalDevice(ldRel.getChildLogicalDevice(), copiedLd));
            }
        }        
        // Overwritten on every level, so after a root returns it refers to that root's copy.
        lastCopied = copiedLd;
        ldList.add(copiedLd);        
        return ldList;
    }
    
	/**
	 * Clones one device and its subtree at a network entity code. The device is skipped with its
	 * whole subtree when its oid is in lmoExcludedList. Children are cloned through the
	 * PropertyLocation overload using the code's property location and location code.
	 */
	public List<LogicalDevice> processCloneLogicalDevice(LogicalDevice sourceLd, NetworkEntityCode nec, 
			LogicalDevice targetLd, String logDevNamePrefix, String phyDevNamePrefix, String eqNamePrefix,
    		List<String> lmoExcludedList, HashMap<String, List<String>> pmoExcludedList) throws ValidationException {
    	 List<LogicalDevice> copiedLds = new ArrayList<LogicalDevice>();
    	 // Returning before any work means excluded devices create nothing and their children are
    	 // never visited.
    	 if(lmoExcludedList != null && lmoExcludedList.contains(sourceLd.getOid())) {
    		 return copiedLds;
    	 }
         LogicalDevice copiedLd = getLogicalDeviceManager().makeLogicalDevice();
         HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap = new HashMap<DeviceInterface, DeviceInterface>();
         List<String> currentPmoExcludedList = null;
         // Resetting here is safe for recursion, because the parent's mappings are applied in
         // processCloneDeviceInterfaceMappings before any child call resets the lists.
         diToConnectorList = new ArrayList<LogicalMappingObject>();
         diToPortList = new ArrayList<LogicalMappingObject>();
         pPortList = new ArrayList<PhysicalMappingObject>();
         pConnectorList = new ArrayList<PhysicalMappingObject>();
       
         copiedLd.setSpecification(connect(sourceLd.getSpecification()));
         // Same id rule as the copy path: generated unless the specification requires manual ids,
         // otherwise source id plus "-" plus the next sequence value.
         if(copiedLd != null 
     		&& Utils.isEmpty(copiedLd.getId()) 
     		&& copiedLd.getSpecification() != null
     		&& !copiedLd.getSpecification().getEnterIdManually()) {
         	EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
         	copiedLd.setId(idGenerator.getId(copiedLd));
         } else {
             copiedLd.setId(sourceLd.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
         }
         validateLogicalDeviceID(copiedLd);
         copiedLd.setAdminState(sourceLd.getAdminState());
         copiedLd.setDescription(sourceLd.getDescription());
         // A non-empty prefix replaces the whole name, and every cloned device in the tree gets
         // that same name.
         if(logDevNamePrefix != null && !logDevNamePrefix.isEmpty()) {
        	 copiedLd.setName(logDevNamePrefix);
         } else {
        	 copiedLd.setName(sourceLd.getName());
         }
         copiedLd.setPartition(sourceLd.getPartition());
         copiedLd.setNoSpec(sourceLd.getNoSpec());
         copiedLd.setOwner(sourceLd.getOwner());
         copiedLd.setPermissions(sourceLd.getPermissions());
         copiedLd.setIsRootElement(sourceLd.getIsRootElement());
         
         // In this overload characteristics are copied before the entity is created; the copy path
         // does it afterwards.
         processCopyCharacteristics((CharacteristicExtensible) sourceLd, (CharacteristicExtensible) copiedLd);
         copiedLd = createEntity(copiedLd, ResourceAction.DUMMY_ACTION, null);

         // Location and device identifier come from the attached network entity code rather than
         // from the source device.
         processCopyNECandPropertyLocationAndDeviceIdentifier(copiedLd, attach(nec));
         // Physical exclusions are looked up per source device oid; a device with no entry passes
         // null to the physical clone.
         currentPmoExcludedList = pmoExcludedList.get(sourceLd.getOid());
         // Must run before the interfaces are cloned, because it fills the eqCopier connector and
         // port maps that processCloneDeviceInterface reads.
         processCloneMappedPhysicalDevices(sourceLd, copiedLd, phyDevNamePrefix, eqNamePrefix, currentPmoExcludedList);
         if(targetLd != null) {
         	LogicalDeviceLogicalDeviceRel rel = makeEntity(LogicalDeviceLogicalDeviceRel.class);
         	rel.setParentLogicalDevice(targetLd);
         	rel.setChildLogicalDevice(copiedLd);
         }
         // Flow interfaces are left out, so cross connects on them are skipped too, as
         // processCopyCrossConnects does for FlowInterface.
         processCloneDeviceInterfaces(sourceLd, copiedLd, diSourceToCopiedMap);
         // Maps the cloned interfaces to the cloned connectors and ports gathered while cloning
         // this device's interfaces.
         processCloneDeviceInterfaceMappings();
         processCopyCrossConnects(sourceLd, diSourceToCopiedMap);
         processCopyJumpers(sourceLd, diSourceToCopiedMap);
         if(!Utils.isEmpty(sourceLd.getChildLogicalDevices())) {
             for(LogicalDeviceLogicalDeviceRel ldRel : sourceLd.getChildLogicalDevices()) {
                 // Children inherit the code's property location and location code, so they take
                 // the location-code branch of the other overload.
                 copiedLds.addAll(processCloneLogicalDevice(ldRel.getChildLogicalDevice(), nec.getPropertyLocation(), nec.getNetworkLocationEntityCode(), copiedLd, logDevNamePrefix, phyDevNamePrefix, eqNamePrefix, lmoExcludedList, pmoExcludedList));
             }
         }
         copiedLds.add(copiedLd);
         return copiedLds;
	}
	
    /**
     * Clones one device and its subtree at a property location, with an optional location code;
     * otherwise it follows the same steps and exclusion rules as the network entity code overload.
     */
    public List<LogicalDevice> processCloneLogicalDevice(LogicalDevice sourceLd, PropertyLocation propertyLocation, String networkEntityLocationCode, 
    		LogicalDevice targetLd, String logDevNamePrefix, String phyDevNamePrefix, String eqNamePrefix,
    		List<String> lmoExcludedList, HashMap<String, List<String>> pmoExcludedList) throws ValidationException {
    	List<LogicalDevice> copiedLds = new ArrayList<LogicalDevice>();
    	if(lmoExcludedList != null && lmoExcludedList.contains(sourceLd.getOid())) {
       		 return copiedLds;
       	}
           LogicalDevice copiedLd = getLogicalDeviceManager().makeLogicalDevice();
           HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap = new HashMap<DeviceInterface, DeviceInterface>();
           List<String> currentPmoExcludedList = null;
           diToConnectorList = new ArrayList<LogicalMappingObject>();
           diToPortList = new ArrayList<LogicalMappingObject>();
           pPortList = new ArrayList<PhysicalMappingObject>();
           pConnectorList = new ArrayList<PhysicalMappingObject>();
         
           copiedLd.setSpecification(connect(sourceLd.getSpecification()));
           if(copiedLd != null 
       		&& Utils.isEmpty(copiedLd.getId()) 
       		&& copiedLd.getSpecification() != null
       		&& !copiedLd.getSpecification().getEnterIdManually()) {
           	EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
           	copiedLd.setId(idGenerator.getId(copiedLd));
           } else {
               copiedLd.setId(sourceLd.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
           }
           validateLogicalDeviceID(copiedLd);
           copiedLd.setAdminState(sourceLd.getAdminState());
           copiedLd.setDescription(sourceLd.getDescription());
           if(logDevNamePrefix != null && !logDevNamePrefix.isEmpty()) {
          	 copiedLd.setName(logDevNamePrefix);
           } else {
          	 copiedLd.setName(sourceLd.getName());
           }
           copiedLd.setPartition(sourceLd.getPartition());
           copiedLd.setNoSpec(sourceLd.getNoSpec());
           copiedLd.setOwner(sourceLd.getOwner());
           copiedLd.setPermissions(sourceLd.getPermissions());
           copiedLd.setIsRootElement(sourceLd.getIsRootElement());
           
           // With a location code (the case for children of a network entity code clone) the
           // location is applied with that code; without one, the location and device identifier
           // are cloned with reference to the source device.
           if(!Utils.checkNull(networkEntityLocationCode)) {
        	   processCopyPropertyLocationAndDeviceIdentifier(copiedLd, propertyLocation, networkEntityLocationCode);
           } else {
        	   processClonePropertyLocationAndDeviceIdentifier(copiedLd, sourceLd, propertyLocation);
           }
           processCopyCharacteristics((CharacteristicExtensible) sourceLd, (CharacteristicExtensible) copiedLd);
           copiedLd = createEntity(copiedLd, ResourceAction.DUMMY_ACTION, null);
           // pmoExcludedList must be non-null here, as get is called on it directly.
           currentPmoExcludedList = pmoExcludedList.get(sourceLd.getOid());
           processCloneMappedPhysicalDevices(sourceLd, copiedLd, phyDevNamePrefix, eqNamePrefix, currentPmoExcludedList);
           if(targetLd != null) {
           	LogicalDeviceLogicalDeviceRel rel = makeEntity(LogicalDeviceLogicalDeviceRel.class);
           	rel.setParentLogicalDevice(targetLd);
           	rel.setChildLogicalDevice(copiedLd);
           }
           processCloneDeviceInterfaces(sourceLd, copiedLd, diSourceToCopiedMap);
           processCloneDeviceInterfaceMappings();
           processCopyCrossConnects(sourceLd, diSourceToCopiedMap);
           processCopyJumpers(sourceLd, diSourceToCopiedMap);
           if(!Utils.isEmpty(sourceLd.getChildLogicalDevices())) {
               for(LogicalDeviceLogicalDeviceRel ldRel : sourceLd.getChildLogicalDevices()) {
                   copiedLds.addAll(processCloneLogicalDevice(ldRel.getChildLogicalDevice(), propertyLocation, networkEntityLocationCode, copiedLd, logDevNamePrefix, phyDevNamePrefix, eqNamePrefix, lmoExcludedList, pmoExcludedList));
               }
           }
           copiedLds.add(copiedLd);
           return copiedLds;
    }
    
    /**
     * Chooses how the location is copied: a property location that is a network location goes
     * through the network path, and any other goes through the path that also takes the source
     * device.
     */
    private void processCopyPropertyLocationAndDeviceIdentifier(LogicalDevice source, LogicalDevice target) throws ValidationException {
        PropertyLocation propertyLocation = source.getPropertyLocation();
        if (isPropertyLocationANetworkLocation(propertyLocation)) {
            processCopyPropertyLocationAndDeviceIdentifier(target, propertyLocation);
        } else {
            processCopyPLAndValDeviceIdentifierForSLDuplicate(target, propertyLocation, source);
        }
    }
    
    /**
     * No-op when the source has no characteristics; otherwise the helper copies them onto the
     * target.
     */
    private void processCopyCharacteristics(CharacteristicExtensible source, 
          CharacteristicExtensible target) throws ValidationException { 
        if( Utils.isEmpty(source.getCharacteristics())) 
        	return;
        CharacteristicHelper.copyCharacteristics(source,target);
     }
    
    /**
     * Copies top-level interfaces, including flow interfaces, recording each source-to-copy pair
     * so later steps can find copies of both ends of a connection.
     */
    private void processCopyDeviceInterfaces(LogicalDevice sourceLd, LogicalDevice copiedLd, HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap) throws ValidationException {
        if (Utils.isEmpty(sourceLd.getDeviceInterfaces())) {
            return;
        }
        for (DeviceInterface sourceDi : sourceLd.getDeviceInterfaces()) {                 
            DeviceInterface copiedDi = getLogicalDeviceManager().makeDeviceInterface();
            // The id comes from the sequence generator, based on the interfaces the copy already
            // has, so ids are assigned one by one as interfaces are added.
            copiedDi.setId(getSequenceGenerator().nextId(copiedLd, copiedLd.getDeviceInterfaces()));
            copiedDi.setLogicalDevice(copiedLd);
            copiedDi.setParentLogicalDevice(copiedLd);
            copiedDi = createEntity(copiedDi, ResourceAction.DUMMY_ACTION, null);
            
            // The map entry is added before sub-interfaces are handled, so parents are always
            // present before their children.
            diSourceToCopiedMap.put(sourceDi, copiedDi);
            createAutoGeneratedRolesForCopy(sourceDi, copiedDi);
            processCopyDeviceInterface(sourceDi, copiedDi);
            processCopySubDeviceInterfaces(sourceDi, copiedDi, copiedLd, diSourceToCopiedMap);
        }
    }
   
    
    /**
     * Clone counterpart of processCopyDeviceInterfaces: flow interfaces are skipped, and ids come
     * from LogicalDeviceCreator instead of the sequence generator.
     */
    private void processCloneDeviceInterfaces(LogicalDevice sourceLd, LogicalDevice copiedLd, HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap) throws ValidationException {
        if (Utils.isEmpty(sourceLd.getDeviceInterfaces())) {
            return;
        }
        LogicalDeviceCreator ldc = new LogicalDeviceCreator();
        for (DeviceInterface sourceDi : sourceLd.getDeviceInterfaces()) {                 
        	// A skipped flow interface also skips its sub-interfaces, since the recursion below is
        	// never reached for it.
        	if(sourceDi instanceof FlowInterface) {
        		continue;
        	}
            DeviceInterface copiedDi = getLogicalDeviceManager().makeDeviceInterface();
            copiedDi.setSpecification(connect(sourceDi.getSpecification()));
            copiedDi.setRateCode(connect(sourceDi.getRateCode()));
            // The specification and rate code are set before the id is assigned.
            ldc.setDeviceInterfaceIdWithoutEntityIdSpec(copiedDi, copiedLd, copiedLd.getDeviceInterfaces());
            copiedDi.setLogicalDevice(copiedLd);
            copiedDi.setParentLogicalDevice(copiedLd);
            copiedDi = createEntity(copiedDi, ResourceAction.DUMMY_ACTION, null);
            diSourceToCopiedMap.put(sourceDi, copiedDi);
            processCloneDeviceInterface(sourceDi, copiedDi);
            processCloneSubDeviceInterfaces(sourceDi, copiedDi, copiedLd, diSourceToCopiedMap);
        }
    }
    
    
    /**
     * Recursively copies sub-interfaces to any depth. Each copy points to the device through
     * setParentLogicalDevice and to its copied parent interface, and is added to the shared map.
     */
    private void processCopySubDeviceInterfaces(DeviceInterface sourceDi, DeviceInterface copiedDi, LogicalDevice ld, HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap) throws ValidationException {
        if (Utils.isEmpty(sourceDi.getSubInterfaces())) {
            return;
        }
        
        for (DeviceInterface sourceSubDi : sourceDi.getSubInterfaces()) {
            DeviceInterface copiedSubDi = getLogicalDeviceManager().makeDeviceInterface();
            // Sub-interface ids come from the sequence generator, based on the copied parent
            // interface's current sub-interfaces.
            copiedSubDi.setId(getSequenceGenerator().nextId(copiedDi, copiedDi.getSubInterfaces()));
            copiedSubDi.setParentLogicalDevice(ld);
            copiedSubDi.setParentInterface(copiedDi);
            copiedSubDi = createEntity(copiedSubDi, ResourceAction.DUMMY_ACTION, null);
            diSourceToCopiedMap.put(sourceSubDi, copiedSubDi);
            createAutoGeneratedRolesForCopy(sourceSubDi, copiedSubDi);
            processCopyDeviceInterface(sourceSubDi, copiedSubDi);
            processCopySubDeviceInterfaces(sourceSubDi, copiedSubDi, ld, diSourceToCopiedMap);
        }
    }
    
    /**
     * Recursive clone of sub-interfaces that skips FlowInterface entries and their subtrees.
     */
    private void processCloneSubDeviceInterfaces(DeviceInterface sourceDi, DeviceInterface copiedDi, LogicalDevice ld, HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap) throws ValidationException {
        if (Utils.isEmpty(sourceDi.getSubInterfaces())) {
            return;
        }
        
        for (DeviceInterface sourceSubDi : sourceDi.getSubInterfaces()) {
        	if(sourceSubDi instanceof FlowInterface) {
        		continue;
        	}
            DeviceInterface copiedSubDi = getLogicalDeviceManager().makeDeviceInterface();
            copiedSubDi.setId(getSequenceGenerator().nextId(copiedDi, copiedDi.getSubInterfaces()));
            copiedSubDi.setParentLogicalDevice(ld);
            copiedSubDi.setParentInterface(copiedDi);
            copiedSubDi = createEntity(copiedSubDi, ResourceAction.DUMMY_ACTION, null);
            diSourceToCopiedMap.put(sourceSubDi, copiedSubDi);
            processCloneDeviceInterface(sourceSubDi, copiedSubDi);
            processCloneSubDeviceInterfaces(sourceSubDi, copiedSubDi, ld, diSourceToCopiedMap);
        }
    }
    
    /**
     * Copies interface attributes and characteristics; the specification is connected, while the
     * rate code and its unit are set as read from the source.
     */
    private void processCopyDeviceInterface(DeviceInterface sourceDi, DeviceInterface copiedDi) throws ValidationException {
        copiedDi.setAdminState(sourceDi.getAdminState());
        copiedDi.setSpecification(connect(sourceDi.getSpecification()));
        copiedDi.setDescription(sourceDi.getDescription());
        copiedDi.setName(sourceDi.getName());
        copiedDi.setPartition(sourceDi.getPartition());
        copiedDi.setNoSpec(sourceDi.getNoSpec());
        copiedDi.setOwner(sourceDi.getOwner());
        copiedDi.setPermissions(sourceDi.getPermissions());
        copiedDi.setCustomerInterfaceNumber(sourceDi.getCustomerInterfaceNumber());
        copiedDi.setInterfaceNumber(sourceDi.getInterfaceNumber());
        copiedDi.setVendorInterfaceNumber(sourceDi.getVendorInterfaceNumber());
        copiedDi.setRateCode(sourceDi.getRateCode());
        copiedDi.setNominalSpeed(sourceDi.getNominalSpeed());
        copiedDi.setRateCodeNominalBitRate(sourceDi.getRateCodeNominalBitRate());
        copiedDi.setRateCodeNominalBitRateUoM(sourceDi.getRateCodeNominalBitRateUoM());
        
        processCopyCharacteristics((CharacteristicExtensible) sourceDi, (CharacteristicExtensible) copiedDi);
    }
    
    
    /**
     * Copies attributes like processCopyDeviceInterface, but connects rate code and unit, and
     * records pending mappings to the cloned physical connector and ports. Only physical items
     * that eqCopier actually cloned are recorded, so mappings to excluded or uncloned equipment
     * are dropped.
     */
    private void processCloneDeviceInterface(DeviceInterface sourceDi, DeviceInterface copiedDi) throws ValidationException {
    	 PhysicalConnector mappedPC = null;
    	 List<PhysicalPort> mappedPorts = null;
         copiedDi.setAdminState(sourceDi.getAdminState());
         copiedDi.setSpecification(connect(sourceDi.getSpecification()));
         copiedDi.setDescription(sourceDi.getDescription());
         copiedDi.setName(sourceDi.getName());
         copiedDi.setPartition(sourceDi.getPartition());
         copiedDi.setNoSpec(sourceDi.getNoSpec());
         copiedDi.setOwner(sourceDi.getOwner());
         copiedDi.setPermissions(sourceDi.getPermissions());
         copiedDi.setCustomerInterfaceNumber(sourceDi.getCustomerInterfaceNumber());
         copiedDi.setInterfaceNumber(sourceDi.getInterfaceNumber());
         copiedDi.setVendorInterfaceNumber(sourceDi.getVendorInterfaceNumber());
         copiedDi.setRateCode(connect(sourceDi.getRateCode()));
         copiedDi.setNominalSpeed(sourceDi.getNominalSpeed());
         copiedDi.setRateCodeNominalBitRate(sourceDi.getRateCodeNominalBitRate());
         copiedDi.setRateCodeNominalBitRateUoM(connect(sourceDi.getRateCodeNominalBitRateUoM()));
         // At most one connector pair is recorded per interface.
         if(sourceDi.getMappedPhysicalConnector() != null) {
        	 mappedPC = connect(sourceDi.getMappedPhysicalConnector());
        	 if(eqCopier.getPConnectorMap().get(mappedPC) != null) {
        		 pConnectorList.add(connect(eqCopier.getPConnectorMap().get(mappedPC)));
        		 diToConnectorList.add(copiedDi);
        	 }
         }
         // One pair is recorded per cloned port, repeating the interface: ports P1 and P2 both
         // cloned give diToPortList [D', D'] and pPortList [P1', P2'].
         if(sourceDi.getMappedPhysicalPort() != null) {
        	 mappedPorts = sourceDi.getMappedPhysicalPorts();
        	 for(PhysicalPort mp: mappedPorts) {
        		 if(eqCopier.getPPortMap().get(mp) != null) {
        			 pPortList.add(connect(eqCopier.getPPortMap().get(mp)));
        			 diToPortList.add(copiedDi);
        		 }
        	 }
         }
         processCopyCharacteristics((CharacteristicExtensible) sourceDi, (CharacteristicExtensible) copiedDi);
    }
    
    /**
     * Runs the mapper only when both parallel lists have entries; each list pair is passed as a
     * whole.
     */
    private void processCloneDeviceInterfaceMappings() throws ValidationException {
    	LogicalDeviceMapper diMapper = new LogicalDeviceMapper();
    	if(pConnectorList.size() > 0 && diToConnectorList.size() > 0) {
    		diMapper.mapDeviceInterfacesToPhysicalConnectors(diToConnectorList, pConnectorList);
    	}
    	if(pPortList.size() > 0 && diToPortList.size() > 0) {
    		diMapper.mapDeviceInterfacesToPhysicalPorts(diToPortList, pPortList);
    	}
    }
    
    /**
     * Clones the source device's mapped physical devices through eqCopier, which fills its
     * connector and port maps, then creates topology for the copies. Nothing is cloned when the
     * source has none.
     */
    private void processCloneMappedPhysicalDevices(LogicalDevice sourceLd, LogicalDevice copiedLd, String phyDevNamePrefix, String eqNamePrefix, List<String> pmoExcludedList) throws ValidationException {
    	List<PhysicalDevice> sourcePds = sourceLd.getMappedPhysicalDevices(); 
    	List<PhysicalDevice> copiedPds = null;
    	if (sourcePds != null && sourcePds.size() > 0) {
    		copiedPds = eqCopier.clonePhysicalDevices(sourcePds, copiedLd, phyDevNamePrefix, eqNamePrefix, pmoExcludedList);
        }
    	if(copiedPds != null && copiedPds.size() > 0) {
    		// Reversed so that the last returned copy is handed to topology creation first, the
    		// same ordering used for the logical copies.
    		Collections.reverse(copiedPds);
    		List<TopologyObject> topObjects = new ArrayList<TopologyObject>(connect(copiedPds));
    		TopologyMsgHandler.createTopology(topObjects);
    	}
    }
    
    /**
     * Rebuilds interface-bound cross connects between the copied interfaces of one device. Other
     * lifecycle bindings and flow interfaces are not copied.
     */
    private void processCopyCrossConnects(LogicalDevice sourceLd, HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap) throws ValidationException {
        HashSet<CrossConnect> existingSetOfCrossConnects = new HashSet<CrossConnect>();

        // All interfaces of the device are scanned, so cross connects on sub-interfaces are also
        // found.
        Set<DeviceInterface> sourceDiSet = sourceLd.getAllDeviceInterfaces();

        if (Utils.isEmpty(sourceDiSet))
            return;
        
        for (DeviceInterface sourceDi : sourceDiSet) {                 
        	if(sourceDi instanceof FlowInterface) {
        		continue;
        	}
            Set<InterConnection> sourceConnSet = sourceDi.getInterConnections();
            if (sourceConnSet == null)
                continue;
            for (Iterator it = sourceConnSet.iterator(); it.hasNext();) {
                InterConnection iConn = (InterConnection) it.next();
                // A cross connect is reachable from both of its interfaces; collecting into a
                // HashSet keeps one entry per cross connect.
                if ((iConn instanceof CrossConnect) && (iConn.getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND)) {
                    CrossConnect cc = (CrossConnect) iConn;
                    existingSetOfCrossConnects.add(cc);
                }
            }
        }

        if(existingSetOfCrossConnects.isEmpty())
            return;

        ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager();
        
        DeviceInterface diFrom = null;
        DeviceInterface diTo = null;
        ArrayList<DeviceInterface> fromDiList =  new ArrayList<DeviceInterface>();
        ArrayList<DeviceInterface> toDiList =  new ArrayList<DeviceInterface>();
        
        // The lists are reused and cleared, so each createCrossConnects call receives exactly one
        // from/to pair.
        for(CrossConnect cc : existingSetOfCrossConnects) {
            fromDiList.clear();
            toDiList.clear();

            Set<DeviceInterface> diSetForCc = cc.getDeviceInterfaces();  
            // A cross connect must have exactly two interfaces; any other count is reported.
            if(diSetForCc.isEmpty() || diSetForCc.size() != 2) {
                log.validationException("logicaldevice.crossConnectDIsNotCorrect", new IllegalArgumentException(), new Object[] {});
            }
            
            // The first interface in the set's iteration order becomes "from" and the second "to".
            int i = 1;
            for(DeviceInterface di : diSetForCc) {
                if(i == 1) {
                    diFrom = di;
                }
                if(i == 2) {
                    diTo = di;
                }
                if(i > 2)
                    break;
                i++;
            }        
            
            // Both ends must have been copied for this device; an end on an uncopied interface
            // yields null and is reported.
            DeviceInterface newCopyDiFrom = diSourceToCopiedMap.get(diFrom);
            DeviceInterface newCopyDiTo = diSourceToCopiedMap.get(diTo);
            
            if(newCopyDiFrom == null || newCopyDiTo == null) {
                log.validationException("logicaldevice.crossConnectDIsNotCorrect", new IllegalArgumentException(), new Object[] {});
            }
            
            fromDiList.add(newCopyDiFrom);
            toDiList.add(newCopyDiTo);
            
            if (!fromDiList.isEmpty() && !toDiList.isEmpty()) {
                connManager.createCrossConnects(fromDiList, toDiList, InterConnectionLifeCycleBinding.INTERFACE_BOUND);
            }
        }
    }
        
    
    /**
     * Rebuilds hardwired physical jumpers whose two ends are on the same logical device, between
     * the copies of those ends.
     */
    private void processCopyJumpers(LogicalDevice sourceLd, HashMap<DeviceInterface, DeviceInterface> diSourceToCopiedMap) throws ValidationException {
        
        Set<DeviceInterface> sourceDiSet = sourceLd.getAllDeviceInterfaces();
        if (Utils.isEmpty(sourceDiSet))
            return;
        
        // Holds the from/to interfaces of each jumper as consecutive pairs
        Set<DeviceInterface> pjDis = new LinkedHashSet<DeviceInterface>();
        ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager();
        
        // Interfaces without a logical device are skipped.
        for (DeviceInterface sourceDi : sourceDiSet) {
           if(sourceDi.getLogicalDevice() != null) { 
              Set<InterConnection> ics = sourceDi.getInterConnections();
              if(ics == null || ics.size() == 0)
        	    continue;
              
              for (InterConnection iConn : ics) {
        	     if ((iConn instanceof PhysicalJumper)) {
        		   PhysicalJumper pj = (PhysicalJumper)iConn;
        		   
                   // Only HARDWIRED jumpers are copied; other bindings are left out.
                   if (pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {                   
                      DeviceInterface fromDi = null;
                      DeviceInterface toDi = null;
                    
                      // Reads the jumper's two interfaces and orders them so fromDi is the
                      // interface currently being scanned.
                      Iterator<DeviceInterface> it = pj.getDeviceInterfaces().iterator();
                        
                      fromDi = it.next();
                      toDi = null;
                        
                      // If the scanned interface is the second one, the pair is swapped so the
                      // scanned interface still comes first.
                      if(sourceDi.equals(fromDi)){
                        toDi = it.next();
                       }
                      else{
                        toDi = fromDi;
                        fromDi = it.next();
                      }
                        
                      // A jumper seen from its other end is skipped: with a jumper between X and
                      // Y, scanning X adds X then Y, and scanning Y fails on add(Y), so the pair
                      // is not added again.
                      if ((fromDi.getLogicalDevice().equals(toDi.getLogicalDevice()))) {
                         if(pjDis.add(fromDi)) {
                           pjDis.add(toDi);
                         }
                      }
                   }
                 }
              }
           }
        }
                
        // Pairs are only created when the set holds an even count, so every from interface is
        // followed by its to interface.
        if(pjDis.size() > 0 && pjDis.size() % 2 == 0) {
            int i = 0;          
            Iterator<DeviceInterface> ppIt = pjDis.iterator();
            while (i < pjDis.size()) {
                try {
                    // Reads two consecutive entries as one pair and joins the copies of those
                    // interfaces, taken from diSourceToCopiedMap, with a new hardwired jumper.
                    connManager.createPhysicalJumper(diSourceToCopiedMap.get(ppIt.next()), diSourceToCopiedMap.get(ppIt.next()), InterConnectionLifeCycleBinding.HARDWIRED);
                    i += 2;
                } catch(ValidationException ve) {
                    throw ve;
                }
            }
        }
    }
}
