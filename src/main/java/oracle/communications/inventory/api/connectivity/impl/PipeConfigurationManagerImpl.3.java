package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {

    private static final Log log;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    protected List<PipeConfigurationItem> addSegmentsToPath(PipeConfigurationItem transportItem, List<Pipe> pipeList, Map<Pipe, List<Pipe>> facilityToChannelMap, String reservedFor,
        String reservedForType) throws ValidationException {

        List<PipeConfigurationItem> newlyCreatedFacilityItems = new ArrayList<PipeConfigurationItem>();
        PipeConfigurationVersion pcv = transportItem.getConfiguration();
        Pipe trail = pcv.getPipe();
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(transportItem.getClass());

        List<Pipe> updatingList = new ArrayList<Pipe>();
        for (Pipe pipe : pipeList) {
            List<Pipe> channelPipes = new ArrayList<Pipe>();

            Set<PipeCapacityProvided> provided = new HashSet<PipeCapacityProvided>();

            // Capacity provided is read with contexts swapped. The returned flag tells whether
            // this call did the swap, and only then is it undone below, so a context that was
            // already swapped stays as it was.
            boolean isSwapped = ConnectivityUtils.swapContexts(true);
            provided = pipe.getCapacityProvided();
            boolean isCapacityProvided = !Utils.isEmpty(provided);

            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }

            switchBI(pcv);
            channelPipes = facilityToChannelMap.get(pipe);

            if (Utils.isEmpty(channelPipes)) {
                log.validationException("pipe.enablePipeError", new IllegalArgumentException(), new Object[] {});
            }

            Pipe parentPipe = pipe;

            if (channelPipes != null) {
                if (channelPipes.size() > 0) {
                    // When the first channel in the map is the facility pipe itself, the pipe is
                    // its own channel. The facility item then refers to its parent pipe, and no
                    // facility item is made when there is no parent. Otherwise the facility item
                    // refers to the pipe itself.
                    if (channelPipes.iterator().next() == pipe) {
                        if (pipeManager.getParentPipe(pipe) != null) {
                            parentPipe = pipeManager.getParentPipe(pipe);
                        }
                        else {
                            parentPipe = null;
                        }
                    }
                }
            }

            PipeConfigurationItem parentConfigurationItem = null;
            if (parentPipe != null) {
                // The facility item sits under transportItem, refers to the parent pipe, and is
                // returned to the caller.
                parentConfigurationItem = createPipeConfigItem(false, false, pcv, transportItem, true, false);
                parentConfigurationItem = (PipeConfigurationItem) connect(parentConfigurationItem);
                referResource(parentConfigurationItem, parentPipe);
                newlyCreatedFacilityItems.add(parentConfigurationItem);
            }
            // When enabling a pipe that does not have a parent pipe
            if (parentConfigurationItem == null) {
                // Without a facility item, channel items hang directly under transportItem.
                parentConfigurationItem = transportItem;
            }

            // The business interaction is re-applied after each step that creates items, assigns
            // resources or swaps contexts.
            switchBI(pcv);

            PipeAssignmentToPipe psp = null;

            for (Pipe p : channelPipes) {
                boolean isPipeConsumed = false;

                // Checked before the assignment below is made, so the result reflects only
                // consumption that existed before this call.
                isPipeConsumed = PipeHelper.isPipeCosumedForTrail(p, trail);

                PipeConfigurationItem item = createPipeConfigItem(true, false, pcv, parentConfigurationItem, true, false);
                psp = (PipeAssignmentToPipe) configManager.assignResource(item, p, reservedFor, reservedForType);
                if (psp == null) {
                    log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
                }

                switchBI(pcv);
                // creating a consumption for trail
                if (isCapacityProvided) {
                    if (!isPipeConsumed) {
                        if (parentPipe != null) {
                            PipeHelper.createCapacityConsumption(parentPipe, trail, psp, null);
                        }
                        else {
                            PipeHelper.createCapacityConsumption(pipe, trail, psp, null);
                        }
                        updatingList.add(p);
                    }
                    if (FeedbackProviderImpl.hasErrors()) {
                        log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
                    }
                }

                // Flushed once per channel, so later queries in this loop see the rows written for
                // the previous channel.
                flushTransaction();
            }
        }
        if (!Utils.isEmpty(updatingList)) {
            switchBI(pcv);
            for (Pipe pp : updatingList) {
                // Only channels that got a new consumption have their termination point's mapping
                // mode set to false. transferConsumption sets it back to true when the last
                // consumer is removed.
                ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(pp);
                if (ctp != null) {
                    signalMgr.updateMappingMode(ctp, false);
                }
            }
            // Errors from updateMappingMode are collected as feedback and turned into one
            // exception here.
            if (FeedbackProviderImpl.hasErrors()) {
                log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
            }
        }

        return newlyCreatedFacilityItems;
    }

    /**
     * The call is wrapped in a join point whose argument array follows the parameter order. The
     * body runs inside SpecBasedArgumentExtensionImpl's advice, which can act on those arguments.
     */
    @Override
    public PipeConfigurationVersion addTransportItems(PipeConfigurationVersion pcv, Pipe trail, List<Pipe> pipeList, String reservedFor, String reservedForType,
        PipeConfigurationItem transportItem) throws ValidationException {
        PipeConfigurationVersion version = pcv;
        Pipe pipe = trail;
        List list = pipeList;
        String reserved = reservedFor;
        String reservedType = reservedForType;
        PipeConfigurationItem item = transportItem;
        JoinPoint.StaticPart part = ajc$tjp_2;
        Object[] args = new Object[6];
        args[0] = version;
        args[1] = pipe;
        args[2] = list;
        args[3] = reserved;
        args[4] = reservedType;
        args[5] = item;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        return (PipeConfigurationVersion) addTransportItems_aroundBody5$advice(this, version, pipe, list, reserved, reservedType, item,
            point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_2);
    }

    /**
     * Keeps only items whose target entity is a PipeAssignmentToPipe. Other entities and null are
     * skipped, and empty input gives an empty list.
     */
    private List<PipeAssignmentToPipe> getPipeAssignments(List<PipeConfigurationItem> items) throws ValidationException {
        List<PipeAssignmentToPipe> returnList = new ArrayList<PipeAssignmentToPipe>();
        for (PipeConfigurationItem item : items) {
            Persistent ps = item.getToEntity();
            if (ps instanceof PipeAssignmentToPipe) {
                returnList.add((PipeAssignmentToPipe) ps);
            }
        }
        return returnList;
    }

    @Override
    public void deleteEnablementConfigItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items) throws ValidationException {
        // A null version or an empty item list is reported as invalid. Otherwise the version's
        // first transport item is used.
        if ((pcv != null) && (!Utils.isEmpty(items))) {
            validateTransportItem(pcv, null);

            PipeConfigurationItem transportItem = PipeHelper.getFirstTransportItem(pcv);

            deleteEnablementConfigItems(pcv, items, transportItem);
        }
        else {
            log.validationException("pipeConfig.deleteEnablementConfigItems.invalidParam", new IllegalArgumentException(), new Object[] {});
        }
    }

    /**
     * Same wrapping as addTransportItems, with three arguments in parameter order.
     */
    @Override
    public void deleteEnablementConfigItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items, PipeConfigurationItem transportItem) throws ValidationException {
        PipeConfigurationVersion version = pcv;
        List list = items;
        PipeConfigurationItem item = transportItem;
        JoinPoint.StaticPart part = ajc$tjp_3;
        Object[] args = new Object[3];
        args[0] = version;
        args[1] = list;
        args[2] = item;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        deleteEnablementConfigItems_aroundBody7$advice(this, version, list, item, point,
            SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_3);
    }

    /**
     * Clears every link of each item. Null entries are skipped, and a null or empty list does
     * nothing.
     */
    private void unsetAllRelationships(List<PipeConfigurationItem> items) {
        if (!Utils.isEmpty(items)) {
            for (PipeConfigurationItem item : items) {
                if (item == null) {
                    continue;
                }
                item.setParentConfigItem(null);
                item.setConfigSpec(null);
                item.setConfiguration(null);
                item.setDepChildConfigItem(null);
                item.setDepParentConfigItem(null);
                item.setBusinessInteraction(null);
            }
        }
    }

    /**
     * Order matters. Every assignment must be PENDING_ASSIGN before anything is deleted. Gap items
     * go first, then the given items, then a flush. Only after that is consumption moved and each
     * remaining assignment deleted.
     */
    void deleteEnablement(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items, PipeConfigurationItem transportItem) throws ValidationException {
        switchBI(pcv);

        List<PipeConfigurationItem> childItemList = findAllChildItems(items);
        List<PipeAssignmentToPipe> assignmentList = getPipeAssignments(childItemList);
        if (Utils.isEmpty(assignmentList)) {
            log.validationException("pipeConfig.assignmentListEmpty", new IllegalArgumentException(), new Object[] {});
        }
        for (PipeAssignmentToPipe assignment : assignmentList) {
            if (assignment.getAdminState() != AssignmentState.PENDING_ASSIGN) {
                log.validationException("pipeConfig.invalidStatusToDelete", new IllegalArgumentException(), new Object[] {assignment.getResource().getDisplayInfo()});
            }
        }
        List<PipeConfigurationItem> gapList = findGapItems(items);
        if (!Utils.isEmpty(gapList)) {
            deletePendingAssigned(pcv, gapList);
        }

        // deleteEntity gets a copy, so the caller's list is not changed by it.
        List<PipeConfigurationItem> newList = new ArrayList<PipeConfigurationItem>(items);

        deleteEntity(newList);
        flushTransaction();
        Pipe parentPipe;
        for (PipeAssignmentToPipe assignment : assignmentList) {
            // Reconnected after the flush. Assignments already removed by the gap or item deletion
            // above are skipped.
            assignment = (PipeAssignmentToPipe) connect(assignment);
            if (assignment.isDeleted()) {
                continue;
            }
            Pipe p = (Pipe) assignment.getResource();
            p = (Pipe) refresh(p);
            // Gap pipes, ConnectivityGap and InterConnection resources are neither transferred nor
            // deleted here.
            if (p.getGapPipe() || (p instanceof ConnectivityGap) || (p instanceof InterConnection)) {
                continue;
            }
            parentPipe = p;
            boolean swapped = ConnectivityUtils.swapContexts(true);
            // For a channel under a facility, capacity is checked on the facility's own parent.
            // For example, channel C under facility F under pipe P checks P. A pipe without a
            // parent checks itself.
            if (p.getParentPipe() != null) {
                parentPipe = p.getParentPipe().getParentPipe();
            }
            Set<PipeCapacityProvided> provided = parentPipe.getCapacityProvided();
            int capacityProvidedSize = provided.size();

            if (swapped) {
                ConnectivityUtils.swapContexts(false);
            }

            // Consumption is moved only when the checked pipe provides capacity.
            if (capacityProvidedSize > 0) {
                transferConsumption(assignment, p, pcv.getPipe());
            }
            // The resource's current assignment is cleared before the assignment itself is
            // deleted.
            if (assignment.getResource() != null) {
                assignment.getResource().setCurrentAssignment(null);
            }
            deleteEntity(assignment);
        }
        flushTransaction();
    }

    /**
     * Each item must be a direct child of transportItem. Only the first item that is not gets
     * reported.
     */
    private void validateChildItems(List<PipeConfigurationItem> items, PipeConfigurationItem transportItem) throws ValidationException {
        List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();

        for (PipeConfigurationItem configItem : items) {
            if (!childItems.contains(configItem)) {
                log.validationException("pipeConfig.invalidChildParam", new IllegalArgumentException(), new Object[] {configItem.getOid(), transportItem.getOid()});
                break;
            }
        }
    }

    /**
     * Consumption transfer occurs when an assigned Pipe is deleted
     * 
     * @param assignment
     *            PipeAssignment who's Resource consumption to a Trail is being transferred if there is more than one consumer
     * @param pipe
     *            Resource of PipeAssignment for which consumption will be re-assigned.
     * @param trail
     *            Trail in scope for delete enablement operation.
     * @throws ValidationException
     */
    private void transferConsumption(PipeAssignmentToPipe assignment, Pipe pipe, Pipe trail) throws ValidationException {
        List<PipeConsumer> consumers;
        // Read with contexts swapped, and restored only if this call did the swap.
        boolean swapped = ConnectivityUtils.swapContexts(true);
        PipeCapacityConsumption pipeCapacityConsumption = assignment.getCapacityConsumption();

        if (swapped) {
            ConnectivityUtils.swapContexts(false);
        }

        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();

        if (pipeCapacityConsumption != null) {
            consumers = PipeHelper.getActiveConsumers(pipe, trail);
            if (!Utils.isEmpty(consumers)) {
                // With a single active consumer, the consumption is removed and the termination
                // point returns to mapping mode. With several, the consumption moves to the first
                // other PipeAssignment among them, on the parent pipe or on the pipe itself. If
                // there is no other PipeAssignment, nothing changes.
                if (consumers.size() == 1) {
                    ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(pipe);
                    if (ctp != null) {
                        signalMgr.updateMappingMode(ctp, true);
                    }

                    deleteCapacityConsumption(assignment);
                }
                else {
                    for (PipeConsumer consumer : consumers) {
                        if (consumer instanceof PipeAssignment) {
                            PipeAssignment otherAssignment = (PipeAssignment) consumer;
                            if (!otherAssignment.equals(assignment)) {
                                deleteCapacityConsumption(assignment);
                                Pipe parentPipe = pipe;
                                if (pipeManager.getParentPipe(pipe) != null) {
                                    parentPipe = pipeManager.getParentPipe(pipe);
                                }
                                PipeHelper.createCapacityConsumption(parentPipe, trail, (PipeAssignmentToPipe) otherAssignment, null);
                                // Stops after the first other consumer, so the consumption is
                                // deleted and recreated once.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * PipeConfigurationVersion context is passed in because switchBI is used
     * 
     * @param pcv
     *            PipeConfigurationVersion of which enablement {@link PipeConfigurationItem}s are being deleted.
     * @param gapList
     *            A list of gap PipeConfigurationItems; only those with admin_state of PENDING_ASSIGN are deleted
     * @throws ValidationException
     */
    private void deletePendingAssigned(PipeConfigurationVersion pcv, List<PipeConfigurationItem> gapList) throws ValidationException {

        try {
            switchBI(pcv);

            // The caller's list is extended in place with all child items. It is then replaced
            // below by the pending subset.
            List<PipeConfigurationItem> tempGapList = findAllChildItems(gapList);
            if (tempGapList != null) {
                gapList.addAll(tempGapList);
            }

            Set<PipeConfigurationItem> pending_Assign_gapSet = new HashSet<PipeConfigurationItem>();

            for (PipeConfigurationItem pci : gapList) {
                if (pci.getToEntity() instanceof Pipe) {
                    Pipe pipe = (Pipe) pci.getToEntity();
                    // toArray fills this one-slot array, or returns a larger one, so only the
                    // first assignment found decides. An item whose pipe has no assignment at all
                    // is not kept.
                    PipeAssignmentToPipe[] pipeAssignmentToPipe = new PipeAssignmentToPipe[1];
                    AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
                    AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
                    assignmentSearchCritieria.setResourceClass(Pipe.class);
                    assignmentSearchCritieria.setResource(pipe);
                    Collection<Assignment> assignmentList = aMgr.findAssignment(assignmentSearchCritieria);
                    if (!Utils.isEmpty(assignmentList)) {
                        pipeAssignmentToPipe = assignmentList.toArray(pipeAssignmentToPipe);
                        if ((pipeAssignmentToPipe[0] == null) || (pipeAssignmentToPipe[0] != null && AssignmentState.PENDING_ASSIGN.equals(pipeAssignmentToPipe[0].getAdminState()))) {
                            pending_Assign_gapSet.add(pci);
                        }
                    }
                }
                else if (pci.getToEntity() instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe pipeAssignmentToPipe = (PipeAssignmentToPipe) pci.getToEntity();

                    // A pending assignment item is kept along with its parent item, but only if
                    // that parent is also in the list.
                    if (pipeAssignmentToPipe != null && AssignmentState.PENDING_ASSIGN.equals(pipeAssignmentToPipe.getAdminState())) {
                        pending_Assign_gapSet.add(pci);
                        PipeConfigurationItem parentItem = pci.getParentConfigItem();

                        if (gapList.contains(parentItem)) {
                            pending_Assign_gapSet.add(parentItem);
                        }
                    }
                }
            }

            // From here on, gapList holds only pending items, in set order with no duplicates.
            gapList.clear();
            gapList.addAll(pending_Assign_gapSet);

            if (!Utils.isEmpty(gapList)) {
                List<PipeConfigurationItem> childGapList = findAllChildItems(gapList);
                List<PipeAssignmentToPipe> assignmentGapList = getPipeAssignments(childGapList);
                List<Pipe> assignedGapPipes = new ArrayList<Pipe>();
                for (PipeConfigurationItem gapItem : childGapList) {
                    List<Pipe> pList = getAssignedPipes(gapItem);
                    assignedGapPipes.addAll(pList);
                }
                List<Pipe> referencedGapPipes = getReferencedPipes(gapList);

                if (!Utils.isEmpty(referencedGapPipes)) {
                    // Removes duplicates and keeps the first-seen order. The same gap pipe can be
                    // referenced by several items.
                    List<Pipe> tempList = new ArrayList<Pipe>(referencedGapPipes.size());

                    for (Pipe tempGap : referencedGapPipes) {
                        if (!tempList.contains(tempGap)) {
                            tempList.add(tempGap);
                        }
                    }
                    referencedGapPipes = tempList;
                }

                // Delete entities
                List<PipeAssignmentToPipe> newAssignmentGapList = new ArrayList<PipeAssignmentToPipe>(assignmentGapList);
                // Each assignment is detached from its resource and consumer before it is deleted.
                // Gap pipes are deleted only after their assignments and items.
                for (PipeAssignmentToPipe psp : newAssignmentGapList) {
                    if (psp.getResource() != null) {
                        psp.getResource().setCurrentAssignment(null);
                    }
                    psp.setConsumer(null);
                    psp.setResource(null);
                    deleteEntity(psp);
                }

                List<PipeConfigurationItem> newAssignmentConfigList = new ArrayList<PipeConfigurationItem>(gapList);
                deleteEntity(newAssignmentConfigList);

                deleteGapPipes(assignedGapPipes, pcv);
                deleteGapPipes(referencedGapPipes, pcv);

                flushTransaction();
            }

        } finally {
            // The policy check runs in finally, so it runs even when the deletion throws.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes copied configuration items that have no assigned resource.
     * 
     * @param pcv
     *            PipeConfigurationVersion whose unassigned {@link PipeConfigurationItem}s are being deleted.
     * @return the given PipeConfigurationVersion.
     * @throws ValidationException
     */
    private PipeConfigurationVersion deleteCopiedUnassignedConfigItems(PipeConfigurationVersion pcv) throws ValidationException {
        try {
            // Groups are the children of the version's first item and are found by exact name.
            // With none of the three groups present, nothing is deleted.
            PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
            List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
            if (Utils.isEmpty(groupItems)) {
                return pcv;
            }

            PipeConfigurationItem transportGroupItem = null;
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Transport")) {
                    transportGroupItem = item;
                    break;
                }
            }
            PipeConfigurationItem terminationGroupItemOrig = null;
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Termination(Originating)")) {
                    terminationGroupItemOrig = item;
                    break;
                }
            }
            PipeConfigurationItem terminationGroupItemTerm = null;
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Termination(Terminating)")) {
                    terminationGroupItemTerm = item;
                    break;
                }
            }
            if (transportGroupItem == null && terminationGroupItemOrig == null && terminationGroupItemTerm == null) {
                return pcv;
            }

            Persistent ps = null;
            List<PipeConfigurationItem> toBeDeletedItem = new ArrayList<PipeConfigurationItem>();
            List<PipeConfigurationItem> allTransportGroupItems = PipeHelper.getAllTransportItems(pcv);
            if (!Utils.isEmpty(allTransportGroupItems)) {
                for (PipeConfigurationItem transportItem : allTransportGroupItems) {
                    List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
                    if (!Utils.isEmpty(childItems)) {
                        for (PipeConfigurationItem item : childItems) {
                            // For a transport child that has children, only the first grandchild's
                            // entity decides. The child is deleted unless that entity is a
                            // PipeAssignmentToPipe, including when there is no entity.
                            if (!Utils.isEmpty((item.getChildConfigItems()))) {
                                ps = ((PipeConfigurationItem) item.getChildConfigItems().get(0)).getToEntity();
                            }
                            else {
                                ps = item.getToEntity();
                            }
                            if (ps != null) {
                                if (!(ps instanceof PipeAssignmentToPipe)) {
                                    toBeDeletedItem.add(item);
                                }
                            }
                            else {
                                toBeDeletedItem.add(item);
                            }
                        }
                        // Deleted per transport item, and the list is reset for the next one.
                        deleteEntity(toBeDeletedItem);
                        toBeDeletedItem = new ArrayList<PipeConfigurationItem>();
                    }
                }
            }

            List<PipeConfigurationItem> totalItemOrigs = null;
            List<PipeConfigurationItem> toBeDeletedItemOrig = new ArrayList<PipeConfigurationItem>();
            if (terminationGroupItemOrig != null) {
                totalItemOrigs = terminationGroupItemOrig.getChildConfigItems();
                if (!Utils.isEmpty(totalItemOrigs)) {
                    for (PipeConfigurationItem item : totalItemOrigs) {
                        ps = item.getToEntity();
                        if (ps == null) {
                            toBeDeletedItemOrig.add(item);
                        }
                    }
                }
            }
            List<PipeConfigurationItem> totalItemTerms = null;
            List<PipeConfigurationItem> toBeDeletedItemTerm = new ArrayList<PipeConfigurationItem>();
            if (terminationGroupItemTerm != null) {
                totalItemTerms = terminationGroupItemTerm.getChildConfigItems();
                if (!Utils.isEmpty(totalItemTerms)) {
                    for (PipeConfigurationItem item : totalItemTerms) {
                        ps = item.getToEntity();
                        if (ps == null) {
                            toBeDeletedItemTerm.add(item);
                        }
                    }
                }
            }

            // Termination children without an entity are removed from the group's child list, not
            // passed to deleteEntity.
            if (!Utils.isEmpty(toBeDeletedItemOrig)) {
                for (PipeConfigurationItem item : toBeDeletedItemOrig) {
                    totalItemOrigs.remove(item);
                }
            }
            if (!Utils.isEmpty(toBeDeletedItemTerm)) {
                for (PipeConfigurationItem item : toBeDeletedItemTerm) {
                    totalItemTerms.remove(item);
                }
            }
            // Transport items left with no children after the cleanup above are deleted and
            // flushed.
            if (!Utils.isEmpty(allTransportGroupItems)) {
                List<PipeConfigurationItem> toBeDeleteTransItems = new ArrayList<PipeConfigurationItem>();
                for (PipeConfigurationItem transportItem : allTransportGroupItems) {
                    List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
                    if (Utils.isEmpty(childItems)) {
                        toBeDeleteTransItems.add(transportItem);
                    }
                }
                if (!Utils.isEmpty(toBeDeleteTransItems)) {
                    deleteEntity(toBeDeleteTransItems);
                    flushTransaction();
                }
            }

            return pcv;
        } finally {
            // Runs even when an early return or an exception leaves the method.
            RequestPolicyHelper.checkPolicy();
        }
    }

}
