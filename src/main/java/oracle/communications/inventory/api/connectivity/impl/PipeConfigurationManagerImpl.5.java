package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {

	private static final Log log;

	/**
	 * First CONFIG-typed item in list order, or null when there is none.
	 */
	private PipeConfigurationItem getTopItem(PipeConfigurationVersion pcv) {
		PipeConfigurationItem topItem = null;
		List<PipeConfigurationItem> groupItems = pcv.getConfigItems();
		for(PipeConfigurationItem item : groupItems) {
			if(item.getConfigType().equals(ConfigurationType.CONFIG)) {
				topItem = item;
				break;
			}
		}
		return topItem;
	}

	@Override
	public List<Pipe> getReferencedPipes(Collection<PipeConfigurationItem> pipeConfigurationItems) throws ValidationException {
		// Empty input yields null, not an empty list; the result keeps the order of the connected
		// items, which the continuity check relies on.
		if(Utils.isEmpty(pipeConfigurationItems)) {
			return null;
		}

		List<Pipe> pipeList = new ArrayList<Pipe>();
		pipeConfigurationItems = connect(pipeConfigurationItems);
		for(PipeConfigurationItem item : pipeConfigurationItems) {
			Persistent ps = item.getToEntity();
			// An item with no target entity stands for its first child's target.
			if (ps == null && !Utils.isEmpty(item.getChildConfigItems())) {
				ps = item.getChildConfigItems().get(0).getToEntity();
			}

			if(ps instanceof Pipe) {
				pipeList.add((Pipe)ps);
			}
			else if(ps instanceof PipeAssignmentToPipe) {
				PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
				pipeList.add((Pipe) assignment.getResource());
			}
		}
		return pipeList;
	}

	@Override
	public List<Pipe> getAssignedPipes(PipeConfigurationItem parentConfigItem) throws ValidationException {
		if(parentConfigItem == null) {
			return null;
		}

		List<Pipe> pipeList = new ArrayList<Pipe>();
		parentConfigItem = (PipeConfigurationItem) connect(parentConfigItem);
		List<PipeConfigurationItem> childItems = parentConfigItem.getChildConfigItems();

		if(!Utils.isEmpty(childItems)) {
			for(PipeConfigurationItem item : childItems) {
				Persistent ps = item.getToEntity();
				// Only children targeting a PipeAssignmentToPipe count; other child entities are
				// skipped.
				if(ps instanceof PipeAssignmentToPipe) {
					PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
					pipeList.add((Pipe) assignment.getResource());
				}
			}
		}

		return pipeList;
	}
	@Override
	protected boolean completeConfiguration(InventoryConfigurationVersion configuration, ConfigAction action) throws Exception {
		Persistent bi = UserEnvironmentFactory.getBusinessInteraction();

		// The current business interaction is kept as secondary unless it is this configuration
		// itself; the finally block switches context back to it.
		if (bi != null) {
			if (!(bi instanceof PipeConfigurationVersion)) {
				UserEnvironmentFactory.setSecondaryBusinessInteraction(bi);
			}
		}
		try {
			PipeConfigurationVersion pcv = (PipeConfigurationVersion) configuration;
			pcv = (PipeConfigurationVersion)connect(pcv);
			Pipe connectivity = pcv.getPipe();
			switchBI(pcv);


			boolean isCanceled = false;
			if (!(pcv.getConfigurable() instanceof Connectivity)) {
				if (!ConfigurationStatus.PENDING_CANCEL.equals(pcv.getConfigState())) {
					validateCompleteConfiguration(pcv);
				}
				else {
					isCanceled = true;
					cancelEnablement(pcv);
				}
			}
			else {
				// For connectivity configurables an ISSUED version skips design-version
				// completion. If that completion leaves the version COMPLETED, this returns before
				// the base completion and topology steps.
				if (!pcv.getConfigState().equals(ConfigurationStatus.ISSUED)) {
					ConnectivityManager connMgr = new ConnectivityManagerImpl();

					connMgr.completeDesignVersion((Connectivity) pcv.getConfigurable());
					if (pcv.getConfigState().equals(ConfigurationStatus.COMPLETED)) {
						return true;
					}
				}
			}

			if (FeedbackProviderImpl.hasErrors()) {
				return false;
			}

			UserEnvironment userEnv = UserEnvironmentFactory.getUserEnvironment();
			Object updateTopologyValue = userEnv.getUserData("UPDATE_TOPOLOGY");
			// Absent user data means true; any other string turns topology updates off unless it
			// equals "true" ignoring case. A non-String value throws ClassCastException.
			Boolean updateTopology = Boolean.valueOf(updateTopologyValue != null ? ((String)updateTopologyValue) : "TRUE");

			List<Pipe> gapsAndInterconnectsToBeTransitioned = null;
			List<Pipe> pendingEnablingFacilities = null;

			List<TopologyObject> tobedeleted = new ArrayList<TopologyObject>();
			boolean endPointTerminationsUnassigned = false;
			boolean endPointTerminationsAssigned = false;

			// Gaps, interconnections and end-point termination flags are collected before
			// super.completeConfiguration, so they reflect the pending states as they stand before
			// completion.
			if (!isCanceled) {

				gapsAndInterconnectsToBeTransitioned = DesignVersionHelper.getGapsAndInterConnectionsToBeTransitioned(pcv, AssignmentState.PENDING_UNASSIGN);
				List<PipeTerminationPoint> pipeTPs = ConnectivityUtils.getEndPoints(connectivity);
				for (PipeTerminationPoint pipeTP : pipeTPs) {
					endPointTerminationsUnassigned = ConnectivityUtils.isTpHasTerminations(pipeTP, AssignmentState.PENDING_UNASSIGN);
					if (endPointTerminationsUnassigned) {
						break;
					}

				}
				for (PipeTerminationPoint pipeTP : pipeTPs) {
					endPointTerminationsAssigned = ConnectivityUtils.isTpHasTerminations(pipeTP, AssignmentState.PENDING_ASSIGN);
					if (endPointTerminationsAssigned) {
						break;
					}
				}
				if (updateTopology &&
						!(connectivity instanceof Connectivity)) {
					pendingEnablingFacilities = ConnectivityUtils.getPendingEnablingFacilities(connectivity);
				}
			}
			else {
				// On cancel, the pending-assign gaps and interconnections are taken so they can be
				// transitioned after cancellation.
				gapsAndInterconnectsToBeTransitioned = DesignVersionHelper.getGapsAndInterConnectionsToBeTransitioned(pcv, AssignmentState.PENDING_ASSIGN);

			}

			super.completeConfiguration(pcv, action);
			if (FeedbackProviderImpl.hasErrors()) {
				return false;
			}
			if (isCanceled) {
				DesignVersionHelper.transitionGapsAndInterconnectsAfterCancel(gapsAndInterconnectsToBeTransitioned);

			}
			else {
				afterCompleteConfiguration(pcv);

				DesignVersionHelper.transitionGapsAndInterconnects(gapsAndInterconnectsToBeTransitioned);

				if(updateTopology) {
					boolean isTrailTopologyUpdated = false;
					// A disconnected pipe has its topology deleted instead of updated.
					if (connectivity.getAdminState().getLocalizedValue().equals(InventoryState.DISCONNECTED.getLocalizedValue()))
					{
						List<TopologyObject> tobedel = new ArrayList<TopologyObject>();
						tobedel.add(connectivity);
						TopologyMsgHandler.deleteTopology (tobedel);
					}
					else if (endPointTerminationsUnassigned) {
						TopologyMsgHandler.processConsumerTerminationPoint(null, ConnectivityUtils.getAEndPoint(connectivity), "UNASSIGN");
						isTrailTopologyUpdated = true;
						}
					else if (endPointTerminationsAssigned) {
							TopologyMsgHandler.processConsumerTerminationPoint(null, ConnectivityUtils.getAEndPoint(connectivity), "ASSIGN");
							isTrailTopologyUpdated = true;
						}
					List<TopologyObject> topObject = new ArrayList<TopologyObject>();
					if (!Utils.isEmpty(pendingEnablingFacilities) &&
							!(connectivity instanceof Connectivity)) {
						topObject.addAll(pendingEnablingFacilities);
					}
					TopologyMapper topologyMapper = PersistenceHelper.makeTopologyMapper();
					// The enabled-by edge is added only if no termination-point update was sent
					// above.
					if (!isTrailTopologyUpdated && topologyMapper.createEnabledByPipesTopologyEdge(connectivity.getSpecification())){
						topObject.add(connectivity);
					}
					if (!Utils.isEmpty(topObject))
						TopologyMsgHandler.updateTopology(topObject);


				}

			}
			return true;
		}
		finally {
			// Runs on every exit, including early returns and exceptions.
			flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
		}

	}

	private void validateCompleteConfiguration(PipeConfigurationVersion pcv) throws ValidationException {

		List<PipeConfigurationItem> allTransportItems =  PipeHelper.getAllTransportItems(pcv);
		switchBI(pcv);
		for(PipeConfigurationItem transportItem : allTransportItems) {
			validatePathContinuity(transportItem);
		}
	}

	// Checks that the pipes referenced by the transport item's children form a continuous path
	// whose ends match the originating and terminating TPs of the transport item.
	protected void validatePathContinuity(PipeConfigurationItem transportItem) throws ValidationException {
		PipeConfigurationVersion pcv = transportItem.getConfiguration();
		List<PipeConfigurationItem> transportItems = transportItem.getChildConfigItems();
		if (Utils.isEmpty(transportItems)) {
			return;	
		}
		// Items filtered out here take no part in the path; if none remain there is nothing to
		// validate.
		transportItems = PipeHelper.filterUnassignedItems(transportItems);
		if ( Utils.isEmpty(transportItems) ) { 		
			return;
		}	
		List<Pipe> pipeList = getReferencedPipes(transportItems);
		PipeTerminationPoint originatingTP = null;
		PipeTerminationPoint terminatingTP = null;
		PipeTerminationPoint firstTP = null;	
		PipeTerminationPoint secondTP = null;
		List<PipeTerminationPoint> originatingTPs = new  ArrayList<PipeTerminationPoint>();
		List<PipeTerminationPoint> terminatingTPs = new  ArrayList<PipeTerminationPoint>();	
		List<Pipe> firstChannelList = null;
		List<Pipe> lastChannelList = null;	
		int index = 0;
		try {
			if(!Utils.isEmpty(pipeList)) {
				PipeManager pipeManager = PersistenceHelper.makePipeManager();
				// Orientation is seeded from the first pipe's TP set, so which end counts as
				// originating depends on that set's iteration order; the index-0 branch below lets
				// the first pipe be flipped to match its neighbour.
				Set<PipeTerminationPoint> pipeTPs = PersistenceHelper.makePipeManager().getPipeTerminationPoints(pipeList.get(index));
				Iterator<PipeTerminationPoint> iterator1 = pipeTPs.iterator();	
				// A pipe with fewer than two TPs makes next() throw NoSuchElementException, which
				// the catch at the end turns into a silent return with no further checks.
				originatingTP = iterator1.next();
				terminatingTP = iterator1.next();
				// The last index does no work; each step compares pipe index+1 against the ends
				// built so far, so list order must be path order.
				for (index = 0; index < pipeList.size(); index++) {
					firstTP = null;
					secondTP = null;
					if (index < pipeList.size() -1 ) {
						switchBI(pcv);
						Pipe pipe = pipeList.get(index+1);
						HashSet<PipeTerminationPoint> pipeTPsNext = null;
						// For gaps, and for interconnections below, child end points are replaced
						// by their mapped parent TPs when a mapping exists, so they can match the
						// parent pipes' TPs.
						if(pipe instanceof ConnectivityGap) {
							PipeTerminationPoint firstChildTP = ConnectivityUtils.getAEndPoint((Pipe)pipe);
							PipeTerminationPoint secondChildTP = ConnectivityUtils.getZEndPoint((Pipe)pipe);
							firstTP = pipeManager.getMappedParentTerminationPoint(firstChildTP);
							if (firstTP == null) {
								firstTP =  firstChildTP;
							}
							secondTP = pipeManager.getMappedParentTerminationPoint(secondChildTP);
							if (secondTP == null ) {
								secondTP =  secondChildTP;
							}
						}
						else {
							pipeTPsNext = pipeManager.getPipeTerminationPoints(pipe);
							if (!Utils.isEmpty(pipeTPsNext)) {
								Iterator<PipeTerminationPoint> iterator = pipeTPsNext.iterator();	
								firstTP = iterator.next();
								secondTP = iterator.next();
							}
						}
						
						// The interconnection lookup runs only when neither TP was found, and is
						// used only when it yields exactly two terminations.
						if(firstTP == null && secondTP == null &&
							   pipeList.get(index+1) instanceof InterConnection){
							List<PipeTerminationPoint> listPTP = ConnectivityUtils.getPipeTerminationsForInterConnection((InterConnection)pipeList.get(index+1));
							if (!Utils.isEmpty(listPTP) && listPTP.size()==2) { 
								PipeTerminationPoint firstChildTP = listPTP.get(0);
								PipeTerminationPoint secondChildTP = listPTP.get(1);
								firstTP = pipeManager.getMappedParentTerminationPoint(firstChildTP);
								if (firstTP == null) {
									firstTP =  firstChildTP;
								}
								secondTP = pipeManager.getMappedParentTerminationPoint(secondChildTP);
								if (secondTP == null ) {
									secondTP =  secondChildTP;
								}
							}
						}
						boolean done = false;
						if (index == 0) {
							// TPs are compared by reference. Example: first pipe {A,B} read as A,B
							// and next pipe {A,C}: A matches the originating end, so the path
							// becomes B..C.
							if (firstTP == originatingTP) {
								originatingTP = terminatingTP;
								terminatingTP = secondTP;
								done = true;
							}
							else if (secondTP == originatingTP) {
								originatingTP = terminatingTP;
								terminatingTP = firstTP;
								done = true;
							}
						}
						// Past the first pipe, each next pipe must share a TP with the current
						// terminating end, which then moves to the pipe's other TP. Example: ends
						// A..B and next {B,C} gives A..C.
						if (!done) {
							if (firstTP == terminatingTP) {
								terminatingTP = secondTP;
								done = true;
							}
							else if(secondTP == terminatingTP) {
								terminatingTP = firstTP;
								done = true;
							}
						}

						if (!done) {
							log.validationException("pipe.enablementContinuityFail", new IllegalArgumentException());
						}
					}
				}	
				// TPs associated with the channels assigned to the first and last items
				firstChannelList = getAssignedPipes(transportItems.get(0));
				lastChannelList = getAssignedPipes(transportItems.get(transportItems.size()-1));
				// With channels assigned on the first or last item, the allowed ends come from
				// those channels; otherwise the pipe ends themselves are used.
				if (!Utils.isEmpty(firstChannelList)) {
					originatingTPs = new PipeManagerImpl().getEndingPoints(originatingTP, firstChannelList);
				} else {
					originatingTPs.add(originatingTP);
				}
				if (!Utils.isEmpty(lastChannelList)) {
					terminatingTPs = new PipeManagerImpl().getEndingPoints(terminatingTP, lastChannelList);
				} else {
					terminatingTPs.add(terminatingTP);

				}
			}
			List<PipeTerminationPoint> otpsTPs = getOriginatingTPs(pcv, transportItem);
			List<PipeTerminationPoint> ttpsTPs = getTerminatingTPs(pcv, transportItem);
			// The strict end-to-end comparison applies only to a single transport item whose
			// expected originating TP count matches the computed one. Otherwise each expected TP
			// just has to appear among the computed ends, and a missing side is an error.
			if(Utils.isEmpty(otpsTPs) || Utils.isEmpty(ttpsTPs) ||
					otpsTPs.size() != originatingTPs.size() || transportItems.size() != 1) {
				if(!Utils.isEmpty(otpsTPs) && otpsTPs.size() > 0) {
					for(PipeTerminationPoint tp : otpsTPs) {
						if (!originatingTPs.contains(tp)) {
							log.validationException("terminationPoint.TPComplete", new IllegalArgumentException());
						}
					}
				}
				else {
					log.validationException("terminationPoint.TPComplete", new IllegalArgumentException());
				}
				if(!Utils.isEmpty(ttpsTPs) && ttpsTPs.size() > 0) {
					for(PipeTerminationPoint tp : ttpsTPs) {
						if (!terminatingTPs.contains(tp)) {
							log.validationException("terminationPoint.TPComplete", new IllegalArgumentException());
						}
					}
				}
				else {
					log.validationException("terminationPoint.TPComplete", new IllegalArgumentException());
				}
				return;
			}
			else {
				// The originating and terminating TP may not be the same object, and each must sit
				// at one end of the computed path, in either direction.
				if (otpsTPs.get(0) == ttpsTPs.get(0)) {
					log.validationException("terminationPoint.TPComplete", new IllegalArgumentException());
				}
				else if (!(otpsTPs.get(0) == originatingTPs.get(0) || otpsTPs.get(0) == terminatingTPs.get(0))
						  || !(ttpsTPs.get(0) == originatingTPs.get(0) || ttpsTPs.get(0) == terminatingTPs.get(0))) {
					log.validationException("terminationPoint.TPComplete", new IllegalArgumentException());
				}
				else {
					return;
				}
			}
		}
		catch (NoSuchElementException nex) {
			return;
		}
	}
}
