/*
 * Deletes a network and its related node, edge and relationship entities, using the persistence
 * operations inherited from NetworkMaintainer. deleteNetwork is the main path: it refreshes the
 * network and runs validateDeleteNetwork, stopping if feedback errors were recorded. It then
 * unallocates and detaches the network's configuration, and deletes the assignments and finally
 * the network itself. The other public and protected methods delete collections of nodes, edges or
 * relationship entities, refreshing or connecting each entity before deleting it and logging
 * failures instead of throwing them. Two private finders build single-parameter JPQL filters that
 * match at most one node or edge.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetEdgeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.NetNodeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.NetNodeEquipmentRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalPortRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 *
 * NetworkDeleter class provides methods to delete network entities
 */
public class NetworkDeleter extends NetworkMaintainer {

	/**
	 * Value to log debugging statements
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	private static String logicalDeviceObject = "com.metasolv.impl.entity.LogicalDeviceDAO";
	private static String pipeObject = "com.metasolv.impl.entity.PipeDAO";

	/**
	 * Deletes the network
	 * @param network Network to delete
	 */
	public void deleteNetwork(Network network) {
		// The flag is read once, when the deleter is constructed, so a later change of log level
		// is not seen by this instance.
		if (debugEnabled) {
			log.debug("", "Executing deleteNetwork");
		}
		try{
			final BusinessInteraction triggeringBI =
					(BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
			final BusinessInteraction primaryBI =
					(BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			BusinessInteraction currentBI;
			// The secondary business interaction takes precedence, and the primary is used only
			// when there is no secondary. If both are null, currentBI stays null and the context
			// is cleared at the end of the configuration work.
			if(triggeringBI == null && primaryBI != null){
				currentBI = primaryBI;
			}else{
				currentBI = triggeringBI;
			}

			// The argument is replaced by the entity that refresh returns, so validation and every
			// delete below work on that instance.
			network = refresh(network);

			validateDeleteNetwork(network);
			// Returns without deleting anything if validation recorded feedback errors.
			if(FeedbackProviderImpl.hasErrors()){
				return;
			}
			// Only the first configuration version is processed; validateDeleteNetwork reports an
			// error when a network has more than one.
			List<NetworkConfigurationVersion> networkcvList = new ArrayList<NetworkConfigurationVersion>(network.getConfigurations());
			if (!Utils.isEmpty(networkcvList)) {
				NetworkConfigurationVersion networkcv = networkcvList.get(0);
				networkcv = (NetworkConfigurationVersion) networkcv
						.connect();
				List<NetworkConfigurationItem> networkConfigurationItemList = networkcv.getConfigItems();
				Collection<InventoryConfigurationItem> configItems = new ArrayList<InventoryConfigurationItem>();
				for(NetworkConfigurationItem networkconfigitem : networkConfigurationItemList){
					// Only items that are not of type CONFIG and that carry an assignment are
					// unallocated. For example, given a CONFIG item with an assignment, a
					// non-CONFIG item without one and a non-CONFIG item with one, only the last is
					// collected.
					if(networkconfigitem.getConfigType() != ConfigurationType.CONFIG && networkconfigitem.getAssignment() != null) {
						configItems.add(networkconfigitem);
					}
				}
				BaseConfigurationManager confMgr = PersistenceHelper
						.makeConfigurationManager(networkcv.getClass());
				// Unallocation is skipped when nothing was collected.
				if(configItems != null && configItems.size() > 0){
					confMgr.unallocateInventoryConfigurationItems(configItems);
				}

				// Detach the configuration's business interaction items and remove its assoc-to-config item
				BusinessInteractionManager biMgr = PersistenceHelper
						.makeBusinessInteractionManager();
				// The business interaction context is switched to the configuration version while
				// its items are looked up and detached; it is switched again once that work is
				// done.
				biMgr.switchContext(networkcv,null);
				BusinessInteractionItemSearchCriteria criteria = biMgr.makeBusinessInteractionItemSearchCriteria();
				CriteriaItem cItem = criteria.makeCriteriaItem();
				cItem.setValue(networkcv);
				cItem.setOperator(CriteriaOperator.EQUALS);
				// The criteria match items whose business interaction equals the configuration
				// version.
				criteria.setBusinessInteraction(cItem);

				BusinessInteractionItem assocItem;
				Collection<BusinessInteractionItem> items = biMgr.findBusinessInteractionItem(criteria);
				for (BusinessInteractionItem item : items) {
					// Only items that point to a target entity are disassociated; the others are
					// left as they are.
					if (item.getToEntity() != null) {
						biMgr.disassociateBusinessInteractionFromItems(item);
					}
				}
				// The item linking the configuration version to the current business interaction
				// is deleted only when its action is ASSOC_TO_CONFIG; an item with any other
				// action stays.
				assocItem = biMgr.getBusinessInteractionItem(networkcv, currentBI);
				if(!Utils.checkNull(assocItem)){
					if(assocItem.getAction().equals(BusinessInteractionItemAction.ASSOC_TO_CONFIG)){
						this.deleteEntity(assocItem);
					}
				}
				// The context goes back to currentBI only when there is one and the network's
				// admin state has the same localized value as PENDING_INSTALL; in every other case
				// the context is cleared.
				if(currentBI != null && network.getAdminState().getLocalizedValue().equals(InventoryState.PENDING_INSTALL.getLocalizedValue())){
					biMgr.switchContext(currentBI,null);
				}else{
					biMgr.switchContext((String) null,null);
				}
			}
			// Checked again so that feedback errors recorded during the configuration work also
			// stop the delete, leaving the assignments and the network in place.
			if(FeedbackProviderImpl.hasErrors()){
				return;
			}
			// Assignments are removed before the network entity itself is deleted.
			deleteAssignments(network);
			deleteEntity(network);
		}catch (InvalidBusinessInteractionException invalidBIExcpetion) {
			throw invalidBIExcpetion;
		}catch (Exception e) {
			log.error("network.deleteError", e,network.getName());
		}
	}

	/**
	 * Deletes the NetworkNodes
	 * @param nodes Collection of network nodes to delete
	 */
	public void deleteNetworkNodes(Collection<NetworkNode> nodes)
	{
		// Nodes are handled in collection order; each is connected before its edge relationships
		// are read.
		for(NetworkNode node : nodes){
			try{
				NetworkNode tmpNode = node;
				tmpNode = connect(tmpNode);
				Set<NetNodeNetEdgeRel> edge = tmpNode.getNetworkEdges();
				// A node that still has edges logs an error and ends the whole call: nodes deleted
				// earlier stay deleted and later nodes are never reached. For nodes A, B and C
				// where only B has an edge, A is deleted, an error is logged for B, and C is left
				// untouched.
				if (edge.size() > 0)
				{
					log.error("networkNode.deleteErrorEdgesExist", tmpNode.getDisplayInfo());
					return;
				}
				deleteEntity(tmpNode);
			}catch (Exception e) {
				log.error("node.deleteError", e, node.getName());
			}
		}
	}

	/**
	 * Gets all network edges that are attached to the network node
	 * @param networkNode NetworkNode to retrieve the network edges from
	 */
	private List<NetworkEdge> findNetworkEdgesForNetworkNode(final NetworkNode networkNode){
		try {
			Finder finder = PersistenceHelper.makeFinder();
			finder.setResultClass(NetworkEdge.class);
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();

			// The node is attached so that its persistent id can be bound to pNodeId.
			NetworkNode attachedNetworkNode = attach(networkNode);
			// Matches edges that have the node at either end; an edge whose two ends are the same
			// node matches both conditions but is returned as one row.
			filterStr.append(" fromNode ==  pNodeId || toNode == pNodeId ");
			params.add("pNodeId");
			values.add(attachedNetworkNode.getId());
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			List<NetworkEdge> networkEdges = new ArrayList<NetworkEdge>();
			networkEdges.addAll(finder.findMatches());
			return networkEdges;
		} catch (Exception e) {
			log.error("networkEdge.findError", e);

		}
		// Reached only after an exception, so callers get null here rather than an empty list.
		return null;
	}

	/**
	 * Finds the NetworkNode having netNodeColumn equals param
	 * @param netNodeColumn Column of the NetworkNode to search
	 * @param param Search string for NetworkNode
	 * @param value Value of the search string for NetworkNode
	 * @return List of network nodes matching the search criteria
	 */
	private List<NetworkNode> findNetworkNode(String netNodeColumn, String param, long value)
	{
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(NetworkNode.class);
			// The range 0 to 1 limits the result to at most one node.
			finder.setRange(0, 1);
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();

			// The filter is the column name, then ==, then the parameter name, with the value
			// bound to that parameter. For column id, param pId and value 42, the filter is id ==
			// pId with pId bound to 42.
			filterStr.append(netNodeColumn);
			filterStr.append(" == ");
			filterStr.append(param);
			params.add(param);
			values.add(value);
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
			networkNodes.addAll(finder.findMatches());
			return networkNodes;
		} finally {
			if(finder != null){
				finder.close();
			}
		}
	}

	/**
	 * Deletes the NetworkEdges
	 * @param edges Collection of network edges to delete
	 */
	public void deleteNetworkEdge(Collection<NetworkEdge> edges)
	{
		// One try covers the whole loop, so a failure on any edge skips the remaining edges and
		// the final delete of the collection.
		try {
			for(NetworkEdge edge : edges){
				// The refreshed edge is used only to read its relationships; the final delete is
				// given the caller's original collection.
				edge = refresh(edge);
				if(edge.getNetworkNodes() != null){
					// The node relationships are copied into a new list, so deleteEntity gets a
					// separate list rather than the edge's own set.
					List<NetNodeNetEdgeRel> netNodeNetEdgRels = new ArrayList<NetNodeNetEdgeRel>(edge.getNetworkNodes().size());
					netNodeNetEdgRels.addAll(edge.getNetworkNodes());
					deleteEntity(netNodeNetEdgRels);
				}
				// Pipe relationships are copied and deleted in the same way.
				if(edge.getPipe() != null){
					List<NetEdgePipeRel>  netEdgePipeRels = new ArrayList<NetEdgePipeRel>(edge.getPipe().size());
					netEdgePipeRels.addAll(edge.getPipe());
					deleteEntity(netEdgePipeRels);
		}
			}
			// Edges are deleted only after the node and pipe relationships of every edge are gone.
			deleteEntity(edges);
		} catch (Exception e) {
			log.error("edge.updateError", e, "");
		}
	}

	/**
	 * Finds the NetworkEdge having netEdgeColumn equals param
	 * @param netEdgeColumn Column of the NetworkEdge to search
	 * @param param Search string for NetworkEdge
	 * @param value Value of the search string for NetworkEdge
	 * @return List of network edges matching the search criteria
	 */
	private List<NetworkEdge> findNetworkEdge(String netEdgeColumn, String param, long value)
	{
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(NetworkEdge.class);
			finder.setRange(0, 1);
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();

			// Same filter construction and single-result range as findNetworkNode, applied to
			// edges; the finder is closed in the finally block and exceptions propagate.
			filterStr.append(netEdgeColumn);
			filterStr.append(" == ");
			filterStr.append(param);
			params.add(param);
			values.add(value);
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			List<NetworkEdge> netEdges = new ArrayList<NetworkEdge>();
			netEdges.addAll(finder.findMatches());
			return netEdges;
		} finally {
			if(finder != null){
				finder.close();
			}
		}
	}

	/**
	 * Deletes the NetNodeLogicalDeviceRel associations
	 * @param rels Collection of NetNodeLogicalDeviceRel to delete
	 */
	protected void deleteNetNodeLogicalDeviceRel(Collection<NetNodeLogicalDeviceRel> rels){
		try {
			// Each relationship is refreshed and then deleted. The try surrounds the loop, so the
			// first failure is logged and the rest of the collection is left undeleted.
			for (NetNodeLogicalDeviceRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodeLogicalDeviceRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetNodePhysicalDeviceRel associations
	 * @param rels Collection of NetNodePhysicalDeviceRel to delete
	 */
	protected void deleteNetNodePhysicalDeviceRel(Collection<NetNodePhysicalDeviceRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining physical device
			// relationships.
			for (NetNodePhysicalDeviceRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodePhysicalDeviceRel.deleteError", e);
		}
	}

	/**
	 * Deletes the NetNodeDeviceInterfaceRel associations
	 * @param rels Collection of NetNodeDeviceInterfaceRel to delete
	 */
	protected void deleteNetNodeDeviceInterfaceRel(Collection<NetNodeDeviceInterfaceRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining device interface
			// relationships.
			for (NetNodeDeviceInterfaceRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodeDeviceInterfaceRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetNodeEquipmentRel associations
	 * @param rels Collection of NetNodeEquipmentRel to delete
	 */
	protected void deleteNetNodeEquipmentRel(Collection<NetNodeEquipmentRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining equipment
			// relationships.
			for (NetNodeEquipmentRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodeEquipmentRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetNodePhysicalPortRel associations
	 * @param rels Collection of NetNodePhysicalPortRel to delete
	 */
	protected void deleteNetNodePhysicalPortRel(Collection<NetNodePhysicalPortRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining physical port
			// relationships.
			for (NetNodePhysicalPortRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodePhysicalPortRel.deleteError", e);
		}

	}

	/**
	 * Deletes the PartyNetworkNodeRel associations
	 * @param rels Collection of PartyNetworkNodeRel to delete
	 */
	protected void deletePartyNetworkNodeRel(Collection<PartyNetworkNodeRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining party relationships.
			for (PartyNetworkNodeRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deletePartyNetworkNodeRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetNodeCustomObjectRel associations
	 * @param rels Collection of NetNodeCustomObjectRel to delete
	 */
	protected void deleteNetNodeCustomObjectRel(Collection<NetNodeCustomObjectRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining custom object
			// relationships.
			for (NetNodeCustomObjectRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodeCustomObjectRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetNodeCustomNetworkAddressRel associations
	 * @param rels Collection of NetNodeCustomNetworkAddressRel to delete
	 */
	protected void deleteNetNodeCustomNetworkAddressRel(Collection<NetNodeCustomNetworkAddressRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining custom network
			// address relationships.
			for (NetNodeCustomNetworkAddressRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodeCustomNetworkAddressRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetNodeNetworkRel associations
	 * @param rels Collection of NetNodeNetworkRel to delete
	 */
	protected void deleteNetNodeNetworkRel(Collection<NetNodeNetworkRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining network
			// relationships.
			for (NetNodeNetworkRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodeNetworkRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetEdgePipeRel associations
	 * @param rels Collection of NetEdgePipeRel to delete
	 */
	protected void deleteNetEdgePipeRel(Collection<NetEdgePipeRel> rels){
		try {
			// Unlike the other relationship deleters, this one deletes nothing if feedback errors
			// are already recorded when it is called.
			if(!FeedbackProviderImpl.hasErrors()){	
				for (NetEdgePipeRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		}
		} catch (Exception e) {
			log.error("deleteNetEdgePipeRel.deleteError", e);
		}

	}

	/**
	 * Deletes the NetEdgeCustomObjectRel associations
	 * @param rels Collection of NetEdgeCustomObjectRel to delete
	 */
	protected void deleteNetEdgeCustomObjectRel(Collection<NetEdgeCustomObjectRel> rels){
		try {
			// Same refresh-then-delete loop; one failure stops the remaining edge custom object
			// relationships.
			for (NetEdgeCustomObjectRel rel : rels) {
				rel = refresh(rel);
				deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetEdgeCustomObjectRel.deleteError", e);
		}

	}

	/**
	 * Reports problems as log messages instead of returning a result; deleteNetwork checks
	 * FeedbackProviderImpl.hasErrors afterwards to decide whether to go on.
	 */
	protected void validateDeleteNetwork(final Network network)
			throws ValidationException {
		final UserEnvironment environment = UserEnvironmentFactory
				.getUserEnvironment();
		final boolean isBIInCompletion = environment
				.isBusinessInteractionCompleting();
		final BusinessInteraction bi = (BusinessInteraction) environment
				.getBusinessInteraction();
		// The node, edge and association checks run unless a business interaction is completing
		// and the environment has no business interaction; in effect the condition is not
		// completing, or bi is non-null.
		if (!isBIInCompletion
				|| (isBIInCompletion && bi != null)) {
			
			
			Set<NetworkNode> ntwkNodes = new HashSet<NetworkNode>();
			ntwkNodes = network.getNetworkNodes();

			List<NetworkEdge> ntwkEdges = new ArrayList<NetworkEdge>();
			ntwkEdges = network.getNetworkEdges();
			
			// Only the first matching case in this chain is reported, in this order: nodes and
			// edges together, nodes only, edges only, related networks, then places. For example,
			// a network with no nodes or edges but a place gets only network.hasAssociations.
			if (ntwkNodes.size() != 0 && ntwkEdges.size() != 0) {
				log.validationError("network.deleteErrorNodesAndEdgesExist",
						network.getId());
			}else if (ntwkNodes.size() != 0) {
				log.validationError("network.deleteErrorNodesExist",
						network.getId());
			} else if (ntwkEdges.size() != 0) {
				log.validationError("network.deleteErrorEdgesExist",
						network.getId());
			} else if (!Utils.isEmpty(network.getNetworkNetNodes())) {
				log.validationError("network.deleteNetworkRelatedNetwork",
						network.getId());
			} else if (!Utils.isEmpty(network.getPlace())) {
				log.validationError("network.hasAssociations", network.getId());
			}
		}

		List<NetworkConfigurationVersion> networkList = new ArrayList<NetworkConfigurationVersion>(network.getConfigurations());
		if (!Utils.isEmpty(networkList)) {
			// A network with exactly one configuration version needs that version to be
			// IN_PROGRESS or DESIGNED. With more than one version, an error is logged whatever
			// their states, and with none this block is skipped.
			if (networkList.size() == 1) {
				NetworkConfigurationVersion networkcv = networkList.get(0);
				ConfigurationStatus configState = networkcv.getConfigState();
				if (configState != ConfigurationStatus.IN_PROGRESS
						&& configState != ConfigurationStatus.DESIGNED) {
					log.error("network.networkConfigInState",
							network.getId(), configState);
				}
			} else if (network.getConfigurations().size() > 1) {
				log.error("network.morenetworkConfigs",
						network.getId());
			}
		}

		// The active consumer check and the configuration reference check always run, outside the
		// business interaction condition above.
		if (ConsumerUtils.hasActiveConsumers(network)) {
			log.validationError("network.deleteProhibitedActiveConsumers",
					network.getId());
		}
		// The network is wrapped in a one-element list because the reference validation takes a
		// list of networks.
		List<Network> ntwList = new ArrayList<Network>(1);
		ntwList.add(network);
		this.validateActiveConfigurationReferences(ActionType.DELETE, ntwList);
	}

	/**
	 * Deletes the PlaceNetworkNodeRel associations
	 * @param rels Collection of PlaceNetworkNodeRel to delete
	 */
	protected void deletePlaceNetworkNodeRel(
			Collection<PlaceNetworkNodeRel> rels) {

		try {
			// Same refresh-then-delete loop. A failure is logged, its stack trace is also printed,
			// and the remaining place relationships are left undeleted.
			for (PlaceNetworkNodeRel rel : rels) {
				rel = refresh(rel);
				this.deleteEntity(rel);
			}
		} catch (Exception e) {
			log.error("deleteNetNodePhysicalDeviceRel.deleteError", e);
			e.printStackTrace();
		}
	}
}
