package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.ConnectivitySearchCriteria;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToService;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends
		BaseInvManager implements ConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(ConnectivityManager.class);

	/**
	 * Read once when the manager is built, so a later change of log level does not affect this
	 * instance.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * @param muxConn - the multiplex connectivity
	 * @param connRC - the rate code
	 * @param qty - qty
	 * @param signalAddresses - signal address
	 * @param isContiguousChannels - is contiguous channels
	 * @return the list of CTP
	 * @throws ValidationException
	 */
	private List<ConnectionTerminationPoint> findBestMatch(MultiplexedConnectivity muxConn, RateCode connRC, int qty,
			List<String> signalAddresses, boolean isContiguousChannels) throws ValidationException {

		// FIFO order makes the walk breadth-first, so CTPs on shallower levels are collected
		// before deeper ones.
		Queue treeTraversalQueue = new LinkedBlockingQueue();
		List<ConnectionTerminationPoint> returnedCTPList = new ArrayList<ConnectionTerminationPoint>();

		// get the root object from the trail
		TrailTerminationPoint ttp = (TrailTerminationPoint) ((PipeTerminationPoint) TechnologyHelper
				.getPipeTerminationPoints(muxConn).iterator().next()).getSignalTerminationPoint();
		// The walk starts from the trail termination point of the first pipe termination point
		// only; the others are not visited.
		treeTraversalQueue.add(ttp);

		boolean requirementMet = false;

		while (!treeTraversalQueue.isEmpty() && !requirementMet) {

			Object queueObj = treeTraversalQueue.remove();

			// get the child objects
			List<Object> signalArtifacts = TechnologyHelper.getChildObjects(queueObj);

			if (signalArtifacts != null && !signalArtifacts.isEmpty()) {
				// A level whose first child is a SignalTerminationPoint is treated as a leaf
				// level: its elements are scanned for CTPs and never queued, so the walk does not
				// go below it.
				if (signalArtifacts.get(0) instanceof SignalTerminationPoint) {

					for (Object stp : signalArtifacts) {
						if (stp instanceof ConnectionTerminationPoint) {

							boolean compatibleExists = TechnologyHelper.compatibilityExists(connRC,
									((ConnectionTerminationPoint) stp).getRateCode());

							// A CTP qualifies on an exact rate code match or on a compatible one;
							// compatibility is checked here regardless of any system setting.
							if (((ConnectionTerminationPoint) stp).getRateCode().equals(connRC) || compatibleExists) {
								// With no signal addresses given, any qualifying CTP is taken;
								// otherwise its signal address must be in the list.
								if (signalAddresses == null || signalAddresses.isEmpty()) {

									returnedCTPList.add(((ConnectionTerminationPoint) stp));
								} else if (signalAddresses.contains(((ConnectionTerminationPoint) stp)
										.getSignalAddress())) {

									returnedCTPList.add(((ConnectionTerminationPoint) stp));
								}
							}
						}
						// Checked after every element, so for a qty of one or more the list stops
						// growing at exactly qty.
						if (returnedCTPList.size() == qty) {
							requirementMet = true;
							break;
						}
					}
				} else {

					treeTraversalQueue.addAll(signalArtifacts);
				}
			}
		}

		// The list can hold fewer than qty CTPs when the tree runs out first; callers must check
		// its size.
		return returnedCTPList;
	}

	// Searches for pipe directly linked to a device by a) device interface
	// b) pipe termination point to device interface assignment
	private void buildDeviceSearchCriteria(ConnectivitySearchCriteria searchCriteria, Finder finder,
			StringBuilder filterStr, List<String> vars, List<String> params, List<Object> values) {

		if (searchCriteria.getLogicalDeviceSearchCriteria() != null) {
			LogicalDeviceSearchCriteria ldCrit = searchCriteria.getLogicalDeviceSearchCriteria();

			// Matches pipes interconnected through a device interface on a matching logical
			// device.
			String ccQuery = "SELECT sbrPipe1.entityId FROM Pipe sbrPipe1 WHERE  (  sbrPipe1.entityId in (select vIC.entityId from DeviceInterface vDI JOIN vDI.interConnections vIC where vDI.logicalDevice.entityId IN ( SELECT innerld1.entityId from LogicalDevice innerld1 where ( _GENERATED_FILTER_  ))))";
			// Matches pipes whose termination point is assigned a device interface on a matching
			// logical device.
			String diQuery = "SELECT sbrPipe2.entityId FROM Pipe sbrPipe2 JOIN sbrPipe2.pipeTerminationPoints vTPRel2 JOIN vTPRel2.pipeTerminationPoint vTP2 WHERE  (  vTP2.entityId in (select vDIPTP.pipeTerminationPointConsumer.entityId from DeviceInterfaceAssignmentToPipeTerminationPoint vDIPTP where vDIPTP.deviceInterface.parentLogicalDevice.entityId IN ( SELECT innerld2.entityId from LogicalDevice innerld2 where ( _GENERATED_FILTER_  ))))";

			StringBuilder ldFilter = new StringBuilder();
			StringBuilder diFilter = new StringBuilder();

			// Each subquery gets its own filter under its own alias, because the generated filter
			// names the alias. Both calls append to the shared params, values and vars, so the
			// parameters of both subqueries end up bound.
			QueryHelper.buildFilter(ldCrit, params, values, vars, ldFilter, finder, "innerld1",
					QueryHelper.ONE_TO_ONE, null, null);
			QueryHelper.buildFilter(ldCrit, params, values, vars, diFilter, finder, "innerld2",
					QueryHelper.ONE_TO_ONE, null, null);

			// quoteReplacement keeps any '$' or '\' in the generated filter from being read as a
			// group reference by replaceFirst.
			ccQuery = ccQuery.replaceFirst("_GENERATED_FILTER_", Matcher.quoteReplacement(ldFilter.toString()));
			diQuery = diQuery.replaceFirst("_GENERATED_FILTER_", Matcher.quoteReplacement(diFilter.toString()));

			StringBuilder finalFilter = new StringBuilder("(o.entityId IN ( " + ccQuery + ") OR o.entityId IN ( "
					+ diQuery + "))");

			// The first filter is added bare and later ones are joined with AND, so this criterion
			// narrows any filters already present.
			filterStr.append((filterStr.length() == 0 ? " ( " + finalFilter.toString() + " ) " : " AND ( "
					+ finalFilter.toString() + " ) "));
		}

	}

	/**
	 * Creates a <code>ConnectivitySearchCriteria</code> object for the
	 * ConnectivityManager. This method is meant to be used instead of the new
	 * operator.
	 * 
	 * @return <code>ConnectivitySearchCriteria</code>
	 */
	@Override
	public ConnectivitySearchCriteria makeConnectivitySearchCriteria() {
		return (ConnectivitySearchCriteria) new ConnectivitySearchCriteriaImpl();
	}

	protected void validateDeleteConnectivity(Collection conns) throws ValidationException {

		new ConnectivityDeleter().validateDeleteConnectivity(conns);
	}

	private void validateRateCode(Connectivity connectivity, DeviceInterface di) throws ValidationException {
		if (connectivity == null || di == null) {
			log.validationException("connectivity.termination.connOrDICannotBeNull", new IllegalArgumentException());
		}
		RateCode fromRateCode = connectivity.getRateCode();
		RateCode toRateCode = di.getRateCode();
		boolean isValid = false;
		// A flow interface is checked by bit rate rather than rate code. It passes when the
		// connectivity's capacity is at least the interface bit rate, e.g. a 10 Gbps rate against
		// a 1 Gbps interface.
		if (di instanceof FlowInterface) {
			FlowInterface flowInterface = (FlowInterface) di;
			BigDecimal fiBitRate = flowInterface.getFlowInterfaceBitRate();
			UnitOfMeasure fiUOM = flowInterface.getFlowInterfaceBitRateUoM();
			CapacityAmount fiCapacityAmount = new CapacityAmount(fiBitRate, fiUOM);
			CapacityAmount connCapacityAmount = deriveCapacityAmountFromConnectivity(connectivity, fromRateCode);
			isValid = new CapacityUtilities().isFirstCapAmountGreaterOrEqual(connCapacityAmount, fiCapacityAmount);
			if (isValid) {
				return;
			}
		} else {
			if (fromRateCode != null && fromRateCode.equals(toRateCode)) {
				return;
			}
		}
		boolean compatible = false;
		// Compatible rate codes are accepted only when this property is true; it defaults to
		// false, so otherwise only an exact match or enough flow capacity passes.
		boolean checkCompatibility = SystemConfig.getInstance().getBooleanProperty(
				"connectivity.termination.apply.compatibility", false);
		if (checkCompatibility) {
			compatible = TechnologyHelper.compatibilityExists(fromRateCode, toRateCode);
		}
		if (!compatible) {
			// A "-" stands in the error message for a missing rate code on either side.
			String rc1 = "-";
			String rc2 = "-";
			if (fromRateCode != null) {
				rc1 = fromRateCode.getName();
			}
			if (toRateCode != null) {
				rc2 = toRateCode.getName();
			}
			log.validationError("connectivity.termination.rateCodeMismatch",
					new Object[] { connectivity.getConnectivityIdentifier(), rc1, rc2 });
		}
	}

	private CapacityAmount deriveCapacityAmountFromConnectivity(Connectivity connectivity, RateCode fromRateCode) {
		BigDecimal fromBitRate = null;
		UnitOfMeasure fromUoM = null;
		// The connectivity's own rate code decides the branch, but the rate is read from the one
		// passed in; the only caller passes that same rate code.
		if (connectivity.getRateCode() != null) {
			fromBitRate = fromRateCode.getNominalBitRate();
			fromUoM = fromRateCode.getNominalBitRateUoM();
		} else if (connectivity instanceof ServiceConnectivity) {
			fromBitRate = ((ServiceConnectivity) connectivity).getCommittedInformationRate();
			fromUoM = ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM();
		}
		CapacityAmount connCapacityAmount = new CapacityAmount(fromBitRate, fromUoM);
		return connCapacityAmount;
	}

	private void validateAddingInterConnection(Pipe trail, DeviceInterface newSelectedDI) throws ValidationException {

		DeviceInterfaceAssignment assignment = this.getDICurrentAssignment(newSelectedDI);

		DeviceInterfaceAssignmentToPipeTerminationPoint assignmentToTP = null;
		PipeTerminationPoint channelTP = null;
		boolean hasChannelTerminated = false;

		Pipe assignedPipe = null;

		// Only an assignment to a pipe termination point is checked; other assignment kinds, or
		// none, pass.
		if (assignment != null && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
			assignmentToTP = (DeviceInterfaceAssignmentToPipeTerminationPoint) assignment;
			channelTP = assignmentToTP.getPipeTerminationPointConsumer();

			// find out if the channelTP terminates a channel.
			if (channelTP != null) {
				PipeManager pipeManager = (PipeManager) PersistenceHelper.makePipeManager();

				HashSet<Pipe> pipes = pipeManager.getPipes(channelTP);

				if (!Utils.isEmpty(pipes)) {
					// Only the first non-gap pipe on the termination point is examined; later
					// pipes are ignored.
					for (final Pipe pipe : pipes) {
						// gap trail cannot exists in a normal trail,
						// so we ignore gap trails.
						if (pipe.getGapPipe()) {
							continue;
						}
						// If the trail is reached before any other non-gap pipe, the interface is
						// already tied to it and nothing more is checked.
						if (pipe == trail) {
							// the channel already has association with the
							// trail.
							return;
						}
						hasChannelTerminated = true;
						assignedPipe = pipe;
						break;
					}
				}

				// if a channel has terminated, we'll need to check the pipe
				// assignment for the channel.

				if (hasChannelTerminated) {
					final Pipe consumer = getCurrentAssignmentConsumer(assignedPipe);

					// A terminated channel with no current consumer is rejected, with a message
					// chosen by the pipe type.
					if (consumer == null) {
						if (assignedPipe instanceof TDMChannel) {
							log.validationException("connectivity.channelNeedToAdd", new IllegalArgumentException(),
									((TDMChannel) assignedPipe).getConnectivityIdentifier());
						} else if (assignedPipe instanceof TDMFacility) {
							log.validationException("connectivity.facilityCannotAdd", new IllegalArgumentException(),
									((TDMFacility) assignedPipe).getConnectivityIdentifier());
						} else {
							log.validationException("connectivity.pipeNeedToAdd", new IllegalArgumentException(),
									assignedPipe.getId());
						}
					} else if (consumer != trail) {
						// the pipe has been assigned to another trail.
						String displayInfo = null;
						if (consumer instanceof Connectivity) {
							displayInfo = ((Connectivity) consumer).getConnectivityIdentifier();
						} else {
							displayInfo = consumer.getId();
						}

						log.validationException("channelConsumedByOtherTrail", new IllegalArgumentException(),
								displayInfo);
					}
				}
			}
		}

	}

	/**
	 * Get Device interface current assignment.
	 * 
	 * @param newSelectedDI
	 *            device interface.
	 * @return assignment.
	 */
	private DeviceInterfaceAssignment getDICurrentAssignment(DeviceInterface newSelectedDI)
			throws ValidationException {

		DeviceInterfaceAssignment assignment = null;
		ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
		Collection<? extends Consumer> consumers = cMgr.getConsumers(newSelectedDI);

		// An assignment in ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN is returned at once. If
		// none is in those states, the last DeviceInterfaceAssignment seen is returned whatever
		// its state, or null if there is none.
		if (!Utils.isEmpty(consumers)) {
			for (Consumer consumer : consumers) {
				if (consumer instanceof Assignment) {
					Assignment assign = (Assignment) consumer;
					if (assign instanceof DeviceInterfaceAssignment) {
						assignment = (DeviceInterfaceAssignment) consumer;
						AssignmentState status = assignment.getAdminState();

						if (status == AssignmentState.ASSIGNED || status == AssignmentState.PENDING_ASSIGN
								|| status == AssignmentState.PENDING_UNASSIGN) {
							return assignment;
						}
					}
				}
			}
		}
		return assignment;
	}

	/**
	 * Get the current assignment for the given pipe.
	 * 
	 * @param pipe
	 *            - pipe.
	 * @return assignment to pipe.
	 * @throws ValidationException
	 */
	private PipeAssignment getPipeCurrentAssignment(Pipe pipe) throws ValidationException {

		PipeAssignment assignment = null;
		ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
		Collection<? extends Consumer> consumers = cMgr.getConsumers(pipe);

		// Same rule as for device interfaces: the first assignment in ASSIGNED, PENDING_ASSIGN or
		// PENDING_UNASSIGN wins. Otherwise the last PipeAssignment seen is returned in any state,
		// or null.
		if (!Utils.isEmpty(consumers)) {
			for (Consumer consumer : consumers) {
				if (consumer instanceof Assignment) {
					Assignment assign = (Assignment) consumer;
					if (assign instanceof PipeAssignment) {
						assignment = (PipeAssignment) consumer;
						AssignmentState status = assignment.getAdminState();

						if (status == AssignmentState.ASSIGNED || status == AssignmentState.PENDING_ASSIGN
								|| status == AssignmentState.PENDING_UNASSIGN) {
							return assignment;
						}
					}
				}
			}
		}
		return assignment;
	}

	/**
	 * Deletes the given design version.
	 * 
	 * @param pcv
	 *            - pipe configuration version.
	 * @throws ValidationException
	 * @see PipeConfigurationManager#deletePipeConfigurationVersion(PipeConfigurationVersion)
	 */
	@Override
	public void deleteDesignVersion(PipeConfigurationVersion pcv) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered deleteDesignVersion");
		}
		PipeConfigurationManager pcManager = (PipeConfigurationManager) PersistenceHelper
				.makePipeConfigurationManager();
		pcManager.deletePipeConfigurationVersion(pcv);

		if (isDebugEnabled) {
			log.debug("", "Completed deleteDesignVersion");
		}
	}

	// Adds filters on the service locations of the pipe termination points.
	private void addServiceLocationCriteria(ConnectivitySearchCriteria searchCriteria, Finder afinder,
			StringBuilder filterStr, List<String> vars, List<String> params, List<Object> values)
			throws ValidationException {
		// Each service location that is set adds its own AND-ed filter on the location name,
		// limited to service locations. A criterion that is present but has no value set adds
		// nothing.
		if (searchCriteria.getServiceLocation1() != null) {
			if (searchCriteria.getServiceLocation1().isValueSet()) {
				LocationSearchCriteria propertyLocationCriteria = PersistenceHelper.makeLocationManager()
						.makePropertyLocationSearchCriteria();
				propertyLocationCriteria.makeDirty();
				propertyLocationCriteria.setIsServiceLocationOnly(true);
				CriteriaItem attr = propertyLocationCriteria.makeCriteriaItem();
				attr.setValue(searchCriteria.getServiceLocation1().getValue());
				attr.setOperator(searchCriteria.getServiceLocation1().getOperator());
				attr.setName("name");
				propertyLocationCriteria.setPropertyName(attr);
				StringBuilder locFilterStr = new StringBuilder("");
				QueryHelper.buildFilter(propertyLocationCriteria, params, values, vars, locFilterStr, afinder,
						"pipeTerminationPoints.pipeTerminationPoint.propertyLocation", QueryHelper.ONE_TO_ONE, null,
						null);
				filterStr.append((filterStr.length() == 0 ? " ( " + locFilterStr + " ) " : " AND ( " + locFilterStr
						+ " ) "));
			}
		}
		if (searchCriteria.getServiceLocation2() != null) {
			if (searchCriteria.getServiceLocation2().isValueSet()) {
				LocationSearchCriteria propertyLocationCriteria = PersistenceHelper.makeLocationManager()
						.makePropertyLocationSearchCriteria();
				propertyLocationCriteria.makeDirty();
				propertyLocationCriteria.setIsServiceLocationOnly(true);
				CriteriaItem attr = propertyLocationCriteria.makeCriteriaItem();
				attr.setValue(searchCriteria.getServiceLocation2().getValue());
				attr.setOperator(searchCriteria.getServiceLocation2().getOperator());
				attr.setName("name");
				propertyLocationCriteria.setPropertyName(attr);

				StringBuilder locFilterStr = new StringBuilder("");
				QueryHelper.buildFilter(propertyLocationCriteria, params, values, vars, locFilterStr, afinder,
						"pipeTerminationPoints.pipeTerminationPoint.propertyLocation", QueryHelper.ONE_TO_ONE, null,
						null);

				filterStr.append((filterStr.length() == 0 ? " ( " + locFilterStr + " ) " : " AND ( " + locFilterStr
						+ " ) "));
			}
		}

	}

	/**
	 * Return the root device interface for the given DeviceInterface.
	 * 
	 * @param addingDI
	 *            The desired device interface.
	 * @return The root device interface or the same device interface if the
	 *         provided device interface has no parent.
	 */
	public DeviceInterface getRootDeviceInterface(DeviceInterface addingDI) {

		// Recurses once per parent level; a null argument fails on the first call.
		if (addingDI.getParentInterface() != null) {
			return getRootDeviceInterface(addingDI.getParentInterface());
		}
		return addingDI;
	}

	/**
	 * Validates all the conditions before disconnect of Connectivity
	 * 
	 * @param connectivity
	 *            - validate this connectivity
	 * @throws ValidationException
	 */
	protected void validateDisconnect(Connectivity connectivity) throws ValidationException {

		// Must be in INSTALLED or UNAVAILABLE state
		if (!connectivity.getAdminState().getLocalizedValue()
				.equals(InventoryState.INSTALLED.getLocalizedValue())
				&& !connectivity.getAdminState().getLocalizedValue()
						.equals(InventoryState.UNAVAILABLE.getLocalizedValue())) {
			log.validationError("connectivity.disconnect.invalidState");
		}
		// Must not have an IN_PROGRESS active configuration' Version
		if (ConnectivityUtils.getInProgressDesignVersion(connectivity) != null) {
			log.validationError("connectivity.disconnect.inprogressversion");
		}
		// Must not have any associated Trails.
		Collection trails = connectivity.getTrails();
		if (!Utils.isEmpty(trails)) {
			log.validationError("connectivity.disconnect.hasTrails");
		}

		// validate if associated to NetworkEdge
		Collection networkEdges = ((Pipe) connectivity).getNetworkEdges();
		if (!Utils.isEmpty(networkEdges)) {
			// A service connectivity may stay on a network edge; any other connectivity on one is
			// rejected.
			if (connectivity instanceof ServiceConnectivity) {

				// allow not to throw error, in case of SC in case of Service
				// Order flow
			} else {
				log.validationError("connectivity.disconnectAssociatedToNetworkEdge", connectivity.getDisplayInfo());
			}
		}

		if (connectivity.getCurrentAssignment() != null
				&& connectivity.getCurrentAssignment() instanceof PipeAssignmentToService) {
			// A service connectivity whose service assignment is PENDING_UNASSIGN returns here, so
			// the active configuration reference check below is skipped for it.
			if (connectivity instanceof ServiceConnectivity
					&& connectivity.getCurrentAssignment().getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
				return;
			} else {
				log.validationError("connectivity.disconnect.associatedToService");
			}
		}

		List<Connectivity> connList = new ArrayList<Connectivity>();
		connList.add(connectivity);
		// Run last, and only when no earlier return was taken; it checks active configuration
		// references for the disconnect action.
		validateActiveConfigurationReferences(ActionType.DISCONNECT, connList);
	}
}
