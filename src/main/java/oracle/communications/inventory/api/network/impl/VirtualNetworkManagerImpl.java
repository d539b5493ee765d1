package oracle.communications.inventory.api.network.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {
	public static final long serialVersionUID = 1L;

	/**
	 * Log instance
	 */
	private static Log log;
	private final boolean debugEnabled = VirtualNetworkManagerImpl.log.isDebugEnabled();
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;

	static {
		ajc$preClinit();
		log = LogFactory.getLog(VirtualNetworkManager.class);
	}

	@Override
	public List<Network> createNetwork(Collection<Network> ntwks, Collection<NetworkNode> ntwkNodes,
			Collection<NetworkEdge> ntwkEdges) throws ValidationException {
		Collection collection = ntwks;
		Collection collection1 = ntwkNodes;
		Collection collection2 = ntwkEdges;
		JoinPoint.StaticPart part = ajc$tjp_0;
		Object[] os = new Object[3];
		os[0] = collection;
		os[1] = collection1;
		os[2] = collection2;
		// The three collections are passed in declaration order so the advice sees the same
		// arguments as the method.
		JoinPoint point = Factory.makeJP(part, this, this, os);
		// runs the method body through the spec based argument extension advice
		return (List) createNetwork_aroundBody1$advice(this, collection, collection1, collection2, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_0);
	}

	/**
	 * Returns the first configuration spec tied to the network's specification, or null when there
	 * is none.
	 */
	public InventoryConfigurationSpec getNewNetworkConfigurationSpec(Network network) throws ValidationException {
		ConfigurationManager cfgMgr = PersistenceHelper.makeConfigurationManager();
		List<InventoryConfigurationSpec> networkConfigurationSpecs = cfgMgr.getConfigSpecTypeConfig(
				network.getSpecification(), true);
		if (networkConfigurationSpecs != null && networkConfigurationSpecs.size() > 0) {
			return networkConfigurationSpecs.iterator().next();
		} else {
			return null;
		}
	}

	@Override
	public void preCancelOperations(Network virtualNetwork, NetworkConfigurationVersion configVersion,
			ConfigAction businessAction) throws ValidationException {

		BusinessInteraction existingBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager businessInteractionMgr = PersistenceHelper.makeBusinessInteractionManager();

		try {
			// Clears the current business interaction so the canvas edits below are not recorded
			// against it; the finally block restores it and then runs the policy check.
			businessInteractionMgr.switchContext((String) null, null);

			// Work happens only on an in-progress configuration being cancelled while still
			// IN_PROGRESS or DESIGNED, or being completed from PENDING_CANCEL; in every other case
			// the method does nothing beyond the context switch.
			if (configVersion.getAdminState() == BusinessInteractionState.IN_PROGRESS) {
				if ((businessAction.equals(ConfigAction.CANCEL) && (ConfigurationStatus.IN_PROGRESS.equals(configVersion
						.getConfigState()) || ConfigurationStatus.DESIGNED.equals(configVersion.getConfigState())))
						|| (businessAction.equals(ConfigAction.COMPLETE) && ConfigurationStatus.PENDING_CANCEL
								.equals(configVersion.getConfigState()))) {

					List<NetworkConfigurationItem> configItems = configVersion.getConfigItems();
					List<Persistent> itemsToBeOnCanvas = new ArrayList<Persistent>();
					List<Persistent> itemsNotToBeOnCanvas = new ArrayList<Persistent>();
					for (NetworkConfigurationItem item : configItems) {
						Assignment assignment = item.getAssignment();
						if (assignment != null) {
							// Cancelling reverses pending work: resources pending unassign or
							// unreference go back onto the canvas, and those pending assign or
							// reference come off it.
							if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
								itemsToBeOnCanvas.add(assignment.getResource());
							} else if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
								itemsNotToBeOnCanvas.add(assignment.getResource());
							}
						}
						ConfigurationReference reference = item.getReference();
						if (reference != null) {
							if (reference.getAdminState() == ConfigurationReferenceState.PENDING_UNREFERENCE) {
								itemsToBeOnCanvas.add(reference.getReferenced());
							}
							if (reference.getAdminState() == ConfigurationReferenceState.PENDING_REFERENCE) {
								itemsNotToBeOnCanvas.add(reference.getReferenced());
							}
						}
					}

					HashMap<Persistent, NetworkEdge> existingEdges = getEdgeRelatedEntities(virtualNetwork);
					boolean inNetworkCanvas = true;
					// With true, filterItems keeps items not yet in the map (to add); with false,
					// it keeps items already in the map (to remove).
					List<Persistent> addbackToCanvasItems = filterItems(itemsToBeOnCanvas, existingEdges, inNetworkCanvas);
					List<Persistent> removeFromCanvasItems = filterItems(itemsNotToBeOnCanvas, existingEdges, false);

					// Delete connectivities and netedge
					List<NetworkEdge> edgesToDelete = new ArrayList<NetworkEdge>();
					for (Persistent item : removeFromCanvasItems) {
						if (existingEdges.containsKey(item)) {
							edgesToDelete.add(existingEdges.get(item));
						}
					}
					if (edgesToDelete.size() > 0) {
						deleteNetworkEdges(edgesToDelete);
					}
					// Add Connectivity edge
					List<Connectivity> connectivitiesToAdd = new ArrayList<Connectivity>();
					for (Persistent item : addbackToCanvasItems) {
						if (item instanceof Connectivity) {
							connectivitiesToAdd.add((Connectivity) item);
						}
					}

					HashMap<Persistent, NetworkNode> existingNodes = getNodeRelatedEntities(virtualNetwork, false);

					addbackToCanvasItems = filterItems(itemsToBeOnCanvas, existingNodes, inNetworkCanvas);
					removeFromCanvasItems = filterItems(itemsNotToBeOnCanvas, existingNodes, false);

					List<FlowInterface> crossConnectsToAdd = new ArrayList<FlowInterface>();
					for (Persistent item : addbackToCanvasItems) {
						// Connectivities come back as edges further down, and pipes get no node,
						// so only other resources get a node here.
						if (!(item instanceof Connectivity) && !(item instanceof Pipe)) {
							NetworkNode newNode = addConnectivityNode(virtualNetwork, item);
							associateConnectivityRelatedEntity(item, newNode);
							if (item instanceof FlowInterface) {
								FlowInterface fi = (FlowInterface) item;
								// Only re-added ACCESS flow interfaces are collected for automatic
								// cross-connect creation.
								if (TerminationType.ACCESS.equals(fi.getSpecification().getTerminationType())) {
									crossConnectsToAdd.add(fi);
								}
							}
						}
					}

					Set<NetworkNode> nodesToDelete = new HashSet<NetworkNode>();
					Set<NetworkEdge> edgesOnNode = new HashSet<NetworkEdge>();
					for (Persistent item : removeFromCanvasItems) {
						if (existingNodes.containsKey(item)) {
							NetworkNode deleteNode = existingNodes.get(item);
							// edgesOnNode builds up across all removed nodes, so each pass
							// re-checks the edges gathered for earlier nodes too.
							edgesOnNode.addAll(getNetworkEdgesOnNode(deleteNode));
							for (NetworkEdge edge : edgesOnNode) {
								if (EdgeAssocType.CROSS_CONNECT.equals(edge.getEdgeAssocType())) {
									List<NetEdgePipeRel> pipeRels = edge.getPipe();
									for (NetEdgePipeRel rel : pipeRels) {
										Pipe pipe = rel.getPipe();
										if (pipe instanceof CrossConnect) {
											CrossConnect cc = (CrossConnect) pipe;
											// A cross-connect that is still assigned blocks the
											// cancel. If validationError returns, the method ends
											// here before any node, or any edge found on a node,
											// is deleted, and the finally block still runs.
											if (cc.getCurrentAssignment() != null) {
												log.validationError("network.cancelNotAllowed",
														new Object[] { virtualNetwork.getDisplayInfo() });
												return;
											}
										}
									}
								}
							}
							nodesToDelete.add(deleteNode);
						}
					}

					// Edges go before nodes so that no edge is left pointing at a deleted node.
					if (edgesOnNode.size() > 0) {
						deleteNetworkEdges(edgesOnNode);
					}
					if (nodesToDelete.size() > 0) {
						deleteNetworkNodes(nodesToDelete);
					}

					// Flushes the deletions and new nodes so the endpoint lookups below see the
					// updated canvas.
					flushTransaction();

					for (Connectivity connectivity : connectivitiesToAdd) {
						HashMap<Pipe, List> newEdges = new HashMap<Pipe, List>();
						List<NetworkNode> endPointNodes = findConnectivityNodes(connectivity, virtualNetwork);
						// An edge is created only when exactly two endpoint nodes are found;
						// otherwise the connectivity is skipped without any error.
						if ((endPointNodes != null) && (endPointNodes.size() == 2)) {
							newEdges.put(connectivity, endPointNodes);
							createConnectivityEdge(virtualNetwork, newEdges);
						}
					}
					if (crossConnectsToAdd != null && crossConnectsToAdd.size() > 0) {
						autoCreateFlowInterfaceCrossConnect(virtualNetwork, crossConnectsToAdd);
					}
					// Flow interface configurations are cancelled only after the canvas has been
					// rebuilt.
					cancelFlowInterfaceConfigurations(virtualNetwork, configVersion);
				}
			}
		} finally {
			businessInteractionMgr.switchContext(existingBI, null);
			RequestPolicyHelper.checkPolicy();
		}
	}

	@Override
	public boolean completeConfigurationVersion(InventoryConfigurationVersion configVersion) throws ValidationException {
		InventoryConfigurationVersion version = configVersion;
		// Wraps the argument so the spec-based argument extension advice can run around the
		// completion; the boolean result is unboxed on return.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, version);
		// runs the method body through the spec based argument extension advice
		return Conversions.booleanValue(completeConfigurationVersion_aroundBody3$advice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_1));
	}

	@Override
	public void completeFlowInterfaceConfigurations(Collection<FlowInterface> flowInterfaces)
			throws ValidationException {
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		// Uses the primary business interaction if one is set and falls back to the secondary one;
		// with neither, no flow interface is skipped.
		BusinessInteraction currentBI = (primaryBi != null) ? primaryBi : secondaryBi;

		if (!Utils.isEmpty(flowInterfaces)) {
			for (FlowInterface fi : flowInterfaces) {
				if (currentBI != null) {
					BusinessInteractionItem item = biMgr.getBusinessInteractionItem(fi, currentBI);
					// A flow interface that is already an item of the current interaction is left
					// for that interaction to complete.
					if (item != null) {
						continue;
					}
				}

				List<DeviceInterfaceConfigurationVersion> configs = fi.getConfigurations();
				DeviceInterfaceAssignment assignment = fi.getCurrentAssignment();
				if (assignment != null
						&& (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN || assignment.getAdminState() == AssignmentState.ASSIGNED)) {
					// Treats the last version in the list as the latest. An empty list fails here
					// with an index error.
					DeviceInterfaceConfigurationVersion latestVersion = configs.get(configs.size() - 1);
					LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
					ConfigurationStatus curState = latestVersion.getConfigState();
					// Steps the version forward one state at a time: IN_PROGRESS to approved,
					// DESIGNED to issued, ISSUED to completed. The state is re-read after each
					// step, so a version that starts IN_PROGRESS passes through all three. Each
					// call first reconnects the version and then flushes.
					if (curState == ConfigurationStatus.IN_PROGRESS) {
						latestVersion = (DeviceInterfaceConfigurationVersion) latestVersion.connect();
						ldMgr.approveConfigurationVersion(latestVersion);
						flushTransaction();
						curState = latestVersion.getConfigState();
					}
					if (curState == ConfigurationStatus.DESIGNED) {
						latestVersion = (DeviceInterfaceConfigurationVersion) latestVersion.connect();
						ldMgr.issueConfigurationVersion(latestVersion);
						flushTransaction();
						curState = latestVersion.getConfigState();
					}
					if (curState == ConfigurationStatus.ISSUED) {
						latestVersion = (DeviceInterfaceConfigurationVersion) latestVersion.connect();
						ldMgr.completeConfigurationVersion(latestVersion);
						flushTransaction();
					}
				}

			}
		}

	}

	/**
	 * Membership is checked with the map's containsKey, so it depends on how the persistent
	 * entities implement equals and hashCode.
	 */
	private List<Persistent> filterItems(List<Persistent> items, HashMap map, boolean shouldBeInTheNetwork) {
		List<Persistent> returnItems = new ArrayList<Persistent>();
		for (Persistent item : items) {
			if ((shouldBeInTheNetwork && !map.containsKey(item))
					|| (!shouldBeInTheNetwork && map.containsKey(item))) {
				returnItems.add(item);
			}
		}
		return returnItems;
	}

	@Override
	public void createAndAssignFlowInterface(Network network, FlowInterface flowInterface,
			NetworkConfigurationItem configurationItem) throws ValidationException {
		if (network == null) {
			log.validationException("network.networkIsRequired", new IllegalArgumentException());
		}
		if (flowInterface == null) {
			log.validationException("network.flowInterfaceRequired", new IllegalArgumentException());
		}
		if (configurationItem == null) {
			log.validationException("network.configurationItemRequired", new IllegalArgumentException());
		}
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		// The node and its device interface link are created before the option type is checked, so
		// they already exist when a non-assignment item is rejected.
		NetworkNode newNode = addConnectivityNode(network, flowInterface);
		DeviceInterface deviceInterface = flowInterface;
		Collection<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>(1);
		deviceInterfaces.add(deviceInterface);
		associateNetworkNodeToDeviceInterface(newNode, deviceInterfaces);

		if (ConfigItemOptionType.ASSIGNMENT.equals(configurationItem.getConfigItemOptionType())) {
			assignResource(configurationItem, flowInterface, null, null);
			BusinessInteraction currentBI = null;
			// After the assignment, the business interaction context is cleared to null; it is not
			// restored to an earlier value.
			biMgr.switchContext(currentBI, null);
		} else {
			log.validationException("network.flowInterfaceAssignmentOnly", new IllegalStateException());
		}
	}

	@Override
	public void addFlowInterfaceNodes(Network network, List<FlowInterface> flowInterfaces) throws ValidationException {
		String id = PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkNode.class))
				+ "";
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		// Whatever this method does to the business interaction context, the finally block puts
		// back both the primary and secondary interactions it read on entry.
		try {
			if (flowInterfaces == null) {
				log.validationException("logicalDevice.deviceInterfaceIsRequired", new IllegalArgumentException());
			}

			NetworkConfigurationVersion configuration = getConfiguration(network,
					BusinessInteractionState.IN_PROGRESS);
			if (configuration == null) {
				log.validationException("network.configurationNotFound", new IllegalArgumentException(),
						new Object[] { network.getName() });
			}

			Collection<InventoryConfigurationItem> items;
			for (FlowInterface flowInterface : flowInterfaces) {
				NetworkNode newNode = addConnectivityNode(network, flowInterface);
				DeviceInterface deviceInterface = flowInterface;
				Collection<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>(1);
				deviceInterfaces.add(deviceInterface);
				associateNetworkNodeToDeviceInterface(newNode, deviceInterfaces);

				InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowInterface
						.getSpecification(), configuration.getConfigSpec());

				if (childConfigSpec == null) {
					String specificationName = flowInterface.getSpecification().getName();
					log.validationException("network.flowInterfaceTypeConfigItemNotFound", new IllegalStateException(),
							new Object[] { specificationName });
					// Reached only if validationException returns; the flow interface then keeps
					// its node but gets no configuration item.
					continue;
				}
				InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
				NetworkConfigurationItem parentConfigItem = this.getParentConfigItem(configuration, parentConfigSpec
						.getName());
				if (parentConfigItem == null) {
					log.validationException("network.parentConfigItemNotFound", new IllegalStateException(),
							new Object[] { parentConfigSpec.getName() });
				}

				// Reuses a free item of the child spec if one exists; otherwise exactly one new
				// item is created under the parent item.
				NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration,
						childConfigSpec);
				items = new ArrayList<InventoryConfigurationItem>();
				if (currentItem != null) {
					items.add(currentItem);
				} else {
					// no item in configuration create one
					items = createConfigurationItems(parentConfigItem, childConfigSpec, 1);
				}
				for (InventoryConfigurationItem item : items) {
					if (ConfigItemOptionType.ASSIGNMENT.equals(item.getConfigItemOptionType())) {
						assignResource(item, flowInterface, null, null);
					} else {
						log.validationException("network.flowInterfaceAssignmentOnly", new IllegalStateException());
					}
				}
			}

		} finally {
			UserEnvironmentFactory.setBusinessInteraction(primaryBi);
			UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
		}
	}

	private void addFlowInterfaceNetworkNode(Network network, FlowInterface flowInterface) throws ValidationException {
		NetworkNode newNode = addConnectivityNode(network, flowInterface);
		Collection<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>(1);
		deviceInterfaces.add(flowInterface);
		associateNetworkNodeToDeviceInterface(newNode, deviceInterfaces);
	}

	@Override
	public void autoCreateFlowInterfaceCrossConnect(Network network, List<FlowInterface> flowInterfaces)
			throws ValidationException {
		// collect the flow interfaces of type ACCESS or INTERNETWORK
		Map<FlowInterface, NetworkNode> accessAndInternetworkFIs = createInternetworkAndAccessFIMap(network,
				flowInterfaces);

		// refresh this call so we get all the new items from the networkEdgePipe
		Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap = findAllNetworkNodesInNetwork(
				NodeType.FLOW_INTERFACE_TRUNK, network);
		NetworkEdge cc;
		Map<FlowInterface, NetworkNode> trunksNotFound = new HashMap<FlowInterface, NetworkNode>();
		for (FlowInterface flowInterface : accessAndInternetworkFIs.keySet()) {

			NetworkNode networkNode = accessAndInternetworkFIs.get(flowInterface);

			cc = processCreateFlowInterfaceCrossConnect(network, flowInterface, networkNode, logicalDeviceToFIMap);

			// A null result means no trunk node matched; those flow interfaces get a second try
			// against internetwork nodes.
			if (cc == null) {
				trunksNotFound.put(flowInterface, networkNode);
			}
		}

		if (trunksNotFound == null || trunksNotFound.size() == 0) {
			return;
		} else {
			logicalDeviceToFIMap = findAllNetworkNodesInNetwork(NodeType.FLOW_INTERFACE_INTERNETWORK, network);
			if (logicalDeviceToFIMap.isEmpty()) {
				return;
			}

			Map<LogicalDevice, NetworkNode> logicalDeviceToFIMapSave = new HashMap<LogicalDevice, NetworkNode>();

			for (FlowInterface flowInterface : trunksNotFound.keySet()) {
				TerminationType terminationType = flowInterface.getSpecification().getTerminationType();
				// INTERNETWORK flow interfaces are not retried against internetwork nodes; only
				// ACCESS ones are.
				if (terminationType.equals(TerminationType.INTERNETWORK)) {
					continue;
				}
				NetworkNode networkNode = trunksNotFound.get(flowInterface);
				processCreateFlowInterfaceCrossConnect(network, flowInterface, networkNode, logicalDeviceToFIMap);
			}
		}
	}

	/**
	 * Returns false when both flow interfaces share the same parent interface. A null parent on
	 * the trunk interface causes a NullPointerException.
	 */
	private boolean validateNotSameParentDI(FlowInterface flowInterface, FlowInterface trunkFlowInterface) {
		DeviceInterface fromParentDi = trunkFlowInterface.getParentInterface();
		DeviceInterface toParentDi = flowInterface.getParentInterface();
		if (fromParentDi.equals(toParentDi)) {
			return false;
		}
		return true;

	}

	/**
	 * Filter and validate the FI for type ACCESS or INTERNETWORK.
	 * 
	 * @param network
	 * @param flowInterfaces
	 * @return map containing these types as keys
	 * @throws ValidationException
	 */
	private Map<FlowInterface, NetworkNode> createInternetworkAndAccessFIMap(Network network,
			List<FlowInterface> flowInterfaces) throws ValidationException {
		Map<FlowInterface, NetworkNode> accessAndInternetworkFIs = new HashMap<FlowInterface, NetworkNode>();
		for (FlowInterface flowInterface : flowInterfaces) {
			TerminationType terminationType = flowInterface.getSpecification().getTerminationType();
			// Only ACCESS and INTERNETWORK flow interfaces are kept; any others are skipped
			// without an error.
			if (!terminationType.equals(TerminationType.ACCESS) && !terminationType.equals(TerminationType.INTERNETWORK)) {
				continue;
			}

			NetworkNode networkNode = this.getNetworkNodeForFlowInterface(network, flowInterface);
			if (networkNode == null) {
				log.validationError("network.networkNodeRequiredForFlowInterface", new IllegalArgumentException(),
						new Object[] { flowInterface.getId() });
			}
			// If validationError returns, a null node is stored for this flow interface.
			accessAndInternetworkFIs.put(flowInterface, networkNode);

		}
		return accessAndInternetworkFIs;
	}

}
