/*
 * Shared validation and detachment steps for copying or moving equipment into a parent's holders,
 * directly onto parent equipment, or to a place. validateStartingEquipmentHolder records the
 * target holder's parent equipment, a list of that parent's holders, and the target's position in
 * the list. getContiguousSlots then scans forward from that position for a run of available
 * holders and moves the position past each run it claims, so repeated calls place successive
 * pieces in order. These three fields are instance state shared between calls:
 * validateStartingEquipmentHolder must run before getContiguousSlots, and init clears them.
 * processRemoveEquipmentFromHardware detaches equipment from its parent equipment and parent
 * holders, stopping at the first feedback error.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.PhysicalResource;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Base class for the Equipment copier and mover.
 */
public abstract class EquipmentCopierMover extends EquipmentMaintainer {
    /**
     * List copy of the parent equipment's holders, in the order getEquipmentHolders returned them;
     * positions in this list define which slots count as contiguous. Null after init.
     */
    protected List<EquipmentHolder> parentSlots;
    /**
     * Parent of the target holder, set by validateStartingEquipmentHolder and named in the
     * not-enough-slots error from getContiguousSlots.
     */
    protected Equipment parentEq = null;
    /**
     * Position in parentSlots where the next contiguous search starts; getContiguousSlots moves it
     * past each run it returns.
     */
    protected int startingParentIdx = 0;

    /**
     * Returns false with a validation error when the holder has no parent equipment, and false
     * without any error when the holder is not found among the parent's holders. On success,
     * startingParentIdx is the holder's position. Matching uses equals on the holder entities.
     */
    protected boolean validateStartingEquipmentHolder(EquipmentHolder targetEqh) throws ValidationException {
        parentEq = targetEqh.getEquipment();
        if (parentEq == null) {
            log.validationError("equipmentHolder.targetNotProvidedBy",
                new Object[] { targetEqh.getDisplayInfo() });
            return false;
        }

        parentSlots = new ArrayList<EquipmentHolder>(parentEq.getEquipmentHolders());
        int start = 0;
        boolean found = false;
        for (start = 0; !found && (start < parentSlots.size()); start++) {
            EquipmentHolder parentSlot = parentSlots.get(start);
            if (parentSlot.equals(targetEqh)) {
                found = true;
                startingParentIdx = start;
                break;
            }
        }

        return found;
    }

    /**
     * parentSlots and startingParentIdx must already be set by validateStartingEquipmentHolder.
     * Example: the spec needs 2 holders, the search starts at 0, and the slots are [free, taken,
     * free, free, free]. Slot 0 is added, slot 1 clears the run, and slots 2 and 3 complete it, so
     * slots 2 and 3 are returned and startingParentIdx becomes 4.
     */
    protected List<EquipmentHolder> getContiguousSlots(Equipment eq) throws ValidationException {
        int numberOfSlots = eq.getSpecification().getNumberOfHoldersRequired();
        // A spec that requires zero or fewer holders cannot be placed by slot count, so it is
        // rejected with a logged error and null.
        if (numberOfSlots <= 0) {
            log.validationError("equipment.prohibitsHolders",
                new Object[] { eq.getDisplayInfo() });
            return null;
        }

        // Compare candidate equipment to parent using each parent slot.
        // Look at number of contiguous slots.
        boolean done = false;
        List<EquipmentHolder> matchedList = new ArrayList<EquipmentHolder>();

        for (int i = startingParentIdx; !done && (i < parentSlots.size()); i++) {
            EquipmentHolder parentSlot = parentSlots.get(i);
            // Errors are not logged here, so the scan can pass over many unavailable slots without
            // reporting each one.
            if (this.isAvailable(parentSlot, false)) {
                matchedList.add(parentSlot);
                if (matchedList.size() == numberOfSlots) {
                    done = true;
                    // The next call starts after this run, so consecutive pieces never claim
                    // overlapping slots.
                    startingParentIdx = i + 1;
                }
            }
            else {
                // An unavailable slot breaks contiguity, and the run restarts at the next slot.
                matchedList.clear();
            }
        }

        if (done) {
            return matchedList;
        }

        // There are not enough contiguous slots
        log.validationError("equipmentHolder.notEnoughContiguousSlots",
            new Object[] { parentEq.getDisplayInfo() });

        // On failure startingParentIdx is left unchanged.
        return null;
    }

    /**
     * A holder counts as occupied when it has a child relation, unless isBeingCreated reports that
     * relation as being created. It then also fails if a BLOCKED condition is currently in effect.
     * logErrors only decides whether the reason is logged; the result is the same either way.
     */
    protected boolean isAvailable(EquipmentHolder eqh, boolean logErrors) throws ValidationException {
        if ((eqh.getChildEquipment() != null) && !isBeingCreated(eqh.getChildEquipment())) {
            if (logErrors) {
                log.validationError("equipmentHolder.alreadyOccupied",
                    new Object[] { eqh.getDisplayInfo(), eqh.getChildEquipment().getEquipment().getDisplayInfo() });
            }
            return false;
        }

        if (this.isBlocked(eqh)) {
            if (logErrors) {
                log.validationError("equipment.isBlocked",
                    new Object[] { eqh.getDisplayInfo() });
            }
            return false;
        }

        return true;
    }

    /**
     * For each equipment, while a business interaction is active, the equipment and each parent it
     * is detached from are marked dirty unless they are QUEUED. The parent-equipment relation is
     * deleted first, then every parent-holder relation, and a topology containment edge is removed
     * when no errors are pending. The first validation error returns at once, leaving equipment
     * already processed detached. A ValidationException is logged, not rethrown.
     */
    protected void processRemoveEquipmentFromHardware(
        Collection<Equipment> eqList) {
        try {
            BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            for (Equipment eq : eqList) {
                if (bi != null && !eq.getObjectState().equals(ObjectState.QUEUED)) {
               	 	makeDirty(eq);
                }
                EquipmentEquipmentRel eqEqRel = eq.getParentEquipment();
                if(eqEqRel!=null) {
	                Equipment eqRack = eqEqRel.getParentEquipment();
	                if (bi != null && eqRack != null) {
	                	if (!ObjectState.QUEUED.equals(eqRack.getObjectState())) {
	                		makeDirty(eqRack);
	                	}
	                }
	                eqEqRel.getChildEquipment().setIsRootElement(true);
	                validateEntityBI(eqEqRel);
	                // validateEntityBI reports problems through the log rather than by throwing,
	                // so the pending feedback errors are checked before anything is deleted.
	                if(FeedbackProviderImpl.hasErrors()) {
	                	return;
	                }
	                deleteEntity(eqEqRel);
	                if (!FeedbackProviderImpl.hasErrors()) {
	                	TopologyMsgHandler.removeContainmentEdge(eqRack, eq);
	                }
                }
                Set<EquipmentHolderEquipmentRel> eqEqhRels = eq.getParentEquipmentHolders();
                if(!Utils.isEmpty(eqEqhRels)) {
                	// The shelf is taken from the first relation only. When there are several
                	// holder relations, all of them are deleted, but only this shelf is marked
                	// dirty and loses a containment edge.
                	EquipmentHolderEquipmentRel eqEqhRel = eqEqhRels.iterator().next() ;
                	Equipment eqShelf = eqEqhRel.getEquipmentHolder().getEquipment();
       	        if (bi != null && eqShelf != null) {
       	        	 if (!ObjectState.QUEUED.equals(eqShelf.getObjectState())) {
       	        		 makeDirty(eqShelf);
       	        	 }
       	        }
                	// The loop iterates over a copy, so it does not depend on the live set while
                	// deleteEntity removes relations.
                	Set<EquipmentHolderEquipmentRel> eqpHolderEqRel = new HashSet<EquipmentHolderEquipmentRel>(eq.getParentEquipmentHolders());
                	for(final EquipmentHolderEquipmentRel rel: eqpHolderEqRel) {
                		rel.getEquipment().setIsRootElement(true);
                		validateEntityBI(rel);
                		if(FeedbackProviderImpl.hasErrors()) {
                			return;
                		}
                		deleteEntity(rel);
                	}
                	if (!FeedbackProviderImpl.hasErrors()) {
                		TopologyMsgHandler.removeContainmentEdge(eqShelf, eq);
                	}
               }
            }
        } catch (ValidationException ve){
            // The exception text goes into the message arguments under an empty key, and the
            // method returns normally.
            log.error("", new Object[]{ "Error:" + ve.getMessage()});
        }
    }
    
    /**
     * Applies the regular business-interaction checks as a non-delete event. For a lifecycle
     * entity whose admin state name starts with PENDING, it also logs updateOnReadOnly when the
     * entity belongs to a business interaction other than the current one. Only a null entity
     * throws; callers detect failures through FeedbackProviderImpl.hasErrors.
     */
    protected <E extends Persistent> void validateEntityBI(E entity) {
        if (entity == null) {
            throw new IllegalArgumentException("null entity");
        }
        // validate entity against regular business interaction rules
        BusinessInteractionUtils.validateBusinessInteractionForEntity(entity, /*isDeleteEvent*/false);
        // verify that the BI being associated currently with the entity (if any), if in pending state, is same as the BI being associated in the current transaction (for modify/delete)
        if (entity instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged)entity;
            // The test is a prefix match on toString, so every admin state whose name begins with
            // PENDING triggers the ownership check.
            if (lcm.getAdminState() != null && lcm.getAdminState().toString().startsWith("PENDING")) {
                BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                BusinessInteraction installingBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned)entity);
                if (installingBI != null && !installingBI.equals(currentBI)) {
                    MessageResource.getMessage("status." + ((LifeCycleManaged)installingBI).getAdminState().getValueAsString() ,  new Object[0]);
                    log.error("businessInteraction.updateOnReadOnly", new Object[] {EntityUtils.getEntityDisplayInfo((Persistent)lcm), EntityUtils.getEntityDisplayInfo(installingBI)});
                    return;
                }
            }
        }
    }
    /**
     * Delegates to the collection form only when the equipment has a parent-equipment relation or
     * at least one parent-holder relation; otherwise it does nothing.
     */
    protected void processRemoveEquipmentFromHardware(Equipment eq) {
    	if(eq.getParentEquipment()!=null || ! Utils.isEmpty(eq.getParentEquipmentHolders())) {
    		List<Equipment> eqList = new ArrayList<Equipment>(1);
    		eqList.add(eq);
    		processRemoveEquipmentFromHardware(eqList);
    	}
    }
    /**
     * Logs and returns false for a null place, an empty id, or an id with no persisted match. The
     * finder is closed in finally on every path, including exceptions.
     */
    protected boolean validatePlace(GeographicPlace pl) throws ValidationException {
        // Basic validation
        if( pl == null ) {
            log.validationError("equipment.isNull",
                new Object[]{"targetPlace"});
            return false;
        }
        if( Utils.isEmpty(pl.getId()) ) {
            log.validationError("place.idIsNull",
                new Object[]{});
            return false;
        }
        Finder f = null;
        try{
        	f =  PersistenceHelper.makeFinder();
            Collection<GeographicPlace> plList = f.findById(GeographicPlace.class, pl.getId());
            if( Utils.isEmpty(plList) ) {
                log.validationError("place.idNotFound",
                        new Object[]{pl.getId()});
                return false;
            }
            return true;
        }
        finally{
        	if(f != null){ f.close(); }
        }
    }

    /**
     * The list must be non-empty, because the parent is read from the first holder. Only a failed
     * state-compatibility check ends the method early; all other problems are logged and checking
     * continues, so one call can report several errors. Unlike isAvailable, any child relation
     * here counts as occupied.
     */
    protected void validateHeldBy(Collection<EquipmentHolder> eqhList, Equipment eq, boolean validateBlocked) throws ValidationException {

        // Ensure this parent can hold this child
        Equipment parentEq = eqhList.iterator().next().getEquipment();

        // check the compatibility across equipments
        if (!validateStateCompatibility(parentEq, parentEq.getDisplayInfo(), eq, eq.getDisplayInfo())) {
            return ;
        }

        // Ensure Equipment specification and the number of equipment holders match
        if(eq.getSpecification() != null) {
            EquipmentSpecification eqSpec = connect(eq.getSpecification());
            // Example: a spec that requires 2 holders checked against 3 holders logs a mismatch
            // carrying 2 and 3, and the per-holder checks still run.
            if (eqSpec.getNumberOfHoldersRequired() != eqhList.size()) {
                log.validationError("equipment.numberOfHoldersMismatch",
                    new Object[] {eq.getDisplayInfo(), eqSpec.getNumberOfHoldersRequired(), eqhList.size()});
            }
        }
        //Check for holders
        for (EquipmentHolder eqh : eqhList) {
            if (eqh.getChildEquipment() != null) {
                log.validationError("equipmentHolder.alreadyOccupied",
                    new Object[] {eqh.getDisplayInfo(), eqh.getChildEquipment().getEquipment().getDisplayInfo()});
                    // An occupied holder skips the blocked check, so each holder yields at most
                    // one error.
                    continue;
            }
            if (validateBlocked && isBlocked(eqh)) {
                log.validationError("equipment.isBlocked",
                    new Object[] {eqh.getDisplayInfo()});
            }
        }
    }

    /**
     * The parent's blocked check is on by default.
     */
    protected void validateHeldBy(Equipment parentEq, Equipment childEq) throws ValidationException {
    	this.validateHeldBy(parentEq, childEq, true);
    }

    /**
     * Checks placement directly on parent equipment, without holders: the child spec must require
     * no holders, and a blocked parent is reported when validateBlocked is true.
     */
    protected void validateHeldBy(Equipment parentEq, Equipment childEq, boolean validateBlocked) throws ValidationException {
        // check the compatibility across equipments
        if (!validateStateCompatibility(parentEq, parentEq.getDisplayInfo(), childEq, childEq.getDisplayInfo())) {
            return ;
        }
        // Ensure the child equipment specification does not require equipment holders
        if (childEq.getSpecification() != null) {
            EquipmentSpecification eqSpec = connect(childEq.getSpecification());
            if (eqSpec.getNumberOfHoldersRequired() > 0) {
                log.validationError("equipment.requiresHolders",
                    new Object[] {childEq.getDisplayInfo(), eqSpec.getNumberOfHoldersRequired()});
            }
        }
        if (validateBlocked && isBlocked(parentEq)) {
            log.validationError("equipment.isBlocked",
                new Object[] {parentEq.getDisplayInfo()});
        }
    }
    
    /**
     * Searches for BLOCKED conditions on the resource whose start date is at or before now and
     * whose end date is at or after now, which means conditions in effect at this moment. Any
     * match means blocked. Each bound builds its own new Date, so the two can differ by a few
     * milliseconds.
     */
    protected boolean isBlocked(PhysicalResource physRes) throws ValidationException {
        boolean blocked = false;
        ConditionManager conMgr = PersistenceHelper.makeConditionManager();
        ConditionSearchCriteria criteria = conMgr.makeConditionSearchCriteria();

        CriteriaItem res = criteria.makeCriteriaItem();
        res.setValue(physRes);
        res.setOperator(CriteriaOperator.EQUALS);
        criteria.setResource(res);

        CriteriaItem type = criteria.makeCriteriaItem();
        type.setValue(ConditionType.BLOCKED);
        type.setOperator(CriteriaOperator.EQUALS);
        criteria.setType(type);

        CriteriaItem startDate = criteria.makeCriteriaItem();
        startDate.setValue(new Date());
        startDate.setOperator(CriteriaOperator.LESS_THAN_EQUAL);
        criteria.setStartDate(startDate);

        CriteriaItem endDate = criteria.makeCriteriaItem();
        endDate.setValue(new Date());
        endDate.setOperator(CriteriaOperator.GREATER_THAN_EQUAL);
        criteria.setEndDate(endDate);

        Collection<? extends Condition> conList = conMgr.findConditions(criteria);
        if(! Utils.isEmpty(conList)) {
            blocked = true;
        }
        return blocked;
    }

    /**
     * Creates a relation from the place to the equipment through the attachment manager. This step
     * does not validate the place; validatePlace is a separate call.
     */
    protected void processAssociateToPlace(Equipment copiedEq, GeographicPlace targetPlace) throws ValidationException {
        Involvement inv = getAttachmentManager().makeRel(PlaceEquipmentRel.class);
        inv.setToEntity(copiedEq);
        inv.setFromEntity(targetPlace);
        getAttachmentManager().createRel(inv);
    }

    /**
     * Resets the shared slot state, so a reused instance must call validateStartingEquipmentHolder
     * again before getContiguousSlots.
     */
    protected void init() {
        this.startingParentIdx = 0;
        this.parentSlots = null;
        this.parentEq = null;
    }
}
