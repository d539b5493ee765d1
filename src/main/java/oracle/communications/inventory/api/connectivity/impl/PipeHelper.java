/*
 * Static helpers for connectivity entities (pipes, trails, termination points and pipe
 * configuration versions). The only shared state is the static log, which both logs errors and
 * raises validation errors. Finder lookups close their finder in a finally block. Assignment and
 * consumer queries answer whether a pipe is taken, by any consumer or by one trail. Pairs of
 * canAdd/canDelete checks decide whether originating or terminating termination points may change.
 * They rely on isXxxShared methods, which compare the first or last segment of one trail path, or
 * transport item, with the others. Network-device validations compare rate codes against pipe
 * capacity, allowing a configured percentage of variation.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlacePipeTerminationPointRel;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointHelper;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Connectivity entities helper.
 */
public class PipeHelper extends BaseInvManager {
    /**
     * Also used by the validations in this class: log.validationException reports a message key as
     * a validation error.
     */
    protected static final Log log = LogFactory.getLog(PipeHelper.class);

    /**
     * Looks up a pipe by its business id and returns the first match in the finder's iteration
     * order, or null when nothing matches. The finder is closed in the finally block even though
     * both branches return from inside the try.
     */
    public static Pipe getExistingPipeById(String id) {
        Finder finder = PersistenceHelper.makeFinder();
        Pipe pipe = null;
        try {
            // findById can return more than one pipe for the same id (validatePipeID tolerates
            // duplicates in the QUEUED and PLANNED states), so only the first element is taken.
            Collection<Pipe> pipes = finder.findById(Pipe.class, id);
            if (pipes != null && pipes.size() > 0) {
                pipe = pipes.iterator().next();
                return pipe;
            } else {
                return null;
            }
        } finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
        }
    }

    /**
     * Same lookup as getExistingPipeById, but for termination points: the first match by id, or
     * null.
     */
    public static PipeTerminationPoint getExistingTPById(String id) {
        Finder finder = PersistenceHelper.makeFinder();
        PipeTerminationPoint tp = null;
        try {
            Collection<PipeTerminationPoint> tps = finder.findById(PipeTerminationPoint.class, id);
            if (tps != null && tps.size() > 0) {
                tp = tps.iterator().next();
                return tp;
            } else {
                return null;
            }
        } finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
        }
    }


    /**
     * Requires a non-empty id, and rejects the id when another existing pipe with it is in any
     * state other than QUEUED or PLANNED.
     */
    protected static void validatePipeID(Pipe pipe) throws oracle.communications.inventory.api.exception.ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        Collection<Pipe> pipes;
        try {
            // An empty or null id is reported as pipe.idRequired, and no duplicate search is made.
            if (Utils.isEmpty(pipe.getId())) {
                log.validationException("pipe.idRequired", new IllegalArgumentException(), new Object[] {});
            } else {
                pipes = f.findById(Pipe.class, pipe.getId());
                if (!Utils.isEmpty(pipes)) {
                    for (Pipe p : pipes) {
                        // The identity test p != pipe keeps the pipe being validated from matching
                        // itself. Any other pipe with the same id is reported as
                        // pipe.pipeDuplicate unless it is QUEUED or PLANNED. For example, a
                        // PLANNED pipe named X does not block a new X.
                        if (p != pipe && p.getObjectState() != ObjectState.QUEUED && p.getObjectState() != ObjectState.PLANNED) {
                            log.validationException("pipe.pipeDuplicate", new IllegalArgumentException(), new Object[]{pipe.getId()});
                        }
                    }
                }

            }
        } finally {
            // The finder is closed whatever the outcome, including when a validation error leaves
            // the method.
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Returns up to requiredCount available child channel pipes that p provides. With no required
     * amount it takes the first available ones. With an amount it only takes channels that also
     * match the time slots and the amount, and returns all of them or none. The signal termination
     * point's composite child specifications set compatibleMatchExists, which lets any available,
     * slot-matching channel count as a match.
     */
    public static List<Pipe> findAvaliblePreconfiguredPipes(Pipe p, BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount, Set<String> timeSlots) throws ValidationException {
        Pipe childPipe = null;
        int count = 0;
        boolean compatibleMatchExists = false;

        SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
        SignalTerminationPoint stp = stpMgr.getSignalTerminationPoint(p);
        if (stp != null) {
            Set<SpecificationRel> specRels = stp.getSpecification().getRelatedSpecs();
            // Each composite child specification overwrites compatibleMatchExists, so the flag
            // reflects the last such specification in the set's iteration order.
            for (SpecificationRel childSpec : specRels) {
                if (childSpec.getRelationshipType().equals(SpecRelationshipType.COMPOSITE) &&
                    childSpec.getChild() instanceof SignalTerminationPointSpecification) {
                    compatibleMatchExists =
                        SignalTerminationPointHelper.isCompatibleMatchAvailable((SignalTerminationPointSpecification)childSpec.getChild(),
                                                                                requiredUnitAmount, uom);
                }
            }
        }

        PipeManager pipeMgr = PersistenceHelper.makePipeManager();

        // These are the candidate channels; when there are none, the method falls through and
        // returns an empty list.
        List<Pipe> childPipes = pipeMgr.getProvideChildPipes(p);

        List<Pipe> channelPipes = new ArrayList<Pipe>();
        boolean available = true;
        try {
            if (childPipes != null && childPipes.size() > 0) {
                // No required amount given: take the first available channels.
                if (requiredUnitAmount == null || requiredUnitAmount.floatValue() == 0) {
                    for ( Iterator<Pipe> pipeIter = childPipes.iterator(); pipeIter.hasNext(); ) {
                        childPipe = pipeIter.next();
                        available = checkAvailability(childPipe);
                        if (available) {
                            channelPipes.add(childPipe);
                            count++;
                            // Because the test is >=, a requiredCount of zero or less still
                            // returns the first available pipe before breaking.
                            if (count >= requiredCount) {
                                break;
                            }
                        }
                    }
                    return channelPipes;
                }

                // Required amount given: collect available channels matching the amount and time slots.
                BigDecimal pipeUnitAmount = new BigDecimal(0);
                CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
                List<Pipe> listOfAvailableChannelPipes = new ArrayList<Pipe>();

                for (Pipe childPipe1 : childPipes) {
                    available = checkAvailability(childPipe1);

                    // Unavailable channels and channels whose time slot does not satisfy
                    // SameChannelHandler.matchesRequiredTimeSlot are skipped before any amount is
                    // compared.
                    if (available && SameChannelHandler.matchesRequiredTimeSlot(childPipe1, timeSlots)) {
                        pipeUnitAmount = childPipe1.getCapacityUnitAmount();
                        // convert the channel amount to the required UOM
                        if (childPipe1.getCapacityUnitOfMeasure() != uom) {
                            pipeUnitAmount =
                                    capMgr.convertUnitAmountToNewUOM(pipeUnitAmount, childPipe1.getCapacityUnitOfMeasure(), uom);
                        }
                        // compareAmounts uses BigDecimal.compareTo, so 64.0 and 64 match. If
                        // compatibleMatchExists is true, the amount check is bypassed entirely.
                        if (compareAmounts(pipeUnitAmount, requiredUnitAmount) == 0 || compatibleMatchExists) {
                            listOfAvailableChannelPipes.add(childPipe1);
                            count++;
                            // Stops exactly at requiredCount; the list can never grow past it,
                            // because each match increments count by one.
                            if (count == requiredCount) {
                                break;
                            }
                        }
                    }
                }
                // All-or-nothing: if only 2 of 3 requested channels matched, the collected list is
                // dropped and an empty list is returned.
                if (count == requiredCount) {
                    channelPipes.addAll(listOfAvailableChannelPipes);
                }
            }
        } finally {
            // Runs on every exit from the try, including the early return of the no-amount branch.
            RequestPolicyHelper.checkPolicy();
        }
        return channelPipes;
    }

    /**
     * Wraps the single pipe in a list and asks the consumer manager whether it can be consumed as
     * a Pipe resource. The three trailing arguments are passed as null, null and false. True means
     * available.
     */
    public static boolean checkAvailability(Pipe p) throws ValidationException {
        boolean available = true;
        List<ConsumableResource> resources = new ArrayList<ConsumableResource>();
        resources.add(p);
        available = PersistenceHelper.makeConsumerManager().checkAvailability(resources, Pipe.class, null, null, false);
        return available;
    }

    /**
     * Compare BigDecimal values. A null value is treated as zero unless both values are null.
     * @param amt1 the value to compare
     * @param amt2 the value to compare against
     * @return negative, zero or positive as amt1 is less than, equal to or greater than amt2.
     */
    public static int compareAmounts(BigDecimal amt1, BigDecimal amt2){
        // Both null compares as equal. A single null becomes zero, so compareAmounts(null, 5) is
        // negative, and compareAmounts(2.0, 2.00) is 0 because compareTo ignores scale.
        if(amt1 == null && amt2 == null){
            return 0;
        }

        if(amt1 == null) {
            amt1 = new BigDecimal(0);
        }
        if(amt2 == null) {
            amt2 = new BigDecimal(0);
        }
        return amt1.compareTo(amt2);
    }

    /**
     * Loads the direct children of a configuration item with native SQL, keyed by the parent's
     * entity id and ordered by CHILDCONFIGITEMS_ORDER. A null parent gives an empty list. Any
     * Throwable is logged rather than thrown, and whatever was collected (normally nothing) is
     * returned.
     */
    public static List<PipeConfigurationItem> getChildConfigItems(PipeConfigurationItem parentItem){
        final List<PipeConfigurationItem> childItems = new ArrayList<PipeConfigurationItem>();

        if(parentItem != null){
            Finder finder = null;
            try{
                finder = PersistenceHelper.makeFinder();
                finder.addParameter(1,parentItem.getEntityId());
                Collection<PipeConfigurationItem> tItems= finder.findByNativeSQL(PipeConfigurationItem.class,
                                                               "SELECT * FROM PIPECONFIGURATIONITEM " +
                                                               "WHERE PARENTCONFIGITEM=? ORDER BY CHILDCONFIGITEMS_ORDER ASC");
                childItems.addAll(tItems);
            }
            catch (Throwable t) {
                log.error("", t, new Object[] {});
            }
            finally{
                if(finder != null){
                    finder.close();
                }
            }
        }

        return childItems;
    }

    /**
     * Checks that the path chosen to enable a trail asks for the same capacity as the trail
     * itself. Only the first PipeCapacityRequired entry in the trail's set is read. If the trail
     * has none, nothing is checked beyond the null path.
     */
    public static void validatePipeCapacity(Pipe trail, PathResultSet path) throws ValidationException {
        int inputReqCount = 1;
        BigDecimal inputReqUnitAmount = null;
        UnitOfMeasure inputUom = null;
        int requiredCount = 1;
        BigDecimal requiredUnitAmount = null;
        UnitOfMeasure uom = null;
        if (path == null) {
            log.validationException("pipe.enablePipeError", new IllegalArgumentException(), new Object[] {});
        }
        // A null bit-rate quantity on the path defaults to one unit. A null service bit rate stays
        // null and fails the comparison below.
        inputUom = path.getUnitOfMeasure();
        if (path.getBitRateQuantity() != null){
            inputReqCount = path.getBitRateQuantity();
        }
        if (path.getServiceBitRate() != null) {
            inputReqUnitAmount = path.getServiceBitRate();
        }
        Set<PipeCapacityRequired> capReqs = new HashSet<PipeCapacityRequired>();
        capReqs = trail.getCapacityRequired();
        if (capReqs != null && capReqs.size() > 0) {
            requiredCount = (capReqs.iterator().next()).getCapacityQuantity();
            requiredUnitAmount = (capReqs.iterator().next()).getAmountRequired();
            uom = (capReqs.iterator().next()).getUnitOfMeasure();
            // Any one difference reports pipe.enablePipeError. For example, a trail needing 2
            // units of 64 passes for a path with quantity 2, rate 64 and an equal unit. It fails
            // for quantity 1, for rate 128, or when the path has no service bit rate.
            if (requiredCount != inputReqCount || inputReqUnitAmount == null || requiredUnitAmount.compareTo(inputReqUnitAmount) != 0 || !uom.equals(inputUom)) {
                log.validationException("pipe.enablePipeError", new IllegalArgumentException(), new Object[] {});
            }
        }
    }
    
    /**
     * For every pipe that cannot be shared, reports pipeConfig.consumed as soon as isPipeConsumed
     * finds an assignment. Shareable pipes are never checked. An empty list passes.
     */
    public static void validatePipeConsumers(List<Pipe> pipes) throws ValidationException {
        
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();

        for (Pipe p : pipes) {
            if (!p.isConsumableEntitySharable()) {
                if (isPipeConsumed(p)) {
                    log.validationException("pipeConfig.consumed", new IllegalArgumentException(), new Object[] {});
                }
            }
        }
    }

    /**
     * True when the assignment manager finds at least one assignment of this pipe, by any
     * consumer, in ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN. Unlike getActiveConsumers, the
     * results here are not filtered for deleted or non-pipe assignments.
     */
    public static boolean isPipeConsumed(Pipe pipe) throws ValidationException {
        boolean isConsumed = false;
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResource(pipe);
        //get all assignments whether they are assigned, pending assign and pending unassign 
        List<AssignmentState> assignmentStates = new ArrayList<AssignmentState>(3);
        assignmentStates.add( AssignmentState.ASSIGNED );
        assignmentStates.add( AssignmentState.PENDING_ASSIGN );
        assignmentStates.add( AssignmentState.PENDING_UNASSIGN );
        assignmentSearchCritieria.setAssignmentStates( assignmentStates );
        
        Collection<Assignment> consumers = aMgr.findAssignment(assignmentSearchCritieria);
        if (! Utils.isEmpty(consumers)) {
            isConsumed = true;
        }
        return isConsumed;
    }
    
    /**
     * True when getActiveConsumers finds at least one live pipe-to-pipe assignment of pipe to
     * trail in the three default states.
     */
    public static boolean isPipeCosumedForTrail(Pipe pipe, Pipe trail) throws ValidationException {
        boolean retVal = false;
        
        List<PipeConsumer> activeConsumers = getActiveConsumers(pipe,trail);
        if (! Utils.isEmpty(activeConsumers)) {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Finds assignments of pipe to trail in ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN. It keeps
     * only PipeAssignmentToPipe instances that are not deleted, so other assignment kinds returned
     * by the search are dropped. validatePipeUnterminationOnNetworkDevice calls this with a null
     * trail.
     */
    public static List<PipeConsumer> getActiveConsumers(Pipe pipe, Pipe trail) throws ValidationException {
        List<PipeConsumer> activeConsumers = new ArrayList<PipeConsumer>();
        
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        
        //get all assignments whether they are assigned, pending assign and pending unassign 
        List<AssignmentState> assignmentStates = new ArrayList<AssignmentState>(3);
        assignmentStates.add( AssignmentState.ASSIGNED );
        assignmentStates.add( AssignmentState.PENDING_ASSIGN );
        assignmentStates.add( AssignmentState.PENDING_UNASSIGN );
        assignmentSearchCritieria.setAssignmentStates( assignmentStates );
        
        assignmentSearchCritieria.setConsumer(trail);                
        assignmentSearchCritieria.setResource(pipe);
        
        Collection<Assignment> pipeAssignments = aMgr.findAssignment(assignmentSearchCritieria);
        
        if (! Utils.isEmpty(pipeAssignments)) {
            for (Assignment assignment : pipeAssignments) {
                if (assignment instanceof PipeAssignmentToPipe) {
                    if (! assignment.isDeleted()) {
                        activeConsumers.add((PipeConsumer)assignment);
                    }
                }
            }
        }
        return activeConsumers;
    }
    
    /**
     * Same as the two-argument form, except that the caller picks the assignment states through
     * getActiveConsumers with varargs.
     */
    public static boolean isPipeCosumedForTrail(Pipe pipe, Pipe trail, AssignmentState...assignmentStates) throws ValidationException {
        boolean retVal = false;
        
        List<PipeConsumer> activeConsumers = getActiveConsumers(pipe,trail,assignmentStates);
        if (! Utils.isEmpty(activeConsumers)) {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Variant of getActiveConsumers that also restricts the resource class to Pipe and uses the
     * caller's states. Results are filtered the same way: non-deleted PipeAssignmentToPipe only.
     */
    public static List<PipeConsumer> getActiveConsumers(Pipe pipe, Pipe trail,AssignmentState...assignmentStates) throws ValidationException {
        List<PipeConsumer> activeConsumers = new ArrayList<PipeConsumer>();
        
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        // With no states given, no state list is set, so the search runs with whatever state
        // default the criteria object has instead of the three states used above.
        if (! Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList = new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);
            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        assignmentSearchCritieria.setConsumer(trail);
        assignmentSearchCritieria.setResourceClass(Pipe.class);
        assignmentSearchCritieria.setResource(pipe);
        
        Collection<Assignment> pipeAssignments = aMgr.findAssignment(assignmentSearchCritieria);
        
        if (! Utils.isEmpty(pipeAssignments)) {
            for (Assignment assignment : pipeAssignments) {
                if (assignment instanceof PipeAssignmentToPipe) {
                    if (!assignment.isDeleted()) {
                        activeConsumers.add((PipeConsumer)assignment);
                    }
                }
            }
        }
        return activeConsumers;
    }
    
    /**
     * Returns the live pipe-to-pipe assignments consumed by trail, in the ASSIGNED state only.
     * Pending assignments are not included, unlike getActiveConsumers.
     */
    public static List<PipeAssignmentToPipe> getPipeAssignments(Pipe trail) throws ValidationException {
    	List<PipeAssignmentToPipe> pipeAssignments = new ArrayList<PipeAssignmentToPipe>();

        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();        
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setAssignmentState( AssignmentState.ASSIGNED );
        assignmentSearchCritieria.setConsumer(trail);
        assignmentSearchCritieria.setResourceClass(Pipe.class);
        
        Collection<Assignment> assignments = aMgr.findAssignment(assignmentSearchCritieria);
        
        if (! Utils.isEmpty(assignments)) {
            for (Assignment assignment : assignments) {
                if (assignment instanceof PipeAssignmentToPipe) {
                    if ( !assignment.isDeleted()) {
                    	pipeAssignments.add((PipeAssignmentToPipe)assignment);
                    }
                }
            }
        }
        return pipeAssignments;
    }
    
    /**
     * Only pipe-on-pipe pairs are checked. Any other resource or consumer type yields true. The
     * pair is unavailable only when trail already actively consumes pipe.
     */
    public static boolean doCheckAvailability(ConsumableResource pipe, EntityConsumer trail) throws ValidationException {
        boolean retVal = true;
        if (pipe instanceof Pipe && trail instanceof Pipe) {
            Pipe tempPipe = (Pipe)pipe;
            Pipe tempTrail = (Pipe)trail;
            if (isPipeCosumedForTrail(tempPipe, tempTrail)) {
                retVal = false;
            }
        }
        return retVal;
    }
    
    /**
     * This method logic :- 
     * 1. If there are no other trailPaths assignment found then its safe to add OT's 
     * 2. If there are other trailPaths assignment exists then all other trailPaths should not have atleast one pipe segment 
     *    common with provided trailPath first pipe segment parent with along no child Pipe. If this condition meets then its 
     *    safe to add OT's otherwise it is not safe to add OT's. 
     */
    public static boolean canAddOriginatingTPs(Pipe trail, TrailPath trailPath) {
        boolean retVal = true;
        List<TrailPath> trailPaths = trail.getTrailPaths();
        // With no trail paths, or only one, nothing can be shared, so the answer is true.
        // Otherwise the answer is the inverse of isOriginatingTPsShared.
        if (! Utils.isEmpty(trailPaths)) {
            if (trailPaths.size() <= 1) {
                retVal = true;
            } else if (!isOriginatingTPsShared(trail, trailPath)){
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }
    
    /**
     * This method logic :- 
     * 1. If there are no other trailPaths assignment found then its safe to delete OT's 
     * 2. If there are other trailPaths assignment exists then all other trailPaths should not have atleast one pipe segment 
     *    common with provided trailPath first pipe segment parent with along no child Pipe. If this condition meets then its 
     *    safe to delete OT's otherwise it is not safe to delete OT's. 
     */
    public static boolean canDeleteOriginatingTPs(Pipe trail, TrailPath trailPath) {
        boolean retVal = true;
        List<TrailPath> trailPaths = trail.getTrailPaths();
        // Same rule as canAddOriginatingTPs: at most one path, or an unshared first segment,
        // allows the deletion.
        if (!Utils.isEmpty(trailPaths)) {
            if (trailPaths.size() <= 1) {
                retVal = true;
            } else if (!isOriginatingTPsShared(trail, trailPath)) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }
    
    /**
     * Decides whether the first segment of trailPath is also the start of another path of the same
     * trail. First, if that segment's TrailPipeRel belongs to several paths, the answer is true.
     * Next, if the segment already has enabled child pipes, the answer is false. Otherwise another
     * path whose first segment has no child pipes and the same pipe entity id makes it true.
     */
    public static boolean  isOriginatingTPsShared(Pipe trail, TrailPath trailPath) {
        boolean retVal = false;
        List<TrailPipeRelTrailPathRel> pipeSegnemts = trailPath.getPipeSegments();
        // A path without segments has no originating end to share.
        if (Utils.isEmpty(pipeSegnemts) || pipeSegnemts.size() <= 0) {
            return retVal;
        }
        TrailPipeRelTrailPathRel firstSegment = pipeSegnemts.get(0);
        if(firstSegment.getTrailPipeRel().getTrailPaths().size() > 1) {
            retVal = true; // There are other paths using same firstSegment
            return retVal;
        }
        
        List<TrailPipeRelPipeRel> enabledChildPipes = firstSegment.getTrailPipeRel().getChildPipes();
        // Once the first segment has child pipes enabled, the check stops with false and the other
        // paths are not examined.
        if (! Utils.isEmpty(enabledChildPipes)) {
            return retVal;
        }
        
        List<TrailPath> trailPaths = trail.getTrailPaths();
        for (TrailPath path : trailPaths) {
            // Paths are compared by identity, so the given path is skipped but an equal copy of it
            // would not be.
            if (path == trailPath) {
                continue;
            }
            List<TrailPipeRelTrailPathRel> pipeSegments = path.getPipeSegments();
            if (Utils.isEmpty(pipeSegments)) {
                continue;
            }
            TrailPipeRelTrailPathRel otherFirstSegment = pipeSegments.get(0);
            List<TrailPipeRelPipeRel> pathChildPipes = otherFirstSegment.getTrailPipeRel().getChildPipes();
            if (Utils.isEmpty(pathChildPipes)) {
                // For example, paths P1 and P2 both start on facility F, and neither has child
                // pipes on that first segment. Then the entity ids match and the originating
                // points count as shared.
                if (firstSegment.getTrailPipeRel().getPipe().getEntityId() == otherFirstSegment.getTrailPipeRel().getPipe().getEntityId()) {
                    // Other path wants to make the same pipe enabled which is obvious one of the segment of current pipe path.
                    retVal = true;
                    return retVal;     
                }
            }
        }
        return retVal;
    }
    
    public static boolean canAddTerminatingTPs(Pipe trail, TrailPath trailPath) {
        boolean retVal = true;
        List<TrailPath> trailPaths = trail.getTrailPaths();
        if (!Utils.isEmpty(trailPaths)) {
            if (trailPaths.size() <= 1) {
                retVal = true;
            } else if (! isTerminatingTPsShared(trail, trailPath)) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Mirror of canDeleteOriginatingTPs for the terminating end: at most one path, or an unshared
     * last segment, allows the deletion.
     */
    public static boolean canDeleteTerminatingTPs(Pipe trail, TrailPath trailPath) {
        boolean retVal = true;
        List<TrailPath> trailPaths = trail.getTrailPaths();
        if (!Utils.isEmpty(trailPaths)) {
            if (trailPaths.size() <= 1) {
                retVal = true;
            } else if (!isTerminatingTPsShared(trail, trailPath)){
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }
    
    /**
     * Mirror of isOriginatingTPsShared that looks at the last segment of each path instead of the
     * first. The order of tests is: shared rel, then enabled children, then the same pipe on
     * another path's last segment without child pipes.
     */
    public static boolean isTerminatingTPsShared(Pipe trail, TrailPath trailPath) {
        boolean retVal = false;
        List<TrailPipeRelTrailPathRel> pipeSegnemts = trailPath.getPipeSegments();
        if (Utils.isEmpty(pipeSegnemts) || pipeSegnemts.size() <= 0) {
            return retVal;
        }
        TrailPipeRelTrailPathRel lastSegment = pipeSegnemts.get(pipeSegnemts.size() - 1);
        if(lastSegment.getTrailPipeRel().getTrailPaths().size() > 1) {
            retVal = true;
            return retVal;
        }
        
        List<TrailPipeRelPipeRel> enabledChildPipes = lastSegment.getTrailPipeRel().getChildPipes();
        if (! Utils.isEmpty(enabledChildPipes)) {
            return retVal;
        }
        
        List<TrailPath> trailPaths = trail.getTrailPaths();
        for (TrailPath path : trailPaths) {
            if (path == trailPath) {
                continue;
            }
            List<TrailPipeRelTrailPathRel> pipeSegments = path.getPipeSegments();
            if (Utils.isEmpty(pipeSegments)) {
                continue;
            }
            TrailPipeRelTrailPathRel otherLastSegment = pipeSegments.get(pipeSegments.size() - 1);
            // The pipe ids are compared before the child pipes of the other segment are read. The
            // result is the same as checking both conditions together.
            if (lastSegment.getTrailPipeRel().getPipe().getEntityId() == otherLastSegment.getTrailPipeRel().getPipe().getEntityId()) {
                List<TrailPipeRelPipeRel> pathChildPipes = otherLastSegment.getTrailPipeRel().getChildPipes();
                if (Utils.isEmpty(pathChildPipes)) {
                    // Other path wants to make the same pipe enabled which is obvious one of the segment of current pipe path.
                    retVal = true;
                    return retVal;     
                }
            }
        }
        return retVal;
    }
    
    /**
     * Returns the TrailPipeRel whose pipe has the same entity id as facility, or null for an empty
     * list or no match.
     */
    public static TrailPipeRel getExistingTrailPipeRel(Pipe facility, List<TrailPipeRel> trailPipeRels) {
        TrailPipeRel trailPipeRel = null;
        if (Utils.isEmpty(trailPipeRels)) {
            return trailPipeRel;
        }
        int index = indexOf(trailPipeRels, facility);
        if (index != -1) {
            trailPipeRel = trailPipeRels.get(index);
        }
        return trailPipeRel;
    }
    
    /**
     * Returns the position of the first rel whose pipe has the facility's entity id, or -1. The
     * index is incremented before the null-pipe check, so it stays aligned with the list: for
     * [relWithoutPipe, relForF] the result is 1.
     */
    private static int indexOf(List<TrailPipeRel> trailPipeRels, Pipe facilityPipe) {
        int index = -1;
        if (Utils.isEmpty(trailPipeRels)) {
            return index;
        }
        for (TrailPipeRel rel : trailPipeRels) {
            index++;
            if (rel.getPipe() != null) {
                if (facilityPipe.getEntityId() == rel.getPipe().getEntityId()) {
                    return index;
                }
            }
        }
        return -1; 
    }
    
    /**
     * True only when the given item equals the first child named Transport under the version's top
     * item. When the version has no Transport item, the answer is false.
     */
    public static boolean isFirstTransportGroup(PipeConfigurationVersion pcv, PipeConfigurationItem transportGroup) {
        boolean retVal = false;
        
        PipeConfigurationItem firstTransport = getFirstTransportItem(pcv);
        if ((firstTransport != null) && (firstTransport.equals(transportGroup)) ) {
             retVal = true;
        }
        return retVal;
    }
    
    public static PipeConfigurationItem getFirstTransportItem(PipeConfigurationVersion pcv) {
        PipeConfigurationItem firstTransportItem = null;
        // The version is reconnected before its items are read.
        pcv = (PipeConfigurationVersion)pcv.connect();
        // The top item is assumed to be at index 0 of the version's items.
        PipeConfigurationItem configItem = pcv.getConfigItems().get(0);
        List<PipeConfigurationItem> groupItems = configItem.getChildConfigItems();
        // A null entry in the loaded child list makes the method refresh the version and re-read
        // both the top item and its children before searching.
        if ( (groupItems != null) && (groupItems.contains(null)) ) {
            pcv = (PipeConfigurationVersion)pcv.refresh();
            configItem = pcv.getConfigItems().get(0);
            groupItems = configItem.getChildConfigItems();
        }
        if (! Utils.isEmpty(groupItems)) {
            for (PipeConfigurationItem item : groupItems) {
                // The name match is exact and case-sensitive, and the first Transport child in
                // list order wins.
                if (item.getName().equals("Transport")) {
                    firstTransportItem = item;
                    break;
                }
            }
        }
        return firstTransportItem;
    }
    
    /**
     * Builds a new Transport configuration item under the version's first (top) item. The spec
     * comes from an existing Transport child when there is one, otherwise from the top item's
     * specification relationships. When neither yields a spec, pipeConfig.transportMissing is
     * reported and null is returned.
     */
    public static PipeConfigurationItem createTransportItem(PipeConfigurationVersion pcv) throws ValidationException {
        PipeConfigurationItem newTransportItem = null;
        PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
        List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
        PipeConfigurationItem transportItem = null;
        InventoryConfigurationSpec transportSpec = null;
        if (! Utils.isEmpty(groupItems)) {
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Transport")) {
                    transportItem = item;
                    break;
                }
            }
            if (transportItem != null) {
                 // The existing item is attached before its config spec is read.
                 transportItem = (PipeConfigurationItem)transportItem.attach();
                 transportSpec = transportItem.getConfigSpec();
            }
        }
        if (transportSpec == null) {
            transportSpec = getTransportConfigSpec(topItem.getConfigSpec());
        }
        if (transportSpec == null) {
            log.validationException("pipeConfig.transportMissing", new IllegalArgumentException(), new Object[] {});
        } else {
            BaseConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager(pcv.getClass());
            // The configuration manager is chosen by the version's runtime class, and the item is
            // made for the version's configurable entity.
            newTransportItem = (PipeConfigurationItem)configurationManager.makeConfigurationItem(pcv.getConfigurable());
            newTransportItem.setConfiguration(pcv);
            newTransportItem.setBusinessInteraction(pcv);
            newTransportItem.setConfigSpec(transportSpec);
            newTransportItem.setConfigType(transportSpec.getConfigType());
            // Only the child-to-parent link is set here. Name and label are both copied from the
            // spec's name.
            newTransportItem.setParentConfigItem(topItem);
            newTransportItem.setName(transportSpec.getName());
            newTransportItem.setLabel(transportSpec.getName());
            
            CharacteristicManager characteristicManager = PersistenceHelper.makeCharacteristicManager();
            // Only ITEM-type specs get the ASSIGN action. Other types leave the action as the
            // manager created it.
            if (transportSpec.getConfigType() == ConfigurationType.ITEM) {
                newTransportItem.setConfigAction(ConfigurationItemAction.ASSIGN);
            }
            if (pcv.getSpecification() != null) {
                // Characteristics are initialised from the version's specification, and only when
                // the version has one.
                characteristicManager.init((CharacteristicExtensible)newTransportItem, pcv.getSpecification());
            }
        }
        return newTransportItem;
    }
    
    /**
     * Scans the top item spec's related specifications for a child configuration spec named
     * Transport with parentsToChildMin above zero. Relationships with a null child or a minimum of
     * zero are ignored. The loop does not stop, so the last match in the set's iteration order is
     * returned, or null if there is none.
     */
    public static InventoryConfigurationSpec getTransportConfigSpec(InventoryConfigurationSpec topItemSpec) {
        InventoryConfigurationSpec retVal = null;
        topItemSpec = (InventoryConfigurationSpec)topItemSpec.connect();
        Set<SpecificationRel> rels = topItemSpec.getRelatedSpecs();
        for (SpecificationRel r : rels) {
            if ((r != null) && (r.getChild() != null) && (r.getParentsToChildMin() > 0) ) {
                Specification s = r.getChild();
                if ( (s instanceof InventoryConfigurationSpec) && ("Transport".equals(s.getName())) ) {
                    retVal = (InventoryConfigurationSpec)s;
                }
            }
        }
        return retVal;
    }
    
    /**
     * Returns the first of the version's items whose config type is CONFIG, or null when the
     * version has no items or none of that type.
     */
    public static PipeConfigurationItem getRootLevelItemforAllTransports(PipeConfigurationVersion pcv) {
        PipeConfigurationItem topItem = null;
        if(!Utils.isEmpty(pcv.getConfigItems())){
            for(PipeConfigurationItem pcvItem : pcv.getConfigItems()){
                if(pcvItem.getConfigType() == ConfigurationType.CONFIG){
                    topItem = pcvItem;
                    break;
                }
            }
        }
        
        return topItem;
    }
    
    /**
     * Collects every child of the root CONFIG item named Transport, in child-list order. It
     * returns an empty list when there is no root item.
     */
    public static List<PipeConfigurationItem> getAllTransportItems(PipeConfigurationVersion pcv) {
        List<PipeConfigurationItem> transportItems = new ArrayList<PipeConfigurationItem>();
        PipeConfigurationItem topItem = getRootLevelItemforAllTransports(pcv);
        if(topItem == null){
            return Collections.emptyList();
        }
        List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
        // After a refresh forced by a null child entry, the top item is re-read as index 0 of the
        // version's items instead of being searched for by type again.
        if ( (groupItems != null) && (groupItems.contains(null)) ) {
            pcv = (PipeConfigurationVersion)pcv.refresh();
            topItem = pcv.getConfigItems().get(0);
            groupItems = topItem.getChildConfigItems();
        }
        if (! Utils.isEmpty(groupItems)) {
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Transport")) {
                    transportItems.add(item);
                }
            }
        }
        return transportItems;
    }
    
    /**
     * Like getAllTransportItems, but it takes the top item at index 0. Each Transport child is
     * refreshed before its children are read, and only Transport items that already hold children
     * are kept. The child list is copied first, so the loop does not iterate the entity's own
     * list.
     */
    public static List<PipeConfigurationItem> getAllNonEmptyTransportItems(PipeConfigurationVersion pcv) {
        List<PipeConfigurationItem> transportItems = new ArrayList<PipeConfigurationItem>();
        PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
        List<PipeConfigurationItem> groupItems = new ArrayList<PipeConfigurationItem>(topItem.getChildConfigItems());
        if ( (groupItems != null) && (groupItems.contains(null)) ) {
            pcv = (PipeConfigurationVersion)pcv.refresh();
            topItem = pcv.getConfigItems().get(0);
            groupItems = new ArrayList<PipeConfigurationItem>(topItem.getChildConfigItems());
        }
        if (! Utils.isEmpty(groupItems)) {
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Transport")) {
                    // The refresh makes the emptiness test use the stored children of each
                    // Transport item rather than the instance already in memory.
                    item = (PipeConfigurationItem)item.refresh();
                    if (! Utils.isEmpty(item.getChildConfigItems()) ) {
                        transportItems.add(item);
                    }
                }
            }
        }
        return transportItems;
    }
    
    /**
     * Adding is allowed when the version has exactly one Transport item, when it has no
     * originating points yet, or when the given transport's first facility is not shared. For
     * example, two transports whose first facility is the same pipe F, on a version that already
     * has originating points, give false.
     */
    public static boolean canAddOriginatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem) {
        boolean retVal = true;
        
        List<PipeConfigurationItem> allTransportItems = getAllTransportItems(pcv);
        // Exactly one Transport item allows adding. Zero items fall through to the other tests.
        if (allTransportItems.size() == 1) {
            retVal = true;
        } else if (Utils.isEmpty(pcv.getOriginatingTPs())) {
            retVal = true;
        } else if (!isOriginatingTPsShared(pcv, transportItem, allTransportItems)){
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Starts from false, unlike canAddOriginatingTPs. Zero or one Transport item allows deletion.
     * With several items, deletion is allowed only when the version has originating points and
     * they are not shared. Several items and no originating points give false.
     */
    public static boolean canDeleteOriginatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem) {
        boolean retVal = false;
        List<PipeConfigurationItem> allTransportItems = getAllTransportItems(pcv);

        if (allTransportItems.size() <= 1) {
            retVal = true;
        } else if (!Utils.isEmpty(pcv.getOriginatingTPs())) {
            if (!isOriginatingTPsShared(pcv, transportItem, allTransportItems)) {
                retVal = true;
            }
        } else {
            retVal = false;
        }
        return retVal;
    }

    
    /**
     * Compares the facility at the start of transportItem with the start of every other Transport
     * item, by pipe entity id. Child items in PENDING_UNASSIGN or UNASSIGNED are dropped first by
     * filterUnassignedItems. The facility is read in one of two ways, depending on whether the
     * first remaining item has channel children.
     */
    public static boolean isOriginatingTPsShared(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem, List<PipeConfigurationItem> allTransportItems) {
        boolean retVal = false;
        List<PipeConfigurationItem> childItems = filterUnassignedItems(transportItem.getChildConfigItems());
        if (Utils.isEmpty(childItems) || childItems.size() <= 0) {
            return retVal;
        }
        PipeConfigurationItem firstItem = childItems.get(0); 
        List<PipeConfigurationItem> firstChannelItems = firstItem.getChildConfigItems();
        
        // When the first item has channel children, its target entity is expected to be the
        // facility Pipe itself. It is compared with the Pipe on each other transport's first item
        // after the same filtering.
        if ((firstChannelItems != null) && (firstChannelItems.size() != 0)) {
            Persistent ps = firstItem.getToEntity();
            Pipe facility = null;
            if (ps instanceof Pipe) {
                facility = (Pipe) ps;
            }
            // If the target is not a Pipe, nothing can be compared, so the answer is false.
            if (facility == null) {
                return retVal;
            }
            for (PipeConfigurationItem otherTPItem : allTransportItems) {
                if (otherTPItem == transportItem) {
                    continue;
                }
                List<PipeConfigurationItem> otherChildItems = filterUnassignedItems(otherTPItem.getChildConfigItems());
                if (Utils.isEmpty(otherChildItems) || otherChildItems.size() <= 0) {
                    continue;
                }
                PipeConfigurationItem otherFirstItem = otherChildItems.get(0);
                Persistent otherPs = otherFirstItem.getToEntity();
                if (otherPs instanceof Pipe) {
                    Pipe pipe = (Pipe) otherPs;
                    if (pipe.getEntityId() == facility.getEntityId()) {
                        retVal = true;
                        return retVal;
                    }
                }
            }
        } else {
            Persistent ps = firstItem.getToEntity();
            Pipe facility = null;
            if (ps instanceof PipeAssignmentToPipe) {
                PipeAssignment assignment = (PipeAssignmentToPipe) ps;
                facility = assignment.getResource();
            }
            if (facility == null) {
                return retVal;
            }
            for (PipeConfigurationItem otherTPItem : allTransportItems) {
                if (otherTPItem == transportItem) {
                    continue;
                }
                List<PipeConfigurationItem> otherChildItems = otherTPItem.getChildConfigItems();
                if (Utils.isEmpty(otherChildItems) || otherChildItems.size() <= 0) {
                    continue;
                }
                PipeConfigurationItem otherFirstItem = otherChildItems.get(0);
                Persistent otherPs = otherFirstItem.getToEntity();
                if (otherPs instanceof PipeAssignmentToPipe) {
                    PipeAssignment assignment = (PipeAssignmentToPipe)otherPs;
                    Pipe pipe = assignment.getResource();    
                    if (pipe.getEntityId() == facility.getEntityId()) {
                        retVal = true;
                        return retVal;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Mirror of canAddOriginatingTPs for the terminating end: exactly one Transport item, no
     * terminating points yet, or an unshared last facility allows adding.
     */
    public static boolean canAddTerminatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem) {
        boolean retVal = true;
        
        List<PipeConfigurationItem> allTransportItems = getAllTransportItems(pcv);
        if (allTransportItems.size() == 1) {
            retVal = true;
        } else if (Utils.isEmpty(pcv.getTerminatingTPs())) {
            retVal = true;
        } else if (! isTerminatingTPsShared(pcv, transportItem, allTransportItems)) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Mirror of canDeleteOriginatingTPs: zero or one Transport item allows deletion. Otherwise the
     * version must have terminating points that isTerminatingTPsShared reports as unshared.
     */
    public static boolean canDeleteTerminatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem) {
        boolean retVal = false;
        List<PipeConfigurationItem> allTransportItems = getAllTransportItems(pcv);

        if (allTransportItems.size() <= 1) {
            retVal = true;
        } else if (!Utils.isEmpty(pcv.getTerminatingTPs())) {
            if (!isTerminatingTPsShared(pcv, transportItem, allTransportItems)) {
                retVal = true;
            }
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Mirror of the configuration-version isOriginatingTPsShared that uses the last remaining
     * child item of each transport. It has the same two branches: a Pipe target when the last item
     * has channel children, an assignment resource otherwise.
     */
    public static boolean isTerminatingTPsShared(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem, List<PipeConfigurationItem> allTransportItems) {
        boolean retVal = false;
        List<PipeConfigurationItem> childItems = filterUnassignedItems(transportItem.getChildConfigItems());
        if (Utils.isEmpty(childItems) || childItems.size() <= 0) {
            return retVal;
        }
        PipeConfigurationItem lastItem = childItems.get(childItems.size() - 1); 
        List<PipeConfigurationItem> lastChannelItems = lastItem.getChildConfigItems();
        
        if ((lastChannelItems != null) && (lastChannelItems.size() != 0)) {
            Persistent ps = lastItem.getToEntity();
            Pipe facility = null;
            if (ps instanceof Pipe) {
                facility = (Pipe) ps;
            }
            if (facility == null) {
                return retVal;
            }
            for (PipeConfigurationItem otherTPItem : allTransportItems) {
                if (otherTPItem == transportItem) {
                    continue;
                }
                List<PipeConfigurationItem> otherChildItems = filterUnassignedItems(otherTPItem.getChildConfigItems());
                if (Utils.isEmpty(otherChildItems) || otherChildItems.size() <= 0) {
                    continue;
                }
                // Despite its name, otherFirstItem holds the last filtered child item of the other
                // transport.
                PipeConfigurationItem otherFirstItem = otherChildItems.get(otherChildItems.size() - 1);
                Persistent otherPs = otherFirstItem.getToEntity();
                if (otherPs instanceof Pipe) {
                    Pipe pipe = (Pipe) otherPs;
                    if (pipe.getEntityId() == facility.getEntityId()) {
                        retVal = true;
                        return retVal;
                    }
                }
            }
        } else {
            Persistent ps = lastItem.getToEntity();
            Pipe facility = null;
            if (ps instanceof PipeAssignmentToPipe) {
                PipeAssignment assignment = (PipeAssignmentToPipe) ps;
                facility = assignment.getResource();
            }
            if (facility == null) {
                return retVal;
            }
            for (PipeConfigurationItem otherTPItem : allTransportItems) {
                if (otherTPItem == transportItem) {
                    continue;
                }
                List<PipeConfigurationItem> otherChildItems = otherTPItem.getChildConfigItems();
                if (Utils.isEmpty(otherChildItems) || otherChildItems.size() <= 0) {
                    continue;
                }
                PipeConfigurationItem otherLastItem = otherChildItems.get(otherChildItems.size() - 1);
                Persistent otherPs = otherLastItem.getToEntity();
                if (otherPs instanceof PipeAssignmentToPipe) {
                    PipeAssignment assignment = (PipeAssignmentToPipe) otherPs;
                    Pipe pipe = assignment.getResource();
                    if (pipe.getEntityId() == facility.getEntityId()) {
                        retVal = true;
                        return retVal;
                    }
                }
            }
        }
        return retVal;
    }
    
    /**
     * A version counts as enabled when at least one of its Transport items has child items. It is
     * false for a version with no Transport items.
     */
    public static boolean isPCVEnabled(PipeConfigurationVersion pcv){
        boolean retVal = false;
        List<PipeConfigurationItem> allTransportItems = getAllTransportItems(pcv);
        for(PipeConfigurationItem transportItem : allTransportItems){
            if(!Utils.isEmpty(transportItem.getChildConfigItems())){
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    
    /**
     * Collects the termination points of every non-gap pipe attached to pipeTp. The result is a
     * list, so a point reached through several pipes appears once per pipe, and pipeTp itself is
     * included if the pipe manager returns it.
     */
    public static List<PipeTerminationPoint> getAllPipeTPs(PipeTerminationPoint pipeTp) {
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();        
        List<PipeTerminationPoint> pipeTPs = new ArrayList<PipeTerminationPoint>();
        Set<PipePipeTPRel> rels = pipeTp.getPipes();
        if (!Utils.isEmpty(rels)) {
            for (PipePipeTPRel rel : rels) {
                // Gap pipes, marked either by the flag or by the ConnectivityGap type, are skipped
                // entirely.
                if (rel.getPipe().getGapPipe() || (rel.getPipe() instanceof ConnectivityGap)) {
                    continue;
                }
                HashSet<PipeTerminationPoint> tempPipeTPs = pipeMgr.getPipeTerminationPoints(rel.getPipe());
                if (!Utils.isEmpty(tempPipeTPs)) {
                    pipeTPs.addAll(pipeMgr.getPipeTerminationPoints(rel.getPipe()));
                }

            }
        }
        return pipeTPs;
    }
    
    /**
     * Returns the text after the last dash. For example, 1-2-15 gives 15, and an id without a dash
     * is returned whole. String.split drops trailing empty tokens, so 12- gives 12, and a lone
     * dash gives an empty array, which the count test turns into an empty string. Null or empty
     * input also gives an empty string.
     */
    public static String trimChannelId(String channleID) {
        String trimedID = "";
        if (!Utils.isEmpty(channleID)) {
            String[] tokens = channleID.split("-");
            int count = tokens.length;
            if(count >0) {
                trimedID = tokens[count-1];
            }
        }
        return trimedID;
    }
    
    public static void createCapacityConsumption(Pipe provider, Pipe required, PipeAssignmentToPipe pap, Pipe unit) throws ValidationException {
        // The context switch is made before the capacity manager is created and used.
        ConnectivityUtils.swapContexts(true);
        CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
        // The capacity type comes from the first capacity-required entry of the required pipe, so
        // that pipe must have at least one entry.
        CapacityType capacityType = required.getCapacityRequired().iterator().next().getCapacityType();
        capMgr.createCapacityConsumption(provider, required, capacityType, pap, unit);
        // Errors are detected through the feedback provider after the call rather than through an
        // exception, and are then reported as pipe.capacityConsumptionCreateError.
        if (FeedbackProviderImpl.hasErrors()) {
            log.validationException("pipe.capacityConsumptionCreateError", new IllegalArgumentException(), new Object[] {});
        }
    }
    
    /**
     * Makes the configuration version the current business interaction context, unless it already
     * is the one in the user environment (compared by reference).
     */
    public static void switchBI(PipeConfigurationVersion pcv) throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        if (currentBI != pcv) {
            currentBI = pcv;
            biMgr.switchContext(pcv, null);
        }
    }

    /**
     * A pipe is treated as a cable pair when its parent pipe passes isCable. Null, deleted and gap
     * pipes, and pipes without a parent relationship, give false.
     */
    public static boolean isCablePair(Pipe pipe) {
        boolean cablePair = false;
        if (pipe == null) {
            return cablePair;
        }
        if (pipe.isDeleted() || pipe.getGapPipe() || (pipe instanceof ConnectivityGap)) {
            return cablePair;
        }
        PipeRel rel = pipe.getParentPipe();
        if (rel != null) {
            Pipe cable = rel.getParentPipe();
            return isCable(cable);
        } else {
            return cablePair;
        }
    }
    
    /**
     * True only for a live, non-gap, non-interconnection pipe that has no capacity provided, no
     * capacity required and no signal termination point, and whose specification has related
     * specifications. For example, a pipe with capacity provided is never a cable, whatever its
     * specification.
     */
    public static boolean isCable(Pipe pipe) {
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        boolean cable = false;
        if (pipe == null) {
            return cable;
        }
        if (pipe.isDeleted() || pipe.getGapPipe() || (pipe instanceof ConnectivityGap) || (pipe instanceof InterConnection)) {
            return cable;
        }
        PipeSpecification cableSpec = pipe.getSpecification();
        
        if (Utils.isEmpty(pipe.getCapacityProvided()) && Utils.isEmpty(pipe.getCapacityRequired()) && signalMgr.getSignalTerminationPoint(pipe) == null) {
            if (cableSpec != null && ! Utils.isEmpty(cableSpec.getRelatedSpecs())) {
                cable = true;
            } else {
                cable = false;
            }
        } else {
            cable = false;
        }
        return cable;
    }
    
    /**
     * The answer depends only on tp. It returns the geographic place of the first place
     * relationship in the set's iteration order, or null when there is none or its place is null.
     */
    public static ConsumableResource getPipeTerminatedToPlace(Pipe trail, Pipe facility, PipeTerminationPoint tp) {
        Set<PlacePipeTerminationPointRel> placeAssignments = new HashSet<PlacePipeTerminationPointRel>();
        placeAssignments = tp.getPlace();
        if (placeAssignments != null && placeAssignments.size() > 0) {
            GeographicPlace place = (placeAssignments.iterator().next()).getGeographicPlace();
            if (place != null) {
                return (ConsumableResource)place;
            }
        }
        return null;
    }
    
    /**
     * Returns the message for the given key in the current user's locale.
     */
    public static String getMessage(String key) {
        return MessageResource.getMessage(key, getLocale(), false, new Object[] {});
    }
    
    /**
     * Returns null when no user environment is set, and getMessage then passes that null locale on
     * to MessageResource.
     */
    private static Locale getLocale() {
        
        UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
        if (userEnvironment == null) {
            return null;
        }
        return userEnvironment.getLocale();
    }
    
    /**
     * Keeps each item whose assignment is still live. The assignment is taken from the item's own
     * target when it has no children, otherwise from its first child's target. A target that is a
     * PipeAssignmentToPipe in any state other than PENDING_UNASSIGN or UNASSIGNED keeps the item.
     * Items whose target is null or of another type are dropped. For example, a facility item
     * whose first channel is PENDING_UNASSIGN is removed.
     */
    public static List<PipeConfigurationItem> filterUnassignedItems(List<PipeConfigurationItem> facilityItems) {
        List<PipeConfigurationItem> returnItems = new ArrayList<PipeConfigurationItem>();
        if (!Utils.isEmpty(facilityItems)) {
            for (PipeConfigurationItem item : facilityItems) {
                Persistent ps = null;
                if (Utils.isEmpty(item.getChildConfigItems())) {
                    ps = item.getToEntity();
                } else {
                    ps = item.getChildConfigItems().get(0).getToEntity();
                }
                if (ps != null && ps instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                    if (patp.getAdminState() != AssignmentState.PENDING_UNASSIGN && patp.getAdminState() != AssignmentState.UNASSIGNED) {
                        returnItems.add(item);
                    }
                }
            }
        }
        return returnItems;
    }

    /**
     * Deletes, with one native statement, the consumption row and every row whose masterversion
     * equals its entity id. Null input is ignored. Failures are logged, not thrown.
     */
    public static void deletePipeCapacityConsumption(PipeCapacityConsumption cons) {
        if (cons == null) {
            return;
        }
        Finder finder = PersistenceHelper.makeFinder();
        try{
            String sql = "delete from PipeCapacityConsumption where entityid= " + cons.getEntityId() + " or masterversion= " + cons.getEntityId();
            finder.executeUpdateNativeSQL(sql);
        } catch (Exception e) { 
            log.error("", e, new Object[] {});
        } finally {
            if (finder != null) {
                finder.close();
            }
         }
    }
    
    /**
     * True as soon as one live, non-gap pipe attached to any of the CTP's pipe termination points
     * fails checkAvailability. Deleted relationships and relationships without a pipe are skipped.
     * A CTP with no pipe termination points gives false.
     */
    public static boolean isCTPConsumedInBI(ConnectionTerminationPoint ctp) throws ValidationException {
        boolean isConsumed = false;
        Set<PipeTerminationPoint> pipeTPs = ctp.getPipeTerminationPoints();
        if (! Utils.isEmpty(pipeTPs) ) {
            for (PipeTerminationPoint pipeTP : pipeTPs) {
                Set<PipePipeTPRel> rels = pipeTP.getPipes();
                for (PipePipeTPRel rel : rels) {
                    if (rel.isDeleted()) {
                        continue;
                    }
                    if (rel.getPipe() == null) {
                        continue;
                    }
                    if (rel.getPipe().getGapPipe() || (rel.getPipe() instanceof ConnectivityGap)) {
                        continue;
                    }
                    // Not available is treated as consumed.
                    isConsumed = (checkAvailability(rel.getPipe())) ? false : true;
                    if (isConsumed) {
                        break;
                    }
                }
                if (isConsumed) {
                    break;
                }
            }
        }
        return isConsumed;
    }
    
    /**
     * Searches the descendants depth-first: each sub-CTP is checked, then its own sub-CTPs, before
     * the next sibling. The CTP passed in is not itself checked, so a leaf CTP always gives false.
     */
    public static boolean isChildCTPsConsumedInBI(ConnectionTerminationPoint ctp) throws ValidationException {
        boolean isConsumed = false;
        List<ConnectionTerminationPoint> subCTPs = ctp.getSubCTPs();
        if (! Utils.isEmpty(subCTPs) ) {
            for (ConnectionTerminationPoint subCTP: subCTPs) {
                isConsumed = isCTPConsumedInBI(subCTP);
                if (isConsumed) {
                   break;
                }
                isConsumed = isChildCTPsConsumedInBI(subCTP);
                if (isConsumed) {
                    break;
                }
            }
        }
        return isConsumed;
    }

    protected static List<PipeTerminationPoint> getEndPoints(Pipe connectivity) {
        // The value returned by swapContexts(true) decides whether swapContexts(false) is called
        // before returning.
        boolean isSwapped = ConnectivityUtils.swapContexts(true);
        
        if (Utils.checkNull(connectivity)) {
            // A null connectivity is only logged here.
            log.error("connectivity.null", new Object[] {});
        }  
        List<PipeTerminationPoint> tps = new ArrayList<PipeTerminationPoint>();

        List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();
        // Termination points are returned in the order of the pipe's termination-point
        // relationships.
        pipeTPs = connectivity.getPipeTerminationPoints();
        if (pipeTPs != null) {
            for (PipePipeTPRel rel: pipeTPs) {
                PipeTerminationPoint tp = rel.getPipeTerminationPoint();
                tps.add(tp);
            }
        }
        
        if (isSwapped) {
            ConnectivityUtils.swapContexts(false);
        }
        return tps;
    }
    
    /**
     * Checks the network-device interfaces being terminated on one end of a connectivity. A
     * facility needs each interface's rate code to match its capacity. A channel needs its
     * capacity to match, and the interface must lie below an interface the parent facility end is
     * terminated on. Multiplexed connectivities and termination points without a connectivity are
     * skipped.
     */
    public static void validatePipeTerminationOnNetworkDevice(PipeTerminationPoint endPoint, Collection<? extends ConsumableResource> resources) throws ValidationException {
        Pipe connectivity = ConnectivityUtils.getPipe(endPoint);
        if (connectivity == null || (connectivity instanceof MultiplexedConnectivity)) {
            // Nothing to validate without a connectivity or for a multiplexed connectivity.
            return;
        }
        SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
        boolean isFacility = false;
        boolean isChannel = false;
        SignalTerminationPoint stp = stpMgr.getSignalTerminationPoint(connectivity);
        // Because && binds tighter than ||, a pipe without a signal termination point is neither
        // kind. A channel has a signal termination point and no capacity required or provided. A
        // facility has a signal termination point and some capacity.
        if (Utils.isEmpty(connectivity.getCapacityRequired()) && Utils.isEmpty(connectivity.getCapacityProvided()) || stp == null) {
            if (stp != null) {
                isChannel = true;
            }
        } else {
            isFacility = true;
        }
        if (isFacility || isChannel) {
            if (!Utils.isEmpty(resources)) {
                List<DeviceInterface> dis = new ArrayList<DeviceInterface>();
                for (ConsumableResource resource : resources) {
                    if (resource instanceof DeviceInterface) {
                        DeviceInterface di = (DeviceInterface)resource;
                        LogicalDevice ld = di.getParentLogicalDevice();
                        // Only interfaces that have a rate code and whose parent logical device
                        // has a property location are validated. All others in the collection are
                        // ignored.
                        if (di.getRateCode() != null && ld.getPropertyLocation() != null) {
                            dis.add(di);
                        }
                    }
                }
                if (!Utils.isEmpty(dis)) {
                    CapacityManager capManager = PersistenceHelper.makeCapacityManager();
                    for (DeviceInterface di : dis) {
                        RateCode rc = di.getRateCode();
                        if (isFacility) {
                            // Capacity required is preferred over capacity provided, and in each
                            // case only the first entry is used.
                            if (! Utils.isEmpty(connectivity.getCapacityRequired())) {
                                PipeCapacityRequired capReq = connectivity.getCapacityRequired().iterator().next();
                                // A mismatch needs both tests to fail: the capacity manager's
                                // exact unit comparison and the tolerance in compareCapacities.
                                // For example, a rate of 2048 against a requirement of 2000 in the
                                // same unit differs by about 2.34 percent. That is within the
                                // default tolerance of 4, so it passes.
                                if ((capManager.compareUnitAmounts(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), capReq.getTotalCapacityRequired(), capReq.getUnitOfMeasure()) != 0) && !compareCapacities(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), capReq.getTotalCapacityRequired(), capReq.getUnitOfMeasure())) {
                                    log.validationException("connectivity.capacityNotMatched", new IllegalArgumentException(), new Object[] {connectivity.getDisplayInfo(), di.getDisplayInfo(), rc.getName()});
                                }
                            } else if (! Utils.isEmpty(connectivity.getCapacityProvided())) {
                                PipeCapacityProvided capProv = connectivity.getCapacityProvided().iterator().next();
                                if ((capManager.compareUnitAmounts(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), capProv.getTotalAmountProvided(), capProv.getUnitOfMeasure()) != 0) && !compareCapacities(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), capProv.getTotalAmountProvided(), capProv.getUnitOfMeasure())) {
                                    log.validationException("connectivity.capacityNotMatched", new IllegalArgumentException(), new Object[] {connectivity.getDisplayInfo(), di.getDisplayInfo(), rc.getName()});
                                }
                            }
                        } else {
                            // Channel capacity must match the rate code capacity.
                            if ((capManager.compareUnitAmounts(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), ((ConnectionTerminationPoint)stp).getCapacityUnitAmount(), ((ConnectionTerminationPoint) stp).getCapacityUnitOfMeasure()) != 0) && !compareCapacities(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), ((ConnectionTerminationPoint) stp).getCapacityUnitAmount(), ((ConnectionTerminationPoint) stp).getCapacityUnitOfMeasure())) {
                                log.validationException("connectivity.capacityNotMatched", new IllegalArgumentException(), new Object[] {connectivity.getDisplayInfo(), di.getDisplayInfo(), rc.getName()});
                            } else {
                                // The hierarchy is only checked after the capacity matched,
                                // because the capacity error is reported first.
                                boolean foundDIInHierarchy = validateAgainstDIHierarchy(endPoint, di);
                                if (!foundDIInHierarchy) {
                                    // The device interface is not below the interfaces the facility is terminated on.
                                    log.validationException("connectivity.wrongDeviceHierarchy", new IllegalArgumentException(), new Object[]{di.getDisplayInfo()});
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Checks whether the rate code capacity matches the pipe capacity, allowing the
     * configured percentage of variation.
     */
    private static boolean compareCapacities(BigDecimal rcUnitAmt, UnitOfMeasure rcUom, BigDecimal pipeUnitAmt, UnitOfMeasure pipeUom) throws ValidationException{
        // The rate code amount is converted into the pipe's unit when the two conversion factors
        // differ. The variation is then the difference as a percentage of the larger amount,
        // computed to 16 significant digits. For example, rc 96 against pipe 100 gives 4, which is
        // within the default of 4, while rc 100 against pipe 95 gives 5 and fails.
        boolean isCapacitiesEqual = false;
        
        CapacityManager capManager = PersistenceHelper.makeCapacityManager();
        
        if (rcUom.getConversionFactor() != pipeUom.getConversionFactor()) {
            rcUnitAmt = capManager.convertUnitAmountToNewUOM(rcUnitAmt, rcUom, pipeUom);
        }    

        if (compareAmounts(rcUnitAmt,pipeUnitAmt) == 0){
            isCapacitiesEqual = true;
        } else {
            BigDecimal variation = null;
            if (compareAmounts(rcUnitAmt,pipeUnitAmt) > 0) {
                BigDecimal tempAmount = rcUnitAmt;
                variation = (rcUnitAmt.subtract(pipeUnitAmt)).divide(tempAmount,MathContext.DECIMAL64).multiply(new BigDecimal(100));
            } else {
                BigDecimal tempAmount = pipeUnitAmt;
                variation = (pipeUnitAmt.subtract(rcUnitAmt)).divide(tempAmount,MathContext.DECIMAL64).multiply(new BigDecimal(100));
            }
            // The tolerance comes from the connectivity.capacityVariant system property, read as a
            // whole number of percent with a default of 4. A variation exactly equal to it is
            // still accepted.
            BigDecimal configuredVariation = new BigDecimal(SystemConfig.getInstance().getIntProperty("connectivity.capacityVariant", 4)) ;
            if (compareAmounts(variation,configuredVariation) <= 0){
                isCapacitiesEqual = true;
            }
        }
        return isCapacitiesEqual;
    }    

    /**
     * Walks the facility side: the channel end's mapped parent termination point, then the
     * interfaces terminated to it in ASSIGNED or PENDING_ASSIGN. Only interfaces on a device with
     * a property location are searched. The search is level by level through their sub-interfaces.
     * Only descendants are compared, so di equal to a facility interface itself is not found.
     */
    private static boolean validateAgainstDIHierarchy(PipeTerminationPoint channelTP, DeviceInterface di) throws ValidationException {
        boolean foundDI = false;
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        PipeTerminationPoint facilityTP = pipeMgr.getMappedParentTerminationPoint(channelTP);
        List<DeviceInterface> facilityDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(facilityTP, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if(!Utils.isEmpty(facilityDIs)) {
            for (DeviceInterface facilityDI: facilityDIs) {
                if (facilityDI.getParentLogicalDevice().getPropertyLocation() != null) {
                    List<DeviceInterface> subDIs = facilityDI.getSubInterfaces();
                    while (! Utils.isEmpty(subDIs)) {
                        if (subDIs.contains(di)) {
                            foundDI = true;
                            break;
                        }
                        // Replaces the current level with all sub-interfaces of its members. The
                        // loop ends when a level is empty.
                        subDIs = getSubDeviceInterfaces(subDIs);
                    }
                    if (foundDI) {
                        break;
                    }
                }
            }
        }
        return foundDI;
    }
    
    /**
     * Flattens the next level of the interface tree: the sub-interfaces of every given interface,
     * concatenated in list order.
     */
    private static List<DeviceInterface> getSubDeviceInterfaces(List<DeviceInterface> dis) {
        List<DeviceInterface> subDIs = new ArrayList<DeviceInterface>();
        for (DeviceInterface di : dis) {
            List<DeviceInterface> subInterfaces = di.getSubInterfaces();
            if (! Utils.isEmpty(subInterfaces)) {
                subDIs.addAll(subInterfaces);
            }
        }    
        return subDIs;
    }
    
    /**
     * Refuses to unterminate a network-device interface from a pipe that is helping to carry a TDM
     * facility. The rules differ from validatePipeTerminationOnNetworkDevice. Here a facility is a
     * pipe with capacity provided and a signal termination point. Any other pipe with a signal
     * termination point is a channel, and interfaces need no rate code.
     */
    public static void validatePipeUnterminationOnNetworkDevice(PipeTerminationPoint endPoint, Collection<? extends ConsumableResource> resources) throws ValidationException {
        SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
        Pipe connectivity = ConnectivityUtils.getPipe(endPoint);
        boolean isFacility = false;
        boolean isChannel = false;
        SignalTerminationPoint stp = stpMgr.getSignalTerminationPoint(connectivity);
        if (! Utils.isEmpty(connectivity.getCapacityProvided()) && stp != null) {
            isFacility = true;
        } else if (stp != null) {
            isChannel = true;
        }
        if (isFacility || isChannel) {
            if (! Utils.isEmpty(resources)) {
                List<DeviceInterface> networkDIs = new ArrayList<DeviceInterface>();
                for (ConsumableResource resource : resources) {
                    if (resource instanceof DeviceInterface) {
                        DeviceInterface di = (DeviceInterface)resource;
                        LogicalDevice ld = di.getParentLogicalDevice();
                        if (ld.getPropertyLocation() != null) {
                            networkDIs.add(di);
                        }
                    }
                }
                if (! Utils.isEmpty(networkDIs)) {
                    //Check whether pipe was enabling any TDMTrails or not.
                    boolean foundTDMTrail = false;
                    
                    if (isFacility) {
                        // A facility is found to enable a TDM trail in two ways. One is a direct
                        // trail relationship whose trail is a TDMFacility. The other, checked only
                        // when none is found, is a configuration item that targets the facility
                        // inside a TDMFacility's configuration.
                        List<TrailPipeRel> trails = connectivity.getTrails();
                        if (! Utils.isEmpty(trails)) {
                            for (TrailPipeRel trailPipeRel : trails) {
                                if (trailPipeRel.getTrail() instanceof TDMFacility) {
                                    foundTDMTrail = true;
                                    break;
                                }
                            }
                        }
                        
                        if (!foundTDMTrail) {
                            List<PipeConfigurationItem> facilityConfigItems = findEnablingFacilityItems(connectivity);
                            if (!Utils.isEmpty(facilityConfigItems)) {
                                for (PipeConfigurationItem facilityConfigItem : facilityConfigItems) {
                                    if (facilityConfigItem.getConfiguration().getPipe() instanceof TDMFacility) {
                                        foundTDMTrail = true;
                                        break;
                                    }
                                }
                            }
                        }
                        
                    } else {
                        // A channel enables a TDM trail when one of its live pipe-to-pipe
                        // consumers in the default three states is a TDMFacility.
                        List<PipeConsumer> pipeConsumers = getActiveConsumers(connectivity, null);
                        if (!Utils.isEmpty(pipeConsumers)) {
                            for (PipeConsumer pipeConsumer : pipeConsumers) {
                                if (pipeConsumer.getPipe() instanceof TDMFacility) {
                                    foundTDMTrail = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (foundTDMTrail) {
                        log.validationException("connectivity.enablingTDMTrail", new IllegalArgumentException(),new Object[] { connectivity.getDisplayInfo() });
                    }
                }
                
            }
        }
    }
    
    /**
     * Finds every pipe configuration item whose toEntityRef equals the facility's entity id,
     * through a parameterised JPQL filter. Errors are printed and an empty or partial list is
     * returned.
     */
    private static List<PipeConfigurationItem> findEnablingFacilityItems(Pipe facility) {
        List<PipeConfigurationItem> result = new ArrayList<PipeConfigurationItem>();
        
        Finder finder = null;
        try {
            List<String> params = new ArrayList<String>();
            List<Object> parmValues = new ArrayList<Object>();
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(PipeConfigurationItem.class);
            StringBuilder filterStr = new StringBuilder("o.toEntityRef = :toEntity");
            params.add("toEntity");
            parmValues.add(facility.getEntityId());
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), parmValues.toArray(new Object[parmValues.size()]));
            Collection<PipeConfigurationItem> pipeConfigItems = finder.findMatches();
            result.addAll(pipeConfigItems);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }
    
    /**
     * To validate whether aEndPoint and zEndPoint Pipe terminated or not
     */
    public static boolean isPipeTerminatedOnNetworkDevice(Pipe facilityPipe) throws ValidationException {
        boolean isPipeTerminationsOnNetworkDevice = false;
        
        // Assumes at least two termination-point relationships, taking index 0 as the A end and
        // index 1 as the Z end. Both ends must resolve to a terminated network interface for the
        // result to be true.
        PipeTerminationPoint aEndPoint = facilityPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        DeviceInterface aSideDI = getTerminatedNetworkDI(aEndPoint);
        
        PipeTerminationPoint zEndPoint = facilityPipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
        DeviceInterface zSideDI = getTerminatedNetworkDI(zEndPoint);   
        
        if (aSideDI != null && zSideDI != null) {
            isPipeTerminationsOnNetworkDevice = true;
        }
        
        return isPipeTerminationsOnNetworkDevice;
    }

    /**
     * Get terminated Network DI if any  
     *
     */
    public static DeviceInterface getTerminatedNetworkDI(PipeTerminationPoint endPoint) throws ValidationException{
        // Returns the first interface terminated to the end point in the ASSIGNED state that has a
        // rate code and a parent logical device with a property location. A null end point, or no
        // such interface, gives null.
        DeviceInterface returnDI = null;
        if (endPoint != null) {
            List<DeviceInterface> dis = ConnectivityUtils.getTerminatedToDeviceInterfaces(endPoint, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(dis)) {
                for (DeviceInterface di : dis) {
                    if (di.getRateCode() != null) {
                        LogicalDevice ld = di.getParentLogicalDevice();
                        if (ld != null && ld.getPropertyLocation() != null) {
                            returnDI = di;
                            break;
                        }
                    }
                }
            }
        }
        return returnDI;
    }
    
    /**
     * Looks for quantity matching channels on a multiplexed facility. Rate codes are tried in the
     * order TechnologyHelper returns them, and the first one that yields any channels wins. The
     * result is null, not an empty list, when the amount or unit is null, the facility is not
     * multiplexed, or no rate code finds channels.
     */
    public static List<Pipe> findTDMChannels(Pipe facility, BigDecimal requiredUnitAmount, UnitOfMeasure uom, int quantity) throws ValidationException {
        List<Pipe> channelList = null;
        if (requiredUnitAmount != null && uom != null) {
            if (facility instanceof MultiplexedConnectivity) {
                List<RateCode> rateCodes = TechnologyHelper.findRateCodes(requiredUnitAmount, uom, null);
                if (! Utils.isEmpty(rateCodes)) {
                    for (RateCode rateCode : rateCodes) {
                        List<MultiplexedChannel> objects = ConnectivityUtils.findMatchingChannels((MultiplexedConnectivity)facility, rateCode, quantity, null);
                        
                        if (! Utils.isEmpty(objects)) {
                            channelList = new ArrayList<Pipe>(objects.size());
                            for (MultiplexedChannel object : objects) {
                                channelList.add((Pipe)object);
                            }
                            break;
                        }
                    }
                } else {
                    // No rate code for the requested amount is reported as
                    // connectivity.rateCodeNotFound. The message argument is the amount followed
                    // directly by the unit id.
                    log.validationException("connectivity.rateCodeNotFound", new IllegalArgumentException(), new Object[] { requiredUnitAmount + uom.getId() });
                }
            }
        }
        return channelList;
    }
    
    /**
     * Only the first pipe termination point of the CTP is examined. Among its live, non-gap pipes,
     * the last one in the set's iteration order is returned, because the loop does not break. The
     * result is null when there are none.
     */
    public static Pipe getChannelForCTP(ConnectionTerminationPoint ctp) {
        Pipe channel = null;
        Set<PipeTerminationPoint> pipeTPs = ctp.getPipeTerminationPoints();
        if (Utils.isEmpty(pipeTPs)) {
            return channel;
        }
        PipeTerminationPoint pipeTP = pipeTPs.iterator().next();
        Set<PipePipeTPRel> rels = pipeTP.getPipes();
        for (PipePipeTPRel rel : rels) {
            if (! rel.isDeleted() && rel.getPipe() != null && ! rel.getPipe().getGapPipe() && !(rel.getPipe() instanceof ConnectivityGap)) {
                Pipe channelPipe = rel.getPipe();
                channel = channelPipe;
            }
        }
        return channel;
    }
    
    /**
     * To validate whether both the Pipe TPs are terminated or connected on NetworkLocation or not
     */
    public static boolean isPipeTerminatedOnNetworkLocation(Pipe facilityPipe) throws ValidationException {
        
        PipeTerminationPoint aEndPoint = facilityPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();     
        PipeTerminationPoint zEndPoint = facilityPipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
    
        // Both ends must sit on interfaces at a network location. If they do not, both ends must
        // instead have a logical-device termination in ASSIGNED or PENDING_ASSIGN. For example, an
        // A end on a network-location interface with a Z end having only a logical-device
        // assignment gives false.
        if (isPTPAtNetworkLocation(aEndPoint) && isPTPAtNetworkLocation(zEndPoint)) {
            return true;
        }

        // Check terminated to LD
        List<Assignment> assignmentList = ConnectivityUtils.getTPAssignments(aEndPoint, LogicalDevice.class, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        List<Assignment> assignmentListZ = ConnectivityUtils.getTPAssignments(zEndPoint, LogicalDevice.class, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        
        boolean aSideTerminatedToLD = false;
        boolean zSideTerminatedToLD = false;
        
        if (assignmentList != null && assignmentList.size() > 0) {
            for (Assignment assignment: assignmentList) {
                if (assignment instanceof LogicalDeviceAssignmentToPipeTerminationPoint) {
                    aSideTerminatedToLD = true;
                    break;
                }
            }
        }
        
        if (assignmentListZ != null && assignmentListZ.size() > 0) {
            for (Assignment assignment: assignmentListZ) {
                if (assignment instanceof LogicalDeviceAssignmentToPipeTerminationPoint) {
                    zSideTerminatedToLD = true;
                    break;
                }
            }
        }
        
        if (aSideTerminatedToLD && zSideTerminatedToLD) {
            return true;
        }
        
        return false;
    }

    /**
     * @return true if PTP is terminated on Network Location
     */
    private static boolean isPTPAtNetworkLocation(PipeTerminationPoint ptp) throws ValidationException {
        if (ptp != null) {
            List<DeviceInterface> dis = ConnectivityUtils.getTerminatedToDeviceInterfaces(ptp, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(dis)) {
                for (DeviceInterface di : dis) {
                    if (di.getParentLogicalDevice()!= null && di.getParentLogicalDevice().getPropertyLocation() != null) {
                        if (di.getParentLogicalDevice().getPropertyLocation().isNetworkLocation()) {
                                return true;
                        }
                    }
                }
            } 
        }
        return false;
    }
    
    /**
     * Returns false as soon as one of the interfaces has a virtual termination to a pipe
     * termination point, and true otherwise, including for an empty list. Exceptions other than
     * validation errors are logged at debug level and also lead to true.
     */
    public static boolean isDIVirtuallyTerminated(List<DeviceInterface> dis) {
        try {
            for (DeviceInterface di : dis) {
                List<Assignment> diAssignments = ConnectivityUtils.getEndPointAssignments(null, di, null);
                for (Assignment diAssignment : diAssignments) {
                    if (diAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                        DeviceInterfaceAssignmentToPipeTerminationPoint dipAssignment = (DeviceInterfaceAssignmentToPipeTerminationPoint) diAssignment;
                        if (dipAssignment.getIsVirtualTermination()) {
                            // Whether log.validationException throws or returns, this case ends
                            // with false: the throw is caught at the ValidationException handler,
                            // which also returns false.
                            log.validationException("connectivity.virtualTerminationRemoveError", new IllegalArgumentException(), new Object[] { di.getId() }); 
                            return false;
                        }
                    }
                }
            }   
        }catch(ValidationException ve) {
            return false;
        }catch(Exception e) {
            log.debug("", new Object[] { e.getMessage() }); 
        }
        
        return true;
    }
}
