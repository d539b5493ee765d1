package oracle.communications.inventory.api.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.MultiplexedConnectivityManagerImpl;
import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.ProcessingSignalSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.network.impl.NetworkManagerImpl;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointManagerImpl;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Class to hold utilities for Insert/Remove node processing
 *
 */
public class InsertRemoveNodeUtil {

    protected final static Log log = LogFactory.getLog(InsertRemoveNodeUtil.class);
    /**
     * The debug flag is read once per instance, so a later change of log level does not affect
     * this instance.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    NetworkManager netMgr = PersistenceHelper.makeNetworkManager();

    /**
     * Placeholder for adding the input device to the input network; currently only logs.
     *
     * @param device  The device to be inserted
     * @param network The network into which to insert the device
     */
    public void insertDevice(LogicalDevice device, Network network) {
        if (debugEnabled)
            log.debug("", "Executing insertDevice");
    }

    /**
     * Placeholder for inserting the input device into the input edge; currently only
     * looks up the first pipe of the edge and logs.
     *
     * @param logicalDevice The device to be inserted
     * @param sourceEdge    The edge into which to insert
     */
    public void insertNode(LogicalDevice logicalDevice, NetworkEdge sourceEdge) throws ValidationException {
        // The looked-up pipe is not used. An edge with no pipes still throws
        // IndexOutOfBoundsException here.
        netMgr.getAssociatedPipesWithNetEdge(sourceEdge).get(0);
        if (debugEnabled)
            log.debug("", "Executing insertNode");
    }

    /**
     * Unterminate the input connectivity from the passed in DIs at both ends, ignoring riders
     *
     * @param sourceConnectivity  The TDM/Mux connectivity
     * @param aSideMediaInterface The DI that represents the A Side of the Connectivity
     * @param zSideMediaInterface The DI that represents the Z Side of the Connectivity
     * @return A flag indicating if a new version was created in the source Connectivity or not
     * @throws ValidationException
     */
    public boolean unterminateConnectivityWithRiders(Connectivity sourceConnectivity, DeviceInterface aSideMediaInterface, DeviceInterface zSideMediaInterface) throws ValidationException {
        if (debugEnabled)
            log.debug("", "Executing unterminateConnectivityWithRiders");

        TDMConnectivityManager tdmMgr = (TDMConnectivityManager) PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
        MultiplexedConnectivityManagerImpl conMgr = new MultiplexedConnectivityManagerImpl();

        //Create a new design version for the connectivity if one is required.
        boolean newVersion = GroomRehomeUtils.createNewDesignVersionIfRequired(sourceConnectivity);

        // The flush comes before the latest version is read and before the DIs are unassigned.
        tdmMgr.flushTransaction();

        //Fetch the latest design version, then unterminate the connectivity.
        GroomRehomeUtils.getLatestDesignVersion(sourceConnectivity);
        // The true flag, also passed as ignoreRiders in terminateConnectivityOnDIs, unassigns the
        // DI without regard to riders.
        conMgr.unassignDeviceInterface(sourceConnectivity, aSideMediaInterface, ConnectivityEndpoint.A_ENDPOINT, true);
        conMgr.unassignDeviceInterface(sourceConnectivity, zSideMediaInterface, ConnectivityEndpoint.Z_ENDPOINT, true);
        tdmMgr.flushTransaction();

        // The connectivity context is reset once the changes are flushed.
        ConnectivityUtils.switchContext(null);

        // The result tells the caller whether a new design version was created, not whether the
        // unassignment changed anything.
        return newVersion;
    }

    /**
     * Get all assigned, pending assign or pending unassign DI associations of the PTP
     *
     * @param fromDI The DeviceInterface to fetch upward assignments
     * @param ptp    The PipeTerminationPoint used as consumer in the search
     * @return List of assigned, pending assign or pending unassign associations
     * @throws ValidationException
     */
    public List<DeviceInterfaceAssignmentToPipeTerminationPoint> getDItoPTPAssignmentsList(DeviceInterface fromDI, PipeTerminationPoint ptp) throws ValidationException {

        if (debugEnabled)
            log.debug("", "Entered getDIPTP list");

        AssignmentManager am = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria criteria = am.makeAssignmentSearchCrteria();
        //Pass in the class type of the DeviceInterface
        criteria.setResourceClass(DeviceInterface.class);

        //Pass in the class type of the PipeTerminationPoint
        criteria.setConsumerType(PipeTerminationPoint.class);

        //pass in the PipeTerminationPoint instance
        criteria.setConsumer(ptp);

        //prepare a list of assignment states
        List<AssignmentState> assignmentStates = new ArrayList<AssignmentState>();
        assignmentStates.add(AssignmentState.ASSIGNED);
        assignmentStates.add(AssignmentState.PENDING_ASSIGN);
        assignmentStates.add(AssignmentState.PENDING_UNASSIGN);

        //pass in assignment states
        criteria.setAssignmentStates(assignmentStates);

        // Assignments of any type may come back, so only DI-to-PTP assignments are kept.
        // Assignments in other states, such as unassigned, are never searched for.
        Collection<Assignment> assignments = am.findAssignment(criteria);

        List<DeviceInterfaceAssignmentToPipeTerminationPoint> returnAssignsList = new ArrayList<DeviceInterfaceAssignmentToPipeTerminationPoint>();

        if (!Utils.isEmpty(assignments)) {
            for (Assignment assignment : assignments) {
                if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                    returnAssignsList.add((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment);
                }
            }
        }

        if (debugEnabled)
            log.debug("", "Exiting getDIPTP list. Returning Null");

        // Returns an empty list, never null, when nothing matches.
        return returnAssignsList;
    }

    /**
     * Obtain the DeviceInterface terminated at the given endpoint of the input connectivity
     *
     * @param connectivity The TDM/Mux connectivity
     * @param endPoint     The endpoint for which to fetch
     * @return The DI terminated at input endpoint of the input connectivity
     */
    public DeviceInterface getDeviceInterfaceForConnectivity(Connectivity connectivity, ConnectivityEndpoint endPoint) throws ValidationException {
        if (debugEnabled)
            log.debug("", "Executing getDeviceInterfaceForConnectivity");

        PipeTerminationPoint terminationPoint = ConnectivityUtils.getEndPoint(connectivity, endPoint);
        return ConnectivityUtils.getTerminatedToDeviceInterface(terminationPoint);
    }

    /**
     * To copy the capacity configuration between the two connectivities.
     *
     * @param sourceConnectivity The connectivity whose capacity configuration needs to be copied.
     * @param targetConnectivity The connectivity to which the capacity configuration needs to be copied.
     * @throws ValidationException
     */
    public void copyCapacityConfiguration(Connectivity sourceConnectivity, Connectivity targetConnectivity) throws ValidationException {
        if (debugEnabled)
            log.debug("", "Executing copyCapacityConfiguration");

        // Only the first termination point of each connectivity is used, and its signal
        // termination point must be a TrailTerminationPoint. A connectivity without termination
        // points throws NoSuchElementException.
        TrailTerminationPoint sourceTTP = (TrailTerminationPoint)
                sourceConnectivity.getPipeTerminationPoints().iterator().
                        next().getPipeTerminationPoint().getSignalTerminationPoint();
        targetConnectivity = (Connectivity) targetConnectivity.connect();
        TrailTerminationPoint targetTTP = (TrailTerminationPoint)
                targetConnectivity.getPipeTerminationPoints().iterator().next().
                        getPipeTerminationPoint().getSignalTerminationPoint();
        sourceTTP = (TrailTerminationPoint) sourceTTP.connect();
        targetTTP = (TrailTerminationPoint) targetTTP.connect();

        ConnectivityUtils.switchContext(null);

        MultiplexedConnectivityManager multMgr = (MultiplexedConnectivityManager)
                PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
        createSignalHierarchy(sourceTTP, targetTTP);
        // The cloned hierarchy is flushed before channels are created on the target. The target
        // must be a MultiplexedConnectivity for that call.
        multMgr.flushTransaction();
        multMgr.createChannels((MultiplexedConnectivity) targetConnectivity);
        multMgr.flushTransaction();


    }

    /**
     * Clone the hierarchy of signal artifacts from one TrailTerminationPoint to another
     *
     * @param sourceTTP     The source from which the artifacts are to be cloned
     * @param targetTTP     The target on	which the artifacts are to be cloned
     */
    private void createSignalHierarchy(Object sourceTTP, Object targetTTP) {

        if (debugEnabled)
            log.debug("", "Executing createSignalHierarchy");

        Queue sourceObjectQueue = new LinkedBlockingQueue();
        Queue targetObjectQueue = new LinkedBlockingQueue();

        // add the Objects to the queue
        sourceObjectQueue.add(sourceTTP);
        targetObjectQueue.add(targetTTP);

        //pick objects from each queue and process
        while (!sourceObjectQueue.isEmpty() && !targetObjectQueue.isEmpty()) {
            // Sources and targets are removed in pairs, so the target queue must hold, at the same
            // position, the clone of each source item. This pairing holds only while every child
            // is a CTP or a ProcessingSignal, because createSignalArtifacts returns exactly one
            // artifact per such child, in input order.
            Object signalArtifact = sourceObjectQueue.remove();
            Object parentSignalArtifact = targetObjectQueue.remove();

            //Get all child signal artifacts of the signal artifact
            List signalArtifactsToBeCreated = TechnologyHelper.getChildObjects(signalArtifact);

            //Add the child artifacts to the queue
            sourceObjectQueue.addAll(signalArtifactsToBeCreated);

            //only create target artifacts when there are children
            if (!Utils.isEmpty(signalArtifactsToBeCreated)) {

                //create the artifacts
                List createdArtifacts = createSignalArtifacts(parentSignalArtifact, signalArtifactsToBeCreated);

                //Add the artifacts to the target queue
                targetObjectQueue.addAll(createdArtifacts);
            }
        }
    }

    /**
     * Clone the passed in signal artifacts from source to target
     *
     * @param parentSignalArtifact The corresponding target parent artifact on	which the artifacts are to be created
     * @param signalArtifacts      The source signal artifacts which are to be cloned
     */
    private List createSignalArtifacts(Object parentSignalArtifact, List signalArtifacts) {

        if (debugEnabled)
            log.debug("", "Executing createSignalArtifacts");

        List targetArtifactsCreated = new ArrayList();

        SignalTerminationPointManagerImpl stpMgr = (SignalTerminationPointManagerImpl) PersistenceHelper.makeSignalTerminationPointManager();

        for (Object signalArtifact : signalArtifacts) {
            if (signalArtifact instanceof ConnectionTerminationPoint) {
                ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalArtifact;
                SignalTerminationPointSpecification stpSpec = ctp.getSpecification();
                MappingMode mappingMode = ctp.getMappingMode();
                //Change the mapping mode to Availbale if currently is mapped
                if (mappingMode.equals(MappingMode.MAPPED)) {
                    mappingMode = MappingMode.AVAILABLE;
                }

                ConnectionTerminationPoint targetCTP = stpMgr.makeConnectionTerminationPoint();
                targetCTP.setMappingMode(mappingMode);
                targetCTP.setName(ctp.getName());
                targetCTP.setTerminationPointSignalType(ctp.getTerminationPointSignalType());
                targetCTP.setTransmissionSignalType(ctp.getTransmissionSignalType());
                targetCTP.setSignalAddress(ctp.getSignalAddress());
                targetCTP.setSpecification(stpSpec);
                // The rate code comes from the specification, not from the source CTP.
                targetCTP.setRateCode(stpSpec.getRateCode());
                targetCTP = stpMgr.createEntity(targetCTP);

                //Assign the parent of the target artifact
                //This can be a SignalTerminationPoint or ProcessingSignal
                //if the parent is an SignaltermiantionPoint -- it can be a CTP/TTP
                if (parentSignalArtifact instanceof SignalTerminationPoint) {
                    if (parentSignalArtifact instanceof ConnectionTerminationPoint) {
                        targetCTP.setParentCTP((ConnectionTerminationPoint) parentSignalArtifact);
                    } else {
                        targetCTP.setTrailTP((TrailTerminationPoint) parentSignalArtifact);
                    }
                } else if (parentSignalArtifact instanceof ProcessingSignal) {
                    targetCTP.setParentProcessingSignal((ProcessingSignal) parentSignalArtifact);
                }

                //Add the target ctp to the artifacts created
                targetArtifactsCreated.add(targetCTP);

            } else if (signalArtifact instanceof ProcessingSignal) {
                ProcessingSignal srcSignal = (ProcessingSignal) signalArtifact;
                ProcessingSignalSpecification psSpec = srcSignal.getSpecification();
                ProcessingSignal targetPs = stpMgr.makeProcessingSignal();
                targetPs.setName(srcSignal.getName());
                targetPs.setOwner(srcSignal.getOwner());
                targetPs.setTransmissionSignalType(srcSignal.getTransmissionSignalType());
                targetPs.setRateCode(psSpec.getRateCode());
                targetPs.setProcessingSignalType(psSpec.getProcessingSignalType());
                targetPs.setChildSignalRelType(srcSignal.getChildSignalRelType());
                targetPs.setSignalAddress(srcSignal.getSignalAddress());
                targetPs = stpMgr.createEntity(targetPs);
                // For a ProcessingSignal the specification is set after createEntity, unlike the
                // CTP branch, which sets it before.
                targetPs.setSpecification(psSpec);

                //Assign the parent of the target artifact
                //This can be a SignalTerminationPoint or ProcessingSignal signal TP
                //if the parent is a ProcessingSignal -- it can be a PS
                if (parentSignalArtifact instanceof SignalTerminationPoint) {
                    targetPs.setParentSignalTP((SignalTerminationPoint) parentSignalArtifact);
                } else if (parentSignalArtifact instanceof ProcessingSignal) {
                    targetPs.setParentProcessingSignal((ProcessingSignal) parentSignalArtifact);
                }

                //Add the target ps to the artifacts created
                targetArtifactsCreated.add(targetPs);
            }
        }

        //return the artifacts created in the target
        return targetArtifactsCreated;
    }

    /**
     * Method to create a network edge from the given parameters
     *
     * @param edgeName  The name of the edge to be created
     * @param aSideNode The A side node
     * @param zSideNode The z side node
     */
    public NetworkEdge createNetworkEdge(String edgeName, NetworkNode aSideNode, NetworkNode zSideNode) throws ValidationException {


        // Both relations are created as entities before being tied to their nodes and to the edge.
        NetNodeNetEdgeRel aNodeEdgeRel = netMgr.makeNetNodeNetEdgeRel();
        aNodeEdgeRel = ((NetworkManagerImpl) netMgr).createEntity(aNodeEdgeRel);
        NetNodeNetEdgeRel zNodeEdgeRel = netMgr.makeNetNodeNetEdgeRel();
        zNodeEdgeRel = ((NetworkManagerImpl) netMgr).createEntity(zNodeEdgeRel);

        // Associate both node relationships with  the edge, that will be created
        HashSet<NetNodeNetEdgeRel> nodeEdgeRelSet = new HashSet<NetNodeNetEdgeRel>();
        List<NetworkEdge> edges = new ArrayList<NetworkEdge>();

        aNodeEdgeRel.setNetworkNode(aSideNode);
        nodeEdgeRelSet.add(aNodeEdgeRel);

        zNodeEdgeRel.setNetworkNode(zSideNode);
        nodeEdgeRelSet.add(zNodeEdgeRel);

        //Creation of Network Edge
        NetworkEdge edge = netMgr.makeNetworkEdge();

        // The id is the next value of the NetworkEdge sequence, written as a decimal string.
        String id = "" + PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkEdge.class));
        edge.setId(id);
        edge.setName(edgeName);
        edge.setNetworkNodes(nodeEdgeRelSet);
        // The new edge belongs to the A-side node's network.
        edge.setNetwork(aSideNode.getNetwork());
        edges.add(edge);

        // Setting the state of the edge to Planned
        edge.setAdminState(InventoryState.PLANNED);
        // The state is set to PLANNED both before and after createNetworkEdge. The edge type is
        // set on, and returned from, the instance that call gives back.
        edges = netMgr.createNetworkEdge(edges);
        edge.setAdminState(InventoryState.PLANNED);
        edges.get(0).setEdgeAssocType(EdgeAssocType.EDGE);
        return edges.get(0);
    }

    /**
     * Delete source edge and create target network edges
     *
     * @param sourceEdge  The edge to be removed
     * @param target1Con  The Connectivity identifier edgeTarget1 is named after
     * @param target2Con  The Connectivity identifier edgeTarget2 is named after
     * @param targetEdge1 Target edge to replace source edge with
     * @param targetEdge2 Target edge to replace source edge with
     * @param device      The device inserted into source edge
     */
    public void replaceEdgeForNodeInsert(NetworkEdge sourceEdge, NetworkConnectivity target1Con, NetworkConnectivity target2Con, NetworkEdge targetEdge1, NetworkEdge targetEdge2, LogicalDevice device) throws ValidationException {

        //replace edges
        boolean createEdgesForImpactedNetworks = (targetEdge1 == null && targetEdge2 == null) ? true : false;

        // Only this path deletes the source edge. The create path below leaves the source edge in
        // place.
        if (!createEdgesForImpactedNetworks) {
            replaceEdgeForInsertNode(sourceEdge, targetEdge1, targetEdge2, target1Con, target2Con);
        }

        //Try to create the edges for all the impacted networks
        if (createEdgesForImpactedNetworks && (target1Con != null) && (target2Con != null) && (device != null)) {

            // Only the first pipe mapped to the source edge is used, and it must be a
            // Connectivity.
            Pipe pipe = netMgr.getAssociatedPipesWithNetEdge(sourceEdge).get(0);
            // The source is no longer terminated: its outer ends are those of the new connectivities.
            DeviceInterface aSideInterface = getDeviceInterfaceForConnectivity((Connectivity) target1Con, ConnectivityEndpoint.A_ENDPOINT);
            DeviceInterface zSideInterface = getDeviceInterfaceForConnectivity((Connectivity) target2Con, ConnectivityEndpoint.Z_ENDPOINT);

            //Create Edges for all the impacted networks.
            //Name the network edges after the connectivity being created.
            //Create edges for A--D
            List<NetworkEdge> edges = createEdgeBetweenDevices((Connectivity) pipe, aSideInterface.getParentLogicalDevice(), device, target1Con.getConnectivityIdentifier());
            associateAllEdgesToThisConnectivity(edges, target1Con);

            //Create edges for D--Z
            List<NetworkEdge> edges2 = createEdgeBetweenDevices((Connectivity) pipe, device, zSideInterface.getParentLogicalDevice(), target2Con.getConnectivityIdentifier());
            associateAllEdgesToThisConnectivity(edges2, target2Con);

        }

    }

    /**
     * Set the edges to installed and associate them to the given connectivity
     *
     * @param allEdges The list of edges which are to be associated to this connectivity
     * @param pipe     The connectivity to associate the edges to
     */
    public void associateAllEdgesToThisConnectivity(List<NetworkEdge> allEdges, Pipe pipe) throws ValidationException {

        NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
        List<Pipe> pipes = new ArrayList<Pipe>();
        pipes.add(pipe);

        // Each edge is set to INSTALLED and associated with a single-pipe list. An empty edge list
        // changes nothing.
        for (NetworkEdge edge : allEdges) {
            edge.setAdminState(InventoryState.INSTALLED);
            netMgr.associateNetworkEdgeToPipe(edge, pipes);
        }

    }

    /**
     * @param sourceConnectivity The Connectivity whose edge we are replacing
     * @param aDevice            Source device
     * @param zDevice            Target device
     * @param connectivityId     The connectivity identifier of the target con
     * @return List of edges that were created
     */
    public List<NetworkEdge> createEdgeBetweenDevices(Connectivity sourceConnectivity, LogicalDevice aDevice, LogicalDevice zDevice, String connectivityId) throws ValidationException {
        List<NetworkEdge> createdEdges = new ArrayList<NetworkEdge>();
        List<NetworkEdge> allImpactedEdges = netMgr.getAssociatedNetworkEdgesForAPipe(sourceConnectivity);
        aDevice.getNetworkLocationEntityCode();

        // One new edge is built per network edge of the source connectivity, so each impacted
        // network gets its own replacement edge.
        for (NetworkEdge sourceEdge : allImpactedEdges) {

            List<NetNodeNetEdgeRel> bothSideNodes = new ArrayList<NetNodeNetEdgeRel>(sourceEdge.getNetworkNodes());
            NetworkNode aSideNode = null;
            NetworkNode zSideNode = null;
            //Find out which of these nodes is located in a-location
            NetworkNode firstNode = bothSideNodes.get(0).getNetworkNode();
            // The edge is assumed to have exactly two node relations. If the first node does not
            // map to aDevice, the second one is taken as the A side without being checked.
            // Relation order follows the set's iteration order.
            if (netMgr.getAssociatedLogicalDevicesWithNetNode(firstNode).contains(aDevice)) {
                aSideNode = firstNode;
            } else {
                aSideNode = bothSideNodes.get(1).getNetworkNode();
            }
            // Find which of these nodes represent the new device being inserted.
            // Traverse all the nodes of the current network and fetch the one representing the device being inserted
            Network thisNetwork = sourceEdge.getNetwork();
            Set<NetworkNode> allNodes = thisNetwork.getNetworkNodes();
            // The Z side is the first PLANNED node of this edge's network that maps to zDevice.
            // Nodes already installed for the same device are skipped.
            for (NetworkNode node : allNodes) {
                List<LogicalDevice> devices = netMgr.getAssociatedLogicalDevicesWithNetNode(node);
                if (devices.contains(zDevice) && node.getAdminState().equals(InventoryState.PLANNED)) {
                    zSideNode = node;
                    break;
                }
            }

            // An edge whose network has no planned node for zDevice produces no new edge. It is
            // silently left out of the result.
            if (aSideNode != null && zSideNode != null) {
                //create edge
                createdEdges.add(createNetworkEdge(connectivityId, aSideNode, zSideNode));
            }
        }

        return createdEdges;
    }


    public List<NetworkEdge> createEdgeForRemove(NetworkEdge source1, NetworkEdge source2, String connectivityId) throws ValidationException {
        List<NetworkEdge> createdEdges = new ArrayList<NetworkEdge>();
        PersistenceHelper.makeNetworkManager();

        NetworkNode node = findCommonNode(source1, source2);
        List<NetworkNode> allImpactedNodes = new ArrayList<NetworkNode>();
        if (node != null) {
            allImpactedNodes.add(node);

            List<NetworkNode> nodes = new ArrayList<NetworkNode>();
            // This gathers every neighbour of the common node across all its edges. For edges A–N
            // and N–Z this yields [A, Z], in set iteration order. Neighbours past the first two
            // are ignored.
            for (NetNodeNetEdgeRel edgerel : node.getNetworkEdges()) {
                for (NetNodeNetEdgeRel noderel : edgerel.getNetworkEdge().getNetworkNodes()) {
                    if (!noderel.getNetworkNode().equals(node)) {
                        nodes.add(noderel.getNetworkNode());
                    }
                }
            }

            //Create edge
            if (nodes.size() > 1) {
                NetworkNode aSideNode = nodes.get(0);
                NetworkNode zSideNode = nodes.get(1);
                if (aSideNode != null && zSideNode != null) {
                    //create edge
                    createdEdges.add(createNetworkEdge(connectivityId, aSideNode, zSideNode));
                }
            }
        }
        return createdEdges;
    }

    /**
     * Returns the first node of source1 that also appears on source2, compared with equals.
     * Returns null when the edges share no node.
     */
    private NetworkNode findCommonNode(NetworkEdge source1, NetworkEdge source2) {
        for (NetNodeNetEdgeRel rel : source1.getNetworkNodes()) {
            NetworkNode node = rel.getNetworkNode();
            for (NetNodeNetEdgeRel rel2 : source2.getNetworkNodes()) {
                NetworkNode node2 = rel2.getNetworkNode();
                if (node.equals(node2)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Delete source edge and create target network edges
     *
     * @param sourceEdge  The edge to be removed
     * @param targetEdge1 Target edge to replace source edge with
     * @param targetEdge2 Target edge to replace source edge with
     * @param target1Con  The Connectivity targetEdge1 is named after
     * @param target2Con  The Connectivity targetEdge2 is named after
     */
    private void replaceEdgeForInsertNode(NetworkEdge sourceEdge, NetworkEdge targetEdge1, NetworkEdge targetEdge2, NetworkConnectivity target1Con, NetworkConnectivity target2Con) throws ValidationException {
        // Both target edges are installed and associated with their own connectivity before the
        // source edge is deleted.
        targetEdge1.setAdminState(InventoryState.INSTALLED);
        targetEdge2.setAdminState(InventoryState.INSTALLED);

        NetworkManager manager = PersistenceHelper.makeNetworkManager();
        List<Pipe> pipes = new ArrayList<Pipe>();
        pipes.add(target1Con);
        manager.associateNetworkEdgeToPipe(targetEdge1, pipes);

        pipes = new ArrayList<Pipe>();
        pipes.add(target2Con);
        manager.associateNetworkEdgeToPipe(targetEdge2, pipes);

        List<NetworkEdge> edgesToBeDeleted = new ArrayList<NetworkEdge>();
        edgesToBeDeleted.add(sourceEdge);
        manager.deleteNetworkEdges(edgesToBeDeleted);
    }


    public void replaceEdgeForNodeRemove(NetworkEdge sourceEdge1, NetworkEdge sourceEdge2, Pipe pipe, NetworkEdge targetEdge) throws ValidationException {

        // A given target edge replaces both source edges.
        if (sourceEdge1 != null && sourceEdge2 != null && targetEdge != null) {
            processReplaceEdgesForRemove(sourceEdge1, sourceEdge2, targetEdge, pipe);
        }

        //Try to create the edges for all the impacted networks
        if (targetEdge == null && pipe != null && sourceEdge1 != null && sourceEdge2 != null) {

            NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
            Pipe pipe1 = netMgr.getAssociatedPipesWithNetEdge(sourceEdge1).get(0);
            Pipe pipe2 = netMgr.getAssociatedPipesWithNetEdge(sourceEdge2).get(0);

            getDeviceInterfaceForConnectivity((Connectivity) pipe1, ConnectivityEndpoint.A_ENDPOINT);
            getDeviceInterfaceForConnectivity((Connectivity) pipe2, ConnectivityEndpoint.Z_ENDPOINT);

            //Create Edges for all the impacted networks.
            //Name the network edges after the connectivity being created.
            List<NetworkEdge> edges = createEdgeForRemove(sourceEdge1, sourceEdge2, ((Connectivity) pipe).getConnectivityIdentifier());
            associateAllEdgesToThisConnectivity(edges, pipe);

            // The new edge replaces both source edges.
            List<NetworkEdge> edgesToBeDeleted = new ArrayList<NetworkEdge>();
            edgesToBeDeleted.add(sourceEdge1);
            edgesToBeDeleted.add(sourceEdge2);
            netMgr.deleteNetworkEdges(edgesToBeDeleted);
        }
    }

    private void processReplaceEdgesForRemove(NetworkEdge sourceEdge1, NetworkEdge sourceEdge2, NetworkEdge targetEdge, Pipe pipe) throws ValidationException {

        //replace edges
        targetEdge.setAdminState(InventoryState.INSTALLED);

        NetworkManager manager = PersistenceHelper.makeNetworkManager();
        List<Pipe> pipes = new ArrayList<Pipe>();
        pipes.add(pipe);
        manager.associateNetworkEdgeToPipe(targetEdge, pipes);

        List<NetworkEdge> edgesToBeDeleted = new ArrayList<NetworkEdge>();
        edgesToBeDeleted.add(sourceEdge1);
        edgesToBeDeleted.add(sourceEdge2);
        manager.deleteNetworkEdges(edgesToBeDeleted);
    }

    /**
     * Terminate the input connectivity on passed in DI
     *
     * @param connectivity         The connectivity to be terminated
     * @param aSideInterface       The DI to terminate the connectivity on
     * @param commonDeviceInterface The DI to terminate the connectivity on
     */
    public void terminateConnectivity(Connectivity connectivity, DeviceInterface aSideInterface, DeviceInterface commonDeviceInterface) throws ValidationException {

        ConnectivityManager conMgr = PersistenceHelper.makeConnectivityManager(connectivity.getClass());

        // The first DI is placed on the A endpoint and the second on the Z endpoint, whatever
        // devices they belong to.
        conMgr.assignDeviceInterface(connectivity, aSideInterface, ConnectivityEndpoint.A_ENDPOINT);
        conMgr.assignDeviceInterface(connectivity, commonDeviceInterface, ConnectivityEndpoint.Z_ENDPOINT);

    }

    /**
     * Placeholder for 1--n grooming operations
     *
     * @param sourceConnectivity The connectivity to be removed
     * @param targetList         List of Connectivities to be created
     */
    public void perform1ToNGrooming(Pipe sourceConnectivity, List<Pipe> targetList) {
        // Depending on whether the Source is TDM or MUX
        if (sourceConnectivity instanceof TDMConnectivity) {
            TDMConnectivity connectivity = (TDMConnectivity) sourceConnectivity;
        }


    }

    /**
     * Placeholder for n--1 grooming operations
     *
     * @param sourceConnectivityList List of Connectivities to be removed
     * @param targetConn             Connectivity to be created
     */
    public void performNTo1Grooming(List<Pipe> sourceConnectivityList, Pipe targetConn) {

    }

    /**
     * Validate insert node use case.
     *
     * @param sourceEdge           EdgetBeingInserted into
     * @param deviceToBeInserted   device being inserted
     * @param eastSideInterface    eastSideInterface
     * @param westSideInterface    westsideInterface
     * @param isNotValidated       whether the connectivity and device validations are to be run
     * @param activityItemsCreated whether the activity items were already created
     * @exception ValidationException validation exception
     */
    public void validateNodeInsert(NetworkEdge sourceEdge, LogicalDevice deviceToBeInserted, DeviceInterface eastSideInterface, DeviceInterface westSideInterface, boolean isNotValidated, boolean activityItemsCreated) throws ValidationException {

        InsertNodeValidator insertValidator = new InsertNodeValidator();

        Pipe connectivity = insertValidator.getMappedConnectivity(sourceEdge);

        // The source edge must be mapped to at least one pipe, or get(0) throws.
        if (Utils.isEmpty(connectivity.getNetworkEdges()) || (!connectivity.getNetworkEdges().contains(sourceEdge.getPipe().get(0)))) {
            log.validationException("insertNode.connectivityNotMappedToEdge", new ValidationException(), connectivity.getDisplayInfo());
        }

        if (isNotValidated) {

            //Check if the device that is being inserted represents a network location whose parent
            //is the same location where the source connectivity is located.
            //Only LDs at the parent level can be inserted into Edges.
            insertValidator.validateDeviceNetworkLocation(deviceToBeInserted);

            //verify that the source connectivity id terminated
            insertValidator.isConnectivityTerminatedToLDs(connectivity);

            //verify that the source connectivity isnt a rider
            insertValidator.isThisARiderFacility(connectivity);

            // Any failure from this check, of any exception type, is reported as
            // insertNode.sourceChannelPendingUnassign.
            try {
                //verify that the source connectivity has no pending un assigned channels.
                insertValidator.doesThisConnectivityHavePendingUnassignedChannels(connectivity);
            } catch (Exception e) {
                log.validationException("insertNode.sourceChannelPendingUnassign", new ValidationException(e));
            }

            //Check if the inputbound DI to the source connectivity is in a pending Unassigned state.
            insertValidator.isAnyOfTheDIInPendingUnassignState(connectivity);

            //Validate that the DI rate codes proposed terminate the conn should match with the input bound DI rates
            if (connectivity instanceof NetworkConnectivity) {
                insertValidator.validateDIRateCodes(((NetworkConnectivity) connectivity).getRateCode(), eastSideInterface, westSideInterface);
            }

            //Validate that both the DIs should support the capacity layer signalType of the connectivitythat is proposed to be terminated
            insertValidator.validateDIHierarchy(connectivity, eastSideInterface, westSideInterface);

            //Check if this connectivity represents more than one edges
            insertValidator.doesThisConnectivityRepresentsMultipleEdges(connectivity);
        }

        // The network-membership check runs only while no activity items exist yet, independent of
        // isNotValidated.
        if (!activityItemsCreated) {
            //Check if the device is already part of the same or the impacted networks.
            insertValidator.isThisDeviceAlreadyPartOfSameOrImpactedNetworks(deviceToBeInserted, sourceEdge);
        }


    }

    /**
     * Validate remove node use case.
     *
     * @param node                    The node whose device is being removed.
     * @param performDeviceValidations whether the connectivity validations are to be run
     * @exception ValidationException validation exception
     */
    public void validateRemoveNode(NetworkNode node, boolean performDeviceValidations) throws ValidationException {

        RemoveNodeValidator removeValidator = new RemoveNodeValidator();
        InsertNodeValidator insValidator = new InsertNodeValidator();

        Set<NetNodeNetEdgeRel> netEdgeRels = node.getNetworkEdges();

        //Ensure that this node represents an LD - we can only dismantle a node that is mapped to a device
        removeValidator.doesThisNodeRepresentLogicalDevice(node);

        //Check if this node is associated to more than one edge
        removeValidator.isThisNodeAssociatedToMultipleEdges(node);

        if (performDeviceValidations) {

            List<Pipe> pipesOnNode = new ArrayList<Pipe>();

            //Validate the connectivity mapped to each edge of the node.
            for (NetNodeNetEdgeRel rel : netEdgeRels) {
                //Verify if the edge is mapped to a connectivity.
                Pipe pipe = insValidator.getMappedConnectivity(rel.getNetworkEdge());

                //Ensure that the connectivity has no pending unassigned channels
                insValidator.doesThisConnectivityHavePendingUnassignedChannels(pipe);

                //verify that the source connectivities are termiante to devices on both sides
                insValidator.isConnectivityTerminatedToLDs(pipe);

                //verify that both the source connectivities isnt a rider
                insValidator.isThisARiderFacility(pipe);

                // One pipe is collected per edge. Every pairwise check below compares the first
                // two pipes.
                pipesOnNode.add(pipe);
            }

            //Validate that both the connectivities should be incident at the node that represents them

            removeValidator.validateIncidentConnectivities(pipesOnNode.get(0),
                    pipesOnNode.get(1));

            LogicalDevice associatedLD = netMgr.getAssociatedLogicalDevicesWithNetNode(node).iterator().next();

            //Verify if all the cross connects between source connectivities are allocated to same riders
            removeValidator.areAllCrossConnectsBetweenSourceConnectivities(associatedLD, pipesOnNode.get(0),
                    pipesOnNode.get(1));

            //Validate that both the connectivities should have same set of riders associated to them
            removeValidator.areAllRidersCommonToSourceConnectivities(pipesOnNode.get(0), pipesOnNode.get(1));

            //Validate that both the connectivities should be in same design version
            removeValidator.doesBothSourceConnectivitiesHaveSameDesignVersion(pipesOnNode.get(0),
                    pipesOnNode.get(1));

            //Validate that both the connectivities should have same capacity configuration.
            removeValidator.doesBothConnectivitiesHaveSameCapacityConfiguration(pipesOnNode.get(0),
                    pipesOnNode.get(1));

            //Validate that both the connectivities should be associated to the same set of networks
            removeValidator.isSourceConnectivityAssociatedToMultipleNetworks(node, pipesOnNode.get(0),
                    pipesOnNode.get(1));

        }

    }

    public List<Network> getAllImpactedNetworks(NetworkEdge edgesToBeConsidered) throws ValidationException {
        //Collect the networks of all edges associated to the first pipe of the given edge
        NetworkManager networkManager = PersistenceHelper.makeNetworkManager();

        List<Network> allImpactedNetworks = new ArrayList<Network>();

        // A null edge throws ValidationException. An edge with no pipe yields an empty list.
        if (edgesToBeConsidered != null) {
            NetworkEdge edge = edgesToBeConsidered;
            List<Pipe> pipes = networkManager.getAssociatedPipesWithNetEdge(edge);

            if (!Utils.isEmpty(pipes)) {
                Pipe pipe = pipes.get(0);
                List<NetworkEdge> allEdges = networkManager.getAssociatedNetworkEdgesForAPipe(pipe);

                // One network is added per edge, so a network holding several edges of the pipe
                // appears more than once.
                for (NetworkEdge impactedEdge : allEdges) {
                    allImpactedNetworks.add(impactedEdge.getNetwork());
                }
            }

            return allImpactedNetworks;

        } else {
            throw new ValidationException("Edge passed is Null");
        }
    }


    /**
     * Get the last generated Design version from the list of design versions
     * inside the input pipe
     *
     * @param pipe the pipe whose design versions are checked
     * @return the last design version, or null if there is none
     */
    public PipeConfigurationVersion getLatestDesignVersion(Pipe pipe) {
        PipeConfigurationVersion pcv = null;

        if (pipe != null && !Utils.isEmpty(pipe.getConfigurations())) {
            List<PipeConfigurationVersion> pipeConfigVersions = pipe.getConfigurations();
            // The last entry of the configurations list is taken to be the latest design version,
            // so this relies on the list's order.
            pcv = pipeConfigVersions.get(pipeConfigVersions.size() - 1);
        }

        return pcv;
    }

    /**
     * Perform network operations on all edges and nodes that are part of the remove node operation.
     *
     * @param source1Connectivity         The first connectivity
     * @param source2Connectivity         The second connectivity
     * @param sourceDevice        The common device on which this node is located.
     * @exception ValidationException
     */
    public void doRemoveNodeNetworkOperations(Connectivity source1Connectivity,
                                              Connectivity source2Connectivity, LogicalDevice sourceDevice) throws ValidationException {

        //Make the both the edges on the corresponding connectivities go into a pending remove state.
        List<NetworkEdge> source1Edges = netMgr.getAssociatedNetworkEdgesForAPipe(source1Connectivity);
        for (NetworkEdge edge : source1Edges) {
            edge.setAdminState(InventoryState.PENDING_REMOVE);
        }

        List<NetworkEdge> source2Edges = netMgr.getAssociatedNetworkEdgesForAPipe(source2Connectivity);
        for (NetworkEdge edge : source2Edges) {
            edge.setAdminState(InventoryState.PENDING_REMOVE);
        }

        List<NetworkNode> sourceNodes = netMgr.getAssociatedNetworkNodesForALogicalDevice(sourceDevice);
        for (NetworkNode node : sourceNodes) {
            boolean areAllEdgesRemoved = true;
            for (NetNodeNetEdgeRel edgeRel : node.getNetworkEdges()) {
                // A node goes to PENDING_REMOVE only when every one of its edges is already
                // PENDING_REMOVE. That is why both connectivities' edges are marked first. A node
                // with no edges also qualifies.
                if (!edgeRel.getNetworkEdge().getAdminState().equals(InventoryState.PENDING_REMOVE)) {
                    areAllEdgesRemoved = false;
                    break;
                }
            }

            //If all edges are in pending remove state, then set the node into pending remove state.
            if (areAllEdgesRemoved) {
                node.setAdminState(InventoryState.PENDING_REMOVE);
            }
        }
    }


    /**
     * Unterminate sourceConnectivity from the DIs at both of its ends
     *
     * @param sourceConnectivity source connectivity
     */
    public void unterminateConnectivityWithRiders(Connectivity sourceConnectivity) throws ValidationException {

        // Both DIs are looked up before anything is unassigned, since they are read from the
        // connectivity's current terminations.
        DeviceInterface aSideMediaInterface = getDeviceInterfaceForConnectivity(sourceConnectivity, ConnectivityEndpoint.A_ENDPOINT);
        DeviceInterface zSideMediaInterface = getDeviceInterfaceForConnectivity(sourceConnectivity, ConnectivityEndpoint.Z_ENDPOINT);

        unterminateConnectivityWithRiders(sourceConnectivity, aSideMediaInterface, zSideMediaInterface);
    }

    /**
     * Assigns and Move the connectivity to the passed in DIs.
     *
     * @param con     Connectivity to assign
     * @param aSideDi The 'A' side DI
     * @param zSideDi The 'Z' side DI
     * @throws ValidationException ValidationException
     */
    public void terminateConnectivityOnDIs(Connectivity con, DeviceInterface aSideDi, DeviceInterface zSideDi) throws ValidationException {


        TDMConnectivityManagerImpl conMgr = (TDMConnectivityManagerImpl) PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
        con = (Connectivity) con.connect();
        aSideDi = (DeviceInterface) aSideDi.connect();
        zSideDi = (DeviceInterface) zSideDi.connect();

        boolean ignoreRiders = true;

        PipeTerminationPoint aPTP = ConnectivityUtils.getEndPoint(con, ConnectivityEndpoint.A_ENDPOINT);

        LogicalDevice aSideLD = aSideDi.getParentLogicalDevice();
        PropertyLocation aLDPL = aSideLD.getPropertyLocation();
        NetworkEntityCode aLDNEC = aSideLD.getNetworkEntityCode();

        PropertyLocation aEndPointPL = aPTP.getPropertyLocation();
        NetworkEntityCode aEndPointNEC = aPTP.getNetworkEntityCode();

        PipeTerminationPoint zPTP = ConnectivityUtils.getEndPoint(con, ConnectivityEndpoint.Z_ENDPOINT);
        LogicalDevice zSideLD = zSideDi.getParentLogicalDevice();
        PropertyLocation zLDPL = zSideLD.getPropertyLocation();
        NetworkEntityCode zLDNEC = zSideLD.getNetworkEntityCode();

        PropertyLocation zEndPointPL = zPTP.getPropertyLocation();
        NetworkEntityCode zEndPointNEC = zPTP.getNetworkEntityCode();

        // Both endpoints are held at NO_CHANGE and flushed before any DI is assigned. They are
        // only set back to UPDATE after the assignments, so that order must be kept.
        aPTP.setActivity(Activity.NO_CHANGE);
        zPTP.setActivity(Activity.NO_CHANGE);
        conMgr.flushTransaction();
        ///Case 1: if the connectivity NECs match the LD NECs at either end ////
        if (aEndPointNEC != null && aEndPointNEC.equals(aLDNEC) || zEndPointNEC != null && zEndPointNEC.equals(zLDNEC)) {
            conMgr.assignDeviceInterface(con, aSideDi, ConnectivityEndpoint.A_ENDPOINT, ignoreRiders);
            conMgr.assignDeviceInterface(con, zSideDi, ConnectivityEndpoint.Z_ENDPOINT, ignoreRiders);
        }
        //// Case2: if the connectivity NECs match the LD NECs at cross ends////
        else if (aEndPointNEC != null && aEndPointNEC.equals(zLDNEC) || zEndPointNEC != null && zEndPointNEC.equals(aLDNEC)) {
            conMgr.assignDeviceInterface(con, zSideDi, ConnectivityEndpoint.A_ENDPOINT, ignoreRiders);
            conMgr.assignDeviceInterface(con, aSideDi, ConnectivityEndpoint.Z_ENDPOINT, ignoreRiders);
        }
        //// Case3: if the connectivity NECs do not match the LD NECs, but PLs match the LD PLs at either end ////
        else if (aEndPointPL != null && aEndPointPL.equals(aLDPL) || zEndPointPL != null && zEndPointPL.equals(zLDPL)) {
            conMgr.assignDeviceInterface(con, aSideDi, ConnectivityEndpoint.A_ENDPOINT, ignoreRiders);
            conMgr.assignDeviceInterface(con, zSideDi, ConnectivityEndpoint.Z_ENDPOINT, ignoreRiders);
        }
        //// Case4: if the connectivity NECs do not match the LD NECs, but PLs match the LD PLs at cross ends ////
        else if (aEndPointPL != null && aEndPointPL.equals(zLDPL) || zEndPointPL != null && zEndPointPL.equals(aLDPL)) {
            conMgr.assignDeviceInterface(con, zSideDi, ConnectivityEndpoint.A_ENDPOINT, ignoreRiders);
            conMgr.assignDeviceInterface(con, aSideDi, ConnectivityEndpoint.Z_ENDPOINT, ignoreRiders);
        }
        aPTP.setActivity(Activity.UPDATE);
        zPTP.setActivity(Activity.UPDATE);
        conMgr.flushTransaction();
        ConnectivityUtils.switchContext(null);

    }

    /** Create a  new Connectivity from old Connectivity.
     * @param oldConn old connectivity
     * @param isPlanned is Planned
     * @return new Connectivity, or null if the old connectivity is not a network connectivity
     * @throws ValidationException validation exception
     */
    public Connectivity createConnectivityWithThisId(Connectivity oldConn, boolean isPlanned) throws ValidationException {

        ConnectivityUtils.switchContext(null);
        TDMConnectivityManagerImpl conMgr = (TDMConnectivityManagerImpl) PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
        TDMFacility newConn = conMgr.makeTDMFacility(oldConn.getSpecification());
        TDMFacility newFacility = null;
        List<Connectivity> oldConList = new ArrayList<Connectivity>();

        // A connectivity that is not a NetworkConnectivity yields null. The facility made above is
        // then neither filled in nor created.
        if (oldConn != null && oldConn instanceof NetworkConnectivity) {
            oldConList.add(oldConn);
            TDMFacility oldTDM = (TDMFacility) oldConn;
            newConn.setANetworkLocationEntityCode(oldTDM.getANetworkLocationEntityCode());
            newConn.setZNetworkLocationEntityCode(oldTDM.getZNetworkLocationEntityCode());
            newConn.setTechnology(oldTDM.getTechnology());
            newConn.setRateCode(oldTDM.getRateCode());
            newConn.setConnectivityFunction(oldTDM.getConnectivityFunction());
            newConn.setSerial(oldTDM.getSerial());
            newConn.setIdentifierFormat(oldTDM.getIdentifierFormat());

            // The planned path keeps the old identifier on the new facility, marks it PLANNED, and
            // deletes the old connectivity. The new facility is returned without a
            // createConnectivity call.
            if (isPlanned) {
                newConn.setConnectivityIdentifier(oldTDM.getConnectivityIdentifier());
                newConn.setAdminState(InventoryState.PLANNED);
                newConn.setObjectState(ObjectState.PLANNED);
                conMgr.flushTransaction();
                // The old connectivity is reconnected after the flush, and it is the reconnected
                // instances that are deleted.
                oldConList = (List) conMgr.connect(oldConList);
                conMgr.deleteConnectivity(oldConList);
                conMgr.flushTransaction();
                newFacility = newConn;
            } else {

                // The old facility is forced to ACTIVE before deleteEntity, whatever state it was
                // in.
                if (!oldTDM.getObjectState().equals(ObjectState.ACTIVE)) {
                    oldTDM.setObjectState(ObjectState.ACTIVE);
                }

                conMgr.deleteEntity(oldTDM);
                conMgr.flushTransaction();

                // The new facility is created from its own A and Z location codes. Only the first
                // entry of the returned list is kept.
                newFacility = (TDMFacility) conMgr.createConnectivity(newConn, newConn.getANetworkLocationEntityCode(),
                        newConn.getZNetworkLocationEntityCode(), 1, false, false).get(0);
            }

        }

        return newFacility;
    }

    public Connectivity copyCharactersistics(Connectivity src, Connectivity tgt) {
        TDMConnectivityManager tdmMgr = (TDMConnectivityManager) PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);

        Set<PipeCharacteristic> tempChars = src.getCharacteristics();
        Set<PipeCharacteristic> pipeCharsNew = new HashSet<PipeCharacteristic>();

        // The target's characteristics are replaced as a whole. When the source has none, the
        // target keeps its existing set untouched.
        if (!Utils.isEmpty(tempChars)) {
            for (PipeCharacteristic pc : tempChars) {
                PipeCharacteristic pcNew = tdmMgr.makeTDMCharacteristic();
                // Each copy is created as an entity before its fields are set. Name, value,
                // specification and label are copied.
                pcNew = ((TDMConnectivityManagerImpl) tdmMgr).createEntity(pcNew);
                pcNew.setName(pc.getName());
                pcNew.setValue(pc.getValue());
                CharacteristicSpecification charSpec = pc.getCharacteristicSpecification();
                if (charSpec != null) {
                    // A detached specification is connected first, so the new characteristic
                    // references the connected instance.
                    if (charSpec.isDetached()) {
                        charSpec = (CharacteristicSpecification) charSpec.connect();
                    }
                    pcNew.setCharacteristicSpecification(charSpec);
                }

                pcNew.setLabel(pc.getLabel());
                pipeCharsNew.add(pcNew);
            }
            tgt.setCharacteristics(pipeCharsNew);
        }

        return tgt;
    }


    public NetworkEdge createEdgeBetweenDevices(NetworkNode node, List<Connectivity> plannedConnectivityList, LogicalDevice aSideDevice, LogicalDevice device, LogicalDevice zSideDevice) throws ValidationException {

        NetworkNode aSideNode = null;
        NetworkNode zSideNode = null;
        String connId = null;

        List<String> connectivityIdentifiers = new ArrayList<String>();
        for (Connectivity con : plannedConnectivityList) {
            connectivityIdentifiers.add(con.getConnectivityIdentifier());
        }

        List<LogicalDevice> checkList = netMgr.getAssociatedLogicalDevicesWithNetNode(node);
        Set<PlaceNetworkNodeRel> associatedPlaces = node.getPlace();
        Set<PropertyLocation> places = new HashSet<PropertyLocation>();

        for (PlaceNetworkNodeRel rel : associatedPlaces) {
            if (rel.getPropertyLocation() != null) {
                places.add(rel.getPropertyLocation());
            }
        }

        // A node mapped to logical devices is matched by device only, and its places are not
        // consulted. Places are used only when no device is mapped.
        if (!Utils.isEmpty(checkList)) {   //Logical Device Search
            if (checkList.contains(aSideDevice)) {
                aSideNode = node;
                zSideNode = findNodeForDevice(device, node.getNetwork());
                // Index 0 names the edge on the A side of the inserted device. Index 1 names the
                // edge on the Z side. So the list needs at least two entries whenever a Z-side
                // match is possible.
                connId = plannedConnectivityList.get(0).getConnectivityIdentifier();
            } else if (checkList.contains(zSideDevice)) {
                zSideNode = node;
                aSideNode = findNodeForDevice(device, node.getNetwork());
                connId = plannedConnectivityList.get(1).getConnectivityIdentifier();
            } else {
                log.validationException("insertNode.nodesImproperlyAssociated", new ValidationException(), "");
                return null;
            }
        } else if (!Utils.isEmpty(places)) {//No LD is Mapped to the Node
            if (places.contains(aSideDevice.getPropertyLocation())) {
                aSideNode = node;
                zSideNode = findNodeForDevice(device, node.getNetwork());
                connId = plannedConnectivityList.get(0).getConnectivityIdentifier();
            } else if (places.contains(zSideDevice.getPropertyLocation())) {
                zSideNode = node;
                aSideNode = findNodeForDevice(device, node.getNetwork());
                connId = plannedConnectivityList.get(1).getConnectivityIdentifier();
            } else {
                log.validationException("insertNode.nodesImproperlyAssociated", new ValidationException(), "");
                return null;
            }
        }
        // This is also reached when the node has neither devices nor places, or when
        // findNodeForDevice returns null. All of these report
        // insertNode.nodesImproperlyAssociated.
        if (aSideNode != null && zSideNode != null) {
            //create edge
            return createNetworkEdge(connId, aSideNode, zSideNode);
        }
        log.validationException("insertNode.nodesImproperlyAssociated", new ValidationException(), "");
        return null;
    }

    private NetworkNode findNodeForDevice(LogicalDevice device, Network network) throws ValidationException {
        List<NetworkNode> nodeList = netMgr.getAssociatedNetworkNodesForALogicalDevice(device);
        boolean nodeFound = false;
        NetworkNode nodeInNetwork = null;
        for (NetworkNode node : nodeList) {
            // Only a PLANNED node in the given network counts, so nodes already in service for the
            // same device are skipped.
            if (node.getNetwork().getEntityId() == network.getEntityId() && node.getAdminState().equals(InventoryState.PLANNED)) {
                nodeFound = true;
                nodeInNetwork = node;
                break;
            }
        }

        // A missing node is only logged, and null is returned to the caller.
        if (nodeInNetwork == null) {
            log.error("", new ValidationException("DIDNOT FIND THE NODE"), "");
        }
        return nodeInNetwork;
    }

    public static Map<String, List<ActivityItem>> prepareItemsMapForProcessing(List<ActivityItem> activityItemsList) {
        HashMap<String, List<ActivityItem>> activityItemsMap = new HashMap<String, List<ActivityItem>>();
        List<ActivityItem> itemsFromActivity = activityItemsList;
        for (ActivityItem item : itemsFromActivity) {

            // Items are grouped by action name, keeping input order within each group. For actions
            // X, Y, X the result is {X: [item1, item3], Y: [item2]}. An item without an action
            // throws.
            String key = item.getAction().getName();
            if (!activityItemsMap.containsKey(key)) {
                List<ActivityItem> itemList = new ArrayList<ActivityItem>();
                itemList.add(item);
                activityItemsMap.put(key, itemList);
            } else {
                List<ActivityItem> list = activityItemsMap.get(key);
                list.add(item);
            }
        }
        return activityItemsMap;
    }

    public static List<Connectivity> getSourceConnectivityList(List<ActivityItem> itemList) {
        List<Connectivity> sourceList = new ArrayList<Connectivity>();

        for (ActivityItem item : itemList) {
            // Only connectivity change items whose changed entity is a Connectivity are kept, in
            // input order.
            if (item instanceof ConnectivityChangeItem && item.getChangedEntity() instanceof Connectivity) {
                ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
                Connectivity con = (Connectivity) cItem.getChangedEntity();
                sourceList.add(con);
            }
        }
        return sourceList;
    }

    public static List<NetworkEdge> getNetworkEdgesInNetwork(Network network) throws ValidationException {
        // A detached network is connected before it is used as the search value.
        if(network.isDetached()) {
            network = (Network) network.connect();
        }

        NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
        NetworkEdgeSearchCriteria criteria = netMgr.makeNetworkEdgeSearchCriteria();
        CriteriaItem cItem = criteria.makeCriteriaItem();
        cItem.setValue(network);
        cItem.setOperator(CriteriaOperator.EQUALS);
        criteria.setNetwork(cItem);
        return netMgr.findNetworkEdge(criteria);
    }

    public static List<NetworkNode> getNetworkNodesInNetwork(Network network) throws ValidationException {
        if(network.isDetached()) {
            network = (Network) network.connect();
        }

        NetworkManager netMgr = PersistenceHelper.makeNetworkManager();

        NetworkNodeSearchCriteria criteria = netMgr.makeNetworkNodeSearchCriteria();
        CriteriaItem cItem = criteria.makeCriteriaItem();
        cItem.setValue(network);
        cItem.setOperator(CriteriaOperator.EQUALS);
        criteria.setNetwork(cItem);
        return netMgr.findNetworkNode(criteria);
    }


    public static Set<DeviceInterface> getAZDIsFromNode(NetworkNode node) {
        Set<DeviceInterface> dis = new HashSet<DeviceInterface>();
        Set<LogicalDevice> Lds = new HashSet<LogicalDevice>();

        List<PipeTerminationPoint> ptps = new ArrayList<PipeTerminationPoint>();

        // A null node, or a node without edges, yields an empty set.
        if (null != node && !Utils.isEmpty(node.getNetworkEdges())) {

            Iterator<NetNodeNetEdgeRel> it = node.getNetworkEdges().iterator();
            // Exactly two edges are assumed. A node with one edge throws NoSuchElementException on
            // the second next(). Edges beyond two are ignored, and which two are taken follows the
            // set's iteration order.
            NetworkEdge edge1 = it.next().getNetworkEdge();
            NetworkEdge edge2 = it.next().getNetworkEdge();

            // Each of the two edges must be mapped to at least one pipe; only the first mapping is
            // used. A pipe that is not a Connectivity contributes no endpoints.
            Pipe pipe1 = edge1.getPipe().get(0).getPipe();
            Pipe pipe2 = edge2.getPipe().get(0).getPipe();
            if (pipe1 instanceof Connectivity) {
                for (PipeTerminationPoint i : ConnectivityUtils.getEndPoints((Connectivity) pipe1)) {
                    ptps.add(i);

                }
            }

            if (pipe2 instanceof Connectivity) {
                for (PipeTerminationPoint i : ConnectivityUtils.getEndPoints((Connectivity) pipe2)) {
                    ptps.add(i);
                }

            }
            DeviceInterface di = null;
            for (PipeTerminationPoint i : ptps) {
                di = null;
                try {
                    di = ConnectivityUtils.getTerminatedToDeviceInterface(i);
                } catch (ValidationException e) {
                    //Ignore endpoints whose DI cannot be fetched
                }
                if (di == null) {
                    continue;
                }
                //A DI whose device was already seen sits on the common device, so drop it
                if (Lds.contains(di.getLogicalDevice())) {
                    for (Iterator<DeviceInterface> dit = dis.iterator(); dit.hasNext(); ) {
                        if (di.getLogicalDevice().equals(dit.next().getLogicalDevice())) {
                            dit.remove();
                        }
                    }
                } else {
                    Lds.add(di.getLogicalDevice());
                    dis.add(di);
                }
            }
        }
        return dis;
    }

    public static List<Connectivity> getConnectivitiesfromNode
            (NetworkNode node) {
        List<Connectivity> connectivities = new ArrayList<Connectivity>();

        Iterator<NetNodeNetEdgeRel> it = node.getNetworkEdges().iterator();
        // Exactly two edges are assumed, as in getAZDIsFromNode. Each edge's first mapped pipe
        // must be a Connectivity, or the cast throws.
        NetworkEdge edge1 = it.next().getNetworkEdge();
        NetworkEdge edge2 = it.next().getNetworkEdge();

        connectivities.add((Connectivity) edge1.getPipe().get(0).getPipe());
        connectivities.add((Connectivity) edge2.getPipe().get(0).getPipe());

        return connectivities;
    }
}
