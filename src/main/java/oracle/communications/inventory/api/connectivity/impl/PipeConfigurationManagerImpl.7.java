package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Implementation of PipeConfigurationManager to define how pieces of a pipe connection fit together
 *
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {

    private static final Log log;

    @Override
    public List<PipeConfigurationItem> getEnabledByTerminationConfigItems(PipeConfigurationVersion pcv,
            PipeTerminationPoint ptp, boolean isOriginatingTP) throws ValidationException {
        pcv = (PipeConfigurationVersion) connect(pcv);
        PipeConfigurationItem topItem = PipeHelper.getRootLevelItemforAllTransports(pcv);
        if (topItem == null) {
            return Collections.emptyList();
        } else {
            topItem = (PipeConfigurationItem) topItem.connect();
        }
        List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
        if (Utils.isEmpty(groupItems)) {
            log.validationException("pipeConfig.terminationMissing", new IllegalArgumentException());
        }

        List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> terminationGroupItemList = new ArrayList<PipeConfigurationItem>();
        PipeConfigurationItem terminationGroupItem = null;
        for (PipeConfigurationItem item : groupItems) {
            if (item.getName().equals("Termination(Originating)")) {
                items.addAll(item.getChildConfigItems());
            } else if (item.getName().equals("Termination(Terminating)")) {
                items.addAll(item.getChildConfigItems());
            }
        }
        ptp = (PipeTerminationPoint) connect(ptp);
        for (PipeConfigurationItem item : items) {
            Persistent ps = item.getToEntity();

            if (ps instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                DeviceInterfaceAssignmentToPipeTerminationPoint diAsmt = (DeviceInterfaceAssignmentToPipeTerminationPoint) ps;
                if (diAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof PhysicalPortAssignmentToPipeTerminationPoint) {
                PhysicalPortAssignmentToPipeTerminationPoint ppAsmt = (PhysicalPortAssignmentToPipeTerminationPoint) ps;
                if (ppAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof PhysicalConnectorAssignmentToPipeTerminationPoint) {
                PhysicalConnectorAssignmentToPipeTerminationPoint pcAsmt = (PhysicalConnectorAssignmentToPipeTerminationPoint) ps;
                if (pcAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof EquipmentAssignmentToPipeTerminationPoint) {
                EquipmentAssignmentToPipeTerminationPoint eqAsmt = (EquipmentAssignmentToPipeTerminationPoint) ps;
                if (eqAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof PhysicalDeviceAssignmentToPipeTerminationPoint) {
                PhysicalDeviceAssignmentToPipeTerminationPoint pdAsmt = (PhysicalDeviceAssignmentToPipeTerminationPoint) ps;
                if (pdAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof LogicalDeviceAssignmentToPipeTerminationPoint) {
                LogicalDeviceAssignmentToPipeTerminationPoint ldAsmt = (LogicalDeviceAssignmentToPipeTerminationPoint) ps;
                if (ldAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof NetworkAssignmentToPipeTerminationPoint) {
                NetworkAssignmentToPipeTerminationPoint nAsmt = (NetworkAssignmentToPipeTerminationPoint) ps;
                if (nAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }
        }
        return terminationGroupItemList;
    }

    /**
     * Maps originating TPs to the trail's head TP and terminating TPs to its tail TP through
     * ENABLED PipeTPPipeTPRels owned by pcv. On create every TP gets a new rel; otherwise existing
     * rels are retargeted unless PipeHelper allows adding new ones.
     */
    private PipeConfigurationVersion mapPipeTerminationPoints(PipeConfigurationVersion pcv, Pipe trail,
            List<PipeTerminationPoint> originatingTPs, List<PipeTerminationPoint> terminatingTPs,
            PipeConfigurationItem transportItem, boolean isFromCreate) throws ValidationException {
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        // On edit, the rels this transport item may delete are removed first, so the new ones
        // below do not sit beside them.
        if (!isFromCreate) {
            deletePipeTPPipeTPRels(pcv, transportItem);
        }
        // New rels are created after the switch so they are made under pcv's business interaction
        // context.
        switchBI(pcv);
        int index = 0; //the first return is head ptp
        PipeTerminationPoint head = null;
        PipeTerminationPoint tail = null;
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        HashSet<PipeTerminationPoint> trailTPs = pipeManager.getPipeTerminationPoints(trail);
        // The first TP the set yields becomes head and every later one overwrites tail. For TPs A
        // then B, head is A and tail is B; with a single TP, tail stays null. Which TP is head
        // follows the set's iteration order.
        for (PipeTerminationPoint trailTP : trailTPs) {
            if (++index == 1) {
                head = trailTP;
            } else {
                tail = trailTP;
            }
        }

        boolean mapOrgTPs = false;
        boolean mapTerTPs = false;

        if (isFromCreate) {
            mapOrgTPs = true;
            mapTerTPs = true;
        } else {
            if (PipeHelper.canAddOriginatingTPs(pcv, transportItem)) {
                mapOrgTPs = true;
            }

            if (PipeHelper.canAddTerminatingTPs(pcv, transportItem)) {
                mapTerTPs = true;
            }
        }

        if (mapOrgTPs) {
            for (PipeTerminationPoint originatingTP : originatingTPs) {
                PipeTPPipeTPRel rel = pipeManager.makePipeTPPipeTPRel();
                rel = (PipeTPPipeTPRel) createEntity(rel);
                rel.setChildPipeTerminationPoint(originatingTP);
                rel.setParentPipeTerminationPoint(head);
                rel.setRelType(PipeTPRelType.ENABLED);
                // Returns at the first error, so rels created earlier in this loop stay and this
                // rel is never attached to pcv.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationError("failed");
                    return pcv;
                }
                rel.setOriginating(pcv);
            }
        } else {
            //need to check if the originatingTPs are changed, if yes update PipeTPPipeTPRels.
            List<PipeTPPipeTPRel> ptpRels = pcv.getOriginatingTPs();
            // TPs are compared at facility level: a channel TP is replaced by its mapped parent
            // when it has one. An existing rel is pointed at the first new TP whose facility's TPs
            // include that parent, and is left alone when none match.
            if (!Utils.isEmpty(ptpRels)) {
                for (PipeTPPipeTPRel ptpRel : ptpRels) {
                    PipeTerminationPoint channelTP = ptpRel.getChildPipeTerminationPoint();
                    PipeTerminationPoint parentFacilityTP = channelTP;
                    if (pipeMgr.getMappedParentTerminationPoint(channelTP) != null) {
                        parentFacilityTP = pipeMgr.getMappedParentTerminationPoint(channelTP);
                    }
                    for (PipeTerminationPoint originatingTP : originatingTPs) {
                        PipeTerminationPoint parentOriginatingTP = originatingTP;
                        if (pipeMgr.getMappedParentTerminationPoint(originatingTP) != null) {
                            parentOriginatingTP = pipeMgr.getMappedParentTerminationPoint(originatingTP);
                        }
                        if (PipeHelper.getAllPipeTPs(parentOriginatingTP).contains(parentFacilityTP)) {
                            ptpRel.setChildPipeTerminationPoint(originatingTP);
                            updateEntity(ptpRel);
                            break;
                        }
                    }
                }
            }
        }

        if (mapTerTPs) {
            for (PipeTerminationPoint terminatingTP : terminatingTPs) {
                PipeTPPipeTPRel rel = pipeManager.makePipeTPPipeTPRel();
                rel = (PipeTPPipeTPRel) createEntity(rel);
                rel.setChildPipeTerminationPoint(terminatingTP);
                rel.setParentPipeTerminationPoint(tail);
                rel.setRelType(PipeTPRelType.ENABLED);
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationError("failed");
                    return pcv;
                }
                rel.setTerminating(pcv);
            }
        } else {
            //need to check if the terminatingTPs are changed, if yes update PipeTPPipeTPRels.
            List<PipeTPPipeTPRel> ptpRels = pcv.getTerminatingTPs();
            if (!Utils.isEmpty(ptpRels)) {
                for (PipeTPPipeTPRel ptpRel : ptpRels) {
                    PipeTerminationPoint channelTP = ptpRel.getChildPipeTerminationPoint();
                    PipeTerminationPoint parentFacilityTP = channelTP;
                    if (pipeMgr.getMappedParentTerminationPoint(channelTP) != null) {
                        parentFacilityTP = pipeMgr.getMappedParentTerminationPoint(channelTP);
                    }
                    for (PipeTerminationPoint terminatingTP : terminatingTPs) {
                        PipeTerminationPoint parentTerminatingTP = terminatingTP;
                        if (pipeMgr.getMappedParentTerminationPoint(terminatingTP) != null) {
                            parentTerminatingTP = pipeMgr.getMappedParentTerminationPoint(terminatingTP);
                        }
                        if (PipeHelper.getAllPipeTPs(parentTerminatingTP).contains(parentFacilityTP)) {
                            ptpRel.setChildPipeTerminationPoint(terminatingTP);
                            updateEntity(ptpRel);
                            break;
                        }
                    }
                }
            }
        }
        return pcv;

    }

    /**
     * Each end is cleared only when PipeHelper permits it for this transport item, so either end,
     * both or neither may be deleted.
     */
    private void deletePipeTPPipeTPRels(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        boolean deleteOrgTP = PipeHelper.canDeleteOriginatingTPs(pcv, transportItem);
        if (deleteOrgTP) {
            deleteOriginatingTPs(pcv, transportItem);
        }

        boolean deleteTerTP = PipeHelper.canDeleteTerminatingTPs(pcv, transportItem);
        if (deleteTerTP) {
            deleteTreminatingTPs(pcv, transportItem);
        }
    }

    private void deleteOriginatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> toDeleteRels = getOriginatingTPRels(pcv, transportItem);
        deleteEntity(toDeleteRels);
    }

    private void deleteTreminatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> toDeleteRels = getTerminatingTPRels(pcv, transportItem);
        deleteEntity(toDeleteRels);

    }

    /**
     * Only the first child item of the transport stands for the originating end. Its channel items
     * supply the pipes; if it has none, the item itself does. A rel is kept when its child TP is
     * the same object as one of those pipes' TPs.
     */
    private List<PipeTPPipeTPRel> getOriginatingTPRels(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> originatingTPRels = new ArrayList<PipeTPPipeTPRel>();
        PipeManager mrg = PersistenceHelper.makePipeManager();
        List<PipeTPPipeTPRel> otps = pcv.getOriginatingTPs();
        if (!Utils.isEmpty(otps)) {
            List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
            List<Pipe> assignedPipes = new ArrayList<Pipe>();

            // An empty or null child list yields no pipes and so an empty result.
            if (childItems != null && childItems.size() > 0) {
                PipeConfigurationItem firstItem = childItems.get(0);
                List<PipeConfigurationItem> channelItems = firstItem.getChildConfigItems();
                if (channelItems == null || channelItems.size() == 0) {
                    List<PipeConfigurationItem> tempList = new ArrayList<PipeConfigurationItem>();
                    tempList.add(firstItem);
                    assignedPipes.addAll(getReferencedPipes(tempList));
                } else {
                    assignedPipes.addAll(getReferencedPipes(channelItems));
                }
            }

            for (Pipe pipe : assignedPipes) {
                HashSet<PipeTerminationPoint> pipeTPs = mrg.getPipeTerminationPoints(pipe);
                for (PipeTerminationPoint pipeTP : pipeTPs) {
                    for (PipeTPPipeTPRel otp : otps) {

                        if (otp.getChildPipeTerminationPoint() == pipeTP) {
                            originatingTPRels.add(otp);
                        }

                    }
                }
            }
        }
        return originatingTPRels;
    }

    private List<PipeTerminationPoint> getOriginatingTPs(PipeConfigurationVersion pcv,
            PipeConfigurationItem transportItem) throws ValidationException {
        List<PipeTerminationPoint> originatingTPs = new ArrayList<PipeTerminationPoint>();
        List<PipeTPPipeTPRel> originatingTPRels = getOriginatingTPRels(pcv, transportItem);
        for (PipeTPPipeTPRel rel : originatingTPRels) {
            originatingTPs.add(rel.getChildPipeTerminationPoint());
        }
        return originatingTPs;
    }

    /**
     * The terminating end is the last item after unassigned items are filtered out. If filtering
     * leaves nothing, the last of all child items is used. Rels are matched here by entity id, not
     * by object identity.
     */
    private List<PipeTPPipeTPRel> getTerminatingTPRels(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> terminatingTPRels = new ArrayList<PipeTPPipeTPRel>();
        PipeManager mrg = PersistenceHelper.makePipeManager();
        List<PipeTPPipeTPRel> ttps = pcv.getTerminatingTPs();
        if (!Utils.isEmpty(ttps)) {
            List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
            List<PipeConfigurationItem> filteredItems = new ArrayList<PipeConfigurationItem>();
            if (!Utils.isEmpty(childItems)) {
                filteredItems = PipeHelper.filterUnassignedItems(childItems);
                if (Utils.isEmpty(filteredItems)) {
                    filteredItems = childItems;
                }
            }
            List<Pipe> assignedPipes = new ArrayList<Pipe>();
            if (!Utils.isEmpty(filteredItems)) {
                PipeConfigurationItem lastItem = filteredItems.get(filteredItems.size() - 1);
                List<PipeConfigurationItem> channelItems = lastItem.getChildConfigItems();

                if (channelItems == null || channelItems.size() == 0) {
                    List<PipeConfigurationItem> tempList = new ArrayList<PipeConfigurationItem>();
                    tempList.add(lastItem);
                    assignedPipes.addAll(getReferencedPipes(tempList));
                } else {
                    assignedPipes.addAll(getReferencedPipes(channelItems));
                }

            }
            for (Pipe pipe : assignedPipes) {
                HashSet<PipeTerminationPoint> pipeTPs = mrg.getPipeTerminationPoints(pipe);
                for (PipeTerminationPoint pipeTP : pipeTPs) {
                    for (PipeTPPipeTPRel ttp : ttps) {
                        if (ttp.getChildPipeTerminationPoint().getEntityId() == pipeTP.getEntityId()) {
                            terminatingTPRels.add(ttp);
                        }

                    }
                }
            }
        }
        return terminatingTPRels;
    }

    private List<PipeTerminationPoint> getTerminatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTerminationPoint> terminatingTPs = new ArrayList<PipeTerminationPoint>();
        List<PipeTPPipeTPRel> terminatingTPRels = getTerminatingTPRels(pcv, transportItem);
        for (PipeTPPipeTPRel rel : terminatingTPRels) {
            terminatingTPs.add(rel.getChildPipeTerminationPoint());
        }
        return terminatingTPs;
    }

    /**
     * The context is switched only when it differs from pcv, so repeated calls with the same
     * version cost nothing. A null argument moves to no business interaction unless none is
     * current already.
     */
    private void switchBI(PipeConfigurationVersion pcv) throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (currentBI != pcv) {
            currentBI = pcv;
            biMgr.switchContext(pcv, null);
        }
    }

    /*
     * Reorder a list of configuration items. Simply replaces the existing list with the new one.
     */
    @Override
    public PipeConfigurationItem resortConfigurationItems(PipeConfigurationItem parentConfigurationItem,
            List<PipeConfigurationItem> newList) throws ValidationException {
        // The child list is cleared and refilled in place, so the collection held by the parent
        // item keeps its identity and only its order and contents change.
        try {
            parentConfigurationItem = (PipeConfigurationItem) connect(parentConfigurationItem);
            newList = (ArrayList<PipeConfigurationItem>) connect(newList);
            PipeConfigurationVersion pcv = parentConfigurationItem.getConfiguration();
            validateConfigStatus(pcv);

            List<PipeConfigurationItem> oldList = parentConfigurationItem.getChildConfigItems();
            oldList.clear();
            oldList.addAll(newList);
        } finally {
            flushTransaction();
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
            RequestPolicyHelper.checkPolicy();
        }

        return parentConfigurationItem;
    }

    /*
     * Reorder a list of pipes within the pipe configuration version. An alternative to resortConfigurationItems.
     * Instead of a list of configuration items, this operation requires a list of pipes to be passed in.
     */
    @Override
    public PipeConfigurationItem resortConfigurationItemsForPipes(PipeConfigurationItem parentConfigurationItem,
            List<Pipe> pipeList) throws ValidationException {
        // The order of pipeList sets the new order; each pipe is mapped to its configuration item
        // in this version. The status is checked here before the lookup and again inside
        // resortConfigurationItems.
        parentConfigurationItem = (PipeConfigurationItem) connect(parentConfigurationItem);
        PipeConfigurationVersion pcv = parentConfigurationItem.getConfiguration();
        validateConfigStatus(pcv);
        List<PipeConfigurationItem> newList = new ArrayList<PipeConfigurationItem>();

        for (Pipe p : pipeList) {
            PipeConfigurationItem item = getPipeConfigurationItems(pcv, p);
            newList.add(item);
        }

        resortConfigurationItems(parentConfigurationItem, newList);
        return parentConfigurationItem;
    }

    /**
     * Removes the trail's paths and pipe relationships. Each list is copied before deletion so the
     * loops do not walk a collection the deletes may change.
     */
    public void deletePipeEnablement(Pipe trail) throws ValidationException {
        List<TrailPath> trailPaths = trail.getTrailPaths();
        if (!Utils.isEmpty(trailPaths)) {
            // Path-segment rels are deleted before the trail paths that hold them.
            for (TrailPath trailPath : trailPaths) {
                List<TrailPipeRelTrailPathRel> pathToTrailPipeRels = trailPath.getPipeSegments();
                List<TrailPipeRelTrailPathRel> pathToTrailPipeRelList = new ArrayList<TrailPipeRelTrailPathRel>(
                        pathToTrailPipeRels);
                if (!Utils.isEmpty(pathToTrailPipeRelList)) {
                    deleteEntity(pathToTrailPipeRelList);
                }
            }
            List<TrailPath> trailPathList = new ArrayList<TrailPath>(trailPaths);
            deleteEntity(trailPathList);
        }

        List<TrailPipeRel> trailPipeRels = trail.getPipes();
        if (!Utils.isEmpty(trailPipeRels)) {
            for (TrailPipeRel trailPipeRel : trailPipeRels) {
                List<TrailPipeRelPipeRel> relRels = trailPipeRel.getChildPipes();
                if (!Utils.isEmpty(relRels)) {
                    List<TrailPipeRelPipeRel> newRelRels = new ArrayList<TrailPipeRelPipeRel>(relRels);
                    if (newRelRels != null && newRelRels.size() > 0) {
                        // Both ends of a child-pipe rel are cleared before it is deleted, so the
                        // rel no longer points at the pipe or its parent rel.
                        for (TrailPipeRelPipeRel trel : newRelRels) {
                            trel.setChildPipe(null);
                            trel.setTrailPipeRel(null);
                            deleteEntity(trel);
                        }
                    }
                }
            }
            List<TrailPipeRel> trailPipeRelList = new ArrayList<TrailPipeRel>(trailPipeRels);
            // Runs only after all child-pipe rels are gone; each trail-pipe rel is detached from
            // its children, pipe and trail before deletion.
            for (TrailPipeRel trel : trailPipeRelList) {
                trel.setChildPipes(null);
                trel.setPipe(null);
                trel.setTrail(null);
                deleteEntity(trel);
            }
        }
    }

    /**
     * Deletes the given pipes. Interface-bound and hardwired interconnections are skipped. Any
     * other pipe loses its termination point rels before it is deleted.
     */
    private void deleteGapPipes(List<Pipe> pipes, PipeConfigurationVersion designVersion) throws ValidationException {
        for (Pipe pipe : pipes) {
            if (pipe instanceof InterConnection) {
                // interface-bound and hardwired interconnections are kept
                if (((InterConnection) pipe).getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND
                        || ((InterConnection) pipe).getLifeCycleBinding().equals(
                                InterConnectionLifeCycleBinding.HARDWIRED)) {
                    continue;
                }
            } else {
                List<PipePipeTPRel> ptpRels = pipe.getPipeTerminationPoints();
                ArrayList<PipePipeTPRel> ptpRelsDeleteList = new ArrayList<PipePipeTPRel>(ptpRels);
                deleteEntity(ptpRelsDeleteList);
            }

            // Interconnections are deleted with no business interaction current: pending work is
            // flushed first, then the design version context is restored for the remaining pipes.
            if (pipe instanceof InterConnection) {
                flushTransaction();
                switchBI(null);
                deleteEntity(pipe);
                switchBI(designVersion);
            } else {
                deleteEntity(pipe);
            }

        }
    }

}
