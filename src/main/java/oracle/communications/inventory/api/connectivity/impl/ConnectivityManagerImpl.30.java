package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> 
	extends BaseInvManager implements ConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(ConnectivityManager.class);

	/**
	 * Adds a flow identifier to a packet connectivity inside version pcv. A non-null
	 * parentPipeConfigItem targets that segment and every other path through it. Otherwise
	 * endPoint picks the A or Z end, and null means both ends. The caller's business interaction
	 * is restored on every exit.
	 */
	private void assignFlowIdentifierToConnectivity(final Connectivity connectivity,
			PipeConfigurationVersion pcv, final PipeConfigurationItem parentPipeConfigItem,
			final FlowIdentifier flowIdentifier, final ConnectivityEndpoint endPoint, final String reservedFor,
			final Object reservedForType) throws ValidationException {

		final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			if ((connectivity instanceof PacketConnectivity) == false) {
				log.validationException("connectivity.notSupportflowIdentifierAssignment",
						new IllegalStateException(), new Object[]{connectivity.getConnectivityIdentifier()});
			}

			boolean assigningToSegment = false;
			if (parentPipeConfigItem != null)
				assigningToSegment = true;

			// Without a version there is nothing to attach to. The error is logged and nothing is
			// changed.
			if (pcv == null) {
				log.error("connectivity.noInProgressError", new Object[]{connectivity.getConnectivityIdentifier()});
				return;
			}
			// The lookups and creations below run in pcv's context.
			ConnectivityUtils.switchContext(pcv);

			Persistent persistent = null;
			if (null != endPoint) {
				// verify assignment doesnt exist already
				Set<FlowIdentifier> epFis = ConnectivityUtils.getFlowIdentifiers(connectivity, pcv, endPoint); 
				// The same flow identifier already on this end is reported, not assigned twice.
				if (epFis.contains(flowIdentifier)) {
					log.validationException("connectivity.alreadyHasflowIdentifierAssignment",
							new IllegalStateException(), new Object[]{connectivity.getConnectivityIdentifier(),
							flowIdentifier.getDisplayInfo()});
				} else {
					// Before creating an assignment, look at the opposite end. If it already holds
					// an ASSIGNED or PENDING_ASSIGN assignment of this same flow identifier, that
					// assignment is reused, so both ends share one assignment.
					ConnectivityEndpoint otherEnd = null;
					if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
						otherEnd = ConnectivityEndpoint.Z_ENDPOINT;
					} else {
						otherEnd = ConnectivityEndpoint.A_ENDPOINT;
					}
					
					PipeConfigurationItem configItem = null;
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, otherEnd);
					List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
					// A failed lookup is only logged and leaves items empty, so a new assignment
					// is created instead of reusing one.
					try {
						items = PersistenceHelper.makePipeConfigurationManager()
								.getEnabledByTerminationConfigItems(pcv, ptp, true);
					} catch (ValidationException e) {
						log.error("", e, new Object[0]);
					}
					if (!Utils.isEmpty(items)) {
						configItem = items.get(0);
					}
					if (configItem != null && !Utils.isEmpty(configItem.getChildConfigItems())) {
						for (PipeConfigurationItem childConfigItem : configItem.getChildConfigItems()) {
							// check to see if the other side already has the
							// assigment
							if ("Flow Identifier".equals(childConfigItem.getName())) {
								FlowIdentifierAssignmentToPipe fiassignment = (FlowIdentifierAssignmentToPipe) childConfigItem
										.getToEntity();
								if (fiassignment != null && (fiassignment.getAdminState()
										.equals(AssignmentState.ASSIGNED)
										|| fiassignment.getAdminState()
												.equals(AssignmentState.PENDING_ASSIGN))
										&& flowIdentifier.equals(fiassignment.getFlowIdentifier())) {
									persistent = fiassignment;
								}
							}
						}
					}
				}
			}

			// Nothing reusable was found, so a new assignment is created for the connectivity.
			if (persistent == null) {
				// we're not just adding a second side to an existing assignment
				// create the assignment
				persistent = PersistenceHelper.makeAssignmentManager().assignResource(connectivity, flowIdentifier,
						reservedFor, String.valueOf(reservedForType), null);
			}


			// path or segment where we're adding assignment
			List<PipeConfigurationItem> parentConfigItems = new ArrayList<PipeConfigurationItem>();

			if (parentPipeConfigItem != null) {
				parentConfigItems.add(parentPipeConfigItem);
				// when assigning to a segment, we don't want to just add to
				// this path, but to other paths going through
				// this segment too
				PipeConfigurationItem connectivityPath = ConnectivityUtils
						.getConnectivityPathForConfigurationItem(parentPipeConfigItem);

				Set<PipeConfigurationItem> designSegmentItems = ConnectivityUtils
						.getConnectivitySegmentsFromOtherPaths(pcv, connectivity, connectivityPath);

				if (!Utils.isEmpty(designSegmentItems)) {
					parentConfigItems.addAll(designSegmentItems);
				}

			} else if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
				PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
				List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, true);

				// At least one enabled item must exist for this end; only the first one found is
				// used.
				parentConfigItems.add(items.get(0));
			} else if (ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)) {
				PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
				List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, false);

				parentConfigItems.add(items.get(0));
			} else {
				PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity,
						ConnectivityEndpoint.A_ENDPOINT);
				List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, true);

				parentConfigItems.add(items.get(0));

				ptp = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
				items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, false);
				parentConfigItems.add(items.get(0));
			}
			if (persistent != null) {
				// add pcvi, referencing the assignment
				pcv = (PipeConfigurationVersion) connect(pcv);
				ConnectivityUtils.switchContext(pcv);

				for (PipeConfigurationItem parentConfigItem : parentConfigItems) {
					// Each parent gets its own flow-identifier item, and all of them point at the
					// same assignment.
					PipeConfigurationItem item = new PipeConfigurationManagerImpl()
							.createFlowIdentifierPipeConfigItem(true, false, pcv, parentConfigItem);
					item.setToEntity(persistent);
				}
			}

			// Flush first so errors raised by the writes above show up. If there are any, stop
			// before flow interfaces are referenced.
			flushTransaction();
			if (FeedbackProviderImpl.hasErrors())
				return;

			VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
			
			if(ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)){
				PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
				DeviceInterface parentInterfaceA = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);
				// Only a terminated interface that is itself a FlowInterface gets the reference.
				if( parentInterfaceA != null && (parentInterfaceA instanceof FlowInterface)){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration((FlowIdentifier)flowIdentifier, (FlowInterface)parentInterfaceA);
				}
			}
			
			if(ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)){
				PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
				DeviceInterface parentInterfaceZ = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);
				if( parentInterfaceZ != null && (parentInterfaceZ instanceof FlowInterface)){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration((FlowIdentifier)flowIdentifier, (FlowInterface)parentInterfaceZ);
				}
			}
			
			// With no end given, the flow interface supporting the connectivity design is
			// preferred on each end. The terminated interface is used as a fallback only when not
			// assigning to a segment.
			if(endPoint == null){
				// find the flow interface supporting the connectivity design on each end
				PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
				DeviceInterface parentInterfaceA = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);

				FlowInterface aFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, parentInterfaceA);
				
				if(aFlowInterface != null){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration((FlowIdentifier)flowIdentifier, (FlowInterface)aFlowInterface);
				}else{
					if( !assigningToSegment && parentInterfaceA != null && (parentInterfaceA instanceof FlowInterface)){
						virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration((FlowIdentifier)flowIdentifier, (FlowInterface)parentInterfaceA);
					}
				}
				
				PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
				DeviceInterface parentInterfaceZ = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);
				FlowInterface zFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, parentInterfaceZ);
				if(zFlowInterface != null){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration((FlowIdentifier)flowIdentifier, (FlowInterface)zFlowInterface);
				}else{
					if( !assigningToSegment && parentInterfaceZ != null && (parentInterfaceZ instanceof FlowInterface)){
						virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration((FlowIdentifier)flowIdentifier, (FlowInterface)parentInterfaceZ);
					}
				}
			}
		} finally {
			// Runs after early returns and exceptions too. Without it, later calls would run
			// against pcv's context.
			ConnectivityUtils.switchContext(currentBI);
		}
	}

	/**
	 * Removes a flow identifier in version pcv. If removeFromAllPaths is true, every path is
	 * affected. Otherwise only items whose connectivity path equals connectivityPath are affected.
	 * Flow interfaces are dereferenced only once no other path still uses the identifier.
	 */
	private void unassignFlowIdentifierFromConnectivity(final Connectivity connectivity,
			final PipeConfigurationVersion pcv, final FlowIdentifier flowIdentifier, final boolean removeFromAllPaths,
			final PipeConfigurationItem connectivityPath) throws ValidationException {

		final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			ConnectivityUtils.switchContext(pcv);
			final AssignmentManager assignManager = PersistenceHelper.makeAssignmentManager();
			final AssignmentSearchCrteria assignmentSearchCriteria = assignManager.makeAssignmentSearchCrteria();
			assignmentSearchCriteria.setConsumer(connectivity);
			assignmentSearchCriteria.setResource(flowIdentifier);

			List<AssignmentState> assignmentStatesList = new ArrayList<>();
			assignmentStatesList.add(AssignmentState.ASSIGNED);
			assignmentStatesList.add(AssignmentState.PENDING_ASSIGN);

			assignmentSearchCriteria.setAssignmentStates(assignmentStatesList);

			List<Assignment> assignments = (List) assignManager.findAssignment(assignmentSearchCriteria);

			Set<PipeConfigurationItem> connectivityPaths = new HashSet();
			for (Assignment assignment : assignments) {
				List<PipeConfigurationItem> configurationItems = new ArrayList();
				// Reset for every assignment, so after the loop this holds only the last
				// assignment's paths. The check after the loop reads it.
				connectivityPaths = new HashSet();
				if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN
						|| assignment.getAdminState() == AssignmentState.ASSIGNED) {
					configurationItems = (List<PipeConfigurationItem>) new PipeConfigurationManagerImpl()
							.getPipeConfigurationItems(pcv, assignment);

					for (PipeConfigurationItem fiConfigItem : configurationItems) {
						// Items already marked UNASSIGN no longer count as users of their path.
						if (!ConfigurationItemAction.UNASSIGN.equals(fiConfigItem.getConfigAction())) {
							PipeConfigurationItem fiConfigItemPath = ConnectivityUtils
									.getConnectivityPathForConfigurationItem(fiConfigItem);
							connectivityPaths.add(fiConfigItemPath);
						}
					}
				}
				// A pending assignment is deleted outright, but only when it is removed everywhere
				// or sits on a single path. Consumer and resource are cleared before the delete.
				if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
					if (removeFromAllPaths || connectivityPaths.size() == 1) {
						// The flow identifier is not being used by other paths
						// so we can unassign the resource from the connectivity
						assignment = (Assignment) connect(assignment);
						changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
						assignment.setConsumer(null);
						assignment.setResource(null);
						deleteEntity(assignment);
					}

					// Pending items are deleted, not marked. When not removing everywhere, only
					// those on connectivityPath are deleted.
					List<PipeConfigurationItem> toBeDeletedItems = new ArrayList();
					for (PipeConfigurationItem configItem : configurationItems) {
						if (removeFromAllPaths) {
							toBeDeletedItems.add(configItem);
						} else {
							PipeConfigurationItem pathForItem = ConnectivityUtils
									.getConnectivityPathForConfigurationItem(configItem);
							if (pathForItem.equals(connectivityPath)) {
								toBeDeletedItems.add(configItem);
							}
						}
					}
					deleteEntity(toBeDeletedItems);

					flushTransaction();

				} else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {

					// A committed assignment is transitioned back to DESIGN rather than deleted.
					// Its items stay, marked UNASSIGN with action CHANGE.
					if (removeFromAllPaths || connectivityPaths.size() == 1) {
						// The flow identifier is not being used by other paths
						// so we can change the assignment to 'design' status
						changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
						PersistenceHelper.makeTransitionManager().transition(assignment, AssignmentAction.DESIGN);
					}
					for (PipeConfigurationItem configItem : configurationItems) {
						if (removeFromAllPaths) {
							// remove from all connectivity paths
							configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
							configItem.setAction(BusinessInteractionItemAction.CHANGE);
						} else {
							PipeConfigurationItem pathForItem = ConnectivityUtils
									.getConnectivityPathForConfigurationItem(configItem);
							if (pathForItem.equals(connectivityPath)) {
								configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
								configItem.setAction(BusinessInteractionItemAction.CHANGE);
							}
						}
					}
				}
			}
			flushTransaction();
			if (FeedbackProviderImpl.hasErrors())
				return;

			// More than one path still uses the identifier, so the A and Z flow interfaces keep
			// their references.
			if (!removeFromAllPaths && connectivityPaths.size() > 1) {
				// other connectivity paths are still using the flow identifier,
				// so no changes to the Z or A flow interfaces just yet
				return;
			}

			PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
			DeviceInterface parentInterfaceA = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);

			FlowInterface aFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv,
					parentInterfaceA);
			
			VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
			
			// Same preference as on assign: the supporting flow interface first, else the
			// terminated interface if it is a FlowInterface. Unlike assign, there is no segment
			// condition here.
			if (aFlowInterface != null) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces((FlowIdentifier) flowIdentifier, (FlowInterface) aFlowInterface);
			} else if (parentInterfaceA != null && (parentInterfaceA instanceof FlowInterface)) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces((FlowIdentifier) flowIdentifier, (FlowInterface) parentInterfaceA);
			}

			PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
			DeviceInterface parentInterfaceZ = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);
			FlowInterface zFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, parentInterfaceZ);
			
			if (zFlowInterface != null) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces((FlowIdentifier) flowIdentifier, (FlowInterface) zFlowInterface);
			} else if (parentInterfaceZ != null && (parentInterfaceZ instanceof FlowInterface)) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces((FlowIdentifier) flowIdentifier, (FlowInterface) parentInterfaceZ);
			}

		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}

	}

	@Override
	public void unassignFlowIdentifierFromConnectivityConfig(PipeConfigurationItem pipeConfigurationItem,
			final FlowIdentifier flowIdentifier) throws ValidationException {
		// Both entities are connected before use. The configuration item's design segment pipe is
		// the connectivity, and the identifier is removed from all of its paths.
		pipeConfigurationItem = (PipeConfigurationItem) connect(pipeConfigurationItem);
		FlowIdentifier fi = (FlowIdentifier) connect(flowIdentifier);
		final PipeConfigurationVersion pcv = pipeConfigurationItem.getConfiguration();

		unassignFlowIdentifierFromConnectivity((Connectivity) pipeConfigurationItem.getDesignSegmentPipe(), pcv,
				fi, true, null);
	}

	/**
	 * Works on the in-progress design version only. Without one, an error is logged and nothing is
	 * removed.
	 */
	@Override
	public void unassignAllFlowIdentifiersFromConnectivity(final Connectivity connectivity) throws ValidationException {
		final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			// All assignments are removed from the IN_PROGRESS version of the
			// connectivity and flow identifiers are dereferenced
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			if (pcv == null) {
				log.error("connectivity.noInProgressError", new Object[]{connectivity.getConnectivityIdentifier()});
			} else {
				Set<FlowIdentifier> fis = new HashSet<>();
				fis = ConnectivityUtils.getFlowIdentifiers(connectivity, pcv);
				// Each identifier is removed from all paths. Each call restores the caller's
				// business interaction when it returns.
				for (FlowIdentifier fi : fis) {
					unassignFlowIdentifierFromConnectivity(connectivity, pcv, fi, true, null);
				}
			}
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
	}

}
