package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * API implementation to manage Inventory connectivity components.
 *
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {


    /**
     * The logger is named after the ConnectivityManager interface, not this implementation class.
     */
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * The debug flag is read once, when the manager is built. unassignDeviceInterface asks the log
     * each time instead.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    /**
     * Add a device interface to an A or Z endpoint of connectivity.
     *
     * @param connectivity connectivity whose termination points should be updated
     * @param di the Device interface to terminate the Termination Pointt.
     * @param endPoint the endpoint to terminate.
     * @param ignoreAllValidations allows the caller to bypass certain validations
     * @return the connectivity
     * @throws ValidationException if DI can not be added to the end point.
     *
     */
    public E assignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endPoint, final boolean ignoreAllValidations)
            throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", new Object[] {"Entered ConnectivityManager.assignDeviceInterface()"});
        }

        // Business interaction problems are collected as feedback rather than thrown. The
        // connectivity is then returned unchanged.
        ConnectivityUtils.validateBusinessInteraction(connectivity);

        if (FeedbackProviderImpl.hasErrors()) {
            return connectivity;
        }

        try {
            // ignoreAllValidations skips only validateAssignDeviceInterface. The business
            // interaction check above still runs.
            if (!ignoreAllValidations) {
                validateAssignDeviceInterface(connectivity, di, endPoint);
            }

            if (FeedbackProviderImpl.hasErrors()) {
                return connectivity;
            }

            final PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
            PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
            final PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
            final List<ConsumableResource> resources = new ArrayList<ConsumableResource>(1);
            resources.add(di);
            ConnectivityUtils.switchContext(pcv);
            boolean isOriginatingTP = false;
            // The A endpoint is passed as the originating termination point. The Z endpoint is
            // not.
            if(ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)){
                isOriginatingTP = true;
            }
            pcm.assignResourceToTerminationPoint(pcv, ptp, resources, isOriginatingTP, null, null);

            // The new termination assignment is persisted before the endpoint's assignments are
            // read back below.
            flushTransaction();

            boolean isVirtual = false;
            // isVirtual ends up true if any matching assignment of this interface on the endpoint
            // is a virtual termination. It is false otherwise, or when there is no matching
            // assignment.
            List<Assignment> assignments = ConnectivityUtils.getEndPointAssignments(ptp, di, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
            if (!Utils.isEmpty(assignments)) {
                for (Assignment assignment : assignments) {
                    if (di.equals(assignment.getResource()) && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                        isVirtual = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getIsVirtualTermination();
                        if (isVirtual) {
                            break;
                        }
                    }
                }
            }

            // a virtual termination cuts the end segment off the connectivity paths
            if (isVirtual) {
	            updateConnectivityPathsAfterVirtualTermination(pcv, connectivity, endPoint, di);
            }

            if (isDebugEnabled) {
                log.debug("", new Object[] {"Leaving ConnectivityManager.assignDeviceInterface()"});
            }

        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("connectivity.tpAssignmentError", new Object[] {connectivity.getConnectivityIdentifier(), di.getId()});
            log.error("", t, new Object[0]);
        } finally {
            // Runs on every exit from the try, including the early return on feedback errors. The
            // context goes back to the secondary business interaction, and the request policy is
            // checked. The returns before the try skip both steps.
            ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
            RequestPolicyHelper.checkPolicy();
        }
        return connectivity;
    }


    /**
     * Cuts the end segment off every path that the virtual termination applies to. The A side
     * drops the first child, whatever its state. The Z side drops the last child still pending
     * assign or assigned. Either side needs at least one such child, or the list lookup throws.
     */
    private void updateConnectivityPathsAfterVirtualTermination(PipeConfigurationVersion pcv, final Connectivity connectivity, ConnectivityEndpoint endPoint, DeviceInterface di) throws ValidationException {

	    List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(pcv);
	    if (!Utils.isEmpty(allPaths)) {
	    	for (PipeConfigurationItem connectivityPath : allPaths) {
			    // Each path decides on its own whether the virtual termination applies to it.
			    // Paths where it does not apply keep all their segments.
			    boolean isVirtualTerminationHappenedForThisPath = ConnectivityUtils.isVirtualTerminationAllowedByPath(connectivityPath, di, endPoint);
			    if (isVirtualTerminationHappenedForThisPath) {

				    if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
				        // A side: remove the first segment
				        List<PipeConfigurationItem> pathSegments = new ArrayList<PipeConfigurationItem>();
					    pathSegments.add(connectivityPath.getChildConfigItems().get(0));
					    deleteSegmentsFromConnectivityPath(connectivity, pcv, connectivityPath, pathSegments);
				    } else {
					    // Z side: remove the last segment that is not unassigned
					    List<PipeConfigurationItem> pathSegments = new ArrayList<PipeConfigurationItem>();
					    final List<PipeConfigurationItem> segments = this.filterPendingUnassignAndUnassigned(
							    connectivityPath.getChildConfigItems());
					    pathSegments.add(segments.get(segments.size() - 1));
					    deleteSegmentsFromConnectivityPath(connectivity, pcv, connectivityPath, pathSegments);
				    }
			    }
		    }
        }

    }

    // Puts a gap segment back at the end of each path whose virtual termination was removed.
    private void updateConnectivityPathsAfterVirtualTerminationRemoved(PipeConfigurationVersion pcv, final Connectivity connectivity, ConnectivityEndpoint endPoint, DeviceInterface di) throws ValidationException {

        List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(pcv);
        if (!Utils.isEmpty(allPaths)) {
            for (PipeConfigurationItem connectivityPath : allPaths) {
                boolean isVirtualTerminationHappenedForThisPath = ConnectivityUtils.isVirtualTerminationHappenedByThisPath(connectivityPath, di, endPoint);
                if (isVirtualTerminationHappenedForThisPath) {
                    // Children already pending unassign or unassigned are ignored when picking the
                    // first or last item.
                    List<PipeConfigurationItem> pendingAssignAndAssignedItems = this.filterPendingUnassignAndUnassigned(connectivityPath.getChildConfigItems());
                    if (!Utils.isEmpty(pendingAssignAndAssignedItems)) {
                        DeviceInterface gapADI = null;
                        DeviceInterface gapZDI = null;
                        PipeTerminationPoint gapAEndPoint = null;
                        PipeTerminationPoint gapZEndPoint = null;
                        PipeConfigurationItem newGapAttachedTo = null;
                        int replaceIndex = -1;
                        // A gap is added only when the outer item at that end is not already a gap
                        // or interconnection. If neither branch applies, newGapAttachedTo stays
                        // null and this path is left unchanged.
                        if (endPoint == ConnectivityEndpoint.A_ENDPOINT
                                && !ConnectivityUtils.isGapOrInterConnection(pendingAssignAndAssignedItems.get(0).getDesignSegmentPipe())) {
                            PipeConfigurationItem firstItem = pendingAssignAndAssignedItems.get(0);
                            newGapAttachedTo = firstItem;
                            replaceIndex = 0;
                            // On the A side only the gap's Z end is known, taken from the first
                            // item. gapAEndPoint and both device interfaces stay null.
                            gapZEndPoint = figureOutGapEndPoint(firstItem, false);
                        } else if (endPoint == ConnectivityEndpoint.Z_ENDPOINT
                                && !ConnectivityUtils.isGapOrInterConnection(pendingAssignAndAssignedItems.get(pendingAssignAndAssignedItems.size() - 1).getDesignSegmentPipe())) {
                            PipeConfigurationItem lastItem = pendingAssignAndAssignedItems.get(pendingAssignAndAssignedItems.size() - 1);
                            newGapAttachedTo = lastItem;
                            replaceIndex = pendingAssignAndAssignedItems.size();
                            lastItem.getDesignSegmentPipe();
                            // On the Z side only the gap's A end is known, taken from the last
                            // item. gapZEndPoint and both device interfaces stay null.
                            gapAEndPoint = figureOutGapEndPoint(lastItem, true);
                        }
                        if (newGapAttachedTo != null) {
                            // A null result means no connecting pipe was produced, and no gap item
                            // is created.
                            Connectivity toBeReplacedConnectivity = connectTwoSegments(connectivity, gapAEndPoint, gapADI, gapZEndPoint, gapZDI);
                            if (toBeReplacedConnectivity != null) {
                                BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(
                                        ((PipeConfigurationItem) pcv.getConfigItems().get(0)).getClass());
                                PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl()
                                        .createPipeConfigItem(true, false, pcv, connectivityPath, true, false);
                                PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem,
                                        toBeReplacedConnectivity, null, null);
                                // A failed assignment of the connecting pipe to the gap item is
                                // reported as pipe.pipeUpdateFailed.
                                if (psp == null) {
                                    log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                                }
                                gapItem.setDesignSegmentPipe(toBeReplacedConnectivity);
                                // Endpoint details come from the first child of the attached item
                                // when it has children, otherwise from the item itself.
                                PipeConfigurationItem facilityOrChannelItem = newGapAttachedTo;
                                if (!Utils.isEmpty(facilityOrChannelItem.getChildConfigItems())) {
                                    facilityOrChannelItem = facilityOrChannelItem.getChildConfigItems().get(0);
                                }
                                // An A-side gap sits before the item, so the gap's Z end copies
                                // the item's A end. A Z-side gap sits after it, so the gap's A end
                                // copies the item's Z end.
                                if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
                                    gapItem.setZDeviceDisplay(facilityOrChannelItem.getADeviceDisplay());
                                    gapItem.setZDeviceInterface(facilityOrChannelItem.getADeviceInterface());
                                    gapItem.setZGeographicLocation(facilityOrChannelItem.getAGeographicLocation());
                                    gapItem.setZLocationDisplay(facilityOrChannelItem.getALocationDisplay());
                                    gapItem.setZLogicalDevice(facilityOrChannelItem.getALogicalDevice());
                                    gapItem.setZNetworkEntityCode(facilityOrChannelItem.getANetworkEntityCode());
                                    gapItem.setZTerminationDisplay(facilityOrChannelItem.getATerminationDisplay());
                                } else {
                                    gapItem.setADeviceDisplay(facilityOrChannelItem.getZDeviceDisplay());
                                    gapItem.setADeviceInterface(facilityOrChannelItem.getZDeviceInterface());
                                    gapItem.setAGeographicLocation(facilityOrChannelItem.getZGeographicLocation());
                                    gapItem.setALocationDisplay(facilityOrChannelItem.getZLocationDisplay());
                                    gapItem.setALogicalDevice(facilityOrChannelItem.getZLogicalDevice());
                                    gapItem.setANetworkEntityCode(facilityOrChannelItem.getZNetworkEntityCode());
                                    gapItem.setATerminationDisplay(facilityOrChannelItem.getZTerminationDisplay());
                                }
                                // move the gap item to its position in the path
                                List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
                                List<PipeConfigurationItem> newChildConfigItems = new ArrayList<PipeConfigurationItem>(allChildConfigItems.size());
                                for (PipeConfigurationItem childItem : allChildConfigItems) {
                                    // Rebuilds the child order so the gap item sits exactly once,
                                    // at replaceIndex. A gap already in the list is skipped
                                    // wherever it is, and is put at replaceIndex instead. Example
                                    // with A side and children [s0, s1, s2, gap]: replaceIndex 0
                                    // gives [gap, s0, s1, s2]. Z side with replaceIndex 3 gives
                                    // [s0, s1, s2, gap]. indexOf uses equals, so equal children
                                    // all map to the first one's position.
                                    int childIndex = allChildConfigItems.indexOf(childItem);
                                    if (replaceIndex == childIndex) {
                                        newChildConfigItems.add(gapItem);
                                        if (!childItem.equals(gapItem)) {
                                            newChildConfigItems.add(childItem);
                                        }
                                        continue;
                                    }
                                    if (!childItem.equals(gapItem)) {
                                        newChildConfigItems.add(childItem);
                                    }
                                }
                                // The path's own child list is refilled in place rather than
                                // replaced by newChildConfigItems.
                                allChildConfigItems.clear();
                                allChildConfigItems.addAll(newChildConfigItems);
                                // The context is set to the design version again before the
                                // reordered path is flushed.
                                ConnectivityUtils.switchContext(pcv);
                                flushTransaction();
                            }
                        }
                    }
                }
            }
        }

    }

	@Override
	public E unassignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint)
			throws ValidationException {
		return unassignDeviceInterface(connectivity, di, endpoint, false);
	}

	/**
	 * ignoreRiders skips the checks that reject connectivities carrying trails.
	 */
	public E unassignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint,
									 boolean ignoreRiders) throws ValidationException{

		if (log.isDebugEnabled()) {
			String cid = null;
			if (connectivity != null) {
				cid = connectivity.getConnectivityIdentifier();
			}
			log.debug("", new Object[] {"entered ConnectviityManager.unassignDeviceInterface for connectivity" + cid});

		}

		ConnectivityUtils.validateBusinessInteraction(connectivity);

		if (FeedbackProviderImpl.hasErrors()) {
			return connectivity;
		}

		try {

			validateUnassignDeviceInterface(connectivity, di, endpoint, ignoreRiders);
			if (FeedbackProviderImpl.hasErrors()) {
				return connectivity;
			}

			final PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endpoint);
			final List<ConsumableResource> resources = new ArrayList<ConsumableResource>(1);
			resources.add(di);

			final PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
			final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);

			// check if the termination is virtual
			boolean isVirtual = false;
			// The virtual flag is read before the unassign call below.
			List<Assignment> assignments = ConnectivityUtils.getEndPointAssignments(ptp, di, AssignmentState.ASSIGNED,
					AssignmentState.PENDING_ASSIGN);
			if (!Utils.isEmpty(assignments)) {
				for (Assignment assignment : assignments) {
					if (di.equals(assignment.getResource()) && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
						isVirtual = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getIsVirtualTermination();
						if (isVirtual) {
							break;
						}
					}
				}
			}


			ConnectivityUtils.switchContext(pcv);
			pcm.unassignResourceToTerminationPoint(pcv, ptp, resources);
			flushTransaction();
			// The context is set to the design version again after the flush, before the paths are
			// rebuilt.
			ConnectivityUtils.switchContext(pcv);

			// Removing a virtual termination puts back a gap segment in each affected path.
			if (isVirtual) {
				updateConnectivityPathsAfterVirtualTerminationRemoved(pcv, connectivity, endpoint, di);
			}

			if (log.isDebugEnabled()) {
				log.debug("", new Object[] {"leaving ConnectviityManager.unassignDeviceInterface for connectivity"});
			}

		} catch (ValidationException ve) {
			throw ve;
		} catch (Throwable t) {
			log.error("", t, new Object[0]);
		} finally {
			ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
			RequestPolicyHelper.checkPolicy();
		}

		return connectivity;

	}

    /**
     * Errors are collected as feedback. After the connectivity and device interface checks, any
     * collected error stops further validation.
     */
    private void validateUnassignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint, boolean ignoreRiders)
            throws ValidationException {
        validateConnectivity(connectivity);

	    // validate existing riders on this connectivity
        if (!Utils.isEmpty(this.getTrails(connectivity)) && !ignoreRiders) {
            log.validationException("connectivity.foundRiders", new IllegalArgumentException(), new Object[] {connectivity.getDisplayInfo()});
        }

        validateDeviceInterface(di);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        if (pcv == null) {
            log.error("connectivity.noInProgressError", new Object[] {connectivity.getConnectivityIdentifier()});
        }

        // look for an assigned or pending assign termination on the endpoint
        Collection<ConsumableResource> currentAssignements = getResourceTerminations(connectivity, pcv, endpoint);
        Map<Long, String> assignments = ConsumerUtils.getAssignmentStates(currentAssignements);
        // The termination match is checked only when the endpoint has an assigned or
        // pending-assign termination. Without one, this step adds no error.
        if (assignments.containsValue(AssignmentState.ASSIGNED) || assignments.containsValue(AssignmentState.PENDING_ASSIGN)) {
            Iterator<Long> ite = assignments.keySet().iterator();
            boolean found = false;
            while (!found && ite.hasNext()) {
                Long key = ite.next();
                if (!AssignmentState.ASSIGNED.equals(assignments.get(key)) && !AssignmentState.PENDING_ASSIGN.equals(assignments.get(key))) {
                    continue;
                }
                for (ConsumableResource r : currentAssignements) {
                    if (Long.valueOf(r.getEntityId()).equals(assignments.get(key))) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                log.error("connectivity.tpNotTerminated", new Object[] {connectivity.getConnectivityIdentifier(), di.getDisplayInfo()});
            }
        }

        Collection<P> pipes = getTrails(connectivity);
        if (!Utils.isEmpty(pipes) && !ignoreRiders) {
            log.validationError("connectivity.tpAssignment.hasTrails", new Object[] {connectivity.getConnectivityIdentifier()});
        }

    }


    /**
     * @see ConnectivityManager#deactivateConnectivities(java.util.Collection)
     *
     */
    @Override
    public List<E> deactivateConnectivities(Collection<E> connectivities) throws ValidationException {
        // Null is returned for a null or empty input, and also when a non-validation failure is
        // logged below.
        List<E> deactivatedConnectivities = null;

        if (isDebugEnabled) {
            log.debug("", new Object[] {"In ConnectivityManager.deactivateConnectivities()"});
        }

        if (Utils.isEmpty(connectivities)){
            return null;
        }

        try {
            PipeActivatorDeactivator pad = new PipeActivatorDeactivator();
            connectivities = connect(connectivities);
            List pipes = pad.deactivatePipes((Collection<Pipe>) (Collection) connectivities);
            deactivatedConnectivities = pipes;
            if (isDebugEnabled) {
                log.debug("", new Object[] {"Leaving ConnectivityManager.deactivateConnectivities()"});
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return deactivatedConnectivities;
    }

    /**
     * @see ConnectivityManager#activateConnectivities(java.util.Collection)
     *
     */
    @Override
    public List<E> activateConnectivities(Collection connectivities) throws ValidationException {
        // Null is returned for a null or empty input, when feedback errors are already pending, or
        // when a non-validation failure is logged below.
        List<E> activatedConnectivities = null;

        if (isDebugEnabled) {
            log.debug("", new Object[] {"In ConnectivityManager.activateConnectivities()"});
        }

        if (Utils.isEmpty(connectivities)){
            return null;
        }

        try {
            // Feedback errors raised earlier in the request stop activation. This return still
            // passes through the policy check in finally.
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }

            PipeActivatorDeactivator pad = new PipeActivatorDeactivator();
            connectivities = connect(connectivities);
            List pipes = pad.activatePipes(connectivities);
            activatedConnectivities = pipes;
            if (isDebugEnabled) {
                log.debug("", new Object[] {"Leaving ConnectivityManager.activateConnectivities()"});
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return activatedConnectivities;
    }


    /**
     * @see ConnectivityManager#getConnectivityDisplayInfo(oracle.communications.inventory.api.entity.Connectivity)
     *
     */
    @Override
    public String getConnectivityDisplayInfo(final Connectivity connectivity) throws ValidationException {
        // Display info is built the same way as for any pipe.
        final PipeManagerImpl pipeManagerImpl = new PipeManagerImpl();
        return pipeManagerImpl.getPipeDisplayInfo(connectivity);
    }
}
