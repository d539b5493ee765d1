package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToService;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationReference;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkAssignmentToService;
import oracle.communications.inventory.api.entity.NetworkConfigurationReference;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToService;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationReference;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.PropertyLocationConfigurationReference;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Utility methods to retrieve connectivity related entities (locations,
 * networks, flow identifiers, interfaces) from service configurations.
 *
 */
public class ServiceConnectivityUtils {

    private static final Log log = LogFactory.getLog(ServiceConnectivityUtils.class);

    /**
     * Get a list of locations that are referenced with a location configuration
     * reference. Only service locations will be returned.
     *
     * @param scv ServiceConfigurationVersion
     * @return List<PropertyLocation>
     * @throws ValidationException
     */
    public static List<PropertyLocation> getServiceLocations(ServiceConfigurationVersion scv)
            throws ValidationException {
        List<PropertyLocation> locs = new ArrayList<>();

        // If the logging call returns, a null scv still yields an empty list, because the lookup
        // below returns an empty list for null.
        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> scvLocItems = findLocationItems(scv);
        if (!Utils.isEmpty(scvLocItems)) {
            for (ServiceConfigurationItem item : scvLocItems) {
                Persistent ps = item.getToEntity();
                if (ps != null && ps instanceof PropertyLocationConfigurationReference) {
                    PropertyLocation loc = ((PropertyLocationConfigurationReference) ps).getReferencedPropertyLocation();
                    // Reference state is not checked here; getReferencedServiceLocations is the
                    // filtered variant. Locations not flagged as service locations are left out.
                    if (loc.getIsServiceLocation()) {
                        locs.add(loc);
                    }
                }
            }
        }
        return locs;
    }

    /**
     * Get a list of locations that are referenced with a location configuration
     * reference. Only Referenced service locations will be returned.
     *
     * @param scv ServiceConfigurationVersion
     * @return List<PropertyLocation>
     * @throws ValidationException
     */
    public static List<PropertyLocation> getReferencedServiceLocations(ServiceConfigurationVersion scv)
            throws ValidationException {
        List<PropertyLocation> locs = new ArrayList<>();

        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> scvLocItems = findLocationItems(scv);
        if (!Utils.isEmpty(scvLocItems)) {
            for (ServiceConfigurationItem item : scvLocItems) {
                Persistent ps = item.getToEntity();
                // Unlike getServiceLocations, references in any state other than pending or
                // referenced are skipped.
                if (ps != null && ps instanceof PropertyLocationConfigurationReference
                        && isReferenced((ConfigurationReference) ps)) {
                    PropertyLocation loc = ((PropertyLocationConfigurationReference) ps).getReferencedPropertyLocation();
                    if (loc.getIsServiceLocation()) {
                        locs.add(loc);
                    }
                }
            }
        }
        return locs;
    }

    /**
     * Get a list of all logical devices that have been referenced.
     *
     * @param scv
     * @return
     * @throws ValidationException
     */
    public static List<LogicalDevice> getLogicalDevices(ServiceConfigurationVersion scv) throws ValidationException {
        List<LogicalDevice> logicalDevices = new ArrayList<>();
        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> scvLocItems = findReferedLogicalDeviceItems(scv);
        if (!Utils.isEmpty(scvLocItems)) {
            for (ServiceConfigurationItem item : scvLocItems) {
                Persistent ps = item.getToEntity();
                // Logical devices are returned whatever the reference state.
                if (ps != null && ps instanceof LogicalDeviceConfigurationReference) {
                    LogicalDevice logicalDevice = ((LogicalDeviceConfigurationReference) ps).getReferencedLogicalDevice();
                    logicalDevices.add(logicalDevice);
                }
            }
        }
        return logicalDevices;
    }

    /**
     * Get a list of networks that are referenced by a NetworkConfigurationReference.
     *
     * @param scv ServiceConfigurationVersion
     * @return List<Network>
     * @throws ValidationException
     */
    public static List<Network> getReferencedNetworks(ServiceConfigurationVersion scv)
            throws ValidationException {

        List<Network> networks = new ArrayList<>();

        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> scvLocItems = findReferedNetworkItems(scv);
        if (!Utils.isEmpty(scvLocItems)) {
            for (ServiceConfigurationItem item : scvLocItems) {
                Persistent ps = item.getToEntity();
                // Drops references that are not pending or referenced; getNetworks returns them
                // all.
                if (ps != null && ps instanceof NetworkConfigurationReference
                        && isReferenced((ConfigurationReference) ps)) {
                    Network network = ((NetworkConfigurationReference) ps).getReferencedNetwork();
                    networks.add(network);
                }
            }
        }
        return networks;
    }

    /**
     * Get a list of networks that are referenced by a NetworkConfigurationReference,
     * regardless of the reference state.
     *
     * @param scv ServiceConfigurationVersion
     * @return List<Network>
     * @throws ValidationException
     */
    public static List<Network> getNetworks(ServiceConfigurationVersion scv)
            throws ValidationException {

        List<Network> networks = new ArrayList<>();

        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> scvLocItems = findReferedNetworkItems(scv);
        if (!Utils.isEmpty(scvLocItems)) {
            for (ServiceConfigurationItem item : scvLocItems) {
                Persistent ps = item.getToEntity();
                // No state filter applies, so networks in any reference state are included.
                if (ps != null && ps instanceof NetworkConfigurationReference) {

                    Network network = ((NetworkConfigurationReference) ps).getReferencedNetwork();
                    networks.add(network);
                }
            }
        }
        return networks;
    }

    /**
     * Get the referenced pipes that are packet network access connectivities.
     *
     * @param scv
     * @return
     * @throws ValidationException
     */
    public static List<PacketNetworkAccessConnectivity> getNetworkAccessConnectivities(ServiceConfigurationVersion scv)
            throws ValidationException {

        List<PacketNetworkAccessConnectivity> networkAccessConnectivities = new ArrayList<>();

        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> pipeItems = findReferedPipeItems(scv);
        if (!Utils.isEmpty(pipeItems)) {
            for (ServiceConfigurationItem item : pipeItems) {
                Persistent ps = item.getToEntity();
                // Only pending or referenced pipe references are used, and of those only pipes
                // that are PacketNetworkAccessConnectivity.
                if (ps != null && ps instanceof PipeConfigurationReference
                        && isReferenced((PipeConfigurationReference) ps)) {
                    Pipe pipe = ((PipeConfigurationReference) ps).getReferencedPipe();
                    if (pipe instanceof PacketNetworkAccessConnectivity) {
                        networkAccessConnectivities.add((PacketNetworkAccessConnectivity) pipe);
                    }
                }
            }
        }
        return networkAccessConnectivities;
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all pipe 'references' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findReferedPipeItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        return getConfigurationReferences(scv, PipeConfigurationReference.class);
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all network 'references' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findReferedNetworkItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        return getConfigurationReferences(scv, NetworkConfigurationReference.class);
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all network 'assignments' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findAssignedNetworkItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        return getConfigurationReferences(scv, NetworkAssignmentToService.class);
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all logical device 'references' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findReferedLogicalDeviceItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        return getConfigurationReferences(scv, LogicalDeviceConfigurationReference.class);
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all locations 'references' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findLocationItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        return getConfigurationReferences(scv, PropertyLocationConfigurationReference.class);
    }

    /**
     * Utility to find a BI item given the type and parent BI.
     *
     * @param scv
     * @param entityClass
     * @return
     * @throws ValidationException
     */
    private static List<ServiceConfigurationItem> getConfigurationReferences(ServiceConfigurationVersion scv,
            @SuppressWarnings("rawtypes") Class entityClass)
            throws ValidationException {
        List<BusinessInteractionItem> items = null;
        // With a null scv or a null class no search runs and the method returns an empty list,
        // never null. That is why public callers can keep going after logging a null scv.
        if (scv != null && entityClass != null) {
            BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteractionItemSearchCriteria criteria = manager.makeBusinessInteractionItemSearchCriteria();
            CriteriaItem biCriteria = criteria.makeCriteriaItem();
            biCriteria.setValue(scv);
            biCriteria.setOperator(CriteriaOperator.EQUALS);
            criteria.setBusinessInteraction(biCriteria);

            CriteriaItem referredClass = criteria.makeCriteriaItem();
            referredClass.setValue(entityClass);
            referredClass.setOperator(CriteriaOperator.EQUALS);
            criteria.setReferredClass(referredClass);

            items = manager.findBusinessInteractionItem(criteria);
        }

        /*
         * Make sure 'latest' elements in the BiItem collection are first in the list
         */
        if (items != null) {
            // Reverses the returned list in place, so the manager has to hand back a modifiable
            // list. Every finder in this class inherits this order, and callers that stop at the
            // first match (getAssignedServiceNetwork, findAssignedServiceConnectivity) rely on it.
            Collections.reverse(items);
        }

        List<ServiceConfigurationItem> scvItems = new ArrayList<>();
        if (!Utils.isEmpty(items)) {
            for (BusinessInteractionItem item : items) {
                // Only ServiceConfigurationItem instances are kept. Other BusinessInteractionItem
                // subtypes matching the same criteria are dropped without notice.
                if (item instanceof ServiceConfigurationItem) {
                    scvItems.add((ServiceConfigurationItem) item);
                }
            }
        }
        return scvItems;
    }

    public static CrossConnect getFlowInterfaceCrossConnect(FlowInterface flowInterface) {
        Set<InterConnection> interConns = flowInterface.getInterConnections();

        CrossConnect cc = null;
        if (!Utils.isEmpty(interConns)) {
            // Only the first interconnection yielded by the set is checked. If that one is not a
            // CrossConnect, the result is null even when another element is. A null flowInterface
            // fails here.
            InterConnection ic = interConns.iterator().next();

            if (ic instanceof CrossConnect) {
                return (CrossConnect) ic;
            }
        }
        return cc;
    }

    /**
     * Get the first assigned network that is a service network.
     *
     * @param scv ServiceConfigurationVersion
     * @return ServiceNetwork, or null if none is assigned
     * @throws ValidationException
     */
    public static ServiceNetwork getAssignedServiceNetwork(ServiceConfigurationVersion scv)
            throws ValidationException {

        ServiceNetwork serviceNetwork = null;

        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        List<ServiceConfigurationItem> scvNetItems = findAssignedNetworkItems(scv);
        if (!Utils.isEmpty(scvNetItems)) {
            // Items come latest-first, so this returns the most recent assigned ServiceNetwork.
            // Assigned networks of other types are skipped.
            for (ServiceConfigurationItem item : scvNetItems) {
                Persistent ps = item.getToEntity();
                if (ps != null && ps instanceof NetworkAssignmentToService) {
                    Network network = ((NetworkAssignmentToService) ps).getNetwork();
                    if (network instanceof ServiceNetwork) {
                        return (ServiceNetwork) network;
                    }
                }
            }
        }
        return serviceNetwork;
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all connectivity 'assignments' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findAssignedConnectivityItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        return getConfigurationReferences(scv, PipeAssignmentToService.class);
    }

    public static ServiceConnectivity findAssignedServiceConnectivity(ServiceConfigurationVersion scv)
            throws ValidationException {
        List<ServiceConfigurationItem> assignedConnectivityItems = findAssignedConnectivityItems(scv);
        if (Utils.isEmpty(assignedConnectivityItems)) {
            return null;
        }
        for (ServiceConfigurationItem serviceConfigurationItem : assignedConnectivityItems) {
            // Uses the item's assignment rather than its target entity. Returns the first
            // ServiceConnectivity in latest-first order, or null when there is none, including
            // when scv is null.
            if ((serviceConfigurationItem.getAssignment() instanceof PipeAssignmentToService)) {
                if (((PipeAssignmentToService) serviceConfigurationItem.getAssignment())
                        .getPipe() instanceof ServiceConnectivity) {
                    return (ServiceConnectivity) ((PipeAssignmentToService) serviceConfigurationItem.getAssignment())
                            .getPipe();
                }
            }
        }
        return null;
    }

    /**
     * Get the non-deleted pipe-to-pipe assignments of cross connects consumed
     * by the given service connectivity, optionally filtered by assignment state.
     *
     * @param serviceConnectivity
     * @param assignmentStates
     * @return
     * @throws ValidationException
     */
    public static List<PipeConsumer> getActiveConsumers(ServiceConnectivity serviceConnectivity,
            AssignmentState... assignmentStates)
            throws ValidationException {
        List<PipeConsumer> activeConsumers = new ArrayList<>();
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
        // With no states passed, no state filter is set and assignments in any state are searched.
        if (!Utils.isEmpty(assignmentStates)) {
            List<AssignmentState> assignmentStatesList = new ArrayList<AssignmentState>();
            for (AssignmentState assignmentState : assignmentStates) {
                assignmentStatesList.add(assignmentState);
            }
            assignmentSearchCritieria.setAssignmentStates(assignmentStatesList);
        }
        assignmentSearchCritieria.setConsumer(serviceConnectivity);
        // The search is limited to assignments whose resource is a CrossConnect consumed by this
        // service connectivity.
        assignmentSearchCritieria.setResourceClass(CrossConnect.class);
        Collection<Assignment> pipeAssignments = aMgr.findAssignment(assignmentSearchCritieria);

        if (!Utils.isEmpty(pipeAssignments)) {
            for (Assignment assignment : pipeAssignments) {
                // Deleted assignments and assignment types other than PipeAssignmentToPipe are
                // dropped from the result.
                if (assignment instanceof PipeAssignmentToPipe && !assignment.isDeleted()) {
                    activeConsumers.add((PipeConsumer) assignment);
                }
            }
        }

        return activeConsumers;
    }

    public static PacketVirtualNetwork getPacketVirtualNetwork(ServiceConfigurationVersion scv)
            throws ValidationException {
        PacketVirtualNetwork pvn = null;
        List<Network> networks = getNetworks(scv);
        if (networks.size() > 0) {
            // Keeps overwriting pvn, so the last PacketVirtualNetwork in list order wins. Use
            // getPacketVirtualNetworks to get all of them.
            for (Network network : networks) {
                if (network instanceof PacketVirtualNetwork) {
                    pvn = (PacketVirtualNetwork) network;
                }
            }
        }
        return pvn;
    }

    public static PacketVirtualNetwork getReferencedPacketVirtualNetwork(ServiceConfigurationVersion scv)
            throws ValidationException {
        PacketVirtualNetwork pvn = null;
        List<Network> networks = getReferencedNetworks(scv);
        if (networks.size() > 0) {
            // Same last-match-wins rule as getPacketVirtualNetwork, but only networks whose
            // reference is pending or referenced are considered.
            for (Network network : networks) {
                if (network instanceof PacketVirtualNetwork) {
                    pvn = (PacketVirtualNetwork) network;
                }
            }
        }
        return pvn;
    }

    /**
     * Get a list of all flow identifiers that have been referenced. In
     * addition, if there are assigned flow Identifiers, they will be retrieved.
     *
     * @param scv
     * @return
     * @throws ValidationException
     */
    public static List<FlowIdentifier> getFlowIdentifiers(ServiceConfigurationVersion scv) throws ValidationException {
        List<FlowIdentifier> flowIdentifiers = new ArrayList<>();

        if (scv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }

        // References come first and assignments after, each group latest-first. An identifier that
        // is both referenced and assigned appears twice, since duplicates are not removed.
        List<ServiceConfigurationItem> scvFlowIdentifierItems = findFlowIdentifierItems(scv);

        if (!Utils.isEmpty(scvFlowIdentifierItems)) {
            for (ServiceConfigurationItem item : scvFlowIdentifierItems) {
                Persistent entity = item.getToEntity();

                // The two checks are independent and are not an else-branch. Each item adds at
                // most one identifier, because the two types are matched separately.
                if (entity instanceof FlowIdentifierAssignmentToService) {
                    FlowIdentifier flowIdentifier = ((FlowIdentifierAssignmentToService) entity).getFlowIdentifier();
                    flowIdentifiers.add(flowIdentifier);
                }

                if (entity instanceof FlowIdentifierConfigurationReference) {
                    FlowIdentifier flowIdentifier = ((FlowIdentifierConfigurationReference) entity).getReferencedFlowIdentifier();
                    flowIdentifiers.add(flowIdentifier);
                }

            }
        }

        return flowIdentifiers;
    }

    /**
     * @param scv - the service configuration version to gather references from
     * @return A list of all flow identifier 'references' and 'assignments' in the given service configuration version
     * @throws ValidationException
     */
    public static List<ServiceConfigurationItem> findFlowIdentifierItems(ServiceConfigurationVersion scv)
            throws ValidationException {
        List<ServiceConfigurationItem> returnList = new ArrayList<>();
        // The references query runs first so that references precede assignments in the combined
        // list.
        returnList = getConfigurationReferences(scv, FlowIdentifierConfigurationReference.class);

        List<ServiceConfigurationItem> assignedList = getConfigurationReferences(scv,
                FlowIdentifierAssignmentToService.class);

        if (assignedList != null && assignedList.size() > 0) {
            // returnList is never null here, because getConfigurationReferences always returns a
            // new list, so appending is safe.
            returnList.addAll(assignedList);
        }

        return returnList;
    }

    public static List<FlowIdentifier> getFlowIdentifiersFromFlowInterface(FlowInterface flowInterface) {
        List<FlowIdentifier> flowIdentifiers = new ArrayList<>();

        InventoryConfigurationVersion activeConfiguration = null;

        ((Configurable) flowInterface).sortConfigurations();
        Collection<? extends InventoryConfigurationVersion> configurations = flowInterface.getConfigurations();

        for (InventoryConfigurationVersion configuration : configurations) {
            // The admin state is dereferenced, so each configuration must have a non-null admin
            // state. If every configuration is cancelled, or there are none, the result is empty.
            if (!configuration.getAdminState().equals(BusinessInteractionState.CANCELLED)) {
                activeConfiguration = configuration;
                break; // first NON-'Cancelled' configuration
            }
        }

        if (activeConfiguration == null) {
            return flowIdentifiers;
        }

        for (InventoryConfigurationItem configItem : activeConfiguration.getConfigItems()) {
            Persistent configurationReference = configItem.getReference();
            if (configurationReference instanceof FlowIdentifierConfigurationReference) {
                FlowIdentifierConfigurationReference flowIdentifierConfigurationReference = (FlowIdentifierConfigurationReference) configurationReference;
                FlowIdentifier flowIdentifier = flowIdentifierConfigurationReference.getReferenced();
                // References whose target is null are skipped rather than added.
                if (flowIdentifier != null) {
                    flowIdentifiers.add(flowIdentifier);
                }
            }
        }

        return flowIdentifiers;
    }

    /**
     * Get the flow identifiers of the flow interface that have the highest
     * stacking level.
     *
     * @param flowInterface
     * @return
     */
    public static List<FlowIdentifier> getHighestOrderFlowIdentifiersFromFlowInterface(FlowInterface flowInterface) {
        List<FlowIdentifier> flowIdentifiers = getFlowIdentifiersFromFlowInterface(flowInterface);

        int highestLevel = -1;
        List<FlowIdentifier> highestOrderFlowIdentifiers = new ArrayList<>();

        for (FlowIdentifier flowIdentifier : flowIdentifiers) {
            // Each flow identifier must have a specification, because its stacking level is read
            // without a null check.
            int stackingLevel = flowIdentifier.getSpecification().getStackingLevel();
            // Starting from -1 means any level of 0 or more starts a new group. When a higher
            // level appears, the group is replaced; equal levels are appended. Example: levels 0,
            // 2, 1, 2 give the two level-2 identifiers, in encounter order. An empty input gives
            // an empty list.
            if (stackingLevel > highestLevel) {
                highestOrderFlowIdentifiers = new ArrayList<>();
                highestOrderFlowIdentifiers.add(flowIdentifier);
                highestLevel = stackingLevel;
            } else if (stackingLevel == highestLevel) {
                highestOrderFlowIdentifiers.add(flowIdentifier);
            }
        }
        return highestOrderFlowIdentifiers;
    }

    /**
     * Get the flow identifiers of the service configuration whose stacking
     * level is 0.
     *
     * @param serviceConfigVersion
     * @return
     * @throws ValidationException
     */
    public static List<FlowIdentifier> getLevel1FlowIdentifiers(ServiceConfigurationVersion serviceConfigVersion)
            throws ValidationException {
        List<FlowIdentifier> flowIdentifiers = getFlowIdentifiers(serviceConfigVersion);
        List<FlowIdentifier> level1FlowIdentifiers = new ArrayList<>();

        for (FlowIdentifier flowIdentifier : flowIdentifiers) {
            // Only stacking level 0 is kept. Every identifier must have a specification, since it
            // is dereferenced.
            if (flowIdentifier.getSpecification().getStackingLevel() == 0) {
                level1FlowIdentifiers.add(flowIdentifier);
            }
        }
        return level1FlowIdentifiers;
    }

    /**
     * Get the access flow interface of the cross connects consumed by the
     * service connectivity.
     *
     * @param serviceConnectivity
     * @return
     * @throws ValidationException
     */
    public static FlowInterface getAccessFlowInterface(ServiceConnectivity serviceConnectivity,
            AssignmentState... assignmentStates)
            throws ValidationException {
        FlowInterface accessInterface = null;

        if (serviceConnectivity == null) {
            return accessInterface;
        }

        // Consumers are restricted to ASSIGNED and PENDING_ASSIGN here.
        List<PipeConsumer> consumers = getActiveConsumers(serviceConnectivity,
                AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        // Only consumers in ASSIGNED or PENDING_ASSIGN state are examined. An access interface
        // found directly on a cross connect is returned at once. A design-derived value is only
        // held, so a later cross connect can override it: another empty one recomputes it, and one
        // with an explicit access interface returns that interface.
        for (PipeConsumer consumer : consumers) {
            Pipe pipe = consumer.getPipe();
            if (pipe instanceof CrossConnect) {
                CrossConnect cc = (CrossConnect) pipe;
                Set<DeviceInterface> interfaces = cc.getDeviceInterfaces();
                // A cross connect with no device interfaces yet falls back to the in-progress
                // design of the service connectivity.
                if (Utils.isEmpty(interfaces)) {
                    /*
                     * FlowInterface not yet specified - get it from the design:
                     * get the in-progress pipe configuration version
                     *
                     * get the configuration placed under the transport (there
                     * should only be one configuration item - one cross connect
                     * pointing to the access and trunk interfaces)
                     *
                     * Get the access interface using the
                     * getAccessFlowInterfaceFromServiceConnectivityDesign
                     * method
                     */
                    accessInterface = getAccessFlowInterfaceFromServiceConnectivityDesign(serviceConnectivity);
                } else {
                    for (DeviceInterface deviceInterface : interfaces) {
                        if (deviceInterface instanceof FlowInterface) {
                            FlowInterface flowInterface = (FlowInterface) deviceInterface;
                            if (TerminationType.ACCESS.equals(flowInterface.getSpecification().getTerminationType())) {
                                return flowInterface;
                            }
                        }
                    }
                }
            }
        }
        return accessInterface;
    }

    public static List<PacketVirtualNetwork> getPacketVirtualNetworks(ServiceConfigurationVersion scv)
            throws ValidationException {
        List<PacketVirtualNetwork> pvns = new ArrayList<>();

        List<Network> networks = getNetworks(scv);
        if (networks.size() > 0) {
            // Keeps every PacketVirtualNetwork in latest-first order, whatever the reference
            // state.
            for (Network network : networks) {
                if (network instanceof PacketVirtualNetwork) {
                    pvns.add((PacketVirtualNetwork) network);
                }
            }
        }
        return pvns;
    }

    public static List<PacketVirtualNetwork> getReferencedPacketVirtualNetworks(ServiceConfigurationVersion scv)
            throws ValidationException {
        List<PacketVirtualNetwork> pvns = new ArrayList<>();

        List<Network> networks = getReferencedNetworks(scv);
        if (networks.size() > 0) {
            // Keeps every PacketVirtualNetwork whose reference is pending or referenced, in
            // latest-first order.
            for (Network network : networks) {
                if (network instanceof PacketVirtualNetwork) {
                    pvns.add((PacketVirtualNetwork) network);
                }
            }
        }
        return pvns;
    }

    /**
     * Checks whether the configuration reference is pending reference or referenced.
     *
     * @param configurationReference the configuration reference to check
     * @return true if is referenced, false otherwise
     */
    private static boolean isReferenced(ConfigurationReference configurationReference) {
        // Only PENDING_REFERENCE and REFERENCED count as referenced; every other state is
        // excluded. The admin state must be non-null, because equals is called on it.
        if (configurationReference.getAdminState().equals(ConfigurationReferenceState.PENDING_REFERENCE)
                || configurationReference.getAdminState().equals(ConfigurationReferenceState.REFERENCED)) {
            return true;
        }

        return false;
    }

    private static FlowInterface getAccessFlowInterfaceFromServiceConnectivityDesign(
            ServiceConnectivity serviceConnectivity) {
        /*
         * get the in-progress pipe configuration version
         *
         * get the configuration placed under the transport (there should only
         * be one configuration item - one cross connect pointing to the access
         * and trunk interfaces)
         */
        PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(serviceConnectivity);
        List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(pcv);
        if (!Utils.isEmpty(transportItems)) {
            // Only the first transport item is inspected; any further transport items are ignored.
            PipeConfigurationItem transportItem = transportItems.get(0);
            for (PipeConfigurationItem childItem : transportItem.getChildConfigItems()) {
                if (childItem.getDesignSegmentPipe() instanceof CrossConnect) {
                    // The Z side is checked whenever the A side is not an ACCESS FlowInterface,
                    // including when A is a FlowInterface of another termination type.
                    if (childItem.getADeviceInterface() instanceof FlowInterface) {
                        if (TerminationType.ACCESS
                                .equals(((FlowInterface) childItem.getADeviceInterface()).getSpecification().getTerminationType())) {
                            return (FlowInterface) childItem.getADeviceInterface();
                        }
                    }
                    if (childItem.getZDeviceInterface() instanceof FlowInterface) {
                        if (TerminationType.ACCESS
                                .equals(((FlowInterface) childItem.getZDeviceInterface()).getSpecification().getTerminationType())) {
                            return (FlowInterface) childItem.getZDeviceInterface();
                        }
                    }
                }
            }
        }
        return null;
    }
}
