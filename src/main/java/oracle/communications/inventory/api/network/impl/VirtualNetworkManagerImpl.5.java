package oracle.communications.inventory.api.network.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.connectivity.internal.container.ServiceConnectivityTermination;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationReference;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationReference;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Adds to pipe-based, packet-based and service networks the connectivity nodes, edges and
 * configuration references that come from service connectivity terminations, and deletes them
 * again.
 */
public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {

	private static Log log;


	/**
	 * This method creates connectivity nodes and connectivity edges for the indicated service connectivity terminations.
	 * It first creates the network nodes associated to supporting property locations and packet virtual networks
	 * of the indicated service connectivity's. Then it creates connectivity edges associating those nodes with
	 * the network nodes associated with the service connectivities flow interfaces for each of the indicated
	 * connectivity's. Finally, it creates one configuration reference between the indicated network configuration version and
	 * each supporting entity for which a new connectivity node was created, and each connectivity for which a new edge was created.
	 *
	 * @param network The pipe-based network
	 * @param terminations The service connectivity terminations for which nodes will be added
	 * @param newNetworkEdges The new channelized device edges created by this method
	 *
	 * @return List<NetworkNode> An empty list of network nodes
	 *
	 * @throws ValidationException
	 *
	 */
	public List<NetworkNode> addServiceConnectivityNodesAndEdges(Network network, List<ServiceConnectivityTermination> terminations, List<NetworkEdge> newNetworkEdges) throws ValidationException {
		// Both interactions are captured before any context switching, so the search below can
		// swap them and put them back afterwards.
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
		if (terminations == null || terminations.size() == 0) {
			return networkNodes;
		}

		// Nothing is put into this map here, so the returned list is always empty, as the method
		// contract states.
		HashMap<Persistent, NetworkNode> newNodes = new HashMap<Persistent, NetworkNode>();
		HashMap<Persistent, NetworkNode> existingNodes = null;
		HashMap<Persistent, NetworkEdge> existingEdges = null;

		// Get existing nodes and edges
		existingNodes = getNodeRelatedEntities(network, false);
		List<PacketVirtualNetwork> pvns = getPacketVirtualNetworks(terminations);
		List<PropertyLocation> serviceLocations = getServiceLocations(terminations);
		List<PacketVirtualNetwork> newNetworks = addEmbeddedNetworkNodes(network, existingNodes, pvns);
		List<PropertyLocation> newLocations = addServiceLocationNodes(network, existingNodes, serviceLocations);
		// Nodes are read again after the location and packet virtual network nodes were added, so
		// the endpoint lookups below can find those new nodes.
		existingNodes = getNodeRelatedEntities(network, false);
		existingEdges = getEdgeRelatedEntities(network);

		List<Pipe> connectivities = new ArrayList<Pipe>();
		for (ServiceConnectivityTermination termination : terminations) {
			
			//skip termination if connectivity is already added as edge
			ServiceConnectivity connectivity = termination.getConnectivity();
			if (existingEdges.containsKey(connectivity)) {
				continue;
			}

			// get existing network nodes from termination. networkNodeA is the node associated with
			// the property location, networkNodeZ is the node associated with the flow interface
			// of the channelized device
			Persistent relatedEntityA = termination.getServiceLocation();
			Persistent relatedEntityZ = termination.getAccessInterface(); // this is the flow interface
			NetworkNode networkNodeA = null;
			NetworkNode networkNodeZ = null;

			if (relatedEntityA != null) {
				if (existingNodes.containsKey(relatedEntityA)) {
					networkNodeA = existingNodes.get(relatedEntityA);
				}
			}
			
			if (relatedEntityZ != null) {
				if (existingNodes.containsKey(relatedEntityZ)) {
					networkNodeZ = existingNodes.get(relatedEntityZ);
				}
			}
			if (networkNodeZ == null) {
				// The access interface must be a DeviceInterface, or this cast throws.
				DeviceInterface flowInterface = (DeviceInterface) relatedEntityZ;
				NetworkRetriever retriever = new NetworkRetriever();
				PacketVirtualNetwork pvn = termination.getPacketVirtualNetwork();
				
				//Search for NetworkNode in primary business interaction
				List<NetworkNode> nodes = retriever.getAssociatedNetworkNodesForADeviceInterface(flowInterface);
				if(Utils.isEmpty(nodes)){
					//Search in SBI - in case the BI is a ServiceConfigurationVersion
					if (secondaryBi != null && primaryBi instanceof ServiceConfigurationVersion) {
						// The node lookup only sees the current context, so when nothing is found
						// under the primary interaction the search is repeated under the secondary
						// one. This happens only when a secondary interaction exists and the
						// primary is a ServiceConfigurationVersion; the two are swapped for that
						// second lookup.
						UserEnvironmentFactory.setSecondaryBusinessInteraction(primaryBi);
						biMgr.switchContext(secondaryBi, null);
					}
					nodes = retriever.getAssociatedNetworkNodesForADeviceInterface(flowInterface);
					//Revert the SBI and BI
					UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
					biMgr.switchContext(primaryBi, null);
				}
				// The first node that belongs to the termination's packet virtual network is
				// taken, and any later matches are ignored.
				nodesLoop:
				for (NetworkNode node : nodes) {
					if (node.getNetwork().equals(pvn)) {
						networkNodeZ = node;
						break nodesLoop;
					}
				}
			}
			
			// A termination that has no node at either end is skipped. It gets no edge and no
			// configuration reference.
			if (networkNodeA == null || networkNodeZ == null) {
				continue;
			}

			// create channelized edge
			HashMap<Pipe, List> newEdges = new HashMap<Pipe, List>();
			List<NetworkNode> endPoints = new ArrayList<NetworkNode>(2);
			endPoints.add(networkNodeA);
			endPoints.add(networkNodeZ);
			newEdges.put(connectivity, endPoints);
			NetworkEdge newEdge = createConnectivityEdge(network, newEdges);
			// Recording the new edge here makes a later termination with the same connectivity in
			// this list hit the skip above, so a connectivity never gets two edges.
			existingEdges.put(connectivity, newEdge);
			newNetworkEdges.add(newEdge);
			connectivities.add(connectivity);
		}


		// create configuration references
		List<ConfigurationReferenceEnabled> references = new ArrayList<ConfigurationReferenceEnabled>();
		if (newLocations != null && newLocations.size() > 0 )  {
			for (ConfigurationReferenceEnabled location : newLocations) {
				references.add(location);
			}
		}
		if(newNetworks != null && newNetworks.size() > 0) {
			for (ConfigurationReferenceEnabled newNetwork : newNetworks) {
				references.add(newNetwork);
			}
		}

		if (connectivities != null && connectivities.size() > 0 )  {
			for (ConfigurationReferenceEnabled connectivity : connectivities) {
				references.add(connectivity);
			}
		}

		// This is also called when references is empty. The network and its in-progress
		// configuration are still checked first in that case.
		makeConfigurationReference(network, references);
		networkNodes.addAll(newNodes.values());
		return networkNodes;
	}


	/**
	 *
	 * @param network pipe-based network
	 * @param existingNodes existing nodes
	 * @param embeddedNetworks embedded networks to add as nodes
	 * @return the embedded networks newly added as nodes of the network
	 * @throws ValidationException 
	 */
	private List<PacketVirtualNetwork> addEmbeddedNetworkNodes(Network network,
			HashMap<Persistent, NetworkNode> existingNodes, List<PacketVirtualNetwork> embeddedNetworks) throws ValidationException {
		List<PacketVirtualNetwork> newEmbeddedNetworks = new ArrayList<PacketVirtualNetwork>();
		if (embeddedNetworks == null || embeddedNetworks.size() == 0) {
			return newEmbeddedNetworks;
		}

		HashMap<Persistent, NetworkNode> newNodes = new HashMap<Persistent, NetworkNode>();
		Boolean nodePreviouslyAdded = false;
		NetworkNode networkNode = null;
		for (PacketVirtualNetwork embeddedNetwork : embeddedNetworks) {
			nodePreviouslyAdded = false;
			if (existingNodes.containsKey(embeddedNetwork)) {
				networkNode = existingNodes.get(embeddedNetwork);
				nodePreviouslyAdded = true;
			} else if (newNodes.containsKey(embeddedNetwork)) {
				networkNode = newNodes.get(embeddedNetwork);
				nodePreviouslyAdded = true;
			} else {
				networkNode = addConnectivityNode(network, embeddedNetwork);
				newNodes.put(embeddedNetwork, networkNode);
			}
			// The flush runs after every entry, including reused ones, so the new node is
			// persisted before the related entity is associated with it.
			flushTransaction();
	
			if (!nodePreviouslyAdded) {
				associateConnectivityRelatedEntity(embeddedNetwork, networkNode);
				newEmbeddedNetworks.add(embeddedNetwork);
			}
		}
		return newEmbeddedNetworks;
	}

	/**
	 *
	 * @param network pipe-based network
	 * @param existingNodes existing nodes
	 * @param serviceLocations service locations to add as nodes
	 * @return the service locations newly added as nodes of the network
	 * @throws ValidationException 
	 */
	public List<PropertyLocation> addServiceLocationNodes(Network network,
			HashMap<Persistent, NetworkNode> existingNodes, List<PropertyLocation> serviceLocations) throws ValidationException {
		List<PropertyLocation> newLocations = new ArrayList<PropertyLocation>();
		if (serviceLocations == null || serviceLocations.size() == 0) {
			return newLocations;
		}

		HashMap<Persistent, NetworkNode> newNodes = new HashMap<Persistent, NetworkNode>();
		Boolean nodePreviouslyAdded = false;
		NetworkNode networkNode = null;
		for (PropertyLocation serviceLocation : serviceLocations) {
			nodePreviouslyAdded = false;
			if (existingNodes.containsKey(serviceLocation)) {
				networkNode = existingNodes.get(serviceLocations);
				nodePreviouslyAdded = true;
			} else if (newNodes.containsKey(serviceLocation)) {
				networkNode = newNodes.get(serviceLocation);
				nodePreviouslyAdded = true;
			} else {
				networkNode = addConnectivityNode(network, serviceLocation);
				newNodes.put(serviceLocation, networkNode);
			}
			flushTransaction();
			
			if (!nodePreviouslyAdded) {
				associateConnectivityRelatedEntity(serviceLocation, networkNode);
				newLocations.add(serviceLocation);
			}
		}
		return newLocations;
	}
	/**
	 *
	 * @param terminations service connectivity terminations
	 * @return distinct list of packet virtual networks
	 */
	private List<PacketVirtualNetwork> getPacketVirtualNetworks(List<ServiceConnectivityTermination> terminations) {
		List<PacketVirtualNetwork> pvns = new ArrayList<PacketVirtualNetwork>();
		for (ServiceConnectivityTermination termination : terminations) {
			PacketVirtualNetwork pvn = termination.getPacketVirtualNetwork();
			if (!pvns.contains(pvn)) {
				pvns.add(termination.getPacketVirtualNetwork());
			}
		}
		return pvns;
	}

	/**
	 *
	 * @param terminations service connectivity terminations
	 * @return distinct list of property locations
	 */
	private List<PropertyLocation> getServiceLocations(List<ServiceConnectivityTermination> terminations) {
		List<PropertyLocation> locations = new ArrayList<PropertyLocation>();
		for (ServiceConnectivityTermination termination : terminations) {
			PropertyLocation location = termination.getServiceLocation();
			if (!locations.contains(location)) {
				locations.add(termination.getServiceLocation());
			}
		}
		return locations;
	}
	
	/**
	 * - This method returns parent configuration specification of the given configuration specification
	 * - Returns null if no parent found for the given configuration specification
	 */
	protected InventoryConfigurationSpec getParentConfigSpec(InventoryConfigurationSpec childSpec){
		Finder finder = null;
		try {
			InventoryConfigurationSpec parentConfigSpec = null;
			finder = PersistenceHelper.makeFinder();
			StringBuilder sqlString = new StringBuilder();
			sqlString.append("SELECT S.*, ICS.* FROM SPECIFICATIONREL SR, SPECIFICATION S, INVENTORYCONFIGURATIONSPEC ICS ");
			sqlString.append("WHERE S.ENTITYID = SR.PARENT AND S.ENTITYID = ICS.ENTITYID ");
			sqlString.append("AND SR.NAME = ? AND SR.CHILD = ?");
			finder.addParameter(Integer.valueOf(1), "CONFIG_SPEC_TO_CONFIG_SPEC");
			finder.addParameter(Integer.valueOf(2), Long.valueOf(childSpec.getEntityId()));
			Collection<InventoryConfigurationSpec> result = finder.findByNativeSQL(InventoryConfigurationSpec.class, sqlString.toString());
			
			Iterator itr = result.iterator();
			if (itr.hasNext()){
				InventoryConfigurationSpec spec = (InventoryConfigurationSpec)itr.next();
				finder = PersistenceHelper.makeFinder();
				parentConfigSpec = (InventoryConfigurationSpec)finder.get(InventoryConfigurationSpec.class, spec.getOid());
				return parentConfigSpec;
			}
			return parentConfigSpec;
		}
		    
		finally {
			if (finder != null) {
				finder.close();
			}
		}
	}


	private void makeConfigurationReference(Network network, List<ConfigurationReferenceEnabled> entities) throws ValidationException {
		BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			if (network == null) {
				log.validationException("network.networkIsRequired", new IllegalArgumentException());
			}
			// get the in-progress configuration of the network
			NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);
			if (configuration == null) {
				log.validationException("network.configurationNotFound", new IllegalArgumentException(), network.getName());
			}

			//Return without doing anything if entities is null
			if (entities == null) {
				return;
			}
			//Find all pipe configuration items that are pending unreference; matching entities get them rereferenced.
			Map<ConfigurationReferenceEnabled, NetworkConfigurationItem> unReferencedEntities =
					new HashMap<ConfigurationReferenceEnabled, NetworkConfigurationItem>();
			List<NetworkConfigurationItem> pipePendingUnReferences =
					getConfigurationReferences(configuration, 
																 PipeConfigurationReference.class, 
																 ConfigurationReferenceState.PENDING_UNREFERENCE);
			for (NetworkConfigurationItem item : pipePendingUnReferences) {
				ConfigurationReference reference = (ConfigurationReference) item.getReference();
				unReferencedEntities.put(reference.getReferenced(), item);
			}
			List<NetworkConfigurationItem> itemsToRereference = new ArrayList<NetworkConfigurationItem>();
			PersistenceHelper.makeBusinessInteractionManager();
			//For each entity create a new configuration item and reference it.
			for (ConfigurationReferenceEnabled entity : entities) {
				NetworkConfigurationItem itemToRereference = unReferencedEntities.get(entity);
				if (itemToRereference != null) {
					itemsToRereference.add(itemToRereference);
				} else {
					// get the configuration specification for the entity's specification
					InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(entity.getSpecification(), configuration.getConfigSpec());
					// get parent configuration specification for the configuration specification
					if(childConfigSpec != null){
						InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
						// get parent configuration item
						NetworkConfigurationItem parentConfigItem = getParentConfigItem(configuration, parentConfigSpec.getName()); 
						if (parentConfigItem == null) {
							log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), parentConfigSpec.getName());
						}
						// find an available network configuration item
						NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration, childConfigSpec);
						Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
						if (currentItem != null) {
							items.add(currentItem);
						} else {
							items = createConfigurationItems(parentConfigItem, childConfigSpec, 1);
						}
						// create configuration reference 
			
						for (InventoryConfigurationItem item : items) {
							// check if the configuration option is set for reference
							if (ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())) {
								// The caller's business interaction is made active again before
								// each reference is made.
								if(currentBI != null){
									biManager.switchContext(currentBI, null);
								}
								referenceEntityOnly(item, entity);
							}
						}
					}
				}
			}
			
			// Rereferencing is done once, in a batch, after all entities have been sorted.
			if (!itemsToRereference.isEmpty()) {
				super.rereferenceInventoryConfigurationItems(itemsToRereference);
			}

		} finally {
			// Running in finally puts the caller's interaction back even when validation or
			// referencing throws.
			biManager.switchContext(currentBI,  null);
		}
	}
	
	
	/** This method deletes the given entities which are associated with pipe-based or packet-based networks
	 * @param ntwkNodes
	 * @throws ValidationException
	 */
	@Override
	public void deleteVirtualNetworkNodes(Collection<NetworkNode> ntwkNodes) throws ValidationException {
		List<NetworkNode> flowInterfaces = new ArrayList<NetworkNode>();
		List<NetworkNode> references = new ArrayList<NetworkNode>();
		List<NetworkNode> standardNodes = new ArrayList<NetworkNode>();
		for (NetworkNode node : ntwkNodes){
			// Node types are matched by substring, and the checks run in order, so flow interface
			// is tested first. Property location and network nodes both take the reference path.
			// Any other type is deleted as a standard node.
			if (node.getNodeType().getValue().contains(NodeType.FLOW_INTERFACE.getValue())){
				flowInterfaces.add(node);
			}
			else if (node.getNodeType().getValue().contains(NodeType.PROPERTY_LOCATION.getValue())){
				references.add(node);
			}
			else if (node.getNodeType().getValue().contains(NodeType.NETWORK.getValue())){
				references.add(node);
			}
			else{
				standardNodes.add(node);
			}
		}
		if (!flowInterfaces.isEmpty()){
			// This choice decides whether flow interface nodes are deleted directly or unallocated
			// from their configuration items first.
			if (isSkipConfigurationItems()){
				deleteFlowInterfacesWithoutItems(flowInterfaces);
			}
			else{
				unallocateAndDeleteFlowInterfaces(flowInterfaces);
			}
			
		}
		if (!references.isEmpty()){
			deleteReferences(references);
		}
		if (!standardNodes.isEmpty()){
			processDeleteNetworkNodes(standardNodes);
		}
	}
	
	

	private void deleteReferences(Collection<NetworkNode> nodes) throws ValidationException {
		List<NetworkConfigurationItem> itemsToRemove = new ArrayList<NetworkConfigurationItem>();
		List<NetworkConfigurationItem> itemsToDelete = new ArrayList<NetworkConfigurationItem>();
		BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		List<NetworkNode> nodesToDelete = new ArrayList<NetworkNode>();
		PersistenceHelper.getTypeRegistry();
		try{
			for (NetworkNode node : nodes){
				Network network = node.getNetwork();
				// Only nodes in a packet virtual network or a service network are handled here.
				// Nodes in other networks are neither dereferenced nor deleted.
				if ((network instanceof PacketVirtualNetwork) || (network instanceof ServiceNetwork)){
					NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);
					if (configuration == null) {
						log.validationException("network.invalidStateForDelete", new IllegalStateException(), network.getName());
					}

					// switch context to current config of the pipe-based network
					manager.switchContext(configuration, null);
					List<NetworkConfigurationItem> newItems = findNetworkRefConfigurationItems(node, configuration, network);
					itemsToRemove.addAll(newItems);
					List<NetworkConfigurationItem> newLocationItems = findLocationRefConfigurationItems(node, configuration, network);
					itemsToRemove.addAll(newLocationItems);
					
					for (NetworkConfigurationItem item : itemsToRemove) {
						ConfigurationReference ref = (ConfigurationReference) item.getReference();
						// Items whose reference is still PENDING_REFERENCE were never committed,
						// so they are deleted outright once dereferenced.
						if (ref.getAdminState()== ConfigurationReferenceState.PENDING_REFERENCE){
							itemsToDelete.add(item);
						}
					}
					// A node with no referencing items is deleted directly as a network node.
					if (itemsToRemove.isEmpty()){
						nodesToDelete.add(node);
					}
					
				}	
			}
			if (!itemsToRemove.isEmpty()) {
				// Dereferencing comes before deleting the pending items.
				super.dereferenceInventoryConfigurationItems(itemsToRemove);
				if (!Utils.isEmpty(itemsToDelete)){
					deleteConfigurationItems(itemsToDelete);
				}
			}
			if (!nodesToDelete.isEmpty()){
				processDeleteNetworkNodes(nodesToDelete);
			}
		}
		finally{
			manager.switchContext(bi, null);
		}
	}


	private List<NetworkConfigurationItem> findNetworkConfigurationItems(String toEntityRef, NetworkConfigurationVersion configuration, ConfigurationReferenceEnabled referenceEnabled) {
		List<NetworkConfigurationItem> itemsToRemove = new ArrayList<NetworkConfigurationItem>();
		BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteractionItemSearchCriteria criteria = manager.makeBusinessInteractionItemSearchCriteria();
		TypeRegistry tr = PersistenceHelper.getTypeRegistry();
		// A null reference oid yields an empty list without querying.
		if (toEntityRef != null) {
			CriteriaItem biCriteria = criteria.makeCriteriaItem();
			biCriteria.setValue(configuration);
			biCriteria.setOperator(CriteriaOperator.EQUALS);
			CriteriaItem cItem = criteria.makeCriteriaItem();
			cItem.setValue(toEntityRef);
			cItem.setOperator(CriteriaOperator.EQUALS);
			criteria.setReferredOid(cItem);
			criteria.setBusinessInteraction(biCriteria);
			CriteriaItem referredClass = criteria.makeCriteriaItem();
			// The referred class stored on items is taken from the type registry's reference map
			// for the entity's interface, not from its runtime class.
			Class entityClass = tr.interfaceFor(referenceEnabled.getClass());
			ReferenceData rd = ((ReferenceData)tr.getReferenceMap().get(entityClass));
			referredClass.setValue(rd.getReferenceClass());
			referredClass.setOperator(CriteriaOperator.EQUALS);
			criteria.setReferredClass(referredClass);
			List<BusinessInteractionItem> items = manager.findBusinessInteractionItem(criteria);
			if (items != null ) {
				for (BusinessInteractionItem item : items){
					// Every business interaction item matched under a network configuration is
					// treated as a network configuration item.
					itemsToRemove.add((NetworkConfigurationItem) item);
				}
			}
		}
		return itemsToRemove;

	}
	

	private List<NetworkConfigurationItem> findNetworkRefConfigurationItems(NetworkNode node, NetworkConfigurationVersion configuration, Network network) throws ValidationException {
		List<NetNodeNetworkRel> networks = node.getNetNodeNetwork();
		List<NetworkConfigurationItem> newItems = new ArrayList<NetworkConfigurationItem>();
		if (networks != null && !networks.isEmpty()) {
			for(NetNodeNetworkRel rel : networks){
				Network pvn = rel.getNetwork();
				if (pvn instanceof PacketVirtualNetwork) {					 
					List<ConfigurationReference> references = (List) getConfigurationReferences(pvn);
					String toEntityRef = null;
					// The first network configuration reference that points at the given network
					// supplies the oid used to find its items. If none matches, the oid stays null
					// and no items are found.
					for (ConfigurationReference reference : references) {
						if (reference instanceof NetworkConfigurationReference) {
							Network networkReference = ((NetworkConfigurationReference) reference).getNetwork();
							if (networkReference != null && networkReference.equals(network)) {
								toEntityRef = reference.getOid();
								break;
							}
						}
					}
					newItems = findNetworkConfigurationItems(toEntityRef, configuration, pvn);
				}				
				
			}
		}
		return newItems;
	}
}
