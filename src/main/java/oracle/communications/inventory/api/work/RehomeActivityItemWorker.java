/*
 * Rehomes connectivity from one device interface to another as activity items, then carries the
 * change to the riders carried on that connectivity. For each change item, the item is first
 * submitted in a short transaction of its own. RehomeProcessor then does the move, and the riders
 * it reports are split by kind and handled in turn. Live pipes get impact items, completed
 * versioned riders get new versions and a redesign, and in-progress riders are redesigned in
 * place. Virtual riders queued during a redesign are rehomed by recursion. The executionTokenMap
 * counts are shared across the recursive calls and are reset only by clearTokens.
 */
package oracle.communications.inventory.api.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeResponse;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.GroomProcessor;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeConfigurationVersionCreator;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.connectivity.impl.RehomeProcessor;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.exception.ActivityAbortedException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.project.activity.GroomRehomeActivityManager;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.inventory.api.project.activity.impl.GroomRehomeActivityManagerImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class RehomeActivityItemWorker extends ActivityItemWorker {

    /**
     * Counts how often each execution token has entered the recursive processRehome. A count of
     * one or more before a call marks that call as a repeat, which lets in-progress riders be
     * redesigned. Null tokens are never counted.
     */
    private Map<String, Integer> executionTokenMap = new HashMap<String, Integer>();

    private final Log log = LogFactory.getLog(GroomRehomeActivityManager.class);
    /**
     * Read once when the worker is built, so a later change to the log level is not seen by this
     * instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
    
    /**
     * One creator is reused by every createVersions call and is shut down in close.
     */
    private PipeConfigurationVersionCreator versionCreator = new PipeConfigurationVersionCreator();

    public RehomeActivityItemWorker(Activity activity) {
        super(activity);
    }

    public RehomeActivityItemWorker(ActivityType activityType) {
        super(activityType);
    }

    @Override
    protected void initializeWorker() {
        super.initializeWorker();
        // Sets the batch size used when redesigning riders, taken from the configuration with a
        // default of 50. For example, 120 riders are redesigned in slices 0–50, 50–100 and
        // 100–120, each in its own transaction.
        setNumberOfItemsPerTransaction(SystemConfig.getInstance().getIntProperty("groomrehome.items.per.transaction", 50));
    }

    @Override
    public void processActivityItems() throws ValidationException {
        boolean isDebug = isDebugEnabled;
        if (isDebug) {
            log.debug("", "Entered method GroomRehomeActivityManagerImpl.processRehomeActivityItems .");
        }
        List<ImpactItem> impactedItems = null;
        impactedItems = new ArrayList<ImpactItem>();
       
            for (ActivityItem rehomeActivityItem : getActivityItems()) {
                    processRehome(rehomeActivityItem,getActivity().getName());
            }
        if (isDebug) {
            log.debug("", "Exiting method GroomRehomeActivityManagerImpl.processRehomeActivityItems .");
        }
    }

    /**
     * Takes the first source child and the first target child of the change item as the from and
     * to interfaces. If either list is empty, an error is logged and that interface stays null.
     * Any failure marks the item FAILED in a fresh transaction and rethrows, except that
     * ActivityAbortedException does not change the item's state.
     */
    private void processRehome(ActivityItem activityItemToBeProcressed,
            String executionToken) throws ValidationException {
        boolean isDebug = isDebugEnabled;
        if (isDebug) {
            log.debug("", "Entered method GroomRehomeActivityManagerImpl.processRehome .");
        }
        try {
            ConnectivityChangeItem connectivityChangeItem = (ConnectivityChangeItem) activityItemToBeProcressed;
            Pipe connectivity = (Pipe) activityItemToBeProcressed.getChangedEntity();
            DeviceInterface sourceInterface = null;
            List<ConnectivityChangeItem> sourceItems = connectivityChangeItem.getSourceChildItems();
            if (!Utils.isEmpty(sourceItems)) {
                sourceInterface = (DeviceInterface) sourceItems.get(0).getChangedEntity();
            } else {
                log.error("connectivity.invalidrehomingparameters", new IllegalArgumentException(), new Object[0]);
            }
            // From Target Interface is final interface. we need to terminate
            // the connectivity to this interface.
            DeviceInterface targetInterface = null;
            List<ConnectivityChangeItem> targetItems = connectivityChangeItem.getTargetChildItems();
            if (!Utils.isEmpty(targetItems)) {
                targetInterface = (DeviceInterface) targetItems.get(0).getChangedEntity();
            } else {
                log.error("connectivity.invalidrehomingparameters", new IllegalArgumentException(), new Object[0]);
            }

            String actItmStatus = null;
            try {
                TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();

                // The item is reattached with connect inside this transaction before the SUBMIT
                // transition. The end in the finally block closes the transaction even if the
                // transition throws.
                actItmStatus = getTransactionManager().begin();
                activityItemToBeProcressed = activityItemToBeProcressed
                        .connect();
                transitionManager.transition(activityItemToBeProcressed,
                        ActivityItemLifeCycleAction.SUBMIT);
            } finally {
                getTransactionManager().end(actItmStatus);
            }
            GroomRehomeResponse response = new GroomRehomeResponse();
            // riderCall is false and processGroom is true, so the impact items are built from the
            // rehoming response rather than updated from existing ones.
            processRehome(activityItemToBeProcressed, (Connectivity) connectivity, sourceInterface,
                    targetInterface, response, false, executionToken, true);
            
            if (isDebug) {
                log.debug("", "Exiting  method GroomRehomeActivityManagerImpl.processRehome .");
            }
            List<ActivityItem> itemsToBeUpdated = new ArrayList<ActivityItem>();
            itemsToBeUpdated.add(activityItemToBeProcressed);
            // Reached only when rehoming returned without throwing, and marks the item
            // PENDING_COMPLETE.
            updateActivityItemState(itemsToBeUpdated,
                    ActivityState.PENDING_COMPLETE);
        } catch (ValidationException ex) {
            // Failure handling opens its own transaction because every earlier transaction has
            // already ended, and the item must be reattached before its state can change.
            String failedReasonTxn = getTransactionManager().begin();
            activityItemToBeProcressed = activityItemToBeProcressed
                    .connect();
            if (!(ex instanceof ActivityAbortedException)) {
                ActivityUtils.updateItemState(activityItemToBeProcressed,
                        ActivityState.FAILED, getErrorMessage().toString());
            }
            getTransactionManager().end(failedReasonTxn);
            throw ex;
        } catch (Throwable t) {
            String failedReasonTxn = getTransactionManager().begin();
            activityItemToBeProcressed = activityItemToBeProcressed
                    .connect();
            ActivityUtils.updateItemState(activityItemToBeProcressed,
                    ActivityState.FAILED, getErrorMessage().toString());
            getTransactionManager().end(failedReasonTxn);
            throw new ValidationException(t);
        }

    }

    /**
     * Core recursive step. It rehomes one connectivity in one transaction, gives impact items to
     * any live pipe riders, and redesigns completed and in-progress riders in batches. It then
     * rehomes each virtual rider that the redesign queued. The same response object is reused
     * throughout, and its impacted list is cleared after each stage.
     */
    private GroomRehomeResponse processRehome(ActivityItem activityItemToBeProcressed,
            Connectivity connectivity, DeviceInterface fromInterface, DeviceInterface toInterface,
            GroomRehomeResponse response, boolean riderCall, String executionToken,
            boolean processGroom) throws ValidationException {

        boolean isDebug = isDebugEnabled;
        if (isDebug) {
            log.debug("", "Entered method GroomRehomeActivityManagerImpl.processRehome .");
        }
        // The count is read before the token is added. The first call with token "A" sees 0, so
        // tokenExists is false, and it stores 1. A later call with "A" sees 1, so tokenExists is
        // true. A null token always reads 0, and addToken ignores it.
        boolean tokenExists = getTokenCount(executionToken) >= 1;
        if (!tokenExists) {
            addToken(executionToken);
        }
        String rehomeBearerToken = null;
        RehomeProcessor processor = new RehomeProcessor();
        PipeTerminationPoint sourcePTP = null;
        boolean otherSideImpacted = false;

        try {
            rehomeBearerToken = getTransactionManager().begin();
            // To check the state of activity
            validateActivityState();
            sourcePTP = processor.processRehoming(connectivity, fromInterface, toInterface, response, false, riderCall, processGroom);
                      
            // A non-null termination point from processRehoming means the connectivity was moved.
            // The other-end flag is then read from the last entry in the response's impacted list.
            if (sourcePTP != null) {
                List<ImpactedConnectivity> impactedConnectivities = response
                        .getImpactedConnectivities();
                ImpactedConnectivity impactedConnectivity = impactedConnectivities
                        .get(impactedConnectivities.size() - 1);
                otherSideImpacted = impactedConnectivity.isOtherEndRehomed();
            }
         // To check the state of activity
            validateActivityState();
            
            // With processGroom set, new impact items are created from the response. Otherwise the
            // existing impact item is updated instead. The JPQL picks the lowest-id
            // PENDING_PROCESS child of this item whose changed entity is the latest design
            // version. That item gets RESOLVE_GAP if the version holds an unacceptable gap, or
            // VIEW_DESIGN if not, and moves to PENDING_COMPLETE.
            if (processGroom) {
                ((GroomRehomeActivityManagerImpl) getActivityManager())
                        .createImpactedItemsForRehome(activityItemToBeProcressed, response);
            }
            else{
                Finder finder = null;
                finder = PersistenceHelper.makeFinder();
                connectivity = (Connectivity) connectivity.connect();
                PipeConfigurationVersion pcv=GroomRehomeUtils.getLatestDesignVersion(connectivity);
                
                finder.addParameter("pActivityItem", activityItemToBeProcressed);
                finder.addParameter("pAdminState", ActivityState.PENDING_PROCESS);
                finder.addParameter("pChangeEntity", pcv.getEntityId());
                List<ImpactItem> impactItems = (List)finder.findByJPQL(" select o from ActivityItem o where o.parentItem = :pActivityItem and o.adminState = :pAdminState and o.changedEntityRef=:pChangeEntity order by o.entityId asc");
                
                if(impactItems.size()>0){
                    ImpactItem impactItem = ((ImpactItem)(impactItems.get(0)).connect());
                    
                     if(processor.isVersionContainsUnacceptableGap(pcv)){
                         impactItem.setAction(ActivityUtils.findActivityItemAction("RESOLVE_GAP"));
                     }
                     else{
                         impactItem.setAction(ActivityUtils.findActivityItemAction("VIEW_DESIGN"));
                     }
                    
                    impactItem.setAdminState(ActivityState.PENDING_COMPLETE);
                }
            }
        } catch (ValidationException ex) {
            // A ValidationException is only logged here, so rider handling below still runs. Any
            // other throwable is wrapped and ends the call.
            log.validationException(ex.getMessage(), ex, new Object[0]);
        } catch (Throwable e) {
            throw new ValidationException(e);
        } finally {
            // The impacted list is emptied before the transaction ends, so rider stages that reuse
            // this response start from an empty list.
            response.getImpactedConnectivities().clear();
            getTransactionManager().end(rehomeBearerToken);
        }

        // Riders come back grouped under fixed keys. Completed versioned riders get new versions,
        // in-progress ones are redesigned in place, and live non-versioned pipes only get impact
        // items.
        Map<String, List<PipeAssignment>> impactedRiders = processor.getImpactedRiders(connectivity);
        List<PipeAssignment> completedConnectivityRiders = impactedRiders.get("COMPLETED_VERSIONED_CONNECTIVITY");
        List<PipeAssignment> completedPipeRiders = impactedRiders.get("COMPLETED_VERSIONED_PIPE");

        List<PipeAssignment> pipeLiveRiders = impactedRiders.get("NON_VERSIONED_PIPE");
        // Live pipe riders are not redesigned. Each one is added to the response with no gap, and
        // impact items are created for them together in one transaction.
        if (!Utils.isEmpty(pipeLiveRiders)) {
            String liveImpactItems = null;
            try {
                liveImpactItems = this.getTransactionManager().begin();
                for (PipeAssignment assignment : pipeLiveRiders) {
                    Pipe rider = (Pipe) assignment.getConsumer();
                    ImpactedConnectivity impactPipe = new ImpactedConnectivity();
                    impactPipe.setConnectivity(rider);
                    impactPipe.setResultsInGap(false);
                    response.getImpactedConnectivities().add(impactPipe);
                }
                ((GroomRehomeActivityManagerImpl) getActivityManager())
                        .createImpactedItemsForRehome(activityItemToBeProcressed, response);
            } catch (ValidationException ex) {
                log.validationException(ex.getMessage(), ex, new Object[0]);
            } catch (Throwable e) {
                throw new ValidationException(e);
            } finally {
                response.getImpactedConnectivities().clear();
                getTransactionManager().end(liveImpactItems);
            }
        }
        // Filled by the processor during redesign. Each entry is a one-key map from a virtual
        // rider to a list holding its from interface and then its to interface. The queue is
        // local, so each recursive call drains only the entries its own redesign added.
        Queue virtualRidersQueue = new LinkedList();

        if (!Utils.isEmpty(completedConnectivityRiders) || !Utils.isEmpty(completedPipeRiders)) {
            // Completed riders need new versions, and their impact items are looked up in
            // PENDING_PROCESS.
            redesignConnectivityAndPipeConfigRiders(activityItemToBeProcressed, connectivity, toInterface, completedConnectivityRiders, completedPipeRiders,
                    processor, sourcePTP, response, virtualRidersQueue, true, true);
        }
               
        DeviceInterface otherSideDi = null;
        // The far end is the first two termination points minus the source one. With a single
        // termination relation, a and z are the same point, so the far end is that same point
        // whenever it differs from sourcePTP.
        if (otherSideImpacted) {
            PipeTerminationPoint otherSidePtp = null;
            List tpRels = connectivity.getPipeTerminationPoints();
            PipeTerminationPoint aPtp = ((PipePipeTPRel) tpRels.get(0)).getPipeTerminationPoint();
            PipeTerminationPoint zPtp = ((PipePipeTPRel) tpRels.get(tpRels.size() > 1 ? 1 : 0)).getPipeTerminationPoint();

            if (aPtp.equals(sourcePTP)) {
                otherSidePtp = zPtp;
            } else {
                otherSidePtp = aPtp;
            }
            otherSideDi = ConnectivityUtils.getTerminatedDeviceInterface(otherSidePtp);
        }

        // In-progress riders are redesigned only if the far end was also rehomed or this token has
        // been seen before. They get no new version, and their impact items are looked up in
        // PENDING_COMPLETE. They are aimed at the far-end interface when it is known, and at
        // toInterface otherwise.
        if (otherSideImpacted || tokenExists) {
            List<PipeAssignment> inProgressPipeRiders = impactedRiders.get("INPROGRESS_VERSIONED_PIPE");
            List<PipeAssignment> inProgressConnectivityRiders = impactedRiders.get("INPROGRESS_VERSIONED_CONNECTIVITY");
            if (!Utils.isEmpty(inProgressConnectivityRiders) || !Utils.isEmpty(inProgressPipeRiders)) {
                redesignConnectivityAndPipeConfigRiders(activityItemToBeProcressed, connectivity, otherSideDi == null ? toInterface : otherSideDi,
                        inProgressConnectivityRiders, inProgressPipeRiders, processor, sourcePTP, response, virtualRidersQueue, false, false);
            }
        }

        // Each queue entry maps a virtual rider to its source and target interfaces
        while (!Utils.isEmpty(virtualRidersQueue)) {
            Map<Connectivity, List> riderDIMap = (Map) virtualRidersQueue.remove();
            Connectivity virtualRider = riderDIMap.keySet().iterator().next();
            Map<String, List<PipeAssignment>> impactedRidersForVirtual = processor.getImpactedRiders(virtualRider);
            List<PipeAssignment> inProgressPipeRiders = impactedRidersForVirtual.get("INPROGRESS_VERSIONED_PIPE");
            List<PipeAssignment> inProgressConnectivityRiders = impactedRidersForVirtual.get("INPROGRESS_VERSIONED_CONNECTIVITY");
            String virtualExecutionToken = null;
            // The token is passed on only when the virtual rider itself has in-progress riders.
            // That nested call then sees a repeated token and redesigns those riders. A null token
            // keeps tokenExists false.
            if (!Utils.isEmpty(inProgressPipeRiders) || !Utils.isEmpty(inProgressConnectivityRiders)) {
                virtualExecutionToken = executionToken;
            }
            // riderCall is true and processGroom is false, so the nested call updates the existing
            // impact item for the virtual rider's latest design version instead of creating new
            // ones.
            processRehome(activityItemToBeProcressed, virtualRider, (DeviceInterface) riderDIMap.get(virtualRider).get(0),
                    (DeviceInterface) riderDIMap.get(virtualRider).get(1), response, true,
                    virtualExecutionToken, false);
        }

        if (isDebug) {
            log.debug("", "Exiting  method GroomRehomeActivityManagerImpl.processRehome .");
        }

        return response;
    }

    /**
     * Joins connectivity riders and pipe riders into one list, connectivity riders first. When
     * newVersionRequired is set, versions for all of them are created before any batch runs. Each
     * batch is redesigned in its own transaction, and its impact items are updated from the
     * response before the finally block clears it.
     */
    private void redesignConnectivityAndPipeConfigRiders(ActivityItem activityItemToBeProcressed,
            Pipe connectivity, DeviceInterface toInterface,
            List<PipeAssignment> completedConnectivityRiders, List<PipeAssignment> completedPipeRiders,
            RehomeProcessor processor, PipeTerminationPoint sourcePTP,
            GroomRehomeResponse response, Queue virtualRidersQueue, boolean newVersionRequired,
            boolean createImpactItems) throws ValidationException {
        String redesignRiderToken = null;
        List<PipeAssignment> completedPipeOrConnectivityRiders = new ArrayList<PipeAssignment>();
        completedPipeOrConnectivityRiders.addAll(completedConnectivityRiders);
        completedPipeOrConnectivityRiders.addAll(completedPipeRiders);
        int cursor = 0;
        if (newVersionRequired) {
            createVersions(completedPipeOrConnectivityRiders,activityItemToBeProcressed,createImpactItems);
        }
        if (!Utils.isEmpty(completedPipeOrConnectivityRiders)) {
            while (cursor < completedPipeOrConnectivityRiders.size()) {
                int firstIndex = cursor;
                // The upper bound is capped at the list size, so the last slice may be shorter
                // than the batch size.
                int lastIndex = cursor + getNumberOfItemsPerTransaction();
                if (lastIndex >= completedPipeOrConnectivityRiders.size()) {
                    lastIndex = completedPipeOrConnectivityRiders.size();
                }
                try {
                    redesignRiderToken = this.getTransactionManager().begin();
                    processor.redesignCompletedConnectivityOrPipeRiders(
                            completedPipeOrConnectivityRiders.subList(firstIndex, lastIndex), toInterface,
                            sourcePTP, response, virtualRidersQueue, newVersionRequired);
                    
                 // To check the state of activity
                    validateActivityState();
                    // With createImpactItems set, the new versions' items are expected in
                    // PENDING_PROCESS. Otherwise the items are expected to be already
                    // PENDING_COMPLETE.
                    if(createImpactItems)
                    {
                        this.updateImpactItems(response, activityItemToBeProcressed.getParentActivity(),ActivityState.PENDING_PROCESS);
                    }
                    else{
                        this.updateImpactItems(response, activityItemToBeProcressed.getParentActivity(),ActivityState.PENDING_COMPLETE);
                    }
                } catch (ValidationException ex) {
                        log.validationException(ex.getMessage(), ex, new Object[0]);
                        continue;
                } catch (Throwable e) {
                    throw new ValidationException(e);
                } finally {
                    response.getImpactedConnectivities().clear();
                    this.getTransactionManager().end(redesignRiderToken);
                    response.getImpactedConnectivities().clear();

                }
                // The next slice starts where this one ended.
                cursor = lastIndex;
            }
        }
    }

    /**
     * For each impacted connectivity, its design context is taken as a configuration version. The
     * lowest-id item under the activity in the given state with that version as changed entity is
     * then found. That item gets RESOLVE_GAP when the entry results in a gap, or VIEW_DESIGN when
     * it does not, and is set to PENDING_COMPLETE. An entry with no matching item is skipped.
     */
    private void updateImpactItems(GroomRehomeResponse response, Activity activity,ActivityState activityState) {
        Finder finder = null;
        finder = PersistenceHelper.makeFinder();
        for (ImpactedConnectivity impactCon:response.getImpactedConnectivities()) {
            PipeConfigurationVersion pcv =(PipeConfigurationVersion)impactCon.getDesignContext();
            finder.addParameter("pActivity", activity);
            finder.addParameter("pAdminState", activityState);
            finder.addParameter("pChangeEntity", pcv.getEntityId());
            List<ImpactItem> impactItems =
                (List)finder.findByJPQL(" select o from ActivityItem o where o.parentActivity = :pActivity and o.adminState = :pAdminState and o.changedEntityRef=:pChangeEntity order by o.entityId asc");
            
            if(impactItems.size()>0){
                ImpactItem impactItem = ((ImpactItem)(impactItems.get(0)).connect());
                 if(impactCon.isResultsInGap()){
                     impactItem.setAction(ActivityUtils.findActivityItemAction("RESOLVE_GAP"));
                 }
                 else{
                     impactItem.setAction(ActivityUtils.findActivityItemAction("VIEW_DESIGN"));
                 }
                
                impactItem.setAdminState(ActivityState.PENDING_COMPLETE);
            }
        }
    }
    
    /**
     * Collects the consuming pipe of each assignment and hands them all to the shared version
     * creator in a single call.
     */
    private void createVersions(List<PipeAssignment> completedPipeOrConnectivityRiders, ActivityItem activityItemToBeProcressed,boolean createImpactItems) {
        List<Pipe> riders = new ArrayList<Pipe>();
        for(PipeAssignment assignment:completedPipeOrConnectivityRiders)
        {
            Pipe pipe = (Pipe)assignment.getConsumer();
            riders.add(pipe);
        }
        versionCreator.setParams(riders, activityItemToBeProcressed, createImpactItems);
        versionCreator.createVersions();        
    }

    /**
     * Grooms the connectivity from one channel list to the other, then rehomes its A end and
     * possibly its Z end under the fixed token "ExecuteGroom". It then checks the latest design
     * for unacceptable gaps and returns every impact item created along the way. The opening
     * transaction is started only when the latest design version is COMPLETED, and it is committed
     * before the rehoming starts.
     */
    public List<ImpactItem> processRehome(ActivityItem changeItem, List<Pipe> fromChannels, List<Pipe> toChannels,
            DeviceInterface sourceADI, DeviceInterface sourceZDI, DeviceInterface targetADI,
            DeviceInterface targetZDI) throws ValidationException {
        String txnToken = null;
        try {

            if (isDebugEnabled) {
                log.debug("", "Entered method RehomeActivityItemWorker.processRehome for virtually terminated rider");
            }
            Pipe connectivity = (Pipe) changeItem.getChangedEntity();
            PipeConfigurationVersion designVersion =
                GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(connectivity);
            boolean isCompleted = false;

            if (designVersion.getConfigState() == ConfigurationStatus.COMPLETED) {
                isCompleted = true;
            } else {
                isCompleted = false;
            }
            if (isCompleted) {
                txnToken = getTransactionManager().begin();
            }

            // Riders are checked against the A source interface when it is given, and against the
            // Z source interface otherwise.
            if (sourceADI != null || sourceZDI != null) {
                RehomeProcessor rehomeProcessor = new RehomeProcessor();
                rehomeProcessor.validateRiders(connectivity, sourceADI != null ? sourceADI : sourceZDI);
            }
            
            GroomRehomeResponse groomRehomeResponse = null;
            GroomProcessor groomProcessor = new GroomProcessor();
            groomRehomeResponse = groomProcessor.processGroom(connectivity, fromChannels, toChannels);
            if (FeedbackProviderImpl.hasErrors()) {

                log.validationException("connectivity.groom.invalid", new IllegalArgumentException(), new Object[0]);
            }
            if (!Utils.isEmpty(groomRehomeResponse.getImpactedConnectivities())) {
                // Only the first impacted entry from the groom is forced to report no gap.
                groomRehomeResponse.getImpactedConnectivities().get(0).setResultsInGap(false);
            }

            ImpactItem bearerImpactedItem = null;
            List<ImpactItem> impactedItems =
                ((GroomRehomeActivityManagerImpl) getActivityManager()).createImpactedItemsForRehome(changeItem,
                                                                                                     groomRehomeResponse);
            if (!Utils.isEmpty(impactedItems)) {
                // The first created item is kept as the bearer item so that a gap found later can
                // be recorded on it.
                bearerImpactedItem = impactedItems.get(0);
            }
            groomRehomeResponse.getImpactedConnectivities().clear();

            if (isCompleted) {
                getTransactionManager().commit(txnToken);
                // Clearing the token after commit keeps the finally block from ending a
                // transaction that is already committed.
                txnToken = null;
            }

            String groomToken = "ExecuteGroom";
            groomRehomeResponse.setFromGroomProcess(true);
            if (sourceADI != null) {
                processRehome(changeItem, (Connectivity) connectivity, sourceADI, targetADI, groomRehomeResponse, false, groomToken, false);
            }
            
            if (FeedbackProviderImpl.hasErrors()) {

                log.validationException("connectivity.groom.invalid", new IllegalArgumentException(), new Object[0]);
            }
            // The Z end is rehomed only when its source interface is given and there is at least
            // one from channel and more than one to channel. For example, one from channel and two
            // to channels rehome both ends, while one to one rehomes only the A end.
            if (sourceZDI!= null && (fromChannels.size() >= 1) && (toChannels.size() > 1)) {
                processRehome(changeItem, (Connectivity) connectivity, sourceZDI, targetZDI, groomRehomeResponse, false, groomToken, false);
            }
            
            if (FeedbackProviderImpl.hasErrors()) {

                log.validationException("connectivity.groom.invalid", new IllegalArgumentException(), new Object[0]);
            }
            
            // Resets the token counts so that a later call does not see "ExecuteGroom" as already
            // used.
            clearTokens();

            txnToken = getTransactionManager().begin();
            connectivity = (Connectivity) connectivity.connect();
            designVersion = GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(connectivity);
            List<PipeConfigurationItem> paths = PipeHelper.getAllTransportItems(designVersion);
            boolean hasUnacceptedGaps = false;
            // Looks at the segments under each transport path and stops at the first path that
            // holds a ConnectivityGap not marked acceptable.
            if (!Utils.isEmpty(paths)) {
                Iterator iterator = paths.iterator();
                while (iterator.hasNext()) {
                    PipeConfigurationItem path = (PipeConfigurationItem) iterator.next();
                    List<PipeConfigurationItem> childItems = path.getChildConfigItems();
                    if (!Utils.isEmpty(childItems)) {
                        for (PipeConfigurationItem childItem : childItems) {
                            if (childItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                ConnectivityGap gap = (ConnectivityGap) childItem.getDesignSegmentPipe();
                                if (!gap.getIsAcceptable()) {
                                    hasUnacceptedGaps = true;
                                }
                            }
                        }
                    }
                    if (hasUnacceptedGaps) {
                        break;
                    }
                }
            }

            // When such a gap exists, the bearer item is reattached, set to RESOLVE_GAP and marked
            // COMPLETED.
            if (hasUnacceptedGaps && bearerImpactedItem != null) {
                bearerImpactedItem = (ImpactItem)bearerImpactedItem.connect();
                bearerImpactedItem.setAction(ActivityUtils.findActivityItemAction("RESOLVE_GAP"));
                bearerImpactedItem.setAdminState(ActivityState.COMPLETED
);
            }
            
            List<ImpactItem> tempImpactedItems =
                ((GroomRehomeActivityManagerImpl) getActivityManager()).createImpactedItemsForRehome(changeItem,
                                                                                                     groomRehomeResponse);
            if (!Utils.isEmpty(tempImpactedItems)) {
                impactedItems.addAll(tempImpactedItems);
            }
            
            return impactedItems;

        } catch (Exception e) {
            // Any exception, including a ValidationException, is replaced by a new
            // ValidationException carrying only the message. The finally block ends any
            // transaction still open, which a blank token skips.
            throw new ValidationException(e.getMessage());
        } finally {
            if (!Utils.isBlank(txnToken)) {
                getTransactionManager().end(txnToken);
            }
        }
    }

    /**
     * Starts a token at 1 or adds one to its count. For example, two calls with "X" leave a count
     * of 2. A null token is ignored.
     */
    private void addToken(String token) {
        if (token == null) {
            return;
        }
        if (executionTokenMap.get(token) == null) {
            executionTokenMap.put(token, new Integer(1));
        } else {
            Integer counter = executionTokenMap.get(token);
            executionTokenMap.put(token, new Integer(counter + 1));
        }
    }

    /**
     * Returns 0 for a token that has never been added.
     */
    public int getTokenCount(String token) {
        if (executionTokenMap.get(token) != null) {
            return executionTokenMap.get(token);
        }
        return 0;
    }

    public void clearTokens() {
        executionTokenMap.clear();
    }

    @Override
    public void close(){
        versionCreator.shutdown();
    }
    
    @Override
    public ActivityRollbackListener getRollbackListener() {
        return new GroomRehomeActivityRollbackListener();
    }

    @Override
    public void handleCompensationFailure() {
        super.handleCompensationFailure();
        try {
            GroomRehomeUtils.markAllImpactedDesignsAsCancellable(getActivity());
        } catch (ValidationException e) {
            log.error("activity.failToMarkCancellable", new IllegalArgumentException(), new Object[0]);
        }
    }

}
