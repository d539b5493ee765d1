package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends
        BaseInvManager implements ConnectivityManager<E, P, N> {
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * Read once when the manager is built; later changes to the log level are not seen by checks
     * that use this field.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
    private static JoinPoint.StaticPart ajc$tjp_14;

    private Map<Pipe, OrientedSegment> prepareSegmentOrientationMap(List<Pipe> pathSegments,
            PipeConfigurationItem gapParentItem) throws ValidationException {
        // Keyed by pipe, so a pipe listed twice in the path keeps only the orientation of its last
        // position.
        Map<Pipe, OrientedSegment> orientedSegmentsMap = new HashMap<Pipe, OrientedSegment>(pathSegments.size());
        List<ConnectivityGap> gapList = ConnectivityUtils.getGaps(gapParentItem);
        if (gapList.size() != pathSegments.size()) {
            log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
                    new Object[] { gapList.size(), pathSegments.size() });
        }
        // These holders are declared outside the loop and are never reset, so a segment that is
        // not an InterConnection, or whose ends match nothing, is given the interfaces, devices,
        // codes and locations left from the previous segment.
        OrientedSegment orientedSegment = null;
        int index = 0;
        Pipe pipe = null;
        DeviceInterface parentDeviceInterface = null;
        DeviceInterface aDeviceInterface = null;
        DeviceInterface zDeviceInterface = null;
        PropertyLocation aPropertyLocation = null;
        PropertyLocation zPropertyLocation = null;
        NetworkEntityCode aNetworkEntityCode = null;
        NetworkEntityCode zNetworkEntityCode = null;
        LogicalDevice aLogicalDevice = null;
        LogicalDevice zLogicalDevice = null;
        /*
         * The segment a and z sides need to align with the a and z sides of the provided 
         * capacity segments, so find out what the orientation is.  It's important to
         * take into account that the actual device interfaces may be connected directly
         * to logical flows (connectivity gaps) or to the interconnections, depending on 
         * whether or not the connectors are bundled.
         */
        for (ConnectivityGap gap : gapList) {
            // Gaps and path segments are paired by position, so the i-th gap orients the i-th
            // segment; the two lists must be in the same order.
            pipe = pathSegments.get(index);
            // Determine segment orientation
            if (pipe instanceof InterConnection) {
                InterConnection interConnection = (InterConnection) pipe;
                Set<DeviceInterface> deviceInterfaces = interConnection.getDeviceInterfaces();
                DeviceInterface aDeviceInterface_temp = null;
                DeviceInterface zDeviceInterface_temp = null;
                if (!Utils.isEmpty(deviceInterfaces)) {
                    Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
                    // The first two members of the interface set, in iteration order, are taken as
                    // provisional ends; the matching below decides which becomes A and which
                    // becomes Z.
                    aDeviceInterface_temp = diIterator.next();
                    zDeviceInterface_temp = diIterator.next();
                }
                List<DeviceInterface> gapADIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(
                        ConnectivityUtils.getAEndPoint(gap), AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                List<DeviceInterface> gapZDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(
                        ConnectivityUtils.getZEndPoint(gap), AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                DeviceInterface gapADI = null;
                DeviceInterface gapZDI = null;
                if (!Utils.isEmpty(gapADIs)) {
                    gapADI = gapADIs.get(0);
                }
                if (!Utils.isEmpty(gapZDIs)) {
                    gapZDI = gapZDIs.get(0);
                }
                // Only the first terminated interface on each gap end is considered, even when
                // several are returned.
                if (gapADI != null) {
                    if (gapADI instanceof FlowInterface) {
                        parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) gapADI);
                    } else {
                        parentDeviceInterface = gapADI.getParentInterface();
                    }
                    if (parentDeviceInterface == null) {
                        // The gap's A-side interface has no parent, so it is matched against the
                        // two interconnection ends, directly or through a flow end's media
                        // interface. A match on the first end keeps the set's order and a match on
                        // the second swaps it. With no match the previous orientation stays.
                        if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(gapADI)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (aDeviceInterface_temp instanceof FlowInterface
                                    && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp).equals(
                                            gapADI)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                if (zDeviceInterface_temp != null && zDeviceInterface_temp.equals(gapADI)) {
                                    aDeviceInterface = zDeviceInterface_temp;
                                    zDeviceInterface = aDeviceInterface_temp;
                                } else {
                                    if (zDeviceInterface_temp instanceof FlowInterface
                                            && DeviceUtils.getMediaInterface((FlowInterface) zDeviceInterface_temp)
                                                    .equals(gapADI)) {
                                        aDeviceInterface = zDeviceInterface_temp;
                                        zDeviceInterface = aDeviceInterface_temp;
                                    }
                                }
                            }
                        }
                    } else {
                        // The gap's A-side interface is a sub-interface or a flow, so parents are
                        // compared instead. If the first end's media or parent interface equals
                        // that parent, the order is kept; any other case swaps the ends.
                        if (aDeviceInterface_temp instanceof FlowInterface
                                && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp).equals(
                                        parentDeviceInterface)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (aDeviceInterface_temp.getParentInterface() != null
                                    && aDeviceInterface_temp.getParentInterface().equals(parentDeviceInterface)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                aDeviceInterface = zDeviceInterface_temp;
                                zDeviceInterface = aDeviceInterface_temp;
                            }
                        }
                    }
                } else if (gapZDI != null) {
                    if (gapZDI instanceof FlowInterface) {
                        parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) gapZDI);
                    } else {
                        parentDeviceInterface = gapZDI.getParentInterface();
                    }
                    if (parentDeviceInterface == null) {
                        if (zDeviceInterface_temp != null && zDeviceInterface_temp.equals(gapZDI)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (zDeviceInterface_temp instanceof FlowInterface
                                    && DeviceUtils.getMediaInterface((FlowInterface) zDeviceInterface_temp).equals(
                                            gapZDI)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(gapZDI)) {
                                    aDeviceInterface = zDeviceInterface_temp;
                                    zDeviceInterface = aDeviceInterface_temp;
                                } else {
                                    if (aDeviceInterface_temp instanceof FlowInterface
                                            && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp)
                                                    .equals(gapZDI)) {
                                        aDeviceInterface = zDeviceInterface_temp;
                                        zDeviceInterface = aDeviceInterface_temp;
                                    }
                                }
                            }
                        }
                    } else {
                        if (zDeviceInterface_temp instanceof FlowInterface
                                && DeviceUtils.getMediaInterface((FlowInterface) zDeviceInterface_temp).equals(
                                        parentDeviceInterface)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (zDeviceInterface_temp.getParentInterface() != null
                                    && zDeviceInterface_temp.getParentInterface().equals(parentDeviceInterface)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                aDeviceInterface = zDeviceInterface_temp;
                                zDeviceInterface = aDeviceInterface_temp;
                            }
                        }
                    }
                }
            }
            if (aDeviceInterface != null) {
                aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
                aPropertyLocation = aLogicalDevice.getPropertyLocation();
                aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
            }
            if (zDeviceInterface != null) {
                zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
                zPropertyLocation = zLogicalDevice.getPropertyLocation();
                zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
            }
            index++;
            orientedSegment = new OrientedSegment(pipe, aDeviceInterface, zDeviceInterface, aLogicalDevice,
                    zLogicalDevice, aNetworkEntityCode, zNetworkEntityCode, aPropertyLocation, zPropertyLocation);
            orientedSegmentsMap.put(pipe, orientedSegment);
        }
        return orientedSegmentsMap;
    }

    /**
     * This method is used to find the connectivity shared by the two device interfaces, on different devices at the
     * same location, that can carry the trail. aDeviceInterface - candidate for a-side. zDeviceInterface - candidate
     * for z-side.
     * 
     * @param trail
     * @param aDeviceInterface
     * @param zDeviceInterface
     * @return Pipe
     * @throws ValidationException
     */
    public Pipe findIntraOfficeFacilityToResolveGap(Pipe trail, DeviceInterface aDeviceInterface,
            DeviceInterface zDeviceInterface) throws ValidationException {
        Pipe pipe = null;
        if (trail == null || aDeviceInterface == null || zDeviceInterface == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                    new Object[] {});
        }
        // check the device and locations are the same
        LogicalDevice aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
        PropertyLocation aPropertyLocation = aLogicalDevice.getPropertyLocation();
        LogicalDevice zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
        PropertyLocation zPropertyLocation = zLogicalDevice.getPropertyLocation();
        // Both checks compare entity references. The two interfaces must belong to different
        // logical devices that share the same property location instance.
        if (aLogicalDevice == zLogicalDevice) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                    new Object[] {});
        }
        if (aPropertyLocation != zPropertyLocation) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                    new Object[] {});
        }
        Pipe pipeA = ConnectivityUtils.getConnectivityFromTermination(aDeviceInterface);
        Pipe pipeZ = ConnectivityUtils.getConnectivityFromTermination(zDeviceInterface);
        // Only a connectivity that terminates on both interfaces resolves the gap, and its
        // available capacity is checked against the trail before it is returned. If the two ends
        // lie on different connectivities, null is returned.
        if (pipeA == pipeZ) {
            validateAvailableCapacity(pipeA, trail);
            return pipeA;
        }
        return pipe;
    }

    /**
     * This method is used to validate that a root level device interface terminating a packet connectivity has sub
     * interfaces and is a flow interface.
     * 
     * @param packetConnectivity
     * @param deviceInterface
     * @throws ValidationException
     */
    public void validatePacketConnectivityTermination(Connectivity packetConnectivity, DeviceInterface deviceInterface)
            throws ValidationException {
        // Only root-level interfaces are checked: they must have sub-interfaces and be flow
        // interfaces. Interfaces below root level always pass.
        if (DeviceUtils.isRootLevelDeviceInterface(deviceInterface)) {
            if (Utils.isEmpty(deviceInterface.getSubInterfaces())) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                        new Object[] {});
            } else if (!(deviceInterface instanceof FlowInterface)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                        new Object[] {});
            }
        }
    }

    private void validateAvailableCapacity(Pipe provider, Pipe consumer) throws ValidationException {
        // The first required capacity of the consumer fixes the capacity type, unit of measure and
        // amount. Availability on the provider is read in that same unit, so the two amounts can
        // be compared.
        CapacityType capacityType = consumer.getCapacityRequired().iterator().next().getCapacityType();
        CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();

        Set<PipeCapacityProvided> matchingProvideds = provider.getCapacityProvided();
        Set<PipeCapacityRequired> matchingRequireds = consumer.getCapacityRequired();
        if (!Utils.isEmpty(matchingProvideds) && Utils.isEmpty(matchingRequireds)) {

        }
        UnitOfMeasure uom = matchingRequireds.iterator().next().getUnitOfMeasure();
        CapacityAmount providerCapAmount = capacityManager.getCapacityAvailable(provider, capacityType, uom);
        CapacityAmount consumerCapAmount = matchingRequireds.iterator().next().getCapacityAmountRequired();
        CapacityUtilities utils = new CapacityUtilities();
        boolean greaterOrEqual = utils.isFirstCapAmountGreaterOrEqual(providerCapAmount, consumerCapAmount);
        // An error is recorded when the amount available is less than the amount required; equal
        // amounts pass.
        if (!greaterOrEqual) {
            log.validationError("capacity.capacityIsNotAvailable", new Object[] { provider.getClass().getName(),
                    provider.getOid() });
        }
    }

    private PipeConfigurationItem enableConnectivityTrailWithPacketConnectivity(Connectivity connectivityTrail,
            Pipe packetConnectivity, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath,
            Map<Pipe, OrientedSegment> orientationMap) throws ValidationException {
        PipeConfigurationManager pipeConfig = PersistenceHelper.makePipeConfigurationManager();
        PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
        // A facility item is created under the path and refers to the packet connectivity. A
        // channel item is then created beneath it and carries the actual assignment.
        PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion,
                connectivityPath, true, false);
        pipeConfig.referResource(facilityItem, packetConnectivity);
        createWeakReferenceOnPCI(facilityItem, orientationMap.get(packetConnectivity));
        // This is evaluated before the new assignment is made. Capacity consumption is created
        // below only when the trail did not already consume this packet connectivity, so existing
        // usage is not counted twice.
        boolean isPipeConsumed = PipeHelper.isPipeCosumedForTrail(packetConnectivity, connectivityTrail,
                AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion,
                facilityItem, true, false);
        PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(channelItem, packetConnectivity,
                null, null);
        if (psp == null) {
            log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
        }
        // Pending changes are flushed before the context switches to the design version, and
        // consumption is created only after that switch.
        flushTransaction();
        ConnectivityUtils.switchContext(designVersion);
        if (!isPipeConsumed) {
            PipeHelper.createCapacityConsumption(packetConnectivity, connectivityTrail, psp, null);
        }
        createWeakReferenceOnPCI(channelItem, orientationMap.get(packetConnectivity));
        createWeakReferenceOnPCI(facilityItem, orientationMap.get(packetConnectivity));
        // Collect the assigned or pending assign Flow Identifier assignments of the in-progress version consumed by
        // the packet connectivity, and create Flow Identifier items under the facility item.
        PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
        // A set is used so that each flow identifier assignment gets one item under the facility,
        // even when several config items point to it.
        Set<FlowIdentifierAssignmentToPipe> flowIdentifierAssignments = new HashSet<FlowIdentifierAssignmentToPipe>();
        for (PipeConfigurationItem childConfigItem : pcv.getConfigItems()) {
            // The item name must equal "Flow Identifier" exactly. Only assignments that are
            // assigned or pending assign and consumed by this packet connectivity are copied.
            if ("Flow Identifier".equals(childConfigItem.getName())) {
                FlowIdentifierAssignmentToPipe assignment = (FlowIdentifierAssignmentToPipe) childConfigItem
                        .getToEntity();
                if (assignment != null
                        && (assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState()
                                .equals(AssignmentState.PENDING_ASSIGN))
                        && packetConnectivity.equals(assignment.getPipeConsumer())) {
                    flowIdentifierAssignments.add(assignment);
                }
            }
        }
        for (FlowIdentifierAssignmentToPipe assignment : flowIdentifierAssignments) {
            PipeConfigurationItem item = new PipeConfigurationManagerImpl().createFlowIdentifierPipeConfigItem(true,
                    false, pcv, facilityItem);
            item.setToEntity(assignment);
        }
        return facilityItem;
    }

    /**
     * This method disconnects or deletes the connectivities
     * 
     * @param connectivityList
     * @throws ValidationException
     */
    @Override
    public void disconnectConnectivity(Collection<Connectivity> connectivityList) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered disconnectConnectivity");
        }

        Collection deleteCandidates = new ArrayList();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        for (Connectivity connectivity : connectivityList) {

            // Without a current business interaction, every connectivity is deleted outright.
            // Within one, only pending-install connectivities are deleted, and the rest are
            // validated and disconnected.
            if (currentBI != null) {
                // States are compared by their localized values, not by enum identity.
                if (connectivity.getAdminState().getLocalizedValue()
                        .equals(InventoryState.PENDING_INSTALL.getLocalizedValue())) {
                    deleteCandidates.add(connectivity);
                    continue;
                } else {
                    //validate the connectivity, and if validation passes, process the disconnect.
                    validateDisconnect(connectivity);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        processDisconnectPipe(connectivity);
                    } else {
                        // As soon as validation reports errors, the method returns. Nothing
                        // collected for deletion is deleted, while disconnects already processed
                        // for earlier entries remain.
                        return;
                    }
               
                }
            } else {
                deleteCandidates.add(connectivity);
            }
        }
        deleteConnectivity(deleteCandidates);
        if (isDebugEnabled) {
            log.debug("", "Completed disconnectConnectivity");
        }
    }

    @Override
    public void deleteConnectivity(Collection<E> connectivities) throws ValidationException {
        // Runs the deletion through the global rule extension advice.
        Collection collection = connectivities;
        // The deletion runs through the global rule extension advice with a join point built for
        // this call, so rule extensions apply around it.
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, collection);
        deleteConnectivity_aroundBody29$advice(this, collection, point, GlobalRuleExtensionImpl.aspectOf(), null, point,
                ajc$tjp_14);
    }

    private void processDeleteConnectivity(Collection<E> connectivities) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "In MultiplexedConnectivityManager.deleteConnectivity()");
        }
        try {
            // The limit applies only when the property is enabled; it defaults to 25. A larger
            // batch is refused in full with an error and nothing is deleted, and a null collection
            // skips the check.
            if (SystemConfig.getInstance().getBooleanProperty("connectivity.deleteLimit.enabled", false)
                    && connectivities != null
                    && connectivities.size() > SystemConfig.getInstance().getIntProperty("connectivity.deleteLimit", 25)) {
                log.error(
                        "connectivity.deleteLimit",
                        SystemConfig.getInstance().getIntProperty("connectivity.deleteLimit", 25));
                return;
            }
            // The start time is taken only when debug logging is on, and the elapsed time is
            // logged under the same condition.
            long t1 = 0;
            if (log.isDebugEnabled()) {
                t1 = System.currentTimeMillis();
            }
            if (Utils.isEmpty(connectivities)) {
                return;
            }
            Collection<MultiplexedFacility> multiplexedFacilities = new ArrayList<>();
            for (Connectivity conn : connectivities) {
                if (conn instanceof MultiplexedFacility) {
                    multiplexedFacilities.add((MultiplexedFacility) conn);
                }
            }
            // Multiplexing on multiplexed facilities is handled before the connectivities
            // themselves are processed.
            processDeleteMultiplexing(multiplexedFacilities);
            // The collection is replaced by the result of connect, and that result is what gets
            // deleted and removed from topology.
            connectivities = connect(connectivities);
            deleteConnectivities(connectivities);
            // Topology is removed only when something was deleted and no errors were reported, so
            // topology stays in step with the inventory.
            if (!Utils.isEmpty(connectivities) && !FeedbackProviderImpl.hasErrors()) {
                List<TopologyObject> topologyObjects = new ArrayList<TopologyObject>(connectivities);
                TopologyMsgHandler.deleteTopology(topologyObjects);
            }
            if (log.isDebugEnabled()) {
                long t2 = System.currentTimeMillis();
                log.debug("", "Total time(in milli seconds) taken processing deletion : " + (t2 - t1));
            }
        } catch (ValidationException ve) {
            // Validation failures propagate to the caller. Any other exception is logged and not
            // rethrown.
            throw ve;
        } catch (Exception e) {
            log.error("connectivity.deleteErrorGeneric");
            log.error("", e);
        } finally {
            // Request policy is checked on every exit path, including the early returns and the
            // exceptions.
            RequestPolicyHelper.checkPolicy();
        }
    }

}
