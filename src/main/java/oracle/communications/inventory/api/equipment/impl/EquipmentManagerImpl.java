/*
 * Facade for equipment, equipment holders, physical ports, physical connectors and physical
 * devices. Most public operations create a new helper object per call (retriever, creator,
 * updater, deleter, mover, copier or activator/deactivator), delegate to it, and run
 * RequestPolicyHelper.checkPolicy() in a finally block. Creating, copying and deleting equipment
 * or physical devices also sends topology messages through TopologyMsgHandler; the delete paths
 * and the equipment-to-device moves send them only when FeedbackProviderImpl reports no errors.
 * The two transition methods route ACTIVATE and DEACTIVATE of equipment or physical devices to the
 * activate/deactivate methods and hand any other action to the superclass. The completeCreate,
 * completeDelete and completeUpdate methods dispatch to the same helpers without the policy check.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentCharacteristic;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderCharacteristic;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalConnectorCharacteristic;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceCharacteristic;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalPortCharacteristic;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.PhysicalResource;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.EquipmentHolderSearchCriteria;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.EquipmentSearchCriteria;
import oracle.communications.inventory.api.equipment.ExtendedEquipmentSearchCriteria;
import oracle.communications.inventory.api.equipment.ExtendedPhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalConnectorSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Holds no instance fields, only the static log and the two type tags. Helpers are built fresh
 * inside each method, so successive calls on one manager share no helper state.
 */
public class EquipmentManagerImpl extends BaseInvManager
		implements EquipmentManager {
	/**
	 * Keyed on the EquipmentManager interface rather than this class; the validateTransition
	 * methods report their failures through it using message keys.
	 */
	protected static Log log = LogFactory.getLog(EquipmentManager.class);

	/**
	 * Type tags returned by the batch validateTransition for a batch whose first entity is
	 * Equipment (1) or PhysicalDevice (2); any other batch yields 0 and goes to the superclass
	 * transition.
	 */
	private static final int EQUIPMENT = 1;
	private static final int PHYSICAL_DEVICE = 2;

	public List<Equipment> findEquipment(EquipmentSearchCriteria criteria)
			throws ValidationException {
		// Same shape as most methods below: a new EquipmentRetriever per call, with the policy
		// check in finally.
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.findEquipment(criteria);
		} finally {
			// Runs whether the retriever returns or throws, so the request policy is checked even
			// on a failed search.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Returns a new criteria object for findEquipmentHolders; each call gives an independent
	 * instance.
	 */
	public EquipmentHolderSearchCriteria makeEquipmentHolderSearchCriteria() {
		return new EquipmentHolderSearchCriteriaImpl();
	}

	public List<EquipmentHolder> findEquipmentHolders(
			EquipmentHolderSearchCriteria criteria) throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.findEquipmentHolders(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public PhysicalConnectorSearchCriteria makePhysicalConnectorSearchCriteria() {
		return new PhysicalConnectorSearchCriteriaImpl();
	}

	public List<PhysicalConnector> findPhysicalConnectors(
			PhysicalConnectorSearchCriteria criteria) throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.findPhysicalConnectors(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public PhysicalPortSearchCriteria makePhysicalPortSearchCriteria() {
		return new PhysicalPortSearchCriteriaImpl();
	}

	public List<PhysicalPort> findPhysicalPorts(
			PhysicalPortSearchCriteria criteria) throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.findPhysicalPorts(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public EquipmentSearchCriteria makeEquipmentSearchCriteria() {
		return new EquipmentSearchCriteriaImpl();
	}

	/**
	 * Deletes only the inputs that are not descendants of another input, then removes topology for
	 * those inputs plus every collected descendant. Example: input [rack, shelf] where
	 * getEquipmentDown(rack) returns [shelf, card]; eqList becomes [shelf, card] plus shelf's own
	 * descendants, parentEqList shrinks to [rack], and the deleter receives only [rack].
	 */
	public void deleteEquipment(Collection<Equipment> equipment)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			// Copy of the caller's collection, so the removeAll below never changes what the
			// caller passed in.
			List<Equipment> parentEqList = new ArrayList<Equipment>(equipment);
			List<Equipment> eqList = new ArrayList<Equipment>();
			for (Equipment eq : equipment) {
				// Calls through getEquipmentManager() rather than this.getEquipmentDown, so any
				// manager-level wrapping applies to each lookup.
				List<Equipment> childEqList = getEquipmentManager().getEquipmentDown(eq);
				if (!Utils.isEmpty(childEqList)) {
					eqList.addAll(childEqList);
				}
			}
			if (!Utils.isEmpty(eqList)) {
				// removeAll drops every occurrence of each descendant, leaving only top-most
				// inputs for the deleter.
				parentEqList.removeAll(eqList);
			}
			ed.deleteEquipment(parentEqList);
			if (equipment != null) {
				// Topology removal is skipped entirely if the delete recorded any error in the
				// feedback provider.
				if (parentEqList != null && !FeedbackProviderImpl.hasErrors()) {
					List<TopologyObject> topObjects = new ArrayList<TopologyObject>(parentEqList);
					// Descendants are added after the top-level items, so the topology message
					// lists parents before children.
					topObjects.addAll(eqList);
					TopologyMsgHandler.deleteTopology(topObjects);
				}
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Plain delegation; unlike deleteEquipment, no topology message is sent for removed holders.
	 */
	public void deleteEquipmentHolders(Equipment eq, Collection<EquipmentHolder> eqhList)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			ed.deleteEquipmentHolders(eq, eqhList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Connectors are removed from the given equipment without any topology message.
	 */
	public void deletePhysicalConnectors(Equipment eq, Collection<PhysicalConnector> pcList)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			ed.deletePhysicalConnectors(eq, pcList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public void deletePhysicalPorts(Equipment eq, Collection<PhysicalPort> ppList)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			ed.deletePhysicalPorts(eq, ppList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Returns the updater's result directly; no topology message is sent on update.
	 */
	public List<Equipment> updateEquipment(Collection<Equipment> equipment)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updateEquipment(equipment);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalConnector> updatePhysicalConnectors(Equipment eq, Collection<PhysicalConnector> pcList)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updatePhysicalConnectors(eq, pcList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<EquipmentHolder> updateEquipmentHolders(Equipment eq, Collection<EquipmentHolder> eqhList)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updateEquipmentHolders(eq, eqhList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalPort> updatePhysicalPorts(Equipment eq, Collection<PhysicalPort> ppList)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updatePhysicalPorts(eq, ppList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Builds a new Equipment through the inherited makeEntity; callers fill it in and pass it to a
	 * create method such as createEquipment.
	 */
	public Equipment makeEquipment() {
		return makeEntity(Equipment.class);
	}

	public EquipmentEquipmentRel makeEquipmentEquipmentRel() {
		return makeEntity(EquipmentEquipmentRel.class);
	}

	public EquipmentHolderEquipmentRel makeEquipmentHolderEquipmentRel() {
		return makeEntity(EquipmentHolderEquipmentRel.class);
	}

	public EquipmentCharacteristic makeEquipmentCharacteristic() {
		return makeEntity(EquipmentCharacteristic.class);
	}

	public EquipmentHolder makeEquipmentHolder() {
		return makeEntity(EquipmentHolder.class);
	}

	public EquipmentHolderCharacteristic makeEquipmentHolderCharacteristic() {
		return makeEntity(EquipmentHolderCharacteristic.class);
	}

	public PhysicalPort makePhysicalPort() {
		return makeEntity(PhysicalPort.class);
	}

	public PhysicalPortCharacteristic makePhysicalPortCharacteristic() {
		return makeEntity(PhysicalPortCharacteristic.class);
	}

	public PhysicalConnector makePhysicalConnector() {
		return makeEntity(PhysicalConnector.class);
	}

	public PhysicalConnectorCharacteristic makePhysicalConnectorCharacteristic() {
		return makeEntity(PhysicalConnectorCharacteristic.class);
	}

	/**
	 * Returns every equipment specification ordered by name ascending; an empty store gives an
	 * empty list, never null.
	 */
	public List<EquipmentSpecification> getAllEquipmentSpecifications() throws ValidationException {
		List<EquipmentSpecification> result = new ArrayList<EquipmentSpecification>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(EquipmentSpecification.class);
			// Ordering is done by the query itself, not by sorting the copied list.
			finder.addAscendingOrdering( new String[] {"name"} );
			Collection<EquipmentSpecification> specs = finder.findMatches();
			// Matches are copied into the local list before the finder is closed in finally.
			result.addAll(specs);
		} finally {
			RequestPolicyHelper.checkPolicy();
			// finder stays null if makeFinder throws, so close is guarded.
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * Same query pattern as getAllEquipmentSpecifications, for physical device specifications.
	 */
	public List<PhysicalDeviceSpecification> getAllPhysicalDeviceSpecifications() throws ValidationException {
		List<PhysicalDeviceSpecification> result = new ArrayList<PhysicalDeviceSpecification>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(PhysicalDeviceSpecification.class);
			finder.addAscendingOrdering( new String[] {"name"} );
			Collection<PhysicalDeviceSpecification> specs = finder.findMatches();
			result.addAll(specs);
		} finally {
			RequestPolicyHelper.checkPolicy();
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * Same query pattern, for equipment holder specifications, ordered by name.
	 */
	public List<EquipmentHolderSpecification> getAllEquipmentHolderSpecifications() throws ValidationException {
		List<EquipmentHolderSpecification> result = new ArrayList<EquipmentHolderSpecification>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(EquipmentHolderSpecification.class);
			finder.addAscendingOrdering( new String[] {"name"} );
			Collection<EquipmentHolderSpecification> specs = finder.findMatches();
			result.addAll(specs);
		} finally {
			RequestPolicyHelper.checkPolicy();
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * New equipment is published to topology whenever the creator returns a list, without checking
	 * the feedback provider for errors, unlike the delete paths.
	 */
	public List<Equipment> createEquipment(Collection<Equipment> equipment)
			throws ValidationException {
		try {
			EquipmentCreator ec = new EquipmentCreator();
			List<Equipment> eqObjects = ec.createEquipment(equipment);
			if (eqObjects != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(eqObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return eqObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<EquipmentHolder> createEquipmentHolders(Equipment eq, List<EquipmentHolder> eqhList)
			throws ValidationException {
		try {
			// The parent is replaced by the inherited refresh result before the creator attaches
			// holders to it; a null parent is passed on unchanged.
			if (eq != null) {
				eq = refresh(eq);
			}
			EquipmentCreator ec = new EquipmentCreator();
			return ec.createEquipmentHolders(eq, eqhList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalPort> createPhysicalPorts(Equipment eq, List<PhysicalPort> ppList)
			throws ValidationException {
		try {
			if (eq != null) {
				eq = refresh(eq);
			}
			EquipmentCreator ec = new EquipmentCreator();
			return ec.createPhysicalPorts(eq, ppList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Two-argument form always delegates with validateRel false and runs the policy check.
	 */
	public Equipment addEquipmentToEquipmentHolders(EquipmentHolder parentHolder, Equipment childEquipment)
			throws ValidationException {
		try {
			EquipmentMover em = new EquipmentMover();
			return em.addEquipmentToEquipmentHolders(parentHolder, childEquipment,  false);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * With validateRel true this delegates straight to the mover and skips the policy check; with
	 * false it goes through the two-argument overload, which does run it.
	 */
	public Equipment addEquipmentToEquipmentHolders(EquipmentHolder parentHolder, Equipment childEquipment,
			boolean validateRel) throws ValidationException {

		if (validateRel) {
			EquipmentMover em = new EquipmentMover();
			return em.addEquipmentToEquipmentHolders(parentHolder, childEquipment,  validateRel);
		} else {
			return addEquipmentToEquipmentHolders(parentHolder, childEquipment);
		}
	}

	/**
	 * Nests one equipment under another through the mover; no topology message is sent.
	 */
	public Equipment addEquipmentToEquipment(Equipment parentEquipment, Equipment childEquipment)
			throws ValidationException {
		try {
			EquipmentMover em = new EquipmentMover();
			return em.addEquipmentToEquipment(parentEquipment, childEquipment);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Batch form taking prepared relation objects; returns the mover's relations.
	 */
	public List<EquipmentEquipmentRel> addEquipmentToEquipment(Collection<EquipmentEquipmentRel> eqEqRels)
			throws ValidationException {
		try {
			EquipmentMover em = new EquipmentMover();
			return em.addEquipmentToEquipment(eqEqRels);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<EquipmentEquipmentRel> updateEquipmentToEquipment(Collection<EquipmentEquipmentRel> eqEqRels)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updateEquipmentToEquipment(eqEqRels);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Detaches the given equipment from its containing hardware through the mover.
	 */
	public List<Equipment> removeEquipmentFromHardware(Collection<Equipment> eqColl)
			throws ValidationException {
		try {
			EquipmentMover em = new EquipmentMover();
			return em.removeEquipmentFromHardware(eqColl);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Copies each source quantity times into the target holder; every copy the copier returns is
	 * announced to topology as a new object.
	 */
	public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity, EquipmentHolder targetEqh)
			throws ValidationException {
		try {
			EquipmentCopier ec = new EquipmentCopier();
			List<Equipment> eqObjects = ec.copyEquipment(sourceEqs, quantity, targetEqh);
			if (eqObjects != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(eqObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return eqObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same copy-and-publish sequence, placing copies at a geographic place.
	 */
	public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity, GeographicPlace targetPlace)
			throws ValidationException {
		try {
			EquipmentCopier ec = new EquipmentCopier();
			List<Equipment> eqObjects = ec.copyEquipment(sourceEqs, quantity, targetPlace);
			if (eqObjects != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(eqObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return eqObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same copy-and-publish sequence, placing copies under a target equipment.
	 */
	public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity, Equipment targetEq)
			throws ValidationException {
		try {
			EquipmentCopier ec = new EquipmentCopier();
			List<Equipment> eqObjects = ec.copyEquipment(sourceEqs, quantity, targetEq);
			if (eqObjects != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(eqObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return eqObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Target-less copy; placement is left to the copier.
	 */
	public List<Equipment> copyEquipment(Collection<Equipment> sourceEqs, int quantity)
			throws ValidationException {
		try {
			EquipmentCopier ec = new EquipmentCopier();
			List<Equipment> eqObjects = ec.copyEquipment(sourceEqs, quantity);
			if (eqObjects != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(eqObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return eqObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * After moving equipment under the device, pipes whose termination points are assigned to that
	 * equipment, its children or their ports and connectors get topology updates.
	 */
	public PhysicalDevice addEquipmentToPhysicalDevice(PhysicalDevice phDevice, List<Equipment> childEquipment)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			PhysicalDevice pd = eu.addEquipmentToPhysicalDevice(phDevice, childEquipment);
			// Topology is refreshed only when the move recorded no error.
			if (!FeedbackProviderImpl.hasErrors()) {
				updateTopologyData(childEquipment);
			}
			return pd;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalConnector> createPhysicalConnectors(Equipment eq, List<PhysicalConnector> pcList)
			throws ValidationException {
		try {
			if (eq != null) {
				eq = refresh(eq);
			}
			EquipmentCreator ec = new EquipmentCreator();
			return ec.createPhysicalConnectors(eq, pcList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Overload that attaches connectors to a physical device instead of an equipment; the device
	 * is refreshed first in the same way.
	 */
	public List<PhysicalConnector> createPhysicalConnectors(PhysicalDevice phDevice, List<PhysicalConnector> physicalConnectors)
			throws ValidationException {
		try {
			if (phDevice != null) {
				phDevice = refresh(phDevice);
			}
			EquipmentCreator ec = new EquipmentCreator();
			return ec.createPhysicalConnectors(phDevice, physicalConnectors);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Nests child devices under a parent device; no topology message is sent.
	 */
	@Override
	public PhysicalDevice addPhysicalDevicesToPhysicalDevice(PhysicalDevice parentDevice, List<PhysicalDevice> childDevices)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.addPhysicalDevicesToPhysicalDevice(parentDevice, childDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalPort> createPhysicalPorts(PhysicalDevice phDevice, List<PhysicalPort> physicalPorts)
			throws ValidationException {
		try {
			if (phDevice != null) {
				phDevice = refresh(phDevice);
			}
			EquipmentCreator ec = new EquipmentCreator();
			return ec.createPhysicalPorts(phDevice, physicalPorts);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Created devices go to topology whenever the creator returns a non-null list.
	 */
	public List<PhysicalDevice> createPhysicalDevices(Collection<PhysicalDevice> phDevices)
			throws ValidationException {
		try {
			List<PhysicalDevice> createdPDs = null; 
			EquipmentCreator ec = new EquipmentCreator();
			createdPDs = ec.createPhysicalDevices(phDevices);

		    if (createdPDs != null) {
		    	List<TopologyObject> topObjects = new ArrayList<TopologyObject>(createdPDs);
		    	TopologyMsgHandler.createTopology(topObjects);
		    }

		    return createdPDs;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Returns the device the connectors were removed from, as given by the deleter.
	 */
	public PhysicalDevice deletePhysicalConnectors(PhysicalDevice phDevice, Collection<PhysicalConnector> physicalConnectors)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			return ed.deletePhysicalConnectors(phDevice, physicalConnectors);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Unlike deleteEquipment, the input is not expanded to child devices; only the given devices
	 * are deleted and removed from topology.
	 */
	public void deletePhysicalDevices(Collection<PhysicalDevice> phDevices)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			ed.deletePhysicalDevices(phDevices);

			if (phDevices != null) {
				// Topology removal happens only if the delete left no errors in the feedback
				// provider.
				if (!FeedbackProviderImpl.hasErrors()) {
					List<TopologyObject> topObjects = new ArrayList<TopologyObject>(phDevices);
					TopologyMsgHandler.deleteTopology(topObjects);
				}
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public PhysicalDevice deletePhysicalPorts(PhysicalDevice phDevice, Collection<PhysicalPort> physicalPorts)
			throws ValidationException {
		try {
			EquipmentDeleter ed = new EquipmentDeleter();
			return ed.deletePhysicalPorts(phDevice, physicalPorts);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Device searches use PhysicalDeviceRetriever rather than EquipmentRetriever.
	 */
	public List<PhysicalDevice> findPhysicalDevices(PhysicalDeviceSearchCriteria criteria)
			throws ValidationException {
		try {
			PhysicalDeviceRetriever pdr = new PhysicalDeviceRetriever();
			return pdr.findPhysicalDevices(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * deleteEquipment also relies on this lookup to find each input's descendants.
	 */
	public List<Equipment> getEquipmentDown(Equipment eq) throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.getEquipmentDown(eq);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<Equipment> getEquipmentUp(Equipment eq) throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.getEquipmentUp(eq);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Delegates the filtering of the given collection to the retriever.
	 */
	public List<Equipment> getTopLevelEquipment(Collection<Equipment> eqList)
			throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.getTopLevelEquipment(eqList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalDevice> getPhysicalDevicesDown(PhysicalDevice phDevice)
			throws ValidationException {
		try {
			PhysicalDeviceRetriever pdr = new PhysicalDeviceRetriever();
			return pdr.getPhysicalDevicesDown(phDevice);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalDevice> getPhysicalDevicesUp(PhysicalDevice phDevice)
			throws ValidationException {
		try {
			PhysicalDeviceRetriever pdr = new PhysicalDeviceRetriever();
			return pdr.getPhysicalDevicesUp(phDevice);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public PhysicalDevice makePhysicalDevice() {
		return makeEntity(PhysicalDevice.class);
	}

	public PhysicalDeviceCharacteristic makePhysicalDeviceCharacteristic() {
		return makeEntity(PhysicalDeviceCharacteristic.class);
	}

	public PhysicalDeviceSearchCriteria makePhysicalDeviceSearchCriteria() {
		return new PhysicalDeviceSearchCriteriaImpl();
	}

	/**
	 * Mirrors addEquipmentToPhysicalDevice: on success, pipes tied to the removed equipment and
	 * its parts get topology updates.
	 */
	public PhysicalDevice removeEquipmentFromPhysicalDevice(
			PhysicalDevice phDevice, Collection<Equipment> childEquipment) throws ValidationException {
				try {
					EquipmentUpdater eu = new EquipmentUpdater();
					PhysicalDevice pd = eu.removeEquipmentFromPhysicalDevice(phDevice, childEquipment);
					if (!FeedbackProviderImpl.hasErrors()) {
						updateTopologyData(childEquipment);
					}
					return pd;
				} finally {
					RequestPolicyHelper.checkPolicy();
				}
	}

	/**
	 * Detaches child devices from the parent; no topology message is sent.
	 */
	public PhysicalDevice removePhysicalDevicesFromPhysicalDevice(
			PhysicalDevice parentDevice, Collection<PhysicalDevice> childDevices)
					throws ValidationException {
						try {
							EquipmentUpdater eu = new EquipmentUpdater();
							return eu.removePhysicalDevicesFromPhysicalDevice(parentDevice, childDevices);
						} finally {
							RequestPolicyHelper.checkPolicy();
						}
	}

	public List<PhysicalConnector> updatePhysicalConnectors(PhysicalDevice phDevice, Collection<PhysicalConnector> physicalConnectors)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updatePhysicalConnectors(phDevice, physicalConnectors);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Returns the updater's list unchanged; no topology message on update.
	 */
	public List<PhysicalDevice> updatePhysicalDevices(Collection<PhysicalDevice> phDevices)
			throws ValidationException {
		try {
			List<PhysicalDevice> updatedPDs = null; 
			EquipmentUpdater eu = new EquipmentUpdater();
			updatedPDs =eu.updatePhysicalDevices(phDevices);
			return updatedPDs;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalPort> updatePhysicalPorts(PhysicalDevice phDevice, Collection<PhysicalPort> physicalPorts)
			throws ValidationException {
		try {
			EquipmentUpdater eu = new EquipmentUpdater();
			return eu.updatePhysicalPorts(phDevice, physicalPorts);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Move overloads differ only in target type (place, holder or equipment); none sends a
	 * topology message.
	 */
	public List<Equipment> moveEquipment(Collection<Equipment> sourceEqs, GeographicPlace targetPlace)
			throws ValidationException {
				try {
					EquipmentMover em = new EquipmentMover();
					return em.moveEquipment(sourceEqs, targetPlace);
				} finally {
					RequestPolicyHelper.checkPolicy();
				}

	}

	public List<Equipment> moveEquipment(Collection<Equipment> sourceEqs, EquipmentHolder targetEqh)
			throws ValidationException {
				try {
					EquipmentMover em = new EquipmentMover();
					return em.moveEquipment(sourceEqs, targetEqh);
				} finally {
					RequestPolicyHelper.checkPolicy();
				}

	}

	public List<Equipment> moveEquipment(Collection<Equipment> sourceEqs, Equipment targetEq)
			throws ValidationException {
				try {
					EquipmentMover em = new EquipmentMover();
					return em.moveEquipment(sourceEqs, targetEq);
				} finally {
					RequestPolicyHelper.checkPolicy();
				}

	}

	/**
	 * The copier's list is reversed in place before publishing and returning, so the caller gets
	 * the copies in reverse order. Example: copier returns [A, B, C]; topology receives and the
	 * caller gets [C, B, A].
	 */
	public List<PhysicalDevice> copyPhysicalDevices(Collection<PhysicalDevice> sourcePds)
			throws ValidationException {
		try {
			List<PhysicalDevice> copiedPDs = null;
			EquipmentCopier ec = new EquipmentCopier();
			copiedPDs = ec.copyPhysicalDevices(sourcePds);

			if (copiedPDs != null) {
				Collections.reverse(copiedPDs);
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(copiedPDs);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return copiedPDs;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same reversal and publishing as the single-argument form, copying into a target device.
	 */
	public List<PhysicalDevice> copyPhysicalDevices(List<PhysicalDevice> sourcePds, PhysicalDevice targetPd)
			throws ValidationException {
		try {
			List<PhysicalDevice> copiedPDs = null;
			EquipmentCopier ec = new EquipmentCopier();
			copiedPDs = ec.copyPhysicalDevices(sourcePds, targetPd);

			if (copiedPDs != null) {
				Collections.reverse(copiedPDs);
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(copiedPDs);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return copiedPDs;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Shared by transition for ACTIVATE on equipment; it runs its own policy check.
	 */
	public List<Equipment> activateEquipment(Collection<Equipment> equipment)
			throws ValidationException {
		try {
			EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
			return ead.activateEquipment(equipment);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<Equipment> deactivateEquipment(Collection<Equipment> equipment)
			throws ValidationException {
		try {
			EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
			return ead.deactivateEquipment(equipment);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalDevice> activatePhysicalDevices(Collection<PhysicalDevice> physicalDevices)
			throws ValidationException {
		try {
			EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
			return ead.activatePhysicalDevices(physicalDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<PhysicalDevice> deactivatePhysicalDevices(Collection<PhysicalDevice> physicalDevices)
			throws ValidationException {
		try {
			EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
			return ead.deactivatePhysicalDevices(physicalDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Single-entity lifecycle change. ACTIVATE or DEACTIVATE on Equipment or PhysicalDevice is
	 * wrapped in a one-element list and sent to the matching activate/deactivate method. Anything
	 * else is attached and handed to the superclass. A ValidationException from any step comes
	 * back as LifeCycleConstraintViolationException.
	 */
	public boolean transition(LifeCycleManaged entity, Object businessAction)
			throws LifeCycleConstraintViolationException {
		boolean transitioned = true;
		try {
			validateTransition(entity, businessAction);
			// The instanceof ResourceAction test comes first so the following casts cannot throw
			// ClassCastException.
			if (entity instanceof Equipment && businessAction instanceof ResourceAction &&
					((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) || (((ResourceAction)businessAction) == ResourceAction.DEACTIVATE))) {
				Collection<Equipment> eqList = new ArrayList<Equipment>();
				eqList.add((Equipment)entity);
				if ((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) ) {
					this.activateEquipment(eqList);
				} else if ((((ResourceAction)businessAction) == ResourceAction.DEACTIVATE) ) {
					this.deactivateEquipment(eqList);
				}
				// Success is read from the feedback provider after the call, since the
				// activate/deactivate result is not inspected.
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else if (entity instanceof PhysicalDevice && businessAction instanceof ResourceAction &&
					((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) || (((ResourceAction)businessAction) == ResourceAction.DEACTIVATE))) {
				Collection<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
				pdList.add((PhysicalDevice)entity);
				if ((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) ) {
					this.activatePhysicalDevices(pdList);
				} else if ((((ResourceAction)businessAction) == ResourceAction.DEACTIVATE) ) {
					this.deactivatePhysicalDevices(pdList);
				}
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else {
				// The entity is attached to the persistence context before the generic transition
				// works on it.
				entity = (LifeCycleManaged) this.attach((Persistent)entity);
				transitioned = super.transition(entity, businessAction);
			}
		// The return sits inside the try so only ValidationException is translated; other
		// exceptions propagate unchanged.
		return transitioned;
		} catch (ValidationException ve) {
			throw new LifeCycleConstraintViolationException(ve);
		}
	}

	/**
	 * Precondition checks for the single-entity transition: entity and action must be present and
	 * the entity must be a PhysicalResource.
	 */
	private void validateTransition(LifeCycleManaged entity, Object businessAction) throws ValidationException {
		if (entity == null) {
			log.validationException("lifeCycle.invalidEntity",
					new IllegalArgumentException());
		}
		if (businessAction == null) {
			log.validationException("lifeCycle.businessActionRequired",
					new IllegalArgumentException());
		}
		if (!(entity instanceof PhysicalResource)) {
			log.validationException("equipment.invalidClass",
					new IllegalArgumentException(), entity.getClass());
		}
	}

	/**
	 * Batch lifecycle change. All entities must share one concrete class, and the batch type
	 * decides whether activate/deactivate or the superclass transition is used.
	 */
	public boolean transition(Object businessAction,
			LifeCycleManaged... entities)
			throws LifeCycleConstraintViolationException {
		boolean transitioned = true;
		try {
			int typeOfEntity = validateTransition(businessAction, entities);
			if (typeOfEntity == EQUIPMENT && businessAction instanceof ResourceAction &&
					((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) || (((ResourceAction)businessAction) == ResourceAction.DEACTIVATE))) {
				Collection<Equipment> eqList = convertEquipment(entities);
				// The enclosing condition already limits the action to ACTIVATE or DEACTIVATE, so
				// this else means DEACTIVATE.
				if ((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) ) {
					this.activateEquipment(eqList);
				} else {
					this.deactivateEquipment(eqList);
				}
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else if (typeOfEntity == PHYSICAL_DEVICE && businessAction instanceof ResourceAction &&
					((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) || (((ResourceAction)businessAction) == ResourceAction.DEACTIVATE))) {
				Collection<PhysicalDevice> pdList = convertPhysicalDevice(entities);
				if ((((ResourceAction)businessAction) == ResourceAction.ACTIVATE) ) {
					this.activatePhysicalDevices(pdList);
				} else {
					this.deactivatePhysicalDevices(pdList);
				}
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else {
				for (int i = 0; i < entities.length; i++) {
					// Attached instances are written back into the varargs array, so a caller
					// passing an explicit array sees its elements replaced.
					entities[i] = (LifeCycleManaged) this.attach((Persistent)entities[i]);
				}
				transitioned = super.transition(businessAction, entities);
			}
		return transitioned;
		} catch (ValidationException ve) {
			throw new LifeCycleConstraintViolationException(ve);
		}
	}

	/**
	 * Checks the batch and returns its type tag. Classes are compared with equals on getClass, so
	 * two entities of different implementation classes are rejected even if both implement
	 * Equipment. Example: [PhysicalPort, PhysicalPort] passes the checks and returns 0, which
	 * sends the batch to the superclass.
	 */
	private int validateTransition(Object businessAction,
			LifeCycleManaged... entities)  throws ValidationException{
		// An empty or absent array is reported before the loop reads any element.
		if (Utils.isEmpty(entities)) {
			log.validationException("lifeCycle.invalidEntity",
					new IllegalArgumentException());
		}
		if (businessAction == null) {
			log.validationException("lifeCycle.businessActionRequired",
					new IllegalArgumentException());
		}
		Class previousClass = null;
		for (LifeCycleManaged entity : entities) {
			if (entity == null) {
				log.validationException("lifeCycle.invalidEntity",
						new IllegalArgumentException());
			}
			if (!(entity instanceof PhysicalResource)) {
				log.validationException("equipment.invalidClass",
						new IllegalArgumentException(), entity.getClass());
			}
			// The first entity sets the reference class that every later entity must match.
			if (previousClass == null) {
				previousClass = entity.getClass();
			} else if (!previousClass.equals(entity.getClass())) {
				log.validationException("equipment.incompatibleClass",
						new IllegalArgumentException(), entity.getClass(), previousClass);
			}
		}
		// Only the first entity is inspected, since the loop has already required every entity to
		// share its class.
		if (entities[0] instanceof Equipment) {
			return EQUIPMENT;
		} else if (entities[0] instanceof PhysicalDevice) {
			return PHYSICAL_DEVICE;
		}
		return 0;
	}

	/**
	 * Casts each entity to Equipment; callers use it only after validateTransition has tagged the
	 * batch EQUIPMENT. The list is presized to the array length.
	 */
	private List<Equipment> convertEquipment(LifeCycleManaged... entities) {
		List<Equipment> eqList = new ArrayList<Equipment>(entities.length);
		for (LifeCycleManaged entity : entities) {
			eqList.add((Equipment)entity);
		}
		return eqList;
	}

	/**
	 * Device counterpart of convertEquipment, used only for batches tagged PHYSICAL_DEVICE.
	 */
	private List<PhysicalDevice> convertPhysicalDevice(LifeCycleManaged... entities) {
		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(entities.length);
		for (LifeCycleManaged entity : entities) {
			pdList.add((PhysicalDevice)entity);
		}
		return pdList;
	}

	/**
	 * Resolves the node resource for any physical resource through EquipmentRetriever.
	 */
	public Resource getNodeResource(PhysicalResource physicalRes)
			throws ValidationException {
		try {
			EquipmentRetriever er = new EquipmentRetriever();
			return er.getNodeResource(physicalRes);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * completeCreate overloads skip the policy check and dispatch by type: entities go to
	 * EquipmentCreator, and relation objects go to the mover or updater along with the oid map.
	 */
	public void completeCreate(Equipment eq)
			throws ValidationException {
		EquipmentCreator ec = new EquipmentCreator();
		ec.completeCreate(eq);
	}

	public void completeCreate(PhysicalDevice pd)
			throws ValidationException {
		EquipmentCreator ec = new EquipmentCreator();
		ec.completeCreate(pd);
	}

	public void completeCreate(PhysicalPort pp)
			throws ValidationException {
		EquipmentCreator ec = new EquipmentCreator();
		ec.completeCreate(pp);
	}

	public void completeCreate(PhysicalConnector pc)
			throws ValidationException {
		EquipmentCreator ec = new EquipmentCreator();
		ec.completeCreate(pc);
	}

	public void completeCreate(EquipmentEquipmentRel eqEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentMover em = new EquipmentMover();
		em.completeCreate(eqEqRel, oidMap);
	}

	public void completeCreate(EquipmentHolderEquipmentRel eqhEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentMover em = new EquipmentMover();
		em.completeCreate(eqhEqRel, oidMap);
	}

	public void completeCreate(PhysicalDeviceEquipmentRel pdEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentUpdater eu = new EquipmentUpdater();
		eu.completeCreate(pdEqRel, oidMap);
	}

	public void completeCreate(PhysicalDevicePhysicalDeviceRel pdEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentUpdater eu = new EquipmentUpdater();
		eu.completeCreate(pdEqRel, oidMap);
	}

	/**
	 * completeDelete overloads dispatch the same way: entities go to EquipmentDeleter, and
	 * relations go to the mover or updater.
	 */
	public void completeDelete(Equipment eq)
			throws BusinessInteractionCompleteException, ValidationException {
		EquipmentDeleter ed = new EquipmentDeleter();
		ed.completeDelete(eq);
	}

	public void completeDelete(PhysicalDevice pd)
			throws BusinessInteractionCompleteException, ValidationException {
		EquipmentDeleter ed = new EquipmentDeleter();
		ed.completeDelete(pd);
	}

	public void completeDelete(PhysicalPort pp)
			throws BusinessInteractionCompleteException, ValidationException {
		EquipmentDeleter ed = new EquipmentDeleter();
		ed.completeDelete(pp);
	}

	public void completeDelete(PhysicalConnector pc)
			throws BusinessInteractionCompleteException, ValidationException {
		EquipmentDeleter ed = new EquipmentDeleter();
		ed.completeDelete(pc);
	}

	public void completeDelete(EquipmentEquipmentRel eqEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentMover em = new EquipmentMover();
		em.completeDelete(eqEqRel, oidMap);
	}

	public void completeDelete(EquipmentHolderEquipmentRel eqhEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentMover em = new EquipmentMover();
		em.completeDelete(eqhEqRel, oidMap);
	}

	public void completeDelete(PhysicalDeviceEquipmentRel pdEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentUpdater eu = new EquipmentUpdater();
		eu.completeDelete(pdEqRel, oidMap);
	}

	public void completeDelete(PhysicalDevicePhysicalDeviceRel pdEqRel, Map<String, Object> oidMap)
			throws ValidationException {
		EquipmentUpdater eu = new EquipmentUpdater();
		eu.completeDelete(pdEqRel, oidMap);
	}

	/**
	 * Chooses the completion step from the entity's activity: ACTIVATE and DEACTIVATE go to the
	 * activator/deactivator, and every other activity goes to the updater.
	 */
	public void completeUpdate(Equipment eq)
			throws BusinessInteractionCompleteException, ValidationException {
				if (eq.getActivity() == Activity.ACTIVATE) {
					EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
					ead.completeActivate(eq);
				} else if (eq.getActivity() == Activity.DEACTIVATE) {
					EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
					ead.completeDeactivate(eq);
				} else {
					EquipmentUpdater eu = new EquipmentUpdater();
					eu.completeUpdate(eq);
				}
	}

	/**
	 * Same activity-based dispatch as the equipment form, for physical devices.
	 */
	public void completeUpdate(PhysicalDevice pd)
			throws BusinessInteractionCompleteException, ValidationException {
				if (pd.getActivity() == Activity.ACTIVATE) {
					EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
					ead.completeActivate(pd);
				} else if (pd.getActivity() == Activity.DEACTIVATE) {
					EquipmentActivatorDeactivator ead = new EquipmentActivatorDeactivator();
					ead.completeDeactivate(pd);
				} else {
					EquipmentUpdater eu = new EquipmentUpdater();
					eu.completeUpdate(pd);
				}
	}

	/**
	 * For ports, ACTIVATE and DEACTIVATE fall into empty branches, so only other activities reach
	 * the updater.
	 */
	public void completeUpdate(PhysicalPort pp)
			throws BusinessInteractionCompleteException, ValidationException {
				if (pp.getActivity() == Activity.ACTIVATE) {
				} else if (pp.getActivity() == Activity.DEACTIVATE) {
				} else {
					EquipmentUpdater eu = new EquipmentUpdater();
					eu.completeUpdate(pp);
				}
	}

	/**
	 * Same as the port form: only activities other than ACTIVATE and DEACTIVATE trigger the
	 * updater.
	 */
	public void completeUpdate(PhysicalConnector pc)
			throws BusinessInteractionCompleteException, ValidationException {
				if (pc.getActivity() == Activity.ACTIVATE) {
				} else if (pc.getActivity() == Activity.DEACTIVATE) {
				} else {
					EquipmentUpdater eu = new EquipmentUpdater();
					eu.completeUpdate(pc);
				}
	}

	public ExtendedEquipmentSearchCriteria makeExtendedEquipmentSearchCriteria() {
		return new ExtendedEquipmentSearchCriteriaImpl();
	}
	
	public ExtendedPhysicalDeviceSearchCriteria makeExtendedPhysicalDeviceSearchCriteria() {
		return new ExtendedPhysicalDeviceSearchCriteriaImpl();
	}

	
	/**
	 * Finds every assignment from the given equipment tree to a PipeTerminationPoint and sends a
	 * topology update for the pipes on each. The search covers each equipment, its direct child
	 * equipment, equipment placed in those children's holders, and the ports and connectors of
	 * those children and cards. Deeper levels are not visited.
	 */
	private void updateTopologyData(Collection<Equipment> equipments) throws ValidationException {
		
		// One AssignmentManager serves every lookup in this call, but each lookup gets a new
		// search criteria object.
		AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
		
		// Nothing is searched or sent if any error is already recorded.
		if ( !FeedbackProviderImpl.hasErrors() ) {
			for ( Equipment eq : equipments ) {
				
				// 1. Check if there are any assignments associated with the Equipment	
				AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
				assignmentSearchCritieria.setResource(eq);
				assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);
				Collection<Assignment> consumers = aMgr.findAssignment(assignmentSearchCritieria);
				for (Assignment consumer: consumers) 
					updateTopologyForConsumer(consumer);
				
				// 2. Check if there are any assignments associated with the shelf
				
				List<PhysicalPort> phyPorts = new ArrayList<PhysicalPort>();
				List<PhysicalConnector> phyConnectors = new ArrayList<PhysicalConnector>();
				
				// Direct child relations are treated as shelves; their ports and connectors are
				// queued for the later port and connector searches.
				if ( eq.getChildEquipment() != null ) {
					for ( EquipmentEquipmentRel eqEqRel : eq.getChildEquipment() ) {
						Equipment shelf = eqEqRel.getChildEquipment();
						assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
						assignmentSearchCritieria.setResource(shelf);
						assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);
						consumers = aMgr.findAssignment(assignmentSearchCritieria);
						for (Assignment consumer: consumers) 
							updateTopologyForConsumer(consumer);
						
						phyConnectors.addAll( shelf.getPhysicalConnectors() );
						phyPorts.addAll( shelf.getPhysicalPorts() );
						
						
						// 3. Check if there are any assignments associated with any card
						if ( ! Utils.isEmpty(shelf.getEquipmentHolders() ) ) {
							for ( EquipmentHolder eqHolder : shelf.getEquipmentHolders() ) {
								// Empty holders have no child relation and are skipped; a filled
								// holder yields its card through the relation's getEquipment.
								if ( eqHolder.getChildEquipment() != null ) {
									Equipment card = eqHolder.getChildEquipment().getEquipment();
									assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
									assignmentSearchCritieria.setResource(card);
									assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);
									consumers = aMgr.findAssignment(assignmentSearchCritieria);
									for (Assignment consumer: consumers) 
										updateTopologyForConsumer(consumer);

									phyConnectors.addAll( card.getPhysicalConnectors() );
									phyPorts.addAll( card.getPhysicalPorts() );
								}
							}
						}
					}
				}
				
				// 4. Include any physical connector/port on the Equipment passed in if there is no equipment hierarchy
				if ( Utils.isEmpty(eq.getChildEquipment()) ) {
					phyConnectors.addAll( eq.getPhysicalConnectors() );
					phyPorts.addAll( eq.getPhysicalPorts() );
				}
				
				
				// 5. Check for any assignments associated with each physical port on each card, shelf, and equipment passed in
				for (PhysicalPort phyPort: phyPorts) {
					assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
					assignmentSearchCritieria.setResource(phyPort);
					assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);
					consumers = aMgr.findAssignment(assignmentSearchCritieria);
					for (Assignment consumer: consumers) 
						updateTopologyForConsumer(consumer);
				}
				
				
				// 6. Check for any assignments associated with each physical connector on each card, shelf, and equipment passed in
				for (PhysicalConnector phyConnector: phyConnectors) {
					assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
					assignmentSearchCritieria.setResource(phyConnector);
					assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);
					consumers = aMgr.findAssignment(assignmentSearchCritieria);
					for (Assignment consumer: consumers) 
						updateTopologyForConsumer(consumer);
				}
			}
		}
	}
	
	/**
	 * Gathers the pipe of every PipePipeTPRel on the assignment's termination point, for
	 * equipment, port and connector assignments. For any other assignment type, or when the
	 * consumer or its pipe set is null, pipes stays null and is still passed to updateTopology.
	 */
	private void updateTopologyForConsumer(Assignment consumer) throws ValidationException{
		Collection<TopologyObject> pipes = null;
		if (consumer instanceof EquipmentAssignmentToPipeTerminationPoint ) {
			EquipmentAssignmentToPipeTerminationPoint eqToPipeTP = (EquipmentAssignmentToPipeTerminationPoint)consumer;
			if (eqToPipeTP.getConsumer() != null && eqToPipeTP.getConsumer().getPipes() != null) {
				pipes = new ArrayList<TopologyObject>();
				for (PipePipeTPRel pipePipeTPRel : eqToPipeTP.getConsumer().getPipes()) {
				  pipes.add(pipePipeTPRel.getPipe());
				}
			}
		} else if (consumer instanceof PhysicalPortAssignmentToPipeTerminationPoint ) {
			PhysicalPortAssignmentToPipeTerminationPoint portToPipeTP = (PhysicalPortAssignmentToPipeTerminationPoint)consumer;
			if (portToPipeTP.getConsumer() != null && portToPipeTP.getConsumer().getPipes() != null) {
				pipes = new ArrayList<TopologyObject>();
				for (PipePipeTPRel pipePipeTPRel : portToPipeTP.getConsumer().getPipes()) {
				  pipes.add(pipePipeTPRel.getPipe());
				}
			}
		} else if (consumer instanceof PhysicalConnectorAssignmentToPipeTerminationPoint ) {
			PhysicalConnectorAssignmentToPipeTerminationPoint connectorToPipeTP = (PhysicalConnectorAssignmentToPipeTerminationPoint)consumer;
			if (connectorToPipeTP.getConsumer() != null && connectorToPipeTP.getConsumer().getPipes() != null) {
				pipes = new ArrayList<TopologyObject>();
				for (PipePipeTPRel pipePipeTPRel : connectorToPipeTP.getConsumer().getPipes()) {
				  pipes.add(pipePipeTPRel.getPipe());
				}
			}
		}
		TopologyMsgHandler.updateTopology(pipes);
	}

	/**
	 * Equipment and physical devices are deleted through the public delete methods, which include
	 * topology removal; the method returns true for those two types even if the delete recorded
	 * errors, and false for any other type.
	 */
	public boolean disassociateEntityFromBusinessInteraction(Persistent master)
			throws ValidationException {
				if (master instanceof Equipment) {
					List<Equipment> eqs = new ArrayList<Equipment>(1);
					eqs.add((Equipment)master);
					deleteEquipment(eqs);
					return true;
				} else if (master instanceof PhysicalDevice) {
					List<PhysicalDevice> pds = new ArrayList<PhysicalDevice>(1);
					pds.add((PhysicalDevice)master);
					deletePhysicalDevices(pds);
					return true;
				}
				return false;
	}
}
