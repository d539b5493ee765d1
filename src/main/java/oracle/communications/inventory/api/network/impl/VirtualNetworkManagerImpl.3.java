package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {
    private static Log log;

    private FlowInterface getNetworkNodeDeviceInterface(NetworkNode node) {
        //figure out network node to device interface rel- we require only 1 FlowInterface
        List<NetNodeDeviceInterfaceRel> netNodeDevIntRels = node.getDeviceInterface();
        FlowInterface flowInterface = null;
        // Once a flow interface has been found, any further relationship makes this return null,
        // flow interface or not. With [flow, plain] the result is null; with [plain, flow] it is
        // the flow interface. An empty list gives null.
        for (NetNodeDeviceInterfaceRel rel : netNodeDevIntRels) {
            if (flowInterface == null) {
                if (rel.getDeviceInterface() instanceof FlowInterface) {
                    flowInterface = (FlowInterface) rel.getDeviceInterface();
                }
            } else { //more than 1 FI- Not allowed
                return null;
            }
        }
        return flowInterface;
    }

    private Connectivity getFlowInterfacePipeAssignment(FlowInterface flowInterface) {
        Pipe pipe = null;
        // The pipe assignment is read from the parent interface, not from the flow interface
        // itself. Any assignment that is not to a pipe termination point gives null.
        DeviceInterfaceAssignment assignment = flowInterface.getParentInterface().getCurrentAssignment();
        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
            DeviceInterfaceAssignmentToPipeTerminationPoint pipeAssignment = (DeviceInterfaceAssignmentToPipeTerminationPoint) assignment;
            PipeTerminationPoint pipeTermPoint = pipeAssignment.getPipeTerminationPointConsumer();
            pipe = ConnectivityUtils.getPipe(pipeTermPoint);
        }
        return (Connectivity) pipe;
    }

    private void makeNetworkReference(Network network, List<PacketVirtualNetwork> packetVirtualNetworks)
        throws ValidationException {
        if (packetVirtualNetworks == null) {
            log.validationException("network.pvnIsRequired", new IllegalArgumentException());
        }
        // Java generics are invariant, so a List<PacketVirtualNetwork> cannot be passed where a
        // List<ConfigurationReferenceEnabled> is expected. Copying into a new list of the wider
        // type bridges that.
        List<ConfigurationReferenceEnabled> references = new ArrayList<ConfigurationReferenceEnabled>(packetVirtualNetworks);

        makeConfigurationReference(network, references);
    }

    @Override
    public void associateNetworkNodeToNetwork(NetworkNode node, Collection<Network> networks,
                                              boolean buildReference) throws ValidationException {
        List<PacketVirtualNetwork> pvns = new ArrayList<PacketVirtualNetwork>();
        // The parent association runs first. The packet-virtual-network reference is then built on
        // the node's own network, not on each network passed in.
        super.associateNetworkNodeToNetwork(node, networks);
        for (Network network : networks) {

            if (network instanceof PacketVirtualNetwork) {
                pvns.add((PacketVirtualNetwork) network);
            }
        }
        // A reference is built only when at least one packet virtual network was given and
        // buildReference is true.
        if (!pvns.isEmpty() && buildReference) {

            makeNetworkReference(node.getNetwork(), pvns);

        }
    }

    @Override
    public void assignFlowIdentifierToFlowInterface(Network network, FlowIdentifier flowIdentifier,
                                                    List<FlowInterface> fiList) throws ValidationException {
        if (flowIdentifier == null) {
            log.validationException("flowIdentifier.isNull", new IllegalArgumentException());
        }


        NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);

        if (configuration == null) {
            log.validationException("network.configurationNotFound", new IllegalArgumentException(), network.getName());
        }

        NetworkConfigurationItem parentConfigItem = null;

        // The first top-level item is a default parent only. When a child spec is found, line 142
        // replaces it with the item matching that spec's parent.
        if (!Utils.isEmpty(configuration.getConfigItems())) {
            parentConfigItem = configuration.getConfigItems().get(0);
        }
        if (parentConfigItem == null) {
            log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), " ");
        }
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

        // Check to see if the flow identifier was assigned or references to an existing configuration item
        boolean flowIdentifierReferenced = isFlowIdentifierAlreadyReferenced(flowIdentifier, configuration);
        InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifier.getSpecification(), configuration.getConfigSpec());
        if (childConfigSpec == null) {
            // This checks if there is a network configuration item for this flow identifier
            // If not we can't make the reference and we'll throw an exception displaying a list of
            // other Flow Identifier specification choices
            Collection<Specification> specifications = findSupportedFlowIdentifierSpecsForConfigSpec(configuration.getConfigSpec());
            String validSpecString = generateCSVListFromSpecs(specifications);
            log.validationException("network.flowIdentifierConfigItemNotFound", new IllegalStateException(), flowIdentifier.getSpecification().getName(),
                validSpecString);
        }
        if (childConfigSpec != null) {
            InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
            parentConfigItem = getParentConfigItem(configuration, parentConfigSpec.getName());
            if (parentConfigItem == null) {
                log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), parentConfigSpec.getName());
            }
            // check if flow identifier is already assigned to this configuration item
            List<NetworkConfigurationItem> childItems = parentConfigItem.getChildConfigItems();
            boolean hasAssignment = false;
            for (NetworkConfigurationItem ncItem : childItems) {
                // The cast assumes every assigned child under this parent holds a
                // FlowIdentifierAssignmentToPacketVirtualNetwork; an assignment of any other type
                // makes the cast fail. Children with no assignment are skipped.
                FlowIdentifierAssignmentToPacketVirtualNetwork assignment = (FlowIdentifierAssignmentToPacketVirtualNetwork)
                    ncItem.getAssignment();
                if (null == assignment) {
                    continue;
                }
                FlowIdentifier fi = assignment.getFlowIdentifier();
                if (fi.equals(flowIdentifier)) {
                    hasAssignment = true;
                    break;
                }
            }

            // A new assignment is made only when the identifier is neither assigned under this
            // parent nor referenced by a top-level item. This keeps the same identifier from
            // taking a second configuration item.
            if (!hasAssignment && !flowIdentifierReferenced) {
                NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration,
                    childConfigSpec);

                // If the no available items were found, then we must automatically create an instance for
                // the assignment of the Resource
                Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
                if (currentItem != null) {
                    items.add(currentItem);
                } else {
                    // No free item of the child spec exists, so exactly one is created under the
                    // chosen parent.
                    items = createConfigurationItems(parentConfigItem, childConfigSpec, 1);
                }
                // Both business interactions are saved before the loop because the reference
                // branch switches the context to null. Lines 189-190 restore them, and only on
                // this path.
                BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
                // Assigning can include only one item
                for (InventoryConfigurationItem item : items) {
                    //Based on the configured option type, decide whether to do an assignment or a reference
                    if (ConfigItemOptionType.ASSIGNMENT.equals(item.getConfigItemOptionType())) {
                        assignResource(item, flowIdentifier);
                    } else {
                        referenceEntityOnly(item, flowIdentifier);
                        BusinessInteraction currentBI = null;
                        // After a reference-only link the context is cleared, which is why the
                        // saved interactions are restored afterwards.
                        biMgr.switchContext(currentBI, null);
                    }
                    // Only the first item is ever used, even if more were created or found.
                    break; //There can be only one!!!
                }
                // roll back to the original values saved in this method
                UserEnvironmentFactory.setBusinessInteraction(primaryBi);
                UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
            }
        }
        // Let's find the on-net FIs at both ends
        List<FlowInterface> zSideFis = new ArrayList<FlowInterface>();
        for (FlowInterface flowInterface : fiList) {
            // Z-side interfaces are gathered in a separate list and appended after the loop,
            // because adding to fiList while the for-each walks it would throw
            // ConcurrentModificationException on the standard list types. The caller's list is
            // changed: it leaves holding both the given and the z-side flow interfaces.
            FlowInterface aSidefi = flowInterface;
            FlowInterface zSideFi = null;
            DeviceInterface zSideDi = null;

            //we will obtain the connectivity assignment on the flow interface(a side)
            // and find the other end(z side)
            Connectivity connectivity = getFlowInterfacePipeAssignment(aSidefi);
            DeviceInterface aSide = null;
            DeviceInterface zSide = null;
            if (null != connectivity) {
                List<PipeTerminationPoint> tps = ConnectivityUtils.getEndPoints(connectivity);
                // Index 0 and index 1 are taken as the two ends of the pipe, so the end-point list
                // must hold at least two entries.
                aSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(0));
                zSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(1));
                if (aSide == null) { //one side off-net for ex- pipe enclosed circuit
                    zSideDi = zSide;
                } else {
                    // The far end is whichever pipe end is not this flow interface's parent. If
                    // the first end has no device interface (off-net), the second end is taken as
                    // is.
                    zSideDi = aSidefi.getParentInterface().equals(aSide) ? zSide : aSide;
                }
                // collect the other-side flow interfaces already assigned to the network
                NetworkConfigurationVersion nwConfig = getConfiguration(network,
                    BusinessInteractionState.IN_PROGRESS);
                List<FlowInterface> nwFlowInterfaces = NetworkUtils.getAssignedFlowInterfaces(nwConfig);
                List<DeviceInterface> otherSideChildren = zSideDi.getSubInterfaces();
                for (DeviceInterface di : otherSideChildren) {
                    // Only sub-interfaces that are flow interfaces already assigned in the
                    // in-progress configuration are added. Other sub-interfaces on the far device
                    // are ignored.
                    if (di instanceof FlowInterface && nwFlowInterfaces.contains(di)) {
                        zSideFis.add((FlowInterface) di);
                    }
                }
            }
        }
        if (zSideFis.size() > 0) {
            fiList.addAll(zSideFis);
        }

        if (!flowIdentifierReferenced && flowIdentifier != null && flowIdentifier.getSpecification() != null) {
            boolean isShared = flowIdentifier.getSpecification().getConsumableMayBeShared();
            // The specification is marked shareable only for the availability check below, and
            // line 238 puts back the value saved here. Without line 238 the specification would
            // stay shareable for every later consumer.
            flowIdentifier.getSpecification().setConsumableMayBeShared(true);

            List<FlowIdentifier> fIdList = new ArrayList<FlowIdentifier>();
            fIdList.add(flowIdentifier);
            PersistenceHelper.makeConsumerManager().checkAvailability(fIdList, null, null, null);

            flowIdentifier.getSpecification().setConsumableMayBeShared(isShared);
        }

        // fiList now also holds the z-side flow interfaces found above.
        referenceFlowIdentifierToFlowInterfaceConfiguration(configuration, flowIdentifier, fiList);

    }

    /**
     * @param flowIdentifier       a non-null flow identifier to assign to the network
     * @param configuration        the network configuration to search for an associated flow identifier already referenced in
     *                             the configuration
     * @return a boolean indicating whether the flow identifier has already been associated to a configuration item
     */
    private boolean isFlowIdentifierAlreadyReferenced(FlowIdentifier flowIdentifier,
                                                      NetworkConfigurationVersion configuration) {
        // Only top-level configuration items are scanned, not their children.
        List<NetworkConfigurationItem> childItems = configuration.getConfigItems();
        for (NetworkConfigurationItem ncItem : childItems) {
            Persistent reference = ncItem.getReference();
            if (reference instanceof FlowIdentifierConfigurationReference) {
                if (flowIdentifier
                    .equals(((FlowIdentifierConfigurationReference) reference).getReferencedFlowIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void assignFlowIdentifierToNetwork(Network network, FlowIdentifier flowIdentifier) throws
        ValidationException {

        if (flowIdentifier == null) {
            log.validationException("flowIdentifier.isNull", new IllegalArgumentException());
        }

        NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);

        if (configuration == null) {
            log.validationException("network.configurationNotFound", new IllegalArgumentException(), network.getName());
        }

        NetworkConfigurationItem parentConfigItem = null;

        if (!Utils.isEmpty(configuration.getConfigItems())) {
            parentConfigItem = configuration.getConfigItems().get(0);
        }
        if (parentConfigItem == null) {
            log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), " ");
        }
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        // Unlike assignFlowIdentifierToFlowInterface, the business interactions are saved before
        // any work and restored unconditionally at lines 333-334. There is also no check for an
        // identifier that is already assigned or referenced.
        BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();

        InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifier.getSpecification(), configuration.getConfigSpec());
        if (childConfigSpec == null) {
            // This checks if there is a network configuration item for this flow identifier
            // If not we can't make the reference and we'll throw an exception displaying a list of
            // other Flow Identifier specification choices
            Collection<Specification> specifications = findSupportedFlowIdentifierSpecsForConfigSpec(configuration.getConfigSpec());
            String validSpecString = generateCSVListFromSpecs(specifications);
            log.validationException("network.flowIdentifierConfigItemNotFound", new IllegalStateException(), flowIdentifier.getSpecification().getName(),
                validSpecString);
        }
        if (childConfigSpec != null) {
            InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
            parentConfigItem = getParentConfigItem(configuration, parentConfigSpec.getName());
            if (parentConfigItem == null) {
                log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), parentConfigSpec.getName());
            }
            NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration, childConfigSpec);

            // If the no available items were found, then we must automatically create an instance for
            // the assignment of the Resource
            Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
            if (currentItem != null) {
                items.add(currentItem);
            } else {
                items = createConfigurationItems(parentConfigItem, childConfigSpec, 1);
            }

            // Assigning can include only one item
            for (InventoryConfigurationItem item : items) {
                //Based on the configured option type, decide whether to do an assignment or a reference
                if (ConfigItemOptionType.ASSIGNMENT.equals(item.getConfigItemOptionType())) {
                    assignResource(item, flowIdentifier, null, null);
                } else {
                    referenceEntityOnly(item, flowIdentifier);
                    BusinessInteraction currentBI = null;
                    // After a reference-only link the context is cleared; lines 333-334 restore
                    // the saved interactions.
                    biMgr.switchContext(currentBI, null);
                }
                break; //There can be only one!!!
            }
        }
        // roll back to the original values saved in this method
        UserEnvironmentFactory.setBusinessInteraction(primaryBi);
        UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
        // Get all flow identifiers in this configuration and reference to the flow interfaces
        allocateFlowIdentifiersToFlowInterfaceConfiguration(configuration);
    }

    /**
     * Names are joined with a comma and a space, with none after the last. For A, B and C the
     * result is "A, B, C". A null or empty collection gives an empty string.
     */
    private String generateCSVListFromSpecs(Collection<Specification> specifications) {
        String supportedSpecs = "";

        int index = 1;
        if (!Utils.isEmpty(specifications)) {
            for (Specification specification : specifications) {
                // The running index is compared to the size so that only the last name skips the
                // separator.
                if (index < specifications.size()) {
                    supportedSpecs += specification.getName() + ", ";
                } else {
                    supportedSpecs += specification.getName();
                }
                index++;
            }
        }
        return supportedSpecs;
    }

    /**
     * @param ncv a non-null network configuration version to create the flow identifier configuration item under
     * @return the newly created flow identifier configuration item
     */
    private NetworkConfigurationItem createNetworkFlowIdentifierConfigItem(NetworkConfigurationVersion ncv,
                                                                           NetworkConfigurationItem parentConfigItem) throws ValidationException {
        try {
            ncv = (NetworkConfigurationVersion) connect(ncv);

            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

            BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

            // This is an identity comparison: the context is switched only when the current
            // business interaction is not this very object.
            if (currentBI != ncv) {
                biMgr.switchContext(ncv, null);
            }

            // The parent item is connected after the context switch, so it belongs to the same
            // context as ncv.
            parentConfigItem = (NetworkConfigurationItem) connect(parentConfigItem);

            NetworkConfigurationItem topItem = ncv.getConfigItems().get(0);

            // The configuration manager is picked from the runtime class of the first top-level
            // item, so ncv must have at least one top-level item.
            BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(topItem.getClass());

            Configurable configurableEntity = ncv.getConfigurable();

            NetworkConfigurationItem item = (NetworkConfigurationItem) configManager.makeConfigurationItem(configurableEntity);

            // The first createEntity call supplies the entity id, which becomes the config item
            // id. The second persists the fields set in between.
            item = createEntity(item);
            item.setConfigItemId(item.getEntityId());
            item.setConfiguration(ncv);
            item.setBusinessInteraction(ncv);
            // The new item takes the parent's configuration spec, not a child spec.
            item.setConfigSpec(parentConfigItem.getConfigSpec());
            item.setAction(BusinessInteractionItemAction.ADD);
            item.setConfigType(ConfigurationType.ITEM);
            item.setName("Flow Identifier");
            item.setLabel("Flow Identifier");
            createEntity(item);
            return item;

        } finally {
            // The policy check runs whether creation succeeds or throws. The switched context is
            // not put back here.
            RequestPolicyHelper.checkPolicy();
        }
    }

    private List<FlowIdentifier> findFlowIdentifiers(NetworkConfigurationVersion ncv) throws ValidationException {
        List<FlowIdentifier> flowIdentifierList = new ArrayList<FlowIdentifier>();

        if (ncv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }

        List<NetworkConfigurationItem> ncvFlowIdentifierItems = findFlowIdentifierItems(ncv,
            FlowIdentifierAssignmentToPacketVirtualNetwork.class, FlowIdentifierConfigurationReference.class);
        if (!Utils.isEmpty(ncvFlowIdentifierItems)) {
            for (NetworkConfigurationItem item : ncvFlowIdentifierItems) {
                // Items are collected from both assignments and references. An identifier present
                // as both appears twice, since the list is not de-duplicated.
                Persistent ps = item.getToEntity();
                if (ps instanceof FlowIdentifierAssignmentToPacketVirtualNetwork) {
                    FlowIdentifier flowIdentifier = ((FlowIdentifierAssignmentToPacketVirtualNetwork) ps).getFlowIdentifier();
                    flowIdentifierList.add(flowIdentifier);
                } else if (ps instanceof FlowIdentifierConfigurationReference) {
                    FlowIdentifier flowIdentifier = ((FlowIdentifierConfigurationReference) ps).getReferencedFlowIdentifier();
                    flowIdentifierList.add(flowIdentifier);
                }
            }
        }
        return flowIdentifierList;
    }

    @Override
    public List<NetworkConfigurationItem> findFlowIdentifierItems(NetworkConfigurationVersion ncv,
                                                                  Class... entityClass) throws ValidationException {
        List<NetworkConfigurationItem> returnList = new ArrayList<NetworkConfigurationItem>();
        // Results are concatenated in the order the classes are given; passing no classes yields
        // an empty list.
        for (Class clazz : entityClass) {
            List<NetworkConfigurationItem> references = getConfigurationReferences(ncv, clazz);
            if (!Utils.isEmpty(references)) {
                returnList.addAll(references);
            }
        }
        return returnList;

    }

    @Override
    public List<FlowInterface> findFlowInterfaces(NetworkConfigurationVersion ncv) throws ValidationException {
        List<FlowInterface> flowInterfaceList = new ArrayList<FlowInterface>();

        if (ncv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }

        List<NetworkConfigurationItem> ncvFlowInterfaceItems = findFlowInterfaceItems(ncv);
        if (!Utils.isEmpty(ncvFlowInterfaceItems)) {
            for (NetworkConfigurationItem item : ncvFlowInterfaceItems) {
                Persistent ps = item.getToEntity();
                // Only device interfaces that are flow interfaces are returned; other assigned
                // interfaces are skipped.
                if (ps instanceof DeviceInterfaceAssignmentToPacketVirtualNetwork) {
                    DeviceInterface di = ((DeviceInterfaceAssignmentToPacketVirtualNetwork) ps).getDeviceInterface();
                    if (di instanceof FlowInterface) {
                        flowInterfaceList.add((FlowInterface) di);
                    }
                }
            }
        }
        return flowInterfaceList;
    }

    private List<NetworkConfigurationItem> findFlowInterfaceItems(NetworkConfigurationVersion ncv) throws ValidationException {
        List<NetworkConfigurationItem> returnList = new ArrayList<NetworkConfigurationItem>();
        returnList = getConfigurationReferences(ncv, DeviceInterfaceAssignmentToPacketVirtualNetwork.class);
        return returnList;
    }
}
