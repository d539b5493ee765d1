/*
 * Shared validation and query-building helpers for equipment managers, mostly checking that adding
 * or removing child connectors, ports or holders keeps a parent within the child counts allowed by
 * its specification. For each kind of child, the parent specification's related specs are narrowed
 * to one child specification type and keyed by child spec oid. The proposed children and the
 * children already stored for the parent are each counted per spec oid, and the min or max checker
 * then compares those counts against the relation limits. Problems are reported through the shared
 * log's validation calls, and every Finder opened is closed in a finally block. The same class
 * also appends search filter clauses to a caller's filter string, with matching parameter and
 * value lists, for equipment searches.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.equipment.EquipmentBaseSearchCriteria;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.PhysicalConnectorSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.resource.LogicalPhysicalResourceBase;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Abstract base for equipment managers that adds specification, compliance and existence checks on
 * top of the logical/physical resource base.
 */
public abstract class EquipmentMaintainer extends LogicalPhysicalResourceBase {

	protected static final String ID_DELIMITER = "-";
	/**
	 * Static, so every subclass logs through one logger registered under the EquipmentManager
	 * class.
	 */
	protected static Log log = LogFactory.getLog(EquipmentManager.class);

	/**
	 * Same as the two-argument form with error logging turned on.
	 */
	protected boolean isSpecificationActive(Specification spec)
			throws ValidationException {
		return isSpecificationActive(spec, true);
	}

	/**
	 * A null specification counts as inactive and is not logged. Otherwise the spec manager
	 * decides, and an inactive spec is logged by name only when logError is true.
	 */
	protected boolean isSpecificationActive(Specification spec,
			boolean logError) throws ValidationException {
		if (spec == null)
			return false;
		boolean b = true;
		if (!getSpecManager().isSpecificationActive(spec)) {
			if (logError)
				log.validationError("specification.inactive", new Object[] { spec.getName() });
			b = false;
		}
		return b;

	}
	
	/**
	 * Raises a validation exception if the device is null or the connector collection is empty,
	 * checking the device first.
	 */
	protected void validatePhysicalConnectors(PhysicalDevice pDevice,
			Collection<PhysicalConnector> pcList) throws ValidationException {
		if (pDevice == null)
			log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[] { PhysicalDevice.class.getName() });
		if (Utils.isEmpty(pcList))
			log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[] { "Collection<PhysicalConnector>" });
	}
	
	/**
	 * Same checks as for connectors, but for a device and a collection of ports.
	 */
	protected void validatePhysicalPorts(PhysicalDevice pDevice,
			Collection<PhysicalPort> ppList) throws ValidationException {
		if (pDevice == null)
			log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[] { PhysicalDevice.class.getName() });
		if (Utils.isEmpty(ppList))
			log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[] { "Collection<PhysicalPort>" });
	}


	/**
	 * Returns null rather than an empty map when the spec is null, has no related specs, or has
	 * none of the requested child type, and callers read null as "specRelNotFound". Types are
	 * matched by comparing the registered interface name of the child spec's runtime class with
	 * childClass, so concrete entity classes match their interface. The result is keyed by child
	 * spec oid, so if two relations share a child oid the later one wins.
	 */
	@SuppressWarnings("rawtypes")
	protected HashMap<String,SpecificationRel> populateSpecRelMap(Specification spec, Class childClass) {
		if (spec == null)
			return null;
		Collection<SpecificationRel> relList = spec.getRelatedSpecs();
		if (Utils.isEmpty(relList))
			return null;
		HashMap<String,SpecificationRel> relMap = new HashMap<String,SpecificationRel>();
		for (SpecificationRel rel : relList) {
			Specification childSpec = rel.getChild();
			if (typeRegistry.interfaceFor(childSpec.getClass()).getName().equals(childClass.getName())) {
				relMap.put(childSpec.getOid(), rel);
			}
		}
		if (relMap.isEmpty())
			return null;
		return relMap;

	}
	
	/**
	 * Counts resources per specification oid. For example, ports with specs A, A and B give {A=2,
	 * B=1}. An empty input gives an empty map, never null, so the checkers can call containsKey on
	 * it directly.
	 */
	protected HashMap<String,Integer> populateResourceMap(Collection<? extends Resource> resList) {
		HashMap<String, Integer> resMap = new HashMap<String, Integer>();
		if (Utils.isEmpty(resList))
			return resMap;
		for (Resource res : resList) {
			Integer count = resMap.get(res.getSpecification().getOid());
			if (count == null) {
				resMap.put(res.getSpecification().getOid(), 1);
			} else {
				resMap.put(res.getSpecification().getOid(), count + 1);
			}
		}
		return resMap;
	}

	/**
	 * Addition check: for each spec oid being added, the stored count plus the proposed count must
	 * not exceed the relation's parents-to-child maximum. Example: max 4, 3 stored, 2 proposed
	 * gives 5 > 4 and reports "equipment.maxViolated". The check stops at the first oid with no
	 * matching relation, so later oids are not checked.
	 */
	private void validateMaxCompliance(HashMap<String, Integer> oldMap,
			HashMap<String, Integer> newMap, HashMap<String, SpecificationRel> specRelMap)
			throws ValidationException {
		boolean isBusinessInteractionCompleting = UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting();
		for (String newOid : newMap.keySet()) {
			SpecificationRel specRel = specRelMap.get(newOid);
			if (specRel == null) {
				log.validationError("equipment.specRelNotFound", new Object[0]);
				return;
			}
			int newCount = 0;
			// While the user's business interaction is completing, the proposed count is held at 0
			// and only the stored count is compared with the maximum.
			if (!isBusinessInteractionCompleting) {
				newCount = newMap.get(newOid);
			}
			int oldCount = 0;
			if (oldMap.containsKey(newOid)) {
				oldCount = oldMap.get(newOid);
			}

			if (oldCount+newCount > specRel.getParentsToChildMax()) {
				log.validationError("equipment.maxViolated", new Object[] {specRel.getParentsToChildMax(),
								specRel.getParent().getName(),
								MessageResource.getMessage(specRel.getParent().getInstanceType(), new Object[0]),
								specRel.getChild().getName(),
								MessageResource.getMessage(specRel.getChild().getInstanceType(), new Object[0]) });
			}

		}
	}

	/**
	 * Removal check: the proposed children are subtracted from the stored ones, and the remainder
	 * must not fall below the relation's minimum. Example: min 1, 2 stored, 2 removed gives 0 < 1
	 * and reports "equipment.minViolated". Unlike the max check, this does not depend on the
	 * business interaction state.
	 */
	private void validateMinCompliance(HashMap<String, Integer> oldMap,
			HashMap<String, Integer> newMap, HashMap<String, SpecificationRel> specRelMap)
			throws ValidationException {
		for (String newOid : newMap.keySet()) {
			SpecificationRel specRel = specRelMap.get(newOid);
			if (specRel == null) {
				log.validationError("equipment.specRelNotFound", new Object[0]);
				return;
			}
			int newCount = newMap.get(newOid);
			int oldCount = 0;
			if (oldMap.containsKey(newOid)) {
				oldCount = oldMap.get(newOid);
			}

			if (oldCount-newCount < specRel.getParentsToChildMin()) {
				log.validationError("equipment.minViolated", new Object[] {specRel.getParentsToChildMin(),
						specRel.getParent().getName(),
						MessageResource.getMessage(specRel.getParent().getInstanceType(), new Object[0]),
						specRel.getChild().getName(),
						MessageResource.getMessage(specRel.getChild().getInstanceType(), new Object[0]) });
			}
		}
	}

	/**
	 * Connector limit check for a physical device: with min true it treats pcList as removals,
	 * otherwise as additions. A device without a specification has no limits and passes silently.
	 * The stored connectors come from a connector search on the device id.
	 */
	protected void validateMinMaxCompliancePhysicalConnectors(
			PhysicalDevice phDevice, Collection<PhysicalConnector> pcList,
			boolean min) throws ValidationException {
		if (phDevice.getSpecification() == null)
			return;
		HashMap<String, SpecificationRel> relMap = populateSpecRelMap(phDevice.getSpecification(), PhysicalConnectorSpecification.class);
		if (relMap == null) {
			log.validationError("equipment.specRelNotFound", new Object[0]);
			return;
		}

        // Counting the proposed list before the finder opens keeps the map available for both
        // branches below.
        HashMap<String,Integer> newMap = populateResourceMap(pcList);
		HashMap<String, Integer> oldMap = null;

		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			// Loads a non-managed copy of the device from persistence, and its id is used for the
			// stored-connector search. If it is not found, the check is logged and abandoned.
			PhysicalDevice nmpd = f.findNonManagedEntity(phDevice);
			if (nmpd == null) {
				log.validationError("equipment.physicalDeviceNotFoundById", new Object[] { phDevice.getId() });
				return;
			}
			EquipmentManager eMgr = PersistenceHelper.makeEquipmentManager();
			PhysicalConnectorSearchCriteria criteria = eMgr.makePhysicalConnectorSearchCriteria();
			CriteriaItem cItem = criteria.makeCriteriaItem();
			cItem.setValue(nmpd.getId());
			cItem.setOperator(CriteriaOperator.EQUALS);
			criteria.setPhysicalDeviceId(cItem);
			oldMap = populateResourceMap(eMgr.findPhysicalConnectors(criteria));


			if (min) {
				validateMinCompliance(oldMap, newMap, relMap);
			} else {
				validateMaxCompliance(oldMap, newMap, relMap);
			}
		} finally {
			if (f != null)
				f.close();
		}

	}
	
	/**
	 * Same flow as the physical-device overload, but the stored connectors are searched by
	 * equipment id and a missing equipment reports "equipment.notFoundById".
	 */
	protected void validateMinMaxCompliancePhysicalConnectors(
			Equipment eq, Collection<PhysicalConnector> pcList,
			boolean min) throws ValidationException {
		if (eq.getSpecification() == null)
			return;
		HashMap<String,SpecificationRel> relMap = populateSpecRelMap(eq.getSpecification(), PhysicalConnectorSpecification.class);
		if (relMap == null){
			log.validationError("equipment.specRelNotFound", new Object[0]);
			return;
		}
        HashMap<String,Integer> newMap = populateResourceMap(pcList);
		HashMap<String, Integer> oldMap = null;

		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			Equipment nmEq = f.findNonManagedEntity(eq);
			if (nmEq == null) {
				log.validationError("equipment.notFoundById", new Object[] { eq.getId() });
				return;
			}
			EquipmentManager eMgr = PersistenceHelper.makeEquipmentManager();
			PhysicalConnectorSearchCriteria criteria = eMgr.makePhysicalConnectorSearchCriteria();
			CriteriaItem cItem = criteria.makeCriteriaItem();
			cItem.setValue(nmEq.getId());
			cItem.setOperator(CriteriaOperator.EQUALS);
			criteria.setEquipmentId(cItem);
			oldMap = populateResourceMap(eMgr.findPhysicalConnectors(criteria));

			if (min) {
				validateMinCompliance(oldMap, newMap, relMap);
			} else {
				validateMaxCompliance(oldMap, newMap, relMap);
			}
		} finally {
			if (f != null)
				f.close();
		}

	}
	
	/**
	 * Port version of the physical-device check: the relations are narrowed to port specifications
	 * and the stored ports come from a port search on the device id.
	 */
	protected void validateMinMaxCompliancePhysicalPorts(
			PhysicalDevice phDevice, Collection<PhysicalPort> ppList,
			boolean min) throws ValidationException {
		if (phDevice.getSpecification() == null)
			return;
		HashMap<String, SpecificationRel> relMap = populateSpecRelMap(phDevice.getSpecification(), PhysicalPortSpecification.class);
		if (relMap == null) {
			log.validationError("equipment.specRelNotFound", new Object[0]);
			return;
		}

        HashMap<String,Integer> newMap = populateResourceMap(ppList);
		HashMap<String, Integer> oldMap = null;

		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			PhysicalDevice physDev = f.findNonManagedEntity(phDevice);
			if (physDev == null) {
				log.validationError("equipment.physicalDeviceNotFoundById", new Object[] { phDevice.getId() });
				return;
			}
			EquipmentManager eMgr = PersistenceHelper.makeEquipmentManager();
			PhysicalPortSearchCriteria criteria = eMgr.makePhysicalPortSearchCriteria();
			CriteriaItem cItem = criteria.makeCriteriaItem();
			cItem.setValue(physDev.getId());
			cItem.setOperator(CriteriaOperator.EQUALS);
			criteria.setPhysicalDeviceId(cItem);
			oldMap = populateResourceMap(eMgr.findPhysicalPorts(criteria));
			
			if (min) {
				validateMinCompliance(oldMap, newMap, relMap);
			} else {
				validateMaxCompliance(oldMap, newMap, relMap);
			}
		} finally {
			if (f != null)
				f.close();
		}

	}
	
	/**
	 * Port check for equipment: the stored ports are found by equipment id, and a missing
	 * equipment reports "equipment.notFoundById".
	 */
	protected void validateMinMaxCompliancePhysicalPorts(Equipment eq,
			Collection<PhysicalPort> ppList, boolean min) throws ValidationException {
		if (eq.getSpecification() == null)
			return;
		HashMap<String, SpecificationRel> relMap = populateSpecRelMap(eq.getSpecification(), PhysicalPortSpecification.class);
		if (relMap == null) {
			log.validationError("equipment.specRelNotFound", new Object[0]);
			return;
		}

        HashMap<String,Integer> newMap = populateResourceMap(ppList);
		HashMap<String, Integer> oldMap = null;

		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			Equipment nmEq = f.findNonManagedEntity(eq);
			if (nmEq == null) {
				log.validationError("equipment.notFoundById", new Object[] { eq.getId() });
				return;
			}
			EquipmentManager eMgr = PersistenceHelper.makeEquipmentManager();
			PhysicalPortSearchCriteria criteria = eMgr.makePhysicalPortSearchCriteria();
			CriteriaItem cItem = criteria.makeCriteriaItem();
			cItem.setValue(nmEq.getId());
			cItem.setOperator(CriteriaOperator.EQUALS);
			criteria.setEquipmentId(cItem);
			oldMap = populateResourceMap(eMgr.findPhysicalPorts(criteria));

			if (min) {
				validateMinCompliance(oldMap, newMap, relMap);
			} else {
				validateMaxCompliance(oldMap, newMap, relMap);
			}
		} finally {
			if (f != null)
				f.close();
		}

	}
	
	/**
	 * Holder check for equipment. The stored holders are read directly from the non-managed
	 * equipment's holder list rather than from a search.
	 */
	protected void validateMinMaxComplianceEquipmentHolders(Equipment eq,
			Collection<EquipmentHolder> eqhList, boolean min) throws ValidationException {
		if (eq.getSpecification() == null)
			return;
		HashMap<String, SpecificationRel> relMap = populateSpecRelMap(eq.getSpecification(), EquipmentHolderSpecification.class);
		if (relMap == null) {
			log.validationError("equipment.specRelNotFound", new Object[0]);
			return;
		}

        HashMap<String,Integer> newMap = populateResourceMap(eqhList);
		HashMap<String, Integer> oldMap = null;

		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			Equipment nmEq = f.findNonManagedEntity(eq);
			if (nmEq == null) {
				log.validationError("equipment.notFoundById", new Object[] { eq.getId() });
				return;
			}
			oldMap = populateResourceMap(nmEq.getEquipmentHolders());

			if (min) {
				validateMinCompliance(oldMap, newMap, relMap);
			} else {
				validateMaxCompliance(oldMap, newMap, relMap);
			}
		} finally {
			if (f != null)
				f.close();
		}

	}

	/**
	 * Checks in order null, deleted, then missing id, and returns false at the first failure. A
	 * deleted holder goes through validationException with a DeletedObjectException, while the
	 * other cases log a validation error.
	 */
	protected boolean validateEquipmentHolderExists(
			EquipmentHolder eqh) throws ValidationException {
		if (eqh == null) {
			log.validationError("equipment.isNull", new Object[] { "EquipmentHolder" });
			return false;
		}
		if (eqh.isDeleted()) {
			log.validationException("resource.deleted", new DeletedObjectException(), new Object[] { "EquipmentHolder" });
			return false;
		}

		if (Utils.isEmpty(eqh.getId())) {
			log.validationError("equipment.idRequired", new Object[] { "EquipmentHolder" });
			return false;
		}

		return true;
	}
	
	/**
	 * The only combination rejected is an activated child under a parent that is not activated.
	 * All other state pairs return true.
	 */
	protected boolean validateStateCompatibility(LifeCycleManaged parent, 
			String parentInfo, LifeCycleManaged child, String childInfo)
			throws ValidationException {
		if ((!(super.isActivated(parent))) &&
				super.isActivated(child)) {
			log.validationError("equipment.inactiveParent", new Object[] { childInfo,
							parentInfo });
			return false;
		}
		return true;
	}
	
	/**
	 * Convenience overload that supplies a fresh variable-name list.
	 */
	protected void buildBaseFilter(EquipmentBaseSearchCriteria criteria,
			List<String> params, List<Object> values,
			StringBuilder filterStr, Finder f,
			Class<? extends ConsumableResource> resourceClass) {
		List<String> variableNames = new ArrayList<String>();
		buildBaseFilter(criteria, params, values, filterStr, f, resourceClass,
				variableNames);
	}

	/**
	 * Appends filter clauses to filterStr and adds the matching parameter names and values to
	 * params and values, in this order: name, id, description, serial number, admin state,
	 * assignment state, then characteristics. The same variableNames list goes to both the
	 * assignment-state and characteristic builders, so both add to one list.
	 */
	protected void buildBaseFilter(EquipmentBaseSearchCriteria criteria,
			List<String> params, List<Object> values,
			StringBuilder filterStr, Finder f,
			Class<? extends ConsumableResource> resourceClass,
			List<String> variableNames) {
		CriteriaItem id = criteria.getId();
		CriteriaItem name = criteria.getName();
		CriteriaItem description = criteria.getDescription();
		CriteriaItem serialNumber = criteria.getSerialNumber();

		// Always-true base clause so the following filters can be appended to it.
		filterStr.append("o.id is not null");

		QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
		QueryHelper.buildCriteriaItemFilter(id, filterStr, params, values);
		QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);
		QueryHelper.buildCriteriaItemFilter(serialNumber, filterStr, params, values);
		QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);

        QueryHelper.buildAssignmentStateFilter(criteria.getAssignmentState(),
                params, values, variableNames, null, filterStr, resourceClass);

        // Applies the criteria's result range to the finder, and results are sorted by ascending
        // id unless the criteria turn ordering off.
        QueryHelper.buildRange(criteria, f);
		if (!criteria.getDisableOrdering())
            f.addAscendingOrdering(new String[] { "id" });
		CharacteristicsQueryHelper cqh = new CharacteristicsQueryHelper();
		cqh.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values,
				variableNames, f);
	}
	
	/**
	 * Builds the assignment-state clause in its own buffer and appends it to filterStr only if it
	 * is not empty, adding " AND " only when filterStr already has content. A null state adds
	 * nothing.
	 */
	private void buildAssignmentStateFilter(AssignmentState assignState, List<String> params, List<Object> values,
			StringBuilder filterStr, Finder f, Class<? extends ConsumableResource> resourceClass) {
		if (assignState != null) {
			List<String> variableNames = new ArrayList<String>();
			List<Class> variableClasses = new ArrayList<Class>();
			StringBuilder filter = new StringBuilder();
			QueryHelper.buildAssignmentStateFilter(assignState, params, 
					values, variableNames, variableClasses, filter, resourceClass);
			if (filter.length() > 0) {
				if (filterStr.length() > 0)
					filterStr.append(" AND ");
				filterStr.append(filter.toString());
			}
		}
	}
	
	/**
	 * Depth-first search below eq for any descendant equipment linked to a physical device. eq's
	 * own device is not checked. Child equipment relations take priority: holders are searched
	 * only when eq has no child equipment relations. The search returns true at the first match.
	 */
	protected boolean isAssociatedToPhysicalDeviceDown(Equipment eq) {
		boolean associated = false;
		if (!Utils.isEmpty(eq.getChildEquipment())) {
			List<EquipmentEquipmentRel> eqEqRelList = eq.getChildEquipment();
			for (EquipmentEquipmentRel eqEqRel : eqEqRelList) {
				// A direct child with a device ends the search; otherwise the search continues
				// into that child's own descendants.
				if (eqEqRel.getChildEquipment() != null && eqEqRel.getChildEquipment().getPhysicalDevice() != null) {
					associated = true;
					break;
				}
				else {
					associated = isAssociatedToPhysicalDeviceDown(eqEqRel.getChildEquipment());
					if (associated)
						break;
				}
			}
		} else if (!Utils.isEmpty(eq.getEquipmentHolders())) {
			List<EquipmentHolder> eqhList = eq.getEquipmentHolders();
			for (EquipmentHolder eqh : eqhList) {
				// Holders with no held equipment are skipped. The held equipment is reached
				// through the holder's child relation.
				if (eqh.getChildEquipment() != null) {
					Equipment heldEq = eqh.getChildEquipment().getEquipment();
					if (heldEq.getPhysicalDevice() != null) {
						associated = true;
						break;
					}
					else {
						associated = isAssociatedToPhysicalDeviceDown(heldEq);
						if (associated)
							break;
					}
				}
			}
		}
		return associated;
	}
	
	/**
	 * Collects logical-device mappings for each equipment attached to the device, asking the
	 * logical device manager once per equipment with a one-element list. Results are concatenated
	 * in relation order, and a device with no equipment gives an empty list.
	 */
	protected List<DeviceInterfaceMappable> getEquipmentMappings(PhysicalDevice pd) throws ValidationException {
		List<DeviceInterfaceMappable> dimList = new ArrayList<DeviceInterfaceMappable>();
		List<PhysicalDeviceEquipmentRel> relList = pd.getEquipment();
		if (!Utils.isEmpty(relList)) {
			for (PhysicalDeviceEquipmentRel rel : relList) {
				Equipment eq = rel.getEquipment();
				List<Equipment> eqList = new ArrayList<Equipment>();
				eqList.add(eq);
				dimList.addAll(getLogicalDeviceManager().getEquipmentMappings(eqList));
			}
		}
		return dimList;
	}
	

	/**
	 * An empty collection logs one error and returns. A null relation logs an error and stops the
	 * loop. Each relation's parent and child must exist, and the loop returns after the first
	 * relation that holds itself.
	 */
	protected void validateEquipmentToEquipment(
			Collection<EquipmentEquipmentRel> eqEqRels) throws ValidationException {
		if (Utils.isEmpty(eqEqRels)) {
			log.validationError("equipment.eqEqRelListEmpty", new Object[0]);
			return;
		}
		for (EquipmentEquipmentRel eqEqRel : eqEqRels) {
			if (eqEqRel == null) {
				log.validationError("equipment.isNull", new Object[] { "EquipmentEquipmentRel" });
				return;
			}
			validateEquipmentExists(eqEqRel.getParentEquipment());
			validateEquipmentExists(eqEqRel.getChildEquipment());

			// Equipment cannot hold itself.  But other wise we don't care how
			// many times an equipment is held.
			if (FeedbackProviderImpl.hasErrors() || !eqEqRel.getParentEquipment().equals(eqEqRel.getChildEquipment()))
				continue;
			log.validationError("equipment.cannotHoldItself",
					new Object[] { eqEqRel.getChildEquipment().getDisplayInfo() });
			return;
		}
	}
}
