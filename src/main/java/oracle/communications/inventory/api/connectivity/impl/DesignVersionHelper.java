/*
 * Builds and maintains the design versions (PipeConfigurationVersion) of a connectivity and moves
 * the objects tied to them through their life cycle. createDefaultDesignVersion creates the first
 * version, then switches into that version's context to add three group items and a default gap
 * item, and copies endpoint details into the version. On completion or cancellation, helpers
 * collect the gaps and trail-bound interconnections reached through the transport items and set
 * them to disconnected or pending disconnect, along with any stub termination points and their
 * assignments. Other helpers delete, cancel or complete the flow interfaces a version adds or
 * drops compared with the last completed version. Most methods switch the business interaction
 * context and restore it afterwards, so the order of these switches matters.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Persistence work goes through the inherited connect, updateEntity and flushTransaction calls,
 * and flushing comes before objects created earlier in the same call are read back.
 */
public class DesignVersionHelper extends BaseInvManager {

	/**
	 * Used only to report a gap request whose endpoint count is not two.
	 */
	private final Log logger = LogFactory.getLog(DesignVersionHelper.class);

	/**
	 * Flushes first so pending changes are visible, creates version 1 through createDesignVersion
	 * with isFirst true, and switches into the new version's context before creating the gap and
	 * group items, so those items are recorded against that version. If there was no business
	 * interaction at the start, the context is reset to none at the end. The returned connectivity
	 * is a freshly connected instance and should be used in place of the argument.
	 */
	protected Connectivity createDefaultDesignVersion(
			final Connectivity connectivityParam) throws Exception {
		Connectivity connectivity = connectivityParam;
		BusinessInteractionManager biMgr = PersistenceHelper
				.makeBusinessInteractionManager();

		this.flushTransaction();

		if (isDetached(connectivity)) {
			connectivity = connect(connectivity);
		}

		PipeConfigurationVersion pcv = createDesignVersion(connectivity, true);

		BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();
		// Captures the current interaction before this switch so the method can tell afterwards
		// whether a reset to no context is needed.
		biMgr.switchContext(pcv, null);

		// Both endpoints are null here, so the default gap is created without endpoints.
		ConnectivityGap gap = createDefaultGap(connectivity, null, null);
		
		// The group items must exist before the gap item, because
		// createDefaultPipeConfigurationItemForGap attaches the gap under the first transport
		// item.
		createDefaultPipeConfigurationItems(pcv);
		if (gap.isDetached()) {
			gap = connect(gap);
		}
		this.createDefaultPipeConfigurationItemForGap(pcv, gap);

		this.updateVersionWithConnectivityDetails(pcv, connectivity);
		this.flushTransaction();

		if (currentBI == null) {
			String currentBi = null;
			biMgr.switchContext(currentBi, null);
		}
		
		connectivity = connect(connectivity);

		return connectivity;
	}

	/**
	 * The version number is one more than the number of existing configurations, or 1 when the
	 * list is null. For example, a connectivity with id "C1" and two configurations gets version
	 * 3, with id and name "C1_3". When isFirst is true, the three-argument
	 * createConfigurationVersion overload is called with a null third argument. The version is
	 * marked cancellable, saved and flushed before it is returned.
	 */
	protected PipeConfigurationVersion createDesignVersion(
			final Connectivity connectivityParam, boolean isFirst)
			throws ValidationException {

	    Connectivity connectivity = connectivityParam;
		// Sets up the secondary business interaction that updateVersionWithConnectivityDetails
		// later switches into.
		ConnectivityUtils.setSecondaryBusinessInteraction();

		PersistenceHelper.makeBusinessInteractionManager();

		BaseConfigurationManager configManager = PersistenceHelper
				.makePipeConfigurationManager();

		if (isDetached(connectivity)) {
			connectivity = connect(connectivity);
		}

		// construct a default version
		int versionNumber = 1;
		if (connectivity.getConfigurations() != null) {
			versionNumber = connectivity.getConfigurations().size() + 1;
		}

		PipeConfigurationVersion pcv = (PipeConfigurationVersion) configManager
				.makeConfigurationVersion(connectivity);
		pcv.setId(connectivity.getId() + "_" + versionNumber);
		pcv.setName(connectivity.getId() + "_" + versionNumber);
		pcv.setVersionNumber(versionNumber);
		pcv.setEffDate(new Date());

		if (!isFirst) {
			// attempt to create the configuration version
			pcv = (PipeConfigurationVersion) configManager
					.createConfigurationVersion(connectivity, pcv);
		} else {
			pcv = (PipeConfigurationVersion) configManager
					.createConfigurationVersion(connectivity, pcv, null);
		}

		// then update config version fields
		updateVersionWithConnectivityDetails(pcv, connect(connectivity));

		pcv.setIsCancellable(true);
		updateEntity(pcv);

		this.flushTransaction();
		return pcv;
	}

	/**
	 * Adds one transport group and one termination group for each end. The gap method finds its
	 * parent through PipeHelper.getFirstTransportItem, so the "Transport" group must exist.
	 */
	private void createDefaultPipeConfigurationItems(
			final PipeConfigurationVersion pcv) throws ValidationException {
		ConnectivityUtils.createGroupItem(pcv, "Transport");
		ConnectivityUtils.createGroupItem(pcv, "Termination(Originating)");
		ConnectivityUtils.createGroupItem(pcv, "Termination(Terminating)");
	}
	
	/**
	 * Flushes and reconnects both arguments, then builds one holder that adds the gap at position
	 * 0 under the first transport item and marks it as an assignment. PipeConfigurationItemWorker
	 * creates the item. The first created item, reconnected if detached, also records the gap as
	 * its design segment pipe. Returns null if the worker creates nothing.
	 */
	public PipeConfigurationItem createDefaultPipeConfigurationItemForGap(
			final PipeConfigurationVersion pcvParam,
			final ConnectivityGap gapParam) {
		PipeConfigurationVersion pcv = pcvParam;
		ConnectivityGap gap = gapParam;

		this.flushTransaction();

		pcv = this.connect(pcv);
		gap = this.connect(gap);

		List<PipeConfigurationItemHolder> pciHolders = new ArrayList<PipeConfigurationItemHolder>(
				1);

		PipeConfigurationItem transportGroupItem = PipeHelper
				.getFirstTransportItem(pcv);

		PipeConfigurationItemHolder itemHolder = new PipeConfigurationItemHolder();

		itemHolder = new PipeConfigurationItemHolder(transportGroupItem, gap);
		itemHolder.setPosition(0);
		itemHolder.setConfiguration(pcv);
		itemHolder.setAssignment(true);
		itemHolder.setAction(BusinessInteractionItemAction.ADD);
		itemHolder.setName("Default Gap - Transport");

		pciHolders.add(itemHolder);

		PipeConfigurationItemWorker worker = new PipeConfigurationItemWorker();

		List<PipeConfigurationItem> createdItems = worker
				.processCreatePipeConfigurationItems(pciHolders);

		PipeConfigurationItem gapItem = null;

		if (!Utils.isEmpty(createdItems)) {
			gapItem = createdItems.iterator().next();
			
			if (gapItem.isDetached()) {
				gapItem = this.connect(gapItem);
			}
			gapItem.setDesignSegmentPipe(gap);
		}

		return gapItem;
	}

	/**
	 * Returns null when conn is null. The connectivity manager is looked up by the connectivity's
	 * runtime class, so each connectivity subtype gets its own manager. Either endpoint may be
	 * null, as createDefaultDesignVersion shows.
	 */
	public ConnectivityGap createDefaultGap(final Connectivity conn,
			PipeTerminationPoint aEndPoint, PipeTerminationPoint zEndPoint)
			throws ValidationException {

		ConnectivityGap gap = null;
		if (conn == null) {
			return gap;
		}

		Pipe pipe = conn;
		// collect the gap's endpoints
		List<PipeTerminationPoint> ptps = new ArrayList<PipeTerminationPoint>(2);
		ptps.add(aEndPoint);		
		ptps.add(zEndPoint);

		// create the gap between them
		ConnectivityManager cm = PersistenceHelper
				.makeConnectivityManager(conn.getClass());

		if (ptps.size() == 2) {
			gap = cm.createConnectivityGap(pipe, aEndPoint, zEndPoint);
		} else {
			logger.error("connectivity.invalidEndpoints", new Object[]{
					conn.getConnectivityIdentifier(), ptps.size()});
		}

		return gap;
	}

	/**
	 * Returns null for a null version, otherwise a possibly empty list. Only pipes whose
	 * assignment admin state equals assignmentState are kept, and that argument must be non-null
	 * because equals is called on it. A kept pipe is a ConnectivityGap, or an InterConnection
	 * bound to the trail life cycle. The list is not deduplicated, so a pipe reached through two
	 * items appears twice.
	 */
	@SuppressWarnings("rawtypes")
	protected static List<Pipe> getGapsAndInterConnectionsToBeTransitioned(
			final PipeConfigurationVersion pcv, AssignmentState assignmentState)
			throws Exception {
		if (pcv == null) {
			return null;
		}

		List<Pipe> gapsAndInterConnections = new ArrayList<Pipe>();

		List<PipeConfigurationItem> groupItems = PipeHelper
				.getAllTransportItems(pcv);
		
		Pipe connectivity = pcv.getPipe();

		if (!Utils.isEmpty(groupItems)) {
			// Multiplexed connectivities hold their pipe assignments directly as children of the
			// transport group items, one level deep.
			if(connectivity instanceof MultiplexedConnectivity) {
				for (PipeConfigurationItem groupItem : groupItems) {
					
					List<PipeConfigurationItem> childItems = groupItem.getChildConfigItems();
					
					if(!Utils.isEmpty(childItems)) {
						for (PipeConfigurationItem childItem : childItems) {
							if (childItem != null && childItem.getToEntity() != null) {
								if(childItem.getToEntity() instanceof PipeAssignmentToPipe) {
									
									PipeAssignmentToPipe asmt = (PipeAssignmentToPipe) childItem.getToEntity();
									
									if(assignmentState.equals(asmt.getAdminState())) {
										Pipe pipe = asmt.getPipe();
										
										if (pipe != null && (pipe instanceof ConnectivityGap || 
												(pipe instanceof InterConnection && InterConnectionLifeCycleBinding.TRAIL_BOUND.equals(((InterConnection)pipe).getLifeCycleBinding())))) {
											
												gapsAndInterConnections.add(pipe);
												
										}
										
									}

								}
							}
						}
					}
				}
			} else {
			
				for (PipeConfigurationItem groupItem : groupItems) {
					List<PipeConfigurationItem> facilityItems = groupItem.getChildConfigItems();
					
					if (!Utils.isEmpty(facilityItems)) {
						for (PipeConfigurationItem facilityItem : facilityItems) {
							
							Persistent object = facilityItem.getToEntity();
							
							// For other connectivities a facility item either stands for a gap or
							// interconnection, or has no entity, and holds assignments one level
							// below it. It may also be a direct pipe assignment, which the else
							// branch handles.
							if (object == null || (object instanceof ConnectivityGap || object instanceof InterConnection)) {
								List<PipeConfigurationItem> gapOrInterConnectionItems = facilityItem.getChildConfigItems();
								
								if (!Utils.isEmpty(gapOrInterConnectionItems)) {
									for (PipeConfigurationItem gapOrInterConnectionItem : gapOrInterConnectionItems) {

										// Each child of such a facility item is cast to
										// PipeAssignmentToPipe, so any other child entity type
										// would fail this cast.
										PipeAssignmentToPipe asmt = ((PipeAssignmentToPipe) gapOrInterConnectionItem.getToEntity());
										if(assignmentState.equals(asmt.getAdminState())) {
											Pipe pipe = asmt.getPipe();
											
											if (pipe != null && (pipe instanceof ConnectivityGap || 
													(pipe instanceof InterConnection && InterConnectionLifeCycleBinding.TRAIL_BOUND.equals(((InterConnection)pipe).getLifeCycleBinding())))) {
												
													gapsAndInterConnections
															.add(pipe);
													
											}
										}
									}
								}
								// The facility's own gap or interconnection is added whatever its
								// assignment state and lifecycle binding, unlike the pipes found
								// through assignments.
								if (object != null) {
									gapsAndInterConnections
										.add((Pipe) object);
								}
							} else if(object instanceof PipeAssignmentToPipe){
								
									PipeAssignmentToPipe asmt = (PipeAssignmentToPipe) object;
									
									if(assignmentState.equals(asmt.getAdminState())) {
										Pipe pipe = asmt.getPipe();
										
										if (pipe != null && (pipe instanceof ConnectivityGap || 
												(pipe instanceof InterConnection && InterConnectionLifeCycleBinding.TRAIL_BOUND.equals(((InterConnection)pipe).getLifeCycleBinding())))) {
											
												gapsAndInterConnections.add(pipe);
												
										}
										
									}
								
							}

						
						}
					}
				}
			}
		}
		return gapsAndInterConnections;
	}

	/**
	 * Used when gaps and interconnections are removed for good. With an active business
	 * interaction each object becomes PENDING_DISCONNECT, and without one it becomes DISCONNECTED.
	 * Every object is marked DELETED. For a gap, each termination point it provides that serves
	 * only this gap is released as well: its assignments are cleared and the point itself is
	 * transitioned. Each pipe-to-terminal relationship is transitioned too.
	 */
	@SuppressWarnings("rawtypes")
	protected static void transitionGapsAndInterconnects(
			final List<Pipe> gapsAndInterConnections) throws Exception {

		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();

		if (!Utils.isEmpty(gapsAndInterConnections)) {
			for (Pipe gapOrInterConnection : gapsAndInterConnections) {
				// Gap Transition
				if (bi != null) {
					gapOrInterConnection
							.setAdminState(InventoryState.PENDING_DISCONNECT);
				} else {
					gapOrInterConnection
							.setAdminState(InventoryState.DISCONNECTED);
				}
				gapOrInterConnection.setObjectState(ObjectState.DELETED);

				if (gapOrInterConnection instanceof ConnectivityGap) {

					List<PipePipeTPRel> rels = gapOrInterConnection
							.getPipeTerminationPoints();

					// The getPipeTerminationPoints result is iterated without a null check, so a
					// gap must return a non-null list.
					for (PipePipeTPRel rel : rels) {
						if (rel.getPipePipeTPRelType() == PipePipeTPRelType.PROVIDES) {
							PipeTerminationPoint gapTP = rel
									.getPipeTerminationPoint();

							Set<PipePipeTPRel> pipes = gapTP.getPipes();

							// This continue jumps to the next relationship, so a shared point's
							// relationship keeps its current state as well.
							if (pipes.size() > 1) { // not a stub-end. Leave the
													// TP alone
								continue;
							}

							List<Assignment> assignments = ConnectivityUtils
									.getEndPointAssignments(gapTP,
											AssignmentState.ASSIGNED,
											AssignmentState.PENDING_ASSIGN,
											AssignmentState.PENDING_UNASSIGN);

							if (!Utils.isEmpty(assignments)) {
								for (Assignment assignment : assignments) {
									// Clears the resource's current assignment before the
									// assignment is unassigned, so the resource no longer points
									// at a deleted assignment.
									assignment.getResource()
											.setCurrentAssignment(null);
									assignment
											.setAdminState(AssignmentState.UNASSIGNED);

									assignment
											.setObjectState(ObjectState.DELETED);
								}
							}

							if (bi != null) {
								gapTP.setAdminState(InventoryState.PENDING_DISCONNECT);
							} else {
								gapTP.setAdminState(InventoryState.DISCONNECTED);
							}
							gapTP.setObjectState(ObjectState.DELETED);
						}

						// Runs for every relationship type, not only PROVIDES, unless the continue
						// above skipped it.
						if (bi != null) {
							rel.setAdminState(InventoryState.PENDING_DISCONNECT);
						} else {
							rel.setAdminState(InventoryState.DISCONNECTED);
						}
						rel.setObjectState(ObjectState.DELETED);
					}
				}
			}
		}
	}

	/**
	 * Same walk as transitionGapsAndInterconnects, but used after a cancel: the admin states are
	 * the same, while every object state becomes CANCELLED instead of DELETED.
	 */
	@SuppressWarnings({ "rawtypes" })
	protected static void transitionGapsAndInterconnectsAfterCancel(
			final List<Pipe> gapsAndInterConnections) throws Exception {

		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();

		if (!Utils.isEmpty(gapsAndInterConnections)) {
			for (Pipe gapOrInterConnection : gapsAndInterConnections) {
				// Gap Transition
				if (bi != null) {
					gapOrInterConnection
							.setAdminState(InventoryState.PENDING_DISCONNECT);
				} else {
					gapOrInterConnection
							.setAdminState(InventoryState.DISCONNECTED);
				}
				gapOrInterConnection.setObjectState(ObjectState.CANCELLED);

				if (gapOrInterConnection instanceof ConnectivityGap) {

					List<PipePipeTPRel> rels = gapOrInterConnection
							.getPipeTerminationPoints();

					for (PipePipeTPRel rel : rels) {
						if (rel.getPipePipeTPRelType() == PipePipeTPRelType.PROVIDES) {
							PipeTerminationPoint gapTP = rel
									.getPipeTerminationPoint();

							Set<PipePipeTPRel> pipes = gapTP.getPipes();

							// A point shared by more than one pipe is left alone, and this
							// continue also leaves its relationship untouched.
							if (pipes.size() > 1) { // not a stub-end. Leave the
													// TP alone
								continue;
							}

							List<Assignment> assignments = ConnectivityUtils
									.getEndPointAssignments(gapTP,
											AssignmentState.ASSIGNED,
											AssignmentState.PENDING_ASSIGN,
											AssignmentState.PENDING_UNASSIGN);

							if (!Utils.isEmpty(assignments)) {
								for (Assignment assignment : assignments) {
									assignment.getResource()
											.setCurrentAssignment(null);

									assignment
											.setAdminState(AssignmentState.UNASSIGNED);

									assignment
											.setObjectState(ObjectState.CANCELLED);
								}
							}

							if (bi != null) {
								gapTP.setAdminState(InventoryState.PENDING_DISCONNECT);
							} else {
								gapTP.setAdminState(InventoryState.DISCONNECTED);
							}
							gapTP.setObjectState(ObjectState.CANCELLED);
						}

						// Transition Pipe-Pipe relationships
						if (bi != null) {
							rel.setAdminState(InventoryState.PENDING_DISCONNECT);
						} else {
							rel.setAdminState(InventoryState.DISCONNECTED);
						}
						rel.setObjectState(ObjectState.CANCELLED);
					}

				}
			}
		}
	}

	/**
	 * Capture connectivity configurable's properties into the
	 * PipeConfigurationVersion
	 */
	public void updateVersionWithConnectivityDetails(PipeConfigurationVersion pcv,
	        final Connectivity connectivity)
					throws ValidationException {

		BusinessInteractionManager biMgr = PersistenceHelper
				.makeBusinessInteractionManager();
		BusinessInteraction secondaryBI = (BusinessInteraction) UserEnvironmentFactory
				.getSecondaryBusinessInteraction();

		if(secondaryBI != null) {
			biMgr.switchContext(secondaryBI, null);
		}
		
		DeviceInterface aSideInterface = ConnectivityUtils.getTerminatedDeviceInterface(connectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint());
		
		DeviceInterface zSideInterface = ConnectivityUtils.getTerminatedDeviceInterface(connectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint());
	
		// When the endpoint ends on a device interface, both the entity code and the property
		// location come from the interface's parent logical device. Otherwise only the termination
		// point's own entity code is copied, and the property location keeps whatever value it
		// had.
		if (aSideInterface != null) {
			pcv.setANetworkEntityCode(aSideInterface.getParentLogicalDevice()
					.getNetworkEntityCode());
			pcv.setAPropertyLocation(aSideInterface.getParentLogicalDevice()
					.getPropertyLocation());
			
		} else {
			pcv.setANetworkEntityCode(connectivity.getPipeTerminationPoints()
					.get(0).getPipeTerminationPoint().getNetworkEntityCode());
		}
		if (zSideInterface != null) {
			pcv.setZNetworkEntityCode(zSideInterface.getParentLogicalDevice()
					.getNetworkEntityCode());
			pcv.setZPropertyLocation(zSideInterface.getParentLogicalDevice()
					.getPropertyLocation());
		} else {
			pcv.setZNetworkEntityCode(connectivity.getPipeTerminationPoints()
					.get(1).getPipeTerminationPoint().getNetworkEntityCode());
		}

		pcv.setConnectivityIdentifier(connectivity.getConnectivityIdentifier());
		
		if(secondaryBI != null) {	
			BusinessInteraction primaryBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
			biMgr.switchContext(primaryBI, null);
		}

	}

	/**
	 * Capture properties from completed configuration version and apply them to
	 * Connectivity
	 */
	public void updateVersionDetailsBackToConnectivity(PipeConfigurationVersion pcv,
			final Connectivity connectivity)
			throws ValidationException {

		boolean swapped = false;
		
		BusinessInteractionManager biMgr=  PersistenceHelper.makeBusinessInteractionManager();

		// An empty endpoint list in the current context causes a switch into the version's
		// associated business interaction, where the endpoints are expected. The swapped flag
		// makes the method reset to no context at the end.
		if(Utils.isEmpty(connectivity.getPipeTerminationPoints())){
			
			biMgr.switchContext(ConfigurationUtils.getAssociatedBusinessInteraction(pcv),null);
			
			swapped = true;
		}
		
		PipeTerminationPoint aSideTermination = connectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
		PipeTerminationPoint zSideTermination = connectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
		
		//restore back the end entity codes
		aSideTermination.setNetworkEntityCode(pcv.getANetworkEntityCode());
		zSideTermination.setNetworkEntityCode(pcv.getZNetworkEntityCode());

		connectivity.setConnectivityIdentifier(pcv.getConnectivityIdentifier());
		
		// For a NetworkConnectivity, each network location code is taken from the matching entity
		// code, and only when that code is non-null.
		if(connectivity instanceof NetworkConnectivity) {
			
				//restore the network location entity codes
			if(pcv.getANetworkEntityCode() != null) {
				((NetworkConnectivity)connectivity).setANetworkLocationEntityCode(pcv.getANetworkEntityCode().getNetworkLocationEntityCode());
			}
			
			if(pcv.getZNetworkEntityCode() != null) {
				((NetworkConnectivity)connectivity).setZNetworkLocationEntityCode(pcv.getZNetworkEntityCode().getNetworkLocationEntityCode());
			}
		}
		
		if(swapped) {
			String bi = null;
			biMgr.switchContext(bi, null);
		}

	}

	/**
	 * Compares the flow interfaces of pcv with those of the most recent other completed version,
	 * found as the first completed version returned that is not pcv. With COMPLETE, interfaces
	 * only in the old version are deleted. With any other action, interfaces only in pcv are
	 * deleted. For example, with old {A,B} and current {B,C}, COMPLETE deletes A and other actions
	 * delete C. With a single configuration the old set is empty, so COMPLETE deletes nothing and
	 * other actions delete every current interface.
	 */
	public void deleteFlowInterfaces(
			PipeConfigurationVersion pcv, final ConfigAction configAction) throws ValidationException {

		BusinessInteractionManager biMgr = PersistenceHelper
				.makeBusinessInteractionManager();
		BusinessInteraction primaryBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteraction secondaryBI = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();

		try {
			Connectivity connectivity = (Connectivity) pcv.getConfigurable();
			
			Set<FlowInterface> currentVersionFlowInterfaces = ConnectivityUtils
					.getFlowInterfacesFromConfiguration(connectivity, pcv);
			Set<FlowInterface> lastCompletedVersionFlowInterfaces = new HashSet<FlowInterface>();


			int numberOfConfigs = connectivity.getConfigurations().size();
			
			if (numberOfConfigs > 1) {
				PipeConfigurationVersion lastCompletedVersion = null;

				List<InventoryConfigurationVersion> entityConfigurationVersions = 
						ConfigurationUtils.getEntityConfigurationVersions(connectivity, BusinessInteractionState.COMPLETED);
				
				for (InventoryConfigurationVersion entityConfigurationVersion : entityConfigurationVersions) {
					if(!entityConfigurationVersion.equals(pcv)) {
						lastCompletedVersion = (PipeConfigurationVersion)entityConfigurationVersion;
						break;
					}
				}
				
				if (lastCompletedVersion != null) {
					lastCompletedVersionFlowInterfaces = ConnectivityUtils
							.getFlowInterfacesFromConfiguration(connectivity,
									lastCompletedVersion);
				} 

			}

			Set<FlowInterface> toBeDeleted = new HashSet<FlowInterface>();

			// Updates happen outside any business interaction. The finally block restores both the
			// primary and the secondary interaction, even if an exception is thrown.
			ConnectivityUtils.switchContext(null);

			if (ConfigAction.COMPLETE.equals(configAction)) {
				if (!Utils.isEmpty(lastCompletedVersionFlowInterfaces)) {
					// removeAll changes the set fetched for the old version, which is a local set
					// built for this call.
					lastCompletedVersionFlowInterfaces
							.removeAll(currentVersionFlowInterfaces);

					toBeDeleted.addAll(lastCompletedVersionFlowInterfaces);
				}
			} else  {
				if (!Utils.isEmpty(lastCompletedVersionFlowInterfaces)) {
					currentVersionFlowInterfaces
							.removeAll(lastCompletedVersionFlowInterfaces);
				}
				toBeDeleted.addAll(currentVersionFlowInterfaces);
			}


			for (FlowInterface flowInterface : toBeDeleted) {
				flowInterface.setObjectState(ObjectState.DELETED);
				flowInterface.setActivity(Activity.DELETE);
				flowInterface.setAdminState(InventoryState.END_OF_LIFE);
				this.updateEntity(flowInterface);
			}

		} finally {
			biMgr.switchContext(primaryBI, null);
			UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBI);
		}
	}

	/**
	 * When the connectivity has more than one configuration, the interfaces come from the most
	 * recent completed version other than designVersion, and the set stays empty if there is none.
	 * With only one configuration, designVersion's own interfaces are used.
	 */
	public void cancelFlowInterfaceConfigurations(
			PipeConfigurationVersion designVersion) throws ValidationException {

		Connectivity connectivity = (Connectivity) designVersion
				.getConfigurable();
		Set<FlowInterface> flowInterfaces = new HashSet<FlowInterface>();

		int numberOfConfigs = connectivity.getConfigurations().size();
		if (numberOfConfigs > 1) {
			PipeConfigurationVersion lastCompletedVersion = null;

			List<InventoryConfigurationVersion> entityConfigurationVersions = 
					ConfigurationUtils.getEntityConfigurationVersions(connectivity, BusinessInteractionState.COMPLETED);
			
			for (InventoryConfigurationVersion entityConfigurationVersion : entityConfigurationVersions) {
				if(!entityConfigurationVersion.equals(designVersion)) {
					lastCompletedVersion = (PipeConfigurationVersion)entityConfigurationVersion;
					break;
				}
			}
			
			if (lastCompletedVersion != null) {
				flowInterfaces = ConnectivityUtils
						.getFlowInterfacesFromConfiguration(connectivity,
								lastCompletedVersion);
			} 
		} else {
			flowInterfaces = ConnectivityUtils
					.getFlowInterfacesFromConfiguration(connectivity,
							designVersion);
		}
		cancelFlowInterfaceConfigurations(flowInterfaces);
	}

	/**
	 * For each flow interface, the latest device interface configuration version (the last one in
	 * the list) is driven toward completion of its cancel. States are checked in a fixed order,
	 * and the state is read again after each call, so one pass can move through several states.
	 * For example, IN_PROGRESS is cancelled, and if that leaves it PENDING_CANCEL, the later check
	 * completes it. Interfaces that already have an item in the current business interaction are
	 * skipped, as are interfaces with no configurations.
	 */
	public void cancelFlowInterfaceConfigurations(
			Collection<FlowInterface> flowInterfaces) throws ValidationException {

		BusinessInteractionManager biMgr = PersistenceHelper
				.makeBusinessInteractionManager();

		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();

		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory
				.getSecondaryBusinessInteraction();

		// The primary interaction takes precedence, and the secondary one is used only when there
		// is no primary.
		BusinessInteraction currentBI = (primaryBi != null) ? primaryBi
				: secondaryBi;

		if (!Utils.isEmpty(flowInterfaces)) {
			for (FlowInterface fi : flowInterfaces) {

				if (currentBI != null) {
					BusinessInteractionItem item = biMgr
							.getBusinessInteractionItem(fi, currentBI);
					if (item != null) {
						continue;
					}
				}

				List<DeviceInterfaceConfigurationVersion> configs = fi
						.getConfigurations();

				if (Utils.isEmpty(configs)) {
					continue;
				}

				DeviceInterfaceConfigurationVersion latestVersion = configs
						.get(configs.size() - 1);

				LogicalDeviceManager ldMgr = PersistenceHelper
						.makeLogicalDeviceManager();

				ConfigurationStatus curState = latestVersion.getConfigState();

				if(curState == ConfigurationStatus.IN_PROGRESS){
					// Reconnects before each manager call and flushes after it, so the next state
					// check reads the persisted result.
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.cancelConfigurationVersion(latestVersion);
					flushTransaction();
					curState = latestVersion.getConfigState();
				}
				
				if (curState == ConfigurationStatus.DESIGNED) {
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.cancelConfigurationVersion(latestVersion);
					flushTransaction();
					curState = latestVersion.getConfigState();
				}

				if (curState == ConfigurationStatus.ISSUED) {
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.cancelConfigurationVersion(latestVersion);
					flushTransaction();
					curState = latestVersion.getConfigState();
				}

				// Completing a version in PENDING_CANCEL finishes the cancellation.
				if (curState == ConfigurationStatus.PENDING_CANCEL) {
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.completeConfigurationVersion(latestVersion);
					flushTransaction();
					curState = latestVersion.getConfigState();
				}

			}	
		}

	}

	/**
	 * Pushes the latest configuration version of each flow interface in designVersion through
	 * approve, then issue, then complete. The state is read again after each step, so an
	 * IN_PROGRESS version can reach completion in one pass. The skip rule for interfaces already
	 * in the current business interaction is the same as in the cancel method.
	 */
	public void completeFlowInterfaceConfigurations(PipeConfigurationVersion designVersion)
			throws ValidationException {

		Connectivity connectivity = (Connectivity) designVersion
				.getConfigurable();

		Collection<FlowInterface> flowInterfaces = ConnectivityUtils
				.getFlowInterfacesFromConfiguration(connectivity,
						designVersion);

		BusinessInteractionManager biMgr = PersistenceHelper
				.makeBusinessInteractionManager();

		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();

		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory
				.getSecondaryBusinessInteraction();

		BusinessInteraction currentBI = (primaryBi != null) ? primaryBi
				: secondaryBi;
		
		if (!Utils.isEmpty(flowInterfaces)) {
			for (FlowInterface fi : flowInterfaces) {
				if (currentBI != null) {
					BusinessInteractionItem item = biMgr
							.getBusinessInteractionItem(fi, currentBI);
					if (item != null) {
						continue;
					}
				}

				@SuppressWarnings("rawtypes")
				List<DeviceInterfaceConfigurationVersion> configs = fi
						.getConfigurations();

				// Unlike the cancel path, there is no empty check before this index, so each flow
				// interface reached here must have at least one configuration.
				DeviceInterfaceConfigurationVersion latestVersion = configs
						.get(configs.size() - 1);

				LogicalDeviceManager ldMgr = PersistenceHelper
						.makeLogicalDeviceManager();

				ConfigurationStatus curState = latestVersion.getConfigState();

				if (curState == ConfigurationStatus.IN_PROGRESS) {
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.approveConfigurationVersion(latestVersion);
					flushTransaction();
					curState = latestVersion.getConfigState();
				}

				if (curState == ConfigurationStatus.DESIGNED) {
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.issueConfigurationVersion(latestVersion);
					flushTransaction();
					curState = latestVersion.getConfigState();
				}

				// The state is not read again after completion because no later step depends on
				// it.
				if (curState == ConfigurationStatus.ISSUED) {
					latestVersion = (DeviceInterfaceConfigurationVersion)latestVersion.connect();
					ldMgr.completeConfigurationVersion(latestVersion);
					flushTransaction();
				}
			}
		}
	}
}
