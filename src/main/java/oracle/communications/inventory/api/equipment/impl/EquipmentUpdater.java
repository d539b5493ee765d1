/*
 * Validates and applies updates to equipment, physical devices and their ports, connectors and
 * holders, and manages the links between physical devices, and between physical devices and
 * equipment. Each public operation follows one pattern: attach, connect or refresh the inputs, run
 * a validate method that records problems through log, stop with null when
 * FeedbackProviderImpl.hasErrors() reports an error, and otherwise run a process method that
 * creates, updates or deletes entities. Property-location changes travel breadth-first through
 * device and equipment trees using queues, and the touched objects go to
 * TopologyMsgHandler.updateTopology. The completeCreate, completeDelete and completeUpdate methods
 * re-run these validations in a null business-interaction context. completeDelete records DELETE
 * in an oidMap that completeCreate later reads.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Helpers used here but not declared in this class, such as attach, connect, refresh, isDirty,
 * updateEntity, deleteEntity, the validate*Exists checks and log, come from EquipmentMaintainer or
 * above it. Several validate methods here are not read-only: they refresh specifications, write
 * property locations and network location codes, flip root-element flags and send topology updates
 * before the matching process step runs.
 */
public class EquipmentUpdater extends EquipmentMaintainer {

	/**
	 * Updates a batch of equipment. Validation runs first and also propagates property-location
	 * changes, and only then is updateEntity called on each item. A null or empty input becomes an
	 * empty list, which validateUpdateEquipment reports through log.validationException.
	 */
	public List<Equipment> updateEquipment(Collection<Equipment> equipment)
	throws ValidationException {
		List<Equipment> eqList = new ArrayList<Equipment>();
		if (!Utils.isEmpty(equipment)) {
			// The list handed on is built from what attach returns, so later steps and the caller
			// work with those instances.
			eqList = new ArrayList<Equipment>(attach(equipment));
		}
		validateUpdateEquipment(eqList);
		// Any recorded error skips processing and yields null, not a partial list.
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		processUpdateEquipment(eqList);
		return eqList;
	}

	/**
	 * Checks each equipment in turn: it must exist, its characteristics must validate, its id,
	 * parent links and specification must be unchanged, it must still be found in storage, and its
	 * ports, connectors and holders must match the stored ones. After that come the
	 * property-location rules. A continue skips only the current item, but the returns inside the
	 * location checks end validation for every item after it.
	 */
	private void validateUpdateEquipment(Collection<Equipment> equipment)
			throws ValidationException {
		if (Utils.isEmpty(equipment)) {
			// Empty input is reported as a validation exception instead of a plain validation
			// error.
			log.validationException("equipment.equipmentListIsNull",
					new IllegalArgumentException());
		}
		for (Equipment newEq : equipment) {
			if (!validateEquipmentExists(newEq)) {
				continue;
			}
			getCharacteristicManager().validate(newEq);
			// isDirty compares the field against the stored value, so a caller-supplied id that
			// differs is rejected.
			if (isDirty(newEq, Equipment._id.getFieldName())) {
				log.validationError("equipment.idImmutable", new Object[] {
						newEq.getId(),
						"Equipment" });
				continue;
			}

			// This records an error but does not skip the item, so the later checks for this
			// equipment still run.
			validateHeldByUnchanged(newEq);
			if (isDirty(newEq, Equipment._specification.getFieldName())) {
				log.validationError(
						"equipment.specImmutable",
						new Object[] { newEq.getDisplayInfo() });
				continue;
			}

			// The refreshed specification replaces the caller's reference before characteristics
			// or updates use it.
			if (newEq.getSpecification() != null) {
				newEq.setSpecification(refresh(newEq.getSpecification()));
			}
			// The non-managed copy holds the stored state, and every old-versus-new comparison
			// below is read from it.
			Equipment oldEq = findNonManagedEntity(newEq);
			if (oldEq == null) {
				log
						.validationError(
								"equipment.notFoundById", new Object[] { newEq.getId() });
				continue;
			}		
			if (!Utils.isEmpty(newEq.getPhysicalPorts())) {
				validateUpdatePhysicalPorts(newEq.getPhysicalPorts());
			}
			// This runs even when the new port list is empty, so dropping all ports of equipment
			// that had some is rejected as well.
			if (!validateProvidedResources(oldEq.getPhysicalPorts(), newEq.getPhysicalPorts())) {
				continue;
			}
			if (!Utils.isEmpty(newEq.getPhysicalConnectors())) {
				validateUpdatePhysicalConnectors(newEq.getPhysicalConnectors());
			}
			if (!validateProvidedResources(oldEq.getPhysicalConnectors(),
					newEq.getPhysicalConnectors())) {
				continue;
			}
			if (!Utils.isEmpty(newEq.getEquipmentHolders())) {
				validateUpdateEquipmentHolders(newEq.getEquipmentHolders());
			}
			if (!validateProvidedResources(oldEq.getEquipmentHolders(),
					newEq.getEquipmentHolders())) {
				continue;
			}
	
			// For non-root equipment the location may not change at all. For root equipment a
			// changed location is allowed only when no equipment in its tree is tied directly to a
			// physical device.
			PropertyLocation oldPl, newPl;
			oldPl = oldEq.getPropertyLocation();
			newPl = newEq.getPropertyLocation();

			// Child equipment takes its location from its hierarchy. Example: old location id L1
			// and new location null gives an error, and the return stops validation of all
			// remaining equipment.
			if (!newEq.getIsRootElement()) {

				if (!(oldPl == null && newPl == null)) {
					if ((oldPl == null || newPl == null)) {
						log.validationError("equipment.cannotModifyPropertyLocationOnChildEquiment",
								new Object[] {""});
						return;
					} else {
						// Locations are compared by id here, not by object identity or network
						// location code.
						if (!oldPl.getId().equals(newPl.getId())) {
							log.validationError("equipment.cannotModifyPropertyLocationOnChildEquiment",
									new Object[] {""});
							return;
						}
					}
				}
			}else if ((oldPl == null && newPl != null)
					|| (oldPl != null && newPl == null)
					|| ((oldPl != null && newPl != null) && !oldPl.getId()
							.equals(newPl.getId()))) {
			

			// Breadth-first walk of the whole subtree under the root equipment, reached through
			// direct child relations and through the child equipment of each holder.
			Queue<Equipment> eqQueue = new LinkedBlockingQueue<Equipment>();
			eqQueue.add(newEq);

			boolean isNLPopulatedPDfound = false;
			while (!eqQueue.isEmpty()) {

				Equipment tempEq = eqQueue.remove();
				PhysicalDeviceEquipmentRel pdRel = tempEq.getPhysicalDevice();
				// A physical-device link anywhere in the tree blocks the change, and the error
				// names the root, the linked equipment and its device.
				if (pdRel != null && pdRel.getPhysicalDevice() != null) {

					log.validationError("equipment.cannotModifyEquipmentHierarchyFromRootAsOneofEqisAssociatedToPD",
							new Object[] { newEq.getDisplayInfo(),
									tempEq.getDisplayInfo(),
									pdRel.getPhysicalDevice().getDisplayInfo() });
					return;
				}

				List<EquipmentEquipmentRel> childEqs = tempEq
						.getChildEquipment();
				List<EquipmentHolder> eqHolders = tempEq
						.getEquipmentHolders();

				// Both child sources are enqueued: direct equipment-to-equipment children and
				// equipment placed in this equipment's holders.
				if (childEqs != null)
					for (EquipmentEquipmentRel eqRel : childEqs)
						eqQueue.add(eqRel.getChildEquipment());

				if (eqHolders != null && eqHolders.size() > 0)
					for (EquipmentHolder eqhld : eqHolders) {
						if (eqhld.getChildEquipment() != null)
							eqQueue.add(eqhld.getChildEquipment()
									.getEquipment());
					}

			}
			}
			
			// When both the old and new locations are null there is nothing to propagate, so
			// topology is not notified for this item.
			if ((oldPl == null && newPl == null))
				continue;
			// Propagation starts at newEq itself with no modified device. It returns the changed
			// equipment, an empty list when nothing needs changing, or null after a conflict.
			List<TopologyObject> topObjects = validateAndPropagateNLupdateonEquipmentHierarchy(newEq, newEq.getPropertyLocation(), null);
			if (!FeedbackProviderImpl.hasErrors()) {
				// If nothing was propagated, for example because the location code is unchanged,
				// only newEq is sent to the topology.
				if (null != topObjects && topObjects.size() > 0) {
					TopologyMsgHandler.updateTopology(topObjects);
				} else {
					List<TopologyObject> eqTopObject = new ArrayList<TopologyObject>();
					eqTopObject.add(newEq);
					TopologyMsgHandler.updateTopology(eqTopObject);
				}
			}
		}
	}

	/**
	 * Persists each validated equipment. The objects returned by updateEntity are not used, so the
	 * caller's list keeps the attached instances.
	 */
	private void processUpdateEquipment(Collection<Equipment> equipment) {
		for (Equipment eq : equipment) {
			updateEntity(eq);
		}
	}

	/**
	 * Rejects a change to either kind of parent link, the parent equipment relation or the parent
	 * holder relations. It stops after the first error, so at most one error is logged per call.
	 */
	private void validateHeldByUnchanged(Equipment newEq)
			throws ValidationException {
		if (isDirty(newEq, Equipment._parentEquipment.getFieldName())) {
			log.validationError(
					"equipment.parentChangeProhibited",
					new Object[] { newEq.getDisplayInfo() });
			return;
		}

		if (isDirty(newEq, Equipment._parentEquipmentHolders.getFieldName())) {
			log.validationError(
					"equipment.parentChangeProhibited",
					new Object[] { newEq.getDisplayInfo() });
			return;
		}

	}

	/**
	 * Unlike updateEquipment, the connectors are passed to updateEntity before validation, and the
	 * list that comes back is the one validated. On success the owning equipment is marked dirty
	 * so the change is recorded against it.
	 */
	public List<PhysicalConnector> updatePhysicalConnectors(Equipment eq,
			Collection<PhysicalConnector> pcList) throws ValidationException {
		List<PhysicalConnector> pcReturnList = new ArrayList<PhysicalConnector>();
		if (!Utils.isEmpty(pcList)) {
			pcReturnList = new ArrayList<PhysicalConnector>(
					updateEntity(pcList));
		}
		validateUpdatePhysicalConnectors(eq, pcReturnList);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		// Reached only without errors; the equipment is made dirty even though none of its own
		// fields changed.
		PersistenceHelper.makePersistenceManager().makeDirty(eq);
		return pcReturnList;
	}

	/**
	 * Runs the equipment existence check and the per-connector checks, then requires every
	 * connector to belong to this equipment. The existence result is not tested directly; a
	 * failure shows up through hasErrors.
	 */
	private void validateUpdatePhysicalConnectors(Equipment eq,
			Collection<PhysicalConnector> pcList) throws ValidationException {
		validateEquipmentExists(eq);
		validateUpdatePhysicalConnectors(pcList);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (PhysicalConnector pc : pcList) {
			// Ownership is compared with equals, and every foreign connector gets its own error.
			if (!pc.getEquipment().equals(eq)) {
				log
						.validationError(
								"equipment.hardwareNotProvidedBy",
								new Object[] {pc.getDisplayInfo(), eq.getDisplayInfo()});
			}
		}
	}

	/**
	 * Checks a connector list without regard to its owner. An empty list is an error; otherwise
	 * each connector must exist and keep its id. Refresh and characteristic validation happen only
	 * when the specification is present and unchanged.
	 */
	private void validateUpdatePhysicalConnectors(
			Collection<PhysicalConnector> pcList) throws ValidationException {
		if (Utils.isEmpty(pcList)) {
			log.validationError("equipment.physicalConnectorListIsNull");
			return;
		}
		for (PhysicalConnector pc : pcList) {
			if (!validatePhysicalConnectorExists(pc)) {
				continue;
			}
			if (isDirty(pc, PhysicalConnector._id.getFieldName())) {
				log.validationError("equipment.idImmutable", new Object[] {
						pc.getId(),
						"Physical Connector" });
				continue;
			}

			// validatePhysicalConnectorSpec logs an error when the specification was changed, so a
			// changed specification is never refreshed.
			if (pc.getSpecification() != null
					&& validatePhysicalConnectorSpec(pc)) {
				pc.setSpecification(refresh(pc.getSpecification()));
				getCharacteristicManager().validate(pc);
			}
		}
	}

	/**
	 * Same flow as updatePhysicalConnectors(Equipment, ...): entities are updated first, then
	 * validated against the owning equipment, which is marked dirty on success.
	 */
	public List<EquipmentHolder> updateEquipmentHolders(Equipment eq,
			Collection<EquipmentHolder> eqhList) throws ValidationException {
		List<EquipmentHolder> eqhReturnList = new ArrayList<EquipmentHolder>();
		if (!Utils.isEmpty(eqhList)) {
			eqhReturnList = new ArrayList<EquipmentHolder>(updateEntity(eqhList));
		}
		validateUpdateEquipmentHolders(eq, eqhReturnList);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		PersistenceHelper.makePersistenceManager().makeDirty(eq);
		return eqhReturnList;
	}

	/**
	 * Requires the equipment to exist and every holder to pass the list checks and belong to this
	 * equipment.
	 */
	private void validateUpdateEquipmentHolders(Equipment eq,
			Collection<EquipmentHolder> eqhList) throws ValidationException {
		validateEquipmentExists(eq);
		validateUpdateEquipmentHolders(eqhList);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (EquipmentHolder eqh : eqhList) {
			if (!eqh.getEquipment().equals(eq)) {
				log
						.validationError(
								"equipment.hardwareNotProvidedBy",
								new Object[] {eqh.getDisplayInfo(), eq.getDisplayInfo()});
			}
		}
	}

	/**
	 * Holder counterpart of the connector list checks: an empty list is an error, each holder must
	 * exist and keep its id, and an unchanged specification is refreshed and its characteristics
	 * validated.
	 */
	private void validateUpdateEquipmentHolders(
			Collection<EquipmentHolder> eqhList) throws ValidationException {
		if (Utils.isEmpty(eqhList)) {
			log.validationError("equipment.equipmentHolderListIsNull");
			return;
		}
		for (EquipmentHolder eqh : eqhList) {
			if (!validateEquipmentHolderExists(eqh)) {
				continue;
			}
			if (isDirty(eqh, EquipmentHolder._id.getFieldName())) {
				log.validationError("equipment.idImmutable", new Object[] {
						eqh.getId(),
						"Equipment Holder" });
				continue;
			}
			if (eqh.getSpecification() != null
					&& validateEquipmentHolderSpec(eqh)) {
				eqh.setSpecification(refresh(eqh
						.getSpecification()));
				getCharacteristicManager().validate(eqh);
			}
		}
	}

	/**
	 * Port update for equipment: updateEntity first, then validation against the owner, then the
	 * equipment is made dirty. Returns null when any error was recorded.
	 */
	public List<PhysicalPort> updatePhysicalPorts(Equipment eq,
			Collection<PhysicalPort> ppList) throws ValidationException {
		List<PhysicalPort> ppReturnList = new ArrayList<PhysicalPort>();
		if (!Utils.isEmpty(ppList)) {
			ppReturnList = new ArrayList<PhysicalPort>(updateEntity(ppList));
		}
		validateUpdatePhysicalPorts(eq, ppReturnList);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		PersistenceHelper.makePersistenceManager().makeDirty(eq);
		return ppReturnList;
	}

	/**
	 * Used for ports owned by a physical device. Each port's getPhysicalDevice must equal the
	 * given device.
	 */
	private void validateUpdatePhysicalPorts(PhysicalDevice phDevice,
			Collection<PhysicalPort> ppList) throws ValidationException {
		validatePhysicalDeviceExists(phDevice);
		validateUpdatePhysicalPorts(ppList);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (PhysicalPort pp : ppList) {
			if (!pp.getPhysicalDevice().equals(phDevice)) {
				log
						.validationError(
								"equipment.hardwareNotProvidedBy",
								new Object[] {pp.getDisplayInfo(), phDevice.getDisplayInfo()});
			}
		}
	}

	/**
	 * Used for ports owned by equipment. Each port's getEquipment must equal the given equipment.
	 */
	private void validateUpdatePhysicalPorts(Equipment eq,
			Collection<PhysicalPort> ppList) throws ValidationException {
		validateEquipmentExists(eq);
		validateUpdatePhysicalPorts(ppList);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (PhysicalPort pp : ppList) {
			if (!pp.getEquipment().equals(eq)) {
				log
						.validationError(
								"equipment.hardwareNotProvidedBy",
								new Object[] {pp.getDisplayInfo(), eq.getDisplayInfo()});
			}
		}
	}

	/**
	 * An empty list is logged without an early return. The hasErrors check that follows then ends
	 * the method, and it also ends it when hasErrors reports an error recorded earlier in the same
	 * call.
	 */
	private void validateUpdatePhysicalPorts(Collection<PhysicalPort> ppList)
			throws ValidationException {
		if (Utils.isEmpty(ppList)) {
			log.validationError("equipment.physicalPortListIsNull");
		}
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (PhysicalPort pp : ppList) {
			if (!validatePhysicalPortExists(pp)) {
				continue;
			}
			// Ports keep their id; a changed id skips the specification checks for that port.
			if (isDirty(pp, PhysicalPort._id.getFieldName())) {
				log
						.validationError(
								"equipment.idImmutable", new Object[] {
										pp.getId(),
										"Physical Port" });
				continue;
			}
			if (pp.getSpecification() != null
					&& validatePhysicalPortSpec(pp)) {
				pp.setSpecification(refresh(pp.getSpecification()));
				getCharacteristicManager().validate(pp);
			}
		}
	}

	/**
	 * Attaches equipment to a physical device. The device is connected and the equipment refreshed
	 * first. Validation then pushes the device's location through each equipment tree and notifies
	 * topology, and only after that are the relation entities created.
	 */
	public PhysicalDevice addEquipmentToPhysicalDevice(
			PhysicalDevice phDevice, List<Equipment> childEquipment)
			throws ValidationException {
		if (phDevice != null) {
			phDevice = (PhysicalDevice) phDevice.connect();
		}
		if (!Utils.isEmpty(childEquipment)) {
			childEquipment = new ArrayList<Equipment>(
					refresh(childEquipment));
		}
		validateAddEquipmentToPhysicalDevice(phDevice, childEquipment);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		processAddEquipmentToPhysicalDevice(phDevice, childEquipment);
		return phDevice;
	}

	/**
	 * The device must exist and the list must be non-empty and free of duplicate ids. For each
	 * equipment: it must not already have a device, no ancestor may be linked to a device, no
	 * descendant may be linked to a device, and located equipment cannot join an unlocated device.
	 * When no error is recorded, the device's location is propagated.
	 */
	private void validateAddEquipmentToPhysicalDevice(PhysicalDevice pd,
			Collection<Equipment> eqList) throws ValidationException {
		validatePhysicalDeviceExists(pd);
		if (Utils.isEmpty(eqList)) {
			log.validationError("equipment.equipmentListIsNull");
			return;
		}
		validateDuplicateIds(eqList, "equipment.idDuplicated",
				"Equipment");

		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (Equipment eq : eqList) {
			if (!validateEquipmentExists(eq)) {
				continue;
			}
			// getPhysicalDevice returns the relation, so the message names the device on the other
			// end of it.
			if (eq.getPhysicalDevice() != null) {	
				log.validationError("physicalDevice.equipmentAlreadyAssociated",
						new Object[] {eq.getDisplayInfo(), eq.getPhysicalDevice().getPhysicalDevice().getDisplayInfo()});
				continue;
			}

			// Checks ancestors only. The descendant check below does not continue, so its error is
			// followed by the remaining checks.
			if (isAssociatedToPhysicalDeviceUp(eq)) {
				log
						.validationError(
								"equipment.physicalDeviceUpHierarchy", new Object[] {eq.getDisplayInfo() });
				continue;
			}
			if (isAssociatedToPhysicalDeviceDown(eq)) {
				log
						.validationError(
								"equipment.physicalDeviceDownHierarchy",  new Object[] {eq.getDisplayInfo() });
			}		
			// Example: a device with a null location and equipment with a set location gives an
			// error. The reverse case is allowed, and propagation gives the equipment the device's
			// location.
			if(pd.getPropertyLocation() == null 
					&& eq.getPropertyLocation() != null)
			{
				log.validationError("equipment.cannotAssociatenonNLPopulatedPDToPopulatedEq", new Object[]{eq.getDisplayInfo(),pd.getDisplayInfo()});
			}
			// Because hasErrors is checked rather than a per-item flag, once any item has failed,
			// no later item is propagated.
			if (!FeedbackProviderImpl.hasErrors()) {
				// Propagation starts from the root of the equipment's tree, so the whole tree gets
				// the device's location. The device is passed as modifiedPD so that its own link
				// is not treated as a conflict.
				List<TopologyObject> topObjects = traverseAndPropagateNLToEquipmentHierarchy(eq, pd.getPropertyLocation(),pd);
				if (!FeedbackProviderImpl.hasErrors()) {
					if (null != topObjects &&  topObjects.size() > 0) {
						TopologyMsgHandler.updateTopology(topObjects);
					}
				}
			}
		}
	}

	/**
	 * Creates one relation per equipment. createEntity runs before both ends are set, and the
	 * values returned from createEntity are the ones that get wired.
	 */
	private void processAddEquipmentToPhysicalDevice(
			PhysicalDevice phDevice, Collection<Equipment> childEquipment) {
		for (Equipment eq : childEquipment) {
			PhysicalDeviceEquipmentRel rel = makeEntity(PhysicalDeviceEquipmentRel.class);
			rel = createEntity(rel);
			rel.setEquipment(eq);
			rel.setPhysicalDevice(phDevice);
		}
	}

	/**
	 * Links child devices under a parent. Both sides are attached, not connected as in the removal
	 * methods. Validation may change each child's location and root flag before the relations are
	 * created.
	 */
	public PhysicalDevice addPhysicalDevicesToPhysicalDevice(
			PhysicalDevice parentDevice, List<PhysicalDevice> childDevices)
			throws ValidationException {
		if (parentDevice != null) {
			parentDevice = attach(parentDevice);
		}
		if (!Utils.isEmpty(childDevices)) {
			childDevices = new ArrayList<PhysicalDevice>(attach(childDevices));
		}
		validateAddPhysicalDeviceToPhysicalDevice(parentDevice, childDevices);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		processAddPhysicalDevicesToPhysicalDevice(parentDevice, childDevices);
		return parentDevice;
	}

	/**
	 * For each child, a relation is created and, when no error is recorded, the transaction is
	 * flushed before the child alone is sent to the topology. A ValidationException from the flush
	 * or the update is logged and the loop goes on to the next child.
	 */
	private void processAddPhysicalDevicesToPhysicalDevice(
			PhysicalDevice parentDevice, Collection<PhysicalDevice> childDevices) {
		PhysicalDevicePhysicalDeviceRel pdRel;
		for (PhysicalDevice device : childDevices) {
			pdRel = makeEntity(PhysicalDevicePhysicalDeviceRel.class);
			pdRel = createEntity(pdRel);
			pdRel.setChildPhysicalDevice(device);
			pdRel.setParentPhysicalDevice(parentDevice);
			try {

				if (!FeedbackProviderImpl.hasErrors()) {
					flushTransaction();
					List<TopologyObject> childPD = new ArrayList<TopologyObject>();
					childPD.add(device);

					TopologyMsgHandler
							.updateTopology(childPD);
				}
			} catch (ValidationException ve) {
				log.error("", ve.getMessage());
			}

		}

	}

	/**
	 * The parent must exist and the list must be non-empty. The parent's ancestors are fetched
	 * once and reused for the cycle and mapping checks. Each child must exist, differ from the
	 * parent, have no parent, be state-compatible with the parent, and not be one of the parent's
	 * ancestors. The child then takes the parent's location.
	 */
	private void validateAddPhysicalDeviceToPhysicalDevice(
			PhysicalDevice parentDevice, Collection<PhysicalDevice> childDevices)
			throws ValidationException {
		if (!validatePhysicalDeviceExists(parentDevice)) {
			return;
		}
		if (Utils.isEmpty(childDevices)) {
			log.validationError("equipment.physicalDeviceListIsNull");
			return;
		}
		List<PhysicalDevice> parentPdUpList = getEquipmentManager()
				.getPhysicalDevicesUp(parentDevice);
		// True when the parent or any of its ancestors is mapped to a logical device; combined
		// below with the child's own mapping state.
		boolean mapped = isMappedToLogicalDevice(parentDevice, parentPdUpList);
		for (PhysicalDevice childDevice : childDevices) {
			if (!validatePhysicalDeviceExists(childDevice)) {
				continue;
			}
			if (parentDevice.getId().equals(childDevice.getId())) {
				log .validationError(
						"physicalDevice.cannotHoldItself", new Object[] {parentDevice.getDisplayInfo()});
				continue;
			}

			if (childDevice.getParentPhysicalDevice() != null) {
				log
						.validationError(
								"equipment.physicalDeviceParentExists",
								new Object[] {childDevice.getDisplayInfo() });
				continue;
			}

			if (!validateStateCompatibility(parentDevice, parentDevice.getDisplayInfo(), childDevice, childDevice.getDisplayInfo())) {
				continue;
			}
			// Cycle guard. Example: parent P has ancestors [A, B]; adding A under P would close a
			// loop, so A is rejected.
			if ((null != parentPdUpList && !(parentPdUpList .isEmpty()))
					&& parentPdUpList.contains(childDevice)) {
				log
						.validationError(
								"physicalDevice.childParentCircularRelation",
								new Object[] { childDevice.getId(), parentDevice.getId() });
				continue;
			}
			// Both sides mapped, counting ancestors of the parent and descendants of the child, is
			// a conflict. There is no continue here, so the location steps below still run for
			// this child.
			if (mapped && isMappedToLogicalDevice(childDevice)) {
				log
						.validationError(
								"physicalDevice.logicalDeviceMappingConflict", new Object[] { parentDevice.getDisplayInfo(), childDevice.getDisplayInfo() });
				
			}
			// An unlocated parent cannot take a located child; this return stops validation of all
			// remaining children.
			if(parentDevice.getPropertyLocation() == null 
					&& childDevice.getPropertyLocation() != null)
			{
				log.validationError("equipment.parentPDLocatedAndChildPDIsNotLocated", new Object[]{childDevice.getDisplayInfo(),parentDevice.getDisplayInfo()});
				return;
			}
			Finder f = PersistenceHelper.makeFinder();
			List<TopologyObject> topObjects;
			try {
				// The stored copy keeps the child's old location, so the comparison below sees the
				// change made on the next line.
				PhysicalDevice oldChildPhysicalDevice = f
						.findNonManagedEntity(childDevice);
				childDevice.setPropertyLocation(parentDevice.getPropertyLocation());
				
				// This runs while the child has no parent relation yet and its root flag is
				// unchanged. isEditable accepts only root devices when the change is not
				// propagated from a logical device, and the traversal starts from the child's own
				// root, which is still the child.
				topObjects = updatePropertyLocationForPhysicalDevice(
						oldChildPhysicalDevice, childDevice,false);
			} finally {
				// The finder is closed even when reading the stored copy or propagating throws.
				f.close();
			}
			if (!FeedbackProviderImpl.hasErrors()) {

				if (null != topObjects && topObjects.size() > 0) {
					TopologyMsgHandler.updateTopology(topObjects);
				
				}

			}

			// Cleared only after propagation; clearing it earlier would make isEditable reject the
			// child as non-root.
			childDevice.setIsRootElement(false);

		}
	}

	/**
	 * True when the device itself or any device in the supplied list, here the parent's ancestors,
	 * has a mapped logical device. A null or empty list checks only the device.
	 */
	private boolean isMappedToLogicalDevice(PhysicalDevice pd,
			List<PhysicalDevice> pdList) {
		boolean mapped = false;
		if (pd.getMappedLogicalDevice() != null) {
			mapped = true;
		} else if (!Utils.isEmpty(pdList)) {
			for (PhysicalDevice physDev : pdList) {
				if (physDev.getMappedLogicalDevice() != null) {
					mapped = true;
					break;
				}
			}
		}
		return mapped;
	}

	/**
	 * Same test, but it loads the device's descendants through the equipment manager and only when
	 * the device itself is not mapped.
	 */
	private boolean isMappedToLogicalDevice(PhysicalDevice pd)
			throws ValidationException {
		boolean mapped = false;
		if (pd.getMappedLogicalDevice() != null) {
			mapped = true;
		} else {
			List<PhysicalDevice> pdList = getEquipmentManager()
					.getPhysicalDevicesDown(pd);
			if (!Utils.isEmpty(pdList)) {
				for (PhysicalDevice physDev : pdList) {
					if (physDev.getMappedLogicalDevice() != null) {
						mapped = true;
						break;
					}
				}
			}
		}
		return mapped;
	}

	/**
	 * Detaches equipment from a device. Both sides are connected, validated, the relations are
	 * deleted together with any affected port and connector mappings, and the device is marked
	 * dirty.
	 */
	public PhysicalDevice removeEquipmentFromPhysicalDevice(
			PhysicalDevice phDevice, Collection<Equipment> childEquipment)
			throws ValidationException {
		if (phDevice != null) {
			phDevice = connect(phDevice);
		}
		if (!Utils.isEmpty(childEquipment)) {
			childEquipment = connect(childEquipment);
		}
		validateRemoveEquipmentFromPhysicalDevice(phDevice, childEquipment);

		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		processRemoveEquipmentFromPhysicalDevice(phDevice, childEquipment);
		PersistenceHelper.makePersistenceManager().makeDirty(phDevice);
		return phDevice;
	}

	/**
	 * The device must exist and the list must be non-empty with no duplicate ids. The duplicate
	 * check does not end the method, so each equipment is still checked to be linked to exactly
	 * this device.
	 */
	private void validateRemoveEquipmentFromPhysicalDevice(
			PhysicalDevice phDevice, Collection<Equipment> childEqList)
			throws ValidationException {
		if (!validatePhysicalDeviceExists(phDevice)) {
			return;
		}
		if (Utils.isEmpty(childEqList)) {
			log.validationError("equipment.equipmentListIsNull");
			return;
		}
		validateDuplicateIds(childEqList, "equipment.idDuplicated",
				"Equipment");
		for (Equipment childEquipment : childEqList) {
			if (!validateEquipmentExists(childEquipment)) {
				continue;
			}
			if (childEquipment.getPhysicalDevice() == null) {
				log.validationError("equipment.notAssociatedWith",
						new Object[] { childEquipment.getDisplayInfo(),
								phDevice.getDisplayInfo() });
				continue;
			}
			PhysicalDeviceEquipmentRel rel = childEquipment
					.getPhysicalDevice();
			if (!rel.getPhysicalDevice().equals(phDevice)) {
				log.validationError("equipment.notAssociatedWith",
						new Object[] { childEquipment.getDisplayInfo(),
								phDevice.getDisplayInfo() });
			}
		}
	}

	/**
	 * Two passes. The first gathers, for each equipment, the interface mappings whose equipment
	 * has the same entity id. The second deletes every device link. Any collected mappings are
	 * then passed to processUnmapPhysicalPortsAndConnectors.
	 */
	private void processRemoveEquipmentFromPhysicalDevice(PhysicalDevice pd,
			Collection<Equipment> childEqList) throws ValidationException {	
	
		List<DeviceInterfaceMappable> dimList = new ArrayList<DeviceInterfaceMappable>();
			List<DeviceInterfaceMappable> childdims = new ArrayList<DeviceInterfaceMappable>();
			List<DeviceInterfaceMappable> childDimList;

			for (Equipment childEq : childEqList) {

				// childdims is reused for each equipment, so it is cleared before filtering that
				// equipment's mappings.
				childdims.clear();
				List<Equipment> eqList = new ArrayList<Equipment>();
				eqList.add(childEq);

				childDimList = getLogicalDeviceManager().getEquipmentMappings(
						eqList);

				for (DeviceInterfaceMappable dim : childDimList) {
					if (dim != null && dim.getEquipment() != null
							&& dim.getEquipment().getEntityId() == childEq
									.getEntityId()) {
						childdims.add(dim);
					}
				}

				if (!Utils.isEmpty(childdims)) {
					// When inBiContext returns true for a mapped equipment, the method returns
					// before the second pass, so no links in the whole list are deleted.
					if (inBiContext(childEq.getDisplayInfo())) {
						return;
					}
					dimList.addAll(childdims);
				}
			}

			for (Equipment childEq : childEqList) {
				// Each equipment is made dirty before its relation is deleted, and the device is
				// made dirty once after all deletions.
				PersistenceHelper.makePersistenceManager().makeDirty(childEq);
				PhysicalDeviceEquipmentRel rel = childEq.getPhysicalDevice();
				deleteEntity(rel);
			}
			PersistenceHelper.makePersistenceManager().makeDirty(pd);
			if (!Utils.isEmpty(dimList)) {
				processUnmapPhysicalPortsAndConnectors(dimList);
			}
		
	}

	/**
	 * Detaches child devices from a parent. Both are connected, validated, and then the relations
	 * are deleted and mappings cleaned up. Returns null on any validation error.
	 */
	public PhysicalDevice removePhysicalDevicesFromPhysicalDevice(
			PhysicalDevice parentDevice, Collection<PhysicalDevice> childDevices)
			throws ValidationException {
		if (parentDevice != null) {
			parentDevice = connect(parentDevice);
		}
		if (!Utils.isEmpty(childDevices)) {
			childDevices = connect(childDevices);
		}
		validateRemovePhysicalDevicesFromPhysicalDevice(parentDevice,
				childDevices);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		processRemovePhysicalDevicesFromPhysicalDevice(parentDevice,
				childDevices);
		return parentDevice;
	}

	/**
	 * The parent must exist, the list must be non-empty with no duplicate ids, and each child must
	 * have a parent relation whose parent equals this parent.
	 */
	private void validateRemovePhysicalDevicesFromPhysicalDevice(
			PhysicalDevice parentDevice, Collection<PhysicalDevice> childDevices)
			throws ValidationException {
		if (!validatePhysicalDeviceExists(parentDevice)) {
			return;
		}
		if (Utils.isEmpty(childDevices)) {
			log.validationError("equipment.physicalDeviceListIsNull");
			return;
		}

		validateDuplicateIds(childDevices, "equipment.idDuplicated",
				"Physical device");

		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}

		for (PhysicalDevice childDevice : childDevices) {
			if (!validatePhysicalDeviceExists(childDevice)) {
				continue;
			}
			if (childDevice.getParentPhysicalDevice() == null) {
				log.validationError("physicalDevice.notParented",
						new Object[] { childDevice.getDisplayInfo(),
								parentDevice.getDisplayInfo() });
				continue;
			}
			PhysicalDevicePhysicalDeviceRel rel = childDevice
					.getParentPhysicalDevice();
			if (!rel.getParentPhysicalDevice().equals(parentDevice)) {
				log.validationError("physicalDevice.notParented",
						new Object[] { childDevice.getDisplayInfo(),
								parentDevice.getDisplayInfo() });
				continue;
			}

			// The root flag is set during validation, before any relation is deleted, so it is
			// already true by the time the process step or completeDelete continues.
			childDevice.setIsRootElement(true);

		}
	}

	/**
	 * Mappings are collected for unmapping only when no child is itself mapped to a logical device
	 * and doMappingsExist finds mappings up the parent's chain. Example: children [C1, C2] with C2
	 * mapped gives retainMappings true, so nothing is collected for either.
	 */
	private void processRemovePhysicalDevicesFromPhysicalDevice(
			PhysicalDevice parentPd, Collection<PhysicalDevice> childPds)
			throws ValidationException {
		boolean retainMappings = false;
		boolean parentMappingsExist = false;
		// A single mapped child is enough to keep the mappings of every child in the batch.
		for (PhysicalDevice childPd : childPds) {
			if (childPd.getMappedLogicalDevice() != null) {
				retainMappings = true;
				break;
			}
		}
		if (!retainMappings) {
			parentMappingsExist = doMappingsExist(parentPd);
		}

		Set<DeviceInterfaceMappable> dimSet = new LinkedHashSet<DeviceInterfaceMappable>();

		for (PhysicalDevice childPd : childPds) {
			if (!retainMappings && parentMappingsExist) {

				List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
				pdList.add(childPd);
				// For each child the method gathers three groups: the child device's own interface
				// mappings, its equipment mappings, and the equipment mappings of every device
				// below it.
				List<DeviceInterfaceMappable> dimList = getLogicalDeviceManager()
						.getPhysicalDeviceMappings(pdList);

				if (!Utils.isEmpty(dimList)) {
					// An inBiContext hit returns at once. Children handled earlier in the loop
					// already had their relations deleted and flushed, and dimSet is never
					// unmapped.
					if (inBiContext(childPd.getDisplayInfo())) {
						return;
					}
					dimSet.addAll(dimList);
				}

				dimList = getEquipmentMappings(childPd);

				if (!Utils.isEmpty(dimList)) {
					if (inBiContext(childPd.getDisplayInfo())) {
						return;
					}
					dimSet.addAll(dimList);
				}

				List<PhysicalDevice> pdDownList = getEquipmentManager()
						.getPhysicalDevicesDown(childPd);
				if (!Utils.isEmpty(pdDownList)) {

					for (PhysicalDevice pdDown : pdDownList) {
						dimList = getEquipmentMappings(pdDown);

						if (!Utils.isEmpty(dimList)) {
							if (inBiContext(pdDown.getDisplayInfo())) {
								return;
							}
							dimSet.addAll(dimList);
						}
					}

				}
			}
			// The relation is deleted and the child made dirty in the business interaction, and
			// then the parent, not the child, is sent to the topology after a flush.
			deleteEntity(childPd.getParentPhysicalDevice());
			makeDirtyInBI(childPd);
			try {
				if (!FeedbackProviderImpl.hasErrors()) {
					flushTransaction();
					List<TopologyObject> parentPD = new ArrayList<TopologyObject>();
					parentPD.add(parentPd);

					TopologyMsgHandler
							.updateTopology((Collection<TopologyObject>) parentPD);
				}
			} catch (ValidationException ve) {
				log.error("", ve.getMessage());
			}
		}

		// The LinkedHashSet drops mappings collected twice from different children or descendants
		// and keeps first-seen order for unmapping.
		if (!Utils.isEmpty(dimSet)) {
			processUnmapPhysicalPortsAndConnectors(dimSet);
		}

		// The parent is made dirty once more after all children are handled.
		makeDirtyInBI(parentPd);
	}

	/**
	 * Walks up the parent chain until it reaches a device mapped to a logical device. It returns
	 * true only if that device has mapped device interfaces. Example: P mapped with no interfaces
	 * and its parent G mapped with interfaces returns false, because the walk stops at P.
	 */
	private boolean doMappingsExist(PhysicalDevice pd) {
		boolean mappingsExist = false;
		if (pd.getMappedLogicalDevice() != null) {
			if (!Utils.isEmpty(pd.getMappedDeviceInterfaces())) {
				mappingsExist = true;
			}
		} else {
			PhysicalDevicePhysicalDeviceRel pdRel = pd
					.getParentPhysicalDevice();
			if (pdRel != null) {
				PhysicalDevice pdUp = pdRel.getParentPhysicalDevice();
				if (pdUp != null) {
					mappingsExist = doMappingsExist(pdUp);
				}
			}
		}
		return mappingsExist;
	}

	/**
	 * Connector update for a physical device: updateEntity first, then validation against the
	 * device, then the device is made dirty. Returns null when any error was recorded.
	 */
	public List<PhysicalConnector> updatePhysicalConnectors(PhysicalDevice phDevice,
			Collection<PhysicalConnector> physicalConnectors)
			throws ValidationException {
		List<PhysicalConnector> pcList = new ArrayList<PhysicalConnector>();
		if (!Utils.isEmpty(physicalConnectors)) {
			pcList = new ArrayList<PhysicalConnector>(updateEntity(physicalConnectors));
		}
		validateUpdatephysicalConnectors(phDevice,pcList);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		PersistenceHelper.makePersistenceManager().makeDirty(phDevice);
		return pcList;
	}

	/**
	 * Like the equipment version, but ownership is checked through each connector's
	 * getPhysicalDevice.
	 */
	private void validateUpdatephysicalConnectors(PhysicalDevice phDevice,Collection<PhysicalConnector> pcList)
			throws ValidationException {
		validatePhysicalDeviceExists(phDevice);
		validateUpdatePhysicalConnectors(pcList);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}

		for (PhysicalConnector pc : pcList) {
			if (!pc.getPhysicalDevice().equals(phDevice)) {
				log
						.validationError(
								"equipment.hardwareNotProvidedBy",
								new Object[] {pc.getDisplayInfo(), phDevice.getDisplayInfo()});
			}
		}

	}

	/**
	 * Updates a batch of devices. Validation runs first, and processing then updates each device
	 * and propagates location changes to its tree. Returns null when any error was recorded.
	 */
	public List<PhysicalDevice> updatePhysicalDevices(Collection<PhysicalDevice> phDevices)
			throws ValidationException {

		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
		if (!Utils.isEmpty(phDevices)) {
			pdList = new ArrayList<PhysicalDevice>(attach(phDevices));
		}

		validateUpdatePhysicalDevices(pdList);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		processUpdatePhysicalDevices(pdList);
		return pdList;
	}

	/**
	 * After updateEntity, the stored copy is the old state passed to location propagation. If no
	 * objects were propagated, the device alone is still sent to the topology.
	 */
	private void processUpdatePhysicalDevices(Collection<PhysicalDevice> pdList) throws ValidationException {
		for (PhysicalDevice pd : pdList) {
			updateEntity(pd);
			// A new finder is opened for each device and closed in the finally block, even if
			// propagation throws.
			Finder f = PersistenceHelper.makeFinder();
			List<TopologyObject> topObjects;
			try {
				PhysicalDevice oldPhDevice = f
						.findNonManagedEntity(pd);

				topObjects = updatePropertyLocationForPhysicalDevice(
						oldPhDevice, pd,false);
			} finally {
				f.close();
			}

			if (!FeedbackProviderImpl.hasErrors()) {

				if (null != topObjects && topObjects.size() > 0) {
					TopologyMsgHandler.updateTopology(topObjects);
				} else {
					List<TopologyObject> pdTopObject = new ArrayList<TopologyObject>();
					pdTopObject.add(pd);
					TopologyMsgHandler.updateTopology(pdTopObject);
				}

			}

		}

	}

	/**
	 * Device checks mirror validateUpdateEquipment: existence, characteristics, immutable id and
	 * specification, unchanged parent, still stored, and ports and connectors matching the stored
	 * ones. Devices have no holder or location checks here; location is handled during processing.
	 */
	private void validateUpdatePhysicalDevices(Collection<PhysicalDevice> phDevices)
			throws ValidationException {
		
		if(Utils.isEmpty(phDevices))
		{
			log.validationException("equipment.physicalDeviceListIsNull", new IllegalArgumentException());
		}
		// One finder serves the whole loop and is closed in finally, including when a check
		// throws.
		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			for (PhysicalDevice newPhDevice : phDevices) {
				// Basic validate
				if (!validatePhysicalDeviceExists(newPhDevice)) {
					continue;
				}
				getCharacteristicManager().validate(newPhDevice);

				if (isDirty(newPhDevice, PhysicalDevice._id.getFieldName())) {

					log.validationError("equipment.idImmutable", new Object[] {
							newPhDevice.getId(),
							"Physical Device" });
					continue;
				}

				if (isDirty(newPhDevice,
						PhysicalDevice._specification.getFieldName())) {
					log.validationError("equipment.specImmutable", new Object[] {
							newPhDevice.getDisplayInfo()});
					continue;
				}
				if (newPhDevice.getSpecification() != null) {
					newPhDevice.setSpecification(refresh(newPhDevice.getSpecification()));
				}
				// The PhysicalDevice overload is used; it checks only the parent-device link, and
				// its error does not skip the later checks.
				validateHeldByUnchanged(newPhDevice);

				PhysicalDevice oldPhDevice = f.findNonManagedEntity(newPhDevice);
				if (oldPhDevice == null) {
					log.validationError( "equipment.physicalDeviceNotFoundById",
							new Object[] { newPhDevice.getId()} );
					continue;
				}

				// Sub-objects
				if (!Utils.isEmpty(newPhDevice.getPhysicalPorts())) {
					validateUpdatePhysicalPorts(newPhDevice.getPhysicalPorts());
				}
				if (!validateProvidedResources(oldPhDevice.getPhysicalPorts(),
						newPhDevice.getPhysicalPorts())) {
					continue;
				}
				if (!Utils.isEmpty(newPhDevice.getPhysicalConnectors())) {
					validateUpdatePhysicalConnectors(newPhDevice.getPhysicalConnectors());
				}
				// The last check, so its result needs no continue.
				validateProvidedResources(oldPhDevice.getPhysicalConnectors(),
						newPhDevice.getPhysicalConnectors());
			}
		} finally {
			if (f != null) {
				f.close();
			}
		}

	}

	/**
	 * Decides whether a device's location change must be pushed through its tree. A change counts
	 * when exactly one side is null or the network location codes differ. Example: old code A and
	 * new code B on an editable device propagates. Equal codes or both null do not propagate, and
	 * the device's own code is simply reset from its location. Returns null when nothing was
	 * propagated.
	 */
	public List<TopologyObject> updatePropertyLocationForPhysicalDevice(
			PhysicalDevice oldPhDevice, PhysicalDevice newPhDevice,boolean isUpdatePropagatedFromLD) throws ValidationException {
		List<TopologyObject> topObjects = null;
		PropertyLocation oldPl = null;
		boolean isNLUpdated = false;
		if (oldPhDevice != null) {
			oldPl = oldPhDevice.getPropertyLocation();
		}
		PropertyLocation newPl = null;
		if (newPhDevice != null) {
			newPl = newPhDevice.getPropertyLocation();
		}
		if ((oldPl != null && newPl == null)
				|| (oldPl == null && newPl != null)) {
			// When isEditable refuses, it has already logged the reason and isNLUpdated stays
			// false, so only the device's own code is resynced.
			if (isEditable(newPhDevice,isUpdatePropagatedFromLD)) {
				topObjects = physicalDeviceHierarchyTraversal(newPhDevice,
						newPhDevice.getPropertyLocation(),isUpdatePropagatedFromLD);
				isNLUpdated = true;
			}
		} else if (newPl != null && oldPl != null) {
			if (!(oldPl.getNetworkLocationCode().equals(newPl
					.getNetworkLocationCode()))) {
				if (isEditable(newPhDevice,isUpdatePropagatedFromLD)) {
					topObjects = physicalDeviceHierarchyTraversal(newPhDevice,
							newPhDevice.getPropertyLocation(),isUpdatePropagatedFromLD);
					isNLUpdated = true;
				} else {
					isNLUpdated = false;
				}
			}
		} else if ((oldPl == null && newPl == null)) {
			isNLUpdated = false;
		}				
		
		// Keeps the stored network location code in step with the property location whenever the
		// traversal did not set it.
		if (!isNLUpdated) {
			if (newPhDevice.getPropertyLocation() != null)
				{newPhDevice.setNetworkLocationCode(newPhDevice
						.getPropertyLocation().getNetworkLocationCode());
				}
			else
				{newPhDevice.setNetworkLocationCode(null);}
		}
		return topObjects;
	}

	/**
	 * Returns false for null arguments, or when any device in the tree that contains childPD is
	 * mapped to a logical device other than referenceLD and that device has a location. Logical
	 * devices are compared by entity id.
	 */
	public boolean isNLRemoveValidOnPhysicalDevice(PhysicalDevice childPD,
			LogicalDevice referenceLD) throws ValidationException {
		if (childPD == null || referenceLD == null)
			return false;
		// The search covers the whole tree from its root, not only the devices below childPD.
		PhysicalDevice parentPhysicalDevice = getRootPhysicalDevice(childPD);
		final Queue<PhysicalDevice> childPhysicalDevices = new LinkedBlockingQueue<PhysicalDevice>();
		childPhysicalDevices.add(parentPhysicalDevice);

		List<PhysicalDevicePhysicalDeviceRel> childPDs = null;
		List<PhysicalDeviceEquipmentRel> childEQRel = null;
		while (!childPhysicalDevices.isEmpty()) {
			PhysicalDevice tmpPD = childPhysicalDevices.remove();
			if (tmpPD.getMappedLogicalDevice() != null) {
				LogicalDevice ld = tmpPD.getMappedLogicalDevice();
				if (ld.getEntityId() != referenceLD.getEntityId()
						&& ld.getPropertyLocation() != null) {
					return false;
				}

			}

			childPDs = tmpPD.getChildPhysicalDevices();
			for (PhysicalDevicePhysicalDeviceRel pdToPdRel : childPDs) {
				childPhysicalDevices.add(pdToPdRel
						.getChildPhysicalDevice());
			}

		}

		return true;
	}

	/**
	 * When the change comes from a logical device, every device is editable. Otherwise the device
	 * must be a root and must not be mapped to a logical device, and each refusal logs its own
	 * error.
	 */
	private boolean isEditable(PhysicalDevice physicalDevice,boolean isUpdatePropagatedFromLD) throws ValidationException {

		if (!isUpdatePropagatedFromLD && !physicalDevice.getIsRootElement()) {
			log
					.validationError(
							"equipment.notRootPhysicalDevice", new Object[] {physicalDevice.getDisplayInfo()});
			return false;
		}

		if (!isUpdatePropagatedFromLD && physicalDevice.getMappedLogicalDevice() != null) {
			log.validationError("equipment.pdAssociatedToLD",new Object[] {physicalDevice.getDisplayInfo()});
			return false;
		}
				
		return true;
	}

	/**
	 * Breadth-first over the whole device tree from its root. Each device gets the new location
	 * and code and is added to the result, then its equipment trees are propagated and its child
	 * devices enqueued. Result order is each device followed by its equipment. Returns null on the
	 * first recorded error.
	 */
	private List<TopologyObject> physicalDeviceHierarchyTraversal(
			PhysicalDevice physicalDevice, PropertyLocation newPropertyLocation, boolean isUpdatePropagatedFromLD)
			throws ValidationException {
		PhysicalDevice parentPhysicalDevice = getRootPhysicalDevice(physicalDevice);
		// Queue to Traverse the Hierarchy as this is a Tree Structure
		final Queue<PhysicalDevice> childPhysicalDevices = new LinkedBlockingQueue<PhysicalDevice>();
		childPhysicalDevices.add(parentPhysicalDevice);

		List<PhysicalDevicePhysicalDeviceRel> childPDs = null;
		List<PhysicalDeviceEquipmentRel> childEQRel = null;
		List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		List<TopologyObject> equipmentTopObjects = null;
		while (!childPhysicalDevices.isEmpty()) {
			PhysicalDevice tmpPD = childPhysicalDevices.remove();
			if (tmpPD != null) {
				
				
				
				// A mapped device anywhere in the tree blocks a direct change. When the change
				// comes from a logical device, the mapped device's logical device must instead
				// already share the new network location code, if both locations are set.
				if (tmpPD.getMappedLogicalDevice() != null) {
					
					LogicalDevice logicalDevice = tmpPD.getMappedLogicalDevice();
					if(!isUpdatePropagatedFromLD){
					log.validationError("equipment.pdAssociatedToLDFullDetails",new Object[] { tmpPD.getDisplayInfo(), logicalDevice.getDisplayInfo() });
					return null;
					}
						if (logicalDevice.getPropertyLocation()!=null && newPropertyLocation!=null) {
							if (!(logicalDevice.getPropertyLocation().getNetworkLocationCode().equals(newPropertyLocation
								.getNetworkLocationCode()))) {
							log.validationError(
									"equipment.secondLDisLocatedAtDifferentNL",
								new Object[] { tmpPD.getDisplayInfo(),tmpPD.getDisplayInfo() });
							return null;
				}
			}
				}
				// The location is set before the equipment below is visited, and equipment
				// propagation passes this relation's device as modifiedPD.
				tmpPD.setPropertyLocation(newPropertyLocation);
				
				if (newPropertyLocation != null)
				{					
					tmpPD.setNetworkLocationCode(newPropertyLocation.getNetworkLocationCode());

				}
				else
					{tmpPD.setNetworkLocationCode(null);}
					
				topObjects.add(tmpPD);

				childEQRel = tmpPD.getEquipment();
				for (PhysicalDeviceEquipmentRel pdEqRel : childEQRel) {

					equipmentTopObjects = null;
					// Removing a location reaches an equipment tree only if
					// isNLRemoveValidOnEquipment allows it; otherwise that tree is left unchanged
					// and adds nothing to the result.
					if (null == newPropertyLocation) {
						// Validate delete on Equipment
						if (isNLRemoveValidOnEquipment(
								pdEqRel.getEquipment(),
								pdEqRel.getPhysicalDevice())) {
							equipmentTopObjects = traverseAndPropagateNLToEquipmentHierarchy(
									pdEqRel.getEquipment(), newPropertyLocation,
									pdEqRel.getPhysicalDevice());
							if (FeedbackProviderImpl.hasErrors()) {
								return null;
							}
						}
					} else {
						equipmentTopObjects = traverseAndPropagateNLToEquipmentHierarchy(
								pdEqRel.getEquipment(), newPropertyLocation,
								pdEqRel.getPhysicalDevice());
						if (FeedbackProviderImpl.hasErrors()) {
							return null;
						}
					}
					if (null != equipmentTopObjects)
						topObjects.addAll(equipmentTopObjects);

				}

				childPDs = tmpPD.getChildPhysicalDevices();

				if (childPDs != null && childPDs.size() > 0) {

					for (PhysicalDevicePhysicalDeviceRel childPdRel : childPDs) {
						childPhysicalDevices.add(childPdRel
								.getChildPhysicalDevice());
					}
				}

			}
		}
		return topObjects;

	}

	/**
	 * Follows parent relations until a device has none and returns that device. A null argument
	 * logs an error and returns null.
	 */
	public PhysicalDevice getRootPhysicalDevice(
			PhysicalDevice childPhysicalDevice) throws ValidationException {

		if (childPhysicalDevice == null) {
			log.validationError("equipment.physicalDeviceListIsNull",
					" parentPD is null ");
			return null;
		}

		PhysicalDevice parentPhysicalDevice = childPhysicalDevice;
		while (parentPhysicalDevice.getParentPhysicalDevice() != null) {

			PhysicalDevicePhysicalDeviceRel parentPhRel = parentPhysicalDevice
					.getParentPhysicalDevice();
			parentPhysicalDevice = parentPhRel.getParentPhysicalDevice();
		}
		return parentPhysicalDevice;
	}

	/**
	 * Finds the root of the equipment's tree and propagates from there, so siblings and ancestors
	 * of the given equipment change as well. Any exception is logged and not rethrown, which
	 * leaves the result null when the root lookup or propagation throws.
	 */
	public List<TopologyObject> traverseAndPropagateNLToEquipmentHierarchy(
			Equipment equipment, PropertyLocation propertyLocation,PhysicalDevice modifiedPD) {

		List<TopologyObject> equipmentTopObjects = null;
		try {
			Equipment parentEq = getRootInEquipmentHierarchy(equipment,
					propertyLocation);

			equipmentTopObjects = validateAndPropagateNLupdateonEquipmentHierarchy(
					parentEq, propertyLocation,modifiedPD);
		} catch (Exception ve) {

			log.error("", ve.getMessage());
		}

		return equipmentTopObjects;
	}

	/**
	 * Breadth-first from parentEquipment. Each equipment gets the new location and code and is
	 * added to the result, and the walk continues through direct children and holder children.
	 * Meeting equipment linked to a located device whose location differs from the target logs an
	 * error and returns null, unless that device is modifiedPD.
	 */
	public List<TopologyObject> validateAndPropagateNLupdateonEquipmentHierarchy(
			Equipment parentEquipment, PropertyLocation propertyLocation,PhysicalDevice modifiedPD) {
		List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		try {
			Queue<Equipment> equipmentQueue = new LinkedBlockingQueue<Equipment>();
			// The stored copy supplies the old location for the early-exit test below.
			Equipment oldEq = findNonManagedEntity(parentEquipment);

			equipmentQueue.add(parentEquipment);
			List<Equipment> childEq = new LinkedList<Equipment>();
			PhysicalDeviceEquipmentRel pdEqRel = null;
			PropertyLocation parentPL = (oldEq != null) ? oldEq
					.getPropertyLocation() : null;
			// && binds tighter than ||, so this returns an empty list when the stored and target
			// locations are both null, or both set with the target's code equal to the root's
			// current code.
			if (parentPL == null && propertyLocation == null
					|| parentPL != null
					&& propertyLocation != null
					&& propertyLocation.getNetworkLocationCode().equals(
							parentEquipment.getNetworkLocationCode()))
				return topObjects;
			while (!equipmentQueue.isEmpty()) {
				Equipment equipment = equipmentQueue.remove();
				pdEqRel = equipment.getPhysicalDevice();
				if (pdEqRel != null) {

					PhysicalDevice eqPhysicalDevice = pdEqRel
							.getPhysicalDevice();
					if (eqPhysicalDevice.getPropertyLocation() != null) {
						
						// Without modifiedPD any differing device link is a conflict. With
						// modifiedPD, only a link to some other device with a different location
						// counts. Locations are compared with equals on the objects.
						if ((modifiedPD == null && !eqPhysicalDevice.getPropertyLocation().equals(propertyLocation))
								|| (modifiedPD != null
							&& !eqPhysicalDevice.getId().equals(modifiedPD.getId())
							&& !eqPhysicalDevice.getPropertyLocation().equals(propertyLocation)) ) {
							if(modifiedPD == null)
							{
							log.validationError(
									"equipment.anotherEquipmentInHierarchyAlreadyAssociatedToPD",
									new Object[] {});
							return null;
						}
							else
							{
								log.validationError(
										"equipment.anotherEquipmentInHierarchyAlreadyAssociatedToPDPropagatedfromPD",
										new Object[] {modifiedPD.getDisplayInfo(), equipment.getDisplayInfo()});
								return null;
							}
					}
				}
				}
				if (propertyLocation != null) {
					equipment.setPropertyLocation(propertyLocation);
					equipment.setNetworkLocationCode(propertyLocation.getNetworkLocationCode());
				}
				else {
					equipment.setPropertyLocation(null);
					equipment.setNetworkLocationCode(null);
				}
				topObjects.add(equipment);
				List<EquipmentEquipmentRel> childEqRel = equipment
						.getChildEquipment();
				if (!Utils.isEmpty(childEqRel)) {
					for (EquipmentEquipmentRel eqeqrel : childEqRel) {
						childEq.add(eqeqrel.getChildEquipment());
					}
				}
				List<EquipmentHolder> eqhList = equipment.getEquipmentHolders();
				// The set removes a child that appears in more than one of this equipment's
				// holders. A child reached both directly and through a holder can still be queued
				// twice.
				Set<Equipment> cheq = new LinkedHashSet<Equipment>();
				if (!Utils.isEmpty(eqhList)) {
					for (EquipmentHolder eqh : eqhList) {
						if (eqh.getChildEquipment() != null) {
							Equipment childEquip = eqh.getChildEquipment().getEquipment();
							cheq.add(childEquip);
						}
					}
					childEq.addAll(cheq);
				}
				equipmentQueue.addAll(childEq);
				// childEq is shared across iterations, so it is cleared after its contents are
				// queued.
				childEq.clear();
			}
			return topObjects;

		} catch (ValidationException ve) {
			log.error("", ve.getMessage());
			return topObjects;
		}

	}

	/**
	 * Climbs toward the root. The parent-equipment relation is preferred, and the first parent
	 * holder's equipment is used otherwise. The climb stops at equipment flagged as root, or at
	 * null when a relation has no parent. Non-root equipment with neither link logs an error and
	 * is returned as the root.
	 */
	private Equipment getRootInEquipmentHierarchy(Equipment equipment,
			PropertyLocation propertyLocation) {
		// Find the root of the Equipment
		Equipment parentEq = equipment;
		try {

			while (parentEq != null && !parentEq.getIsRootElement()) {

				if (parentEq.getParentEquipment() != null) {
					EquipmentEquipmentRel eqeqrel = parentEq
							.getParentEquipment();
					parentEq = eqeqrel.getParentEquipment();
				} else if (parentEq.getParentEquipmentHolders() != null
						&& parentEq.getParentEquipmentHolders().size() > 0) {
					EquipmentHolderEquipmentRel eqhEqRel = parentEq
							.getParentEquipmentHolders().iterator().next();
					EquipmentHolder eqh = eqhEqRel.getEquipmentHolder();
					parentEq = eqh.getEquipment();
				} else {
					log.validationError(
							"equipment.currentEquipmentdoesnthavehierarchyAndisRootset",
							new Object[] { equipment.getDisplayInfo() });
					return parentEq;
				}

			}

		}

		catch (ValidationException ve) {
			log.error("", ve.getMessage());
		}
		return parentEq;

	}

	/**
	 * Checks the whole equipment tree from its root. It returns false if any equipment is linked
	 * to a located device, other than modifiedPD, whose location differs from modifiedPD's. Any
	 * exception is logged and the method returns true.
	 */
	public boolean isNLRemoveValidOnEquipment(Equipment associatedEquipment,
			PhysicalDevice modifiedPD) {

		try {

			PropertyLocation propertyLocation = modifiedPD
					.getPropertyLocation();

			Equipment parentEquipment = getRootInEquipmentHierarchy(
					associatedEquipment, propertyLocation);

			Queue<Equipment> equipmentQueue = new LinkedBlockingQueue<Equipment>();

			equipmentQueue.add(parentEquipment);
			List<Equipment> childEq = new LinkedList<Equipment>();
			PhysicalDeviceEquipmentRel pdEqRel = null;
			while (!equipmentQueue.isEmpty()) {
				Equipment equipment = equipmentQueue.remove();
				pdEqRel = equipment.getPhysicalDevice();
				if (pdEqRel != null) {

					PhysicalDevice eqPhysicalDevice = pdEqRel
							.getPhysicalDevice();

					if (eqPhysicalDevice != null
							&& eqPhysicalDevice.getPropertyLocation() != null
							&& modifiedPD != null
							&& !eqPhysicalDevice.getId().equals(
									modifiedPD.getId())
							&& !eqPhysicalDevice.getPropertyLocation().equals(
									propertyLocation)) {
						return false;
					}
				}
				List<EquipmentEquipmentRel> childEqRel = equipment
						.getChildEquipment();
				if (!Utils.isEmpty(childEqRel)) {
					for (EquipmentEquipmentRel eqeqrel : childEqRel) {
						childEq.add(eqeqrel.getChildEquipment());
					}
				}
				List<EquipmentHolder> eqhList = equipment.getEquipmentHolders();
				Set<Equipment> cheq = new LinkedHashSet<Equipment>();
				if (!Utils.isEmpty(eqhList)) {
					for (EquipmentHolder eqh : eqhList) {
						if (eqh.getChildEquipment() != null) {
							Equipment childEquip = eqh.getChildEquipment().getEquipment();
							cheq.add(childEquip);
						}
					}
					childEq.addAll(cheq);
				}
				equipmentQueue.addAll(childEq);
				childEq.clear();
			}

		} catch (Exception ve) {
			log.error("", ve.getMessage());
		}
		return true;

	}

	/**
	 * Device version of the parent check: only a changed parent-device link is rejected.
	 */
	private void validateHeldByUnchanged(PhysicalDevice newPhDevice)
			throws ValidationException {
		if (isDirty(newPhDevice,
				PhysicalDevice._parentPhysicalDevice.getFieldName())) {
			log
					.validationError(
							"physicalDevice.parentChangeProhibited", new Object[] {
									newPhDevice.getDisplayInfo() });
			return;
		}
	}

	/**
	 * Port update for a physical device: updateEntity first, then validation against the device,
	 * then the device is made dirty. Returns null when any error was recorded.
	 */
	public List<PhysicalPort> updatePhysicalPorts(
			PhysicalDevice phDevice, Collection<PhysicalPort> physicalPorts)
			throws ValidationException {
		List<PhysicalPort> ppList = new ArrayList<PhysicalPort>();
		if (!Utils.isEmpty(physicalPorts)) {
			ppList = new ArrayList<PhysicalPort>(
					updateEntity(physicalPorts));
		}

		validateUpdatePhysicalPorts(phDevice, ppList);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		PersistenceHelper.makePersistenceManager().makeDirty(phDevice);
		return ppList;
	}

	/**
	 * Ports, connectors and holders can be edited but not added or removed. Both empty passes, one
	 * empty fails, sizes must match, and every old item must equal one in the new collection.
	 * Example: old [P1, P2] and new [P1, P3] fails on P2. Old [P1, P1] and new [P1, P2] passes,
	 * because only old items are looked up.
	 */
	private boolean validateProvidedResources(
			Collection<? extends Resource> oldResSet,
			Collection<? extends Resource> newResSet)
			throws ValidationException {
		if (Utils.isEmpty(oldResSet) && Utils.isEmpty(newResSet)) {
			return true;
		}
		if (Utils.isEmpty(oldResSet) && !Utils.isEmpty(newResSet)) {
			log.validationError(
					"equipment.augmentProvidedEntitiesProhibited",
					new Object[] {});
			return false;
		}
		if (!Utils.isEmpty(oldResSet) && Utils.isEmpty(newResSet)) {
			log.validationError(
					"equipment.augmentProvidedEntitiesProhibited",
					new Object[] {});
			return false;
		}
		if (oldResSet.size() != newResSet.size()) {
			log.validationError(
					"equipment.augmentProvidedEntitiesProhibited",
					new Object[] {});
			return false;
		}
		Set<Resource> resSet = new HashSet<Resource>(newResSet);
		for (Resource oldRes : oldResSet) {
			boolean found = false;
			for (Resource name : resSet) {
				if (name.equals(oldRes)) {
					found = true;
					break;
				}
			}
			if (!found) {
				log.validationError(
						"equipment.augmentProvidedEntitiesProhibited",
						new Object[] {});
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false and logs specImmutable when the port's specification differs from the stored
	 * one. Callers then skip refreshing the specification and validating characteristics.
	 */
	private boolean validatePhysicalPortSpec(PhysicalPort pp)
			throws ValidationException {
		if (isDirty(pp, PhysicalPort._specification.getFieldName())) {
			log.validationError("equipment.specImmutable", new Object[] {
					pp.getDisplayInfo()});
			return false;
		}
		return true;
	}

	/**
	 * Connector counterpart: a changed specification logs specImmutable and returns false.
	 */
	private boolean validatePhysicalConnectorSpec(PhysicalConnector pc)
			throws ValidationException {
		if (isDirty(pc, PhysicalConnector._specification.getFieldName())) {
			log.validationError("equipment.specImmutable", new Object[] {
					pc.getDisplayInfo()});
			return false;
		}
		return true;
	}

	/**
	 * Holder counterpart: a changed specification logs specImmutable and returns false.
	 */
	private boolean validateEquipmentHolderSpec(EquipmentHolder eqh)
			throws ValidationException {
		if (isDirty(eqh, EquipmentHolder._specification.getFieldName())) {
			log.validationError("equipment.specImmutable", new Object[] {
					eqh.getDisplayInfo()});
			return false;
		}
		return true;
	}

	/**
	 * Recurses up through getParentEquipment and returns true at the first ancestor with a device
	 * link. The equipment's own link is not checked.
	 */
	private boolean isAssociatedToPhysicalDeviceUp(Equipment eq) {
		boolean associated = false;
		Equipment parentEq = getParentEquipment(eq);
		if (parentEq != null) {
			if (parentEq.getPhysicalDevice() != null) {
				associated = true;
			} else {
				associated = isAssociatedToPhysicalDeviceUp(parentEq);
			}
		}
		return associated;
	}

	/*
	 * Equipment-to-equipment relationship methods
	 */

	public List<EquipmentEquipmentRel> updateEquipmentToEquipment(
			Collection<EquipmentEquipmentRel> eqEqRels) throws ValidationException {

		// On errors an empty list is returned here, not the null the other update methods return.
		validateEquipmentToEquipment(eqEqRels);
		if (FeedbackProviderImpl.hasErrors()) {
			return new ArrayList<EquipmentEquipmentRel>();
		}
		return processUpdateEquipmentToEquipment(eqEqRels);
	}

	/**
	 * Each relation is passed through updateEntity, and the returned instances are collected in
	 * input order.
	 */
	private List<EquipmentEquipmentRel> processUpdateEquipmentToEquipment(
			Collection<EquipmentEquipmentRel> eqEqRels) {
		List<EquipmentEquipmentRel> updEqEqRels = new ArrayList<EquipmentEquipmentRel>();
		for (EquipmentEquipmentRel eqEqRel : eqEqRels) {
			updEqEqRels.add(updateEntity(eqEqRel));
		}
		return updEqEqRels;

	}

	/*
	 * Completions
	 */

	public void completeUpdate(Equipment eq) throws ValidationException {
		// Basic validate
		if (!validateEquipmentExists(eq)) {
			// When the existence check fails, characteristic and state checks are skipped.
			return;
		}
		getCharacteristicManager().validate(eq);
		// Equipment is checked with its display info passed along for the error message.
		validateCompleteUpdate(eq , eq.getDisplayInfo());

	}

	/**
	 * Physical-device counterpart of completeUpdate for equipment: existence, characteristics,
	 * then the admin-state comparison.
	 */
	public void completeUpdate(PhysicalDevice pd) throws ValidationException {
		// Basic validate
		if (!validatePhysicalDeviceExists(pd)) {
			return;
		}
		getCharacteristicManager().validate(pd);
		validateCompleteUpdate(pd , pd.getDisplayInfo());
	}

	/**
	 * Reads admin and object state with setIgnoreVersion(true), then resets the flag. If that
	 * object state is INACTIVE, the admin state is read again without the flag, and a difference
	 * from the first reading logs deactivatedInLive.
	 */
	private void validateCompleteUpdate(Versioned ver, String displayInfo)
			 throws ValidationException 
	{
		ver.setIgnoreVersion(true);
		AdminStateEnum masterAs = ((LifeCycleManaged) ver).getAdminState();
		ObjectState masterOs = ((LifeCycleManaged) ver).getObjectState();
		ver.setIgnoreVersion(false);
		if (masterOs.equals(ObjectState.INACTIVE)) {
			LifeCycleManaged biLcm = (LifeCycleManaged) ver;
			if (!biLcm.getAdminState().equals(masterAs)) {
				log
						.validationError(
								"equipment.deactivatedInLive",
								new Object[] { displayInfo});
			}
		}
	}

	/**
	 * Ports are checked only for existence and characteristics, with no admin-state comparison.
	 */
	public void completeUpdate(PhysicalPort pp) throws ValidationException {
		// Basic validate
		if (!validatePhysicalPortExists(pp)) {
			return;
		}
		getCharacteristicManager().validate(pp);
	}

	/**
	 * Connectors are checked only for existence and characteristics, with no admin-state
	 * comparison.
	 */
	public void completeUpdate(PhysicalConnector pc) throws ValidationException {
		// Basic validate
		if (!validatePhysicalConnectorExists(pc)) {
			return;
		}
		getCharacteristicManager().validate(pc);
	}

	/**
	 * Nothing is checked when both the device and the equipment are being created. When both are
	 * being updated and completeDelete has recorded DELETE for the equipment's oid, both are
	 * checked for existence in a null business-interaction context and then the saved interaction
	 * is restored. Other combinations need no check here.
	 */
	public void completeCreate(PhysicalDeviceEquipmentRel pdEqRel,
			Map<String, Object> oidMap) throws ValidationException {
		Activity act;

		PhysicalDevice pd = pdEqRel.getPhysicalDevice();
		Equipment eqp = pdEqRel.getEquipment();

		if (isBeingCreated(pd) && isBeingCreated(eqp)) {
			return;
		}

		if (isBeingUpdated(pd) && isBeingUpdated(eqp)) {
			act = (Activity) oidMap.get(pdEqRel.getEquipment().getOid());

			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
					.getBusinessInteraction();
			if (act != null && act == Activity.DELETE) {
				getBusinessInteractionManager().switchContext((String) null,
						null);
				validatePhysicalDeviceExists(pdEqRel.getPhysicalDevice());
				validateEquipmentExists(pdEqRel.getEquipment());
				getBusinessInteractionManager().switchContext(bi, null);
			}
		}

	}

	private void validateCreatePhysicalDeviceEquipmentRel(
			PhysicalDeviceEquipmentRel pdEqRel) throws ValidationException {
		Equipment eq = pdEqRel.getEquipment();
		if (isBeingUpdated(eq)) {
			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
					.getBusinessInteraction();
			getBusinessInteractionManager().switchContext((String) null,
					null);
			if (eq.getPhysicalDevice() != null) {
			}
			getBusinessInteractionManager().switchContext(bi, null);
		}

	}

	/**
	 * Both created: nothing. Both updated: in a null context, a recorded DELETE for the child only
	 * checks existence, and otherwise the add rules run. One created and one updated: the add
	 * rules run in a null context unless the interaction is completing. Otherwise the add rules
	 * run directly, then the no-existing-parent check unless the child was recorded as deleted.
	 */
	public void completeCreate(PhysicalDevicePhysicalDeviceRel pdPdRel,
			Map<String, Object> oidMap) throws ValidationException {
		Activity act;

		PhysicalDevice parent = pdPdRel.getParentPhysicalDevice();
		PhysicalDevice child = pdPdRel.getChildPhysicalDevice();

		if (isBeingCreated(parent) && isBeingCreated(child)) {
			return;
		}

		if (isBeingUpdated(parent) && isBeingUpdated(child)) {
			act = (Activity) oidMap.get(pdPdRel.getChildPhysicalDevice()
					.getOid());
			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
					.getBusinessInteraction();
			getBusinessInteractionManager().switchContext((String) null,
					null);
			if (act != null && act == Activity.DELETE) {
				validatePhysicalDeviceExists(pdPdRel.getChildPhysicalDevice());
				validatePhysicalDeviceExists(pdPdRel.getParentPhysicalDevice());
			} else {
				List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
				pdList.add(pdPdRel.getChildPhysicalDevice());
				validateAddPhysicalDeviceToPhysicalDevice(pdPdRel
						.getParentPhysicalDevice(), pdList);
			}
			getBusinessInteractionManager().switchContext(bi, null);
		} else if ((isBeingUpdated(parent) && isBeingCreated(child))
				|| (isBeingCreated(parent) && isBeingUpdated(child))) {
			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
					.getBusinessInteraction();
			getBusinessInteractionManager().switchContext((String) null,
					null);
			List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
			pdList.add(child);
			boolean isBusinessInteractionCompleting = UserEnvironmentFactory
					.getUserEnvironment().isBusinessInteractionCompleting();
			if (!isBusinessInteractionCompleting) {
				// Skipped while the business interaction is completing; the context is switched
				// back in either case.
				validateAddPhysicalDeviceToPhysicalDevice(parent, pdList);
			}
			getBusinessInteractionManager().switchContext(bi, null);
		} else {
			List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
			pdList.add(pdPdRel.getChildPhysicalDevice());
			validateAddPhysicalDeviceToPhysicalDevice(pdPdRel
					.getParentPhysicalDevice(), pdList);
			if (!FeedbackProviderImpl.hasErrors()) {
				act = (Activity) oidMap.get(pdPdRel.getChildPhysicalDevice()
						.getOid());
				if (act == null || act != Activity.DELETE) {
					validateCreatePhysicalDevicePhysicalDeviceRel(pdPdRel);
				}
			}
		}
	}

	/**
	 * For a child that is being updated, a parent relation already visible in the null context is
	 * reported as physicalDeviceParentExists.
	 */
	private void validateCreatePhysicalDevicePhysicalDeviceRel(
			PhysicalDevicePhysicalDeviceRel pdPdRel) throws ValidationException {
		PhysicalDevice childPd = pdPdRel.getChildPhysicalDevice();
		if (isBeingUpdated(childPd)) {
			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
					.getBusinessInteraction();
			getBusinessInteractionManager().switchContext((String) null,
					null);
			if (childPd.getParentPhysicalDevice() != null) {
				log.validationError("equipment.physicalDeviceParentExists",
						new Object[] { childPd.getDisplayInfo() });
			}
			getBusinessInteractionManager().switchContext(bi, null);
		}
	}

	/**
	 * Records DELETE under the equipment's oid for completeCreate, then re-runs the removal checks
	 * for this one link in a null context. Relations missing either end are ignored.
	 */
	public void completeDelete(PhysicalDeviceEquipmentRel pdEqRel,
			Map<String, Object> oidMap) throws ValidationException {
		if (pdEqRel.getPhysicalDevice() == null
				|| pdEqRel.getEquipment() == null) {
			return;
		}
		oidMap.put(pdEqRel.getEquipment().getOid(), Activity.DELETE);
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();
		getBusinessInteractionManager().switchContext((String) null, null);
		Collection<Equipment> eqList = new ArrayList<Equipment>(1);
		eqList.add(pdEqRel.getEquipment());
		validateRemoveEquipmentFromPhysicalDevice(pdEqRel.getPhysicalDevice(),
				eqList);
		getBusinessInteractionManager().switchContext(bi, null);
	}

	/**
	 * Records DELETE under the child device's oid for completeCreate. It then re-runs the removal
	 * checks in a null context, and those checks also set the child's root flag to true.
	 */
	public void completeDelete(PhysicalDevicePhysicalDeviceRel pdPdRel,
			Map<String, Object> oidMap) throws ValidationException {
		if (pdPdRel.getChildPhysicalDevice() == null
				|| pdPdRel.getParentPhysicalDevice() == null) {
			return;
		}
		oidMap.put(pdPdRel.getChildPhysicalDevice().getOid(), Activity.DELETE);
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();
		getBusinessInteractionManager().switchContext((String) null, null);
		Collection<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
		pdList.add(pdPdRel.getChildPhysicalDevice());
		validateRemovePhysicalDevicesFromPhysicalDevice(pdPdRel
				.getParentPhysicalDevice(), pdList);
		getBusinessInteractionManager().switchContext(bi, null);
	}

}
