package oracle.communications.inventory.api.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.MultiplexedTechnologiesConfigurationUtil;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class provides the validation checks used when removing a network node between two source connectivities.
 * 
 */
public class RemoveNodeValidator {

    /**
     * Each validator gets its own network manager when it is created, and every network lookup
     * below uses it.
     */
    private NetworkManager netMgr = PersistenceHelper.makeNetworkManager();

    protected static final Log log = LogFactory.getLog(RemoveNodeValidator.class);

    /**
     * This method checks if the node to be removed represents a single logical device. A warning is logged if that
     * logical device is associated to more than one network node.
     * 
     * @param node
     *            The node to be removed.
     * @return true/false
     * @throws ValidationException
     *             thrown if the node does not represent a single logical device.
     */
    public boolean doesThisNodeRepresentLogicalDevice(NetworkNode node) throws ValidationException {
        List<LogicalDevice> associatedLogicalDevices = netMgr.getAssociatedLogicalDevicesWithNetNode(node);
        if (associatedLogicalDevices != null) {
            int associatedLogicalDevicesSize = associatedLogicalDevices.size();
            // Any count other than exactly one device, zero included, fails the check and returns
            // false.
            if (associatedLogicalDevicesSize != 1) {
                log
                        .validationException("removeNode.logicalDeviceCheckFail", new IllegalArgumentException(),
                                new Object[] { node.getName() });
                return false;
            }
        } else {
            log
                    .validationException("removeNode.logicalDeviceCheckFail", new IllegalArgumentException(),
                            new Object[] { node.getName() });
            return false;
        }
        // The single device found above is used to find every network node that represents it.
        List<NetworkNode> nodes = netMgr.getAssociatedNetworkNodesForALogicalDevice(associatedLogicalDevices.get(0));
        if (nodes.size() > 1) {
            // Sharing the device with other nodes is only a warning; the node logged is the first
            // one returned, which is not always the node being removed.
            log.warn("", new Object[] { "The device is associated to multiple networks, but other networks will not be impacted. Node is :", nodes.get(0).getName() });
        }
        return true;
    }

    /**
     * This method checks if all cross connects on the device being removed are between the two source connectivities.
     * 
     * @param removeDevice
     *            The logical device of the node being removed
     * @param source1
     *            The first connectivity used for the build operation
     * @param source2
     *            the second connectivity used for the build operation
     * @return true/false
     * @throws ValidationException
     *             thrown if there is at least one cross connect that isn't between the two source connectivities.
     */
    public boolean areAllCrossConnectsBetweenSourceConnectivities(LogicalDevice removeDevice, Pipe source1, Pipe source2) throws ValidationException {
        // The end points of both sources are merged into one list, so the loop below looks at
        // every termination point of source1 and source2 together.
        List<PipeTerminationPoint> pipeTPs = ConnectivityUtils.getEndPoints(source1);
        List<PipeTerminationPoint> source2TPs = ConnectivityUtils.getEndPoints(source2);
        pipeTPs.addAll(source2TPs);

        PipeManager pMgr = PersistenceHelper.makePipeManager();

        List<DeviceInterface> diList = new ArrayList<DeviceInterface>();
        for (PipeTerminationPoint pipeTP : pipeTPs) {
            // Only ASSIGNED or PENDING_ASSIGN device interface assignments count, and only the
            // first one returned for each termination point is used.
            List<Assignment> assigns = pMgr.getTerminationPointAssignments(DeviceInterface.class, pipeTP, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
            if (!Utils.isEmpty(assigns)) {
                DeviceInterface di = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assigns.iterator().next()).getDeviceInterface();
                if (di != null) {
                    if (di.getLogicalDevice().equals(removeDevice)) {
                        diList.add(di);
                    }
                }
            }
        }
        boolean icBetween = true;
        // The cross connect comparison runs only when exactly two interfaces on the removed device
        // were found; with zero, one or three or more, the method returns true without comparing.
        if (diList.size() == 2) {
            icBetween = areAllCrossConnectsBetweenDIs(diList.get(0), diList.get(1));
        }

        return icBetween;
    }

    public boolean areAllCrossConnectsBetweenDIs(DeviceInterface di1, DeviceInterface di2) throws ValidationException {
        List<InterConnection> icList = getAllInterConnections(di1);
        List<InterConnection> icList2 = getAllInterConnections(di2);
        // Containment is checked both ways, so order and duplicates are ignored: [a, a, b] and [b,
        // a] count as the same set of interconnections.
        if (!icList.containsAll(icList2) || !icList2.containsAll(icList)) {
            // different set of interconnects
            log.validationException("removeNode.crossConnectCheckFail", new IllegalArgumentException(), new Object[0]);
        }
        // Returns true whether or not the interconnection sets differ; a mismatch is reported only
        // through the logged validation exception.
        return true;
    }

    private List<InterConnection> getAllInterConnections(DeviceInterface di1) {
        List<InterConnection> list = new ArrayList<InterConnection>();
        return getAllInterConnections(di1, list);
    }

    /**
     * Walks the sub-interface tree depth first and appends the interconnections found at every
     * level below di into the shared list.
     */
    private List<InterConnection> getAllInterConnections(DeviceInterface di, List<InterConnection> list) {

        for (DeviceInterface subDI : di.getSubInterfaces()) {
            list.addAll(subDI.getInterConnections());
            getAllInterConnections(subDI, list);
        }
        return list;
    }

    /**
     * This method checks if the riders of the two connectivities are the same.
     * 
     * @param source1
     *            The first connectivity used for the build operation
     * @param source2
     *            The second connectivity used for the build operation
     * @return true/false
     * @throws ValidationException
     *             thrown if the riders of the two connectivities are not the same.
     */
    public boolean areAllRidersCommonToSourceConnectivities(Pipe source1, Pipe source2) throws ValidationException {

        ConnectivityManager cMgr = PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
        @SuppressWarnings("rawtypes")
        List source1Trails = cMgr.getTrails((Connectivity) source1);
        @SuppressWarnings("rawtypes")
        List source2Trails = cMgr.getTrails((Connectivity) source2);

        /* Returns true if all connectivities are the same in source1Trails and source2Trails. */
        boolean haveSameRider = source1Trails.containsAll(source2Trails) && source2Trails.containsAll(source1Trails);
        if (!haveSameRider) {
            log.validationException(
                    "removeNode.ridersCheckFail",
                    new IllegalArgumentException(),
                    new Object[] { source1.getDisplayInfo(), source2.getDisplayInfo() });
        }
        return haveSameRider;
    }

    /**
     * Checks if the node to be removed is associated to exactly two edges.
     * 
     * @param nodeToBeRemoved
     *            the node to be removed.
     * @return true/false
     * @throws ValidationException
     *             thrown if no edges exist, or if the number of edges is not two.
     */
    public boolean isThisNodeAssociatedToMultipleEdges(NetworkNode nodeToBeRemoved) throws ValidationException {
        Set<NetNodeNetEdgeRel> edgeRels = nodeToBeRemoved.getNetworkEdges();
        if (Utils.isEmpty(edgeRels)) {
            log.validationException("removeNode.noEdgesOnNodeFail", new IllegalArgumentException(),
                    new Object[] { nodeToBeRemoved.getName() });
            return false;
        } else if (edgeRels.size() != 2) {
            log.validationException("removeNode.edgesCountFail", new IllegalArgumentException(),
                    new Object[] { nodeToBeRemoved.getName(), edgeRels.size() });
            return false;
        }
        return true;
    }

    /**
     * This method checks if the source connectivities, which each represent one segment of the trail are associated with
     * the same network.
     * 
     * @param nodeToBeRemoved
     *            The node to be removed
     * @param source1
     *            The first connectivity used for the build operation
     * @param source2
     *            The second connectivity used for the build operation
     * @return always false
     * @throws ValidationException
     *             thrown if the source connectivities are not associated with a network, are associated with several
     *             edges, or are associated with different networks.
     */
    public boolean isSourceConnectivityAssociatedToMultipleNetworks(NetworkNode nodeToBeRemoved, Pipe source1,
            Pipe source2) throws ValidationException {
        List<NetworkEdge> source1Edges = netMgr.getAssociatedNetworkEdgesForAPipe(source1);
        List<NetworkEdge> source2Edges = netMgr.getAssociatedNetworkEdgesForAPipe(source2);

        // A null edge list for either source is reported as having no network association.
        if (source1Edges == null || source2Edges == null) {
            log
                    .validationException("removeNode.NoNetworkSrcAssociation", new IllegalArgumentException(),
                            new Object[] { nodeToBeRemoved.getDisplayInfo(), source1.getDisplayInfo(),
                                    source2.getDisplayInfo() });

        } else if (source1Edges.size() != 1 || source2Edges.size() != 1) {
            log
                    .validationException("removeNode.multipleNetworkSrcAssociation", new IllegalArgumentException(),
                            new Object[] { nodeToBeRemoved.getDisplayInfo(), source1.getDisplayInfo(),
                                    source2.getDisplayInfo() });
        } else {
            if (!source1Edges.get(0).getNetwork().equals(source2Edges.get(0).getNetwork())) {
                log.validationException("removeNode.differentNetworkSrcAssociation",
                        new IllegalArgumentException(),
                        new Object[] { nodeToBeRemoved.getDisplayInfo(), source1.getDisplayInfo(),
                                source2.getDisplayInfo() });
            }
        }
        // Returns false on every path, including when both sources share one network; results come
        // only from the logged validation exceptions.
        return false;
    }

    /**
     * This method checks if the source connectivities are designed with the same capacity configuration
     * 
     * @param source1
     *            The first connectivity used for the build operation
     * @param source2
     *            The second connectivity used for the build operation
     * @return true
     * @throws ValidationException
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean doesBothConnectivitiesHaveSameCapacityConfiguration(Pipe source1, Pipe source2) throws ValidationException {

        MultiplexedTechnologiesConfigurationUtil configurationUtil = new MultiplexedTechnologiesConfigurationUtil();
        MultiplexedFacilityCapacityConfiguration configuration1 = configurationUtil.loadCapacityConfiguration((MultiplexedFacility) source1);
        MultiplexedFacilityCapacityConfiguration configuration2 = configurationUtil.loadCapacityConfiguration((MultiplexedFacility) source2);

        SignalCapacityInfoNode source1InfoNode = configuration1.getParentNode();
        SignalCapacityInfoNode source2InfoNode = configuration2.getParentNode();

        // Two FIFO queues walk both capacity trees breadth first in step, so nodes are paired by
        // their position in that order.
        Queue source1ObjectQueue = new LinkedBlockingQueue<SignalCapacityInfoNode>();
        Queue source2ObjectQueue = new LinkedBlockingQueue<SignalCapacityInfoNode>();

        source1ObjectQueue.add(source1InfoNode);
        source2ObjectQueue.add(source2InfoNode);

        // The loop stops as soon as either tree runs out of nodes; the check after the loop
        // catches a tree that still has nodes left.
        while ((!source1ObjectQueue.isEmpty()) && (!source2ObjectQueue.isEmpty())) {
            SignalCapacityInfoNode source1SCIN = (SignalCapacityInfoNode) source1ObjectQueue.remove();
            SignalCapacityInfoNode source2SCIN = (SignalCapacityInfoNode) source2ObjectQueue.remove();
            // Nodes at the same breadth-first position must map to STPs of equal specifications.
            if (!source1SCIN.getMappedSTPSpec().equals(source2SCIN.getMappedSTPSpec())) {
                log.validationException("removeNode.capacityConfCheckFail", new IllegalArgumentException(),
                        new Object[] { source1.getName(), source2.getName(), source2.getName() });
            }
            // Per-node child counts need not match, only the breadth-first sequence. Example: a
            // root with 2 children against a root with 3 compares root, then two child pairs, and
            // leaves 1 node in the second queue, which fails below.
            source1ObjectQueue.addAll(source1SCIN.getChildCapacityNodes());
            source2ObjectQueue.addAll(source2SCIN.getChildCapacityNodes());
        }

        // Anything left in either queue means the trees differ in total node count.
        if ((!source1ObjectQueue.isEmpty()) || (!source2ObjectQueue.isEmpty())) {
            log.validationException("removeNode.capacityConfCheckFail", new IllegalArgumentException(),
                    new Object[] { source1.getName(), source2.getName(), source2.getName() });
        }

        // Returns true even after a logged mismatch.
        return true;
    }

    /**
     * This method checks if source connectivities are designed with the same design version
     * 
     * @param source1
     *            The first connectivity used for the build operation
     * @param source2
     *            The second connectivity used for the build operation
     * @return true/false
     * @throws ValidationException
     */
    public boolean doesBothSourceConnectivitiesHaveSameDesignVersion(Pipe source1, Pipe source2)
            throws ValidationException {

        // Only the latest completed or in-progress design version of each source is used.
        PipeConfigurationVersion source1Version = GroomRehomeUtils
                .getLatestCompletedOrInprogressDesignVersion(source1);
        PipeConfigurationVersion source2Version = GroomRehomeUtils
                .getLatestCompletedOrInprogressDesignVersion(source2);
        // Only the configuration states of those versions are compared, so two different versions
        // in the same state pass.
        if (!source1Version.getConfigState().equals(source2Version.getConfigState())) {
            log.validationException("removeNode.designVersionCheckFail",
                    new IllegalArgumentException(),
                    new Object[] { source1.getName(), source2.getName(), source2.getName() });
        } else {
            return true;
        }
        return false;
    }

    public void validateIncidentConnectivities(Pipe pipe1, Pipe pipe2) throws ValidationException {
        // The two incident connectivities must share the same specification; both names go into
        // the message.
        if (!pipe1.getSpecification().equals(pipe2.getSpecification())) {
            log.validationException("removeNode.specificationMismatch",
                    new IllegalArgumentException(), new Object[] { pipe1.getDisplayInfo(),
                            pipe1.getSpecification().getName(), pipe2.getDisplayInfo(),
                            pipe2.getSpecification().getName() });
        }

    }

}
