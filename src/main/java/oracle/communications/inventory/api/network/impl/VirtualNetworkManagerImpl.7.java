package oracle.communications.inventory.api.network.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {

	private static Log log;

	/**
	 * Returns the A node and then the Z node, or null when either end point raised feedback errors
	 * or either node is not in the network.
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
				// A node matches an end point when one of its interfaces has the end point's
				// device interface as parent. The same node can be both A and Z.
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

	
	protected DeviceInterface findDeviceInterfaceEndPoint(PipeTerminationPoint endPoint) throws ValidationException {
		DeviceInterface relatedEntity = null;
		AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
		// The first pipe of the end point supplies the connectivity identifier used in the
		// messages.
		PipePipeTPRel rel = (PipePipeTPRel) endPoint.getPipes().iterator().next();
		Connectivity connectivity = (Connectivity) rel.getPipe();
		AssignmentSearchCrteria assignmentSearchCritieria = assignmentManager.makeAssignmentSearchCrteria();
		assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
		assignmentSearchCritieria.setConsumer(endPoint);
		Collection<Assignment> diAssignments = assignmentManager.findAssignment(assignmentSearchCritieria);
		if (diAssignments != null && diAssignments.size() > 0) {
			// Unassigned assignments are ignored. The first interface with a rate code wins. Each
			// interface without one logs a validation exception and the search goes on.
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
		// Returns null after logging when no assigned interface with a rate code exists.
		if (relatedEntity == null) {
			log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
					new Object[] { connectivity.getConnectivityIdentifier() });

		}

		return relatedEntity;
	}

	private NetworkEdge processCreateFlowInterfaceCrossConnect(Network network,
			FlowInterface flowInterface,
			NetworkNode networkNode,
			Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap) throws ValidationException {
		NetworkEdge crossConnectEdge = null;
		// Returns null when there are no mapped devices, no node on the same device or top parent,
		// the interfaces share a parent, or the termination types do not pair.
		if (logicalDeviceToFIMap == null || logicalDeviceToFIMap.size() == 0) {
			return null;
		}
		// see if a cross connect edge is needed
		LogicalDevice logicalDevice = flowInterface.getParentLogicalDevice();
		FlowInterface ccFlowInterface = null;
		boolean sameParentLD = false;
		NetworkNode ccNetworkNode = logicalDeviceToFIMap.get(logicalDevice);
		// No node for this exact logical device, so fall back to any mapped device that shares the
		// same top parent logical device. The first match in key set order wins.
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
		// Only the last interface related to the node is kept as the cross connect end, so a node
		// with several interfaces uses whichever comes last in the list.
		List<NetNodeDeviceInterfaceRel> interfaceRels = ccNetworkNode.getDeviceInterface();
		for (NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : interfaceRels) {
			ccFlowInterface = (FlowInterface) netNodeDeviceInterfaceRel.getDeviceInterface();
		}
		if (ccFlowInterface != null) {
			boolean valid = this.validateNotSameParentDI(flowInterface, ccFlowInterface);
			if (!valid) {
				return null;
			}
			// Two different flow interfaces under the same top parent device are joined only when
			// one is ACCESS and the other is TRUNK or INTERNETWORK. Any other pairing gets no
			// edge.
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
			// The edge runs from the existing node's interface to the new flow interface, and the
			// node list follows that same order.
			networkNodes.add(ccNetworkNode);
			networkNodes.add(networkNode);
			this.createCrossConnectNetworkEdge(network, networkNodes, fromFlowInterfaces, toFlowInterfaces);
		}
		return crossConnectEdge;
	}

	@Override
	public void rereferenceFlowIdentifierToFlowInterfaceConfiguration(NetworkConfigurationVersion ncv,
			FlowIdentifier flowIdentifier) throws ValidationException {
		List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();
		if (Utils.isEmpty(flowInterfaces)) {
			flowInterfaces = findFlowInterfaces(ncv);
		}
		for (FlowInterface flowInterface : flowInterfaces) {
			DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface,
					BusinessInteractionState.IN_PROGRESS);
			for (InventoryConfigurationItem configItem : dcv.getConfigItems()) {
				ConfigurationReference reference = (ConfigurationReference) configItem.getReference();
				// Only items still pending unreference to this flow identifier are restored, one
				// item per call.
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
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
		List<FlowInterface> interfaces = NetworkUtils.getAssignedFlowInterfaces(configVersion);
		// The primary business interaction takes precedence over the secondary one.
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
				// Only interfaces with a pending or active assignment are looked at. Their last
				// configuration version is cancelled only while it is still IN_PROGRESS.
				if (assignment != null
						&& (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN || assignment.getAdminState() == AssignmentState.ASSIGNED)) {
					DeviceInterfaceConfigurationVersion latestVersion = configs.get(configs.size() - 1);
					LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
					ConfigurationStatus curState = latestVersion.getConfigState();
					if (curState == ConfigurationStatus.IN_PROGRESS) {
						// The version is connected before cancelling. Each cancel is flushed
						// before the next interface is handled.
						latestVersion = (DeviceInterfaceConfigurationVersion) latestVersion.connect();
						ldMgr.cancelConfigurationVersion(latestVersion);
						flushTransaction();
					}
				}
			}
		}
	}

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
			// Oracle hierarchical query. It walks SPECIFICATIONREL down from the consumer config
			// spec bound to the single "?" and keeps only descendant config specs that offer a
			// flow identifier specification option. The specifications of their options come back
			// ordered by name.
			sqlString.append("START WITH PARENT = ? CONNECT BY PRIOR CHILD = PARENT ) ORDER BY S.NAME");
			finder.addParameter(Integer.valueOf(1), Long.valueOf(consumerConfigurationSpec.getEntityId()));
			Collection<Specification> result = finder.findByNativeSQL(Specification.class,
					sqlString.toString());
			return result;
		} finally {
			if (finder != null) {
				// The finder is closed even when the query throws, and is skipped when makeFinder
				// itself failed.
				finder.close();
			}
		}
	}

	@Override
	public void referenceFlowIdentifierToFlowInterfaceConfiguration(FlowIdentifier flowIdentifier, FlowInterface flowInterface)
			throws ValidationException {
		FlowIdentifierSpecification flowIdentifierSpec = flowIdentifier.getSpecification();
		DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface, BusinessInteractionState.IN_PROGRESS);
		// An in-progress configuration is used when present, otherwise one is created. The method
		// returns quietly if neither exists.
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
			// The parent item is looked up by the parent config spec's name. If it is missing, one
			// is created under the configuration's type item and the first created item is used.
			if (parentItem == null) {
				Collection parentItems = this.createConfigurationItems((DeviceInterfaceConfigurationItem) dcv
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
				// When the parent allows at most one child and that child already points at an
				// entity, the existing reference is left as it is and nothing is added.
				if (isMaxOnlyOne) {
					if (!Utils.isEmpty(childItems) && childItems.get(0).getToEntity() != null) {
						return;
					}
				}
				boolean alreadyReferenced = false;
				// A flow identifier already referenced under this parent is not referenced a
				// second time.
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
						// A free item for the spec is reused before a new one is created under the
						// parent.
						if (currentItem != null) {
							items.add(currentItem);
						} else {
							items = createConfigurationItems(parentItem, configSpec, 1);// need to create the item under
																						// the parent.
						}
						// Returns without referencing when creating the items raised feedback
						// errors.
						if (!FeedbackProviderImpl.hasErrors() && items != null) {
							for (InventoryConfigurationItem item : items) {
								// Flow identifiers can only be referenced. An item of any other
								// option type logs a validation exception instead.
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
		DeviceInterfaceConfigurationVersion dcv = getConfiguration(flowInterface,
				BusinessInteractionState.IN_PROGRESS);
		// With no in-progress configuration a new one is created so the dereference is recorded in
		// it. Nothing happens if none can be created.
		if (dcv == null) {
			dcv = createFlowInterfaceConfiguration(flowInterface);
			if (dcv == null) {
				return;
			}
		}
		List<DeviceInterfaceConfigurationItem> referencedItems = NetworkUtils.findReferencedFlowIdentifierItems(dcv);
		List<DeviceInterfaceConfigurationItem> toBeDeleted = new ArrayList<DeviceInterfaceConfigurationItem>();
		List<DeviceInterfaceConfigurationItem> toBeDeReferenced = new ArrayList<DeviceInterfaceConfigurationItem>();
		// References already PENDING_UNREFERENCE are skipped. Only the first active reference to
		// this flow identifier is taken, even if several match.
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
		// Dereferencing may leave a reference PENDING_UNREFERENCE, which
		// rereferenceFlowIdentifierToFlowInterfaceConfiguration can restore. Only items whose
		// reference is already UNREFERENCED are deleted here.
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
}
