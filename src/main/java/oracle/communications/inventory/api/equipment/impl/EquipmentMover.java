package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentCategory;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class contains implementations to validate and move Equipment to other Equipment, Equipment Holders, and Places.
 */
public class EquipmentMover extends EquipmentCopierMover {

    /**
     * Equipment above the target parent, cached per operation and reset by init().
     */
    private List<Equipment> eqUpList = null;
    /**
     * Target parent followed by the Equipment above it up to the first one that has a device.
     */
    private List<Equipment> parentEqUpList = null;
    /**
     * Equipment whose mappings are kept during the move.
     */
    private Set<Equipment> retainSet = new HashSet<Equipment>();
    /**
     * Device found above the target parent, or null.
     */
    private PhysicalDevice parentPd = null;
    /**
     * Device each source Equipment was under before the move. init() clears this map.
     */
    private Map<Equipment, PhysicalDevice> eqPdMap = new HashMap<Equipment, PhysicalDevice>();

    /**
     * Validates and moves a list of Equipment to the Equipment Holder at or below the specified starting Equipment Holder.
     * If the source Equipment is a multi-slot Equipment, the starting Equipment Holder must have enough contiguous empty slots available.
     * @param sourceEqs the Equipment to move
     * @param startingEqh the starting Equipment Holder
     * @return a list of moved Equipment
     */
    public List<Equipment> moveEquipment(Collection<Equipment> sourceEqs, EquipmentHolder startingEqh) throws ValidationException {

        // Clears the caches from any earlier operation on this instance.
        init();

        if (!Utils.isEmpty(sourceEqs)) {
            sourceEqs = attach(sourceEqs);
        }

        if (startingEqh != null) {
            startingEqh = attach(startingEqh);
        }

        HashMap<String, List<EquipmentHolder>> moveMap = validateMoveEquipment(sourceEqs, startingEqh);
        if (FeedbackProviderImpl.hasErrors()) {
            // Null signals validation errors, and nothing has been moved.
            return null;
        }

        // Process.

        processMoveEquipment(sourceEqs, moveMap);

        return new ArrayList<Equipment>(sourceEqs);
    }

    /**
     * Validates and moves a list of Equipment to the parent Equipment.
     * Does not validate the direct or indirect locations of the source Equipment and their children.
     * @param sourceEqs the Equipment to move
     * @param targetEq the target Equipment
     * @return a list of moved Equipment
     */
    public List<Equipment> moveEquipment(Collection<Equipment> sourceEqs, Equipment targetEq) throws ValidationException {

        init();
        List<Equipment> sourceEqList = null;
        if (!Utils.isEmpty(sourceEqs)) {
            sourceEqList = new ArrayList<Equipment>((Collection<Equipment>) attach(sourceEqs));
        }

        if (targetEq != null) {
            targetEq = attach(targetEq);
        }

        validateMoveEquipment(sourceEqList, targetEq);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // Process.

        processMoveEquipment(sourceEqList, targetEq);

        return sourceEqList;
    }

    /**
     * Validates and moves the source Equipment to the place.
     * Also moves all Equipment down for each source Equipment to the place.
     * Unmaps all physical resources and connectors of the Equipment.
     * Removes the relationship for each source Equipment last.
     * @param sourceEq a list of source Equipment to move
     * @param targetPlace the target place
     * @return a list of moved Equipment
     */
    public List<Equipment> moveEquipment(Collection<Equipment> sourceEq, GeographicPlace targetPlace) throws ValidationException {

        // Connect.

        if (!Utils.isEmpty(sourceEq)) {
            sourceEq = attach(sourceEq);
        }

        if (targetPlace != null) {
            targetPlace = connect(targetPlace);
        }

        // Validate.

        validateMoveEquipment(sourceEq, targetPlace);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // Process.

        return processMoveEquipment(sourceEq, targetPlace);
    }

    /**
     * Add an Equipment to an Equipment Holder.
     * @param parentHolder Equipment Holder that will hold the entity
     * @param childEquipment Equipment to be added to the Equipment Holder
     * @param validateRel whether to validate Equipment holder/equipment relationship
     * @return the added Equipment
     */
    public Equipment addEquipmentToEquipmentHolders(EquipmentHolder parentHolder, Equipment childEquipment, boolean validateRel) throws ValidationException {

        init();

        if (childEquipment != null) {
            childEquipment = attach(childEquipment);
        }
        if (parentHolder != null) {
            parentHolder = attach(parentHolder);
        }

        List<EquipmentHolder> eqhList = validateAddEquipmentToEquipmentHolders(parentHolder, childEquipment);
        if (validateRel) {
            validateRelExists(eqhList, childEquipment);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // Process.

        return processAddEquipmentToEquipmentHolders(childEquipment, eqhList);
    }

    private void validateRelExists(List<EquipmentHolder> eqhList, Equipment childEquipment) throws ValidationException {
        EquipmentSpecification eqpSpec = childEquipment.getSpecification();
        String eqpSpecName = eqpSpec.getName();
        int countOfMatch = 0;
        String relatedSpecName = null;
        // A null holder list, as returned when earlier validation failed, skips this check.
        if (eqhList != null) {
            for (EquipmentHolder holder : eqhList) {
                Collection<SpecificationRel> relatedCardSpecs = holder.getSpecification().getRelatedSpecs();
                relatedSpecName = null;
                if (relatedCardSpecs == null || relatedCardSpecs.size() == 0) {
                    countOfMatch++;
                    continue;
                }
                // The labeled break leaves only the inner loop, so each holder counts at most
                // once.
                outer:
                for (SpecificationRel relatedCardSpec : relatedCardSpecs) {
                    relatedSpecName = relatedCardSpec.getChild().getName();
                    if (relatedSpecName.equals(eqpSpecName)) {
                        countOfMatch++;
                        break outer;
                    }
                }
            }
            // Holders whose specification lists no related specs accept any Equipment. The count
            // must equal the holders the child's specification requires. For example, a 2-holder
            // card needs both holders to either accept anything or list its specification name.
            if (countOfMatch != childEquipment.getSpecification().getNumberOfHoldersRequired()) {
                // Current Equipment is not related to available Equipment Holders.
                log.validationError("equipment.currentEquipmentNotRelatedToEquipmentHolder");
            }
        }
    }

    /**
     * Validates and removes all specified Equipment from hardware (device/equipment) without moving it.
     * For example, removes a card from a port.
     * Also removes all Equipment down for the specified Equipment from hardware without moving it.
     * For example, removes all cards down from a shelf.
     * Unmaps all physical resources and connectors for the Equipment.
     * @param eqColl a list of Equipment
     * @return a list of affected Equipment
     */
    public List<Equipment> removeEquipmentFromHardware(Collection<Equipment> eqColl) throws ValidationException {

        // Connect.

        List<Equipment> eqList = new ArrayList<Equipment>();
        if (!Utils.isEmpty(eqColl)) {
            eqList = new ArrayList<Equipment>(connect(eqColl));
        }

        // Validate.

        validateRemoveEquipmentFromHardware(eqList);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // Process.

        processRemoveEquipmentMappings(eqList);
        // Failed mapping removal returns the list without removing anything from hardware.
        if (FeedbackProviderImpl.hasErrors()) {
            return eqList;
        }

        processRemoveEquipmentFromHardware(eqList);

        return eqList;
    }

    private void validateRemoveEquipmentFromHardware(Collection<Equipment> eqList) throws ValidationException {

        if (Utils.isEmpty(eqList)) {
            log.validationError("equipment.equipmentListIsNull");
        }

        for (Equipment eq : eqList) {
            if (validateEquipmentExists(eq)) {
                // Equipment held by neither a parent Equipment nor a holder cannot be removed from
                // hardware.
                if (eq.getParentEquipment() == null && Utils.isEmpty(eq.getParentEquipmentHolders())) {
                    log.validationError("equipment.notHeld", eq.getDisplayInfo());
                }
            }
        }
    }

    /**
     * Add an Equipment to another Equipment.
     * For example, Equipment on top of another Equipment.
     * @param parentEquipment parent Equipment
     * @param childEquipment child Equipment that will be placed on top of the parent Equipment
     * @return the added Equipment
     */
    public Equipment addEquipmentToEquipment(Equipment parentEquipment, Equipment childEquipment) throws ValidationException {

        init();

        if (parentEquipment != null) {
            parentEquipment = connect(parentEquipment);
        }
        if (childEquipment != null) {
            childEquipment = connect(childEquipment);
        }

        validateAddEquipmentToEquipment(parentEquipment, childEquipment);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // A located child cannot go under an unlocated parent. Otherwise the parent's location,
        // possibly null, is pushed down the child hierarchy.
        if (parentEquipment.getPropertyLocation() == null && childEquipment.getPropertyLocation() != null) {
            log.validationError("equipment.parentEquipmentIsNotLocatedAndChildEquipmentLocated", childEquipment.getDisplayInfo());
            return null;
        } else {
            EquipmentUpdater equipmentUpdater = new EquipmentUpdater();
            equipmentUpdater.validateAndPropagateNLupdateonEquipmentHierarchy(childEquipment, parentEquipment.getPropertyLocation(), null);
        }

        childEquipment.setIsRootElement(false);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // Process.

        return processAddEquipmentToEquipment(parentEquipment, childEquipment);
    }

    /**
     * Validates if each source Equipment exists. Also validates if the target Place has already been associated to each source Equipment.
     * @param sourceEq the Equipment to move
     * @param targetPlace the target Place
     */
    private void validateMoveEquipment(Collection<Equipment> sourceEq, GeographicPlace targetPlace) throws ValidationException {
        if (Utils.isEmpty(sourceEq)) {
            log.validationException("equipment.equipmentListIsNull", new IllegalArgumentException());
        }
        if (validatePlace(targetPlace)) {
            for (Equipment eq : sourceEq) {
                if (validateEquipmentExists(eq)) {
                    validatePlaceAlreadyAssociated(eq.getPlace(), targetPlace, eq.getDisplayInfo());
                }
            }
        }
    }

    /**
     * Remove all physical resource mappings and connectors for a list of Equipment.
     * Then, for each source Equipment, deletes its direct and indirect place associations,
     * associates it to the target Place and removes it from hardware.
     * @param sourceEqs the Equipment to move
     * @param targetPlace the target Place
     * @return a list of moved Equipment
     */
    private List<Equipment> processMoveEquipment(Collection<Equipment> sourceEqs, GeographicPlace targetPlace) throws ValidationException {

        // Remove the mappings and connectors for each Equipment.

        processRemoveEquipmentMappings(sourceEqs);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // Places of each Equipment and everything below it are deleted before the target place is
        // associated.
        for (Equipment eq : sourceEqs) {
            // Delete the current equipment place association
            processDeletePlaceAssociations(eq);

            // Place each source Equipment.
            processAssociateToPlace(eq, targetPlace);
            // Remove the Equipment from hardware.
            processRemoveEquipmentFromHardware(eq);
        }

        return new ArrayList<Equipment>(sourceEqs);
    }

    /**
     * Moves a list of Equipment to another Equipment.
     * Does not validate the direct or indirect locations of the source Equipment and their children.
     * @param sourceEqs the Equipment to move
     * @param targetEq the target Equipment
     */
    private void processMoveEquipment(Collection<Equipment> sourceEqs, Equipment targetEq) throws ValidationException {

        for (Equipment eq : sourceEqs) {
            // Mappings are processed while the old parent links still exist, before the Equipment
            // is removed from hardware.
            processMappings(eq);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            processRemoveEquipmentFromHardware(eq);

            // Place each source Equipment.
            processAddEquipmentToEquipment(targetEq, eq);

            // Place associations are deleted for the moved Equipment and all Equipment below it.
            processDeletePlaceAssociations(eq);
        }
    }

    /**
     * Initial validations for a move Equipment operation.
     * Validate that the source Equipment and the Equipment Holder to hold them exist.
     * Also validate if the Equipment Holder to hold each source Equipment is valid.
     * @param sourceEqs the Equipment to move
     * @param startingEqh the starting Equipment Holder
     * @return a HashMap of each source Equipment (by ID) and the list of slots to which it could be moved
     */
    public HashMap<String, List<EquipmentHolder>> validateMoveEquipment(Collection<Equipment> sourceEqs, EquipmentHolder startingEqh) throws ValidationException {

        if (Utils.isEmpty(sourceEqs)) {
            log.validationException("equipment.equipmentListIsNull", new IllegalArgumentException());
        }

        HashMap<String, List<EquipmentHolder>> eqhMap = new HashMap<String, List<EquipmentHolder>>();

        if (!validateEquipmentHolderExists(startingEqh)) {
            return eqhMap;
        }

        for (Equipment sourceEq : sourceEqs) {
            if (validateEquipmentExists(sourceEq)) {
                // The device is recorded before the Equipment is removed from hardware, because
                // the lookup walks parent links that the removal takes away. This validation step
                // therefore changes the hierarchy before any slot is selected.
                setAssociatedPhysicalDevice(sourceEq, sourceEq);
                processRemoveEquipmentFromHardware(sourceEq);
            }
        }

        if (FeedbackProviderImpl.hasErrors()) {
            return eqhMap;
        }

        // Validate uniqueness of components.

        validateDuplicateIds(sourceEqs, "equipment.idDuplicated", "Equipment");
        if (FeedbackProviderImpl.hasErrors()) {
            return eqhMap;
        }

        // Validate the starting Equipment Holder.

        if (!validateStartingEquipmentHolder(startingEqh)) {
            return eqhMap;
        }

        // Select the slots into which to move each Equipment.

        boolean first = true;
        for (Equipment sourceEq : sourceEqs) {
            List<EquipmentHolder> eqhList = getContiguousSlots(sourceEq);
            if (FeedbackProviderImpl.hasErrors()) {
                return eqhMap;
            }
            // Only the first source Equipment must start exactly at the requested holder. Later
            // sources take whatever contiguous slots getContiguousSlots returns for them. The
            // blocked check is also applied to the first one only.
            if (first && !eqhList.iterator().next().equals(startingEqh)) {
                log.validationError("equipment.contiguousHoldersUnavailable", startingEqh.getEquipment().getDisplayInfo(), startingEqh.getDisplayInfo());
                return eqhMap;
            }
            // getContiguousSlots is expected to return at least one holder when no error was
            // logged, since the first element is read without a size check.
            validateHeldBy(eqhList, sourceEq, first);
            first = false;
            if (FeedbackProviderImpl.hasErrors()) {
                return eqhMap;
            }
            eqhMap.put(sourceEq.getId(), eqhList);
        }

        return eqhMap;
    }

    /**
     * Initial validations for a move Equipment operation, tailored for a move to an Equipment operation.
     * @param sourceEqs the Equipment to move
     * @param targetEq the target Equipment
     */
    private void validateMoveEquipment(Collection<Equipment> sourceEqs, Equipment targetEq) throws ValidationException {

        if (Utils.isEmpty(sourceEqs)) {
            log.validationError("equipment.equipmentListIsNull");
        }
        if (targetEq == null) {
            log.validationError("equipment.isNull", "Equipment");
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        for (Equipment sourceEq : sourceEqs) {
            validateEquipmentExists(sourceEq);
        }

        validateEquipmentExists(targetEq);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        if (isBlocked(targetEq)) {
            log.validationError("equipment.isBlocked", targetEq.getDisplayInfo());
        }

        for (Equipment sourceEq : sourceEqs) {
            validateHeldBy(targetEq, sourceEq, false);
            if (!FeedbackProviderImpl.hasErrors()) {
                // Devices are recorded only while no error has been logged, so an earlier failure
                // stops recording for later sources.
                setAssociatedPhysicalDevice(sourceEq, sourceEq);
            }
        }
    }

    /**
     * Initial validations for an add Equipment to Equipment Holders operation.
     * Validate that the Equipment exists and does not already have parent Equipment.
     * @param parentHolder the Equipment Holder
     * @param childEquipment the Equipment to hold in the Equipment Holder
     * @return the contiguous Equipment Holders for the Equipment
     */
    private List<EquipmentHolder> validateAddEquipmentToEquipmentHolders(EquipmentHolder parentHolder, Equipment childEquipment) throws ValidationException {

        validateEquipmentHolderExists(parentHolder);
        validateEquipmentExists(childEquipment);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // The Equipment is already held
        if (isAlreadyHeld(childEquipment)) {
            return null;
        }

        // Validate starting Equipment Holder.

        if (!validateStartingEquipmentHolder(parentHolder)) {
            return null;
        }

        List<EquipmentHolder> eqhList = getContiguousSlots(childEquipment);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // The first contiguous holder must be the requested one.
        if (!eqhList.iterator().next().equals(parentHolder)) {
            log.validationError("equipment.contiguousHoldersUnavailable", parentHolder.getEquipment().getDisplayInfo(), parentHolder.getDisplayInfo());
        }

        validateHeldBy(eqhList, childEquipment, true);

        EquipmentUpdater equipmentUpdater = new EquipmentUpdater();

        if (parentHolder.getEquipment().getPropertyLocation() == null && childEquipment.getPropertyLocation() != null) {
            log.validationError("equipment.parentEquipmentIsNotLocatedAndChildEquipmentLocated", childEquipment.getDisplayInfo());
            return null;
        } else {
            equipmentUpdater.validateAndPropagateNLupdateonEquipmentHierarchy(childEquipment, parentHolder.getEquipment().getPropertyLocation(), null);
        }
        return eqhList;
    }

    /**
     * Initial validations for an add Equipment to Equipment operation.
     * @param parentEquipment the parent Equipment
     * @param childEquipment the Equipment to be held by the parent Equipment
     */
    private void validateAddEquipmentToEquipment(Equipment parentEquipment, Equipment childEquipment) throws ValidationException {
        validateEquipmentExists(parentEquipment);
        validateEquipmentExists(childEquipment);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // The Equipment is already held
        if (isAlreadyHeld(childEquipment)) {
            return;
        }

        validateHeldBy(parentEquipment, childEquipment, true);
    }

    /**
     * Add an Equipment to another Equipment.
     * For example, Equipment on top of another Equipment.
     * @param eqEqRels the relationships, each containing the parent Equipment and the child Equipment it holds
     * @return a list of EquipmentEquipmentRel objects for the added Equipment
     */
    public List<EquipmentEquipmentRel> addEquipmentToEquipment(Collection<EquipmentEquipmentRel> eqEqRels) throws ValidationException {
        init();
        validateAddEquipmentToEquipment(eqEqRels);
        if (FeedbackProviderImpl.hasErrors()) {
            // An empty list is returned when validation fails.
            return new ArrayList<EquipmentEquipmentRel>();
        }
        // Process.
        return processAddEquipmentToEquipment(eqEqRels);
    }

    /**
     * Validate a list of EquipmentEquipmentRel objects.
     * @param eqEqRels the EquipmentEquipmentRel objects
     */
    private void validateAddEquipmentToEquipment(Collection<EquipmentEquipmentRel> eqEqRels) throws ValidationException {
        validateEquipmentToEquipment(eqEqRels);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        for (EquipmentEquipmentRel rel : eqEqRels) {
            rel.getChildEquipment().connect();
            rel.getParentEquipment().connect();
            // A new child has no persisted parent, so it always gets the full validation.
            if (rel.getChildEquipment().isNew() || !isAlreadyHeld(rel)) {
                super.validateHeldBy(rel.getParentEquipment(), rel.getChildEquipment(), true);
                // hasErrors covers every error logged so far. After one relationship fails, later
                // relationships get only the held-by check.
                if (FeedbackProviderImpl.hasErrors()) {
                    continue;
                }
                if (!hasCircularRelationship(rel.getParentEquipment(), rel.getChildEquipment())) {
                    hasPhysicalDeviceConflict(rel.getParentEquipment(), rel.getChildEquipment());
                }

                if (rel.getParentEquipment().getPropertyLocation() == null && rel.getChildEquipment().getPropertyLocation() != null) {
                    log.validationError("equipment.parentEquipmentIsNotLocatedAndChildEquipmentLocated", rel.getChildEquipment().getDisplayInfo());
                    // A located child under an unlocated parent stops validation of all remaining
                    // relationships.
                    return;
                } else {
                    EquipmentUpdater equipmentUpdater = new EquipmentUpdater();
                    equipmentUpdater.validateAndPropagateNLupdateonEquipmentHierarchy(rel.getChildEquipment(), rel.getParentEquipment().getPropertyLocation(), null);
                }
                rel.getChildEquipment().setIsRootElement(false);
            }
        }
    }

    private List<EquipmentEquipmentRel> processAddEquipmentToEquipment(Collection<EquipmentEquipmentRel> eqEqRels) {
        List<EquipmentEquipmentRel> newEqEqRels = new ArrayList<EquipmentEquipmentRel>();

        try {
            for (EquipmentEquipmentRel eqEqRel : eqEqRels) {
                newEqEqRels.add(createEntity(eqEqRel));
                if (!FeedbackProviderImpl.hasErrors()) {
                    TopologyRetriever retriever = new TopologyRetriever();
                    if (retriever.findTopologyNode(eqEqRel.getParentEquipment()) != null && retriever.findTopologyNode(eqEqRel.getChildEquipment()) != null) {
                        List<TopologyObject> equipments = new ArrayList<TopologyObject>();
                        equipments.add((TopologyObject) eqEqRel.getChildEquipment());
                        TopologyMsgHandler.updateTopology(equipments);
                    }
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve.getMessage());
        }
        return newEqEqRels;
    }

    private boolean isAlreadyHeld(EquipmentEquipmentRel eqEqRel) throws ValidationException {
        boolean alreadyHeld = false;
        Finder f = null;
        try {
            f = PersistenceHelper.makeFinder();
            // Look up the persisted state of the child Equipment.
            Equipment childEq = f.findNonManagedEntity(eqEqRel.getChildEquipment());
            if (childEq.getParentEquipment() != null) {
                // getParentEquipment returns the relationship, and its parent is the Equipment
                // that holds the child.
                log.validationError("equipment.alreadyHeldBy", childEq.getDisplayInfo(), childEq.getParentEquipment().getParentEquipment().getDisplayInfo());
                alreadyHeld = true;
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
        return alreadyHeld;
    }

    /**
     * Add an Equipment to an Equipment Holder.
     * @param childEquipment Equipment to be added to the Equipment Holder
     * @param eqhList the Equipment Holders that will hold the entity
     * @return the added Equipment
     */
    private Equipment processAddEquipmentToEquipmentHolders(Equipment childEquipment, List<EquipmentHolder> eqhList) {

        EquipmentHolderEquipmentRel eqRel;
        boolean dirty = false;
        try {
            for (EquipmentHolder eqh : eqhList) {

                Equipment shelf = eqh.getEquipment();
                childEquipment.setIsRootElement(false);

                // Mark the first holder dirty, just once.
                if (!dirty) {
                    PersistenceHelper.makePersistenceManager().makeDirty(eqh);
                    dirty = true;
                }

                eqRel = makeEntity(EquipmentHolderEquipmentRel.class);
                eqRel = createEntity(eqRel);

                eqRel.setEquipment(childEquipment);
                eqRel.setEquipmentHolder(eqh);

                // Without a business interaction each relationship is flushed at once, and
                // topology is updated only when both the shelf and the child are topology nodes.
                if (UserEnvironmentFactory.getBusinessInteraction() == null) {
                    flushTransaction();
                    if (!FeedbackProviderImpl.hasErrors()) {
                        TopologyRetriever retriever = new TopologyRetriever();
                        if (retriever.findTopologyNode(shelf) != null && retriever.findTopologyNode(childEquipment) != null) {
                            List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
                            topObjects.add((TopologyObject) childEquipment);
                            TopologyMsgHandler.updateTopology(topObjects);
                        }
                    }
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve.getMessage());
        }

        return childEquipment;

    }

    private Equipment processAddEquipmentToEquipment(Equipment parentEquipment, Equipment childEquipment) {
        try {
            EquipmentEquipmentRel eqRel = makeEntity(EquipmentEquipmentRel.class);
            eqRel = createEntity(eqRel);
            eqRel.setParentEquipment(parentEquipment);
            eqRel.setChildEquipment(childEquipment);
            if (!FeedbackProviderImpl.hasErrors()) {
                TopologyRetriever retriever = new TopologyRetriever();
                if (retriever.findTopologyNode(parentEquipment) != null && retriever.findTopologyNode(childEquipment) != null) {
                    List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
                    topObjects.add((TopologyObject) childEquipment);
                    TopologyMsgHandler.updateTopology(topObjects);
                }

                if (childEquipment.getSpecification().getEquipmentCategory() == EquipmentCategory.SHELF) {
                    // Update the topology for the shelf and all Equipment below it.
                    List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
                    // Breadth-first walk over the shelf and everything below it, following both
                    // Equipment-to-Equipment children and Equipment in holders. All of them are
                    // sent in one topology update.
                    Queue<Equipment> equipmentQueue = new LinkedBlockingQueue<Equipment>();
                    equipmentQueue.add(childEquipment);
                    List<Equipment> childEqList = new ArrayList<Equipment>();
                    while (!equipmentQueue.isEmpty()) {
                        Equipment equipment = equipmentQueue.remove();
                        List<EquipmentEquipmentRel> childEqRel = equipment.getChildEquipment();
                        for (EquipmentEquipmentRel eqEqRel : childEqRel) {
                            childEqList.add(eqEqRel.getChildEquipment());
                        }
                        topObjects.add((TopologyObject) equipment);
                        List<EquipmentHolder> eqhList = equipment.getEquipmentHolders();
                        // A LinkedHashSet adds a multi-slot card once even though it sits in
                        // several holders of the same Equipment. For example, a card in 2 slots is
                        // queued once.
                        Set<Equipment> cheq = new LinkedHashSet<Equipment>();
                        if (!Utils.isEmpty(eqhList)) {
                            for (EquipmentHolder eqHolder : eqhList) {
                                if (eqHolder.getChildEquipment() != null) {
                                    cheq.add(eqHolder.getChildEquipment().getEquipment());
                                }
                            }
                            childEqList.addAll(cheq);
                        }
                        equipmentQueue.addAll(childEqList);
                        childEqList.clear();
                    }
                    if (topObjects != null && topObjects.size() > 0) {
                        TopologyMsgHandler.updateTopology(topObjects);
                    }
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve.getMessage());
        }
        return childEquipment;
    }

    /**
     * Moves the source Equipment to the Equipment Holders selected for it by validateMoveEquipment.
     * @param sourceEqs the Equipment to move
     * @param slotMap the HashMap mapping source Equipment ID to Equipment Holders
     */
    private void processMoveEquipment(Collection<Equipment> sourceEqs, HashMap<String, List<EquipmentHolder>> slotMap) throws ValidationException {


        for (Equipment eq : sourceEqs) {
            processMappings(eq);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            //Delete the current equipment place association
            processDeletePlaceAssociations(eq);

            List<EquipmentHolder> slotList = slotMap.get(eq.getId());
            processAddEquipmentToEquipmentHolders(eq, slotList);
        }
    }

    /**
     * Validates that a place (current or target) has not already been associated to the specified Equipment.
     * @param currentPlaces the Place associations of the Equipment
     * @param targetPlace the target place on top of which the Equipment is to be layed
     * @param hwInfo Equipment display info
     */
    private void validatePlaceAlreadyAssociated(Collection<? extends PlaceEquipmentRel> currentPlaces, GeographicPlace targetPlace, String hwInfo) throws ValidationException {
        if (Utils.isEmpty(currentPlaces)) {
            return;
        }
        for (PlaceEquipmentRel currentPlace : currentPlaces) {
            if (currentPlace.getGeographicPlace().equals(targetPlace)) {
                log.validationError("equipment.alreadyAssociatedToPlace", hwInfo, targetPlace.getId());
                // One match is enough, so only one error is logged.
                break; // This should produce only one validation error.
            }
        }
    }

    private void processDeletePlaceAssociations(Collection<PlaceEquipmentRel> currentPlaces) throws ValidationException {
        if (!Utils.isEmpty(currentPlaces)) {
            List<Involvement> involvementList = new ArrayList<Involvement>();
            for (PlaceEquipmentRel rel : currentPlaces) {
                involvementList.add(rel);
            }

            // Delete the rel.

            getAttachmentManager().deleteRel(involvementList);
            // A copy is passed because removeAll would otherwise read the same collection it
            // removes from.
            currentPlaces.removeAll(new ArrayList<PlaceEquipmentRel>(currentPlaces));
        }
    }

    private void processDeletePlaceAssociations(Equipment eq) throws ValidationException {

        List<Equipment> eqList = new ArrayList<Equipment>();
        eqList.add(eq);
        List<Equipment> eqChildList = getEquipmentManager().getEquipmentDown(eq);
        if (!Utils.isEmpty(eqChildList)) {
            eqList.addAll(eqChildList);
        }
        for (Equipment equip : eqList) {
            processDeletePlaceAssociations(equip.getPlace());
        }
    }

    /**
     * Validates that the Equipment is not already held by an Equipment Holder or another Equipment.
     * @param childEq the Equipment
     * @return whether the Equipment is already held
     */
    private boolean isAlreadyHeld(Equipment childEq) throws ValidationException {
        // Check parent EquipmentHolderEquipmentRels.

        if (!Utils.isEmpty(childEq.getParentEquipmentHolders())) {
            // Holder parents are checked before Equipment parents, and only the first holder is
            // named in the error.
            log.validationError("equipment.alreadyHeldBy", childEq.getDisplayInfo(), childEq.getParentEquipmentHolders().iterator().next().getEquipmentHolder().getDisplayInfo());
            return true;
        }

        // Check parent EquipmentEquipmentRel.

        if (childEq.getParentEquipment() != null) {
            log.validationError("equipment.alreadyHeldBy", childEq.getDisplayInfo(), childEq.getParentEquipment().getParentEquipment().getDisplayInfo());
            return true;
        }

        return false;
    }

    @Override
    protected void validateHeldBy(Equipment parentEq, Equipment childEq, boolean validateBlocked) throws ValidationException {
        // Self-holding is rejected before the inherited checks.
        if (childEq.equals(parentEq)) {
            log.validationError("equipment.cannotHoldItself", childEq.getDisplayInfo());
            return;
        }

        super.validateHeldBy(parentEq, childEq, validateBlocked);

        // Already held by this same parent is an error for the Equipment-to-Equipment case.
        if (childEq.getParentEquipment() != null && childEq.getParentEquipment().getParentEquipment().equals(parentEq)) {
            log.validationError("equipment.alreadyHeldBy", childEq.getDisplayInfo(), parentEq.getDisplayInfo());
            return;
        }

        // The circular check comes first. The device check is skipped when it fails.
        if (hasCircularRelationship(parentEq, childEq)) {
            return;
        }

        hasPhysicalDeviceConflict(parentEq, childEq);
    }

    @Override
    protected void validateHeldBy(Collection<EquipmentHolder> eqhList, Equipment eq, boolean validateBlocked) throws ValidationException {
        // The providing Equipment is taken from the first holder, so all holders in the list are
        // treated as belonging to it.
        Equipment providingEq = eqhList.iterator().next().getEquipment();

        if (eq.equals(providingEq)) {
            log.validationError("equipment.cannotHoldItself", eq.getDisplayInfo());
            return;
        }

        super.validateHeldBy(eqhList, eq, validateBlocked);

        if (!Utils.isEmpty(eq.getParentEquipmentHolders())) {
            EquipmentHolder currentParent = eq.getParentEquipmentHolders().iterator().next().getEquipmentHolder();
            // Moving within the same providing Equipment keeps the mappings and skips the circular
            // and device checks.
            if (currentParent.getEquipment().equals(providingEq)) {
                retainSet.add(eq);
                return;
            }
        }

        if (hasCircularRelationship(providingEq, eq)) {
            return;
        }

        hasPhysicalDeviceConflict(providingEq, eq);
    }

    protected void validateHeldBy(EquipmentHolder eqh, Equipment eq) throws ValidationException {

        // Resets the cached parent chain and retainSet before checking this holder.
        init();

        Equipment providingEq = eqh.getEquipment();

        // An unavailable holder logs its own error, and no further checks are made.
        if (!isAvailable(eqh, true)) {
            return;
        }

        if (!Utils.isEmpty(eq.getParentEquipmentHolders())) {
            EquipmentHolder currentParent = eq.getParentEquipmentHolders().iterator().next().getEquipmentHolder();
            if (currentParent.getEquipment().equals(providingEq)) {
                retainSet.add(eq);
                return;
            }
        }

        // Filled here because the device walk in hasPhysicalDeviceConflict reads eqUpList.
        if (eqUpList == null) {
            eqUpList = getEquipmentManager().getEquipmentUp(eqh.getEquipment());
        }

        hasPhysicalDeviceConflict(providingEq, eq);
    }

    private boolean hasCircularRelationship(Equipment parentEq, Equipment childEq) throws ValidationException {
        // eqUpList is recomputed for each parentEq passed.
        eqUpList = getEquipmentManager().getEquipmentUp(parentEq);
        if (!Utils.isEmpty(eqUpList) && eqUpList.contains(childEq)) {
            log.validationError("equipment.childParentCircularRelation", childEq.getDisplayInfo(), parentEq.getDisplayInfo());
            return true;
        }
        return false;
    }

    private boolean hasPhysicalDeviceConflict(Equipment parentEq, Equipment childEq) throws ValidationException {
        // Check for a physical device conflict. (Does one of the new parent equipments in the hierarchy
        // have a device already assigned?) Take note of the parent equipment with the associated device.
        // If the parent device does not change, the mapping does not need to be removed/restored.

        if (retainSet.contains(childEq)) {
            return false;
        }

        boolean childHasPd = false;
        childHasPd = isAssociatedToPhysicalDeviceDown(childEq);
        boolean parentHasPd = isAssociatedToPhysicalDeviceUp(parentEq);
        // A device on both sides is a conflict. A device only below the child keeps the child's
        // mappings, because its device does not change.
        if (parentHasPd && childHasPd) {
            log.validationError("equipment.physicalDeviceConflict", parentEq.getDisplayInfo(), childEq.getDisplayInfo());
            return true;
        } else if (childHasPd) {
            retainSet.add(childEq);
        }
        return false;
    }

    private boolean isAssociatedToPhysicalDeviceUp(Equipment parentEq) {

        // The result is cached until init(). Later calls return the first answer whatever parentEq
        // is passed.
        if (parentEqUpList != null) {
            if (parentPd == null) {
                return false;
            }
            return true;
        }

        //First add starting node
        parentEqUpList = new ArrayList<Equipment>();
        parentEqUpList.add(parentEq);
        boolean associated = false;

        if (parentEq.getPhysicalDevice() != null) {
            parentPd = parentEq.getPhysicalDevice().getPhysicalDevice();
            associated = true;
        } else {
            if (!Utils.isEmpty(eqUpList)) {
                Equipment eqUp;
                for (Iterator iterator = eqUpList.iterator(); iterator.hasNext();) {
                    eqUp = (Equipment) iterator.next();
                    parentEqUpList.add(eqUp);
                    if (eqUp.getPhysicalDevice() != null) {
                        parentPd = eqUp.getPhysicalDevice().getPhysicalDevice();
                        associated = true;
                        break;
                    }
                }
            }
        }
        return associated;
    }

    private boolean isAssociatedToPhysicalDevice(Equipment eq) {
        boolean associated = false;
        // Starts at the parent, so a device on eq itself does not count here.
        Equipment parentEq = getParentEquipment(eq);
        if (parentEq != null) {
            if (parentEq.getPhysicalDevice() != null) {
                associated = true;
            } else {
                associated = isAssociatedToPhysicalDevice(parentEq);
            }
        }
        return associated;
    }

    @Override
    protected boolean isAssociatedToPhysicalDeviceDown(Equipment eq) {
        // A device directly on the Equipment counts before the inherited downward search.
        if (eq.getPhysicalDevice() != null) {
            return true;
        }
        return super.isAssociatedToPhysicalDeviceDown(eq);
    }

    /**
     * Walks up parent Equipment and records the nearest device for startingEq. Nothing is recorded
     * when none is found.
     */
    private void setAssociatedPhysicalDevice(Equipment startingEq, Equipment eq) {
        if (eq.getPhysicalDevice() != null) {
            eqPdMap.put(startingEq, eq.getPhysicalDevice().getPhysicalDevice());
        } else {
            Equipment parentEq = getParentEquipment(eq);
            if (parentEq != null) {
                setAssociatedPhysicalDevice(startingEq, parentEq);
            }
        }
    }

    private void processRemoveEquipmentMappings(Collection<Equipment> eqList) throws ValidationException {
        List<Equipment> eqList2;
        List<DeviceInterfaceMappable> dimList;
        for (Equipment eq : eqList) {
            eqList2 = new ArrayList<Equipment>();
            eqList2.add(eq);
            dimList = getLogicalDeviceManager().getEquipmentMappings(eqList2);
            if (!Utils.isEmpty(dimList)) {
                // Mappings are removed only when a device is found above the Equipment.
                if (isAssociatedToPhysicalDevice(eq)) {
                    // check whether we are working in a bi context or not
                    if (inBiContext(eq.getDisplayInfo())) {
                        // In a business interaction context the remaining Equipment in the list is
                        // not processed either.
                        return;
                    }
                    processUnmapPhysicalPortsAndConnectors(dimList);
                }
            }
        }
    }

    private void processMappings(Equipment eq) throws ValidationException {

        // Equipment in retainSet stays under the same providing Equipment, or carries its own
        // device down, so its mappings are left untouched.
        if (retainSet.contains(eq)) {
            return;
        }

        List<Equipment> eqList = new ArrayList<Equipment>();
        eqList.add(eq);
        List<DeviceInterfaceMappable> dimList = null;

        dimList = getLogicalDeviceManager().getEquipmentMappings(eqList);
        if (!Utils.isEmpty(dimList)) {
            // check whether we are working in a bi context or not
            if (inBiContext(eq.getDisplayInfo())) {
                return;
            }
            // No device above the target, so every mapping of the moved Equipment is removed along
            // with its ports and connectors.
            if (parentPd == null) {
                processUnmapPhysicalPortsAndConnectors(dimList);
            } else {

                // Compare to the parent PD recorded (if in cache).
                PhysicalDevice childPd = eqPdMap.get(eq);
                if (childPd != null && childPd.equals(parentPd)) {
                    // Same device before and after the move, so the mappings are kept and
                    // repointed instead of removed. Supporting equipment becomes the new parent
                    // chain plus the moved Equipment. For example, parentEqUpList [slot equipment
                    // A, shelf B] with the device on B gives [A, B, eq].
                    List<Equipment> newEqList = new ArrayList<Equipment>(parentEqUpList);
                    newEqList.add(eq);
                    updateMappings(dimList, newEqList);
                } else {
                    processUnmapPhysicalPortsAndConnectors(dimList);
                }
            }
        }
    }

    private void updateMappings(List<DeviceInterfaceMappable> dimList, List<Equipment> eqList) {
        DeviceInterface di;
        Set<Equipment> eqSet;
        for (DeviceInterfaceMappable dim : dimList) {
            di = dim.getMappedDeviceInterface();
            // The cast requires the supporting equipment collection to be a HashSet. The set is
            // cleared and refilled in place, then set back.
            eqSet = (HashSet<Equipment>) di.getSupportingEquipment();
            eqSet.clear();
            eqSet.addAll(eqList);
            di.setSupportingEquipment(eqSet);
        }
    }

    @Override
    protected void init() {
        // Save the Equipment up, if applicable.

        eqUpList = null;

        // Note the Physical Devices of the parent Equipment up, if applicable.

        parentPd = null;
        parentEqUpList = null;

        // Per-operation caches are reset. Each entry point that calls init() starts with a fresh
        // parent chain.
        retainSet.clear();
        eqPdMap.clear();

        super.init();
    }


    public void completeCreate(EquipmentEquipmentRel eqEqRel, Map<String, Object> oidMap) throws ValidationException {
        // Verify if both entities are being created then skip validations.

        // Case 1
        // 1. User creates parent Equipment
        // 2. User creates child Equipment
        // 3. User creates EqToEq relationship
        if (isBeingCreated(eqEqRel.getParentEquipment()) && isBeingCreated(eqEqRel.getChildEquipment())) {
            return;
        }
        // Case 2
        // Both Equipment are being updated.
        // 1. User updating parent Equipment
        // 2. User updating child Equipment
        // 3. User updating EqToEq relationship
        else if (isBeingUpdated(eqEqRel.getParentEquipment()) && isBeingUpdated(eqEqRel.getChildEquipment())) {
            Activity act = (Activity) oidMap.get(eqEqRel.getChildEquipment().getOid());
            BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            // Validation runs against live data outside the business interaction, and the caller's
            // interaction is restored afterwards.
            getBusinessInteractionManager().switchContext((String) null, null);
            // A child previously marked DELETE by completeDelete in this batch is a move, so move
            // rules apply instead of add rules.
            if (act != null && act == Activity.DELETE) {
                Collection<Equipment> eqList = new ArrayList<Equipment>(1);
                eqList.add(eqEqRel.getChildEquipment());
                validateMoveEquipment(eqList, eqEqRel.getParentEquipment());
            } else {
                Collection<EquipmentEquipmentRel> eqEqRels = new ArrayList<EquipmentEquipmentRel>(1);
                eqEqRels.add(eqEqRel);
                validateAddEquipmentToEquipment(eqEqRels);
            }
            getBusinessInteractionManager().switchContext(bi, null);
        }
        // Case 3
        // Any other combination of created and updated Equipment.
        else {
            Activity act = (Activity) oidMap.get(eqEqRel.getChildEquipment().getOid());
            // A delete from the hierarchy needs no validation.
            if (act == null || act != Activity.DELETE) {
                // Call this validation when add Equipment operation performed.
                validateCreateEquipmentEquipmentRel(eqEqRel);
            }
        }
    }

    private void validateCreateEquipmentEquipmentRel(EquipmentEquipmentRel eqEqRel) throws ValidationException {
        Equipment childEq = eqEqRel.getChildEquipment();
        Equipment parentEq = eqEqRel.getParentEquipment();

        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        // An updated child must not already be held. A new child only needs an active, unblocked
        // parent.
        if (isBeingUpdated(childEq)) {
            getBusinessInteractionManager().switchContext((String) null, null);
            isAlreadyHeld(childEq);
        } else {
            // switchContext returns the live version of the parent, which is the one checked for
            // activation and blocking.
            Equipment liveParentEq = (Equipment) getBusinessInteractionManager().switchContext((String) null, parentEq);
            validateHeldBy(liveParentEq, childEq.getDisplayInfo());
        }
        getBusinessInteractionManager().switchContext(bi, null);
    }

    private void validateHeldBy(Equipment parentEq, String childInfo) throws ValidationException {
        // The parent must be activated and must not be blocked.
        if (!super.isActivated(parentEq)) {
            log.validationError("equipment.inactiveParent", childInfo, parentEq.getDisplayInfo());
        }
        if (isBlocked(parentEq)) {
            log.validationError("equipment.isBlocked", parentEq.getDisplayInfo());
        }
    }

    public void completeDelete(EquipmentEquipmentRel eqEqRel, Map<String, Object> oidMap) throws ValidationException {
        // Skip if either side of the relationship is missing.
        if (eqEqRel.getParentEquipment() == null || eqEqRel.getChildEquipment() == null) {
            return;
        }

        // Marking the child as DELETE lets a later completeCreate for the same child in this batch
        // treat it as a move.
        oidMap.put(eqEqRel.getChildEquipment().getOid(), Activity.DELETE);

        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        getBusinessInteractionManager().switchContext((String) null, null);
        Collection<Equipment> eqList = new ArrayList<Equipment>(1);
        eqList.add(eqEqRel.getChildEquipment());
        validateRemoveEquipmentFromHardware(eqList);
        getBusinessInteractionManager().switchContext(bi, null);
    }

    public void completeCreate(EquipmentHolderEquipmentRel eqhEqRel, Map<String, Object> oidMap) throws ValidationException {
        Equipment childEq = eqhEqRel.getEquipment();
        EquipmentHolder parentEqh = eqhEqRel.getEquipmentHolder();

        // Both are being created: nothing to validate.
        if (isBeingCreated(parentEqh) && isBeingCreated(childEq)) {
            return;
        }
        // Both the Equipment Holder and the Equipment are being updated.
        else if (isBeingUpdated(parentEqh) && isBeingUpdated(childEq)) {
            Activity act = (Activity) oidMap.get(eqhEqRel.getEquipment().getOid()); // Get the activity performed on Equipment.
            BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            getBusinessInteractionManager().switchContext((String) null, null);
            if (act != null && act == Activity.DELETE) {
                // Only a move, meaning a delete followed by a create, is validated when both sides
                // are being updated.
                validateHeldBy(parentEqh, childEq);
            }
            getBusinessInteractionManager().switchContext(bi, null);
        } else {
            Activity act = (Activity) oidMap.get(eqhEqRel.getEquipment().getOid());
            // Only a recorded delete takes the delete path. Without a recorded activity the add
            // path is taken.
            if (act == null || act != Activity.DELETE) {
                // Call this validation when add Equipment operation performed.
                validateCreateEquipmentHolderEquipmentRel(parentEqh, childEq, false);
            } else {
                // Delete Equip from Hardware operation
                validateCreateEquipmentHolderEquipmentRel(parentEqh, childEq, true);
            }
        }
    }

    private void validateCreateEquipmentHolderEquipmentRel(EquipmentHolder parentEqh, Equipment childEq, boolean deleteRel) throws ValidationException {
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (isBeingUpdated(childEq)) {
            // Removing an updated child from hardware needs no check, but the context is still
            // restored.
            if (!deleteRel) {
                getBusinessInteractionManager().switchContext((String) null, null);
                isAlreadyHeld(childEq);
            }
        } else {
            getBusinessInteractionManager().switchContext((String) null, null);
            isAvailable(parentEqh, true);
        }
        getBusinessInteractionManager().switchContext(bi, null);
    }

    public void completeDelete(EquipmentHolderEquipmentRel eqhEqRel, Map<String, Object> oidMap)
            throws ValidationException {
        // Skip if either side of the relationship is missing.
        if (eqhEqRel.getEquipmentHolder() == null || eqhEqRel.getEquipment() == null) {
            return;
        }

        // A multi-slot Equipment has one relationship per holder. Only the first delete is
        // validated.
        if (oidMap.containsKey(eqhEqRel.getEquipment().getOid())) {
            // This Equipment has already been handled.
            return;
        }

        oidMap.put(eqhEqRel.getEquipment().getOid(), Activity.DELETE);

        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        getBusinessInteractionManager().switchContext((String) null, null);
        Collection<Equipment> eqList = new ArrayList<Equipment>(1);
        eqList.add(eqhEqRel.getEquipment());
        validateRemoveEquipmentFromHardware(eqList);
        getBusinessInteractionManager().switchContext(bi, null);
    }
}
