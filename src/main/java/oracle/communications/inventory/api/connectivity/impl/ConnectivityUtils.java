/*
 * Static helpers for connectivity (pipe) inventory work. They find which device interfaces,
 * physical ports or other resources terminate a pipe termination point by building an
 * AssignmentSearchCrteria (resource class, consumer or resource, optional admin states) and
 * calling findAssignment. They decide whether two termination points on a trail are joined by an
 * existing or new interconnection or by a connectivity gap. They also read end points, channels
 * and the configuration-item tree of design versions (root, transport path, segment item, child
 * item whose to-entity is a PipeAssignmentToPipe), and run native SQL or JPQL lookups through a
 * Finder that is closed in a finally block. Many readers first call swapContexts(true), which
 * switches from a PipeConfigurationVersion context to the secondary business interaction, and undo
 * that only if it returned true; others capture the primary and secondary interactions and restore
 * both in finally.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;

/**
 * Every member is static except getInterconnectionsTerminatedAtDevice, which needs an instance;
 * the only state is the logger and the string constants below.
 */
public class ConnectivityUtils {

    private static final Log log = LogFactory.getLog(ConnectivityUtils.class);

    /**
     * Map key used by getCTPsToBeProcessedForChannelCreation for connection termination points
     * that have no channel pipe yet and so need one created.
     */
    public static final String CHANNELS_TO_BE_CREATED = "create_channels";

    /**
     * Map key used by getCTPsToBeProcessedForChannelCreation for connection termination points
     * whose mapping mode was changed in the current session to NOT_CONFIGURED_FOR_USE.
     */
    public static final String CHANNELS_TO_BE_UPDATED = "update_channels";

    /**
     * Native SQL giving the highest unit among the child pipes linked to a parent through piperel;
     * the single positional parameter is the parent's entity id. With no children, MAX still
     * returns one row holding null, which getNextUnitNumber treats as zero.
     */
    private static final String MAX_UNIT_SQL = "SELECT MAX(unit)\n" +
            "FROM pipe p,\n" + "  piperel c\n" +
            "WHERE c.parentpipe=?\n" + "AND c.childpipe   =p.entityid";

    /**
     * Native SQL counting a parent's child pipes in one admin state and one object state;
     * parameter 1 is the parent entity id, 2 the admin state and 3 the object state, which
     * getCurrentChannelCount binds to INSTALLED and ACTIVE.
     */
    private static final String CHANNEL_COUNT_SQL =
        "SELECT COUNT(*)\n" + "FROM pipe p,\n" + "  piperel c\n" +
        "WHERE c.parentpipe=?\n" + "AND c.childpipe   =p.entityid\n" +

        "AND p.adminstate  =?\n" + "AND p.objectstate =?";

    /**
     * Builds a new ASSIGN item of type ITEM in pcv, named and labelled itemName and parented to
     * pcv's first configuration item, which is taken as the root. The business interaction context
     * is switched to pcv and is not switched back here, so a caller that needs its earlier context
     * must restore it. Any exception is logged and swallowed: the result is null if the failure
     * came before the item was made, otherwise an item with only some fields set.
     */
    static PipeConfigurationItem createGroupItem(PipeConfigurationVersion pcv,
                                                 String itemName) throws ValidationException {

        PipeConfigurationItem newTransportItem = null;
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

        try {

            // The context switch comes first so that pcv's items are read and the new item is made
            // inside pcv's interaction.
            biMgr.switchContext(pcv, null);

            // Index 0 requires pcv to hold at least one configuration item; with none, get throws,
            // the catch logs it and null is returned.
            PipeConfigurationItem topItem =
                pcv.getConfigItems().get(0);
            BaseConfigurationManager configurationManager =
                PersistenceHelper.makeConfigurationManager(pcv.getClass());
            newTransportItem =
                    (PipeConfigurationItem)configurationManager.makeConfigurationItem(pcv.getConfigurable());
            newTransportItem.setConfiguration(pcv);
            newTransportItem.setBusinessInteraction(pcv);
            newTransportItem.setParentConfigItem(topItem);

            newTransportItem.setName(itemName);
            newTransportItem.setLabel(itemName);
            newTransportItem.setConfigAction(ConfigurationItemAction.ASSIGN);
            newTransportItem.setConfigType(ConfigurationType.ITEM);

        } catch (Exception e) {

            // Failures are logged with an empty message and never rethrown, so callers must check
            // the returned item for null.
            log.error("", e);
        }
        return newTransportItem;
    }

    /**
     * Same as createGroupItem with the item name fixed to Transport.
     */
    static PipeConfigurationItem createTransportGroupItem(PipeConfigurationVersion pcv) throws ValidationException {

        return createGroupItem(pcv, "Transport");
    }

    /**
     * Searches assignments whose consumer is ptp and whose resource class is DeviceInterface, and
     * returns the interface of the first one that is a
     * DeviceInterfaceAssignmentToPipeTerminationPoint in PENDING_ASSIGN or ASSIGNED. Assignments
     * in any other state, such as PENDING_UNASSIGN, are skipped, and which match counts as first
     * follows the order findAssignment returns. A null ptp, or no matching assignment, gives null.
     */
    public static DeviceInterface getTerminatedToDeviceInterface(PipeTerminationPoint ptp) throws ValidationException {
        if (ptp == null) {
            return null;
        }
        DeviceInterface di = null;
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setConsumer(ptp);
        Collection<Assignment> deviceAssignments = aMgr.findAssignment(assignmentSearchCritieria);
        if (deviceAssignments != null && deviceAssignments.size() > 0) {
            for (Assignment diAssignment: deviceAssignments) {
                if (diAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
                    (AssignmentState.PENDING_ASSIGN.equals(diAssignment.getAdminState()) ||
                     AssignmentState.ASSIGNED.equals(diAssignment.getAdminState()))) {
                    return ((DeviceInterfaceAssignmentToPipeTerminationPoint)diAssignment).getDeviceInterface();
                }
            }
        }
        return di;
    }

    /**
     * Port counterpart of getTerminatedToDeviceInterface: the resource class is PhysicalPort and
     * only PhysicalPortAssignmentToPipeTerminationPoint in PENDING_ASSIGN or ASSIGNED is accepted.
     * It returns the first matching port, or null for a null ptp or no match.
     */
    public static PhysicalPort getTerminatedToPhysicalPort(PipeTerminationPoint ptp) throws ValidationException {
        if (ptp == null) {
            return null;
        }
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(PhysicalPort.class);
        assignmentSearchCritieria.setConsumer(ptp);
        Collection<Assignment> portAssignments = aMgr.findAssignment(assignmentSearchCritieria);
        if (portAssignments != null && portAssignments.size() > 0) {
            for (Assignment ppAssignment: portAssignments) {
                if (ppAssignment instanceof PhysicalPortAssignmentToPipeTerminationPoint &&
                    (AssignmentState.PENDING_ASSIGN.equals(ppAssignment.getAdminState()) ||
                     AssignmentState.ASSIGNED.equals(ppAssignment.getAdminState()))) {
                    return ((PhysicalPortAssignmentToPipeTerminationPoint)ppAssignment).getPhysicalPort();
                }
            }
        }
        return null;
    }

    /**
     * Chooses what links fromPTP to toPTP inside trail: a connectivity gap, an existing
     * interconnection, a new trail-bound physical jumper, or a new trail-bound cross-connect.
     * Device interface terminations are tried first and direct physical port terminations second,
     * and a gap is the fallback whenever no interconnection can be found or made. The interaction
     * current on entry is captured so that the finally block can restore it after any branch,
     * including the one that creates a cross-connect with no interaction active.
     */
    public static Connectivity createGapOrInterConnection(Pipe trail, PipeTerminationPoint fromPTP,
                                                          PipeTerminationPoint toPTP) throws ValidationException {

        BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        try {

            // A null trail is reported through the validation logger under
            // connectivity.trailIsNull.
            if (trail == null) {
                log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
            }

            // A gap is forced when either end's pipe passes isPacketPipe, meaning it has no signal
            // termination point, no providing children and no parent. In that case no interface or
            // port lookup is made.
            boolean createGap = false;
            if (isPacketPipe(getPipe(fromPTP))) {
                createGap = true;
            } else if (isPacketPipe(getPipe(toPTP))) {
                createGap = true;
            }

            ConnectivityManagerImpl connManager = new ConnectivityManagerImpl();

            if (createGap) {

                // Packet ends are never joined by an interconnection; the connectivity manager
                // creates a gap between the two termination points on the trail.
                return connManager.createConnectivityGap(trail, fromPTP, toPTP);
            }
            DeviceInterface diFrom = getTerminatedToDeviceInterface(fromPTP);
            DeviceInterface diTo = getTerminatedToDeviceInterface(toPTP);
            InterConnection interConn = null;
            PhysicalPort ppFrom = null;
            PhysicalPort ppTo = null;
            boolean isPTPsonPP = false;
            // Both ends must be on device interfaces whose rate codes are the same object and
            // whose parent logical devices are the same object (compared with ==). If either test
            // fails, interConn stays null, ppFrom and ppTo stay null, and the code below therefore
            // returns a gap.
            if (diFrom != null && diTo != null) {
                if (diFrom.getRateCode() == diTo.getRateCode() &&
                    diFrom.getParentLogicalDevice() == diTo.getParentLogicalDevice()) {
                    // For root-level interfaces, an existing interconnection is reused; failing
                    // that, a TRAIL_BOUND physical jumper is created only when the connectivity
                    // manager reports the same network location; failing both, the result is a
                    // gap.
                    if (DeviceUtils.isRootLevelDeviceInterface(diFrom) &&
                        DeviceUtils.isRootLevelDeviceInterface(diTo)) {

                        interConn = connManager.findInterConnection(diFrom, diTo);
                        if (interConn == null && connManager.isNetworkLocationSame(diFrom.getParentLogicalDevice(),
                                                                                   diTo.getParentLogicalDevice())) {

                            interConn =
                                    connManager.createPhysicalJumper(diFrom, diTo, InterConnectionLifeCycleBinding.TRAIL_BOUND);
                        }

                        if (interConn == null) {
                            return connManager.createConnectivityGap(trail, fromPTP, toPTP);
                        }

                    } else {

                        // Non-root interfaces reuse an existing interconnection, or else get a new
                        // trail-bound cross-connect.
                        interConn = connManager.findInterConnection(diFrom, diTo);
                        if (interConn != null) {
                            // A TRAIL_BOUND interconnection may serve only the trail that holds
                            // it, so the trail is compared with the consumer of its current
                            // assignment.
                            if (interConn.getLifeCycleBinding() ==
                                InterConnectionLifeCycleBinding.TRAIL_BOUND) {

                                //Make sure that the same trail is requesting the InterConnection
                                if (interConn.getCurrentAssignment() != null &&
                                    !interConn.getCurrentAssignment().
                                    getConsumer().equals(trail)) {
                                    // Reported when the trail-bound interconnection is already
                                    // consumed by a different trail; an interconnection with no
                                    // current assignment passes the check.
                                    log.validationException("connectivity.trailBoundAlreadyExists",
                                                            new IllegalArgumentException());
                                }
                            }
                        } else {
                            //Create IC outside of BI context
                            switchContext(null);
                            // The cross-connect is created while no interaction is active, and the
                            // next statement switches back to the interaction captured on entry.
                            // If creation throws, the finally block performs the restore instead.
                            interConn =
                                    connManager.createTrailBoundCrossConnect(diFrom,
                                                                             diTo);
                            switchContext(currentBI);
                        }
                    }
                }
            } else { //If DI not there, check if termination is directly on Ports
                // Reached only when either end lacks an active device interface termination. Both
                // ends are then checked for direct physical port terminations, and only when both
                // have one is an existing interconnection between the two ports looked up;
                // isPTPsonPP records that both ends are on ports.
                ppFrom = getTerminatedToPhysicalPort(fromPTP);
                ppTo = getTerminatedToPhysicalPort(toPTP);
                if (ppFrom != null && ppTo != null) {
                    isPTPsonPP = true;
                    interConn =
                            connManager.findInterConnection(ppFrom, ppTo);
                }

            }
            // Any interconnection found or created above is returned as is; everything below
            // decides between a new jumper and a gap.
            if (interConn != null) {
                return interConn;
            }
            //Else create a jumper or a gap
            log.debug("","----ELSE BLOCK TO CONFIRM JUMPER/GAP CREATION----");
            // Set when both ports share a physical device or share equipment. A jumper is never
            // created between two ports on the same device or equipment; those ends get a gap.
            boolean areDevicesSame = false; //Technically, we cannot have same device and different equipments.

            Equipment ppFromEq = (ppFrom != null) ? ppFrom.getEquipment() : null;
            PhysicalDevice ppFromPh = (ppFrom != null) ? ppFrom.getPhysicalDevice() : null;
            Equipment ppToEq = (ppTo != null) ? ppTo.getEquipment() : null;
            PhysicalDevice ppToPh = (ppTo != null) ? ppTo.getPhysicalDevice() : null;

            if (ppFromPh != null && ppToPh != null && ppFromPh.equals(ppToPh)) {
                areDevicesSame = true;
            }
            if (ppFromEq != null && ppToEq != null && ppFromEq.equals(ppToEq)) {
                areDevicesSame = true;
            }
            log.debug("","---areDevicesSame---" + areDevicesSame);
            // A jumper needs three things: both ends on ports, different devices and equipment,
            // and the same network location according to the connectivity manager. For example,
            // ports on two shelves at one location get a TRAIL_BOUND jumper, while two ports on
            // one card fall through to a gap.
            if (!areDevicesSame && isPTPsonPP &&
                connManager.isSameNetworkLocation(ppFrom, ppTo)) {
                log.debug("","---jumper will be created between---" + ppFrom + " and " + ppTo);
                return connManager.createPhysicalJumper(ppFrom, ppTo, InterConnectionLifeCycleBinding.TRAIL_BOUND);
            }

            log.debug("","---Gap will be created between---" + fromPTP + " and " + toPTP);

            // Every case not handled above, including ends terminated on nothing, ends whose
            // interfaces have mismatched rate codes, and ports at different locations, ends in a
            // gap on the trail.
            return connManager.createConnectivityGap(trail, fromPTP, toPTP);
        } finally {
            // Restores the interaction that was current on entry on every exit path, so callers
            // always get their context back even when a branch switched to no interaction.
            switchContext(currentBI);
        }
    }

    /**
     * Returns the termination points that consume the two ends of an interconnection, which is
     * zero to two entries. Device interfaces are used when present; otherwise, for a physical
     * jumper only, its two physical ports are used. An end is skipped when its current assignment
     * is of another type, is PENDING_UNASSIGN or has no consumer. Any other interconnection
     * without interfaces yields an empty list.
     */
    public static List<PipeTerminationPoint> getPipeTerminationsForInterConnection(InterConnection ic) throws ValidationException {
        if (ic == null) {
            log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException());
        }
        List<PipeTerminationPoint> setPTP = new ArrayList<PipeTerminationPoint>();
        PipeTerminationPoint ptp = null;
        Assignment assignment = null;
        Set<DeviceInterface> dis = ic.getDeviceInterfaces();
        // The iterator is advanced twice without checking hasNext, so an interconnection that has
        // interfaces is expected to have at least two; which one comes first depends on the set's
        // iteration order.
        if (dis != null && dis.size()>0) { //Device Interfaces present, not empty list
            Iterator iteratorDI = dis.iterator();
            assignment = ((DeviceInterface)iteratorDI.next()).getCurrentAssignment();
            if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
                assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {

                ptp=((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getPipeTerminationPointConsumer();
                if (ptp != null) {
                    setPTP.add(ptp);
                }
            }
            assignment = ((DeviceInterface)iteratorDI.next()).getCurrentAssignment();
            if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
                assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
                ptp=((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getPipeTerminationPointConsumer();
                if (ptp != null) {
                    setPTP.add(ptp);
                }
            }
        } else { //look for PhysicalPorts here
            // Ports are read through PhysicalJumperPhysicalPortRel; as with interfaces, two
            // relations are read whenever the set is non-empty.
            if (ic instanceof PhysicalJumper) {
                PhysicalJumper pj=(PhysicalJumper)ic;
                if (pj.getPhysicalPorts() != null && pj.getPhysicalPorts().size()>0) {
                    Iterator iteratorPPRel = pj.getPhysicalPorts().iterator();
                    assignment=((PhysicalJumperPhysicalPortRel)iteratorPPRel.next()).getPhysicalPort().getCurrentAssignment();
                    if (assignment != null && assignment instanceof PhysicalPortAssignmentToPipeTerminationPoint &&
                        assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
                        ptp = ((PhysicalPortAssignmentToPipeTerminationPoint)assignment).getPipeTerminationPointConsumer();
                        if (ptp != null) {
                            setPTP.add(ptp);
                        }
                    }
                    assignment=((PhysicalJumperPhysicalPortRel)iteratorPPRel.next()).getPhysicalPort().getCurrentAssignment();
                    if (assignment != null && assignment instanceof PhysicalPortAssignmentToPipeTerminationPoint &&
                        assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
                        ptp = ((PhysicalPortAssignmentToPipeTerminationPoint)assignment).getPipeTerminationPointConsumer();
                        if (ptp != null) {
                            setPTP.add(ptp);
                        }
                    }
                }
            }
        }
        return setPTP;
    }

    /**
     * Reads the signal termination point of mc; when it is a trail termination point, its
     * connection termination points are walked recursively, including sub-CTPs at every depth, and
     * sorted into the create and update lists. The returned map always holds both keys, each with
     * a possibly empty list, even when mc has no trail termination point.
     */
    static Map<String, List<ConnectionTerminationPoint>> getCTPsToBeProcessedForChannelCreation(MultiplexedConnectivity mc) {

        Map<String, List<ConnectionTerminationPoint>> ctpMap = new HashMap();
        PersistenceManager pm = PersistenceHelper.makePersistenceManager();
        List<ConnectionTerminationPoint> ctpsToBeCreated = new ArrayList();
        List<ConnectionTerminationPoint> ctpsToBeUpdated = new ArrayList();

        SignalTerminationPointManager sMgr = PersistenceHelper.makeSignalTerminationPointManager();
        SignalTerminationPoint stp = sMgr.getSignalTerminationPoint(mc);
        TrailTerminationPoint ttp;

        if (stp instanceof TrailTerminationPoint) {
            ttp = (TrailTerminationPoint)stp;
            if (!Utils.isEmpty(ttp.getConnectionTPs())) {
                processCTPs(ttp.getConnectionTPs(), ctpsToBeCreated, ctpsToBeUpdated, pm);
            }
        }
        ctpMap.put(CHANNELS_TO_BE_CREATED, ctpsToBeCreated);
        ctpMap.put(CHANNELS_TO_BE_UPDATED, ctpsToBeUpdated);

        return ctpMap;
    }

    /**
     * Null-tolerant loop that hands each CTP to processCTP with the same output lists and
     * persistence manager.
     */
    private static void processCTPs(List<ConnectionTerminationPoint> ctps, List<ConnectionTerminationPoint> ctpsToBeCreated,
                                    List<ConnectionTerminationPoint> ctpsToBeUpdated, PersistenceManager pm) {

        if (ctps == null) {
            return;
        }
        for (ConnectionTerminationPoint ctp : ctps) {
            processCTP(ctp, ctpsToBeCreated, ctpsToBeUpdated, pm);
        }
    }

    /**
     * Sorts one CTP and then recurses into its sub-CTPs. It goes to the update list when the
     * persistence manager reports its mappingMode field as dirty and the mode is now
     * NOT_CONFIGURED_FOR_USE. It goes to the create list unless it already has a termination point
     * whose pipe relation points to a pipe. The two tests are independent, so one CTP can land in
     * both lists.
     */
    private static void processCTP(ConnectionTerminationPoint ctp, List<ConnectionTerminationPoint> ctpsToBeCreated,
                                   List<ConnectionTerminationPoint> ctpsToBeUpdated, PersistenceManager pm) {

        if (ctp == null) {
            return;
        }
        if (pm.isDirty(ctp, ConnectionTerminationPoint._mappingMode.getFieldName()) &&
            MappingMode.NOT_CONFIGURED_FOR_USE.equals(ctp.getMappingMode())) {
            ctpsToBeUpdated.add(ctp);
        }
        // Only the first termination point and its first pipe relation are checked, and which
        // elements come first depends on each set's iteration order.
        SignalTerminationPoint stp = ctp;
        Set<PipeTerminationPoint> ptps = stp.getPipeTerminationPoints();
        boolean toBeCreated = true;
        if (!Utils.isEmpty(ptps)) {
            PipeTerminationPoint ptp =
                ptps.iterator().next();
            if (ptp != null && !Utils.isEmpty(ptp.getPipes())) {
                PipePipeTPRel rel =
                    ptp.getPipes().iterator().next();
                if (rel != null && rel.getPipe() != null) {
                    toBeCreated = false;
                }
            }
        }
        if (toBeCreated) {
            ctpsToBeCreated.add(ctp);
        }
        if (!Utils.isEmpty(ctp.getSubCTPs())) {
            processCTPs(ctp.getSubCTPs(), ctpsToBeCreated, ctpsToBeUpdated, pm);
        }
    }

    /**
     * Returns the highest child unit plus one. For example, children with units 1, 2 and 5 give 6,
     * and no children, a null MAX row or any failure give 1. Errors are logged and swallowed, and
     * the finder is always closed.
     */
    protected static int getNextUnitNumber(Connectivity conn) {
        int unit = 0;
        Finder finder = null;
        try {

            finder = PersistenceHelper.makeFinder();
            finder.addParameter("1", conn.getEntityId());
            Collection<String> result = finder.findByNativeSQL(MAX_UNIT_SQL);
            // MAX yields exactly one row, so the first element is the whole result; its value
            // arrives as a string and is parsed.
            String value = result.iterator().next();
            if (value != null) {
                unit = Integer.parseInt(value);
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return unit + 1;
    }

    /**
     * Counts the parent's child pipes that are INSTALLED and ACTIVE. The database returns COUNT as
     * a BigDecimal, which is narrowed to int, and any failure is logged and yields 0.
     */
    protected static int getCurrentChannelCount(Connectivity conn) {
        int count = 0;

        Finder finder = null;
        try {

            finder = PersistenceHelper.makeFinder();
            finder.addParameter("1", conn.getEntityId());
            finder.addParameter("2", "INSTALLED");
            finder.addParameter("3", "ACTIVE");
            Collection<BigDecimal> result =
                finder.findByNativeSQL(CHANNEL_COUNT_SQL);
            BigDecimal value = result.iterator().next();
            if (value != null) {
                count = value.intValue();
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return count;
    }

    /**
     * Gives conn two new termination points, A first and then Z, each joined to conn through its
     * own PROVIDES relation. Every relation and termination point is persisted with createEntity
     * before it is linked, and the returned managed instance is the one used afterwards. Other
     * helpers here read relation index 0 as the A end and index 1 as the Z end. A null conn
     * returns null without creating anything.
     */
    public static Connectivity createEndpoints(Connectivity conn) {
        if (conn == null) {
            return null;
        }

        PersistenceManager pm = PersistenceHelper.makePersistenceManager();
        SequenceGenerator sg = PersistenceHelper.makeSequenceGenerator();
        PipePipeTPRel aRel =
            PersistenceHelper.makeEntity(PipePipeTPRel.class);
        aRel.setPipePipeTPRelType(PipePipeTPRelType.PROVIDES);
        aRel = pm.createEntity(aRel);
        PipeTerminationPoint aPTP =
            PersistenceHelper.makeEntity(PipeTerminationPoint.class);
        // Termination point ids are the next value of the sequence named for the
        // PipeTerminationPoint class, converted to a string.
        aPTP.setId(String.valueOf(sg.next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
        aPTP = pm.createEntity(aPTP);
        aRel.setPipeTerminationPoint(aPTP);
        aRel.setPipe(conn);

        PipePipeTPRel zRel =
            PersistenceHelper.makeEntity(PipePipeTPRel.class);
        zRel.setPipePipeTPRelType(PipePipeTPRelType.PROVIDES);
        zRel = pm.createEntity(zRel);
        PipeTerminationPoint zPTP =
            PersistenceHelper.makeEntity(PipeTerminationPoint.class);
        zPTP.setId(String.valueOf(sg.next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
        zPTP = pm.createEntity(zPTP);
        zRel.setPipeTerminationPoint(zPTP);
        zRel.setPipe(conn);
        return conn;
    }

    /**
     * Unlike getTerminatedToDeviceInterface, this accepts only ASSIGNED (not PENDING_ASSIGN) and
     * lets findAssignment do the state filtering. It returns the first result's interface, or null
     * when there is none.
     */
    public static DeviceInterface getTerminatedDeviceInterface(PipeTerminationPoint endPoint) throws ValidationException {
        DeviceInterface di = null;
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria =
            assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setConsumer(endPoint);
        List<AssignmentState> assignmentStates = new ArrayList<AssignmentState>();
        assignmentStates.add(AssignmentState.ASSIGNED);
        assignmentSearchCritieria.setAssignmentStates(assignmentStates);
        Collection<Assignment> deviceAssignments =
            assignMgr.findAssignment(assignmentSearchCritieria);
        if (!Utils.isEmpty(deviceAssignments)) {
            // The cast assumes that every DeviceInterface assignment consumed by a termination
            // point is a DeviceInterfaceAssignmentToPipeTerminationPoint.
            di =
((DeviceInterfaceAssignmentToPipeTerminationPoint)deviceAssignments.iterator().next()).getDeviceInterface();
        }
        return di;
    }

    /**
     * Lists every device interface terminating endPoint in the given admin states; passing no
     * states searches without a state filter. It returns null, not an empty list, when nothing
     * matches, so callers must test for null.
     */
    public static List<DeviceInterface> getTerminatedToDeviceInterfaces(PipeTerminationPoint endPoint,
                                                                        AssignmentState... assignmentStates) throws ValidationException {
        List<DeviceInterface> assignedDIs = null;
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria =
            assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setConsumer(endPoint);
        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList =
                new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);

            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> deviceAssignments =
            assignMgr.findAssignment(assignmentSearchCritieria);
        if (!Utils.isEmpty(deviceAssignments)) {

            assignedDIs = new ArrayList();

            for (Assignment deviceAssignment : deviceAssignments) {
                DeviceInterface di =
                    ((DeviceInterfaceAssignmentToPipeTerminationPoint)deviceAssignment).getDeviceInterface();
                assignedDIs.add(di);

            }
        }
        return assignedDIs;
    }

    /**
     * Same search as getTerminatedToDeviceInterfaces, but it returns the assignments themselves
     * and an empty list, not null, when none match.
     */
    public static List<Assignment> getEndPointAssignments(PipeTerminationPoint endPoint,
                                                          AssignmentState... assignmentStates) throws ValidationException {
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria =
            assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setConsumer(endPoint);

        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList =
                new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);

            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> deviceAssignments =
            assignMgr.findAssignment(assignmentSearchCritieria);
        List<Assignment> retVal = new ArrayList();
        if (!Utils.isEmpty(deviceAssignments)) {
            retVal.addAll(deviceAssignments);
        }
        return retVal;
    }

    /**
     * Narrows getEndPointAssignments to one interface by also setting di as the resource, so only
     * assignments between di and endPoint are returned.
     */
    public static List<Assignment> getEndPointAssignments(PipeTerminationPoint endPoint, DeviceInterface di,
                                                          AssignmentState... assignmentStates) throws ValidationException {
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria =
            assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setResource(di);
        assignmentSearchCritieria.setConsumer(endPoint);

        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList =
                new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);

            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> deviceAssignments =
            assignMgr.findAssignment(assignmentSearchCritieria);
        List<Assignment> retVal = new ArrayList();
        if (!Utils.isEmpty(deviceAssignments)) {
            retVal.addAll(deviceAssignments);
        }
        return retVal;
    }
    
    /**
     * Keeps the assignments of di to termination points that are flagged as virtual terminations;
     * the capacity of 2 only sizes the list. The result is empty, never null.
     */
    public static List<Assignment> getVirtualAssignments(DeviceInterface di,
                                                              AssignmentState... assignmentStates) throws ValidationException {

          List<Assignment> assignments = getResourceAssignments(di, assignmentStates);
          List<Assignment> virtualAssignments = new ArrayList<Assignment>(2);
          if (!Utils.isEmpty(assignments))  {
              for (Assignment assignment : assignments) {
                  if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && 
                     ((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()) {
                          virtualAssignments.add(assignment);
                  }
              }
          }          
          return virtualAssignments;
    } 

    /**
     * Returns the first assignment of di to a termination point that is not a virtual termination,
     * or null when every assignment is virtual or none exist.
     */
    public static Assignment getDirectAssignment(DeviceInterface di,
                                                     AssignmentState... assignmentStates) throws ValidationException {

          List<Assignment> assignments = getResourceAssignments(di, assignmentStates);
          Assignment directAssignment = null;
          if (!Utils.isEmpty(assignments)) {
              for (Assignment assignment : assignments) {
                  if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
                     !((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()) {
                        directAssignment =  assignment;
                        break;
                  }
              }
          }
          return directAssignment;
    }  
    
    /**
     * Searches by resource rather than consumer: every assignment of di whose consumer type is
     * PipeTerminationPoint, optionally limited to the given states. It returns an empty list when
     * none match.
     */
    public static List<Assignment> getResourceAssignments(DeviceInterface di,
                                                          AssignmentState... assignmentStates) throws ValidationException {
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria =
            assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setResource(di);
        assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);

        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList =
                new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);

            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> deviceAssignments =
            assignMgr.findAssignment(assignmentSearchCritieria);
        List<Assignment> retVal = new ArrayList();
        if (!Utils.isEmpty(deviceAssignments)) {
            retVal.addAll(deviceAssignments);
        }
        return retVal;
    }
    
    /**
     * Physical port version of the resource search, with the same consumer type, state filter and
     * empty-list result.
     */
    public static List<Assignment> getResourceAssignments(PhysicalPort pp,
                                                          AssignmentState... assignmentStates) throws ValidationException {
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria =
            assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(PhysicalPort.class);
        assignmentSearchCritieria.setResource(pp);
        assignmentSearchCritieria.setConsumerType(PipeTerminationPoint.class);

        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList =
                new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);

            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> deviceAssignments =
            assignMgr.findAssignment(assignmentSearchCritieria);
        List<Assignment> retVal = new ArrayList();
        if (!Utils.isEmpty(deviceAssignments)) {
            retVal.addAll(deviceAssignments);
        }
        return retVal;
    }

    //MultiplexedChannel getter
    public static MultiplexedChannel getMultiplexedChannelForCTP(ConnectionTerminationPoint ctp) {

      // Returns true only when a context swap actually happened, and only then is it undone at the
      // end, so the caller's context is the same on return.
      boolean swapped = swapContexts(true);
      MultiplexedChannel multiplexedChannel = null;
      Set<PipeTerminationPoint> pipeTPs = ctp.getPipeTerminationPoints();

      if (!Utils.isEmpty(pipeTPs)) {
          Iterator<PipeTerminationPoint> iterator = pipeTPs.iterator();
          while (iterator.hasNext()) {
              PipeTerminationPoint pipeTP = iterator.next();
              Set<PipePipeTPRel> rels = pipeTP.getPipes();
              for (PipePipeTPRel rel : rels) {
                // Relations that are deleted, have no pipe, or lead to a gap pipe or a
                // ConnectivityGap are skipped. The first MultiplexedChannel found ends both loops,
                // so later termination points are not examined.
                if(rel.isDeleted() || rel.getPipe() == null ||
                    rel.getPipe().getGapPipe() ||
                    rel.getPipe() instanceof ConnectivityGap) {
                        continue;
                }
                Pipe channelPipe = rel.getPipe();
                if (channelPipe instanceof MultiplexedChannel) {
                    multiplexedChannel =
                            (MultiplexedChannel)channelPipe;
                    break;
                }
              }
              if (multiplexedChannel != null) {
                  break;
              }
          }
      }
      if (swapped) {
          swapContexts(false);
      }
      return multiplexedChannel;
  }

  /**
   * Returns the pipe's last configuration only when it is IN_PROGRESS; no earlier version is
   * examined. For example, versions [COMPLETED, IN_PROGRESS] give the second one, while
   * [IN_PROGRESS, COMPLETED] give null. A null pipe or an empty configuration list also gives
   * null.
   */
  public static PipeConfigurationVersion getInProgressDesignVersion(Pipe connectivity) {

      PipeConfigurationVersion designVersion = null;
      if (connectivity != null) {
          if (connectivity.isDetached()) {
              // A detached pipe is reattached, and the instance returned by connect is the one
              // read from here on.
              connectivity = connectivity.connect();
          }
          List<PipeConfigurationVersion> designVersions = connectivity.getConfigurations();
          if (!Utils.isEmpty(designVersions)) {
              designVersion = designVersions.get(designVersions.size()-1);
              if (designVersion.getConfigState() != ConfigurationStatus.IN_PROGRESS) {
                  designVersion = null;
              }
          }
      }
      return designVersion;
  }

  /**
   * Accepts any business interaction. A non-null value that differs from the current one is
   * switched to; null switches to no interaction through the string overload; a value equal to the
   * current one changes nothing.
   */
  public static void switchContext(BusinessInteraction pcv) throws
                                                   ValidationException {
      
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();

      if (pcv != null && !pcv.equals(currentBI)) {
          currentBI = pcv;          
          biMgr.switchContext(currentBI, null);   
      } else if (pcv == null) {        
          biMgr.switchContext((String) null, null);
      }
  }

  /**
   * Returns false without change when no secondary interaction exists, or when firstCall is true
   * and the primary is not a PipeConfigurationVersion. Otherwise the primary is stored as the new
   * secondary and the context is switched to the old secondary, so a second call with false swaps
   * back. For example, primary P (a design version) and secondary S give current S and secondary
   * P, and the undo call returns to current P and secondary S.
   */
  public static boolean swapContexts(boolean firstCall) {

    BusinessInteraction primaryBi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    BusinessInteraction secondaryBi = (BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction();
    if (secondaryBi == null) {
    return false;
    }
    BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
    if (firstCall && !(primaryBi instanceof PipeConfigurationVersion)) {
    return false;
    }
    UserEnvironmentFactory.setSecondaryBusinessInteraction(primaryBi);
    biMgr.switchContext(secondaryBi, null);
    return true;
  }
  
  /**
   * Delegates entirely to the pipe manager's parent lookup.
   */
  public static Pipe getParentPipe(Pipe channelPipe) {  
      return PersistenceHelper.makePipeManager().getParentPipe(channelPipe);
  }
  
  /**
   * True for a pipe flagged as a gap pipe, a ConnectivityGap or an InterConnection; a null pipe
   * gives false.
   */
  public static boolean isGapOrInterConnection(Pipe connectivity) {
    boolean isGapOrInterConnection = false;
    if (connectivity == null) {
        return isGapOrInterConnection;
    }
    if (connectivity.getGapPipe() || connectivity instanceof ConnectivityGap || connectivity instanceof InterConnection) {
          
          isGapOrInterConnection = true;
    }
    return isGapOrInterConnection;
  }
  
  
  /**
   * Takes a pipe instance and returns a pipe termination point which is represents its A end point
   * @param connectivity
   * @return
   */

  public static PipeTerminationPoint getAEndPoint(Pipe connectivity) {
      // The relation at index 0 is taken as the A end. Lookups run after a possible context swap,
      // which is undone only if it happened; an empty relation list gives null.
      boolean isSwapped = swapContexts(true);
      List<PipePipeTPRel> ptpList = connectivity.getPipeTerminationPoints();
      PipeTerminationPoint pipeTp = null;
      if (ptpList.size() != 0)
          pipeTp = ptpList.get(0).getPipeTerminationPoint();
      if (isSwapped) {
          swapContexts(false);
      }
      return pipeTp;
  }

  /**
   * Takes a pipe instance and returns a pipe termination point which is represents its Z end point
   * @param connectivity
   * @return
   */

  public static PipeTerminationPoint getZEndPoint(Pipe connectivity) {
      // The relation at index 1 is taken as the Z end, so a non-empty relation list is expected to
      // hold at least two entries.
      boolean isSwapped = swapContexts(true);
      List<PipePipeTPRel> ptpList = connectivity.getPipeTerminationPoints();
      PipeTerminationPoint pipeTp = null;
      if (ptpList.size() != 0)
          pipeTp = ptpList.get(1).getPipeTerminationPoint();
      if (isSwapped) {
          swapContexts(false);
      }
      return pipeTp;

  }


  public static Pipe getPipe(PipeTerminationPoint pipeTP) {
      // Returns the first pipe related to the termination point that is neither a ConnectivityGap
      // nor flagged as a gap pipe. The termination point is refreshed first so that its relations
      // are reread. A null termination point, or one with only gap pipes, gives null, and which
      // pipe comes first depends on the set's iteration order.
      boolean isSwapped = swapContexts(true);
      Pipe pipe = null;
      if (pipeTP != null) {
      pipeTP = pipeTP.refresh();
      Set<PipePipeTPRel> pipeTPRels = pipeTP.getPipes();
      Iterator <PipePipeTPRel> relIterator = pipeTPRels.iterator();
      while (relIterator.hasNext()) {
          Pipe tempPipe = relIterator.next().getPipe();
          if (!(tempPipe instanceof ConnectivityGap) && !tempPipe.getGapPipe()) {
                  pipe = tempPipe;
                  break;
          }
      }
      }
      if (isSwapped) {
          swapContexts(false);
      }
      return pipe;

  }
  
  /**
   * Treats a pipe as packet when it has no signal termination point, no providing child pipes and
   * no parent pipe. A TDM facility that has a trail termination point, or a channel with a parent,
   * is therefore not packet. A null pipe gives false.
   */
  public static boolean isPacketPipe(Pipe pipe) throws ValidationException {
      boolean isPacket = false;

      if (pipe != null) {
          SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
          PipeManager pipeManager =  PersistenceHelper.makePipeManager();
          if (stpMgr.getSignalTerminationPoint(pipe) == null && Utils.isEmpty(pipeManager.getProvideChildPipes(pipe)) && pipeManager.getParentPipe(pipe) == null) {
              isPacket = true;
          }
      }
      return isPacket;
      
      
  }


  /**
   * Collects the termination point of every relation in the pipe's own relation order, so index 0
   * is A and index 1 is Z. A null connectivity is only logged here.
   */
  public static List<PipeTerminationPoint> getEndPoints(Pipe connectivity) {
      if (Utils.checkNull(connectivity)) {
          log.error("connectivity.null");
      }
      boolean isSwapped = swapContexts(true);
      List<PipeTerminationPoint> tps = new ArrayList<PipeTerminationPoint>(2);
      List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();

      pipeTPs = connectivity.getPipeTerminationPoints();
      if (pipeTPs != null) {
          for (PipePipeTPRel rel: pipeTPs) {
              PipeTerminationPoint tp = rel.getPipeTerminationPoint();
              tps.add(tp);
          }
      }
      if (isSwapped) {
          swapContexts(false);
      }
      return tps;
  }
  
  /**
   * Reads the channel's A or Z network location entity code directly; a null channel gives null.
   */
  public static String getNetworkEntityCode(TDMChannel channel, boolean aSide) throws ValidationException {
      if (channel == null) {
          return null;
      }
      if (aSide) {
          return channel.getANetworkLocationEntityCode();
      }
      return channel.getZNetworkLocationEntityCode();
  }


  /**
   * Resolves the code through the location manager, and only a NetworkEntityCode match yields a
   * property location. A null code, no match, or a location of another type gives null.
   */
  public static PropertyLocation getPropertyLocation(String networkEntityCode) throws ValidationException {
      if (networkEntityCode == null) {
          return null;
      }
      LocationManager locationManager = PersistenceHelper.makeLocationManager();
      NetworkEntityLocation nel = locationManager.findNetworkEntityLocation(networkEntityCode);
      if (nel == null) {
          return null;
      }
      if (nel instanceof NetworkEntityCode) {
          NetworkEntityCode nec = (NetworkEntityCode)nel;
          return nec.getPropertyLocation();
      }
      return null;
  }

  /**
   * Get one of the endpoints of a connectivity that client requests for.
   * @param connectivity
   * @param endPoint
   * @return
   */
  public static PipeTerminationPoint getEndPoint(Connectivity connectivity, ConnectivityEndpoint endPoint) {
      // Any endPoint other than A_ENDPOINT, including null, selects index 1, the Z end. An empty
      // end point list gives null.
      boolean isSwapped = swapContexts(true);
      PipeTerminationPoint ptp = null;
      List<PipeTerminationPoint> ptps = getEndPoints(connectivity);
      if (!Utils.isEmpty(ptps)) {
          if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
              ptp = ptps.get(0);
          } else {
              ptp = ptps.get(1);
          }
      }
      if (isSwapped) {
          swapContexts(false);
      }
      return ptp;
  }

  /**
   * Uses the connectivity's own rate code. A ServiceConnectivity without one gets a rate code
   * derived from its maximum information rate and unit through TechnologyHelper. A lookup failure
   * is logged and yields null.
   */
  public static RateCode getRateCode(Connectivity connectivity) {
      RateCode rateCode = connectivity.getRateCode();
      if (rateCode == null && connectivity instanceof ServiceConnectivity) {
          ServiceConnectivity sc = (ServiceConnectivity)connectivity;
          try {
              rateCode = TechnologyHelper.findRateCode(sc.getMaxInformationRate(), sc.getMaxInformationRateUoM(), null);
          } catch (ValidationException e) {
              log.error("", e);
          }
      }
      return rateCode;
  }
  
  /**
   * Asks findMatchingChannels for a quantity of 1 and returns the first channel. Facilities that
   * are not multiplexed, and searches that find nothing, return null.
   */
  public static Pipe findMatchingChannel(Connectivity facility, RateCode requiredRc, List<String> signalAddresses) throws ValidationException {
      Pipe channel = null;
      if (facility instanceof MultiplexedConnectivity) {
          List<MultiplexedChannel> multiplexedChannels = findMatchingChannels((MultiplexedConnectivity)facility, requiredRc, 1, signalAddresses);
          if (!Utils.isEmpty(multiplexedChannels)) {
              channel =   (Pipe)multiplexedChannels.get(0);
          }
      }
      return channel;
  }
  
  
  /**
   * The TDM connectivity manager picks the best-matching connection termination points, and each
   * is mapped to its channel. Points without a channel are dropped, so the list can be shorter
   * than quantity.
   */
  public static List<MultiplexedChannel> findMatchingChannels(MultiplexedConnectivity facility, RateCode requiredRc, int quantity, List<String> signalAddresses) throws ValidationException {
      List<MultiplexedChannel> matchedChannels = new ArrayList<MultiplexedChannel>();
      TDMConnectivityManager manager = (TDMConnectivityManager)PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
      List<ConnectionTerminationPoint> matchedCTPs = manager.findBestMatch(facility, requiredRc, quantity, signalAddresses);
      if (!Utils.isEmpty(matchedCTPs)) {
          for (ConnectionTerminationPoint matchedCTP :  matchedCTPs) {
              MultiplexedChannel multiplexedChannel = getMultiplexedChannelForCTP(matchedCTP);
              if (multiplexedChannel != null) {
                  matchedChannels.add(multiplexedChannel);
              }
          }
      }
      return matchedChannels;
  }
  
  
  
  /**
   * Uses the item's own to-entity when it is a PipeAssignmentToPipe, otherwise the first child
   * item's to-entity cast to one. The item must therefore have a child when its own entity is not
   * an assignment. The result is true for UNASSIGNED or PENDING_UNASSIGN.
   */
  public static boolean isPendingUnassignOrUnassignedItem(PipeConfigurationItem configItem) {
      boolean isPendingUnassignOrUnassignedItem = false;
      Persistent object = configItem.getToEntity();
      PipeAssignmentToPipe assignment = null; 
      if(object instanceof PipeAssignmentToPipe) {
          assignment = (PipeAssignmentToPipe) object; 
      } else {
          PipeConfigurationItem childItem = configItem.getChildConfigItems().get(0);
          assignment = (PipeAssignmentToPipe)childItem.getToEntity();
      }
      if(assignment.getAdminState()==AssignmentState.UNASSIGNED || assignment.getAdminState()==AssignmentState.PENDING_UNASSIGN) {
          isPendingUnassignOrUnassignedItem = true;
      }
      return isPendingUnassignOrUnassignedItem;
  }

  /**
   * Reads the assignment the same way as the unassign check, but returns false instead of failing
   * when there are no children or the child's entity is null. The result is true only for
   * PENDING_ASSIGN or ASSIGNED.
   */
  public static boolean isPendingAssignOrAssignedItem(PipeConfigurationItem configItem) {
      boolean isPendingAssignOrAssignedItem = false;
      Persistent object = configItem.getToEntity();
      PipeAssignmentToPipe assignment=null; 

      if(object instanceof PipeAssignmentToPipe) {
          assignment = (PipeAssignmentToPipe)object; 
      } else if(Utils.isEmpty(configItem.getChildConfigItems())) {
          return isPendingAssignOrAssignedItem;
      } else {
          PipeConfigurationItem childItem = configItem.getChildConfigItems().get(0);
          assignment = (PipeAssignmentToPipe)childItem.getToEntity();
      }
  
      if(assignment != null && (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN || 
                                assignment.getAdminState() == AssignmentState.ASSIGNED)) {
          isPendingAssignOrAssignedItem = true;
      }
          return isPendingAssignOrAssignedItem;
  }

    /**
     * Any active business interaction is reported as a validation error under
     * connectivity.TDM.biNotAllowed, so callers are expected to run outside an interaction.
     */
    public static void checkIfCallerIsInBIContext() throws ValidationException {
        BusinessInteraction bi =
            (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        if (bi != null) {
            log.validationError("connectivity.TDM.biNotAllowed");
        }
    }

    public static Network findNetwork(Pipe connectivity) {
        // The network of the first network edge relation is returned, under the same conditional
        // swap and undo; a pipe with no edges gives null.
        boolean isSwapped = swapContexts(true);
        Network network = null;
        Set<NetEdgePipeRel> networkEdges = connectivity.getNetworkEdges();
        if (connectivity != null && !Utils.isEmpty(networkEdges)) {
            network =
                    networkEdges.iterator().next().getNetworkEdge().getNetwork();
        }
        if (isSwapped) {
            swapContexts(false);
        }
        return network;
    }

  /**
   * Counts interconnections attached through their device interfaces to the logical device with id
   * deviceId, excluding those that have a DELETE version. Only DELETE versions in the current
   * interaction count when one is active; otherwise a DELETE version in any interaction excludes
   * the interconnection. Rows come from the interface join, so an interconnection with two
   * interfaces on that device adds 2. A null id or any error gives -1.
   */
  public int getInterconnectionsTerminatedAtDevice(String deviceId) {
      Finder finder = null;
      BusinessInteraction bi = null;
      int count = -1;
      if (deviceId != null) {
          try {
              finder = PersistenceHelper.makeFinder();
              bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
              StringBuffer sb =
                  new StringBuffer("select count(o) from InterConnection o JOIN o.deviceInterfaces dis "
                                  + " where dis.parentLogicalDevice.id = :pID");

              sb.append(" AND (SELECT count(ext_version1) FROM InterConnectionVersion ext_version1 WHERE");
              // The Activity enum is named by its fully qualified class name so that the JPQL
              // compares against the DELETE constant.
              sb.append(" ext_version1.activity = " + Activity.class.getName() + ".DELETE");
              finder.addParameter("pID", deviceId);

              if (bi != null) {
                  sb.append(" AND ext_version1.businessInteraction = :ext_bi");
                  finder.addParameter("ext_bi", bi);
              }

              // The correlated subquery ties each version to the interconnection through the
              // master version's entity id, and the outer test keeps only interconnections with
              // zero such DELETE versions.
              sb.append(" AND o.entityId = ext_version1.masterVersion.entityId) = 0");

              Collection results = finder.findByJPQL(sb.toString());
              count = ((Long)results.iterator().next()).intValue();
          } catch (Throwable t) {
              log.error("", t);
          } finally {
              if (finder != null) {
                  finder.close();
              }
          }
      }
      return count;
  }

  /**
   * Finds a PipeConfigurationVersion in IN_PROGRESS admin state that has an item using gap as its
   * design segment pipe, and switches context to the first one found. When none exists, a
   * validation error naming the gap's identifier is logged. Every throwable is logged and
   * swallowed, so the context is left unchanged on failure.
   */
  protected static void switchToInProgressDesignVersionByGap(ConnectivityGap gap) {

      if (gap != null) {
          Finder finder = null;
          try {
              finder = PersistenceHelper.makeFinder();
              finder.addParameter("pSegment", gap);
              finder.addParameter("pAdminState", BusinessInteractionState.IN_PROGRESS);


              Collection<PipeConfigurationVersion> result =
                  finder.findByJPQL(" select o from PipeConfigurationVersion o join o.configItems items" +
                                    " where items.designSegmentPipe =:pSegment AND o.adminState = :pAdminState");
     
          if (!Utils.isEmpty(result)) {
            PipeConfigurationVersion pcv = result.iterator().next();
            switchContext(pcv);
          } else {
            log.validationError("connectivity.invalidGapForAccept",
                                new Object[] { gap.getConnectivityIdentifier() });
          }
         } catch (Throwable t) {
              log.error("", t);
          } finally {
              if (finder != null) {
                  finder.close();
              }
          }
      }
  }

  /**
   * A trail is valid here only when it is non-null and its last configuration is an IN_PROGRESS
   * design version; each failure is reported through the validation logger.
   */
  protected static void validateBusinessInteraction(Connectivity trail) throws ValidationException {

      BusinessInteraction context =
          (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

      if (trail == null) {
          log.validationException("connectivity.null", new IllegalArgumentException());
      }

      //Check if trail has an in progress design version
      PipeConfigurationVersion designVersion =
          getInProgressDesignVersion(trail);
      if (designVersion == null) {
          log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
                                  new Object[] { trail.getDisplayInfo() });
      }
  }


    /**
     * Copies the facility's A-end property location and network entity code to the channel's A
     * end, and does the same for the Z end. The A-to-A and Z-to-Z pairing relies on both pipes
     * keeping A at relation index 0. Null arguments return at once, and other failures are logged.
     */
    public static void updateChannelEndPoints(MultiplexedFacility facility, MultiplexedChannel channel) {
      if (facility== null || channel == null) {
         return;
      }
      try {
      PipeTerminationPoint aFacilityEndpoint= getAEndPoint((Pipe)facility);
      PipeTerminationPoint zFacilityEndpoint= getZEndPoint((Pipe)facility);

      PipeTerminationPoint aChannelEndpoint = getAEndPoint((Pipe)channel);
      PipeTerminationPoint zChannelEndpoint= getZEndPoint((Pipe)channel);

      aChannelEndpoint.setPropertyLocation(aFacilityEndpoint.getPropertyLocation());
      zChannelEndpoint.setPropertyLocation(zFacilityEndpoint.getPropertyLocation());
      aChannelEndpoint.setNetworkEntityCode(aFacilityEndpoint.getNetworkEntityCode());
      zChannelEndpoint.setNetworkEntityCode(zFacilityEndpoint.getNetworkEntityCode());
      
      } catch (Throwable t) {
          log.error("", t);
      }
    }


    /**
     * Maps each resource terminating the chosen end in pcv to its assignment's admin state, using
     * the configuration items enabled by that termination; the A end is passed as the originating
     * one. It returns null at once if errors have already been recorded. A resource seen twice
     * keeps the state of its last item. ValidationException propagates, while other throwables are
     * logged and the map built so far is returned.
     */
    public static Map<ConsumableResource, AssignmentState> getResourceTerminationState(Connectivity connectivity,
                                                                                       PipeConfigurationVersion pcv,
                                                          ConnectivityEndpoint endpoint) throws ValidationException {

        Map<ConsumableResource, AssignmentState> assignments = null;
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        try {
            if (pcv != null) {
                switchContext(pcv);
            }
            assignments = new HashMap<ConsumableResource, AssignmentState>();
            PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
            PipeTerminationPoint ptp = getEndPoint(connectivity, endpoint);
            boolean isOriginatingTP = false;

            if (ConnectivityEndpoint.A_ENDPOINT.equals(endpoint)) {
                isOriginatingTP = true;
            }
            List<PipeConfigurationItem> items = pcm.getEnabledByTerminationConfigItems(pcv, ptp, isOriginatingTP);

            for (PipeConfigurationItem item : items) {
                Assignment assignment = (Assignment)item.getToEntity();
                assignments.put(assignment.getResource(), assignment.getAdminState());
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("", t);
        } finally {
            // The context is switched to whatever secondary interaction is set, not to the
            // interaction current on entry; a null secondary leaves no interaction active.
            switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
        }
        return assignments;
    }
    
    /**
     * True only when every resource is a device interface that the single-resource check allows;
     * the first non-interface or failed check ends the loop with false. An empty collection or a
     * null endPoint gives true.
     */
    public static boolean isVirtualTerminationAllowed(PipeTerminationPoint endPoint, 
                                                      Collection<? extends ConsumableResource> resources) throws ValidationException {
        boolean retVal = true;
        if (!Utils.isEmpty(resources) && endPoint!= null) {
            for (ConsumableResource resource : resources) {
                if (resource instanceof DeviceInterface) {
                    retVal = isVirtualTerminationAllowed(endPoint, resource);                
                } else {
                    retVal = false;
                    break;
                }
                if (!retVal) {
                    break;
                }
            }
        } 
        return retVal;
    }
    
    public static boolean isVirtualTerminationAllowed(PipeTerminationPoint endPoint, 
                                                      ConsumableResource resource) throws ValidationException {
                 // Requires a device interface, a non-gap pipe at endPoint, and a resource state
                 // other than UNASSIGNED; otherwise the result stays false.
                 boolean retVal = false;          
                if (resource instanceof DeviceInterface) {                    
                    Pipe connectivity = getPipe(endPoint);
                    AssignmentState assignmentState = ConsumerUtils.getAssignmentState(resource);
                    if (connectivity != null && assignmentState != AssignmentState.UNASSIGNED
                                            ) {
                          DeviceInterface di = (DeviceInterface)resource;
                          // For a channel, the mapped parent termination point must be terminated
                          // on di (ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN), and the parent
                          // facility's rate code must be the same object as the channel's.
                          if (connectivity instanceof MultiplexedChannel) {
                              PipeManager pipeManager = PersistenceHelper.makePipeManager();                              
                              PipeTerminationPoint parentEndPoint = pipeManager.getMappedParentTerminationPoint(endPoint);
                              List<DeviceInterface> terminatedDIs = getTerminatedToDeviceInterfaces(parentEndPoint, 
                                                                                                    AssignmentState.ASSIGNED, 
                                                                                                    AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                              Pipe parentFacility = getPipe(parentEndPoint);                               
                              if (getRateCode((Connectivity)parentFacility) == getRateCode((Connectivity)connectivity) 
                                  && !Utils.isEmpty(terminatedDIs) && 
                                  terminatedDIs.contains(di)) {
                                  retVal = true;
                              }
                          } else if (connectivity instanceof MultiplexedFacility) {
                             List<PipeTerminationPoint> endPoints = getEndPoints(connectivity);
                              // Position 0 in the facility's end point list means A; any other
                              // index, including -1 when endPoint is absent, is treated as Z.
                              ConnectivityEndpoint connEndPoint = (endPoints.indexOf(endPoint) == 0) ? ConnectivityEndpoint.A_ENDPOINT :
                                  ConnectivityEndpoint.Z_ENDPOINT;
                              PipeConfigurationVersion designVersion = getInProgressDesignVersion(connectivity);
                              // Each transport path of the in-progress design is tried, and the
                              // first path that allows virtual termination settles the result.
                              List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(designVersion);
                              //We are looking for the virtual termination access. The other end of
                              //Virtual termination is gap. So we should not consider interconnections here.
                              if (!Utils.isEmpty(allPaths)) {
                                  for (PipeConfigurationItem connectivityPath : allPaths) {
                                      retVal = isVirtualTerminationAllowedByPath(connectivityPath, di, connEndPoint);
                                      if (retVal) {
                                          break;
                                      }
                                  }
                              }
                          }

                    } 
                }
                return retVal;
              }       
    
    
    /**
     * On the A side, after dropping unassigned segments, there must be at least two segments: the
     * first a gap item, and the second neither a gap nor an interconnection whose first child item
     * has di as its A interface. The Z side mirrors this with the last and second-to-last
     * segments. For example, segments [gap, facility F] where F's first child has A interface di
     * give true for A and false for Z.
     */
    public static boolean isVirtualTerminationAllowedByPath(PipeConfigurationItem connectivityPath, DeviceInterface di, ConnectivityEndpoint endPoint) {
        boolean isVirtualTermination = false;
        List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> pathSegments = filterPendingUnassignAndUnassigned(allSegments);
        if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
            if (pathSegments.size() > 1) {
                if (isGapItem(pathSegments.get(0))) {
                    if (!isGapOrInterConnection(pathSegments.get(1).getDesignSegmentPipe())) {
                        PipeConfigurationItem secondItem = pathSegments.get(1);
                        if (!Utils.isEmpty(secondItem.getChildConfigItems()) && 
                              di.equals(secondItem.getChildConfigItems().get(0).getADeviceInterface())) {
                            isVirtualTermination = true;
                        }
                    }
                }
             }         
        } else {
              if (pathSegments.size() > 1) {
                  if (isGapItem(pathSegments.get(pathSegments.size()-1))) {
                      if (!isGapOrInterConnection(pathSegments.get(pathSegments.size()-2).getDesignSegmentPipe())) {
                          PipeConfigurationItem lastButOneItem = pathSegments.get(pathSegments.size()-2);
                          if (!Utils.isEmpty(lastButOneItem.getChildConfigItems()) &&
                              di.equals(lastButOneItem.getChildConfigItems().get(0).getZDeviceInterface())) {
                              isVirtualTermination = true;
                          }
                      }

                  }
              }
        }
        return isVirtualTermination;
    }
    
    /**
     * Unlike isVirtualTerminationAllowedByPath, no gap is required; a single segment is enough.
     * The end segment itself must be neither a gap nor an interconnection, checked through its
     * first child's segment pipe when the segment item has none of its own. Its first child must
     * also have di as its A (or Z) interface.
     */
    public static boolean isVirtualTerminationHappenedByThisPath(PipeConfigurationItem connectivityPath, DeviceInterface di, ConnectivityEndpoint endPoint) {
        boolean isVirtualTermination = false;
        List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> pathSegments = filterPendingUnassignAndUnassigned(allSegments);        
        if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {           
            if (pathSegments.size() >= 1) {
                // When the segment item has no design segment pipe, the first child is read
                // without an emptiness check, so such items are expected to have children.
                boolean checkVal = (pathSegments.get(0).getDesignSegmentPipe() == null ? 
                                    !isGapOrInterConnection(pathSegments.get(0).getChildConfigItems().iterator().next().getDesignSegmentPipe())
                        : !isGapOrInterConnection(pathSegments.get(0).getDesignSegmentPipe()));
                if (checkVal) {
                  PipeConfigurationItem firstItem = pathSegments.get(0);
                  if (!Utils.isEmpty(firstItem.getChildConfigItems()) && 
                        di.equals(firstItem.getChildConfigItems().get(0).getADeviceInterface())) {
                      isVirtualTermination = true;
                  }
                }
            }         
        } else {
              if (pathSegments.size() >= 1) {
                 boolean checkVal = (pathSegments.get(pathSegments.size()-1).getDesignSegmentPipe() == null ? 
                                     !isGapOrInterConnection(pathSegments.get(pathSegments.size()-1).getChildConfigItems().iterator().next().getDesignSegmentPipe())
                         : !isGapOrInterConnection(pathSegments.get(pathSegments.size()-1).getDesignSegmentPipe()));
                  if (checkVal) {
                          PipeConfigurationItem lastItem = pathSegments.get(pathSegments.size()-1);
                          if (!Utils.isEmpty(lastItem.getChildConfigItems()) &&
                              di.equals(lastItem.getChildConfigItems().get(0).getZDeviceInterface())) {
                              isVirtualTermination = true;
                          }
                  }
              }
        }
        return isVirtualTermination;
    }  
    
    /**
     * Keeps segments whose assignment is a PipeAssignmentToPipe that is neither PENDING_UNASSIGN
     * nor UNASSIGNED. The assignment is read from the first child item, or from the segment itself
     * when it has no children. Segments whose entity is null or of another type are dropped too,
     * and null or empty input gives an empty list.
     */
    public static List<PipeConfigurationItem> filterPendingUnassignAndUnassigned(List<PipeConfigurationItem> pathSegments) {
        List<PipeConfigurationItem> pendingAssignAndAssignedItems = new ArrayList<PipeConfigurationItem>();
        if (!Utils.isEmpty(pathSegments)) {
            for (PipeConfigurationItem pathSegment : pathSegments) {
                Persistent ps = null;
                if (!Utils.isEmpty(pathSegment.getChildConfigItems())) {
                    ps = pathSegment.getChildConfigItems().get(0).getToEntity();
                } else {
                    ps = pathSegment.getToEntity();
                }
                if (ps != null && ps instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
                    if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && 
                        assignment.getAdminState() != AssignmentState.UNASSIGNED) {
                        pendingAssignAndAssignedItems.add(pathSegment);
                    }
                }                
            }
        }
        return pendingAssignAndAssignedItems;
    }
    
    /**
     * Compares the rate code name with a fixed list (VC11, VC12, VC2, VC3, VC4). The facility and
     * its rate code must be non-null.
     */
    public static boolean isVirtualPath(TDMFacility facility) {
        String trailRateCode = facility.getRateCode().getName();
        String[] virtualPathRateCodes = new String[]{"VC11", "VC12", "VC2", "VC3", "VC4"};
        List<String> asList = Arrays.asList(virtualPathRateCodes);
        if (asList.contains(trailRateCode)) {
            return true;
        }
        return false;
    }
    
    /**
     * Finds assignments in which connectivity is the resource and the consumer is a pipe,
     * optionally filtered by state, and casts each to PipeAssignmentToPipe. It returns null, not
     * an empty list, when none match.
     */
    public static List<PipeAssignmentToPipe> getConnectivityAssignments(Pipe connectivity, AssignmentState... assignmentStates) throws ValidationException {
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria = assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(Pipe.class);
        assignmentSearchCritieria.setResource(connectivity);
        assignmentSearchCritieria.setConsumerType(Pipe.class);
        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList = new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);
            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> pipeAssignments = assignMgr.findAssignment(assignmentSearchCritieria);
        List<PipeAssignmentToPipe> pipeAssignmentList = null;
        if (!Utils.isEmpty(pipeAssignments)) {
            pipeAssignmentList = new ArrayList<PipeAssignmentToPipe>();
            Iterator<Assignment> pipeAssignmentIterator = pipeAssignments.iterator();
            while (pipeAssignmentIterator.hasNext()) {
                pipeAssignmentList.add((PipeAssignmentToPipe)pipeAssignmentIterator.next());
            }
        }
        return pipeAssignmentList;
    }

    /**
     * Narrows the search to one rider as consumer. Only the first result is copied, so the list
     * has at most one entry, and it is null when nothing matches.
     */
    public static List<PipeAssignmentToPipe> getConnectivityAssignments(Pipe rider, Pipe resource, AssignmentState... assignmentStates) throws ValidationException {
        AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria = assignMgr.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(Pipe.class);
        assignmentSearchCritieria.setResource(resource);
        assignmentSearchCritieria.setConsumerType(Pipe.class);
        assignmentSearchCritieria.setConsumer(rider);
        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList = new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);

            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        Collection<Assignment> pipeAssignments = assignMgr.findAssignment(assignmentSearchCritieria);
        List<PipeAssignmentToPipe> pipeAssignmentList = null;
        if (!Utils.isEmpty(pipeAssignments)) {
            pipeAssignmentList = new ArrayList<PipeAssignmentToPipe>();
            Iterator<Assignment> pipeAssignmentIterator = pipeAssignments.iterator();
            if (pipeAssignmentIterator.hasNext()) {
                pipeAssignmentList.add((PipeAssignmentToPipe)pipeAssignmentIterator.next());
            }
        }
        return pipeAssignmentList;
    }


    /**
     * Requests one unused serial for the connectivity's A and Z network location codes and stores
     * the first one returned, unless it is null. The location-based identifier is then generated,
     * so the serial has to be set before the identifier is built.
     */
    public static String getConnectivityIdentifier(NetworkConnectivity netConn) {
        ConnectivitySerialGenerator serialGenerator =
            new ConnectivitySerialGenerator();
        Collection<Integer> availableSerials =
            serialGenerator.getUnusedSerialNumber(netConn,
                                                  netConn.getANetworkLocationEntityCode(),
                                                  netConn.getZNetworkLocationEntityCode(),
                                                  1,
                                                  true);

        Integer sNo = availableSerials.iterator().next();
        if (sNo != null) {
            netConn.setSerial(sNo);
        }
        
        ConnectivityIDGenerator cidGenerator = new ConnectivityIDGenerator();
        
        return cidGenerator.getConnectivityIdentifier(netConn, ConnectivityIdentifierFormat.LOCATION_BASED);
        
    }

    /**
     * Reads the capacity quantity of the first capacity-required entry; a null pipe or no entries
     * gives 0.
     */
    public static int getRequiredChannelCount(Pipe pipe) {
        int requiredChannelCount = 0;
        if (pipe == null) {
            return requiredChannelCount;
        }
        Set<PipeCapacityRequired> capacityReqs = pipe.getCapacityRequired();
        if (!Utils.isEmpty(capacityReqs)) {
            PipeCapacityRequired capacityReq = capacityReqs.iterator().next();
            requiredChannelCount = capacityReq.getCapacityQuantity();
        }
        return requiredChannelCount;
    }

    //Assuming that capacity required is required for rider if the rider itself is a facility.
    public static boolean isVCATRider(Pipe rider) {
        boolean isVCATRider = false;
        // More than one required channel marks a VCAT rider; for example, a quantity of 3 gives
        // true, and 1 or 0 gives false.
        int requiredChannelCount = getRequiredChannelCount(rider);
        if (requiredChannelCount > 1) {
            isVCATRider = true;
        }
        return isVCATRider;
    }

    /**
     * JPQL that returns the channels the rider is assigned to whose parent relation's parent pipe
     * is the facility. Assignments must be ACTIVE or QUEUED and ASSIGNED or PENDING_ASSIGN. It
     * returns null when none are found, and the finder is closed in finally.
     */
    public static List<Pipe> getEnablingChannels(Pipe rider, Pipe facility) {

        List<Pipe> enablingChannels = null;
        Finder finder = null;
        try {
          finder = PersistenceHelper.makeFinder();
          finder.addParameter("pRider", rider);
          finder.addParameter("pFacility", facility);
          finder.addParameter("pObjectState1", ObjectState.ACTIVE);
          finder.addParameter("pObjectState2", ObjectState.QUEUED);
          finder.addParameter("pAdminState1", AssignmentState.ASSIGNED);
          finder.addParameter("pAdminState2", AssignmentState.PENDING_ASSIGN);

          Collection<Pipe> result =
                  finder.findByJPQL("select o.pipe from PipeAssignmentToPipe o where o.pipeConsumer =:pRider AND o.pipe.parentPipe.parentPipe = :pFacility " +
                                    "AND (o.objectState = :pObjectState1 OR o.objectState = :pObjectState2) AND (o.adminState = :pAdminState1 OR o.adminState = :pAdminState2)");
          if (!Utils.isEmpty(result)) {
              enablingChannels = new ArrayList<Pipe>(result.size());
              enablingChannels.addAll(result);
          }
        }
        finally {
          if (finder != null)
            finder.close();
        }
        return enablingChannels;
    }
    
    /**
     * Same query as getEnablingChannels, further limited to channels with a termination point at
     * the given signal address; it returns null when nothing matches.
     */
    public static List<Pipe> findChannelBySignalAddress(Pipe rider, Pipe facility, String signalAddress) {

            List<Pipe> enablingChannels = null;
            Finder finder = null;
            try {
              finder = PersistenceHelper.makeFinder();
              finder.addParameter("pRider", rider);
              finder.addParameter("pFacility", facility);
              finder.addParameter("pSignalAddress", signalAddress);
              finder.addParameter("pObjectState1", ObjectState.ACTIVE);
              finder.addParameter("pObjectState2", ObjectState.QUEUED);
              finder.addParameter("pAdminState1", AssignmentState.ASSIGNED);
              finder.addParameter("pAdminState2", AssignmentState.PENDING_ASSIGN);

              Collection<Pipe> result =
                      finder.findByJPQL("select o.pipe from PipeAssignmentToPipe o where o.pipeConsumer =:pRider AND o.pipe.parentPipe.parentPipe = :pFacility " +
                                        "AND o.pipe.pipeTerminationPoints.signalTerminationPoint.signalAddress =:pSignalAddress " +
                                        "AND (o.objectState = :pObjectState1 OR o.objectState = :pObjectState2) AND (o.adminState = :pAdminState1 OR o.adminState = :pAdminState2)");
              if (!Utils.isEmpty(result)) {
                  enablingChannels = new ArrayList<Pipe>();
                  enablingChannels.addAll(result);
              }
            }
            finally {
              if (finder != null)
                finder.close();
            }
            return enablingChannels;
        }
    
    /**
     * Matches on the facility's entity id with no rider or state filter, returning each channel
     * under the facility whose termination point has the signal address. distinct removes the
     * duplicates that the join could produce, and null is returned when nothing matches.
     */
    public static List<Pipe> findChannelBySignalAddress(Pipe facility, String signalAddress) {

            List<Pipe> enablingChannels = null;
            Finder finder = null;
            try {
              finder = PersistenceHelper.makeFinder();
              finder.addParameter("pFacility", facility.getEntityId());
              finder.addParameter("pSignalAddress", signalAddress);

              Collection<Pipe> result =
                      finder.findByJPQL("select distinct e.pipe from PipeTerminationPoint o join o.pipes e  where e.pipe.parentPipe.parentPipe.entityId=:pFacility " +
                                        "AND o.signalTerminationPoint.signalAddress =:pSignalAddress") ;
              if (!Utils.isEmpty(result)) {
                  enablingChannels = new ArrayList<Pipe>();
                  enablingChannels.addAll(result);
              }
            }
            finally {
              if (finder != null)
                finder.close();
            }
            return enablingChannels;
    }

    /**
     * Scans the transport paths of the latest non-cancelled design version. It returns true for
     * the first path that has more than one segment, or exactly one segment whose to-entity is an
     * assignment to a pipe that is not a ConnectivityGap. Otherwise, or for a null pipe, it
     * returns false.
     */
    public static boolean isThisARiderFacility(Pipe connectivity) {
        boolean checkVal = false;
        if (connectivity != null) {
            List<PipeConfigurationItem> groupItems = PipeHelper.getAllTransportItems(GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(connectivity));
            for (PipeConfigurationItem item : groupItems) {
                List<PipeConfigurationItem> childItems = item.getChildConfigItems();
                if (childItems.size() == 1) {
                    PipeConfigurationItem childItem = childItems.iterator().next();
                    if (childItem.getToEntity() instanceof PipeAssignmentToPipe) {
                        PipeAssignmentToPipe toEntity = (PipeAssignmentToPipe)childItem.getToEntity();
                        if (!(toEntity.getPipe() instanceof ConnectivityGap)) {
                            return true;
                        }
                    }
                } else if (childItems.size() > 1) {
                    return true;
                }
            }
        }
        return checkVal;
    }
    
    /**
     * A gap may be deleted when at most one active consumer uses it. An interconnection may be
     * deleted only when it is TRAIL_BOUND and PipeHelper reports zero or one active consumer for
     * it with this trail. Any other pipe type gives false.
     */
    public static boolean canDeleteGapOrInterConnection(Pipe connectivityTrail, Pipe connectivity) throws ValidationException {
              boolean canDeleteGapOrInterConnection = false;
              if (connectivity instanceof ConnectivityGap) {
                  ConnectivityGap connectivityGap = (ConnectivityGap)connectivity;
                  if (!isGapShared(connectivityGap)) {
                      canDeleteGapOrInterConnection = true;
                  }
              } else if (connectivity instanceof InterConnection) {
                  InterConnection interConnection = (InterConnection)connectivity;
                  boolean isTrailBound = false;
                  if (interConnection.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                      isTrailBound = true;
                  }
                  if (isTrailBound) {
                      List<PipeConsumer> assignments = PipeHelper.getActiveConsumers(interConnection, connectivityTrail);
                       if (Utils.isEmpty(assignments) || assignments.size() == 1) {
                           canDeleteGapOrInterConnection = true;
                       }                           
                  }
              }
              return canDeleteGapOrInterConnection;
        }

      /**
       * Shared means more than one active consumer, counted with no trail passed to PipeHelper;
       * zero or one gives false.
       */
      public static boolean isGapShared(ConnectivityGap gap) throws ValidationException {
          boolean isGapShared = false;
          List<PipeConsumer> assignments = PipeHelper.getActiveConsumers(gap, null);
          if (!Utils.isEmpty(assignments) && assignments.size() > 1) {
              isGapShared = true;
          }
          return isGapShared;          
      }

      /**
       * Checks the A end and then, only if needed, the Z end. For each end only the first ASSIGNED
       * or PENDING_ASSIGN assignment is examined, and it counts when it is a device interface
       * termination flagged as virtual. A pipe that is not a Connectivity gives false.
       */
      public static boolean isVirtuallyTerminated(Pipe connectivity) throws ValidationException {
          boolean isVirtuallyTerminated = false;
          if (!(connectivity instanceof Connectivity)) {
              return isVirtuallyTerminated;
          }
          //Check A End
          PipeTerminationPoint aEndPoint = getAEndPoint(connectivity);
          List<Assignment> aSideAssignments = getEndPointAssignments(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
          if (!Utils.isEmpty(aSideAssignments)) {
              Assignment aSideAssignment = aSideAssignments.get(0);
              if (aSideAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && ((DeviceInterfaceAssignmentToPipeTerminationPoint)aSideAssignment).getIsVirtualTermination()) {
                  isVirtuallyTerminated = true;
              }
          }
          if (!isVirtuallyTerminated) {
              PipeTerminationPoint zEndPoint = getZEndPoint(connectivity);
              List<Assignment> zSideAssignments = getEndPointAssignments(zEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
              if (!Utils.isEmpty(zSideAssignments)) {
                  Assignment zSideAssignment = zSideAssignments.get(0);
                  if (zSideAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && ((DeviceInterfaceAssignmentToPipeTerminationPoint)zSideAssignment).getIsVirtualTermination()) {
                      isVirtuallyTerminated = true;
                  }
              }
          }
          return isVirtuallyTerminated;
      }

      /**
       * For each transport path of the latest non-cancelled design, the enabling channel is the
       * design segment pipe of a segment's first child item. A single-segment path checks that
       * segment; a longer path checks only its first and last segments. Gap and interconnection
       * segments are skipped, and any hit in sourceChannels returns true.
       */
      public static boolean isConnectivityVirtuallyTerminatedOnSourceChannelDI(Pipe connectivity, List<Pipe> sourceChannels)  throws ValidationException {
          boolean retVal = false;
          if (!(connectivity instanceof Connectivity)) {
              return retVal;
          }
          
          List<PipeConfigurationItem> connectivityPaths = PipeHelper.getAllTransportItems(GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(connectivity));
          if (!Utils.isEmpty(connectivityPaths)) {
              for (PipeConfigurationItem connectivityPath : connectivityPaths) {
                  List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
                  List<PipeConfigurationItem> pathSegments = filterPendingUnassignAndUnassigned(allSegments);
                  Pipe enablingChannel = null;
                  if (pathSegments.size() == 1) {
                      Pipe parentPipe = pathSegments.get(0).getDesignSegmentPipe();
                      if (!isGapOrInterConnection(parentPipe) && !Utils.isEmpty(pathSegments.get(0).getChildConfigItems())) {
                          enablingChannel = pathSegments.get(0).getChildConfigItems().get(0).getDesignSegmentPipe();
                      if (sourceChannels.contains(enablingChannel)) {
                          return true;
                      }
                     }
                  } else if (pathSegments.size() > 1) {
                     PipeConfigurationItem firstItem = pathSegments.get(0);
                    if ((!isGapOrInterConnection(firstItem.getDesignSegmentPipe()) && !Utils.isEmpty(firstItem.getChildConfigItems()))) { 
                        enablingChannel = firstItem.getChildConfigItems().get(0).getDesignSegmentPipe();
                        if (sourceChannels.contains(enablingChannel)) {
                            return true;
                       }
                      }               
                    
                    PipeConfigurationItem lastItem = pathSegments.get(pathSegments.size() -1);
               
                     if (!isGapOrInterConnection(lastItem.getDesignSegmentPipe())  && !Utils.isEmpty(lastItem.getChildConfigItems())) {
                          enablingChannel = lastItem.getChildConfigItems().get(0).getDesignSegmentPipe();                      
                          if (sourceChannels.contains(enablingChannel)) {
                              return true;
                      }
                  }
                  }
              }
          }
          return retVal;
      }
      
      
      /**
       * Finds the device where the two channels meet by comparing the parent logical devices of
       * their end interfaces, then returns channel1's interface at the end away from that device.
       * For example, channel1 from LD1 to LD2 and channel2 starting at LD2 matches the second test
       * and returns channel1's A interface on LD1. The first matching test wins, and no shared
       * device gives null. Every end must be terminated on an interface, because each parent
       * device is read directly.
       */
      public static DeviceInterface getUnCommonInterface(Pipe channel1, Pipe channel2) throws ValidationException {
          
          DeviceInterface unCommon = null;
        
          DeviceInterface channel1ADI = getTerminatedToDeviceInterface(getAEndPoint(channel1));
          LogicalDevice channel1ALD = channel1ADI.getParentLogicalDevice();
          
          DeviceInterface channel1ZDI = getTerminatedToDeviceInterface(getZEndPoint(channel1));
          LogicalDevice channel1ZLD = channel1ZDI.getParentLogicalDevice();
          
          DeviceInterface channel2ADI = getTerminatedToDeviceInterface(getAEndPoint(channel2));
          LogicalDevice channel2ALD = channel2ADI.getParentLogicalDevice();
          
          DeviceInterface channel2ZDI = getTerminatedToDeviceInterface(getZEndPoint(channel2));
          LogicalDevice channel2ZLD = channel2ZDI.getParentLogicalDevice();
          
          if (channel1ALD.equals(channel2ALD)) {
              unCommon = channel1ZDI;
          } else if (channel1ZLD.equals(channel2ALD)) {
              unCommon = channel1ADI;
          } else if (channel1ALD.equals(channel2ZLD)) {
              unCommon = channel1ZDI;
          } else if (channel1ZLD.equals(channel2ZLD)) {
              unCommon = channel1ADI;
          }
         
          return unCommon;
      }

       /**
        * Check on the ptp and device interface to ensure that they have same network location code.
        * @param conn
        * @param di
        * @param endpoint
        * @return
        */
      public static boolean isValidNetworkEntityCode(Connectivity conn, DeviceInterface di, ConnectivityEndpoint endpoint) {

          // Missing arguments pass the check. The check applies only when the end point has a
          // network entity code, and then the interface's parent device must carry an equal code;
          // a missing device or code fails.
          if (conn == null || di == null) {
              return true;
          }
          PipeTerminationPoint ptp = getEndPoint(conn, endpoint);
          if (ptp.getNetworkEntityCode() != null) {
              if (di.getParentLogicalDevice() == null || di.getParentLogicalDevice().getNetworkEntityCode() == null ||
                  !ptp.getNetworkEntityCode().equals(di.getParentLogicalDevice().getNetworkEntityCode())) {
                  return false;
              }
          }
          return true;
      }

      /**
       * Property location counterpart of isValidNetworkEntityCode, with the same null handling and
       * the same rule that the check applies only when the end point has a value.
       */
      public static boolean isValidPropertyLocation(Connectivity conn, DeviceInterface di, ConnectivityEndpoint endpoint) {

          if (conn == null || di == null) {
              return true;
          }
          PipeTerminationPoint ptp = getEndPoint(conn, endpoint);
          if (ptp.getPropertyLocation() != null) {
              if (di.getParentLogicalDevice() == null || di.getParentLogicalDevice().getPropertyLocation() == null ||
                  !ptp.getPropertyLocation().equals(di.getParentLogicalDevice().getPropertyLocation())) {
                  return false;
              }
          }
          return true;
      }

      /**
       * Probes each resource class in a fixed order (interface, port, connector, equipment,
       * logical device, physical device, network) and returns true at the first class with any
       * assignment in the given states. This means up to seven searches when nothing is found.
       */
      public static boolean isTpHasTerminations(PipeTerminationPoint endPoint, AssignmentState... assignmentStates) throws ValidationException {
          List<Assignment> assignments = getTPAssignments(endPoint, DeviceInterface.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }
          assignments = getTPAssignments(endPoint, PhysicalPort.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }
          assignments = getTPAssignments(endPoint, PhysicalConnector.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }
          assignments = getTPAssignments(endPoint, Equipment.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }
          assignments = getTPAssignments(endPoint, LogicalDevice.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }
          assignments = getTPAssignments(endPoint, PhysicalDevice.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }
          assignments = getTPAssignments(endPoint, Network.class, assignmentStates);
          if (!Utils.isEmpty(assignments)) {
              return true;
          }

          return false;
      }


      /**
       * Generic consumer-side search for one resource class with an optional state filter; it
       * returns an empty list, never null.
       */
      public static List<Assignment> getTPAssignments(PipeTerminationPoint endPoint, Class clazz, AssignmentState... assignmentStates) throws ValidationException {
          AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
          AssignmentSearchCrteria assignmentSearchCritieria = assignMgr.makeAssignmentSearchCrteria();
          assignmentSearchCritieria.setResourceClass(clazz);
          assignmentSearchCritieria.setConsumer(endPoint);

          if (!Utils.isEmpty(assignmentStates)) {
              List<AssignmentState> assignmentStatesList = new ArrayList<AssignmentState>();
              for (AssignmentState assignmentState : assignmentStates) {
                  assignmentStatesList.add(assignmentState);

              }
              assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
          }
          Collection<Assignment> deviceAssignments = assignMgr.findAssignment(assignmentSearchCritieria);
          List<Assignment> retVal = new ArrayList();
          if (!Utils.isEmpty(deviceAssignments)) {
              retVal.addAll(deviceAssignments);
          }
          return retVal;
      }
    
    /**
     * Returns facilities (the parent of the channel's parent relation) where the rider has
     * assignments in PENDING_ASSIGN or PENDING_UNASSIGN, with object state ACTIVE or QUEUED.
     * Nulls, gaps and interconnections are excluded. The query has no distinct, so a facility can
     * appear once per channel. The result is null when the query finds nothing and an empty list
     * when everything is filtered out.
     */
    public static List<Pipe> getPendingEnablingFacilities(Pipe rider) {
        List<Pipe> enablingFacilities = null;
        Finder finder = null;
        try {
          finder = PersistenceHelper.makeFinder();
          finder.addParameter("pRider", rider);
          finder.addParameter("pObjectState1", ObjectState.ACTIVE);
          finder.addParameter("pObjectState2", ObjectState.QUEUED);
          finder.addParameter("pAdminState1", AssignmentState.PENDING_ASSIGN);
          finder.addParameter("pAdminState2", AssignmentState.PENDING_UNASSIGN);

          Collection<Pipe> result =
                  finder.findByJPQL("select o.pipe.parentPipe.parentPipe from PipeAssignmentToPipe o where o.pipeConsumer =:pRider " +
                                    "AND (o.objectState = :pObjectState1 OR o.objectState = :pObjectState2) AND (o.adminState = :pAdminState1 OR o.adminState = :pAdminState2)");
          if (!Utils.isEmpty(result)) {
              enablingFacilities = new ArrayList<Pipe>(result.size());
              for (Pipe pipe : result) {
                  if (pipe != null && !isGapOrInterConnection(pipe)) {
                      enablingFacilities.add(pipe);
                  }
              }
          }
        }
        finally {
          if (finder != null)
            finder.close();
        }
        return enablingFacilities;
    }
    
    /**
     * For an end point whose pipe has a parent, the result is the activity of the first MAPPED
     * parent termination point, true when it is NO_CHANGE; with no MAPPED parent it is false. Any
     * other end point is judged by its own activity.
     */
    public static boolean isPartOfNetworkReconfiguration(PipeTerminationPoint endPoint) {
        Pipe pipe = getPipe(endPoint);
        if (pipe != null && pipe.getParentPipe() != null) { //Lets' consider only connectivity rider's TPs not the channels
            Set<PipeTPPipeTPRel> tpRels = endPoint.getParentPipeTerminationPoints();
            for (PipeTPPipeTPRel tpRel : tpRels) {
                if (tpRel!= null && tpRel.getRelType() == PipeTPRelType.MAPPED) {
                    PipeTerminationPoint parentTP = tpRel.getParentPipeTerminationPoint();
                    return Activity.NO_CHANGE.equals(parentTP.getActivity());
                }
            }
            return false;
        }
        return Activity.NO_CHANGE.equals(endPoint.getActivity());
    }
    
    /**
     * Sorts the child pipe ids and concatenates them with no separator, so ids B, A and C give ABC
     * whatever the relation order. An empty or null list gives null.
     */
    public static String generateIdString(List<TrailPipeRelPipeRel> childPipeRels) {
    
            String concatString = null;
            if (!Utils.isEmpty(childPipeRels)) {
                List<String> ids =  new ArrayList<String>();
                for (TrailPipeRelPipeRel childPipeRel : childPipeRels) {
                    Pipe childPipe =  childPipeRel.getChildPipe();
                    String id = childPipe.getId();
                    ids.add(id);
                }
                Collections.sort(ids);
                StringBuilder builder = new StringBuilder();
                for (String id :  ids) {
                    builder.append(id);
                }
                concatString = builder.toString();        
            }
            return concatString;
    }

    /**
     * Takes ids only from items whose to-entity is a PipeAssignmentToPipe, sorted and concatenated
     * like generateIdString. A non-empty list with no such items gives an empty string rather than
     * null.
     */
    public static String generateIdStringForItems(List<PipeConfigurationItem> childItems) {
        
        String concatString = null;
        if (!Utils.isEmpty(childItems)) {
            List<String> ids =  new ArrayList<String>();
            for (PipeConfigurationItem childItem : childItems) {
                Persistent toEntity = childItem.getToEntity();
                if (toEntity instanceof PipeAssignmentToPipe) {
                    Pipe childPipe =  ((PipeAssignmentToPipe)toEntity).getPipe();
                    String id = childPipe.getId();
                    ids.add(id);    
                }    
            }
            Collections.sort(ids);
            StringBuilder builder = new StringBuilder();
            for (String id :  ids) {
                builder.append(id);
            }
            concatString = builder.toString();        
        }
        return concatString;
    }
    
    /**
     * Takes the id from an assignment's pipe or from a pipe entity directly; any other to-entity
     * gives null.
     */
    public static String generateIdString(PipeConfigurationItem childItem) {
        String id = null;
        Persistent object = childItem.getToEntity();
        if (object instanceof PipeAssignmentToPipe) {
            Pipe childPipe = ((PipeAssignmentToPipe)object).getPipe();
            id = childPipe.getId();
        } else if (object instanceof Pipe) {
            Pipe childPipe = (Pipe)object;
            id = childPipe.getId();
        }
        return id;
    }
    
    
    /**
     * Null-safe variant of the gap test that ignores interconnections.
     */
    public static boolean isGap(Pipe pipe) {
        boolean isGap = false;
        if (pipe != null && (pipe instanceof ConnectivityGap || pipe.getGapPipe())) {
            isGap = true;
        }
        return isGap;
    }

    /**
     * Queries relations by JPQL instead of walking the pipe's own collection, and returns an empty
     * list when none exist.
     */
    public static List<PipePipeTPRel> getPipePipeTPRels(Pipe connectivity) {

      List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();
      Finder finder = null;
      try {
      finder = PersistenceHelper.makeFinder();
      finder.addParameter("pPipe", connectivity);
      Collection<PipePipeTPRel> result = finder.findByJPQL("select o from PipePipeTPRel o where o.pipe =:pPipe") ;
      if (!Utils.isEmpty(result)) {
          pipeTPs.addAll(result);
        }
      } finally {
      if (finder != null)
          finder.close();
      }
      return pipeTPs;
      }
    
    
    
    /**
     * Same query shape as getPipePipeTPRels, projecting the termination point of each relation;
     * the order is whatever the query returns.
     */
    public static List<PipeTerminationPoint> getPipeTerminationPoints(Pipe connectivity) {

      List<PipeTerminationPoint> pipeTPs = new ArrayList<PipeTerminationPoint>();
      Finder finder = null;
      try {
      finder = PersistenceHelper.makeFinder();
      finder.addParameter("pPipe", connectivity);
      Collection<PipeTerminationPoint> result = finder.findByJPQL("select o.pipeTerminationPoint from PipePipeTPRel o where o.pipe =:pPipe") ;
      if (!Utils.isEmpty(result)) {
          pipeTPs.addAll(result);
        }
      } finally {
      if (finder != null)
          finder.close();
      }
      return pipeTPs;
      }
    
    /*
     * Given a device interface, it checks if a hardwire jumper exists attached to it.
     */
    public static boolean isHardwiredJumperExists(DeviceInterface mediaInterface) {
            boolean foundHWJumper = false;
            // True exactly when findHardwiredJumper finds one.
            if (findHardwiredJumper(mediaInterface) != null) {
                    foundHWJumper = true;
            }
            return foundHWJumper;
    }


     /*
      * Given a device interface, it finds the hardwire jumper attached to it.
      */
     public static PhysicalJumper findHardwiredJumper(DeviceInterface mediaInterface) {

             // Returns the first PhysicalJumper bound HARDWIRED among the interface's
             // interconnections, or null when there is none or the interface is null.
             PhysicalJumper hwj = null;
             if (mediaInterface != null) {
                     Set<InterConnection> interConnections = mediaInterface.getInterConnections();
                     if (!Utils.isEmpty(interConnections)) {
                     for (InterConnection interConnection: interConnections) {
                             if (interConnection instanceof PhysicalJumper &&
                                             InterConnectionLifeCycleBinding.HARDWIRED.equals(interConnection.getLifeCycleBinding())) {
                                     hwj = (PhysicalJumper)interConnection;
                                     break;
                             }
                         }
                 }
             }
             return hwj;
     }

    public static void setSecondaryBusinessInteraction() {
  
        // Stores the current interaction as the secondary, which is what swapContexts later
        // switches to, unless the current one is already a configuration version.
        BusinessInteraction currentBI =
            (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        
        // if already switched to a configuration version, then don't switch again
        if(currentBI instanceof InventoryConfigurationVersion) {
            return;
        }
        
        UserEnvironmentFactory.setSecondaryBusinessInteraction(currentBI);
    }

    /**
     * Finds every configuration item, across all versions, that uses the pipe as its design
     * segment. A null pipe, or an error, which is logged, gives null.
     */
    public static Collection<PipeConfigurationItem> findEnabledItems(Pipe pipe) {

      Collection<PipeConfigurationItem> enabledItems = null;

      if (pipe != null) {
        Finder finder = null;
        try {
          finder = PersistenceHelper.makeFinder();
          finder.addParameter("pSegment", pipe);
          enabledItems = finder.findByJPQL("select o from PipeConfigurationItem o where o.designSegmentPipe= :pSegment");

        } catch (Throwable t) {
            log.error("", t);
        } finally {
          if (finder != null)
            finder.close();
        }
      }
      return enabledItems;
    }

    public static boolean isPipeHasEnabledHistory(Pipe pipe) {

      boolean retVal = false;
      // Any configuration item that has ever used the pipe as its design segment counts as enabled
      // history.
      if (!Utils.isEmpty(findEnabledItems(pipe))) {
        retVal = true;
      }
      return retVal;
    }
    
    /**
     * Decided solely by the specification's connectivity classification; a missing connectivity,
     * specification or classification gives false.
     */
    public static boolean isMultiplexedConnectivity(Connectivity connectivity){
        if(connectivity!=null && connectivity.getSpecification()!=null){
            PipeSpecification pipeSpecification=connectivity.getSpecification();
            ConnectivityClassificationType connectivityClassification=pipeSpecification.getConnectivityClassification();
            if(connectivityClassification!=null && connectivityClassification.equals(ConnectivityClassificationType.MULTIPLEXED)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Packet counterpart of isMultiplexedConnectivity, with the same rule that only the
     * specification's classification decides.
     */
    public static boolean isPacketConnectivity(Connectivity connectivity){
        if(connectivity!=null && connectivity.getSpecification()!=null){
            PipeSpecification pipeSpecification=connectivity.getSpecification();
            ConnectivityClassificationType connectivityClassification=pipeSpecification.getConnectivityClassification();
            if(connectivityClassification!=null && connectivityClassification.equals(ConnectivityClassificationType.PACKET)){
                return true;
            }
        }
        return false;
    }

  /**
   * Uses the same rate code derivation as getRateCode, but a lookup failure propagates here
   * instead of being logged. With no rate code the result is an empty list.
   */
  public static List<RateCodeAndQuantity> getRateCodeSupportedBy(Connectivity connectivity) throws ValidationException {
        List<RateCodeAndQuantity> returnList=new ArrayList<RateCodeAndQuantity>();
        RateCode rateCode = connectivity.getRateCode();
        if(rateCode==null && connectivity instanceof ServiceConnectivity){
          ServiceConnectivity sc=(ServiceConnectivity)connectivity;
          rateCode=TechnologyHelper.findRateCode(sc.getMaxInformationRate(), sc.getMaxInformationRateUoM(), null);
        }
        if(rateCode!=null){
          returnList= getRateCodeSupportedBy(rateCode);
        }
        return returnList;
    }
    
    /**
     * Pure delegation to TechnologyHelper's supported-rate table.
     */
    public static List<RateCodeAndQuantity> getRateCodeSupportedBy(RateCode rateCode) throws ValidationException {
        return TechnologyHelper.getSupportedByRateCodeAndQuantity(rateCode);
    }

 /**
  * Looks up the channel's rate code among the rate codes and quantities the trail's rate code
  * supports, and returns that quantity. For example, an entry pairing the channel rate with 3
  * gives 3, and no entry leaves the default of 1.
  */
 public static int calculateRequiredQuantity(TDMChannel tdmChannel,Connectivity connectivityTrail) throws ValidationException {
    int quantity=1;
     RateCode channelRateCode =tdmChannel.getRateCode();
     RateCode trailRateCode =connectivityTrail.getRateCode();
    
     List<RateCodeAndQuantity> returnList=getRateCodeSupportedBy(trailRateCode);
     
     for(RateCodeAndQuantity rcq:returnList){
       if(rcq.getRateCode().equals(channelRateCode)){
         quantity=rcq.getQuantity();
         break;
       }
     }
   return quantity;
  }
 
 
 /**
  * Uses the item's own to-entity when there is one and takes no notice of children then, adding
  * the resource only if it is a ConnectivityGap. Only when the to-entity is null are the child
  * items scanned the same way. No admin state filter is applied.
  */
 public static List<ConnectivityGap> getGaps(PipeConfigurationItem gapParentItem) throws ValidationException{
  List<ConnectivityGap> gapList=new ArrayList<ConnectivityGap>();
  Persistent persistentObj=null;
  persistentObj=gapParentItem.getToEntity();
  ConnectivityGap gap=null;
  if(persistentObj!=null){
    if(persistentObj instanceof PipeAssignmentToPipe){
      ConsumableResource gapResource=((PipeAssignmentToPipe)persistentObj).getResource();
      if(gapResource instanceof ConnectivityGap){
        gap=(ConnectivityGap)gapResource;
        gapList.add(gap);
      }
    }
  }else{
    List<PipeConfigurationItem> gapChildItems=gapParentItem.getChildConfigItems();
    for(PipeConfigurationItem item:gapChildItems){
      persistentObj=item.getToEntity();
      if(persistentObj instanceof PipeAssignmentToPipe){
        ConsumableResource gapResource=((PipeAssignmentToPipe)persistentObj).getResource();
        if(gapResource instanceof ConnectivityGap){
          gap=(ConnectivityGap)gapResource;
          gapList.add(gap);
        }
      }
      
    }
  }
  return gapList;
 }
 
 /**
  * The item's own assignment resource is used when present; otherwise the child items are scanned,
  * but there by design segment pipe rather than by assignment.
  */
 public static List<InterConnection> getInterConnections(PipeConfigurationItem interconnectionParentItem) throws ValidationException{
   List<InterConnection> interconnectionList=new ArrayList<InterConnection>();
   Persistent persistent=interconnectionParentItem.getToEntity();
   InterConnection interconnection=null;
   if(persistent!=null){
     if(persistent instanceof PipeAssignmentToPipe){
       ConsumableResource interConnectionResource=((PipeAssignmentToPipe)persistent).getResource();
       if(interConnectionResource instanceof InterConnection){
         interconnection=(InterConnection)interConnectionResource;
         interconnectionList.add(interconnection);
       }
     }
   }else{
     List<PipeConfigurationItem> gapChildItems=interconnectionParentItem.getChildConfigItems();
     for(PipeConfigurationItem item:gapChildItems){
       Pipe pipe = item.getDesignSegmentPipe();
       if(pipe instanceof InterConnection){
           interconnectionList.add((InterConnection)pipe);
       }
     }
   }
   return interconnectionList;
 }
 
 
 /**
  * When the item has its own to-entity, that alone decides and the children are never checked.
  * Otherwise the first child item decides. Either way the entity must be an assignment to a
  * ConnectivityGap in ASSIGNED or PENDING_ASSIGN.
  */
 public static boolean isGapItem(PipeConfigurationItem configItem){
   boolean isGapItem=false;
   Persistent object = configItem.getToEntity();
   List<AssignmentState> assignmentStates=getAssignedStates();
   if(object!=null){
     if(object instanceof  PipeAssignmentToPipe){
       PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)object; 
       Pipe connecctivity=assignment.getResource();
       if(connecctivity instanceof ConnectivityGap)
           if(assignmentStates.contains(assignment.getAdminState())){
               isGapItem = true;
       }
   }
       return isGapItem;
   }

   
   List<PipeConfigurationItem> gapChildItems=configItem.getChildConfigItems();
   if(!Utils.isEmpty(gapChildItems)){
   object=gapChildItems.get(0).getToEntity();
   if(object instanceof  PipeAssignmentToPipe){
     PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)object;  
     Pipe connecctivity=assignment.getResource();
     if(connecctivity instanceof ConnectivityGap)
       if(assignmentStates.contains(assignment.getAdminState())){
           isGapItem = true;
     }
   }
   }
   
   return isGapItem;
 }

  /**
   * Returns jumper when the item's own assignment is an active assignment to an InterConnection,
   * and crossconnect when the item has no entity but its first child item's entity is one.
   * Otherwise it returns null. The label comes from where the assignment sits, not from the
   * interconnection's actual subtype.
   */
  public static String isInterConnectionItem(PipeConfigurationItem configItem) {
      Persistent object = configItem.getToEntity();
      List<AssignmentState> assignmentStates = getAssignedStates();
      if (object != null) {
          if (object instanceof PipeAssignmentToPipe) {
              PipeAssignmentToPipe assignment =
                  (PipeAssignmentToPipe)object;
              Pipe connecctivity = assignment.getResource();
              if (connecctivity instanceof InterConnection) {
                  if (assignmentStates.contains(assignment.getAdminState())) {

                      return "jumper";
                  }
              }
          }
          return null;
      }

      List<PipeConfigurationItem> gapChildItems =
          configItem.getChildConfigItems();
      if (!Utils.isEmpty(gapChildItems)) {
          object = gapChildItems.get(0).getToEntity();
          if (object instanceof PipeAssignmentToPipe) {
              PipeAssignmentToPipe assignment =
                  (PipeAssignmentToPipe)object;
              Pipe connecctivity = assignment.getResource();
              if (connecctivity instanceof InterConnection) {
                  if (assignmentStates.contains(assignment.getAdminState())) {

                      return "crossconnect";
                  }
              }
          }
      }

      return null;
  }
   
  /**
   * Runs the same best-match search and CTP-to-channel mapping as the four-argument
   * findMatchingChannels, returning only the channels that were found.
   */
  public static List<MultiplexedChannel> findMatchingChannels(MultiplexedConnectivity facility, RateCode requiredRc,
                                                              int quantity, List<String> signalAddresses,
                                                              boolean contiguousChannelRequired) throws ValidationException {
       List<MultiplexedChannel> matchedChannels = new ArrayList<MultiplexedChannel>();
       TDMConnectivityManager manager =
           (TDMConnectivityManager)PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
       List<ConnectionTerminationPoint> matchedCTPs =
           manager.findBestMatch(facility, requiredRc, quantity, signalAddresses);
       if (!Utils.isEmpty(matchedCTPs)) {
           for (ConnectionTerminationPoint matchedCTP : matchedCTPs) {
               MultiplexedChannel multiplexedChannel = getMultiplexedChannelForCTP(matchedCTP);
               if (multiplexedChannel != null) {
                   matchedChannels.add(multiplexedChannel);
               }
           }
       }
       return matchedChannels;
    }
  
  public static List<AssignmentState> getAssignedStates(){
    // A new mutable list is built on every call, so callers may change it freely.
    List<AssignmentState> assignPendingAssignStates=new ArrayList<AssignmentState>();
    assignPendingAssignStates.add(AssignmentState.ASSIGNED);
    assignPendingAssignStates.add(AssignmentState.PENDING_ASSIGN);
    return assignPendingAssignStates;
  }
  
  
  /**
   * A null toLd makes the target location equal to fromLd's, so the result is true when fromLd has
   * a location. A missing location on either device is reported through the validation logger.
   */
  public static boolean isSamePropertyLocation(LogicalDevice fromLd, LogicalDevice toLd) throws ValidationException {
      boolean isSamePropertyLocation = false;
      PropertyLocation fromLoc = fromLd.getPropertyLocation();
      PropertyLocation toLoc = (toLd != null) ? toLd.getPropertyLocation() : fromLoc;
      if (fromLoc == null) {
          log.validationException("connectivity.deviceHasNoNetworkLocation", new IllegalArgumentException(),fromLd.getId());
      }
      if (toLoc == null) {
          log.validationException("connectivity.deviceHasNoNetworkLocation", new IllegalArgumentException(),toLd.getId());
      }
      
      if (fromLoc.equals(toLoc)) {
          isSamePropertyLocation = true;
     }
      return isSamePropertyLocation;
  }

public static Pipe getConnectivityFromTermination(DeviceInterface di) throws ValidationException {
    // Follows the interface's current assignment to its consuming termination point and returns
    // that point's non-gap pipe. A null interface, another assignment type, or no consumer gives
    // null.
    Pipe connectivity = null;
    Assignment assignment = null;
    if (di != null) {
        assignment = di.getCurrentAssignment();
    
    if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
        PipeTerminationPoint ptp =((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getPipeTerminationPointConsumer();
        if (ptp != null) {
            connectivity = getPipe(ptp);
        }
   }
  }
    return connectivity;
}

public static boolean isPacketConnectivityTermination(PipeTerminationPoint ptp) throws ValidationException {
    // True when the termination point's non-gap pipe is a PacketConnectivity.
    Pipe pipe = getPipe(ptp);
    if (pipe instanceof PacketConnectivity) {
        return true;
    }
    return false;
        }

public static boolean isPacketConnectivityTermination(DeviceInterface di) throws ValidationException {
    // Interface version of the packet test, reaching the pipe through the interface's current
    // assignment.
    Pipe pipe = getConnectivityFromTermination(di);
    if (pipe instanceof PacketConnectivity) {
        return true;
    }
    return false;
        }


public static TerminationType getTerminationType(Connectivity conn) throws ValidationException {
    // Access connectivity is ACCESS; network connectivity is INTERNETWORK when its internetwork
    // flag is set and TRUNK otherwise; anything else, including null, is UNKNOWN.
    if (conn instanceof PacketNetworkAccessConnectivity) {
        return TerminationType.ACCESS;
    }
    if (conn instanceof PacketNetworkConnectivity) {
        PacketNetworkConnectivity connectivity = (PacketNetworkConnectivity)conn;
        if (connectivity.getIsInternetwork()) {
            return TerminationType.INTERNETWORK;
        }
        return TerminationType.TRUNK;
    }
    return TerminationType.UNKNOWN;
}

public static TerminationType getTerminationType(DeviceInterface di) throws ValidationException {
    // Returns null, not UNKNOWN, when the interface's connectivity is missing or is not packet
    // connectivity.
    Pipe pipe = getConnectivityFromTermination(di);
    if (pipe instanceof PacketConnectivity) {
        return getTerminationType((PacketConnectivity)pipe);
    }
    return null;
}
    public static boolean checkifPipehasRiders( Pipe pipe){
      // The finder is created before the try block, so it is closed in every case once made. The
      // query looks for any ASSIGNED or PENDING_ASSIGN consumer of a child pipe whose parent
      // relation points to the pipe.
      Finder finder = PersistenceHelper.makeFinder();
      try {

      StringBuilder filterStr =
        new StringBuilder("");
      filterStr.append("select o.pipeConsumer from PipeAssignmentToPipe o ");
      filterStr.append("where o.pipe.entityId in ( select p.entityId from Pipe p join p.parentPipe rel where rel.parentPipe.entityId = :pConnectivity ) " +
                       " AND (o.adminState = :p1 OR o.adminState= :p2) ");
      finder.addParameter("pConnectivity", pipe.getEntityId());
        finder.addParameter("p1", AssignmentState.ASSIGNED);
        finder.addParameter("p2", AssignmentState.PENDING_ASSIGN);

      Collection col = finder.findByJPQL(filterStr.toString());

      return !Utils.isEmpty(col);
      } finally {
        finder.close();
      }

        }

    /**
     * Checks whether the Connectivity is a valid candidate for Hand off desing.
     * @param connectivity
     * @return
     */
    public static boolean isStandAloneServiceConnectivity(Connectivity connectivity) {
        // True for a ServiceConnectivity whose specification is classed SERVICE and is not
        // service-configuration controlled.
        if (connectivity instanceof ServiceConnectivity &&
            isStandAloneServiceConnectivitySpec(connectivity.getSpecification())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the Connectivity is a valid candidate for Service Configuration.
     * @param connectivity
     * @return
     */
    public static boolean isServiceConfigurationControlledServiceConnectivity(Connectivity connectivity) {
        // Opposite of the stand-alone test on the controlled flag: a ServiceConnectivity whose
        // SERVICE specification is service-configuration controlled.
        if (connectivity instanceof ServiceConnectivity &&
            isServiceConfigurationControlledServiceConnectivitySpec(connectivity.getSpecification())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the Connectivity specification is a valid candidate for Hand off desing.
     * @param pipeSpecification
     * @return
     */
    public static boolean isStandAloneServiceConnectivitySpec(PipeSpecification pipeSpecification) {
        // The specification must be non-null, and a null classification gives false.
        if (pipeSpecification.getConnectivityClassification() != null &&
            pipeSpecification.getConnectivityClassification().equals(ConnectivityClassificationType.SERVICE) &&
            !pipeSpecification.getServiceConfigurationControlled()
            ) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the Connectivity specification is a valid candidate for Service Configuration.
     * @param pipeSpecification
     * @return
     */
    public static boolean isServiceConfigurationControlledServiceConnectivitySpec(PipeSpecification pipeSpecification) {
        // Requires the SERVICE classification with the service-configuration-controlled flag set.
        if (pipeSpecification.getConnectivityClassification() != null &&
            pipeSpecification.getConnectivityClassification().equals(ConnectivityClassificationType.SERVICE) &&
            pipeSpecification.getServiceConfigurationControlled()
            ) {
            return true;
        }
        return false;
    }

        
    /**
     * Scans from the newest version backwards and returns the first that is not CANCELLED. When
     * every version is cancelled, the loop leaves the oldest one in pcv and that is returned. For
     * example, [A completed, B cancelled] gives A, while [A cancelled] also gives A. A null pipe
     * or no versions gives null.
     */
    public static PipeConfigurationVersion getLatestCompletedOrInprogressDesignVersion(Pipe pipe) {
        PipeConfigurationVersion pcv = null;
        if (pipe != null && !Utils.isEmpty(pipe.getConfigurations())) {
            List<PipeConfigurationVersion> pipeConfigVersions = pipe.getConfigurations();
            for (int i = pipeConfigVersions.size() - 1; i > -1; i--) {
                pcv = pipeConfigVersions.get(i);
                if (pcv.getConfigState() != ConfigurationStatus.CANCELLED) {
                    return pcv;
                }
            }
        }
        return pcv;
        
    }
    

    /**
     * Same backwards scan for interface versions, including the rule that the oldest version is
     * returned when all are cancelled.
     */
    public static DeviceInterfaceConfigurationVersion getLatestCompletedOrInprogressDesignVersion(DeviceInterface deviceInterface) {
        DeviceInterfaceConfigurationVersion dcv = null;
        if (deviceInterface != null && !Utils.isEmpty(deviceInterface.getConfigurations())) {
            List<DeviceInterfaceConfigurationVersion> diConfigVersions = deviceInterface.getConfigurations();
            for (int i = diConfigVersions.size() - 1; i > -1; i--) {
                dcv = diConfigVersions.get(i);
                if (dcv.getConfigState() != ConfigurationStatus.CANCELLED) {
                    return dcv;
                }
            }
        }
        return dcv;
        
    }    

    /**
     * Returns the first version whose admin state equals adminState, in list order, or null when
     * none does.
     */
    public static DeviceInterfaceConfigurationVersion getConfiguration(DeviceInterface di,
                                                                       BusinessInteractionState adminState) {
        List<DeviceInterfaceConfigurationVersion> versions = di.getConfigurations();
        for (DeviceInterfaceConfigurationVersion version : versions) {
            if (version.getAdminState().equals(adminState)) {
                return version;
            }
        }
        return null;
    }

    /**
     * Switches to pcv and searches its transport paths' active segments for non-gap child items
     * whose design pipe is a CrossConnect. It returns the first FlowInterface on that
     * cross-connect whose parent interface equals parentInterface, or null when none matches. The
     * primary and secondary interactions captured on entry are both restored in finally.
     */
    public static FlowInterface getFlowInterfaceSupportingConnectivityDesign(PipeConfigurationVersion pcv,
                                                                             DeviceInterface parentInterface) throws ValidationException {

        BusinessInteraction primaryContext = (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        BusinessInteraction secondaryContext =
            (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
        try {
            switchContext(pcv);

            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(pcv);
            for (PipeConfigurationItem parentTransportItem : transportItems) {
                List<PipeConfigurationItem> childConfigItems = parentTransportItem.getChildConfigItems();
                List<PipeConfigurationItem> configItems = new ArrayList<PipeConfigurationItem>();
                for (PipeConfigurationItem configItem : childConfigItems) {
                    if (isPendingAssignOrAssignedItem(configItem)) {
                        configItems.add(configItem);
                    }
                }
                for (PipeConfigurationItem pci : configItems) {
                    if (Utils.isEmpty(pci.getChildConfigItems())) {
                        continue;
                    }
                    for (PipeConfigurationItem childConfigItem : pci.getChildConfigItems()) {
                        if (isGapItem(childConfigItem)) {
                            continue;
                        }
                        if (childConfigItem.getDesignSegmentPipe() instanceof CrossConnect) {

                            Set<DeviceInterface> ccDis =
                                ((CrossConnect)childConfigItem.getDesignSegmentPipe()).getDeviceInterfaces();
                            for (DeviceInterface ccDi : ccDis) {
                                if (ccDi instanceof FlowInterface &&
                                    ccDi.getParentInterface().equals(parentInterface)) {
                                    return (FlowInterface)ccDi;

                                }
                            }
                        }
                    }
                }
            }
        } finally {
            switchContext(primaryContext);
            UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);
        }
        return null;
    }

    /**
     * Drops the items named Flow Identifier, keeping the rest in their original order.
     */
    public static List<PipeConfigurationItem> filterFlowIdentifierConfigItems(List<PipeConfigurationItem> configItems) {
        List<PipeConfigurationItem> transportItems = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem configItem : configItems) {
            if ("Flow Identifier".equals(configItem.getName())) {
                continue;
            }
            transportItems.add(configItem);
        }
        return transportItems;
    }

    /**
     * Collects FlowInterfaces from cross-connects on pcv's active segments, plus those terminating
     * either end in ASSIGNED or PENDING_ASSIGN. A service-configuration-controlled connectivity
     * gets an empty set at once.
     */
    public static Set<FlowInterface> getFlowInterfacesFromConfiguration(Connectivity connectivity,
                                                                        PipeConfigurationVersion pcv) throws ValidationException {

        BusinessInteraction primaryContext = (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        BusinessInteraction secondaryContext =
            (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
        try {
            Set<FlowInterface> flowInterfaces = new HashSet<FlowInterface>();
            if (isServiceConfigurationControlledServiceConnectivity(connectivity)) {
                return flowInterfaces;
            }

            // The end terminations are read before switching to pcv, because
            // getResourceTerminationState leaves the context on the secondary interaction and the
            // switch below then sets pcv again.
            Map<ConsumableResource, AssignmentState> aTerms =
                getResourceTerminationState(connectivity, pcv, ConnectivityEndpoint.A_ENDPOINT);

            Map<ConsumableResource, AssignmentState> zTerms =
                getResourceTerminationState(connectivity, pcv, ConnectivityEndpoint.Z_ENDPOINT);

            switchContext(pcv);

            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(pcv);
            for (PipeConfigurationItem parentTransportItem : transportItems) {
                List<PipeConfigurationItem> childConfigItems = parentTransportItem.getChildConfigItems();
                List<PipeConfigurationItem> configItems = new ArrayList<PipeConfigurationItem>();
                for (PipeConfigurationItem configItem : childConfigItems) {
                    if (isPendingAssignOrAssignedItem(configItem)) {
                        configItems.add(configItem);
                    }
                }
                for (PipeConfigurationItem pci : configItems) {
                    if (Utils.isEmpty(pci.getChildConfigItems())) {
                        continue;
                    }
                    for (PipeConfigurationItem childConfigItem : pci.getChildConfigItems()) {
                        if (childConfigItem.getDesignSegmentPipe() instanceof CrossConnect) {

                            Set<DeviceInterface> ccDis =
                                ((CrossConnect)childConfigItem.getDesignSegmentPipe()).getDeviceInterfaces();
                            for (DeviceInterface ccDi : ccDis) {
                                if (ccDi instanceof FlowInterface) {
                                    flowInterfaces.add((FlowInterface)ccDi);
                                }
                            }
                        }
                    }
                }
            }
            if (aTerms != null) {
                for (ConsumableResource consumableResource : aTerms.keySet()) {
                    if (consumableResource instanceof FlowInterface) {
                        AssignmentState state = aTerms.get(consumableResource);
                        if (AssignmentState.PENDING_ASSIGN.equals(state) || AssignmentState.ASSIGNED.equals(state)) {
                            flowInterfaces.add((FlowInterface)consumableResource);
                        }
                    }
                }

            }
            if (zTerms != null) {
                for (ConsumableResource consumableResource : zTerms.keySet()) {
                    if (consumableResource instanceof FlowInterface) {
                        AssignmentState state = zTerms.get(consumableResource);
                        if (AssignmentState.PENDING_ASSIGN.equals(state) || AssignmentState.ASSIGNED.equals(state)) {
                            flowInterfaces.add((FlowInterface)consumableResource);
                        }
                    }
                }

            }
            return flowInterfaces;
        } finally {
            // Both interactions captured on entry are restored, undoing the switches made here and
            // inside getResourceTerminationState.
            switchContext(primaryContext);
            UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);
        }
    }

    /**
     * Takes the first item enabled by the chosen end's termination (the originating flag is passed
     * as true for both ends) and collects flow identifiers from its Flow Identifier children in
     * ASSIGNED or PENDING_ASSIGN. A failed item lookup is logged and yields an empty set.
     */
    public static Set<FlowIdentifier> getFlowIdentifiers(Connectivity connectivity, PipeConfigurationVersion pcv,
                                                         ConnectivityEndpoint endPoint) throws ValidationException {

        BusinessInteraction primaryContext = (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        BusinessInteraction secondaryContext =
            (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
        Set<FlowIdentifier> fis = new HashSet<FlowIdentifier>();
        try {
            PipeConfigurationItem configItem = null;
            PipeTerminationPoint ptp = getEndPoint(connectivity, endPoint);
            List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
            try {
                items =
                        PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(pcv, ptp, true);
            } catch (ValidationException e) {
                log.error("", e);
            }
            if (!Utils.isEmpty(items)) {
                configItem = items.get(0);
            }
            if (configItem != null && !Utils.isEmpty(configItem.getChildConfigItems())) {
                for (PipeConfigurationItem childConfigItem : configItem.getChildConfigItems()) {
                    if ("Flow Identifier".equals(childConfigItem.getName())) {
                        FlowIdentifierAssignmentToPipe assignment =
                            (FlowIdentifierAssignmentToPipe)childConfigItem.getToEntity();
                        if (assignment != null &&
                            (assignment.getAdminState().equals(AssignmentState.ASSIGNED) ||
                             assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN))) {
                            fis.add(assignment.getFlowIdentifier());
                        }
                    }
                }

            }
        } finally {
            switchContext(primaryContext);
            UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);
        }
        return fis;
    }

    public static Set<FlowIdentifier> getFlowIdentifiers(Connectivity connectivity,
                                                         PipeConfigurationVersion pcv) throws ValidationException {
        // Union of the A-end and Z-end identifiers; the set removes duplicates.
        Set<FlowIdentifier> fis = new HashSet<FlowIdentifier>();
        fis.addAll(getFlowIdentifiers(connectivity, pcv, ConnectivityEndpoint.A_ENDPOINT));
        fis.addAll(getFlowIdentifiers(connectivity, pcv, ConnectivityEndpoint.Z_ENDPOINT));
        return fis;
    }

    /**
     * Works without any context switch, in the trail's in-progress design version, collecting
     * identifiers from Flow Identifier items that are ASSIGNED or PENDING_ASSIGN and consumed by
     * designSegmentPipe. The trail must have an in-progress version, since pcv is used without a
     * null check.
     */
    public static Set<FlowIdentifier> getDesignSegmentFlowIdentifiers(Pipe trail, Pipe designSegmentPipe) {
        Set<FlowIdentifier> flowIdentifiers = new HashSet<FlowIdentifier>();
        PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(trail);
        for (PipeConfigurationItem childConfigItem : pcv.getConfigItems()) {
            if ("Flow Identifier".equals(childConfigItem.getName())) {
                        FlowIdentifierAssignmentToPipe assignment =
                            (FlowIdentifierAssignmentToPipe)childConfigItem.getToEntity();
                        if (assignment != null &&
                            (assignment.getAdminState().equals(AssignmentState.ASSIGNED) ||
                             assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) &&
                             designSegmentPipe.equals(assignment.getPipeConsumer())) {
                            flowIdentifiers.add(assignment.getFlowIdentifier());
                        }
                    }
                }
        return flowIdentifiers;
    }

    public static Set<FlowIdentifier> getDesignSegmentFlowIdentifiers(Pipe trail,
                                                                      PipeConfigurationVersion pcv,
                                                                      Pipe designSegmentPipe) throws ValidationException {

        // Same filter as the two-argument overload, but on the given pcv inside its context, with
        // the primary and secondary interactions restored in finally.
        BusinessInteraction primaryContext = (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        BusinessInteraction secondaryContext =
            (BusinessInteraction)UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
        Set<FlowIdentifier> fis = new HashSet<FlowIdentifier>();
        try {
            switchContext(pcv);
            for (PipeConfigurationItem childConfigItem : pcv.getConfigItems()) {
                if ("Flow Identifier".equals(childConfigItem.getName())) {
                        FlowIdentifierAssignmentToPipe assignment =
                            (FlowIdentifierAssignmentToPipe)childConfigItem.getToEntity();
                        if (assignment != null &&
                            (assignment.getAdminState().equals(AssignmentState.ASSIGNED) ||
                            assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) 
                            && designSegmentPipe.equals(assignment.getPipeConsumer())
                           ) {
                            fis.add(assignment.getFlowIdentifier());
                        }
                    }
                }
        } finally {
            switchContext(primaryContext);
            UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);
        }
        return fis;
    }

    /**
     * Gets the connectivity path for which the given pipeConfigurationItem is part of.
     * @param pipeConfigurationItem
     * @return
     */
     public static PipeConfigurationItem getConnectivityPathForConfigurationItem(PipeConfigurationItem pipeConfigurationItem) {
       // Climbs parent links until it reaches the item whose parent is the root transport item,
       // and returns that item as the path. For example, a child of a segment that belongs to path
       // P, which sits under the root, returns P.
       PipeConfigurationItem connectivityPath = null;
       PipeConfigurationItem root = PipeHelper.getRootLevelItemforAllTransports(pipeConfigurationItem.getConfiguration());
       if (pipeConfigurationItem != null) {
           if (root.equals(pipeConfigurationItem.getParentConfigItem())) {
               connectivityPath =  pipeConfigurationItem;
           } else {
               connectivityPath = getConnectivityPathForConfigurationItem(pipeConfigurationItem.getParentConfigItem());
           }
       }
       return connectivityPath;
   }


    /**
     * Retrieves the segment items of the other transport paths that use the given connectivity.
     * @param pcv
     * @param connectivity
     * @param connectivityPath
     * @return
     */
    public static Set<PipeConfigurationItem> getConnectivitySegmentsFromOtherPaths(PipeConfigurationVersion pcv, Connectivity connectivity, PipeConfigurationItem connectivityPath) {
        // A segment item of another path is included when any of its children uses connectivity as
        // its design segment pipe; the set keeps each segment once.
        Set<PipeConfigurationItem> connectivitySegmentItems =  new HashSet<PipeConfigurationItem>();
        List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(pcv);
          // The given path is removed so that only the other transport paths are scanned.
          transportItems.remove(connectivityPath);
          for (PipeConfigurationItem transportItem : transportItems) {
              List<PipeConfigurationItem> childConfigItems = transportItem.getChildConfigItems();
              for (PipeConfigurationItem childConfigItem : childConfigItems) {
                  if (!Utils.isEmpty(childConfigItem.getChildConfigItems())) {
                      for (PipeConfigurationItem grandChildItem : childConfigItem.getChildConfigItems()) {
                          if (connectivity.equals(grandChildItem.getDesignSegmentPipe())) {
                              connectivitySegmentItems.add(childConfigItem);
                          }  
                      }
                }
              }
          }
      return connectivitySegmentItems;
  } 

}
