/*
 * Extends the base network manager with the rules of packet and service virtual networks, whose
 * nodes and edges stand for flow interfaces, service locations, embedded networks and
 * connectivities, and whose configuration versions assign or reference those same resources.
 * Canvas work (adding and deleting nodes, edges and cross-connect edges) is kept in step with
 * configuration items: cancelling or completing a version rebuilds the canvas from pending
 * assignments and references, and adding connectivities or flow interfaces also writes
 * configuration items. Flow identifiers assigned to a network are pushed down as references into
 * the configuration versions of its flow interfaces. The shared state is the current primary and
 * secondary business interaction held by UserEnvironmentFactory; most methods capture it on entry,
 * switch context while they work and put it back before returning, and several call
 * flushTransaction between steps so later lookups see earlier writes.
 */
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
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import java.math.BigDecimal;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceCreator;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Specification;
import java.util.Collections;
import java.util.Iterator;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.connectivity.internal.container.ServiceConnectivityTermination;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.NetworkAssignmentToService;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAssignmentToService;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetworkConfigurationReference;
import oracle.communications.inventory.api.entity.PipeConfigurationReference;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.inventory.api.connectivity.impl.ServiceConnectivityUtils;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PropertyLocationConfigurationReference;
import oracle.communications.inventory.api.entity.ServiceAssignment;
import oracle.communications.inventory.api.service.impl.ServiceConfigurationVersionComparator;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.extensibility.annotation.ExtensionPoint;

/**
 * The unqualified helpers used throughout (getConfiguration, assignResource, referenceEntityOnly,
 * createConfigurationItems, findAvailableNetworkConfigurationItem, getConfigSpecByResourceSpec,
 * the node and edge creators and deleters) are not defined in this class; the methods here decide
 * which items, nodes and edges to touch and in what order, and hand the persistence work to those
 * helpers.
 */
public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {
	public static final long serialVersionUID = 1L;

	/**
	 * Log instance
	 */
	private static Log log;
	/**
	 * Read once per instance. The static block below runs when the class is initialised, before
	 * any constructor, so log is already set when this field initialiser runs; debug output is
	 * therefore decided at construction and not re-checked if the log level changes later.
	 */
	private final boolean debugEnabled = VirtualNetworkManagerImpl.log.isDebugEnabled();

	static {
		// The logger is named after the VirtualNetworkManager interface rather than this
		// implementation class, so log settings for the interface name govern the output of this
		// class.
		log = LogFactory.getLog(VirtualNetworkManager.class);
	}
	
	/**
	 * Creates the networks through the base manager, then gives each created network its first
	 * configuration version, effective from the current date and built from the specification that
	 * getNewNetworkConfigurationSpec picks. Returns null when any feedback error has been reported
	 * by then. If a network has no configuration specification, a validation error is logged and
	 * the list is returned at once, so networks later in the list get no version. The caller's
	 * business interaction, when there was one, is restored in the finally block even when the
	 * loop ends early.
	 */
	@ExtensionPoint
	@Override
	public List createNetwork(Collection networks, Collection ntwkNodes, Collection ntwkEdges)
	    throws ValidationException
	{
	    if (debugEnabled)
	    {
	        log.debug("", new Object[]{"Executing createNetwork"});
	    }
	    List newNetworks = super.createNetwork(networks, ntwkNodes, ntwkEdges);
        // hasErrors looks at all feedback gathered in the request so far, so an error reported
        // before this method was called also makes it return null here.
        if (FeedbackProviderImpl.hasErrors())
        {
            return null;
        }
	    //Create inventory configuration
	    final BusinessInteraction currentBI =
	        (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        final BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
	    try
	    {
	        if (currentBI != null)
	        {
	            // Pending work from the creation step is flushed only when a business interaction
	            // is active, before the loop begins switching contexts away from it.
	            flushTransaction();
	        }
            for (Network network : (List<Network>)newNetworks){
                Configurable configurableResource = network;
                // The configurable resource and the network are the same object; the Configurable
                // view is what the version helpers take.
                InventoryConfigurationSpec configSpec = getNewNetworkConfigurationSpec(network);
                if(configSpec != null){
                    InventoryConfigurationVersion configuration = makeConfigurationVersion(configurableResource);
                    configuration.setEffDate(Utils.getCurrentDate());
                    createConfigurationVersion(configurableResource, configuration, configSpec);
                    // The typed null variable selects the String overload of switchContext. After
                    // each version is created the live context is made current again, so the next
                    // network in the list is handled outside any version.
                    String liveContext = null;
                    biMgr.switchContext(liveContext, null);
                }else {
                    // Networks already handled keep their versions; the remaining ones are left
                    // without a version and the full list is still returned.
                    log.validationError("network.configurationRequired", new Object []{network.getName()});
                    return newNetworks;
                }
            }
	    }
	    finally
	    {
	        // Only a business interaction that existed on entry is put back; when there was none,
	        // the context is left as the loop set it (live).
	        if (currentBI != null)
	        {
	            biMgr.switchContext(currentBI, null);
	        }
	    }
	    return newNetworks;
	}

	/**
	 * Returns the first entry of the list getConfigSpecTypeConfig gives for the network's
	 * specification, or null when that list is null or empty; which one is first depends on that
	 * list's order.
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

	/**
	 * Rebuilds the network canvas when a version is cancelled or, during completion, when a
	 * pending-cancel version is finished. It acts only when the version's admin state is
	 * IN_PROGRESS and either the action is CANCEL on an IN_PROGRESS or DESIGNED version, or
	 * COMPLETE on a PENDING_CANCEL version; otherwise only the context switch, restore and policy
	 * check happen. Resources the version was removing are put back on the canvas and resources it
	 * was adding are taken off, then connectivity edges and access cross connects are rebuilt and
	 * the in-progress flow interface versions are cancelled.
	 */
	@Override
	public void preCancelOperations(Network virtualNetwork, NetworkConfigurationVersion configVersion,
			ConfigAction businessAction) throws ValidationException {

		BusinessInteraction existingBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager businessInteractionMgr = PersistenceHelper.makeBusinessInteractionManager();

		try {
			// All canvas reads and writes below run in the live context; the finally block puts
			// back the business interaction that was current on entry and then runs the request
			// policy check, also on the early return further down.
			businessInteractionMgr.switchContext((String) null, null);

			if (configVersion.getAdminState() == BusinessInteractionState.IN_PROGRESS) {
				if ((businessAction.equals(ConfigAction.CANCEL) && (ConfigurationStatus.IN_PROGRESS.equals(configVersion
						.getConfigState()) || ConfigurationStatus.DESIGNED.equals(configVersion.getConfigState())))
						|| (businessAction.equals(ConfigAction.COMPLETE) && ConfigurationStatus.PENDING_CANCEL
								.equals(configVersion.getConfigState()))) {

					// Items are sorted by the pending state of their assignment or reference:
					// PENDING_UNASSIGN and PENDING_UNREFERENCE mean the version was taking the
					// resource away, so undoing the version brings it back; PENDING_ASSIGN and
					// PENDING_REFERENCE mean the version added it, so undoing takes it away. Items
					// in any other state, or with neither an assignment nor a reference, are
					// ignored.
					List<NetworkConfigurationItem> configItems = configVersion.getConfigItems();
					List<Persistent> itemsToBeOnCanvas = new ArrayList<Persistent>();
					List<Persistent> itemsNotToBeOnCanvas = new ArrayList<Persistent>();
					for (NetworkConfigurationItem item : configItems) {
						Assignment assignment = item.getAssignment();
						if (assignment != null) {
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

					// existingEdges maps each entity already drawn as an edge (a connectivity) to
					// that edge. Example: itemsToBeOnCanvas [C1, C2] with C1 already an edge gives
					// addbackToCanvasItems [C2]; itemsNotToBeOnCanvas [C3] with C3 an edge gives
					// removeFromCanvasItems [C3].
					HashMap<Persistent, NetworkEdge> existingEdges = getEdgeRelatedEntities(virtualNetwork);
					boolean inNetworkCanvas = true;
					List<Persistent> addbackToCanvasItems = filterItems(itemsToBeOnCanvas, existingEdges, inNetworkCanvas);
					List<Persistent> removeFromCanvasItems = filterItems(itemsNotToBeOnCanvas, existingEdges, false);

					// Delete connectivities and netedge
					List<NetworkEdge> edgesToDelete = new ArrayList<NetworkEdge>();
					// Edges for resources the version had added are deleted here, before any node
					// work, so the node deletion further down only meets edges of nodes that are
					// themselves being removed.
					for (Persistent item : removeFromCanvasItems) {
						if (existingEdges.containsKey(item)) {
							edgesToDelete.add(existingEdges.get(item));
						}
					}
					// The size checks keep the delete helpers from being called with nothing to
					// delete.
					if (edgesToDelete.size() > 0) {
						deleteNetworkEdges(edgesToDelete);
					}
					// Add Connectivity edge
					List<Connectivity> connectivitiesToAdd = new ArrayList<Connectivity>();
					// Only connectivities are kept for re-adding as edges; their edges are created
					// after the node changes are flushed, because an edge needs both end nodes to
					// exist.
					for (Persistent item : addbackToCanvasItems) {
						if (item instanceof Connectivity) {
							connectivitiesToAdd.add((Connectivity) item);
						}
					}

					// The same two lists are filtered again, now against entities already drawn as
					// nodes, since a resource may appear on the canvas as a node rather than an
					// edge.
					HashMap<Persistent, NetworkNode> existingNodes = getNodeRelatedEntities(virtualNetwork, false);

					addbackToCanvasItems = filterItems(itemsToBeOnCanvas, existingNodes, inNetworkCanvas);
					removeFromCanvasItems = filterItems(itemsNotToBeOnCanvas, existingNodes, false);

					List<FlowInterface> crossConnectsToAdd = new ArrayList<FlowInterface>();
					// Connectivities and pipes are drawn as edges, never nodes, so they are
					// skipped here; every other restored resource gets a new node linked back to
					// it.
					for (Persistent item : addbackToCanvasItems) {
						if (!(item instanceof Connectivity) && !(item instanceof Pipe)) {
							NetworkNode newNode = addConnectivityNode(virtualNetwork, item);
							associateConnectivityRelatedEntity(item, newNode);
							if (item instanceof FlowInterface) {
								FlowInterface fi = (FlowInterface) item;
								// Restored flow interfaces whose specification has ACCESS
								// termination are queued so their cross-connect edges can be
								// recreated once the canvas is rebuilt.
								if (TerminationType.ACCESS.equals(fi.getSpecification().getTerminationType())) {
									crossConnectsToAdd.add(fi);
								}
							}
						}
					}

					// edgesOnNode collects the edges of every node to be deleted and the whole set
					// is checked after each node is added, so an edge is checked again for each
					// later node. If any cross-connect edge on these nodes carries a CrossConnect
					// pipe that has a current assignment, a validation error is logged and the
					// method returns before deleting these nodes or their edges; work already done
					// above (edge deletion and node creation) stays as it is.
					Set<NetworkNode> nodesToDelete = new HashSet<NetworkNode>();
					Set<NetworkEdge> edgesOnNode = new HashSet<NetworkEdge>();
					for (Persistent item : removeFromCanvasItems) {
						if (existingNodes.containsKey(item)) {
							NetworkNode deleteNode = existingNodes.get(item);
							edgesOnNode.addAll(getNetworkEdgesOnNode(deleteNode));
							for (NetworkEdge edge : edgesOnNode) {
								if (EdgeAssocType.CROSS_CONNECT.equals(edge.getEdgeAssocType())) {
									List<NetEdgePipeRel> pipeRels = edge.getPipe();
									for (NetEdgePipeRel rel : pipeRels) {
										Pipe pipe = rel.getPipe();
										if (pipe instanceof CrossConnect) {
											CrossConnect cc = (CrossConnect) pipe;
											if (cc.getCurrentAssignment() != null) {
												log.validationError("network.cancelNotAllowed",
														new Object[] { virtualNetwork.getDisplayInfo() });
												return;
											}
										}
									}
								}
							}
							// A node is queued only after all cross connects gathered so far
							// passed the assignment check.
							nodesToDelete.add(deleteNode);
						}
					}

					// Edges attached to the doomed nodes are deleted before the nodes themselves.
					if (edgesOnNode.size() > 0) {
						deleteNetworkEdges(edgesOnNode);
					}
					if (nodesToDelete.size() > 0) {
						deleteNetworkNodes(nodesToDelete);
					}

					// The flush makes the nodes created above visible to findConnectivityNodes,
					// which scans the network's node set.
					flushTransaction();

					// Each connectivity gets its own one-entry map. An edge is created only when
					// findConnectivityNodes returns both end nodes; it returns null when either
					// end interface or node is missing, and then that connectivity gets no edge.
					for (Connectivity connectivity : connectivitiesToAdd) {
						HashMap<Pipe, List> newEdges = new HashMap<Pipe, List>();
						List<NetworkNode> endPointNodes = findConnectivityNodes(connectivity, virtualNetwork);
						if ((endPointNodes != null) && (endPointNodes.size() == 2)) {
							newEdges.put(connectivity, endPointNodes);
							createConnectivityEdge(virtualNetwork, newEdges);
						}
					}
					// Cross connects are rebuilt only for the ACCESS flow interfaces restored
					// above, and only after the connectivity edges exist.
					if (crossConnectsToAdd != null && crossConnectsToAdd.size() > 0) {
						autoCreateFlowInterfaceCrossConnect(virtualNetwork, crossConnectsToAdd);
					}
					// Last, in-progress configuration versions of the flow interfaces assigned in
					// this version are cancelled.
					cancelFlowInterfaceConfigurations(virtualNetwork, configVersion);
				}
			}
		} finally {
			businessInteractionMgr.switchContext(existingBI, null);
			RequestPolicyHelper.checkPolicy();
		}
	}	
	
    /**
     * Finishes a network configuration version and the versions of its assigned flow interfaces.
     * Unless the version is PENDING_CANCEL, it must first pass VirtualNetworkValidator; otherwise
     * false is returned and nothing is changed. The version is then moved forward one state at a
     * time: IN_PROGRESS is approved, DESIGNED is issued, ISSUED is completed, with a flush and a
     * fresh connect() after each step, so one call can carry a version from IN_PROGRESS all the
     * way to completion. Any exception from these steps, a ValidationException included, is
     * rethrown wrapped in a new ValidationException.
     */
    @ExtensionPoint(workflowStateArgument = "configVersion")
    public boolean completeConfigurationVersion(InventoryConfigurationVersion configVersion)
        throws ValidationException
    {
        // Example: a PENDING_CANCEL version skips validation; an IN_PROGRESS version that fails
        // validation returns false before any flow interface is touched.
        if (!ConfigurationStatus.PENDING_CANCEL.equals(configVersion.getConfigState()) &&
                !(VirtualNetworkValidator.validateVirtualNetwork((NetworkConfigurationVersion)configVersion)))
        {
            return false;
        }
        // Flow interface versions are completed before the network version itself, outside the try
        // block, so their exceptions are not wrapped.
        final List interfaces = NetworkUtils.getAssignedFlowInterfaces((NetworkConfigurationVersion)configVersion);
        completeFlowInterfaceConfigurations(interfaces);
        try
        {
            ConfigurationStatus curState = configVersion.getConfigState();
            //Pending cancel: run the cancel operations and complete the version
            if (curState == ConfigurationStatus.PENDING_CANCEL)
            {
                // A pending-cancel version first has its canvas changes undone by
                // preCancelOperations with COMPLETE, is then completed through the base manager
                // and flushed; the state checks below still run on the reconnected version.
                preCancelOperations(((NetworkConfigurationVersion) configVersion).getNetwork(),(NetworkConfigurationVersion) configVersion, ConfigAction.COMPLETE);
                super.completeConfigurationVersion(configVersion);
                flushTransaction();
            }
            
            // The state is re-read after every transition. Example: a version in DESIGNED skips
            // approval, is issued, flushed and reconnected, is then ISSUED and is completed by the
            // base manager in the same call.
            configVersion = (InventoryConfigurationVersion) configVersion.connect();
            curState = configVersion.getConfigState();
            if (ConfigurationStatus.IN_PROGRESS.equals(curState))
            {
                transition(configVersion, ConfigAction.APPROVE);
                flushTransaction();
                configVersion = (InventoryConfigurationVersion) configVersion.connect();
            }
            curState = configVersion.getConfigState();
            if (ConfigurationStatus.DESIGNED.equals(curState))
            {
                transition(configVersion, ConfigAction.ISSUE);
                flushTransaction();
                configVersion = (InventoryConfigurationVersion) configVersion.connect();
            }
            curState = configVersion.getConfigState();
            if (ConfigurationStatus.ISSUED.equals(curState))
            {
                super.completeConfigurationVersion(configVersion);
            }
        }
        catch (Exception ex)
        {
            throw new ValidationException(ex);
        }
        // True means the version passed the entry check and every step ran without an exception.
        return true;
    }

	/**
	 * Moves the latest configuration version of each flow interface forward to completion with the
	 * same approve, issue, complete chain as completeConfigurationVersion. Interfaces that are
	 * already items of the current business interaction are skipped, and only interfaces whose
	 * current assignment is PENDING_ASSIGN or ASSIGNED are handled. The latest version is taken as
	 * the last entry of the interface's configuration list, so that list is expected to be
	 * non-empty for every handled interface.
	 */
	@Override
	public void completeFlowInterfaceConfigurations(Collection<FlowInterface> flowInterfaces)
			throws ValidationException {
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		// The primary interaction is used when present, otherwise the secondary one; when both are
		// null no interface is skipped by the item check.
		BusinessInteraction currentBI = (primaryBi != null) ? primaryBi : secondaryBi;

		if (!Utils.isEmpty(flowInterfaces)) {
			for (FlowInterface fi : flowInterfaces) {
				if (currentBI != null) {
					BusinessInteractionItem item = biMgr.getBusinessInteractionItem(fi, currentBI);
					if (item != null) {
						continue;
					}
				}

				List<DeviceInterfaceConfigurationVersion> configs = fi.getConfigurations();
				DeviceInterfaceAssignment assignment = fi.getCurrentAssignment();
				if (assignment != null
						&& (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN || assignment.getAdminState() == AssignmentState.ASSIGNED)) {
					DeviceInterfaceConfigurationVersion latestVersion = configs.get(configs.size() - 1);
					LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
					ConfigurationStatus curState = latestVersion.getConfigState();
					// Each step re-reads the state so one pass can go from IN_PROGRESS through
					// DESIGNED and ISSUED to completed; a version in any other state is left as it
					// is. The version is reconnected before each step and the transaction flushed
					// after it.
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
	 * Keeps the items whose presence among the map's keys matches the wanted case: with
	 * shouldBeInTheNetwork true it returns items not yet in the map (to be added), with false it
	 * returns items already in it (to be removed). Input order and duplicates are kept. Example:
	 * items [A, B, A] with keys {A}: true gives [B], false gives [A, A].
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

	/**
	 * Draws the given flow interface as a new node and assigns it to the given configuration item.
	 * Missing arguments are reported through log.validationException.
	 */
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
		// The node is created and linked before the item's option type is checked, so an item that
		// is not of ASSIGNMENT type leads to a reported exception while the node already exists.
		NetworkNode newNode = addConnectivityNode(network, flowInterface);
		DeviceInterface deviceInterface = flowInterface;
		Collection<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>(1);
		deviceInterfaces.add(deviceInterface);
		associateNetworkNodeToDeviceInterface(newNode, deviceInterfaces);

		if (ConfigItemOptionType.ASSIGNMENT.equals(configurationItem.getConfigItemOptionType())) {
			assignResource(configurationItem, flowInterface, null, null);
			BusinessInteraction currentBI = null;
			// After a successful assignment the typed null switches to the live context.
			biMgr.switchContext(currentBI, null);
		} else {
			log.validationException("network.flowInterfaceAssignmentOnly", new IllegalStateException());
		}
	}

	/**
	 * Draws each flow interface as a node and assigns it into the network's in-progress
	 * configuration version. For each interface, the configuration specification matching its
	 * resource specification under the version's specification is resolved; that specification's
	 * parent names the top-level item to hang a new item under. A free item of the child
	 * specification is reused when one exists, otherwise one is created. The primary and secondary
	 * business interactions captured on entry are put back in the finally block.
	 */
	@Override
	public void addFlowInterfaceNodes(Network network, List<FlowInterface> flowInterfaces) throws ValidationException {
		String id = PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkNode.class))
				+ "";
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		try {
			if (flowInterfaces == null) {
				log.validationException("logicalDevice.deviceInterfaceIsRequired", new IllegalArgumentException());
			}

			// All interfaces go into the single in-progress version of the network.
			NetworkConfigurationVersion configuration = getConfiguration(network,
					BusinessInteractionState.IN_PROGRESS);
			if (configuration == null) {
				log.validationException("network.configurationNotFound", new IllegalArgumentException(),
						new Object[] { network.getName() });
			}

			Collection<InventoryConfigurationItem> items;
			// The node and link are made for each interface before its configuration specification
			// is checked, so an interface with no matching specification still appears on the
			// canvas.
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
					continue;
				}
				// The parent item is looked up by name among the direct children of the version's
				// type-config item (see getParentConfigItem).
				InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
				NetworkConfigurationItem parentConfigItem = this.getParentConfigItem(configuration, parentConfigSpec
						.getName());
				if (parentConfigItem == null) {
					log.validationException("network.parentConfigItemNotFound", new IllegalStateException(),
							new Object[] { parentConfigSpec.getName() });
				}

				NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration,
						childConfigSpec);
				items = new ArrayList<InventoryConfigurationItem>();
				// Reusing a free item keeps the version from growing an extra item when an empty
				// slot of the right specification already exists.
				if (currentItem != null) {
					items.add(currentItem);
				} else {
					// no item in configuration create one
					items = createConfigurationItems(parentConfigItem, childConfigSpec, 1);
				}
				// Only ASSIGNMENT option items can take a flow interface; any other item is
				// reported as flowInterfaceAssignmentOnly.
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

	/**
	 * Same node-and-link step as in addFlowInterfaceNodes, without touching any configuration
	 * item.
	 */
	private void addFlowInterfaceNetworkNode(Network network, FlowInterface flowInterface) throws ValidationException {
		NetworkNode newNode = addConnectivityNode(network, flowInterface);
		Collection<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>(1);
		deviceInterfaces.add(flowInterface);
		associateNetworkNodeToDeviceInterface(newNode, deviceInterfaces);
	}

	/**
	 * Creates cross-connect edges for the given ACCESS and INTERNETWORK flow interfaces in two
	 * passes. The first pass matches each against the network's FLOW_INTERFACE_TRUNK nodes, keyed
	 * by parent logical device. Interfaces that got no edge are tried again against
	 * FLOW_INTERFACE_INTERNETWORK nodes, skipping INTERNETWORK interfaces so that two internetwork
	 * interfaces are never joined. Example: an ACCESS interface on a device with no trunk node is
	 * retried against an internetwork node; an INTERNETWORK interface with no trunk match gets no
	 * edge.
	 */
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
		// Iteration follows HashMap order, not the order of the input list, so the order in which
		// edges are created is not tied to the caller's list.
		for (FlowInterface flowInterface : accessAndInternetworkFIs.keySet()) {

			NetworkNode networkNode = accessAndInternetworkFIs.get(flowInterface);

			cc = processCreateFlowInterfaceCrossConnect(network, flowInterface, networkNode, logicalDeviceToFIMap);

			// A null result means no partner node was found or the pair was rejected; either way
			// the interface is kept for the second pass.
			if (cc == null) {
				trunksNotFound.put(flowInterface, networkNode);
			}
		}

		if (trunksNotFound == null || trunksNotFound.size() == 0) {
			return;
		} else {
			// The second pass uses a fresh map of internetwork nodes; when the network has none,
			// the unmatched interfaces are left without cross connects.
			logicalDeviceToFIMap = findAllNetworkNodesInNetwork(NodeType.FLOW_INTERFACE_INTERNETWORK, network);
			if (logicalDeviceToFIMap.isEmpty()) {
				return;
			}

			Map<LogicalDevice, NetworkNode> logicalDeviceToFIMapSave = new HashMap<LogicalDevice, NetworkNode>();

			for (FlowInterface flowInterface : trunksNotFound.keySet()) {
				TerminationType terminationType = flowInterface.getSpecification().getTerminationType();
				if (terminationType.equals(TerminationType.INTERNETWORK)) {
					continue;
				}
				NetworkNode networkNode = trunksNotFound.get(flowInterface);
				processCreateFlowInterfaceCrossConnect(network, flowInterface, networkNode, logicalDeviceToFIMap);
			}
		}
	}

	/**
	 * Returns false when both flow interfaces sit on the same parent device interface, which stops
	 * a cross connect between two flows of one parent. The trunk side's parent interface must be
	 * non-null since equals is called on it.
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
		// Interfaces whose specification's termination type is neither ACCESS nor INTERNETWORK are
		// dropped; the termination type itself must be non-null.
		Map<FlowInterface, NetworkNode> accessAndInternetworkFIs = new HashMap<FlowInterface, NetworkNode>();
		for (FlowInterface flowInterface : flowInterfaces) {
			TerminationType terminationType = flowInterface.getSpecification().getTerminationType();
			if (!terminationType.equals(TerminationType.ACCESS) && !terminationType.equals(TerminationType.INTERNETWORK)) {
				continue;
			}

			// The node is looked up only among ACCESS and INTERNETWORK flow interface nodes. When
			// none is found a validation error is logged and the interface is still put in the
			// map, with a null node.
			NetworkNode networkNode = this.getNetworkNodeForFlowInterface(network, flowInterface);
			if (networkNode == null) {
				log.validationError("network.networkNodeRequiredForFlowInterface", new IllegalArgumentException(),
						new Object[] { flowInterface.getId() });
			}
			accessAndInternetworkFIs.put(flowInterface, networkNode);

		}
		return accessAndInternetworkFIs;
	}

    /**
     * API: Given two end FlowInterfaces, the finds the associated connectivity and associates it with
     * the given network edge
     *
     * @param edge to associate
     */
	@Override
    public boolean autoAssociateEdgeConnectivity(final NetworkEdge edge)
	    throws ValidationException {

	    // Pairs the edge's two nodes, resolves each to its single flow interface, and requires the
	    // parent device interfaces of both flow interfaces to be terminated on the same
	    // connectivity. On success the edge becomes a CONNECTIVITY edge named by the connectivity
	    // identifier, is linked to that connectivity, and the connectivity is referenced from the
	    // network's configuration. Returns true once those steps are reached.
	    Connectivity pipe;
	    Connectivity pipe2;

	    NetworkNode nodeA = null;
	    NetworkNode nodeZ = null;

	    // The first node relation seen becomes A and each later one overwrites Z, so for an edge
	    // with more than two nodes the first is paired with the last seen; set iteration order
	    // decides which node is A.
	    final Set<NetNodeNetEdgeRel> edgeNodeRels = edge.getNetworkNodes();
	    for (final NetNodeNetEdgeRel edgeNodeRel : edgeNodeRels) {
	        final NetworkNode node = edgeNodeRel.getNetworkNode();
	        if (nodeA == null ) {
	            nodeA = node;
	        }else {
	            nodeZ = node;
	        }
	    }
	    if (nodeA == null || nodeZ == null ) {
	        log.validationException("network.associateConnectivityError",
		        new IllegalStateException(),
		        edge.getName());
	    }
	    // Each node must resolve to exactly one trailing flow interface; see
	    // getNetworkNodeDeviceInterface for how extra links make this null.
	    final FlowInterface flowInterfaceA = getNetworkNodeDeviceInterface(nodeA);
	    final FlowInterface flowInterfaceZ = getNetworkNodeDeviceInterface(nodeZ);

	    if (flowInterfaceA == null ||  flowInterfaceZ == null) {
	        log.validationException("network.connectivityNotFound",
		        new IllegalStateException(),
		        nodeA.getName(),
		        nodeZ.getName());
	    }

	    // A side
	    pipe = getFlowInterfacePipeAssignment(flowInterfaceA);
	    // Z side
	    pipe2 = getFlowInterfacePipeAssignment(flowInterfaceZ);

	    // Both ends must lead to the same connectivity, compared by equals. Example: A on
	    // connectivity C1 and Z on C2 is reported as connectivityNotFound with both parent
	    // interfaces named.
	    if (pipe == null || pipe2 == null || !pipe.equals(pipe2) ) {
	        log.validationException("network.connectivityNotFound",
		        new IllegalStateException(),
		        flowInterfaceA.getParentInterface().getDisplayInfo(),
		        flowInterfaceZ.getParentInterface().getDisplayInfo());

	    }
	    final List<Pipe> relateTo = new ArrayList<Pipe>();
	    relateTo.add(pipe);
	    // The connectivity is cast to NetworkConnectivity only to read its identifier for the edge
	    // name.
	    edge.setEdgeAssocType(EdgeAssocType.CONNECTIVITY);
	    edge.setName(((NetworkConnectivity)pipe).getConnectivityIdentifier());
	    this.associateNetworkEdgeToPipe(edge,relateTo);
	    // The reference is made in the configuration of the edge's own network.
	    makeConnectivityReference(edge.getNetwork(),relateTo);
        return true;
	}

    /**
     * Finds the device interface on which a connectivity end point terminates and creates a flow
     * interface under it for the given network. The connectivity is the pipe of the end point's
     * first pipe relation, used only for messages. Assignments of device interfaces to the end
     * point are searched; UNASSIGNED ones are skipped, an interface without a rate code is
     * reported, and the first interface with a rate code is chosen. The created flow interface,
     * not the device interface, is returned.
     */
    protected Persistent createEndPointEntity(PipeTerminationPoint endPoint, Network network) throws
            ValidationException {
        Persistent relatedEntity = null;

        AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
        PipePipeTPRel rel = endPoint.getPipes().iterator().next();
        Connectivity connectivity = (Connectivity) rel.getPipe();


        //Check for an existing Device Interface
        AssignmentSearchCrteria assignmentSearchCritieria = assignmentManager.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setConsumer(endPoint);
        Collection<Assignment> diAssignments = assignmentManager.findAssignment(assignmentSearchCritieria);

        if (diAssignments != null && diAssignments.size() > 0) {
            for (Assignment diAssignment : diAssignments) {
                // skip unassigned assignments
                if (diAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                    continue;
                }
                DeviceInterface deviceInterface =
                    ((DeviceInterfaceAssignmentToPipeTerminationPoint) diAssignment).getDeviceInterface();
                if (deviceInterface != null) {
                    // found one but we have to make sure the rate code is good.
                    if (deviceInterface.getRateCode() == null) {
                        // device interface has no rate code.
                        log.validationException("network.interfaceRateCodeRequired", new IllegalArgumentException(),
                                deviceInterface.getId(), connectivity.getConnectivityIdentifier());
                    } else {
                        //Found a good one
                        relatedEntity = deviceInterface;
                        break;

                    }
                }
            }
        }
        // When no assigned interface has a rate code the search result stays null and
        // deviceInterfaceRequired is reported, naming the connectivity.
        if (relatedEntity == null) {
            // No suitable device interface found
            log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                    connectivity.getConnectivityIdentifier());
        }


        // The chosen device interface becomes the parent of a new flow interface, which also
        // becomes a node in the network.
        relatedEntity = createFlowInterfaceByEndPoint((DeviceInterface) relatedEntity, endPoint, network);
        return relatedEntity;
    }

    /**
     * Creates one flow interface under the parent device interface with bit rate 0 in the parent's
     * nominal bit-rate unit and the connectivity's technology, with no termination type and no
     * configuration item, so createAndAssignNetworkFlowInterface draws it as a node and then tries
     * cross connects. Only the first created interface is returned, or null when none was created.
     */
    private FlowInterface createFlowInterfaceByEndPoint(final DeviceInterface parentInterface,
            final PipeTerminationPoint endPoint, Network network) throws ValidationException {
        List<FlowInterface> flowInterfaces;
        FlowInterface flowInterface = null;
        PipePipeTPRel rel = endPoint.getPipes().iterator().next();
        Connectivity pipe = (Connectivity) rel.getPipe();
        Technology technology = pipe.getTechnology();

        List<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>();
        deviceInterfaces.add(parentInterface);

        // create the flow interface
        flowInterfaces = createAndAssignNetworkFlowInterface(network, deviceInterfaces, new BigDecimal(0),
                parentInterface.getRateCodeNominalBitRateUoM(), null, technology);
        if (flowInterfaces != null && !flowInterfaces.isEmpty()) {

            flowInterface = flowInterfaces.get(0);

            // The informational message records the default rate as "0 " followed by the unit
            // text; a unit whose getUnit() is U gives "0 U".
            StringBuilder bitRate = new StringBuilder();
            bitRate.append("0 ");
            bitRate.append(parentInterface.getRateCodeNominalBitRateUoM().getUnit());
            VirtualNetworkManagerImpl.log.info("network.defaultBitRateUsed", flowInterface.getDisplayInfo(),
                    bitRate.toString());

        }
        return flowInterface;
    }

    /**
     * Returns the first-level child configuration item with the given name, or null if there is none.
     */
    private NetworkConfigurationItem getParentConfigItem(NetworkConfigurationVersion configuration, String parentName) {
        // Only the direct children of the version's type-config item are searched, by exact name,
        // and the first match wins.
        List<NetworkConfigurationItem> childItems = configuration.getConfigItemTypeConfig().getChildConfigItems();
        for (NetworkConfigurationItem item : childItems) {
            if (item.getName().equals(parentName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Given a {@link NodeType}, method will return all NetworkNode having that nodeType in the given Network based on its parent logical device.
     *
     * @param interfaceType NodeType of the NetworkNode
     * @param network       Network to look search on
     * @return Map that has parentLogicalDevice as key and NetworkNode as value.
     */
    @Override
    public Map<LogicalDevice, NetworkNode> findAllNetworkNodesInNetwork(NodeType interfaceType, Network network) {
        // Only nodes whose node type equals interfaceType are read, and every device interface
        // linked to them is cast to FlowInterface. The node set has no fixed order, so when two
        // nodes of this type share a parent logical device, which one is kept depends on iteration
        // order. An empty map means the network has no node of that type.
        FlowInterface flowInterface;
        NodeType nodeType;
        Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap = new HashMap<LogicalDevice, NetworkNode>();

        Set<NetworkNode> networkNodes = network.getNetworkNodes();
        for (NetworkNode networkNode : networkNodes) {
            nodeType = networkNode.getNodeType();
            if (nodeType.equals(interfaceType)) {

                List<NetNodeDeviceInterfaceRel> interfaceRels = networkNode.getDeviceInterface();
                for (NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : interfaceRels) {
                    flowInterface = (FlowInterface) netNodeDeviceInterfaceRel.getDeviceInterface();
                    // A logical device stays mapped to the first node of this type seen for it.
                    if (!logicalDeviceToFIMap.containsKey(flowInterface.getParentLogicalDevice()))
                        logicalDeviceToFIMap.put(flowInterface.getParentLogicalDevice(), networkNode);
                }
            }
        }
        return logicalDeviceToFIMap;
    }

    /**
     * Finds the NetworkNode associated to the given FlowInterface
     *
     * @param network       to look NetworkNode on
     * @param flowInterface that should be part of a NetworkNode
     * @return NetworkNode or null if none found
     */
    private NetworkNode getNetworkNodeForFlowInterface(Network network, FlowInterface flowInterface) {
        // Only FLOW_INTERFACE_ACCESS and FLOW_INTERFACE_INTERNETWORK nodes are searched; a flow
        // interface drawn on a node of any other type is not found and null is returned.
        NetworkNode networkNode;
        NodeType nodeType;
        FlowInterface networkNodeFlowInterface;
        Set<NetworkNode> networkNodes = network.getNetworkNodes();
        for (NetworkNode candidateNode : networkNodes) {
            networkNode = candidateNode;
            nodeType = networkNode.getNodeType();
            if (nodeType.equals(NodeType.FLOW_INTERFACE_ACCESS) || nodeType.equals(NodeType
                    .FLOW_INTERFACE_INTERNETWORK)) {
                final List<NetNodeDeviceInterfaceRel> netNodeDeviceInterfaceRelList = networkNode.getDeviceInterface();
                for (final NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : netNodeDeviceInterfaceRelList) {
                    networkNodeFlowInterface = (FlowInterface) netNodeDeviceInterfaceRel.getDeviceInterface();
                    if (flowInterface.equals(networkNodeFlowInterface)) {
                        return networkNode;
                    }
                }
            }
        }
        return null;
    }

    /* ===========================================
     * Logical Device Functions
     * ===========================================
     */
    /**
     * Creates flow interfaces that terminate a packet rider under the given device interfaces.
     *
     * @param deviceInterfaces      device interface(s) to parent the created flow interface(s).
     * @param flowInterfaceBiteRate bit rate of the flow interface
     * @param flowInterfaceBitRateUom bit rate uom of the flow interface
     * @param technology            technology of the flow interface
     * @return the created flow interfaces.
     */
    @Override
    public List<FlowInterface> createPacketRiderFlowInterface(final List<DeviceInterface> deviceInterfaces,
                                                              final BigDecimal flowInterfaceBiteRate,
                                                              final UnitOfMeasure flowInterfaceBitRateUom,
                                                              final Technology technology) throws ValidationException {
        // Passes no termination type and marks the interfaces as terminating a packet rider;
        // unlike createAndAssignNetworkFlowInterface, no node or configuration item in any network
        // is touched.
        return createFlowInterface(deviceInterfaces, flowInterfaceBiteRate, flowInterfaceBitRateUom, null,
                technology, true);
    }

    /**
     * Create flow interface by rate
     *
     * @return created flowInterfaces
     */
    private List<FlowInterface> createFlowInterface(final List<DeviceInterface> deviceInterfaces, final BigDecimal flowInterfaceBitRate,
            final UnitOfMeasure flowInterfaceBitRateUom, final TerminationType terminationType, final Technology technology,
            final boolean terminatesPacketRider) throws ValidationException {
        // Has the logical device creator make the flow interfaces, then gives each a configuration
        // version effective from now, built from its first configuration specification. An
        // interface whose specification has no configuration specification is reported as
        // configurationRequired. The request policy check runs in the finally block whether or not
        // creation succeeded.
        List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();
        Configurable configurableResource;

        PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
        try {

            final LogicalDeviceCreator logicalDeviceCreator = new LogicalDeviceCreator();
            flowInterfaces = logicalDeviceCreator.createFlowInterface(deviceInterfaces, flowInterfaceBitRate,
                    flowInterfaceBitRateUom, terminationType, technology, terminatesPacketRider);

            // assign a default configuration to each flow interface
            for (FlowInterface flowInterface : flowInterfaces) {
                configurableResource = flowInterface;
                InventoryConfigurationSpec configSpec = getFlowInterfaceConfigurationSpec(flowInterface);
                if (configSpec != null) {
                    InventoryConfigurationVersion configuration = makeConfigurationVersion(configurableResource);
                    configuration.setEffDate(Utils.getCurrentDate());
                    createConfigurationVersion(configurableResource, configuration, configSpec);
                    configurableResource.getConfigurations();
                    // reset primary and secondary BI
                    UserEnvironmentFactory.setBusinessInteraction(primaryBi);
                    UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
                } else {
                    log.validationException("logicaldevice.configurationRequired", new IllegalStateException(),
                            flowInterface.getDisplayInfo());
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return flowInterfaces;

    }

    /**
     * Get the inventory configuration specification for the flow interface.
     * @param flowInterface
     * @return the inventory configuration specification.
     */
    @Override
    public InventoryConfigurationSpec getFlowInterfaceConfigurationSpec(FlowInterface flowInterface) throws ValidationException {

        // Same rule as getNewNetworkConfigurationSpec: the first specification returned for the
        // flow interface's specification, or null when there is none.
        ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
        List<InventoryConfigurationSpec> specs = configurationManager.getConfigSpecTypeConfig(flowInterface
                .getSpecification(), true);
        if (specs != null && specs.size() > 0) {
            return specs.iterator().next();
        }
        return null;
    }

    /**
     * Creates and assigns the flow interfaces without a specific network configuration item.
     *
     * @param network                 Network  of FlowInterfaces
     * @param deviceInterfaces        List of device interfaces that parent flow interfaces
     * @param flowInterfaceBitRate    bit rate of the flow interfaces
     * @param flowInterfaceBitRateUom bit rate uom of the flow interface
     * @param terminationType         termination type of the flow interfaces
     * @param technology              Technology of the FlowInterface
     * @return List of created FlowInterfaces. Throw Exceptions if any issues
     */
    @Override
    public List<FlowInterface> createAndAssignNetworkFlowInterface(Network network, List<DeviceInterface> deviceInterfaces,
                                                                   BigDecimal flowInterfaceBitRate, UnitOfMeasure flowInterfaceBitRateUom,
                                                                   TerminationType terminationType,
                                                                   Technology technology) throws ValidationException {
        // Delegates with a null configuration item, so the created interfaces are drawn as network
        // nodes and assigned through addFlowInterfaceNodes rather than to a chosen item.
        return createAndAssignNetworkFlowInterface(network, deviceInterfaces, flowInterfaceBitRate,
                                                   flowInterfaceBitRateUom, terminationType,
                                                   technology, null);
    }

    /**
     * First calls createFlowInterface() to create the flow interface (logical device)
     * based on paramters. Then assigns the first flow interface to the given configuration item, or adds
     * flow interface nodes to the network when no item is given, and auto-creates cross connects if no
     * errors were reported.
     *
     * @param network                 Network  of FlowInterfaces
     * @param deviceInterfaces        List of device interfaces that parent flow interfaces
     * @param flowInterfaceBitRate    bit rate of the flow interfaces
     * @param flowInterfaceBitRateUom bit rate uom of the flow interface
     * @param terminationType         termination type of the flow interfaces
     * @param technology              Technology of the FlowInterface
     * @param configurationItem       network configuration item to assign to, or null
     * @return List of created FlowInterfaces. Throw Exceptions if any issues
     */
    @Override
    public List<FlowInterface> createAndAssignNetworkFlowInterface(Network network, List<DeviceInterface> deviceInterfaces,
                BigDecimal flowInterfaceBitRate, UnitOfMeasure flowInterfaceBitRateUom, TerminationType terminationType,
                Technology technology, NetworkConfigurationItem configurationItem) throws ValidationException {

        // Creates the flow interfaces, re-obtains the network through connect(), then places them.
        // When a configuration item is given, only the first created interface is assigned to it
        // and drawn as a node, so creation is expected to yield at least one interface; the others
        // are not placed by that branch, though all of them reach the cross-connect step. Without
        // an item every interface gets a node and an item through addFlowInterfaceNodes.
        List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();

        try {

            // create logical device
            flowInterfaces = createFlowInterface(deviceInterfaces, flowInterfaceBitRate, flowInterfaceBitRateUom,
                                                    terminationType, technology, false);

            //attach the device interfaces to a node and update the network
            network = (Network) network.connect();

            // If the configurationItem is not null, than it is an specific network asset configuration item.
            // We need to assign the selected flow interface to it.
            if (configurationItem != null) {
                createAndAssignFlowInterface(network, flowInterfaces.get(0), configurationItem);
            } else {
                addFlowInterfaceNodes(network, flowInterfaces);
            }

            // Cross connects are attempted only when no feedback error has been reported in the
            // request so far, including errors from before this call.
            if (!FeedbackProviderImpl.hasErrors()) {
                autoCreateFlowInterfaceCrossConnect(network, flowInterfaces);
            }
        } finally {
            // The policy check runs even when creation or placement throws.
            RequestPolicyHelper.checkPolicy();
        }
        return flowInterfaces;

    }

    /* ===========================================
     * Connectivity Helper Functions
     * ===========================================
     */
    /**
     * Adds the connectivities to the network and builds their configuration references.
     *
     * @param network     Network associated
     * @param connectivities connectivities associated
     * @throws ValidationException
     */
    @Override
    public List<NetworkNode> addConnectivityNodesAndEdges(final Network network,
            final List<Pipe> connectivities, final List<NetworkEdge> networkEdges) throws ValidationException {
        // Same as the four-argument form with configuration references built.
        return addConnectivityNodesAndEdges(network, connectivities, networkEdges, true);
    }

    /**
     * Flow of processing in this method
     * Reject TDM facilities and packet connectivities that already have an edge in the network
     * Link federated connectivities to their source
     * For each connectivity, find the device interface terminating the A end and the Z end
     * If no flow interface node supports an end, create a flow interface for it
     * Find the A Node and the Z Node
     * Create an Edge and associate A Node and Z Node and the Connectivity
     * Store the Edge created in a list.
     * @param network     Network associated
     * @param connectivities connectivities associated
     * @param buildConfiguration indicates if icc configuration should be automatically built or not.
     * @throws ValidationException
     */
    @Override
    public List<NetworkNode> addConnectivityNodesAndEdges(final Network network, final List<Pipe> connectivities,
            final List<NetworkEdge> networkEdges, boolean buildConfiguration) throws ValidationException {
            // Returns the A node and Z node of each connectivity processed, in that order, so a
            // node shared by two connectivities appears more than once. A null or empty
            // connectivity list returns an empty list with nothing done. When an end lookup
            // reports an error the method returns null at once; edges created for earlier
            // connectivities in the list remain.
            PipeTerminationPoint endPoint;
            Persistent relatedEntityA;
            Persistent relatedEntityZ;
            NetworkNode networkNodeA;
            NetworkNode networkNodeZ;
            Collection<NetworkNode> nodes;
            DeviceInterface deviceInterface;
            NetworkEdge newEdge;
            List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
            HashMap<Persistent, NetworkEdge> existingEdges = null;

            if (connectivities == null || connectivities.size() == 0) {
                return networkNodes;
            } else {
                existingEdges = this.getEdgeRelatedEntities(network);
                // A TDM facility or packet connectivity may not already have an edge in the network
                for (Pipe connectivity : connectivities) {
                    // Only TDM facilities and packet connectivities are rejected when they already
                    // have an edge in this network; other pipe types pass this check.
                    if (existingEdges.containsKey(connectivity)) {
                        if (connectivity instanceof TDMFacility || connectivity instanceof PacketConnectivity) {
                            log.validationException("network.connectivityAlreadyAssociated",
                                    new IllegalStateException());
                        }
                    }
                }
                // Link any federated connectivities to their source
                List<Pipe> updatedConns = addFederatedConnectivity(connectivities);
                // Federation results are checked as a whole: any feedback error in the request
                // makes this report connectivityFederationError.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationException("network.connectivityFederationError",
                            new IllegalStateException());
                }

                // A service connectivity may be drawn only in a service network; the edges are
                // built from updatedConns, which includes the federated entries.
                for (final Pipe connectivity : updatedConns) {
                    // validate all connectivities are service connectivities for a service network
                    if (connectivity instanceof ServiceConnectivity && !(network instanceof ServiceNetwork)) {
                        log.validationException("network.noServiceConnectivity",
                                new IllegalStateException(),
                                connectivity.getDisplayInfo());
                    }
                    endPoint = ConnectivityUtils.getAEndPoint(connectivity);
                    // The A end resolves to a device interface being unassigned, assigned or
                    // pending assignment; a null result is reported as deviceInterfaceRequired.
                    relatedEntityA = getTerminatedInterface(endPoint);

                    if (relatedEntityA == null) {
                        log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                                connectivity.getDisplayInfo());
                    }
                    // When the A-end device interface already has a flow interface node in this
                    // network, that node is used; otherwise createEndPointEntity creates a flow
                    // interface under it, which also adds its node, and relatedEntityA then holds
                    // the new flow interface so the node scan below can find it.
                    networkNodeA = findSupportingFlowInterfaceNode(network, (DeviceInterface) relatedEntityA);
                    if (networkNodeA == null) {
                        // No flow interface node supports the A End yet
                        relatedEntityA = createEndPointEntity(endPoint, network);
                    }
                    // If no assignment for the source END-POINT wasn't found an error is reported in the above calls
                    // So if there is an error reported, flow will be interrupted
                    if (FeedbackProviderImpl.hasErrors()) {
                        return null;
                    }
                    // Repeat lookup for Z end
                    endPoint = ConnectivityUtils.getZEndPoint(connectivity);
                    // 'relatedEntityZ' is Teminated Interface or FlowInterface
                    relatedEntityZ = getTerminatedInterface(endPoint);
                    if (relatedEntityZ == null) {
                        log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                                connectivity.getDisplayInfo());
                    }
                    networkNodeZ = findSupportingFlowInterfaceNode(network, (DeviceInterface) relatedEntityZ);
                    if (networkNodeZ == null) {
                        // No flow interface node supports the Z End yet
                        relatedEntityZ = createEndPointEntity(endPoint, network);
                    }

                    // If no assignment for the source END-POINT wasn't found an error is reported in the above calls
                    // So if there is an error reported, flow will be interrupted
                    if (FeedbackProviderImpl.hasErrors()) {
                        return null;
                    }

                    // Fills whichever end node is still missing by scanning the network's nodes
                    // for a linked device interface equal to the end entity; the scan stops once
                    // both are set. An end found by findSupportingFlowInterfaceNode is never
                    // overwritten.
                    nodes = network.getNetworkNodes();
                    for (final NetworkNode node :  nodes) {
                        if (networkNodeA != null && networkNodeZ != null) {
                            break;
                        }
                        final List<NetNodeDeviceInterfaceRel> deviceInterfaceRels = node.getDeviceInterface();
                        for (final NetNodeDeviceInterfaceRel deviceInterfaceRel : deviceInterfaceRels) {
                            deviceInterface = deviceInterfaceRel.getDeviceInterface();
                            if (deviceInterface.equals(relatedEntityA) && networkNodeA == null) {
                                networkNodeA = node;
                            }
                            if (deviceInterface.equals(relatedEntityZ) && networkNodeZ == null) {
                                networkNodeZ = node;
                            }
                        }
                        if (networkNodeA != null && networkNodeZ != null) {
                            break;
                        }
                    }
                    // Connect this to the network and create edge
                    final HashMap<Pipe, List> newEdges = new HashMap<Pipe, List>();
                    // Each connectivity gets a one-entry map from itself to its [A, Z] node list,
                    // which createConnectivityEdge turns into one edge; that edge is also added to
                    // the caller's networkEdges list.
                    final List<NetworkNode> endPoints = new ArrayList<NetworkNode>(2);
                    endPoints.add(networkNodeA);
                    endPoints.add(networkNodeZ);
                    newEdges.put(connectivity, endPoints);
                    newEdge = this.createConnectivityEdge(network, newEdges);
                    networkEdges.add(newEdge);
                    networkNodes.add(networkNodeA);
                    networkNodes.add(networkNodeZ);
                }

                // References are made once for the whole updated list after all edges exist; with
                // false the caller builds the configuration itself.
                if (buildConfiguration) {
                    // Add each connectivity to the configuration version
                    makeConnectivityReference(network, updatedConns);
                }
            }
            return networkNodes;
    }

    /**
     * Prefers a device interface whose termination on the end point is PENDING_UNASSIGN, then one
     * that is ASSIGNED or PENDING_ASSIGN; in each case the first in the list is taken, and null is
     * returned when neither search finds one.
     */
    private DeviceInterface getTerminatedInterface(PipeTerminationPoint endPoint) throws ValidationException {
        //need to connect before using endpoint
        endPoint = (PipeTerminationPoint) endPoint.connect();
        DeviceInterface di = null;
        final List<DeviceInterface> dis = ConnectivityUtils.getTerminatedToDeviceInterfaces(endPoint,
                AssignmentState.PENDING_UNASSIGN);
        if (null != dis && !dis.isEmpty()) {
            di = dis.get(0);
        } else {
            final List<DeviceInterface> dis2 = ConnectivityUtils.getTerminatedToDeviceInterfaces(endPoint,
                    AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
            if (null != dis2 && !dis2.isEmpty()) {
                di = dis2.get(0);
            }
        }
        return di;
    }

    /**
     * Finds the node that is running an associated flow interface of the DeviceInterface
     * @param network to look NetworkNode on
     * @param deviceInterface to check
     * @return supporting node, if any
     */
    protected NetworkNode findSupportingFlowInterfaceNode(final Network network,
            final DeviceInterface deviceInterface) {
        // Looks only at nodes of the four flow interface types, and only at the first device
        // interface linked to each; the node matches when that interface's parent interface equals
        // the given device interface. Returns null for a null device interface or when nothing
        // matches; with several matches, set order decides.
        if (deviceInterface == null) {
            return null;
        }
        final Set<NetworkNode> networkNodes = network.getNetworkNodes();
        for (final NetworkNode node : networkNodes) {
            if (node.getNodeType().equals(NodeType.FLOW_INTERFACE)
                    || node.getNodeType().equals(NodeType.FLOW_INTERFACE_ACCESS)
                    || node.getNodeType().equals(NodeType.FLOW_INTERFACE_TRUNK)
                    || node.getNodeType().equals(NodeType.FLOW_INTERFACE_INTERNETWORK)) {
                final List<NetNodeDeviceInterfaceRel> dis = node.getDeviceInterface();
                if (!Utils.isEmpty(dis)) {
                    final NetNodeDeviceInterfaceRel direl = dis.iterator().next();
                    if (direl.getDeviceInterface().getParentInterface().equals(deviceInterface)) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Connectivities are copied into a list of reference-enabled entities and handed to
     * makeConfigurationReference, which rereferences or creates the configuration items.
     */
    private void makeConnectivityReference(final Network network, final List<Pipe> connectivities)
            throws ValidationException {
        if (connectivities == null) {
            log.validationException("network.connectivityIsRequired",
                    new IllegalArgumentException());
        }
        final List<ConfigurationReferenceEnabled> references = new ArrayList<ConfigurationReferenceEnabled>
                (connectivities);
        makeConfigurationReference(network, references);
    }

    /**
     * Returns the flow interface only when no other link follows it. Example: links [FI] give FI;
     * [plain DI, FI] give FI; [FI, anything] give null because a second link is seen after a flow
     * interface was found; [plain DI] gives null.
     */
    private FlowInterface getNetworkNodeDeviceInterface(NetworkNode node) {
        //figure out network node to device interface rel- we require only 1 FlowInterface
        List<NetNodeDeviceInterfaceRel> netNodeDevIntRels = node.getDeviceInterface();
        FlowInterface flowInterface = null;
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

    /**
     * The connectivity is found through the flow interface's parent device interface: only a
     * current assignment to a pipe termination point counts, and the pipe of that termination
     * point is returned cast to Connectivity. Any other kind of assignment, or none, gives null.
     */
    private Connectivity getFlowInterfacePipeAssignment(FlowInterface flowInterface) {
        Pipe pipe = null;
        DeviceInterfaceAssignment assignment = flowInterface.getParentInterface().getCurrentAssignment();
        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
            DeviceInterfaceAssignmentToPipeTerminationPoint pipeAssignment = (DeviceInterfaceAssignmentToPipeTerminationPoint) assignment;
            PipeTerminationPoint pipeTermPoint = pipeAssignment.getPipeTerminationPointConsumer();
            pipe = ConnectivityUtils.getPipe(pipeTermPoint);
        }
        return (Connectivity) pipe;
    }

    /**
     * Same wrapping as makeConnectivityReference, for embedded packet virtual networks.
     */
    private void makeNetworkReference(Network network, List<PacketVirtualNetwork> packetVirtualNetworks)
        throws ValidationException {
        if (packetVirtualNetworks == null) {
            log.validationException("network.pvnIsRequired", new IllegalArgumentException());
        }
        List<ConfigurationReferenceEnabled> references = new ArrayList<ConfigurationReferenceEnabled>(packetVirtualNetworks);

        makeConfigurationReference(network, references);
    }

    /**
     * After the base association, any packet virtual networks among the given networks are
     * referenced from the configuration of the node's own network, but only when buildReference is
     * true.
     */
    @Override
    public void associateNetworkNodeToNetwork(NetworkNode node, Collection<Network> networks,
                                              boolean buildReference) throws ValidationException {
        List<PacketVirtualNetwork> pvns = new ArrayList<PacketVirtualNetwork>();
        super.associateNetworkNodeToNetwork(node, networks);
        for (Network network : networks) {

            if (network instanceof PacketVirtualNetwork) {
                pvns.add((PacketVirtualNetwork) network);
            }
        }
        if (!pvns.isEmpty() && buildReference) {

            makeNetworkReference(node.getNetwork(), pvns);

        }
    }

    /**
     * Assigns or references a flow identifier in the network's in-progress version, then
     * references it from the configurations of the given flow interfaces and of their far-end
     * partners. The item step is skipped when the identifier is already assigned under its parent
     * item or already referenced anywhere in the version. When no configuration specification
     * matches the identifier's specification, the message lists the flow identifier specifications
     * the version's specification supports. fiList is extended in place with the far-end flow
     * interfaces.
     */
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

        // The first top-level item serves only for the presence check just below; once the parent
        // configuration specification is known it is replaced by the item named after that
        // specification.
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
                // Every non-null child assignment under the parent is read as a flow identifier
                // assignment to a packet virtual network.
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

            // Only the first available or newly created item is used. An ASSIGNMENT item gets the
            // identifier assigned; any other item gets a reference and the context is then
            // switched to live. The interactions captured just before the loop are put back after
            // it.
            if (!hasAssignment && !flowIdentifierReferenced) {
                NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration,
                    childConfigSpec);

                // If the no available items were found, then we must automatically create an instance for
                // the assignment of the Resource
                Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
                if (currentItem != null) {
                    items.add(currentItem);
                } else {
                    items = createConfigurationItems(parentConfigItem, childConfigSpec, 1);
                }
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
                        biMgr.switchContext(currentBI, null);
                    }
                    break; //There can be only one!!!
                }
                // roll back to the original values saved in this method
                UserEnvironmentFactory.setBusinessInteraction(primaryBi);
                UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
            }
        }
        // Let's find the on-net FIs at both ends
        List<FlowInterface> zSideFis = new ArrayList<FlowInterface>();
        // For each given flow interface, the far end of the connectivity on its parent interface
        // is found, and the flow interfaces under that far-end device interface which are already
        // assigned in the network's in-progress version are collected. They are appended to fiList
        // after the loop so the list is not changed while being iterated.
        for (FlowInterface flowInterface : fiList) {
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
                aSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(0));
                zSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(1));
                // When the first end point terminates on no device interface, the second end is
                // taken as the far side; otherwise the far side is whichever end is not the flow
                // interface's parent. Example: parent D1 with ends D1 and D2 gives D2; ends D2 and
                // D1 also give D2. A null far side skips this interface.
                if (aSide == null) { //one side off-net for ex- pipe enclosed circuit
                    zSideDi = zSide;
                } else {
                    zSideDi = aSidefi.getParentInterface().equals(aSide) ? zSide : aSide;
                }
                if (zSideDi == null) {
                    continue;
                }
                // collect the other-side flow interfaces already assigned to the network
                NetworkConfigurationVersion nwConfig = getConfiguration(network,
                    BusinessInteractionState.IN_PROGRESS);
                // The in-progress configuration is fetched again for each interface so the list of
                // assigned flow interfaces reflects the assignment made above.
                List<FlowInterface> nwFlowInterfaces = NetworkUtils.getAssignedFlowInterfaces(nwConfig);
                List<DeviceInterface> otherSideChildren = zSideDi.getSubInterfaces();
                for (DeviceInterface di : otherSideChildren) {
                    if (di instanceof FlowInterface && nwFlowInterfaces.contains(di)) {
                        zSideFis.add((FlowInterface) di);
                    }
                }
            }
        }
        if (zSideFis.size() > 0) {
            fiList.addAll(zSideFis);
        }

        // The identifier's specification is marked shareable only for the availability check and
        // then reset to its original flag, so the check runs as if the identifier could be shared
        // and the specification keeps its own setting afterwards. The check is skipped when the
        // identifier was already referenced in the version.
        if (!flowIdentifierReferenced && flowIdentifier != null && flowIdentifier.getSpecification() != null) {
            boolean isShared = flowIdentifier.getSpecification().getConsumableMayBeShared();
            flowIdentifier.getSpecification().setConsumableMayBeShared(true);

            List<FlowIdentifier> fIdList = new ArrayList<FlowIdentifier>();
            fIdList.add(flowIdentifier);
            PersistenceHelper.makeConsumerManager().checkAvailability(fIdList, null, null, null);

            flowIdentifier.getSpecification().setConsumableMayBeShared(isShared);
        }

        // The reference step runs for the given interfaces plus the collected far-end ones; when
        // fiList is empty it falls back to every flow interface of the version.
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
        // Scans the version's configuration items for a flow identifier reference to this
        // identifier, whatever the reference's admin state.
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

    /**
     * Assigns or references a flow identifier in the network's in-progress version, then pushes
     * every flow identifier of that version down into the configurations of the network's flow
     * interfaces. Unlike assignFlowIdentifierToFlowInterface, it does not first check whether the
     * identifier is already assigned or referenced in the version. The interactions captured
     * before the item step are restored before the push-down.
     */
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
                    // The four-argument assignResource form is used here, with the two trailing
                    // arguments null.
                    assignResource(item, flowIdentifier, null, null);
                } else {
                    referenceEntityOnly(item, flowIdentifier);
                    BusinessInteraction currentBI = null;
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
     * Joins specification names with ", " in iteration order. Example: A, B, C give "A, B, C"; a
     * single specification gives its name alone; null or empty gives "".
     */
    private String generateCSVListFromSpecs(Collection<Specification> specifications) {
        String supportedSpecs = "";

        int index = 1;
        if (!Utils.isEmpty(specifications)) {
            for (Specification specification : specifications) {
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
        // Creates an empty "Flow Identifier" item in the given network version, switching context
        // to the version when it is not already the current interaction (compared by reference).
        // The item is made by the configuration manager for the class of the version's first
        // top-level item, created once so it has an entity id, then given that id as its item id,
        // tied to the version, given the parent item's configuration specification, marked as an
        // ADD item of ITEM type, and passed to createEntity again after those fields are set. The
        // policy check runs in the finally block.
        try {
            ncv = connect(ncv);

            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

            BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

            if (currentBI != ncv) {
                biMgr.switchContext(ncv, null);
            }

            parentConfigItem = connect(parentConfigItem);

            NetworkConfigurationItem topItem = ncv.getConfigItems().get(0);

            BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(topItem.getClass());

            Configurable configurableEntity = ncv.getConfigurable();

            NetworkConfigurationItem item = (NetworkConfigurationItem) configManager.makeConfigurationItem(configurableEntity);

            item = createEntity(item);
            item.setConfigItemId(item.getEntityId());
            item.setConfiguration(ncv);
            item.setBusinessInteraction(ncv);
            item.setConfigSpec(parentConfigItem.getConfigSpec());
            item.setAction(BusinessInteractionItemAction.ADD);
            item.setConfigType(ConfigurationType.ITEM);
            item.setName("Flow Identifier");
            item.setLabel("Flow Identifier");
            createEntity(item);
            return item;

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Collects the identifiers behind both assignment items and reference items of the version,
     * assignment items first, each group in the order getConfigurationReferences returns it. A
     * null version is reported before the search.
     */
    private List<FlowIdentifier> findFlowIdentifiers(NetworkConfigurationVersion ncv) throws ValidationException {
        List<FlowIdentifier> flowIdentifierList = new ArrayList<FlowIdentifier>();

        if (ncv == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }

        List<NetworkConfigurationItem> ncvFlowIdentifierItems = findFlowIdentifierItems(ncv,
            FlowIdentifierAssignmentToPacketVirtualNetwork.class, FlowIdentifierConfigurationReference.class);
        if (!Utils.isEmpty(ncvFlowIdentifierItems)) {
            for (NetworkConfigurationItem item : ncvFlowIdentifierItems) {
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

    /**
     * Runs one search per class and concatenates the results in argument order; classes with no
     * items add nothing.
     */
    @Override
    public List<NetworkConfigurationItem> findFlowIdentifierItems(NetworkConfigurationVersion ncv,
                                                                  Class... entityClass) throws ValidationException {
        List<NetworkConfigurationItem> returnList = new ArrayList<NetworkConfigurationItem>();
        for (Class clazz : entityClass) {
            List<NetworkConfigurationItem> references = getConfigurationReferences(ncv, clazz);
            if (!Utils.isEmpty(references)) {
                returnList.addAll(references);
            }
        }
        return returnList;

    }

    /**
     * Lists the flow interfaces assigned to the version through device interface assignments to a
     * packet virtual network; assigned device interfaces that are not flow interfaces are skipped.
     */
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
    
    /**
     * Finds the business interaction items of the version whose referred class is entityClass (any
     * class when null), reverses the result order, keeps only network configuration items and,
     * when adminState is given, only those whose reference exists and is in that state. A null
     * version gives an empty list.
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
        // The reversal means callers see the items in the opposite of the order the search
        // returned them.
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
                        ConfigurationReference reference = ncvItem.getReference();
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
     * References a flow identifier from the in-progress configuration of each flow interface. With
     * no interfaces given, all flow interfaces assigned to the version are used; if there are
     * still none, nothing happens. A missing in-progress interface version is created, and the
     * parent item for identifiers is found by name or created. An interface is skipped when its
     * parent allows only one identifier and the first child already holds one, or when this
     * identifier is already referenced there. The interactions captured on entry are restored at
     * the end, but not on the early return after an error.
     */
    @Override
    public void referenceFlowIdentifierToFlowInterfaceConfiguration(NetworkConfigurationVersion ncv, FlowIdentifier flowIdentifier, List<FlowInterface> flowInterfaces) throws ValidationException {
     
        if(Utils.isEmpty(flowInterfaces)){
            flowInterfaces = findFlowInterfaces(ncv);
        }
        if(Utils.isEmpty(flowInterfaces))
            return;
        PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction primaryBi = (BusinessInteraction)oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteraction secondaryBi = (BusinessInteraction)oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory.getSecondaryBusinessInteraction();
        FlowIdentifierSpecification flowIdentifierSpec = flowIdentifier.getSpecification();
        for (FlowInterface flowInterface : flowInterfaces) {
            DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface, BusinessInteractionState.IN_PROGRESS);
            if(dcv == null)
                dcv = createFlowInterfaceConfiguration(flowInterface);
            
            // An interface with no configuration specification cannot get a version and is
            // skipped.
            if(dcv == null)
                continue;
            InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifierSpec, dcv.getConfigSpec());
            if(childConfigSpec != null){
                InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
                DeviceInterfaceConfigurationItem parentItem = getIdentifierParentConfigItem(dcv, parentConfigSpec.getName());
                if (parentItem == null) {
                    Collection parentItems = createConfigurationItems(dcv.getConfigItemTypeConfig(), parentConfigSpec, 1);
                    // The iterator is taken only when creation returned a collection, and its
                    // first item becomes the parent.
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
                // When the parent's specification allows at most one identifier and its first
                // child already points at an entity, this interface is left as it is.
                boolean isMaxOnlyOne = isMaxCountOnlyOne(parentItem);
                if (isMaxOnlyOne && !Utils.isEmpty(childItems) && childItems.get(0).getToEntity() != null) {
                    continue;
                }

                // Check if this identifier is already on the config item
                boolean alreadyReferenced = false;
                // A child already referencing this same identifier makes the interface a no-op, so
                // calling twice does not add a second reference.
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
                        DeviceInterfaceConfigurationItem currentItem = findAvailableDeviceInterfaceConfigurationItem(dcv, configSpec);
                        Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
                        if(currentItem != null)
                            items.add(currentItem);
                        else{
                            items = createConfigurationItems(parentItem, configSpec, 1);
                        }
                        
                        // Any feedback error in the request, or a null item collection, ends the
                        // whole method here, leaving later interfaces untouched.
                        if(!FeedbackProviderImpl.hasErrors() && items != null){
                            for(InventoryConfigurationItem item :items){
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
     * Each identifier of the version is pushed with a null interface list, so every call looks up
     * all flow interfaces assigned to the version again.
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
     * Only direct children of the version's type-config item are searched, by exact name; null
     * when none matches.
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
     * Finds items in the version that point at nothing (no target class and a target ref of 0),
     * then returns the first whose configuration specification equals the requested one, or null.
     * The finder is closed in the finally block.
     */
    public DeviceInterfaceConfigurationItem findAvailableDeviceInterfaceConfigurationItem(DeviceInterfaceConfigurationVersion dcv, InventoryConfigurationSpec configurationSpec) throws ValidationException{
        Finder f = PersistenceHelper.makeFinder();
        try{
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
     * True only when the parent item's specification has a related child configuration
     * specification named "Flow Identifier" with a parent-to-child maximum of 1. A null parent, no
     * related specifications, or any other maximum gives false; null relations are skipped.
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
     * For each item that assigns a device interface to a packet virtual network, every network
     * node linked to that interface is collected, not only the nodes of one network, and all of
     * them are deleted together at the end. Items with other assignments are ignored.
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
                // The interface is reconnected before its node links are read.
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
        
        // For each item, the flow identifiers it assigns (with the network taken from the
        // assignment's consumer) or the one it references (with the network taken from the
        // reference, when that is a packet virtual network) are removed from the flow interface
        // configurations of that network. Items with neither, or with no such network, are
        // skipped.
        for (InventoryConfigurationItem item : invConfigurationItems) {
            Persistent assignment = item.getAssignment();
            Persistent reference = item.getReference();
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
     // For each flow interface assigned in the network's in-progress version, the interface's
     // in-progress version (created when missing) is searched for references to any of the given
     // identifiers that are not already PENDING_UNREFERENCE, and those items are dereferenced
     // through the base manager. Interfaces whose version cannot be created are skipped.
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
                        // References already pending unreference are left out so they are not
                        // dereferenced a second time.
                        if(persistent != null && persistent instanceof FlowIdentifierConfigurationReference 
                                && !ConfigurationReferenceState.PENDING_UNREFERENCE.equals(((FlowIdentifierConfigurationReference)persistent).getAdminState())){
                            FlowIdentifier referenceFlowIdentifier = ((FlowIdentifierConfigurationReference)persistent).getReferencedFlowIdentifier();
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
     * Keeps only the flow identifiers among the resources in the item's assignment map; other
     * consumable resources are ignored.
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
     * Creates a version effective from now for the flow interface, calling the two-argument
     * createConfigurationVersion without the specification; returns null when the interface has no
     * configuration specification. The cast requires the device interface to be a flow interface.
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
        // Looks up the service the network is assigned to, finds its member services assigned in
        // PENDING_ASSIGN state, and builds one termination for each member whose assigned service
        // connectivity yields a service location and an access flow interface. All terminations
        // are added in one bulk call, and true is returned when that call reports new nodes or new
        // edges.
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
        assignmentSearchCritieria.setAssignmentState(AssignmentState.PENDING_ASSIGN);
        Collection<Assignment> memberServiceAssignments = assignmentManager.findAssignment(assignmentSearchCritieria);

        Collection<Service> memberServices = new ArrayList<Service>();
        for (Assignment memberAssignment : memberServiceAssignments) {
            ServiceAssignmentToService member = (ServiceAssignmentToService) memberAssignment;
            Service memberService = member.getService();
            memberServices.add(memberService);
        }
        // This list is to save the terminations and add nodes and edges at end as bulk operation
        List<ServiceConnectivityTermination> serviceConnectivities = new ArrayList<ServiceConnectivityTermination>();
        for (Service memberService : memberServices) {
            // Each member's service connectivity is found by VirtualNetworkValidator; members
            // without a termination are dropped.
            ServiceConnectivity serviceConnectivity = VirtualNetworkValidator.findAssignedServiceConnectivity(memberService);
            ServiceConnectivityTermination termination = processImportServiceConnectivity(memberService, serviceConnectivity);
             if(termination != null)
                serviceConnectivities.add(termination);
        }
         List<NetworkEdge> newEdges = new ArrayList<NetworkEdge>();
        List<NetworkNode> newNodes = addServiceConnectivityNodesAndEdges(network, serviceConnectivities, newEdges);
        
        boolean isNodeOrEdgeAdded = false;
        if(newNodes.size() >0 || newEdges.size() >0)
            isNodeOrEdgeAdded = true;
        return isNodeOrEdgeAdded;
    }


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
		// The primary and secondary interactions are captured before anything else so the
		// temporary swap below can be undone. A null or empty termination list returns an empty
		// list with nothing changed.
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
		if (terminations == null || terminations.size() == 0) {
			return networkNodes;
		}

		HashMap<Persistent, NetworkNode> newNodes = new HashMap<Persistent, NetworkNode>();
		HashMap<Persistent, NetworkNode> existingNodes = null;
		HashMap<Persistent, NetworkEdge> existingEdges = null;

		// Get existing nodes and edges
		existingNodes = getNodeRelatedEntities(network, false);
		// Nodes for the distinct packet virtual networks and service locations are added first;
		// the node and edge maps are then read again so the new nodes are found below.
		List<PacketVirtualNetwork> pvns = getPacketVirtualNetworks(terminations);
		List<PropertyLocation> serviceLocations = getServiceLocations(terminations);
		List<PacketVirtualNetwork> newNetworks = addEmbeddedNetworkNodes(network, existingNodes, pvns);
		List<PropertyLocation> newLocations = addServiceLocationNodes(network, existingNodes, serviceLocations);
		existingNodes = getNodeRelatedEntities(network, false);
		existingEdges = getEdgeRelatedEntities(network);

		List<Pipe> connectivities = new ArrayList<Pipe>();
		for (ServiceConnectivityTermination termination : terminations) {
			
			//skip termination if connectivity is already added as edge
			ServiceConnectivity connectivity = termination.getConnectivity();
			// A connectivity that is already an edge, including one added earlier in this loop, is
			// skipped; each new edge is put into existingEdges for that reason.
			if (existingEdges.containsKey(connectivity)) {
				continue;
			}

			// get existing network nodes from termination. networkNodeA is the node associated with
			// the property location, networkNodeZ is the node associated with the flow interface
			// of the channelized device
			Persistent relatedEntityA = termination.getServiceLocation();
			// Node A comes from the service location and node Z from the access flow interface,
			// both looked up in this network first.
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
			// When the access flow interface is not drawn in this network, its nodes in any
			// network are searched and the one whose network equals the termination's packet
			// virtual network is used.
			if (networkNodeZ == null) {
				DeviceInterface flowInterface = (DeviceInterface) relatedEntityZ;
				NetworkRetriever retriever = new NetworkRetriever();
				PacketVirtualNetwork pvn = termination.getPacketVirtualNetwork();
				
				//Search for NetworkNode in primary business interaction
				List<NetworkNode> nodes = retriever.getAssociatedNetworkNodesForADeviceInterface(flowInterface);
				if(Utils.isEmpty(nodes)){
					//Search in SBI - in case the BI is a ServiceConfigurationVersion
					if (secondaryBi != null && primaryBi instanceof ServiceConfigurationVersion) {
						// When the first search finds nothing and the primary interaction is a
						// service configuration version with a secondary present, the primary
						// becomes the secondary and the context switches to the old secondary for
						// a second search. Both are then set back to the captured values, which
						// also happens when no swap was made.
						UserEnvironmentFactory.setSecondaryBusinessInteraction(primaryBi);
						biMgr.switchContext(secondaryBi, null);
					}
					nodes = retriever.getAssociatedNetworkNodesForADeviceInterface(flowInterface);
					//Revert the SBI and BI
					UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
					biMgr.switchContext(primaryBi, null);
				}
				nodesLoop:
				for (NetworkNode node : nodes) {
					if (node.getNetwork().equals(pvn)) {
						networkNodeZ = node;
						break nodesLoop;
					}
				}
			}
			
			// A termination missing either end node gets no edge, and its connectivity is not
			// referenced.
			if (networkNodeA == null || networkNodeZ == null) {
				continue;
			}

			// create channelized edge
			HashMap<Pipe, List> newEdges = new HashMap<Pipe, List>();
			List<NetworkNode> endPoints = new ArrayList<NetworkNode>(2);
			endPoints.add(networkNodeA);
			endPoints.add(networkNodeZ);
			newEdges.put(connectivity, endPoints);
			// One edge per connectivity, from the service location node to the flow interface
			// node; it is also added to the caller's newNetworkEdges list.
			NetworkEdge newEdge = createConnectivityEdge(network, newEdges);
			existingEdges.put(connectivity, newEdge);
			newNetworkEdges.add(newEdge);
			connectivities.add(connectivity);
		}


		// create configuration references
		List<ConfigurationReferenceEnabled> references = new ArrayList<ConfigurationReferenceEnabled>();
		// References are made in one call for the newly added service locations, then the newly
		// added packet virtual networks, then the connectivities that got an edge.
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
		// Returns only the packet virtual networks that got a new node in this call. One already
		// in existingNodes, or already added earlier in the same call, is not added or returned
		// again, so duplicates in the input are harmless. A new node is linked back to its
		// network, and the transaction is flushed after each entry so the next node creation sees
		// it.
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
		// Same rule as addEmbeddedNetworkNodes for service locations: only locations that got a
		// new node here are linked and returned, and a location repeated in the input gets one
		// node.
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
		// Keeps the first occurrence of each packet virtual network by equals, in termination
		// order; a null network is kept once if present. Example: terminations on P1, P2, P1 give
		// [P1, P2].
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
		// Same as getPacketVirtualNetworks, for service locations.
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
		// Runs a native SQL query for the specification that is the parent, through a
		// CONFIG_SPEC_TO_CONFIG_SPEC relation, of the given configuration specification. Only the
		// first row is used; it is loaded again by oid through a second finder, which is closed
		// straight after, and that instance is returned. Null is returned when no row matches; the
		// first finder is closed in the finally block.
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
				Finder specFinder = PersistenceHelper.makeFinder();
				try {
					parentConfigSpec = specFinder.get(InventoryConfigurationSpec.class, spec.getOid());
				} finally {
					specFinder.close();
				}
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


	/**
	 * Adds a configuration reference in the network's in-progress version for each entity. An
	 * entity whose pipe reference is PENDING_UNREFERENCE in this version is rereferenced on its
	 * existing item instead of getting a new one. Otherwise its configuration specification under
	 * the version's specification is resolved, the parent item is found by the parent
	 * specification's name, and a free item of that specification is reused or one is created;
	 * only REFERENCE items get the reference. Entities with no matching specification are skipped
	 * without a message. The interaction current on entry is restored in the finally block, also
	 * on the early return for null entities.
	 */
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
			// Example: a connectivity C taken out earlier in this version has its item pending
			// unreference; passing C again rereferences that item, so the version still holds one
			// item for C.
			List<NetworkConfigurationItem> pipePendingUnReferences =
					getConfigurationReferences(configuration, 
																 PipeConfigurationReference.class, 
																 ConfigurationReferenceState.PENDING_UNREFERENCE);
			for (NetworkConfigurationItem item : pipePendingUnReferences) {
				ConfigurationReference reference = item.getReference();
				unReferencedEntities.put(reference.getReferenced(), item);
			}
			List<NetworkConfigurationItem> itemsToRereference = new ArrayList<NetworkConfigurationItem>();
			PersistenceHelper.makeBusinessInteractionManager();
			//For each entity create a new configuration item and reference it.
			for (ConfigurationReferenceEnabled entity : entities) {
				NetworkConfigurationItem itemToRereference = unReferencedEntities.get(entity);
				// Rereferenced items are gathered and handled in one base-manager call after the
				// loop.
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
								// The captured interaction, when there is one, is made current
								// again right before each reference.
								if(currentBI != null){
									biManager.switchContext(currentBI, null);
								}
								referenceEntityOnly(item, entity);
							}
						}
					}
				}
			}
			
			if (!itemsToRereference.isEmpty()) {
				super.rereferenceInventoryConfigurationItems(itemsToRereference);
			}

		} finally {
			biManager.switchContext(currentBI,  null);
		}
	}
	
	
	/** This method deletes the given entities which are associated with pipe-based or packet-based networks
	 * @param ntwkNodes
	 * @throws ValidationException
	 */
	@Override
	public void deleteVirtualNetworkNodes(Collection<NetworkNode> ntwkNodes) throws ValidationException {
		// Sorts nodes by a substring match on the node type value, checked in this order: flow
		// interface types, then property location, then network, then everything else, so any type
		// whose value contains the FLOW_INTERFACE value lands in the first group. Flow interface
		// nodes are deleted with or without their configuration items depending on
		// isSkipConfigurationItems; location and network nodes go through deleteReferences; the
		// rest are deleted directly.
		List<NetworkNode> flowInterfaces = new ArrayList<NetworkNode>();
		List<NetworkNode> references = new ArrayList<NetworkNode>();
		List<NetworkNode> standardNodes = new ArrayList<NetworkNode>();
		for (NetworkNode node : ntwkNodes){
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
	
	

	/**
	 * Handles location and embedded-network nodes of packet virtual networks and service networks;
	 * nodes of other networks are ignored. For each, the network's in-progress version is made
	 * current and its items referring to the node's embedded networks and locations are gathered.
	 * All gathered items are dereferenced together after the loop, and those whose reference was
	 * PENDING_REFERENCE are then also deleted. A node with no such items is deleted directly. The
	 * interaction current on entry is restored in the finally block.
	 */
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
				if ((network instanceof PacketVirtualNetwork) || (network instanceof ServiceNetwork)){
					// A virtual network with no in-progress version is reported as
					// invalidStateForDelete.
					NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);
					if (configuration == null) {
						log.validationException("network.invalidStateForDelete", new IllegalStateException(), network.getName());
					}

					// switch context to current config of the pipe-based network
					manager.switchContext(configuration, null);
					List<NetworkConfigurationItem> newItems = findNetworkRefConfigurationItems(node, configuration, network);
					List<NetworkConfigurationItem> nodeItems = new ArrayList<NetworkConfigurationItem>(newItems);
					List<NetworkConfigurationItem> newLocationItems = findLocationRefConfigurationItems(node, configuration, network);
					nodeItems.addAll(newLocationItems);
					itemsToRemove.addAll(nodeItems);
					
					for (NetworkConfigurationItem item : nodeItems) {
						ConfigurationReference ref = item.getReference();
						// Items whose reference is still PENDING_REFERENCE are both dereferenced
						// and deleted; other items are only dereferenced.
						if (ref.getAdminState()== ConfigurationReferenceState.PENDING_REFERENCE){
							itemsToDelete.add(item);
						}
					}
					// A node with no configuration item behind it is removed from the canvas
					// directly.
					if (nodeItems.isEmpty()){
						nodesToDelete.add(node);
					}
					
				}	
			}
			if (!itemsToRemove.isEmpty()) {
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


	/**
	 * Returns an empty list when toEntityRef is null. Otherwise finds the items of the version
	 * whose referred oid is toEntityRef and whose referred class is the reference class registered
	 * for the interface of the entity's class, so the match is on the reference record, not on the
	 * entity itself.
	 */
	private List<NetworkConfigurationItem> findNetworkConfigurationItems(String toEntityRef, NetworkConfigurationVersion configuration, ConfigurationReferenceEnabled referenceEnabled) {
		List<NetworkConfigurationItem> itemsToRemove = new ArrayList<NetworkConfigurationItem>();
		BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteractionItemSearchCriteria criteria = manager.makeBusinessInteractionItemSearchCriteria();
		TypeRegistry tr = PersistenceHelper.getTypeRegistry();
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
			Class entityClass = tr.interfaceFor(referenceEnabled.getClass());
			ReferenceData rd = ((ReferenceData)tr.getReferenceMap().get(entityClass));
			referredClass.setValue(rd.getReferenceClass());
			referredClass.setOperator(CriteriaOperator.EQUALS);
			criteria.setReferredClass(referredClass);
			List<BusinessInteractionItem> items = manager.findBusinessInteractionItem(criteria);
			if (items != null ) {
				for (BusinessInteractionItem item : items){
					itemsToRemove.add((NetworkConfigurationItem) item);
				}
			}
		}
		return itemsToRemove;

	}
	

	/**
	 * For each packet virtual network the node is linked to, the reference whose network equals
	 * the given network supplies the oid used to find the matching items.
	 */
	private List<NetworkConfigurationItem> findNetworkRefConfigurationItems(NetworkNode node, NetworkConfigurationVersion configuration, Network network) throws ValidationException {
		List<NetNodeNetworkRel> networks = node.getNetNodeNetwork();
		List<NetworkConfigurationItem> newItems = new ArrayList<NetworkConfigurationItem>();
		if (networks != null && !networks.isEmpty()) {
			for(NetNodeNetworkRel rel : networks){
				Network pvn = rel.getNetwork();
				if (pvn instanceof PacketVirtualNetwork) {					 
					List<ConfigurationReference> references = (List) getConfigurationReferences(pvn);
					String toEntityRef = null;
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

    //find the configuration items of the node's locations
    //for PVNs - find location ref with a network.
    private List<NetworkConfigurationItem> findLocationRefConfigurationItems(NetworkNode node, NetworkConfigurationVersion configuration, Network network)
            throws ValidationException {
        // For each location on the node, the first property-location reference whose network
        // equals the given network and that is not PENDING_UNREFERENCE supplies the oid used to
        // find its items; a location with no such reference passes a null oid, which yields no
        // items.
        Set<PlaceNetworkNodeRel> places = node.getPlace();
        List<NetworkConfigurationItem> newItems = new ArrayList<NetworkConfigurationItem>();
        if (places != null && !places.isEmpty()) {
            for (PlaceNetworkNodeRel rel : places) {
                PropertyLocation location = rel.getPropertyLocation();
                List<ConfigurationReference> references
                        = (List) getConfigurationReferences(location);
                String toEntityRef = null;
                for (ConfigurationReference reference : references) {
                    if (reference instanceof PropertyLocationConfigurationReference) {
                        if (ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())) {
                            continue;
                        }
                        Network networkReference = ((PropertyLocationConfigurationReference) reference).getNetwork();
                        if (networkReference != null && networkReference.equals(network)) {
                            toEntityRef = reference.getOid();
                            break;
                        }
                    }
                }
                newItems = findNetworkConfigurationItems(toEntityRef, configuration, location);
            }
        }
        return newItems;
    }

    @Override
    public boolean importServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {
        //flush current persistence context
        flushTransaction();

        // Finds the service network in the latest in-progress configuration of the member's parent
        // service and adds the connectivity to it. The transaction is flushed first so the
        // searches see pending changes. When the member is not assigned to a service, no network
        // is looked up and null is passed on.
        ServiceAssignment currentAssignment = memberService.getCurrentAssignment();
        Service parentService = null;
        Network serviceNetwork = null;
        if (currentAssignment instanceof ServiceAssignmentToService) {
            ServiceAssignmentToService serviceAssignment = (ServiceAssignmentToService) currentAssignment;
            parentService = serviceAssignment.getServiceConsumer();
            if (parentService == null) {
                log.validationException("serviceConnectivity.parentServiceNotFound", new IllegalArgumentException(), new Object[]{});
            }
            ServiceConfigurationVersion parentScv = VirtualNetworkValidator.getLatestServiceConfiguration(parentService, BusinessInteractionState.IN_PROGRESS);

            // get service network, if no service network throw exception
            serviceNetwork = ServiceConnectivityUtils.getAssignedServiceNetwork(parentScv);
            if (serviceNetwork == null) {
                log.validationException("serviceConnectivity.serviceNetworkNotFound", new IllegalArgumentException(), new Object[]{serviceConnectivity.getConnectivityIdentifier()});

            }
        }

        return addServiceConnectivityToServiceNetwork(memberService, serviceConnectivity, (ServiceNetwork) serviceNetwork);

    }

    /**
     * Returns false when the member service has no configuration or its latest configuration has
     * no service location. The latest configuration is the last after sorting by
     * ServiceConfigurationVersionComparator; its packet virtual network and first service
     * location, plus the connectivity's ASSIGNED or PENDING_ASSIGN access flow interface, form a
     * single termination. Without an access interface no termination is built and nothing is
     * added. Returns true when nodes or edges were added.
     */
    @Override
    @SuppressWarnings("unused")
    public boolean addServiceConnectivityToServiceNetwork(Service memberService, ServiceConnectivity serviceConnectivity, ServiceNetwork serviceNetwork) throws ValidationException {

        List<ServiceConnectivityTermination> serviceConnectivities = new ArrayList<>();
        if (Utils.isEmpty(memberService.getConfigurations())) {
            return false;
        }
        // get latest service config version for member service
        List<ServiceConfigurationVersion> configurationVersions = memberService.getConfigurations();
        Collections.sort(configurationVersions, new ServiceConfigurationVersionComparator());
        ServiceConfigurationVersion scv = memberService.getConfigurations().get(configurationVersions.size() - 1);

        // get pvn and service location from the member service configuration
        PacketVirtualNetwork pvn = ServiceConnectivityUtils.getPacketVirtualNetwork(scv);
        List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);
        if (locations.size() == 0) {
            return false;
        }
        PropertyLocation serviceLocation = locations.get(0); //TODO we need a way to make sure we get the right one
        FlowInterface accessInterface = ServiceConnectivityUtils.getAccessFlowInterface(serviceConnectivity, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (accessInterface != null) {
            ServiceConnectivityTermination termination = new ServiceConnectivityTermination(serviceConnectivity, serviceLocation, pvn, accessInterface);
            serviceConnectivities.add(termination);
        }
        List<NetworkEdge> newEdges = new ArrayList<>();
        List<NetworkNode> newNodes = addServiceConnectivityNodesAndEdges(serviceNetwork, serviceConnectivities, newEdges);
        if (newNodes.size() > 0 || newEdges.size() > 0) {
            return true;
        }
        return false;

    }

    @SuppressWarnings({"unused"})
    private ServiceConnectivityTermination processImportServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {
        ServiceConnectivityTermination termination = null;
        // Like addServiceConnectivityToServiceNetwork, but takes the member's latest in-progress
        // configuration from VirtualNetworkValidator and returns the termination instead of adding
        // it; null when there is no service location or no access flow interface.
        ServiceConfigurationVersion scv = VirtualNetworkValidator.getLatestServiceConfiguration(memberService, BusinessInteractionState.IN_PROGRESS);
        PacketVirtualNetwork pvn = ServiceConnectivityUtils.getPacketVirtualNetwork(scv);
        List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);
        if (locations.size() == 0) {
            return termination;
        }
        PropertyLocation serviceLocation = locations.get(0); //TODO we need a way to make sure we get the right one
        FlowInterface accessInterface = ServiceConnectivityUtils.getAccessFlowInterface(serviceConnectivity, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (accessInterface != null) {
            termination = new ServiceConnectivityTermination(serviceConnectivity, serviceLocation, pvn, accessInterface);
        }
        return termination;
    }

    @Override
    @SuppressWarnings({"unused"})
    public void unassignServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {

        // Removes a member's service connectivity from the parent service's network: its edges,
        // the access flow interface nodes at their ends with all their edges, the member's service
        // location node when no edge remains on it, and packet virtual network nodes. Returns
        // quietly when the parent service or its service network cannot be found. The transaction
        // is flushed before the lookups and again after the edges are deleted, so the edge counts
        // read afterwards reflect the deletions.
        flushTransaction();
        Service parentService = null;
        Network serviceNetwork = null;
        ServiceAssignment currentAssignment = memberService.getCurrentAssignment();
        if (currentAssignment instanceof ServiceAssignmentToService) {
            ServiceAssignmentToService serviceAssignment = (ServiceAssignmentToService) currentAssignment;
            parentService = serviceAssignment.getServiceConsumer();
            if (parentService == null) {
                return;
            }
            List<ServiceConfigurationVersion> configurations = parentService.getConfigurations();
            Collections.sort(configurations, new ServiceConfigurationVersionComparator());
            // The parent's latest configuration is the last after sorting, whatever its state.
            ServiceConfigurationVersion parentScv = configurations.get(configurations.size() - 1);
            // get service network, if no service network return
            serviceNetwork = ServiceConnectivityUtils.getAssignedServiceNetwork(parentScv);
            if (serviceNetwork == null) {
                return;
            }

        }
        // The edge loop below walks a copy of this set because the set grows with the edges of
        // access nodes while it runs.
        Set<NetworkEdge> edgesToDelete = new HashSet<>();
        List<NetworkNode> nodesToDelete = new ArrayList<>();
        Set<NetEdgePipeRel> edgeRels = serviceConnectivity.getNetworkEdges();

        for (NetEdgePipeRel edgeRel : edgeRels) {
            NetworkEdge edge = edgeRel.getNetworkEdge();

            edgesToDelete.add(edge);
        }

        //includes access flow interface nodes and their edges.....
        for (NetworkEdge networkEdge : new ArrayList<>(edgesToDelete)) {
            Set<NetNodeNetEdgeRel> networkNodes = networkEdge.getNetworkNodes();

            for (NetNodeNetEdgeRel rel : networkNodes) {
                NetworkNode node = rel.getNetworkNode();

                // Only access flow interface nodes are removed along with all their edges; other
                // end nodes stay for the checks further down.
                if (node.getNodeType().equals(NodeType.FLOW_INTERFACE_ACCESS)) {
                    Set<NetNodeNetEdgeRel> nodeEdgeRels = node.getNetworkEdges();

                    for (NetNodeNetEdgeRel nodeEdgeRel : nodeEdgeRels) {
                        edgesToDelete.add(nodeEdgeRel.getNetworkEdge());
                    }

                    nodesToDelete.add(node);
                }
            }
        }
        deleteNetworkEdges(edgesToDelete);
        flushTransaction();
        //remove any nodes that are no longer related to any edges including access fi nodes
        List<ServiceConfigurationVersion> versions = memberService.getConfigurations();
        if (Utils.isEmpty(versions)) {
            return;
        }
        Collections.sort(versions, new ServiceConfigurationVersionComparator());
        ServiceConfigurationVersion scv = versions.get(versions.size() - 1);
        List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);

        PropertyLocation serviceLocation = null;
        if (locations.size() > 0) {
            serviceLocation = locations.get(0);
        }
        // Only the first service location of the member's latest configuration is considered, and
        // its node in this service network is queued only when no edge is left on it.
        if (serviceLocation != null) {
            Set<PlaceNetworkNodeRel> nodeRels = serviceLocation.getNetworkNodes();
            for (PlaceNetworkNodeRel nodeRel : nodeRels) {
                if (nodeRel.getNetworkNode() != null && nodeRel.getNetworkNode().getNetwork().equals(serviceNetwork)) {
                    if (nodeRel.getNetworkNode().getNetworkEdges().size() < 1) {
                        nodesToDelete.add(nodeRel.getNetworkNode());
                    }
                }

            }
        }

        // The access nodes and empty location node go through deleteVirtualNetworkNodes so their
        // configuration items are handled too.
        deleteVirtualNetworkNodes(nodesToDelete);
        //also remove packet virtual network if no edges assigned...
        nodesToDelete = new ArrayList<>();
        PacketVirtualNetwork pvn = ServiceConnectivityUtils.getPacketVirtualNetwork(scv);
        // A missing packet virtual network is reported before the loop that reads its nodes.
        if (pvn == null) {
            log.validationException("network.packetVirtualNetworkMissing", new IllegalArgumentException(), new Object[]{serviceConnectivity.getDisplayInfo()});
        }
        // The condition is on the edge count of the whole service network, so the packet virtual
        // network's node there is queued only once that network has no edges at all.
        for (NetNodeNetworkRel rel : pvn.getNetworkNetNodes()) {
            Network parentNetwork = rel.getNetworkNode().getNetwork();
            if (parentNetwork.equals(serviceNetwork)) {
                if (parentNetwork.getNetworkEdges().size() < 1) {
                    nodesToDelete.add(rel.getNetworkNode());
                }
            }

        }
        deleteVirtualNetworkNodes(nodesToDelete);


    }


    @Override
    public Map<Connectivity, List<List<FlowInterface>>> getConnectivities(PacketVirtualNetwork pvcNw1, PacketVirtualNetwork pvcNw2) throws ValidationException {
        // Pairs the flow interfaces of two packet virtual networks that sit on opposite ends of
        // the same connectivity, using the in-progress version of each network. The second
        // network's flow interfaces are grouped by parent device interface; for each flow
        // interface of the first, the far end of the connectivity on its parent is looked up in
        // that grouping. Example: f1 in network 1 on D1, connectivity C from D1 to D2, g1 and g2
        // in network 2 on D2 give C mapped to [[f1, g1], [f1, g2]]; another first-network
        // interface on C adds its pairs to the same list.
        Map<Connectivity, List<List<FlowInterface>>> connectivitiesMap = new HashMap<Connectivity, List<List<FlowInterface>>>();
        NetworkConfigurationVersion configuration1 = getConfiguration(pvcNw1, BusinessInteractionState.IN_PROGRESS);
        NetworkConfigurationVersion configuration2 = getConfiguration(pvcNw2, BusinessInteractionState.IN_PROGRESS);
        List<FlowInterface> nw2FlowInterfaces = NetworkUtils.getAssignedFlowInterfaces(configuration2);
        List<FlowInterface> nw1FlowInterfaces = NetworkUtils.getAssignedFlowInterfaces(configuration1);

        //nw2...
        Map<DeviceInterface, List<FlowInterface>> fiMapNw2 = new HashMap<DeviceInterface, List<FlowInterface>>();
        for (FlowInterface fi : nw2FlowInterfaces) {
            DeviceInterface keyInterface = fi.getParentInterface();
            if (!fiMapNw2.containsKey(keyInterface)) {
                List<FlowInterface> toFis = new ArrayList<FlowInterface>();
                toFis.add(fi);
                fiMapNw2.put(keyInterface, toFis);
            } else {
                List<FlowInterface> toFis = fiMapNw2.get(keyInterface);
                toFis.add(fi);
            }
        }
        Connectivity pipe = null;

        List<List<FlowInterface>> listofFIpairs = null;

        for (FlowInterface aSidefi : nw1FlowInterfaces) {
            DeviceInterface zSide = null;
            DeviceInterface aSide = null;
            pipe = getFlowInterfacePipeAssignment(aSidefi);

            if (null != pipe) {
                List<PipeTerminationPoint> tps = ConnectivityUtils.getEndPoints(pipe);
                aSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(0));
                zSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(1));
                // The far side is whichever end is not the first interface's parent; a
                // first-network interface with no connectivity is skipped.
                DeviceInterface zSideDi = aSidefi.getParentInterface().equals(aSide) ? zSide : aSide;

                if (fiMapNw2.containsKey(zSideDi)) {
                    listofFIpairs = connectivitiesMap.get(pipe);
                    if (listofFIpairs == null) {
                        listofFIpairs = new ArrayList<List<FlowInterface>>();
                    }

                    List<FlowInterface> fis = fiMapNw2.get(zSideDi);
                    for (FlowInterface zSidefi : fis) {
                        List<FlowInterface> fiPair = new ArrayList<>(2);
                        fiPair.add(aSidefi);
                        fiPair.add(zSidefi);
                        listofFIpairs.add(fiPair);
                    }
                    connectivitiesMap.put(pipe, listofFIpairs);
                }
                //else skip
            }
            //TODO how do we handle the potential exception if either interface before and after the pipe is not assigned to a node

        }

        return connectivitiesMap;
    }

    //generate edge connecting two nodes that represent functional or physical flow interfaces
    @Override
    public List<NetworkEdge> autoAddEdgeConnectivities(List<NetworkEdge> edges) throws ValidationException {
        // Creates the given edges, flushes so their node links can be read, then treats each as a
        // connectivity edge with the same checks as autoAssociateEdgeConnectivity, except that the
        // connectivity is referenced under the "Network Connectivity List" item of the network's
        // in-progress version. Returns the created edges.
        List<NetworkEdge> results = createNetworkEdge(edges);
        flushTransaction();
        for (NetworkEdge edge : results) {
            //get the two nodes of the edge
            NetworkNode nodeA = null;
            NetworkNode nodeZ = null;
            Set<NetNodeNetEdgeRel> edgeNodeRels = edge.getNetworkNodes();
            for (NetNodeNetEdgeRel edgeNodeRel : edgeNodeRels) {
                NetworkNode node = edgeNodeRel.getNetworkNode();
                if (nodeA == null) {
                    nodeA = node;
                } else {
                    nodeZ = node;
                }
            }
            if (nodeA == null || nodeZ == null) {
                log.validationException("network.associateConnectivityError", new IllegalStateException(), new Object[]{edge.getName()});
            }
            Connectivity pipe = null;
            FlowInterface flowInterfaceA = getNetworkNodeDeviceInterface(nodeA);
            FlowInterface flowInterfaceZ = getNetworkNodeDeviceInterface(nodeZ);
            if (flowInterfaceA == null
                    || flowInterfaceZ == null) {
                log.validationException("network.connectivityNotFound", new IllegalStateException(), new Object[]{nodeA.getName(), nodeZ.getName()});
            }
            pipe = getFlowInterfacePipeAssignment(flowInterfaceA);
            Connectivity pipeZ = getFlowInterfacePipeAssignment(flowInterfaceZ);
            if (pipe == null || pipeZ == null || !pipe.equals(pipeZ)) {
                log.validationException("network.connectivityNotFound", new IllegalStateException(), new Object[]{flowInterfaceA.getParentInterface().getDisplayInfo(), flowInterfaceZ.getParentInterface().getDisplayInfo()});
            }
            List<Pipe> relateTo = new ArrayList<>();
            relateTo.add(pipe);
            edge.setEdgeAssocType(EdgeAssocType.CONNECTIVITY);
            edge.setName(((NetworkConnectivity) pipe).getConnectivityIdentifier());
            associateNetworkEdgeToPipe(edge, relateTo);
            //make a reference to the connectivity from the network configuration
            makeNetworkConnectivityReference(edge.getNetwork(), relateTo, "Network Connectivity List");
        }
        return results;
    }

    /**
     * References connectivities under the named parent item in the network's in-progress version.
     * It returns right after the first reference is made, so at most one connectivity from the
     * list is referenced per call; the caller here passes one. A non-REFERENCE item reports
     * connectivityIsReferenceOnly. Connectivities whose specification has no matching
     * configuration specification are skipped.
     */
    private void makeNetworkConnectivityReference(Network network, List<Pipe> connectivities, String parentConfigName)
            throws ValidationException {
        String id = "" + PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkNode.class));
        if (network == null) {
            log.validationException("network.networkIsRequired", new IllegalArgumentException(), new Object[]{});
        }
        if (connectivities == null) {
            log.validationException("network.connectivityIsRequired", new IllegalArgumentException(), new Object[]{});
        }

        NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);
        if (configuration == null) {
            log.validationException("network.configurationNotFound", new IllegalArgumentException(), new Object[]{network.getName()});
        }
        NetworkConfigurationItem parentConfigItem = getParentConfigItem(configuration, parentConfigName);
        if (parentConfigItem == null) {
            log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), new Object[]{parentConfigName});
        }
        //update any network config items where we can find a reference to the entity (by spec) and updateReference to connectivity instance
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

        for (Pipe connectivity : connectivities) {
            InventoryConfigurationSpec configSpec = getConfigSpecByResourceSpec(connectivity.getSpecification(), configuration.getConfigSpec());
            if (configSpec != null) {
                // A free item of the matching specification is reused before a new one is created
                // under the named parent.
                NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration, configSpec);
                Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
                if (currentItem != null) {
                    items.add(currentItem);
                } else {
                    items = createConfigurationItems(parentConfigItem, configSpec, 1);
                }
                for (InventoryConfigurationItem item : items) {
                    if (ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())) {
                        referenceEntityOnly(item, connectivity);
                        BusinessInteraction currentBI = null;
                        biMgr.switchContext(currentBI, null);
                        // The typed null switches to the live context right before returning.
                        return;
                    } else {
                        log.validationException("network.connectivityIsReferenceOnly", new IllegalStateException(), new Object[]{});
                    }
                }
            }
        }

    }

    /**
     * Looks up the connectivity function named "VPN" and sets it on service networks. When the
     * parent is a configuration item, the entity is given the name of whatever that item's version
     * configures, and that branch casts the entity to Network. The lookup takes the first match by
     * name, so at least one such function has to exist. The finder is closed in the finally block.
     */
    @Override
    public Persistent setEntityDefaults(Persistent entity,
                                        Persistent parentEntity) {
        Finder finder = null;
        ConnectivityFunction function = null;
        try {
            finder = PersistenceHelper.makeFinder();
            function = finder.findByName(ConnectivityFunction.class,
                    "VPN").iterator().next();
        } finally {
            finder.close();
        }
        if (entity instanceof ServiceNetwork) {
            ((ServiceNetwork) entity).setConnectivityFunction(function);
        }
        if (parentEntity != null && parentEntity instanceof InventoryConfigurationItem) {
            InventoryConfigurationVersion configVersion = ((InventoryConfigurationItem) parentEntity).getConfiguration();
            Configurable configurableEntity = configVersion.getConfigurable();
            ((Network) entity).setName(configurableEntity.getName());
        }
        return entity;
    }

    /**
     * Only network specifications produce a default entity; any other specification gives null.
     */
    @Override
    public Persistent makeDefaultEntity(Specification specification)
            throws ValidationException {
        if (specification instanceof NetworkSpecification) {
            return makeNetwork((NetworkSpecification) specification);
        }
        return null;
    }

    /**
     * Creates the network through createNetwork, which also gives it a configuration version, and
     * returns the first created network or null. A non-network entity leads to an empty list being
     * passed on.
     */
    @Override
    public Persistent createDefaultEntity(Persistent entity)
            throws ValidationException {
        List<Network> networks = new ArrayList<Network>();
        if (entity instanceof Network) {
            networks.add((Network) entity);
        }
        List<Network> createdNetworks = createNetwork(networks, null, null);
        if (!Utils.isEmpty(createdNetworks)) {
            return createdNetworks.iterator().next();
        }
        return null;
    }

    /**
     * Design validation is the same VirtualNetworkValidator check that
     * completeConfigurationVersion runs before completing.
     */
    @Override
    public boolean validateDesignVersion(NetworkConfigurationVersion ncv) throws ValidationException {
        return VirtualNetworkValidator.validateVirtualNetwork(ncv);
    }

    /**
     * Form without an admin-state filter.
     */
    private List<NetworkConfigurationItem> getConfigurationReferences(NetworkConfigurationVersion ncv,
                                                                      Class entityClass) throws ValidationException {
        return getConfigurationReferences(ncv, entityClass, null);
    }

	/**
	 * Resolves the device interface at each end of the connectivity, then finds the nodes whose
	 * linked interface has that device interface as its parent. Returns [A node, Z node] only when
	 * both are found, and null when either is missing or an end lookup reported an error. Within
	 * the scan a later match can replace an earlier one until both ends are set.
	 */
	private List<NetworkNode> findConnectivityNodes(Connectivity connectivity, Network network) throws ValidationException {
		Set<NetworkNode> allNodes = network.getNetworkNodes();
		NetworkNode networkNodeA = null;
		PipeTerminationPoint endPoint = ConnectivityUtils.getAEndPoint(connectivity);
		DeviceInterface interfaceA = this.findDeviceInterfaceEndPoint(endPoint);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		endPoint = ConnectivityUtils.getZEndPoint(connectivity);
		DeviceInterface interfaceZ = this.findDeviceInterfaceEndPoint(endPoint);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		NetworkNode networkNodeZ = null;
		for (NetworkNode node : allNodes) {
			List<NetNodeDeviceInterfaceRel> deviceInterfaceRels = node.getDeviceInterface();
			for (NetNodeDeviceInterfaceRel deviceInterfaceRel : deviceInterfaceRels) {
				DeviceInterface deviceInterface = deviceInterfaceRel.getDeviceInterface();
				if (deviceInterface.getParentInterface().equals(interfaceA)) {
					networkNodeA = node;
				}
				if (deviceInterface.getParentInterface().equals(interfaceZ)) {
					networkNodeZ = node;
				}
			}
			if (networkNodeA != null && networkNodeZ != null) {
				break;
			}
		}

		if (networkNodeA != null && networkNodeZ != null) {
			List<NetworkNode> endPoints = new ArrayList<NetworkNode>(2);
			endPoints.add(networkNodeA);
			endPoints.add(networkNodeZ);
			return endPoints;
		}
		return null;
	}

	
	/**
	 * Like createEndPointEntity without creating a flow interface: returns the first
	 * non-UNASSIGNED device interface assigned to the end point that has a rate code, reports any
	 * met without one, and reports deviceInterfaceRequired when none qualifies.
	 */
	protected DeviceInterface findDeviceInterfaceEndPoint(PipeTerminationPoint endPoint) throws ValidationException {
		DeviceInterface relatedEntity = null;
		AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
		PipePipeTPRel rel = endPoint.getPipes().iterator().next();
		Connectivity connectivity = (Connectivity) rel.getPipe();
		AssignmentSearchCrteria assignmentSearchCritieria = assignmentManager.makeAssignmentSearchCrteria();
		assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
		assignmentSearchCritieria.setConsumer(endPoint);
		Collection<Assignment> diAssignments = assignmentManager.findAssignment(assignmentSearchCritieria);
		if (diAssignments != null && diAssignments.size() > 0) {
			for (Assignment diAssignment : diAssignments) {
				if (diAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
					continue;
				}
				DeviceInterface deviceInterface = ((DeviceInterfaceAssignmentToPipeTerminationPoint) diAssignment)
						.getDeviceInterface();
				if (deviceInterface != null) {
					if (deviceInterface.getRateCode() != null) {
						relatedEntity = deviceInterface;
						break;
					} else {
						log.validationException("network.interfaceRateCodeRequired", new IllegalArgumentException(), (new Object[] {
								deviceInterface.getId(), connectivity.getConnectivityIdentifier() }));

					}
				}
			}
		}
		if (relatedEntity == null) {
			log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
					new Object[] { connectivity.getConnectivityIdentifier() });

		}

		return relatedEntity;
	}

	/**
	 * Builds a cross-connect edge from an existing flow interface node to the given interface's
	 * node. The partner node is the one mapped to the interface's parent logical device; failing
	 * that, one whose logical device has the same top parent device. The partner flow interface is
	 * the last interface linked to that node. No edge is made when no partner is found, or when
	 * both share a parent device interface. Returns the edge or null.
	 */
	private NetworkEdge processCreateFlowInterfaceCrossConnect(Network network,
			FlowInterface flowInterface,
			NetworkNode networkNode,
			Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap) throws ValidationException {
		NetworkEdge crossConnectEdge = null;
		if (logicalDeviceToFIMap == null || logicalDeviceToFIMap.size() == 0) {
			return null;
		}
		// see if a cross connect edge is needed
		LogicalDevice logicalDevice = flowInterface.getParentLogicalDevice();
		FlowInterface ccFlowInterface = null;
		boolean sameParentLD = false;
		NetworkNode ccNetworkNode = logicalDeviceToFIMap.get(logicalDevice);
		if (ccNetworkNode == null) {
			// may be on same parent device
			LogicalDevice newlyCreatedFILdParent = DeviceUtils.findTopParentLogicalDevice(logicalDevice);
			for (LogicalDevice ld : logicalDeviceToFIMap.keySet()) {
				LogicalDevice networkFILDParent = DeviceUtils.findTopParentLogicalDevice(ld);
				if (newlyCreatedFILdParent != null && networkFILDParent != null && newlyCreatedFILdParent.equals(networkFILDParent)) {
					ccNetworkNode = logicalDeviceToFIMap.get(ld);
					sameParentLD = true;
					break;
				}
			}
			if (ccNetworkNode == null) {
				return null;
			}
		}
		List<NetNodeDeviceInterfaceRel> interfaceRels = ccNetworkNode.getDeviceInterface();
		for (NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : interfaceRels) {
			ccFlowInterface = (FlowInterface) netNodeDeviceInterfaceRel.getDeviceInterface();
		}
		if (ccFlowInterface != null) {
			boolean valid = this.validateNotSameParentDI(flowInterface, ccFlowInterface);
			if (!valid) {
				return null;
			}
			// For a partner found through the top parent device and distinct from the interface,
			// the pair must hold an ACCESS interface plus a TRUNK or INTERNETWORK one. Example:
			// TRUNK with ACCESS passes; INTERNETWORK with ACCESS passes; two ACCESS interfaces
			// give null because neither is TRUNK nor INTERNETWORK.
			if (sameParentLD && !ccFlowInterface.equals(flowInterface)) {
				List<DeviceInterface> flowInterfacesList = new ArrayList<DeviceInterface>();
				flowInterfacesList.add(ccFlowInterface);
				flowInterfacesList.add(flowInterface);
				FlowInterface accessFi = (FlowInterface) getFlowInterfaceOfType(TerminationType.ACCESS, flowInterfacesList);
				if (accessFi == null) {
					return null;
				}else{
					FlowInterface trunkFi = (FlowInterface) getFlowInterfaceOfType(TerminationType.TRUNK, flowInterfacesList);
					if (trunkFi == null) {
						FlowInterface internetworkFi = (FlowInterface) getFlowInterfaceOfType(TerminationType.INTERNETWORK, flowInterfacesList);
						if (internetworkFi == null) {
							return null;
						}
					}
				}
			}
			List<DeviceInterface> fromFlowInterfaces = new ArrayList<DeviceInterface>();
			fromFlowInterfaces.add(ccFlowInterface);
			List<DeviceInterface> toFlowInterfaces = new ArrayList<DeviceInterface>();
			toFlowInterfaces.add(flowInterface);
			List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
			networkNodes.add(ccNetworkNode);
			networkNodes.add(networkNode);
			// The edge runs from the partner interface to the given one, with nodes in the same
			// order.
			crossConnectEdge = this.createCrossConnectNetworkEdge(network, networkNodes, fromFlowInterfaces, toFlowInterfaces);
		}
		return crossConnectEdge;
	}

	@Override
	public void rereferenceFlowIdentifierToFlowInterfaceConfiguration(NetworkConfigurationVersion ncv,
			FlowIdentifier flowIdentifier) throws ValidationException {
		// The starting list is empty, so every flow interface assigned to the version is checked.
		// In each interface's in-progress configuration, items whose reference to this identifier
		// is PENDING_UNREFERENCE are rereferenced one at a time; interfaces without an in-progress
		// version are skipped.
		List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();
		if (Utils.isEmpty(flowInterfaces)) {
			flowInterfaces = findFlowInterfaces(ncv);
		}
		for (FlowInterface flowInterface : flowInterfaces) {
			DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface,
					BusinessInteractionState.IN_PROGRESS);
			if (dcv == null) {
				continue;
			}
			for (InventoryConfigurationItem configItem : dcv.getConfigItems()) {
				ConfigurationReference reference = (ConfigurationReference) configItem.getReference();
				if (reference != null && ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())
						&& flowIdentifier.equals(reference.getReferenced())) {
					List<InventoryConfigurationItem> deRefItems = new ArrayList<InventoryConfigurationItem>();
					deRefItems.add(configItem);
					super.rereferenceInventoryConfigurationItems(deRefItems);
				}
			}
		}
	}

	public void cancelFlowInterfaceConfigurations(Network virtualNetwork, NetworkConfigurationVersion configVersion)
			throws ValidationException {
		// Picks flow interfaces the same way as completeFlowInterfaceConfigurations, but only
		// cancels a latest version that is IN_PROGRESS; other states are left alone. The primary
		// interaction is used when present, otherwise the secondary.
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		List<FlowInterface> interfaces = NetworkUtils.getAssignedFlowInterfaces(configVersion);
		BusinessInteraction currentBI = primaryBi != null ? primaryBi : secondaryBi;
		if (!Utils.isEmpty(interfaces)) {
			for (FlowInterface fi : interfaces) {
				if (currentBI != null) {
					BusinessInteractionItem item = biMgr.getBusinessInteractionItem(fi, currentBI);
					// skip interfaces that are items of the current business interaction
					if (item != null) {
						continue;
					}
				}
				List<DeviceInterfaceConfigurationVersion> configs = fi.getConfigurations();
				DeviceInterfaceAssignment assignment = fi.getCurrentAssignment();
				if (assignment != null
						&& (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN || assignment.getAdminState() == AssignmentState.ASSIGNED)) {
					DeviceInterfaceConfigurationVersion latestVersion = configs.get(configs.size() - 1);
					LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
					ConfigurationStatus curState = latestVersion.getConfigState();
					if (curState == ConfigurationStatus.IN_PROGRESS) {
						latestVersion = (DeviceInterfaceConfigurationVersion) latestVersion.connect();
						ldMgr.cancelConfigurationVersion(latestVersion);
						flushTransaction();
					}
				}
			}
		}
	}

	/**
	 * Native SQL using a hierarchical START WITH / CONNECT BY walk of specification relations down
	 * from the given configuration specification. It keeps descendant configuration specifications
	 * that serve as option specifications of some flow identifier specification, and returns the
	 * specifications attached through configuration spec options to those, ordered by name. It is
	 * used to list valid choices in an error message. The finder is closed in the finally block.
	 */
	private Collection<Specification> findSupportedFlowIdentifierSpecsForConfigSpec(
			InventoryConfigurationSpec consumerConfigurationSpec) {
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			StringBuilder sqlString = new StringBuilder();
			sqlString
					.append("SELECT S.* from INVENTORYCONFIGSPECOPTION ICSO, SPECINVENTORYCONFIGSPECOPTION SICO, SPECIFICATION S ");
			sqlString.append("where ICSO.ENTITYID = SICO.ENTITYID  AND SICO.SPECIFICATION = S.ENTITYID ");
			sqlString.append("AND ICSO.CONFIGSPEC in ");
			sqlString
					.append("(SELECT S.ENTITYID FROM SPECIFICATIONREL SR, SPECIFICATION S, INVENTORYCONFIGURATIONSPEC ICS ");
			sqlString.append("WHERE S.ENTITYID = SR.CHILD AND S.ENTITYID = ICS.ENTITYID AND SR.CHILD IN ( ");
			sqlString
					.append("SELECT ICSO.CONFIGSPEC FROM FLOWIDENTIFIERSPECIFICATION S, SPECINVENTORYCONFIGSPECOPTION SO, ");
			sqlString.append("INVENTORYCONFIGSPECOPTION ICSO ");
			sqlString.append("WHERE S.ENTITYID = SO.SPECIFICATION AND ICSO.ENTITYID = SO.ENTITYID ) ");
			sqlString.append("START WITH PARENT = ? CONNECT BY PRIOR CHILD = PARENT ) ORDER BY S.NAME");
			finder.addParameter(Integer.valueOf(1), Long.valueOf(consumerConfigurationSpec.getEntityId()));
			return finder.findByNativeSQL(Specification.class,
					sqlString.toString());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	}

	@Override
	public void referenceFlowIdentifierToFlowInterfaceConfiguration(FlowIdentifier flowIdentifier, FlowInterface flowInterface)
			throws ValidationException {
		// Single-interface form of referenceFlowIdentifierToFlowInterfaceConfiguration with the
		// same parent, limit and duplicate checks, but it does not touch the business interaction
		// and returns quietly when no interface version or parent item can be had.
		FlowIdentifierSpecification flowIdentifierSpec = flowIdentifier.getSpecification();
		DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface, BusinessInteractionState.IN_PROGRESS);
		if (dcv == null) {
			dcv = createFlowInterfaceConfiguration(flowInterface);
			if (dcv == null) {
				return;
			}
		}

		InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifierSpec, dcv.getConfigSpec());
		if (childConfigSpec != null) {
			InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
			DeviceInterfaceConfigurationItem parentItem = getIdentifierParentConfigItem(dcv, parentConfigSpec.getName());
			if (parentItem == null) {
				Collection parentItems = this.createConfigurationItems(dcv
						.getConfigItemTypeConfig(), parentConfigSpec, 1);
				Iterator it = null;
				if (null != parentItems) {
					it = parentItems.iterator();
				}
				if (parentItems != null && it.hasNext()) {
					parentItem = (DeviceInterfaceConfigurationItem) parentItems.iterator().next();
				}
			}
			if (parentItem != null) {
				List<DeviceInterfaceConfigurationItem> childItems = parentItem.getChildConfigItems();
				boolean isMaxOnlyOne = isMaxCountOnlyOne(parentItem);
				if (isMaxOnlyOne) {
					if (!Utils.isEmpty(childItems) && childItems.get(0).getToEntity() != null) {
						return;
					}
				}
				boolean alreadyReferenced = false;
				for (DeviceInterfaceConfigurationItem item : childItems) {
					Persistent ps = item.getToEntity();
					if (ps != null && ps instanceof FlowIdentifierConfigurationReference
							&& ((FlowIdentifierConfigurationReference) ps).getReferencedFlowIdentifier().equals(flowIdentifier)) {
						alreadyReferenced = true;
						break;
					}
				}
				if (!alreadyReferenced) {
					InventoryConfigurationSpec configSpec = this.getConfigSpecByResourceSpec(flowIdentifierSpec,
							dcv.getConfigSpec());
					if (configSpec != null) {
						DeviceInterfaceConfigurationItem currentItem = findAvailableDeviceInterfaceConfigurationItem(dcv,
								configSpec);
						Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
						if (currentItem != null) {
							items.add(currentItem);
						} else {
							items = createConfigurationItems(parentItem, configSpec, 1);// need to create the item under
																						// the parent.
						}
						if (!FeedbackProviderImpl.hasErrors() && items != null) {
							for (InventoryConfigurationItem item : items) {
								if (ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())) {
									this.referenceEntityOnly(item, flowIdentifier);
								} else {
									log.validationException("network.flowIdentifierIsReferenceOnly", new IllegalStateException(),
											new Object[] { parentItem.getName() });
								}
							}
						} else {
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void dereferenceFlowIdentifiersFromFlowInterfaces(FlowIdentifier flowIdentifier, FlowInterface flowInterface)
			throws ValidationException {
		// Dereferences the first active reference to the identifier in the flow interface's
		// in-progress configuration, creating that version when missing. References already
		// PENDING_UNREFERENCE are passed over. After the base dereference the item is deleted only
		// if its reference now reads UNREFERENCED; an item left PENDING_UNREFERENCE stays. Nothing
		// happens when no matching reference is found.
		DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface,
				BusinessInteractionState.IN_PROGRESS);
		if (dcv == null) {
			dcv = createFlowInterfaceConfiguration(flowInterface);
			if (dcv == null) {
				return;
			}
		}
		List<DeviceInterfaceConfigurationItem> referencedItems = NetworkUtils.findReferencedFlowIdentifierItems(dcv);
		List<DeviceInterfaceConfigurationItem> toBeDeleted = new ArrayList<DeviceInterfaceConfigurationItem>();
		List<DeviceInterfaceConfigurationItem> toBeDeReferenced = new ArrayList<DeviceInterfaceConfigurationItem>();
		for (DeviceInterfaceConfigurationItem dci : referencedItems) {
			Persistent persistent = dci.getToEntity();
			if (persistent == null || !(persistent instanceof FlowIdentifierConfigurationReference)
					|| ConfigurationReferenceState.PENDING_UNREFERENCE
							.equals(((FlowIdentifierConfigurationReference) persistent).getAdminState())) {
				continue;
			} else {
				FlowIdentifier referenceFlowIdentifier = ((FlowIdentifierConfigurationReference) persistent)
						.getReferencedFlowIdentifier();
				if (flowIdentifier.equals(referenceFlowIdentifier)) {
					toBeDeReferenced.add(dci);
					break;
				}
			}
		}
		if (!Utils.isEmpty(toBeDeReferenced)) {
			super.dereferenceInventoryConfigurationItems(toBeDeReferenced);
		} else {
			return;
		}
		for (DeviceInterfaceConfigurationItem dci : toBeDeReferenced) {
			Persistent persistent = dci.getToEntity();
			if (persistent == null || !(persistent instanceof FlowIdentifierConfigurationReference)
					|| !ConfigurationReferenceState.UNREFERENCED
							.equals(((FlowIdentifierConfigurationReference) persistent).getAdminState())) {
				continue;
			} else {
				FlowIdentifier referenceFlowIdentifier = ((FlowIdentifierConfigurationReference) persistent)
						.getReferencedFlowIdentifier();
				if (flowIdentifier.equals(referenceFlowIdentifier)) {
					toBeDeleted.add(dci);
					break;
				}
			}
		}
		if (!Utils.isEmpty(toBeDeleted)) {
			deleteConfigurationItems(toBeDeleted);
		}
	}

    @Override
    public boolean isFlowIdentifierReferenced(final FlowInterface flowInterface, final FlowIdentifier flowIdentifier) {
        // True only when the interface's latest completed or in-progress configuration holds a
        // reference to this identifier in PENDING_REFERENCE or REFERENCED state under the parent
        // item for identifiers. A missing version, specification or parent item, or a
        // ValidationException from the parent lookup, gives false.
        boolean alreadyReferenced = false;
        final FlowIdentifierSpecification flowIdentifierSpec = flowIdentifier.getSpecification();
        final DeviceInterfaceConfigurationVersion dcv = ConnectivityUtils.getLatestCompletedOrInprogressDesignVersion(flowInterface);
        if (dcv != null) {
            final InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifierSpec,
                    dcv.getConfigSpec());
            if (childConfigSpec != null) {
                final InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
                DeviceInterfaceConfigurationItem parentItem = null;
                try {
                    parentItem = getIdentifierParentConfigItem(dcv, parentConfigSpec.getName());
                } catch (ValidationException e) {
                    //no-op just return false
                }
                if (parentItem != null) {
                    List<DeviceInterfaceConfigurationItem> childItems = parentItem.getChildConfigItems();
                    for (final DeviceInterfaceConfigurationItem item : childItems) {
                        Persistent ps = item.getToEntity();
                        if (ps != null && ps instanceof FlowIdentifierConfigurationReference) {
                            if (((FlowIdentifierConfigurationReference) ps).getReferencedFlowIdentifier().equals(flowIdentifier)) {
                                if (ConfigurationReferenceState.PENDING_REFERENCE.equals(((FlowIdentifierConfigurationReference) ps)
                                        .getAdminState())
                                        || ConfigurationReferenceState.REFERENCED.equals(((FlowIdentifierConfigurationReference) ps)
                                                .getAdminState())) {
                                    alreadyReferenced = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return alreadyReferenced;
    }

    /**
     * Returns the first interface whose specification has the given termination type, or null;
     * every entry is cast to FlowInterface.
     */
    private DeviceInterface getFlowInterfaceOfType(final TerminationType type, final List<DeviceInterface> flowInterfaces) {
        for (final DeviceInterface fi : flowInterfaces) {
            if (((FlowInterface) fi).getSpecification().getTerminationType().equals(type)) {
                return fi;
            }
        }
        return null;
    }

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.network.VirtualNetworkManager#addFederatedConnectivity(java.util.List)
	 */
	@Override
	public List<Pipe> addFederatedConnectivity(List<Pipe> connectivities)
			throws ValidationException {
		// Splits the list: entries with no id but an external object id count as federated, and
		// the rest are kept as they are. The federated ones go to the federation manager, and what
		// it creates is appended after the kept entries. Example: [P1, F1, P2] with F1 federated
		// gives [P1, P2] followed by what the manager returns for F1.
		List<Pipe> fedConnectivity = new ArrayList<Pipe>();
		List<Pipe> updatedConnectivity = new ArrayList<Pipe>(); 
		for (Pipe connectivity : connectivities) {
			if (connectivity.getId() == null && connectivity.getExternalObjectId() != null)
				fedConnectivity.add(connectivity);
			else
				updatedConnectivity.add(connectivity);
		}
		if (fedConnectivity != null && fedConnectivity.size() > 0) {
			connectivities = new ArrayList<Pipe>();
	        FederationManager fm = PersistenceHelper.makeFederationManager();
	        updatedConnectivity.addAll(fm.createFederationData(fedConnectivity));
		}
		return updatedConnectivity;
	}

}
