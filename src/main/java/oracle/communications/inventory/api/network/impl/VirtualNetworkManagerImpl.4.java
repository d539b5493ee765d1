package oracle.communications.inventory.api.network.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.connectivity.internal.container.ServiceConnectivityTermination;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkAssignmentToService;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAssignmentToService;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager{
   
    private static Log log;
    
    /**
     * Collects the network configuration items of the given version, optionally limited to one
     * referred entity class. When an admin state is given, only items whose configuration
     * reference exists and is in that state are kept. Returns an empty list, never null, when the
     * version is null or nothing matches.
     */
    private List<NetworkConfigurationItem> getConfigurationReferences(NetworkConfigurationVersion ncv, Class entityClass, ConfigurationReferenceState adminState) throws ValidationException{
        
        // Try and find NCIs on the NCV
        List<BusinessInteractionItem> items = null;
        if(ncv != null){
            BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteractionItemSearchCriteria criteria = manager.makeBusinessInteractionItemSearchCriteria();
            CriteriaItem biCriteria = criteria.makeCriteriaItem();
            biCriteria.setValue(ncv);
            biCriteria.setOperator(CriteriaOperator.EQUALS);
            criteria.setBusinessInteraction(biCriteria);
            
            if(entityClass != null){
                CriteriaItem referredClass = criteria.makeCriteriaItem();
                referredClass.setValue(entityClass);
                referredClass.setOperator(CriteriaOperator.EQUALS);
                criteria.setReferredClass(referredClass);
            }
            
            items = manager.findBusinessInteractionItem(criteria);
        }
        // The search result order is reversed, so callers see the items in the opposite order to
        // the finder's.
        if(items != null)
            Collections.reverse(items);
       // Filter to only NCIs
        List<NetworkConfigurationItem> ncvItems = new ArrayList<NetworkConfigurationItem>();
        if(!Utils.isEmpty(items)){
            for(BusinessInteractionItem item : items){
                if(item instanceof NetworkConfigurationItem){
                 // If adminState is provided, ensure the NCI's reference is in the given state
                    if(adminState != null){
                        NetworkConfigurationItem ncvItem = (NetworkConfigurationItem)item;

                        // Check state of related reference
                        ConfigurationReference reference = (ConfigurationReference)ncvItem.getReference();
                        // Items with no reference are dropped whenever an admin state filter is in
                        // effect.
                        if(reference != null && adminState.equals(reference.getAdminState())){
                            ncvItems.add(ncvItem);
                        }

                    } else{
                        ncvItems.add((NetworkConfigurationItem)item);
                    }
                }
            }
        }
        return ncvItems;
    }

    /**
     * References one Flow Identifier from the in-progress configuration of each flow interface. A
     * null or empty interface list means every flow interface found on the network configuration
     * version.
     */
    @Override
    public void referenceFlowIdentifierToFlowInterfaceConfiguration(NetworkConfigurationVersion ncv, FlowIdentifier flowIdentifier, List<FlowInterface> flowInterfaces) throws ValidationException {
     
        if(Utils.isEmpty(flowInterfaces)){
            flowInterfaces = findFlowInterfaces(ncv);
        }
        if(Utils.isEmpty(flowInterfaces))
            return;
        PersistenceHelper.makeBusinessInteractionManager();
        // The current primary and secondary business interactions are captured here and set back
        // after the loop.
        BusinessInteraction primaryBi = (BusinessInteraction)oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteraction secondaryBi = (BusinessInteraction)oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory.getSecondaryBusinessInteraction();
        FlowIdentifierSpecification flowIdentifierSpec = flowIdentifier.getSpecification();
        for (FlowInterface flowInterface : flowInterfaces) {
            // Only the in-progress configuration is used. One is created if none exists, and the
            // interface is skipped if that creation yields nothing.
            DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface, BusinessInteractionState.IN_PROGRESS);
            if(dcv == null)
                dcv = createFlowInterfaceConfiguration(flowInterface);
            
            if(dcv == null)
                continue;
            // A null spec means this interface's configuration has no slot for this kind of Flow
            // Identifier, so it is left alone.
            InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifierSpec, dcv.getConfigSpec());
            if(childConfigSpec != null){
                InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
                DeviceInterfaceConfigurationItem parentItem = getIdentifierParentConfigItem(dcv, parentConfigSpec.getName());
                if (parentItem == null) {
                    // The missing parent item is created once (count 1) directly under the
                    // configuration's root item. If nothing comes back, a validation exception is
                    // logged.
                    Collection parentItems = createConfigurationItems((DeviceInterfaceConfigurationItem)dcv.getConfigItemTypeConfig(), parentConfigSpec, 1);
                    Iterator it = null;
                    if(null != parentItems){
                        it = parentItems.iterator();
                    }
                    if (parentItems != null && it.hasNext()) {
                        parentItem = (DeviceInterfaceConfigurationItem)parentItems.iterator().next();
                    } else {
                        log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), new Object[]{parentConfigSpec.getName()});
                    }
                }
                
                List<DeviceInterfaceConfigurationItem> childItems = parentItem.getChildConfigItems();
                boolean isMaxOnlyOne = isMaxCountOnlyOne(parentItem);
                // When the parent allows at most one Flow Identifier and its first child already
                // points at an entity, this interface is left unchanged and the loop moves on to
                // the next one.
                if (isMaxOnlyOne && !Utils.isEmpty(childItems) && childItems.get(0).getToEntity() != null) {
                    continue;
                }

                // Check if this identifier is already on the config item
                boolean alreadyReferenced = false;
                // Duplicates are detected by comparing the referenced Flow Identifier, not the
                // item, so the same identifier is never referenced twice on one interface.
                for (DeviceInterfaceConfigurationItem item : childItems) {
                    Persistent ps = item.getToEntity();
                    if (ps != null && ps instanceof FlowIdentifierConfigurationReference && ((FlowIdentifierConfigurationReference)ps).getReferencedFlowIdentifier().equals(flowIdentifier)) {
                        alreadyReferenced = true;
                        break;
                    }
                }

                if (!alreadyReferenced) {
                    InventoryConfigurationSpec configSpec =  getConfigSpecByResourceSpec(flowIdentifierSpec, dcv.getConfigSpec());
                    if(configSpec != null){
                        // A free item of the same spec in this configuration is reused before a
                        // new one is created under the parent.
                        DeviceInterfaceConfigurationItem currentItem = findAvailableDeviceInterfaceConfigurationItem(dcv, configSpec);
                        Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
                        if(currentItem != null)
                            items.add(currentItem);
                        else{
                            items = createConfigurationItems(parentItem, configSpec, 1);
                        }
                        
                        // If feedback already holds errors, or no items could be found or created,
                        // the method returns at once and the remaining flow interfaces are not
                        // processed.
                        if(!FeedbackProviderImpl.hasErrors() && items != null){
                            for(InventoryConfigurationItem item :items){
                                // A Flow Identifier may only be referenced, never assigned. An
                                // item of any other option type logs a validation exception
                                // instead of taking the reference.
                                if(ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())){
                                    referenceEntityOnly(item, flowIdentifier);
                                } else{
                                    log.validationException("network.flowIdentifierIsReferenceOnly",new IllegalStateException(), new Object[]{parentItem.getName()});
                                }
                            }
                        }else
                            return;
                    }
                }
            }
        }
        oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory.setBusinessInteraction(primaryBi);
        oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
    }
    
    /**
     * Every Flow Identifier on the version is referenced into every flow interface of that
     * version. Passing null makes each call look the interfaces up again.
     */
    @Override
    public void allocateFlowIdentifiersToFlowInterfaceConfiguration(NetworkConfigurationVersion ncv) throws ValidationException{
        
        List<FlowIdentifier> flowIdentifiers = this.findFlowIdentifiers(ncv);
        if(!Utils.isEmpty(flowIdentifiers)){
            for(FlowIdentifier flowIdentifier : flowIdentifiers){
                this.referenceFlowIdentifierToFlowInterfaceConfiguration(ncv, flowIdentifier, null);
            }
        }
    }
    
    /**
     * Only direct children of the configuration's root item are searched. The first name match
     * wins, and null is returned when none matches.
     */
    private DeviceInterfaceConfigurationItem getIdentifierParentConfigItem(DeviceInterfaceConfigurationVersion configuration, String parentName) throws ValidationException{
        List<DeviceInterfaceConfigurationItem> childItems = configuration.getConfigItemTypeConfig().getChildConfigItems();
        for(DeviceInterfaceConfigurationItem item: childItems){
            if(item.getName().equals(parentName))
                return item;
        }
        return null;
    }
    
    /**
     * Returns the first unoccupied item of the given spec in this configuration, or null. The
     * finder is closed even when the search throws.
     */
    public DeviceInterfaceConfigurationItem findAvailableDeviceInterfaceConfigurationItem(DeviceInterfaceConfigurationVersion dcv, InventoryConfigurationSpec configurationSpec) throws ValidationException{
        Finder f = PersistenceHelper.makeFinder();
        try{
            // An item is free only when it has no target entity at all: both a null target class
            // and a target ref of 0.
            String filter = "o.toEntityClass IS NULL AND o.toEntityRef = 0 ";
            filter += " AND o.configuration = :pConfiguration";
            String[] params ={"pConfiguration"};
            Object[] values = {dcv};
            f.setResultClass(DeviceInterfaceConfigurationItem.class);
            f.setJPQLFilter(filter);
            f.setParameters(params, values);

            Collection<DeviceInterfaceConfigurationItem> matchList = null;
            matchList = f.findMatches();

            for(DeviceInterfaceConfigurationItem item : matchList){
                if(item.getConfigSpec().equals(configurationSpec)){
                      item.setConfigSpec(configurationSpec);
                    return item;
                    }
            }
        } finally{
            if(f != null)
                f.close();
        }
        return null;
    }
    
    /**
     * Returns true only when the item's spec has a child Inventory Configuration Spec named "Flow
     * Identifier" whose parent-to-child maximum is exactly 1. Returns false for a null item or
     * when no such relation exists.
     */
    private boolean isMaxCountOnlyOne(InventoryConfigurationItem parentConfigurationItem)throws ValidationException{
        boolean isMaxCountOnlyOne = false;
                    
        if(parentConfigurationItem != null)
        {
            Collection<SpecificationRel> relatedSpecs = parentConfigurationItem.getConfigSpec().getRelatedSpecs(); 
            if(relatedSpecs != null){
                for (SpecificationRel specRel : relatedSpecs) {
                    if(specRel == null)
                        continue;
                    Specification spec = specRel.getChild();
                    if(spec != null && spec instanceof InventoryConfigurationSpec &&spec.getName().equals("Flow Identifier")){
                        int max =  specRel.getParentsToChildMax();
                        if(max == 1)
                            return true;
                    }
                }
            }
       }
           return isMaxCountOnlyOne;
    }
    
    /**
     * Collects the network nodes of every device interface assigned to a Packet Virtual Network
     * through these items, then deletes them in a single call. Items with any other assignment are
     * ignored.
     */
    @Override
    public <E extends InventoryConfigurationItem>  void unallocateFlowInterfaces(Collection<E> invConfigurationItems) throws ValidationException {
        List<NetworkNode> flowInterfaceNodes = new ArrayList<NetworkNode>();
        for (InventoryConfigurationItem item : invConfigurationItems) {
            Persistent assignment = item.getAssignment();
            if(assignment instanceof DeviceInterfaceAssignmentToPacketVirtualNetwork){
                DeviceInterfaceAssignmentToPacketVirtualNetwork relation = (DeviceInterfaceAssignmentToPacketVirtualNetwork)assignment;
                relation.getConsumer();
                DeviceInterface deviceInterface = relation.getDeviceInterface();
                // The interface is connected before its network node relations are read.
                deviceInterface = (DeviceInterface) deviceInterface.connect();
                Set<NetNodeDeviceInterfaceRel> netNodeRels = deviceInterface.getNetworkNodes();
                if(!netNodeRels.isEmpty()){
                    for(NetNodeDeviceInterfaceRel netNodeRel : netNodeRels){
                        NetworkNode node = netNodeRel.getNetworkNode();
                        flowInterfaceNodes.add(node);
                    }
                }
            }
        }
        if (!flowInterfaceNodes.isEmpty()) 
            deleteNetworkNodes(flowInterfaceNodes);
    }
    
     /**
     * Unallocates the Flow Identifiers assigned or referenced by the given configuration items from the Flow Interfaces
     * of their Packet Virtual Network.
     */
    @Override
    public <E extends InventoryConfigurationItem> void unallocateFlowIdentifiers(Collection<E> invConfigurationItems) throws ValidationException{
        
        // An assignment contributes every Flow Identifier in the item's assignment map. A
        // reference contributes its single identifier, and its network is used only when it is a
        // Packet Virtual Network.
        for (InventoryConfigurationItem item : invConfigurationItems) {
            Persistent assignment = item.getAssignment();
            Persistent reference = item.getReference();
            // A fresh set per item, so identifiers from one item never leak into another item's
            // dereference.
            Set<FlowIdentifier> flowIdentifiers = new HashSet<FlowIdentifier>();
            PacketVirtualNetwork network = null;
            
            // De-reference Flow Identifiers referenced on the configuration version
            if(assignment instanceof FlowIdentifierAssignmentToPacketVirtualNetwork){
                FlowIdentifierAssignmentToPacketVirtualNetwork relation = (FlowIdentifierAssignmentToPacketVirtualNetwork)assignment;
                network = relation.getConsumer();
                flowIdentifiers = getFlowIdentifiersOnConfigItem(item);

            } else if(reference instanceof FlowIdentifierConfigurationReference){
                FlowIdentifierConfigurationReference flowIdentifierReference = (FlowIdentifierConfigurationReference)reference;
                FlowIdentifier flowIdentifier = flowIdentifierReference.getReferencedFlowIdentifier();
                flowIdentifiers.add(flowIdentifier);
                if(flowIdentifierReference.getNetwork() instanceof PacketVirtualNetwork)
                    network = (PacketVirtualNetwork)flowIdentifierReference.getNetwork();
            }
            
            // Find and de-reference any Flow Identifiers on any Flow Interfaces referenced to this Network Configuration Version
            if(network != null && !flowIdentifiers.isEmpty())
                this.dereferenceFlowIdentifiersFromFlowInterfaces(network, flowIdentifiers);
        }
    }
    
     /**
     * De-references Flow Identifiers from any Flow Interfaces on the given Network.
     */
    private void dereferenceFlowIdentifiersFromFlowInterfaces(PacketVirtualNetwork network, Set<FlowIdentifier> flowIdentifiers) throws ValidationException{
     // Works on the network's in-progress configuration version only.
     NetworkConfigurationVersion ncv = getConfiguration(network,BusinessInteractionState.IN_PROGRESS);
        List<NetworkConfigurationItem> assignedFlowInterfaceItems = NetworkUtils.findAssignedFlowInterfaceItems(ncv);
        for(NetworkConfigurationItem nci : assignedFlowInterfaceItems){
            Persistent ps = nci.getToEntity();
            if (ps != null && ps instanceof DeviceInterfaceAssignmentToPacketVirtualNetwork) {
                DeviceInterfaceAssignmentToPacketVirtualNetwork diAssignment = (DeviceInterfaceAssignmentToPacketVirtualNetwork)ps;
                DeviceInterface deviceInterface = diAssignment.getDeviceInterface();
                if(deviceInterface instanceof FlowInterface){
                     DeviceInterfaceConfigurationVersion dcv = getConfiguration(deviceInterface,BusinessInteractionState.IN_PROGRESS);
                    if(dcv == null)
                        dcv = createFlowInterfaceConfiguration(deviceInterface);
                    if(dcv == null)
                        continue;
                    // Filter to find flow identifier configuration references
                    List<DeviceInterfaceConfigurationItem> referencedItems = NetworkUtils.findReferencedFlowIdentifierItems(dcv);
                    List<DeviceInterfaceConfigurationItem> toBeDeleted = new ArrayList<DeviceInterfaceConfigurationItem>();
                    for(DeviceInterfaceConfigurationItem dci : referencedItems){
                        // If Flow Identifier exists and not already being unreferenced, add to collection for forced de-reference
                        Persistent persistent = dci.getToEntity();
                        // References already pending unreference are skipped, so the same item is
                        // never queued for dereference twice.
                        if(persistent != null && persistent instanceof FlowIdentifierConfigurationReference 
                                && !ConfigurationReferenceState.PENDING_UNREFERENCE.equals(((FlowIdentifierConfigurationReference)persistent).getAdminState())){
                            FlowIdentifier referenceFlowIdentifier = ((FlowIdentifierConfigurationReference)persistent).getReferencedFlowIdentifier();
                            // Only references to identifiers in the given set are removed. Other
                            // Flow Identifiers on the interface stay.
                            if(flowIdentifiers.contains(referenceFlowIdentifier))
                                toBeDeleted.add(dci);
                        }
                    }
                    // Force the discard of configuration entities
                    if(!Utils.isEmpty(toBeDeleted))
                        super.dereferenceInventoryConfigurationItems(toBeDeleted);
                }
            }
        }
    }
    
    /**
     * Every Flow Identifier key in the assignment map is returned, whatever its assignment state.
     */
    private Set<FlowIdentifier> getFlowIdentifiersOnConfigItem(InventoryConfigurationItem item){
        Set<FlowIdentifier> flowIdentifiers = new HashSet<FlowIdentifier>();
        Map<ConsumableResource, AssignmentState> assignmentMap = ConfigurationUtils.getAssignmentsMap(item);
        for(ConsumableResource resource : assignmentMap.keySet()){
            if(resource instanceof FlowIdentifier)
                flowIdentifiers.add((FlowIdentifier)resource);
        }
        return flowIdentifiers;
    }
    
    /**
     * The interface must be a FlowInterface, because the cast fails otherwise. Returns null when
     * the interface has no configuration spec. A new version takes the current date as its
     * effective date.
     */
    private DeviceInterfaceConfigurationVersion createFlowInterfaceConfiguration(DeviceInterface deviceInterface) throws ValidationException{
       
        DeviceInterfaceConfigurationVersion dcv = null;
        FlowInterface flowInterface = (FlowInterface)deviceInterface;
        Configurable configurableResource = flowInterface;
        InventoryConfigurationSpec configSpec = getFlowInterfaceConfigurationSpec(flowInterface);
        if(configSpec != null){
            InventoryConfigurationVersion configuration = makeConfigurationVersion(configurableResource);
            configuration.setEffDate(Utils.getCurrentDate());
            dcv = (DeviceInterfaceConfigurationVersion)createConfigurationVersion(configurableResource, configuration);
        }
        
        return dcv;
    }
    
     /**
     * Find new member service connectivity terminations and service connectivity
     * for import into virtual network terminations if necessary.
     *
     * @param network - The virtual network being updated.
     * @return True if and only if NetworkEdge(s) or Anchor Point(s) (Network Node(s)) have been added to the network.
     */
    @Override
    public boolean importServiceLocations(Network network) throws ValidationException{
        // The parent service is the consumer of the network's current assignment when that is a
        // NetworkAssignmentToService; otherwise it stays null.
        Service parentService = null;
        Assignment assignment = network.getCurrentAssignment();
        if (assignment != null && assignment instanceof NetworkAssignmentToService) {
            Persistent persistent = assignment.getConsumer();
            if (persistent != null && persistent instanceof Service) {
                parentService = (Service)persistent;
            }
        }

        AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCritieria = assignmentManager.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(Service.class);
        assignmentSearchCritieria.setConsumer(parentService);
        // Only member services still pending assignment are picked up, so members that are already
        // assigned are not imported again.
        assignmentSearchCritieria.setAssignmentState(AssignmentState.PENDING_ASSIGN);
        Collection<Assignment> memberServiceAssignments = assignmentManager.findAssignment(assignmentSearchCritieria);

        Collection<Service> memberServices = new ArrayList<Service>();
        for (Assignment memberAssignment : memberServiceAssignments) {
            // Every Service assignment found here is taken to be a ServiceAssignmentToService.
            ServiceAssignmentToService member = (ServiceAssignmentToService) memberAssignment;
            Service memberService = member.getService();
            memberServices.add(memberService);
        }
        // This list is to save the terminations and add nodes and edges at end as bulk operation
        List<ServiceConnectivityTermination> serviceConnectivities = new ArrayList<ServiceConnectivityTermination>();
        for (Service memberService : memberServices) {
            ServiceConnectivity serviceConnectivity = VirtualNetworkValidator.findAssignedServiceConnectivity(memberService);
            ServiceConnectivityTermination termination = processImportServiceConnectivity(memberService, serviceConnectivity);
             // Members whose connectivity produced no termination contribute no nodes or edges.
             if(termination != null)
                serviceConnectivities.add(termination);
        }
         List<NetworkEdge> newEdges = new ArrayList<NetworkEdge>();
        // newEdges is filled in by the call, so it must be created before it.
        List<NetworkNode> newNodes = addServiceConnectivityNodesAndEdges(network, serviceConnectivities, newEdges);
        
        boolean isNodeOrEdgeAdded = false;
        // True when at least one node or edge was added to the network.
        if(newNodes.size() >0 || newEdges.size() >0)
            isNodeOrEdgeAdded = true;
        return isNodeOrEdgeAdded;
    }
}
