/*
 * Creates new persisted copies of equipment and physical device trees. Each copy carries over
 * ports, connectors, holders, characteristics, hardwired jumpers and its holder, parent or place
 * relationships. Each public entry point validates its inputs, stops when FeedbackProviderImpl
 * reports errors, and then walks every source recursively through the processCopy or processClone
 * methods, which build a copy, persist it with createEntity and recurse into its children. The
 * copy path keeps source names and updates topology for each copy; the clone path applies name
 * prefixes, oid exclusion lists and a given property location, and builds topology once at the
 * end. Clone calls also record source-to-copy pairs for ports and connectors that have a mapped
 * device interface in two instance maps that callers can read afterwards.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.EquipmentDAO;
import oracle.communications.platform.entity.impl.PhysicalDeviceDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Instances carry state between calls: pPortMap and pConnectorMap are filled during clone calls
 * and are not reset by any method of this class other than their setters, so one copier reused for
 * several clones gathers entries from all of them.
 */
public class EquipmentCopier extends EquipmentCopierMover {
	
    /**
     * Maps each source physical port that has a mapped device interface to its clone; both
     * processClonePhysicalPorts overloads fill it, and the copy path never does.
     */
    private HashMap<PhysicalPort, PhysicalPort> pPortMap = new HashMap<PhysicalPort, PhysicalPort>();
    /**
     * Maps each source connector that has a mapped device interface to its clone; both
     * processClonePhysicalConnectors overloads fill it.
     */
    private HashMap<PhysicalConnector, PhysicalConnector> pConnectorMap = new HashMap<PhysicalConnector, PhysicalConnector>();
    
    public EquipmentCopier() {
    }

    /**
     * Copies each source equipment quantity times into contiguous holders starting at targetEqh.
     * Validation first builds one holder list per copy, keyed 1 to n in copy order, and the copy
     * loop then consumes those keys. Returns null, not an empty list, when the quantity check or
     * validation logged errors.
     */
    public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity,
    		EquipmentHolder targetEqh) throws ValidationException {
    	
        // init runs before the empty-list check, so every copyEquipment and cloneEquipment entry
        // point starts with it; the physical device entry points do not call it.
        init();
        
        if (Utils.isEmpty(sourceEqs))
            log.validationException("equipment.equipmentListIsNull",
                     new IllegalArgumentException());
        List<Equipment> copiedEqs = new ArrayList<Equipment>();

        // The connected sources and the attached target replace the arguments, and these returned
        // references are the ones used by validation and copying below.
        sourceEqs = connect(sourceEqs);
        if(targetEqh != null) {
            targetEqh = attach(targetEqh);
        }
        quantity = validateQuantity(quantity);
        // Stops before the slot validation, so a negative quantity never reaches the slot loop.
        if(FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        Map<Integer, List<EquipmentHolder>> eqhMap = validateCopyEquipment(sourceEqs, targetEqh, quantity);
        if(FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // start is the first eqhMap key for the current source. With two sources and quantity 3,
        // the first source uses keys 1 to 3 and the second uses keys 4 to 6, which matches the
        // order in which validateCopyEquipment numbered the holder lists.
        int start = 1;
        for(Equipment sourceEq : sourceEqs) {
            copiedEqs.addAll(processCopyEquipment(sourceEq, eqhMap, start, quantity));
            start += quantity;
        }

        return copiedEqs;
    }

    /**
     * Copies each source quantity times as child equipment of targetEq, with no positions because
     * no source relationship is passed. Unlike the holder variant, errors give an empty list
     * rather than null.
     */
    public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity,
    		Equipment targetEq) throws ValidationException {
    	
        init();
        
        if (Utils.isEmpty(sourceEqs))
            log.validationException("equipment.equipmentListIsNull",
                     new IllegalArgumentException());
        List<Equipment> copiedEqs = new ArrayList<Equipment>();

        sourceEqs = attach(sourceEqs);
        if(targetEq != null) {
            targetEq = attach(targetEq);
        }
        quantity = validateQuantity(quantity);
        validateCopyEquipment(sourceEqs, targetEq);
        if(FeedbackProviderImpl.hasErrors()) {
            return copiedEqs;
        }

        // Sources are copied one after another, so the result lists all copies of the first source
        // before any copy of the second.
        for(Equipment sourceEq : sourceEqs) {
            copiedEqs.addAll(processCopyEquipment(sourceEq, targetEq, quantity));
        }     

        return copiedEqs;
    }

    /**
     * Copies each source quantity times with no target holder, parent or place, so the only
     * relationships a copy gets are to the holders and children copied beneath it. Every source is
     * validated before any copy is made, and errors give an empty list.
     */
    public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity)
            throws ValidationException {
    	
        init();
        
        if (Utils.isEmpty(sourceEqs))
            log.validationException("equipment.equipmentListIsNull",
                     new IllegalArgumentException());
        List<Equipment> copiedEqs = new ArrayList<Equipment>();
        sourceEqs = connect(sourceEqs);
       	quantity = validateQuantity(quantity);
       	for(Equipment sourceEq: sourceEqs) {
            validateCopyEquipment(sourceEq);
       	}
       	if(FeedbackProviderImpl.hasErrors()) {
       		return copiedEqs;
       	}
       	for(Equipment sourceEq: sourceEqs) {
            copiedEqs.addAll(processCopyEquipment(sourceEq, quantity));
       	}
        return copiedEqs;
    }
    
    /**
     * Clone the rootEquipment or collection of equipments passed from source to destination along with all its child equipments. 
     * 
     * @param sourceEqs
     * @param eqNamePrefix
     * @param pl
     * @param excludedList, whose dependent equipment/ports/connectors need to be excluded from cloning
     * @return List<Equipment>
     * @throws ValidationException
     */
    public List<Equipment> cloneEquipment(Collection<Equipment> sourceEqs, String eqNamePrefix, PropertyLocation pl, List<String> excludedList)
            throws ValidationException {
    	
        init();
        
        if (Utils.isEmpty(sourceEqs))
            log.validationException("equipment.equipmentListIsNull",
                     new IllegalArgumentException());
        List<Equipment> copiedEqs = new ArrayList<Equipment>();
        /* Get the copied internal equipments associated with Physical device, so that next level of copy can be started with internal equipments as source equipments */
        List<Equipment> pdAssociatedEqs = new ArrayList<Equipment>();
        List<Equipment> currentEqSet = null;
        // All sources are validated before any clone is made, so a single missing source prevents
        // all cloning.
        sourceEqs = connect(sourceEqs);
       	for(Equipment sourceEq: sourceEqs) {
            validateCopyEquipment(sourceEq);
       	}
       	if(FeedbackProviderImpl.hasErrors()) {
       		return copiedEqs;
       	}
       	for(Equipment sourceEq: sourceEqs) {
       		// processCloneEquipment returns the clones made beneath a source in the order they
       		// were finished, with the clone of the source itself last. The last entry is therefore
       		// the top-level clone returned to the caller, and an excluded source yields an empty
       		// list and is skipped.
       		currentEqSet = new ArrayList<Equipment>(processCloneEquipment(sourceEq, null, null, null, eqNamePrefix, pl, excludedList));
       		if(currentEqSet.size() > 0) {
                pdAssociatedEqs.add(currentEqSet.get(currentEqSet.size()-1));
                copiedEqs.addAll(currentEqSet);
       		}
       	}
       	
       	// Reversing puts each clone ahead of the clones created beneath it; the reversed list is
       	// then connected and handed to createTopology in a single call, whereas the copy path
       	// updates topology once per equipment.
       	if(copiedEqs.size() > 0)  {
       		Collections.reverse(copiedEqs);
       		List<TopologyObject> topObjects = new ArrayList<TopologyObject>(connect(copiedEqs));
       		TopologyMsgHandler.createTopology(topObjects);
       	}
        // Only the top-level clones are returned, one for each source that was not excluded;
        // copiedEqs also holds the descendants and is used only to build topology.
        return pdAssociatedEqs;
    }


    /**
     * Clones each physical device tree. Only the top-level clone is mapped to copiedLd, and every
     * tree takes its property location from copiedLd, so copiedLd must be non-null. Errors give an
     * empty list; otherwise the result holds every clone, each tree in post-order with its root
     * last.
     */
    public List<PhysicalDevice> clonePhysicalDevices(Collection<PhysicalDevice> sourcePds, LogicalDevice copiedLd,
    		                                                               String phyDevNamePrefix, String eqNamePrefix, List<String> pmoExcludedList)
            throws ValidationException {
        List<PhysicalDevice> pdList = null;
        if(!Utils.isEmpty(sourcePds)) {
            pdList = new ArrayList<PhysicalDevice>(connect(sourcePds));
        }
        validateCopyPhysicalDevices(pdList);
        if(FeedbackProviderImpl.hasErrors()) {
            return new ArrayList<PhysicalDevice>();
        }

        List<PhysicalDevice> cpPdList = new ArrayList<PhysicalDevice>(pdList.size());
        for(PhysicalDevice sourcePd : pdList) {
            // targetPd is null and relateToParent is false here, so top-level clones get no parent
            // device relationship; only their descendants are related to their cloned parents.
            cpPdList.addAll(processClonePhysicalDevice(sourcePd, copiedLd, null, false, phyDevNamePrefix, eqNamePrefix,connect(copiedLd.getPropertyLocation()), pmoExcludedList));
        }
        return cpPdList;
    }

    /**
     * Copies each source quantity times and associates every copy with targetPlace; returns null
     * when the quantity or place validation logged errors.
     */
    public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity,
    		GeographicPlace targetPlace) throws ValidationException {
    	
        init();
        
        if (Utils.isEmpty(sourceEqs))
            log.validationException("equipment.equipmentListIsNull", new IllegalArgumentException());
        List<Equipment> copiedEqs = new ArrayList<Equipment>();

        sourceEqs = connect(sourceEqs);
        if(targetPlace != null) {
            targetPlace = attach(targetPlace);
        }
        quantity = validateQuantity(quantity);
        // The quantity is checked first, so a negative quantity ends the call before the place is
        // validated.
        if(FeedbackProviderImpl.hasErrors())
        	return null;

        validateCopyEquipment(sourceEqs, targetPlace);
        if(FeedbackProviderImpl.hasErrors())
            return null;

        for(Equipment sourceEq : sourceEqs) {
            copiedEqs.addAll(processCopyEquipment(sourceEq, targetPlace, quantity));            
        }     

        return copiedEqs;
    }
    
    /**
     * Single-source check shared by the no-target, equipment-target and clone paths; it only
     * confirms that the equipment exists.
     */
    private void validateCopyEquipment(Equipment sourceEq) throws ValidationException {
   		validateEquipmentExists(sourceEq);
    }


    /*
     * Each source equipment must have contiguous slots/packages available
     */
    private Map<Integer, List<EquipmentHolder>> validateCopyEquipment(
    		Collection<Equipment> sourceEqs, EquipmentHolder targetEqh, int quantity)
            throws ValidationException {
        // The holder and every source are checked before any slot lookup, and the method returns
        // null on a logged error; the caller detects the failure through its own hasErrors check.
        validateEquipmentHolderExists(targetEqh);
        for(Equipment sourceEq : sourceEqs){
	        validateEquipmentExists(sourceEq);
        }
        if(FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        if(!validateStartingEquipmentHolder(targetEqh)) {
            return null;
        }

        // LinkedHashMap keeps the keys in insertion order. Keys run from 1 to the number of
        // sources times quantity: two sources with quantity 2 give keys 1 to 4, where keys 1 and 2
        // belong to the first source.
        Map<Integer, List<EquipmentHolder>> eqhMap = new LinkedHashMap<Integer, List<EquipmentHolder>>();
        boolean first = true;
        int key = 1;
        for (Equipment sourceEq : sourceEqs) {
            for(int i=1; i<=quantity; i++) {
		        // getContiguousSlots is called again for every single copy, and the list it
		        // returns becomes the holders for that copy.
		        List<EquipmentHolder> slotList = getContiguousSlots(sourceEq);
		        if(FeedbackProviderImpl.hasErrors()) {
		            return null;
		        }
		        // Only the first list is anchored: it must begin at targetEqh. Otherwise an error
		        // naming the target's equipment and holder is logged and the map built so far is
		        // returned, and that map is still empty at this point.
		        if(first && !slotList.iterator().next().equals(targetEqh)) {
		            log.validationError("equipment.contiguousHoldersUnavailable",
		                                new Object[] {targetEqh.getEquipment().getDisplayInfo(),
		                                              targetEqh.getDisplayInfo()});
		            return eqhMap;
		        }
		        // first is true only for the very first holder list across all sources and copies,
		        // and validateHeldBy receives it as its third argument.
		        validateHeldBy(slotList, sourceEq, first);
		        first = false;
		        eqhMap.put(key, slotList);
		        key++;
	        }
        }        
        return eqhMap;
    }

    /**
     * Checks that every source exists and then checks the target place; the caller tests hasErrors
     * afterwards.
     */
    private void validateCopyEquipment(Collection<Equipment> sourceEqs, GeographicPlace targetPlace)
            throws ValidationException {
    	for(Equipment sourceEq : sourceEqs) {
	    	validateEquipmentExists(sourceEq);
    	}
        validatePlace(targetPlace);
    }

    /**
     * Validates each source and then the target. The blocked check and the held-by checks run only
     * when no error has been logged so far, and validateHeldBy receives false for every source.
     */
    private void validateCopyEquipment(Collection<Equipment> sourceEqs, Equipment targetEq)
    		throws ValidationException {
        for(Equipment sourceEq : sourceEqs) {
            validateCopyEquipment(sourceEq);
        }
        validateEquipmentExists(targetEq);
        if(FeedbackProviderImpl.hasErrors()) {
            return;
        }
        if(isBlocked(targetEq)) {
            log.validationError("equipment.isBlocked",
                                new Object[] {targetEq.getDisplayInfo()});
        }

        for(Equipment sourceEq : sourceEqs) {
            validateHeldBy(targetEq, sourceEq, false);
        }
    }

    /**
     * Each pass makes an independent deep copy of sourceEq with no holders, parent or source
     * relationship.
     */
    private List<Equipment> processCopyEquipment(Equipment sourceEq, int quantity)
            throws ValidationException {        
        List<Equipment> copiedList = new ArrayList<Equipment>();
        for (int i = 0; i < quantity; i++) {
            Equipment copiedEq = processCopyEquipment(sourceEq, (List<EquipmentHolder>)null,
                                                      (Equipment)null, (EquipmentEquipmentRel)null);
            copiedList.add(copiedEq);
        }
        return copiedList;
    }

    private List<Equipment> processCopyEquipment(Equipment sourceEq, Equipment targetEq, int quantity)
            throws ValidationException {        
        List<Equipment> copiedList = new ArrayList<Equipment>();
        for (int i = 0; i < quantity; i++) {
            Equipment copiedEq = processCopyEquipment(sourceEq, (List<EquipmentHolder>)null,
                                                      targetEq, (EquipmentEquipmentRel)null);
            copiedList.add(copiedEq);
        }
        return copiedList;
    }

	/**
	 * Core copy routine. It builds a new equipment from the source attributes, persists it, and
	 * copies ports with their hardwired jumpers, connectors and holders; held equipment is copied
	 * recursively. It then relates the copy to the target holders or parent, recurses into child
	 * equipment and finally updates topology for this copy. Each nested call updates topology for
	 * its own copy, so a tree of n equipment makes n updateTopology calls.
	 */
	private Equipment processCopyEquipment(Equipment sourceEq, List<EquipmentHolder> targetEqhList,
			Equipment targetEq, EquipmentEquipmentRel sourceRel)
			throws ValidationException {
        Equipment copiedEq = getEquipmentManager().makeEquipment();
        copiedEq.setSpecification(sourceEq.getSpecification());
		// The id comes from the entity id generator when a specification exists and does not
		// require manual ids. Otherwise it is the source id, a dash and the next sequence value,
		// so source id X with sequence value 7 gives X-7.
		if (copiedEq != null && Utils.isEmpty(copiedEq.getId()) && copiedEq.getSpecification()!= null && !copiedEq.getSpecification().getEnterIdManually()) {
			EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
			copiedEq.setId(idGenerator.getId(copiedEq));
		}
		else {
			copiedEq.setId(sourceEq.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
		}
        // Runs before anything is persisted: an equipment that already has this id logs an error
        // and throws, which ends the whole copy.
        validateEquipmentID(copiedEq);
        copiedEq.setName(sourceEq.getName());
        copiedEq.setDescription(sourceEq.getDescription());
        copiedEq.setNoSpec(sourceEq.getNoSpec());
        copiedEq.setType(sourceEq.getType());
        copiedEq.setPartition(sourceEq.getPartition());
        copiedEq.setNativeEMSName(sourceEq.getNativeEMSName());
        copiedEq.setOwner(sourceEq.getOwner());
        copiedEq.setPermissions(sourceEq.getPermissions());
        copiedEq.setAdminState(sourceEq.getAdminState());
        // Property location and network location code are taken over unchanged, so copies stay at
        // the source's location.
        copiedEq.setPropertyLocation(sourceEq.getPropertyLocation());
        copiedEq.setNetworkLocationCode(sourceEq.getNetworkLocationCode());
        copiedEq.setIsRootElement(sourceEq.getIsRootElement());
        copiedEq.setSerialNumber(sourceEq.getSerialNumber());
        processCopyCharacteristics((CharacteristicExtensible)sourceEq, (CharacteristicExtensible)copiedEq);
        
        // The instance returned by createEntity replaces the one built above, and every port,
        // holder and relationship below attaches to it.
        copiedEq = createEntity(copiedEq, ResourceAction.DUMMY_ACTION, null);
        createAutoGeneratedRolesForCopy(sourceEq, copiedEq);

        // These steps run before the copy is linked to its target, so held equipment is created
        // while this copy is not yet related to its own holder or parent.
        processCopyPhysicalPorts(sourceEq, copiedEq);
        processCopyPhysicalConnectors(sourceEq, copiedEq);
        processCopyEquipmentHolders(sourceEq, copiedEq);

        if(!Utils.isEmpty(targetEqhList)) {
	        for (EquipmentHolder targetEqh : targetEqhList) {
	        	// One relationship is made per holder, so a copy that spans two contiguous holders
	        	// is related to both.
	        	EquipmentHolderEquipmentRel rel = createEntity(makeEntity(EquipmentHolderEquipmentRel.class));
	            rel.setEquipment(copiedEq);
	            rel.setEquipmentHolder(targetEqh);
	        }
        }

        if(targetEq != null) {        	
	        // The X and Y positions come from sourceRel only when a child is copied through its
	        // source relationship; top-level copies placed under a target equipment get no
	        // positions.
	        EquipmentEquipmentRel rel = createEntity(makeEntity(EquipmentEquipmentRel.class));
	            rel.setChildEquipment(copiedEq);
	            rel.setParentEquipment(targetEq);
	        /* take over the positions of the source relationship, if there is one */
	        if(sourceRel != null) {
	        	rel.setPositionX(sourceRel.getPositionX());
	        	rel.setPositionY(sourceRel.getPositionY());
	        }
        }

        // Each child is copied with this copy as its parent and with its own source relationship,
        // which carries its position over.
        if(!Utils.isEmpty(sourceEq.getChildEquipment())) {
	        for(EquipmentEquipmentRel srcRel : sourceEq.getChildEquipment()) {
	            processCopyEquipment(srcRel.getChildEquipment(), (List<EquipmentHolder>)null, copiedEq,
	            		             srcRel);
	        }
        }
        
        /* update the topology as everything is processed */
		List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		topObjects.add(copiedEq);
		TopologyMsgHandler.updateTopology(topObjects);
    	
		return copiedEq;
	}

    
    /**
     * Clone the equipment with its ports, connectors, holders and child equipments.
     * 
     * @param sourceEq
     * @param targetEqhList
     * @param targetEq
     * @param sourceRel
     * @param eqNamePrefix
     * @param pl
     * @param excludedList
     * @return List<Equipment>
     * @throws ValidationException
     */
    private List<Equipment> processCloneEquipment(Equipment sourceEq, List<EquipmentHolder> targetEqhList,
    		Equipment targetEq, EquipmentEquipmentRel sourceRel, String eqNamePrefix,
    		PropertyLocation pl, List<String> excludedList) throws ValidationException {
    	
		// Clone variant of the core copy. It returns every equipment cloned beneath sourceEq in
		// completion order, with the clone of sourceEq last, and it does not update topology
		// itself. A source whose oid is in excludedList is not cloned and yields an empty list, so
		// its holders and children are skipped as well.
		List<Equipment> copiedEqs = new ArrayList<Equipment>();
    	if(excludedList != null && excludedList.contains(sourceEq.getOid()))
    		return copiedEqs;
    	
        Equipment copiedEq = getEquipmentManager().makeEquipment();
        copiedEq.setSpecification(sourceEq.getSpecification());
		if (copiedEq != null && Utils.isEmpty(copiedEq.getId()) && copiedEq.getSpecification()!= null && !copiedEq.getSpecification().getEnterIdManually()) {
			EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
			copiedEq.setId(idGenerator.getId(copiedEq));
		}
		else {
			copiedEq.setId(sourceEq.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
		}
		
        validateEquipmentID(copiedEq);
        // With a prefix, the name becomes the prefix, an underscore and the source name: prefix P
        // with name Card gives P_Card. A source without a name uses the new id in its place.
        if(eqNamePrefix!=null && !eqNamePrefix.isEmpty())
            copiedEq.setName(eqNamePrefix + "_" + (sourceEq.getName()!=null?sourceEq.getName():copiedEq.getId()));
        else
            copiedEq.setName(sourceEq.getName());
        copiedEq.setDescription(sourceEq.getDescription());
        copiedEq.setNoSpec(sourceEq.getNoSpec());
        copiedEq.setType(sourceEq.getType());
        copiedEq.setPartition(sourceEq.getPartition());
        copiedEq.setNativeEMSName(sourceEq.getNativeEMSName());
        copiedEq.setOwner(sourceEq.getOwner());
        copiedEq.setPermissions(sourceEq.getPermissions());
        copiedEq.setAdminState(sourceEq.getAdminState());
        copiedEq.setPropertyLocation(sourceEq.getPropertyLocation());
        copiedEq.setNetworkLocationCode(sourceEq.getNetworkLocationCode());
        copiedEq.setIsRootElement(sourceEq.getIsRootElement());
        copiedEq.setSerialNumber(sourceEq.getSerialNumber());
        processCopyCharacteristics((CharacteristicExtensible)sourceEq, (CharacteristicExtensible)copiedEq);
 
        copiedEq = createEntity(copiedEq, ResourceAction.DUMMY_ACTION, null);
        // After persisting, the given property location overrides the one copied from the source,
        // together with its network location code.
        processAssignPropertyLocation(copiedEq, pl);

        // Cloned ports and connectors that have a mapped device interface are recorded in pPortMap
        // and pConnectorMap.
        processClonePhysicalPorts(sourceEq, copiedEq);
        processClonePhysicalConnectors(sourceEq, copiedEq);
        // Clones of held equipment come before this clone in the returned list.
        copiedEqs.addAll(processCloneEquipmentHolders(sourceEq, copiedEq, eqNamePrefix, pl, excludedList));
        

        if(!Utils.isEmpty(targetEqhList)) {
	        for (EquipmentHolder targetEqh : targetEqhList) {
	        	EquipmentHolderEquipmentRel rel = createEntity(makeEntity(EquipmentHolderEquipmentRel.class));
	            rel.setEquipment(copiedEq);
	            rel.setEquipmentHolder(targetEqh);
	        }
        }

        if(targetEq != null) {        	
	        EquipmentEquipmentRel rel = createEntity(makeEntity(EquipmentEquipmentRel.class));
            rel.setChildEquipment(copiedEq);
            rel.setParentEquipment(targetEq);
	        /* take over the positions of the source relationship, if there is one */
	        if(sourceRel != null) {
	        	rel.setPositionX(sourceRel.getPositionX());
	        	rel.setPositionY(sourceRel.getPositionY());
	        }
        }
        
        if(!Utils.isEmpty(sourceEq.getChildEquipment())) {
	        for(EquipmentEquipmentRel srcRel : sourceEq.getChildEquipment()) {
	        	// Children receive excludedList, so excluded children are left out together with
	        	// their subtrees.
	        	copiedEqs.addAll(processCloneEquipment(srcRel.getChildEquipment(), (List<EquipmentHolder>)null, copiedEq,
	            		             srcRel, eqNamePrefix, pl, excludedList));
	        }
        }
        
        // Added last so that callers can take the final entry as the clone of sourceEq.
        copiedEqs.add(copiedEq);                
		return copiedEqs;
	}


	
	/**
	 * Consumes the holder lists for keys start to start+quantity-1 from the map built during
	 * validation. For example, start 4 with quantity 3 uses keys 4, 5 and 6, one holder list per
	 * copy.
	 */
	private List<Equipment> processCopyEquipment(Equipment sourceEq, Map<Integer,List<EquipmentHolder>> slotMap,
			int start, int quantity) throws ValidationException {
		List<Equipment> copiedEq = new ArrayList<Equipment>(quantity);
		for(int i=start; i<start+quantity; i++) {
			copiedEq.add(processCopyEquipment(sourceEq, slotMap.get(i), (Equipment)null,
					                          (EquipmentEquipmentRel)null));
		}
		return copiedEq;
	}

	/**
	 * Each copy is made without any holder or parent and is then associated with targetPlace.
	 */
	private List<Equipment> processCopyEquipment(Equipment sourceEq, GeographicPlace targetPlace,
			int quantity) throws ValidationException {
		List<Equipment> copiedEqList = new ArrayList<Equipment>(quantity);
		for(int i=0; i<quantity; i++) {
			Equipment copiedEq = processCopyEquipment(sourceEq, (List<EquipmentHolder>)null, (Equipment)null,
					                                  (EquipmentEquipmentRel)null);
		    processAssociateToPlace(copiedEq, targetPlace);
		    copiedEqList.add(copiedEq);		
		}
		return copiedEqList;
	}

	/**
	 * Copies every port onto copiedEq and keeps the source-to-copy pairs in a local map, which
	 * processCopyJumpers needs to find the copies of both jumper ends.
	 */
	private void processCopyPhysicalPorts(Equipment sourceEq, Equipment copiedEq) {
		if(Utils.isEmpty(sourceEq.getPhysicalPorts())) {
			return;
		}
		Map<PhysicalPort, PhysicalPort> ppMap = new HashMap<PhysicalPort, PhysicalPort>();

		for(PhysicalPort pp : sourceEq.getPhysicalPorts()) {
		    PhysicalPort copiedPp = getEquipmentManager().makePhysicalPort();
			copiedPp.setId(getSequenceGenerator().nextId(copiedEq, copiedEq.getPhysicalPorts()));
			copiedPp.setEquipment(copiedEq); 
			processCopyPhysicalPort(pp, copiedPp);			
			ppMap.put(pp, copiedPp);
		}

		//associate jumper and create the collection of jumpered pin to the new jumper
		processCopyJumpers(sourceEq.getPhysicalPorts(), ppMap);
		return;
	}
	
	/**
	 * Same as the copy variant, but ports with a mapped device interface are also recorded in
	 * pPortMap.
	 */
	private void processClonePhysicalPorts(Equipment sourceEq, Equipment copiedEq) {
		if(Utils.isEmpty(sourceEq.getPhysicalPorts())) {
			return;
		}
		Map<PhysicalPort, PhysicalPort> ppMap = new HashMap<PhysicalPort, PhysicalPort>();

		for(PhysicalPort pp : sourceEq.getPhysicalPorts()) {
		    PhysicalPort copiedPp = getEquipmentManager().makePhysicalPort();
			copiedPp.setId(getSequenceGenerator().nextId(copiedEq, copiedEq.getPhysicalPorts()));
			copiedPp.setEquipment(copiedEq);
			if(pp.getMappedDeviceInterface() != null)
			   pPortMap.put(pp, copiedPp);
			processCopyPhysicalPort(pp, copiedPp);
			ppMap.put(pp, copiedPp);
		}

		//associate jumper and create the collection of jumpered pin to the new jumper
		processCopyJumpers(sourceEq.getPhysicalPorts(), ppMap);
		return;
	}

	/**
	 * Physical device counterpart used by the clone path. Ports are attached to copiedPd and
	 * recorded in pPortMap the same way, and hardwired jumpers are recreated among the copies.
	 */
	public void processClonePhysicalPorts(PhysicalDevice sourcePd, PhysicalDevice copiedPd) {
		if(Utils.isEmpty(sourcePd.getPhysicalPorts())) {
			return;
		}
		Map<PhysicalPort, PhysicalPort> ppMap = new HashMap<PhysicalPort, PhysicalPort>();

		for(PhysicalPort pp : sourcePd.getPhysicalPorts()) {
		    PhysicalPort copiedPp = getEquipmentManager().makePhysicalPort();
			copiedPp.setId(getSequenceGenerator().nextId(copiedPd, copiedPd.getPhysicalPorts()));
			copiedPp.setPhysicalDevice(copiedPd);
			if(pp.getMappedDeviceInterface() != null)
				pPortMap.put(pp, copiedPp);
			processCopyPhysicalPort(pp, copiedPp);			
			ppMap.put(pp, copiedPp);
		}

		//associate jumper and create the collection of jumpered pin to the new jumper
		processCopyJumpers(sourcePd.getPhysicalPorts(), ppMap);
		return;
	}

	/**
	 * Recreates hardwired jumpers among copied ports. It first gathers each jumpered source port
	 * and its partner as a pair in pjPps, then creates one jumper per pair between the copies
	 * found in ppsMap. A pair is kept only when both ends lie on the same device or the same
	 * equipment, since ppsMap holds copies of the given ports only.
	 */
	private void processCopyJumpers(List<PhysicalPort> sourcePps,
			Map<PhysicalPort, PhysicalPort> ppsMap) {
		if(Utils.isEmpty(sourcePps)) {
			return;
		}
		// Insertion order matters: each pair is stored as two consecutive entries, and the
		// creation loop below reads them two at a time.
		Set<PhysicalPort> pjPps = new LinkedHashSet<PhysicalPort>(); 
		//Connect and create jumper for the new ports which have jumpers for source ports
		ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager();
		//assume either both ends are from pd or eq
		boolean isPD = false;
		boolean isEq = false;
		for(PhysicalPort sourcePp : sourcePps) {
			PhysicalJumperPhysicalPortRel pjRel = sourcePp.getPhysicalJumper();
			PhysicalJumper pj = null;
			if(pjRel == null) {
				continue;
			}
			pj = pjRel.getPhysicalJumper();
			// isPD and isEq are set again for each port from its own owner, and they choose which
			// owner comparison the check below applies.
			if(sourcePp.getPhysicalDevice() != null) {
				isPD = true; isEq = false;
			}
			else if(sourcePp.getEquipment() != null) {
				isPD = false; isEq = true;
			}
			
			//connect only the hardwired pins
			if(pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
		    	// The jumper's port collection is read as its two ends: whichever entry is the
		    	// current source port becomes fromPp, and the other becomes toPp.
		    	Iterator<PhysicalJumperPhysicalPortRel> it = pj.getPhysicalPorts().iterator();
		    	//source pin may be either on first or second entry of the collection
		    	PhysicalPort fromPp = it.next().getPhysicalPort();
		    	PhysicalPort toPp = null;
		    	if(sourcePp.equals(fromPp)) {
		    		toPp = it.next().getPhysicalPort();
		    	}
		    	else {
		    		toPp = fromPp;
		    		fromPp = it.next().getPhysicalPort();
		    	}

				if((isPD && fromPp.getPhysicalDevice().equals(toPp.getPhysicalDevice()))
						||
						(isEq && fromPp.getEquipment().equals(toPp.getEquipment()))) {
				// add returns false when fromPp is already in the set, which happens when the
				// partner was processed first and stored this port as its toPp. A jumper between A
				// and B therefore yields the entries A and B once, not A, B, B, A.
				if(pjPps.add(fromPp))
					pjPps.add(toPp); 
				}
			}
		}
		// Pairs are read two at a time, so creation runs only when the count is even; ports A, B,
		// C and D forming two jumpers give a jumper from A to B and one from C to D.
		if(pjPps.size() > 0 && pjPps.size()%2 == 0) {
			Iterator<PhysicalPort> ppIt = pjPps.iterator();
			// Each pass consumes two iterator entries, so advancing i by 2 keeps the index in step
			// with the iterator.
			for(int i=0; i < pjPps.size(); i+=2) {
			    try {
					connManager.createPhysicalJumper(ppsMap.get(ppIt.next()), ppsMap.get(ppIt.next()),
                                                         InterConnectionLifeCycleBinding.HARDWIRED);
				} catch (ValidationException e) {
					// a pair that cannot be jumpered is skipped
					continue;
				}				
			}
		}		
	}

	private void processCopyPhysicalPort(PhysicalPort sourcePp, PhysicalPort copiedPp) {
		copiedPp.setName(sourcePp.getName());
		copiedPp.setDescription(sourcePp.getDescription());
		copiedPp.setNoSpec(sourcePp.getNoSpec());
		copiedPp.setPortNumber(sourcePp.getPortNumber());
		copiedPp.setVendorPortName(sourcePp.getVendorPortName());
		copiedPp.setNativeEMSName(sourcePp.getNativeEMSName());
		copiedPp.setCustomerPortName(sourcePp.getCustomerPortName());
		copiedPp.setSpecification(sourcePp.getSpecification());
        copiedPp.setPartition(sourcePp.getPartition());
		copiedPp.setOwner(sourcePp.getOwner());
		copiedPp.setPermissions(sourcePp.getPermissions());
		copiedPp.setAdminState(sourcePp.getAdminState());
		processCopyCharacteristics((CharacteristicExtensible)sourcePp, (CharacteristicExtensible)copiedPp);
		createEntity(copiedPp, ResourceAction.DUMMY_ACTION, null);
        createAutoGeneratedRolesForCopy(sourcePp, copiedPp);
	}

	/**
	 * Sets the location and, through the EquipmentDAO cast, the network location code taken from
	 * the given property location; it does nothing when Utils.checkNull reports either argument as
	 * null. The cast throws ClassCastException if eq is not an EquipmentDAO.
	 */
	protected void processAssignPropertyLocation(Equipment eq,
			PropertyLocation propertyLocation) throws ValidationException {
		if (!Utils.checkNull(eq) && !Utils.checkNull(propertyLocation)) {
			eq.setPropertyLocation(propertyLocation);
			((EquipmentDAO)eq).setNetworkLocationCode(propertyLocation.getNetworkLocationCode());
		}
	}
	
	/**
	 * Physical device counterpart; here the cast requires a PhysicalDeviceDAO.
	 */
	protected void processAssignPropertyLocation(PhysicalDevice pd,
			PropertyLocation propertyLocation) throws ValidationException {
		if (!Utils.checkNull(pd) && !Utils.checkNull(propertyLocation)) {
			pd.setPropertyLocation(propertyLocation);
			((PhysicalDeviceDAO)pd).setNetworkLocationCode(propertyLocation.getNetworkLocationCode());
		}
	}
	
	
	/**
	 * CharacteristicHelper is not called when the source has no characteristics.
	 */
	private void processCopyCharacteristics(CharacteristicExtensible source,
			CharacteristicExtensible target) {
		if(Utils.isEmpty(source.getCharacteristics())) {
			return;
		}
		CharacteristicHelper.copyCharacteristics(source, target);
	}

	/**
	 * Copies each connector onto copiedEq; connectors have no jumper step.
	 */
	private void processCopyPhysicalConnectors(Equipment sourceEq, Equipment copiedEq) {
		if(Utils.isEmpty(sourceEq.getPhysicalConnectors())) {
			return;
		}
		for(PhysicalConnector pc : sourceEq.getPhysicalConnectors()) {
			PhysicalConnector copiedPc = getEquipmentManager().makePhysicalConnector();
			copiedPc.setId(getSequenceGenerator().nextId(copiedEq, copiedEq.getPhysicalConnectors()));
			copiedPc.setEquipment(copiedEq);
			processCopyPhysicalConnector(pc, copiedPc);
		}
		return;
	}
	
	/**
	 * Clone variant that also records connectors with a mapped device interface in pConnectorMap.
	 */
	private void processClonePhysicalConnectors(Equipment sourceEq, Equipment copiedEq) {
		if(Utils.isEmpty(sourceEq.getPhysicalConnectors())) {
			return;
		}
		for(PhysicalConnector pc : sourceEq.getPhysicalConnectors()) {
			PhysicalConnector copiedPc = getEquipmentManager().makePhysicalConnector();
			copiedPc.setId(getSequenceGenerator().nextId(copiedEq, copiedEq.getPhysicalConnectors()));
			copiedPc.setEquipment(copiedEq);
			if(pc.getMappedDeviceInterface() != null)
				pConnectorMap.put(pc, copiedPc);
			processCopyPhysicalConnector(pc, copiedPc);
		}
		return;
	}

	/**
	 * Physical device counterpart used by processClonePhysicalDevice.
	 */
	private void processClonePhysicalConnectors(PhysicalDevice sourcePd, PhysicalDevice copiedPd) {
		if(Utils.isEmpty(sourcePd.getPhysicalConnectors())) {
			return;
		}
		for(PhysicalConnector pc : sourcePd.getPhysicalConnectors()) {
			PhysicalConnector copiedPc = getEquipmentManager().makePhysicalConnector();
			copiedPc.setId(getSequenceGenerator().nextId(copiedPd, copiedPd.getPhysicalConnectors()));
			copiedPc.setPhysicalDevice(copiedPd);
			if(pc.getMappedDeviceInterface() != null)
				pConnectorMap.put(pc, copiedPc);
			processCopyPhysicalConnector(pc, copiedPc);
		}		
		return;
	}

	/**
	 * As with ports, the caller sets the id and owner before this runs.
	 */
	private void processCopyPhysicalConnector(PhysicalConnector sourcePc,
			PhysicalConnector copiedPc) {
		copiedPc.setName(sourcePc.getName());
		copiedPc.setDescription(sourcePc.getDescription());
		copiedPc.setNoSpec(sourcePc.getNoSpec());
		copiedPc.setSpecification(sourcePc.getSpecification());
        copiedPc.setPartition(sourcePc.getPartition());
		copiedPc.setOwner(sourcePc.getOwner());
		copiedPc.setNativeEMSName(sourcePc.getNativeEMSName());
		copiedPc.setPermissions(sourcePc.getPermissions());
		copiedPc.setAdminState(sourcePc.getAdminState());
		processCopyCharacteristics((CharacteristicExtensible)sourcePc, (CharacteristicExtensible)copiedPc);		
		createEntity(copiedPc, ResourceAction.DUMMY_ACTION, null);
        createAutoGeneratedRolesForCopy(sourcePc, copiedPc);
	}

	/**
	 * Copies each holder onto copiedEq and copies the equipment it holds into the copied holder.
	 * Equipment that spans several holders is copied only once: eqSet records sources already
	 * copied, and later holders of the same source are linked to copiedHeldEq. copiedHeldEq is the
	 * copy made most recently, so the link is right only when the holders of one equipment come
	 * one after another in the source's holder order.
	 */
	private void processCopyEquipmentHolders(Equipment sourceEq, Equipment copiedEq)
			throws ValidationException {
		if(Utils.isEmpty(sourceEq.getEquipmentHolders())) {
			return;
		}
		Set<Equipment> eqSet = new HashSet<Equipment>();
		Equipment copiedHeldEq = null;
		for(EquipmentHolder eqh : sourceEq.getEquipmentHolders()) {
			EquipmentHolder copiedEqh = getEquipmentManager().makeEquipmentHolder();
			copiedEqh.setId(getSequenceGenerator().nextId(copiedEq, copiedEq.getEquipmentHolders()));
			copiedEqh.setEquipment(copiedEq);
			processCopyEquipmentHolderCommon(eqh, copiedEqh);
			// Empty holders are copied without any held equipment.
			if(eqh.getChildEquipment() != null) {
				EquipmentHolderEquipmentRel eqRel = eqh.getChildEquipment();
				if(eqSet.add(eqRel.getEquipment())) {
					List<EquipmentHolder> eqhList = new ArrayList<EquipmentHolder>();
					eqhList.add(copiedEqh);
					copiedHeldEq = processCopyEquipment(eqRel.getEquipment(), eqhList,
							                             (Equipment)null, (EquipmentEquipmentRel)null);
				}
				else {
				    EquipmentHolderEquipmentRel rel = createEntity(makeEntity(EquipmentHolderEquipmentRel.class));
					rel.setEquipment(copiedHeldEq);
		            rel.setEquipmentHolder(copiedEqh);
				}
			}
		}
	}
	
	/**
	 * Clone variant that returns all equipment cloned through the holders and keeps the same
	 * one-copy-per-source rule. Held equipment whose oid is in excludedList is skipped, which
	 * leaves its copied holder empty.
	 */
	private List<Equipment> processCloneEquipmentHolders(Equipment sourceEq, Equipment copiedEq, String eqNamePrefix, PropertyLocation pl, List<String> excludedList)
			throws ValidationException {
		List<Equipment> topologyObjects = new ArrayList<Equipment>();
		if(Utils.isEmpty(sourceEq.getEquipmentHolders())) {
			return topologyObjects;
		}
		Set<Equipment> eqSet = new HashSet<Equipment>();
		Equipment copiedHeldEq = null;
		for(EquipmentHolder eqh : sourceEq.getEquipmentHolders()) {
			EquipmentHolder copiedEqh = getEquipmentManager().makeEquipmentHolder();
			copiedEqh.setId(getSequenceGenerator().nextId(copiedEq, copiedEq.getEquipmentHolders()));
			copiedEqh.setEquipment(copiedEq);
			processCopyEquipmentHolderCommon(eqh, copiedEqh);
			if(eqh.getChildEquipment() != null) {
				EquipmentHolderEquipmentRel eqRel = eqh.getChildEquipment();
				if(excludedList != null && excludedList.contains(eqRel.getEquipment().getOid()))
                    continue;
                if(eqSet.add(eqRel.getEquipment())) {
                    List<EquipmentHolder> eqhList = new ArrayList<EquipmentHolder>();
                    eqhList.add(copiedEqh);
                    // The nested clone receives no exclusion list, so oids listed in excludedList
                    // are not checked below the held equipment.
                    List<Equipment> clonedEqs = processCloneEquipment(eqRel.getEquipment(), eqhList, null, null, eqNamePrefix, pl, null);
                    topologyObjects.addAll(clonedEqs);
                    //the cloned held equipment itself is the last entry, after its own children
                    copiedHeldEq = clonedEqs.get(clonedEqs.size() - 1);
                }
				else {
				    EquipmentHolderEquipmentRel rel = createEntity(makeEntity(EquipmentHolderEquipmentRel.class));
					rel.setEquipment(copiedHeldEq);
		            rel.setEquipmentHolder(copiedEqh);
				}
			}
		}
		return topologyObjects;
	}
	

	/**
	 * Shared by the copy and clone paths: copies the holder's attributes and characteristics and
	 * persists the holder, while the caller sets the id and owner.
	 */
	private void processCopyEquipmentHolderCommon(EquipmentHolder sourceEqh,
			                                      EquipmentHolder copiedEqh) {
		copiedEqh.setName(sourceEqh.getName());
		copiedEqh.setDescription(sourceEqh.getDescription());
		copiedEqh.setNoSpec(sourceEqh.getNoSpec());
		copiedEqh.setSpecification(sourceEqh.getSpecification());
        copiedEqh.setPartition(sourceEqh.getPartition());
		copiedEqh.setNativeEMSName(sourceEqh.getNativeEMSName());
        copiedEqh.setOwner(sourceEqh.getOwner());
		copiedEqh.setPermissions(sourceEqh.getPermissions());
		copiedEqh.setAdminState(sourceEqh.getAdminState());
		processCopyCharacteristics((CharacteristicExtensible)sourceEqh, (CharacteristicExtensible)copiedEqh);
		createEntity(copiedEqh, ResourceAction.DUMMY_ACTION, null);
	}
	
	/**
	 * Copies each device tree with no target. Returns null on errors; otherwise it returns every
	 * copy, each tree in post-order with its root last.
	 */
	public List<PhysicalDevice> copyPhysicalDevices(Collection<PhysicalDevice> sourcePds)
		    throws ValidationException {
		
		List<PhysicalDevice> pdList = null;
		if(!Utils.isEmpty(sourcePds)) {
			pdList = new ArrayList<PhysicalDevice>(connect(sourcePds));
		}
		validateCopyPhysicalDevices(pdList);
		if(FeedbackProviderImpl.hasErrors()) {
			return null;
		}		
		List<PhysicalDevice> cpPdList = new ArrayList<PhysicalDevice>(pdList.size());
		for(PhysicalDevice sourcePd : pdList) {
			cpPdList.addAll(processCopyPhysicalDevice(sourcePd, null, false));
		}
		return cpPdList;
	}
	
	/**
	 * Copies device trees under targetPd. The sources are copied without a parent link, and each
	 * top-level copy, which is the last entry of its list, is then related to targetPd.
	 */
	public List<PhysicalDevice> copyPhysicalDevices(List<PhysicalDevice> sourcePds,
			PhysicalDevice targetPd) throws ValidationException {

		List<PhysicalDevice> pdList = null;
		if(!Utils.isEmpty(sourcePds)) {
			pdList = new ArrayList<PhysicalDevice>(attach(sourcePds));
		}
		if(targetPd != null) {
			targetPd = attach(targetPd);
		}
		
		validateCopyPhysicalDevices(pdList, targetPd);
		if(FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		
		List<PhysicalDevice> cpPdList = new ArrayList<PhysicalDevice>(pdList.size());
		List<PhysicalDevice> topPdList = new ArrayList<PhysicalDevice>(pdList.size());
		for(PhysicalDevice sourcePd : pdList) {
			List<PhysicalDevice> copiedPds = processCopyPhysicalDevice(sourcePd, targetPd, false);
			cpPdList.addAll(copiedPds);
			// processCopyPhysicalDevice adds the copy of the source itself last, so the final
			// entry is the top-level copy.
			topPdList.add(copiedPds.get(copiedPds.size() - 1));
		}
	
		// relateToParent was false above, so the relationship to targetPd is made here for each
		// top-level copy.
		for(PhysicalDevice sourcePd : topPdList) {
		    // Despite the loop variable name, each entry here is a copy taken from topPdList.
		    PhysicalDevicePhysicalDeviceRel rel = createEntity(makeEntity(PhysicalDevicePhysicalDeviceRel.class));
			rel.setParentPhysicalDevice(targetPd);
			rel.setChildPhysicalDevice(sourcePd);
		}
		
		return cpPdList;		
	}

	/**
	 * Logs a validation exception when the list is empty and then checks that each device exists.
	 */
	private void validateCopyPhysicalDevices(List<PhysicalDevice> sourcePds)
			throws ValidationException {
		if(Utils.isEmpty(sourcePds)) {
			log.validationException("equipment.physicalDeviceListIsNull", new IllegalArgumentException());
		}
		for(PhysicalDevice pd : sourcePds) {
			validatePhysicalDeviceExists(pd);
		}
	}

	/**
	 * When targetPd does not exist, nothing else is validated. Once the source checks pass, each
	 * source is checked for state compatibility with the target.
	 */
	public void validateCopyPhysicalDevices(List<PhysicalDevice> sourcePds,
			PhysicalDevice targetPd) throws ValidationException {
		if(!validatePhysicalDeviceExists(targetPd)) {
			return;
		}
		validateCopyPhysicalDevices(sourcePds);
		if(FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for(PhysicalDevice pd : sourcePds) {
			validateStateCompatibility(targetPd, targetPd.getDisplayInfo(), pd, pd.getDisplayInfo());
		}
	}

	/**
	 * Looks up any equipment with the same id through a Finder. A match logs an already-exists
	 * error and throws ValidationException, and the finder is closed in every case.
	 */
	private void validateEquipmentID(Equipment sourceEq) throws ValidationException
	{
		Finder finder = PersistenceHelper.makeFinder();
	    try {	   
	    	Collection entities = finder.find(Equipment.class, "o.id = :idParam",
               new String[] { "idParam" }, new Object[] { sourceEq.getId() });    	 
	    
		    if(!entities.isEmpty())
		    {   
	              log.validationError("equipment.already.exists", new Object[] { sourceEq.getId() });
	              throw new ValidationException();
	        }
	    }
	    finally{
	    	if(finder != null)  finder.close();
	    }
	}
	
	/**
	 * Same existence check by id, for physical devices.
	 */
	private void validatePhysicalDeviceID(PhysicalDevice sourcePD) throws ValidationException
	{
		Finder finder = PersistenceHelper.makeFinder();
	    try {	   
	    	Collection entities = finder.find(PhysicalDevice.class, "o.id = :idParam",
               new String[] { "idParam" }, new Object[] { sourcePD.getId() });    	 
	    
		    if(!entities.isEmpty())
		    {   
	              log.validationError("physicalDevice.already.exists", new Object[] { sourcePD.getId() });
	              throw new ValidationException();
	        }
	    }
	    finally{
	    	if(finder != null)  finder.close();
	    }
	}
		
	/**
	 * Copies one device tree. Children are copied and related to this copy before the copy itself
	 * is persisted, so the returned list is in post-order with the copy of sourcePd last.
	 * relateToParent is true for nested calls and false at the top level, where the caller makes
	 * the relationship to targetPd itself.
	 */
	private List<PhysicalDevice> processCopyPhysicalDevice(PhysicalDevice sourcePd,
			PhysicalDevice targetPd, boolean relateToParent)
			throws ValidationException {
		
		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();

		PhysicalDevice copiedPd = getEquipmentManager().makePhysicalDevice();
        copiedPd.setSpecification(sourcePd.getSpecification());
		if (copiedPd != null && Utils.isEmpty(copiedPd.getId()) && copiedPd.getSpecification() != null && !copiedPd.getSpecification().getEnterIdManually()) {
			EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
			copiedPd.setId(idGenerator.getId(copiedPd));
		}
		else {
			// Same id rule as for equipment: a generator id, or else the source id, a dash and the
			// next sequence value.
			copiedPd.setId(sourcePd.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
		}
        validatePhysicalDeviceID(copiedPd);

        copiedPd.setAdminState(sourcePd.getAdminState());		
		copiedPd.setDescription(sourcePd.getDescription());
		copiedPd.setName(sourcePd.getName());
        copiedPd.setPartition(sourcePd.getPartition());
		copiedPd.setNoSpec(sourcePd.getNoSpec());
        copiedPd.setOwner(sourcePd.getOwner());
		copiedPd.setPermissions(sourcePd.getPermissions());
		copiedPd.setNativeEMSName(sourcePd.getNativeEMSName());
		copiedPd.setSerialNumber(sourcePd.getSerialNumber());
		copiedPd.setPhysicalAddress(sourcePd.getPhysicalAddress());
		
		copiedPd.setPhysicalLocation(sourcePd.getPhysicalLocation());
		copiedPd.setPropertyLocation(sourcePd.getPropertyLocation());
        copiedPd.setNetworkLocationCode(sourcePd.getNetworkLocationCode());
        copiedPd.setIsRootElement(sourcePd.getIsRootElement());
		processCopyCharacteristics((CharacteristicExtensible)sourcePd, (CharacteristicExtensible)copiedPd);
		processCopyPhysicalPorts(sourcePd, copiedPd);
		processCopyPhysicalConnectors(sourcePd, copiedPd);
		if(targetPd  != null) {
			if(relateToParent) {
			    PhysicalDevicePhysicalDeviceRel rel = createEntity(makeEntity(PhysicalDevicePhysicalDeviceRel.class));
				rel.setParentPhysicalDevice(targetPd);
				rel.setChildPhysicalDevice(copiedPd);
			}
		}
		
		if(!Utils.isEmpty(sourcePd.getChildPhysicalDevices())) {
			for(PhysicalDevicePhysicalDeviceRel pdRel: sourcePd.getChildPhysicalDevices()) {
				pdList.addAll(processCopyPhysicalDevice(pdRel.getChildPhysicalDevice(),
						                                 copiedPd, true));
			}
		}
		
        PhysicalDevice createdPd = createEntity(copiedPd, ResourceAction.DUMMY_ACTION, null);
        createAutoGeneratedRolesForCopy(sourcePd, createdPd);
                
		pdList.add(createdPd);
		
		return pdList;
	}
	
    /**
     * Clones one device tree. A source whose oid is in pmoExcludedList is skipped together with
     * its subtree. The clone is persisted before its ports, connectors and associated equipment
     * are added, it takes pl as its property location, and its mapped ports and connectors are
     * recorded. Returns the clones in post-order, with the clone of sourcePd last.
     */
    private List<PhysicalDevice> processClonePhysicalDevice(PhysicalDevice sourcePd, LogicalDevice copiedLd,
                                                             PhysicalDevice targetPd, boolean relateToParent,
                                                             String phyDevNamePrefix, String eqNamePrefix, PropertyLocation pl, List<String> pmoExcludedList)
        throws ValidationException {
    
        List<PhysicalDevice> copiedPds = new ArrayList<PhysicalDevice>();
        if(pmoExcludedList != null && pmoExcludedList.contains(sourcePd.getOid()))
            return copiedPds;
        PhysicalDevice copiedPd = getEquipmentManager().makePhysicalDevice();
        copiedPd.setSpecification(sourcePd.getSpecification());
        if (copiedPd != null && Utils.isEmpty(copiedPd.getId()) && copiedPd.getSpecification() != null && !copiedPd.getSpecification().getEnterIdManually()) {
            EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
            copiedPd.setId(idGenerator.getId(copiedPd));
        }
        else {
            copiedPd.setId(sourcePd.getId() + "-" + String.valueOf(getSequenceGenerator().next()));
        }
        validatePhysicalDeviceID(copiedPd);

        copiedPd.setAdminState(sourcePd.getAdminState());        
        copiedPd.setDescription(sourcePd.getDescription());
        // With a prefix, the whole name is replaced by it, so every clone in the tree, children
        // included, gets the prefix as its name.
        if(phyDevNamePrefix!=null && !phyDevNamePrefix.isEmpty())
              copiedPd.setName(phyDevNamePrefix);
        else
              copiedPd.setName(sourcePd.getName());
        copiedPd.setPartition(sourcePd.getPartition());
        copiedPd.setNoSpec(sourcePd.getNoSpec());
        copiedPd.setOwner(sourcePd.getOwner());
        copiedPd.setPermissions(sourcePd.getPermissions());
        copiedPd.setNativeEMSName(sourcePd.getNativeEMSName());
        copiedPd.setSerialNumber(sourcePd.getSerialNumber());
        copiedPd.setPhysicalAddress(sourcePd.getPhysicalAddress());
        
        copiedPd.setPhysicalLocation(sourcePd.getPhysicalLocation());
        // Only the top-level call passes copiedLd; children are cloned with null, so only the root
        // clone is mapped to the logical device.
        if ( copiedLd != null )
        	copiedPd.setMappedLogicalDevice(copiedLd);
        copiedPd.setIsRootElement(sourcePd.getIsRootElement());
        processCopyCharacteristics((CharacteristicExtensible)sourcePd, (CharacteristicExtensible)copiedPd);
        
        copiedPd = createEntity(copiedPd, ResourceAction.DUMMY_ACTION, null);
        processClonePhysicalPorts(sourcePd, copiedPd);
        processClonePhysicalConnectors(sourcePd, copiedPd);
        processAssignPropertyLocation(copiedPd, pl);
        // Associated equipment is cloned through cloneEquipment with the same prefix, location and
        // exclusion list.
        processCloneAssociatedEquipment(sourcePd, copiedPd, eqNamePrefix, pl, pmoExcludedList);
        
        if(targetPd  != null) {
            if(relateToParent) {
                PhysicalDevicePhysicalDeviceRel rel = createEntity(makeEntity(PhysicalDevicePhysicalDeviceRel.class));
                rel.setParentPhysicalDevice(targetPd);
                rel.setChildPhysicalDevice(copiedPd);
            }
        }
        if(!Utils.isEmpty(sourcePd.getChildPhysicalDevices())) {
            for(PhysicalDevicePhysicalDeviceRel pdRel: sourcePd.getChildPhysicalDevices()) {
                copiedPds.addAll(processClonePhysicalDevice(pdRel.getChildPhysicalDevice(),null,
                                                             copiedPd, true, phyDevNamePrefix, eqNamePrefix,pl, pmoExcludedList));
            }
        }
        copiedPds.add(copiedPd);        
        return copiedPds;
    }
	 
    /**
     * Collects the equipment related to sourcePd and clones it through cloneEquipment, which
     * returns the top-level clones. Those clones are added to copiedPd through EquipmentUpdater.
     * Nothing is added when the device has no related equipment or when every clone was excluded.
     */
    private void processCloneAssociatedEquipment(PhysicalDevice sourcePd, PhysicalDevice copiedPd,
                                                  String eqNamePrefix, PropertyLocation pl, List<String> excludedList)
        throws ValidationException {
        List<Equipment> associatedEqs = new ArrayList<Equipment>();
        List<Equipment> copiedEqs = null;
        if(sourcePd.getEquipment() != null && sourcePd.getEquipment().size() > 0) {
            for(PhysicalDeviceEquipmentRel rel : sourcePd.getEquipment()) {
                associatedEqs.add(rel.getEquipment());
            }
            copiedEqs = cloneEquipment(associatedEqs, eqNamePrefix, pl, excludedList);
            if(copiedEqs != null && copiedEqs.size() > 0) {
                EquipmentUpdater eu = new EquipmentUpdater();
                eu.addEquipmentToPhysicalDevice(copiedPd, copiedEqs);
            }
        }
        return;
    }

	/**
	 * Copy-path ports for a device: each port gets its id and owner and then the shared attribute
	 * copy, without any port map or jumper step.
	 */
	private void processCopyPhysicalPorts(PhysicalDevice sourcePd,
			PhysicalDevice copiedPd) {
		if(Utils.isEmpty(sourcePd.getPhysicalPorts())) {
			return;
		}
		for(PhysicalPort pp : sourcePd.getPhysicalPorts()) {
		    PhysicalPort copiedPp = getEquipmentManager().makePhysicalPort();
			copiedPp.setId(getSequenceGenerator().nextId(copiedPd, copiedPd.getPhysicalPorts()));
			copiedPp.setPhysicalDevice(copiedPd);
			processCopyPhysicalPort(pp, copiedPp);
		}
		return;
	}

	/**
	 * Copy-path connectors for a device: each connector gets its id and owner before the shared
	 * attribute copy.
	 */
	private void processCopyPhysicalConnectors(PhysicalDevice sourcePd,
			PhysicalDevice copiedPd) {
		if(Utils.isEmpty(sourcePd.getPhysicalConnectors())) {
			return;
		}
		for(PhysicalConnector pc : sourcePd.getPhysicalConnectors()) {
			PhysicalConnector copiedPc = getEquipmentManager().makePhysicalConnector();
			copiedPc.setId(getSequenceGenerator().nextId(copiedPd, copiedPd.getPhysicalConnectors()));
			copiedPc.setPhysicalDevice(copiedPd);
			processCopyPhysicalConnector(pc, copiedPc);
		}
		return;
	}

	/**
	 * A quantity of 0 is treated as 1, so each source gets one copy. A negative value is logged as
	 * an error and returned unchanged, and every caller checks hasErrors before copying with it.
	 */
	private int validateQuantity(int quantity) throws ValidationException {
	    if(quantity == 0) {
	        quantity = 1;
	    }
	    if(quantity < 0) {
	        log.validationError("equipment.copyQuantityInvalid", new Object[] { quantity });
	    }
	    return quantity;
	}

	
	/**
	 * The setter replaces the map that the clone methods write into, and the getter returns the
	 * field itself, so entries added by later clone calls also appear in a map obtained earlier.
	 */
	public void setPPortMap(HashMap<PhysicalPort, PhysicalPort> pPortMap) {
		this.pPortMap = pPortMap;
	}

	public HashMap<PhysicalPort, PhysicalPort> getPPortMap() {
		return pPortMap;
	}
	
	public void setPConnectorMap(HashMap<PhysicalConnector, PhysicalConnector> pConnectorMap) {
		this.pConnectorMap = pConnectorMap;
	}

	public HashMap<PhysicalConnector, PhysicalConnector> getPConnectorMap() {
		return pConnectorMap;
	}

}
