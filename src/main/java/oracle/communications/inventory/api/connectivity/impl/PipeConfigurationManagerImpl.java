package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {
	private static final long serialVersionUID = 1L;

	private static final Log log;

	/**
	 * Captured once per instance, so later changes to the log level do not affect it.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;

	static {
		// This runs before the logger is assigned.
		ajc$preClinit();
		log = LogFactory.getLog(PipeConfigurationManagerImpl.class);
	}

	@Override
	public PipeConfigurationVersion addTrailPipeSegments(PipeConfigurationVersion pcv, Pipe trail,
			PathResultSet path) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing addTrailPipeSegments(pcv, trail, pathResultSet)");
		}

		// Any null argument is reported as a validation error; otherwise pcv is returned as
		// passed.
		if (pcv != null && trail != null && path != null) {

			// auto-connect objects, will merge any with current Session identity
			// map
			pcv = (PipeConfigurationVersion) connect(pcv);

			// The business interaction is switched before validating and adding segments.
			switchBI(pcv);

			// perform validations
			validateTransportItem(pcv, null);

			// Segments are always added to the first transport item.
			PipeConfigurationItem transportItem = PipeHelper.getFirstTransportItem(pcv);

			// add path to PCV
			pcv = addTrailPipeSegments(pcv, trail, path, transportItem);
		} else {
			log.validationException("pipeConfig.addTrailPipeSegments.invalidParam", new IllegalArgumentException());
		}
		return pcv;
	}

	@Override
	public PipeConfigurationVersion addTrailPipeSegments(PipeConfigurationVersion pcv, Pipe trail,
			PathResultSet pathResultSet, PipeConfigurationItem transportItem) throws ValidationException {
		// the body runs through the around advice of the spec based argument extension
		Object[] args = new Object[] { pcv, trail, pathResultSet, transportItem };
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, args);
		return (PipeConfigurationVersion) addTrailPipeSegments_aroundBody1$advice(this, pcv, trail, pathResultSet,
				transportItem, joinPoint, SpecBasedArgumentExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_0);
	}

	private void validateDuplicates(List<Pipe> pipeList, Pipe trail, PipeConfigurationVersion pcv,
			PipeConfigurationItem transportItem) throws ValidationException {
		List<Pipe> existingPipeList = new ArrayList<Pipe>();
		if (transportItem != null) {
			List<PipeConfigurationItem> referencedItems = transportItem.getChildConfigItems();
			if (!Utils.isEmpty(referencedItems)) {
				existingPipeList.addAll(getReferencedPipes(referencedItems));
				for (PipeConfigurationItem childPipeConfigItem : referencedItems) {
					List<PipeConfigurationItem> childPipeConfigItems = childPipeConfigItem.getChildConfigItems();
					if (!Utils.isEmpty(childPipeConfigItems)) {
						List<Pipe> referencedPipes = getReferencedPipes(childPipeConfigItems);
						if (!Utils.isEmpty(referencedPipes)) {
							for (Pipe referencedPipe : referencedPipes) {
								if (!existingPipeList.contains(referencedPipe)) {
									existingPipeList.add(referencedPipe);
								}
							}
						}
					}
				}
			}
		}
		// Input pipes are appended without de-duplication, so a pipe that is both already
		// referenced and supplied is reported as a duplicate input.
		existingPipeList.addAll(pipeList);
		if (!Utils.isEmpty(existingPipeList)) {
			for (int i = 0; i < existingPipeList.size(); i++) {
				// The trail may not appear among its own segments; every listed pipe needs a
				// non-null id.
				if (existingPipeList.get(i).getId().equals(trail.getId())) {
					log.validationException("pipe.duplicateTrail", new IllegalArgumentException(),
							existingPipeList.get(i).getId());
				}
				for (int j = i + 1; j < existingPipeList.size(); j++) {
					// Input duplicates are found by reference, while the trail check above
					// compares ids.
					if (existingPipeList.get(i) == existingPipeList.get(j)) {
						log.validationException("pipe.duplicateInputPipe", new IllegalArgumentException(),
								existingPipeList.get(i).getId());
					}
				}
			}

		}
	}

	private void validateTransportItem(PipeConfigurationVersion pcv, PipeConfigurationItem transportGroupItem)
			throws ValidationException {
		// The first config item is treated as the top item, so the PCV must have at least one
		// item.
		PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
		List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
		PipeConfigurationItem transportItem = null;
		// find the first Transport group item
		if (groupItems != null) {
			for (PipeConfigurationItem item : groupItems) {
				// Only an exact, case-sensitive "Transport" name matches; each group item's name
				// must be non-null.
				if (item.getName().equals("Transport")) {
					transportItem = item;
					break;
				}
			}
		}
		// A PCV with no Transport group is accepted only if the top spec defines a transport
		// config spec.
		if (transportItem == null) {
			InventoryConfigurationSpec transportConfigSpec = PipeHelper.getTransportConfigSpec(topItem.getConfigSpec());
			if (transportConfigSpec == null) {
				log.validationException("pipeConfig.transportMissing", new IllegalArgumentException());
			}
		}
		// check if a supplied transport group is valid (has been previously
		// added to PCV)

		if (transportGroupItem != null) {
			if (!groupItems.contains(transportGroupItem)) {
				log.validationException("pipeConfig.invalidTransport", new IllegalArgumentException(),
						transportGroupItem.getOid(), pcv.getOid());
			}
		}
	}

	@Override
	public PipeConfigurationVersion updatePipeConfiguration(PipeConfigurationVersion pcv,
			Pipe trail, List<Pipe> pipes, List<List<Pipe>> channelList,
			PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException {

		if (debugEnabled) {
			log.debug("",
					"Executing updatePipeConfiguration(pcv, trail, pipeList, channelList, originatingTP, terminatingTP)");
		}

		// An empty pipe list is rejected as well as null arguments.
		if (pcv != null && trail != null && !Utils.isEmpty(pipes)) {

			switchBI(pcv);

			PipeConfigurationItem transportItem = PipeHelper.getFirstTransportItem(pcv);
			pcv = updatePipeConfiguration(pcv, trail, pipes, channelList, originatingTP, terminatingTP, transportItem);

		} else {
			log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
		}
		return pcv;
	}

	protected boolean updatePipeConfigurationVersion(PipeConfigurationVersion pcv, Pipe trail,
			PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem)
			throws ValidationException {
		boolean newGapsCreated = false;
		// Each object is reconnected only when it is marked deleted.
		if (pcv.isDeleted()) {
			pcv = (PipeConfigurationVersion) connect(pcv);
		}
		if (trail.isDeleted()) {
			trail = (Pipe) connect(trail);
		}
		if (originatingTP.isDeleted()) {
			originatingTP = (PipeTerminationPoint) connect(originatingTP);
		}
		if (terminatingTP.isDeleted()) {
			terminatingTP = (PipeTerminationPoint) connect(terminatingTP);
		}
		if (transportItem.isDeleted()) {
			transportItem = (PipeConfigurationItem) connect(transportItem);
		}
		
		// Pending-unassign and unassigned facilities are left out. A facility with no assigned
		// channels adds no entry to channelsList.
		List<PipeConfigurationItem> facilityItems = ConnectivityUtils
				.filterPendingUnassignAndUnassigned(transportItem.getChildConfigItems());
		List<Pipe> facilityList = getReferencedPipes(facilityItems);
		List<List<Pipe>> channelsList = new ArrayList<List<Pipe>>();
		for (PipeConfigurationItem facilityItem : facilityItems) {
			List<Pipe> channels = getAssignedPipes(facilityItem);
			if (!Utils.isEmpty(channels)) {
				channelsList.add(channels);
			}
		}

		// This passes the rebuilt lists to the private overload, which trims, validates and builds
		// the path.
		newGapsCreated = updatePipeConfigurationVersion(pcv, trail, facilityList, channelsList, originatingTP,
				terminatingTP, transportItem);
		return newGapsCreated;
	}

	/**
	 * Updates the PCV with the given list of pipes and channels, after
	 * dropping the pipes that follow the last assigned item.
	 */
	private boolean updatePipeConfigurationVersion(PipeConfigurationVersion pcv, Pipe trail, List<Pipe> pipes,
			List<List<Pipe>> channelList, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP,
			PipeConfigurationItem transportItem) throws ValidationException {
		boolean newGapsCreated = false;
		try {
			if (pcv == null || trail == null || Utils.isEmpty(pipes)) {
				log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
				return newGapsCreated;
			}
			switchBI(pcv);
			PipeManager pipeManager = PersistenceHelper.makePipeManager();

			// auto-connect objects, will merge any with current Session
			// identity map
			trail = (Pipe) connect(trail);
			pcv = (PipeConfigurationVersion) connect(pcv);
			if (transportItem != null) {
				transportItem = (PipeConfigurationItem) connect(transportItem);
			}

			validateConfigStatus(pcv);

			pipes = (List<Pipe>) connect(pipes);
			// Each inner channel list is connected and put back into the caller's list in place,
			// so channelList must be non-null and mutable.
			List<List<Pipe>> channelListTemp = new ArrayList<List<Pipe>>();
			channelListTemp.addAll(channelList);
			channelList.clear();
			for (List<Pipe> innerList : channelListTemp) {
				innerList = (List<Pipe>) connect(innerList);
				channelList.add(innerList);
			}
			if (originatingTP != null) {
				originatingTP = (PipeTerminationPoint) connect(originatingTP);
			}
			if (terminatingTP != null) {
				terminatingTP = (PipeTerminationPoint) connect(terminatingTP);
			}

			// find the index of the last assigned item
			int index = getLastAssignedItemIndex(pcv, transportItem);
			// -1 means there is no last assigned item, so nothing is trimmed or rebuilt and false
			// is returned.
			if (index != -1) {
				// remove all the pipes and channels after the last assigned one
				for (int loopIndex = pipes.size() - 1; loopIndex > index; loopIndex--) {
					pipes.remove(loopIndex);
					channelList.remove(loopIndex);
				}
				pipeManager.validateTrail(trail, pipes, channelList, originatingTP, terminatingTP);
				validateOriginatingTerminatingTPs(pcv, pipes, originatingTP, terminatingTP, transportItem);
				trail = (Pipe) connect(trail);
				if (pipes.size() > 0) {
					// Errors already reported to the feedback provider are checked before the path
					// is built.
					if (FeedbackProviderImpl.hasErrors()) {
						log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException());
					}
					newGapsCreated = buildTrailPathForVersion(pcv, trail, pipes, channelList, originatingTP,
							terminatingTP, transportItem);
					// The PCV is connected again after building so the returned state reflects the
					// new path.
					pcv = (PipeConfigurationVersion) connect(pcv);

				}

			}
			return newGapsCreated;
		} catch (ValidationException ve) {
			// Validation exceptions are rethrown unchanged; the finally block still runs for them
			// and for any other exception.
			throw ve;
		} finally {
			// This always runs, even when validation fails: pending work is flushed and the
			// secondary business interaction context is restored before policies are checked.
			flushTransaction();
			// switch back to the secondary business interaction context
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
			RequestPolicyHelper.checkPolicy();
		}

	}

	@Override
	public PipeConfigurationVersion updatePipeConfiguration(PipeConfigurationVersion pcv,
			Pipe trail, List<Pipe> pipes, List<List<Pipe>> channelList,
			PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem)
			throws ValidationException {
		// the body runs through the around advice of the spec based argument extension
		Object[] args = new Object[] { pcv, trail, pipes, channelList, originatingTP, terminatingTP, transportItem };
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, args);
		return (PipeConfigurationVersion) updatePipeConfiguration_aroundBody3$advice(this, pcv, trail, pipes,
				channelList, originatingTP, terminatingTP, transportItem, joinPoint,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_1);
	}

	/**
	 * Validates the Originating and terminating TP's of a PCV with the existing
	 * path reference if they have common segment.
	 */
	private void validateOriginatingTerminatingTPs(PipeConfigurationVersion pcv, List<Pipe> pipeList,
			PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem)
			throws ValidationException {
		List<PipeConfigurationItem> transports = PipeHelper.getAllTransportItems(pcv);
		if ((!Utils.isEmpty(transports) || transports.size() > 1) && !Utils.isEmpty(pipeList)) {
			Pipe firstPipe = pipeList.get(0);
			Pipe lastPipe = pipeList.get(pipeList.size() - 1);
			for (PipeConfigurationItem transport : transports) {
				// Only the other transport paths of the same PCV are compared with the one being
				// updated.
				if (!transport.equals(transportItem)) {
					List<Pipe> otherPathPipes = getReferencedPipes(transport.getChildConfigItems());
					if (!Utils.isEmpty(otherPathPipes)) {
						List<PipeTerminationPoint> enabledTPs = getEnabledByPipeTPsForConfig(pcv, transport);
						// The first enabled termination point is taken as the originating one and
						// the second as the terminating one, so both must be present.
						if (!Utils.isEmpty(enabledTPs) && enabledTPs.size() > 1) {
							Pipe otherPathFirstPipe = otherPathPipes.get(0);
							// When both paths start on the same pipe, they must share the same
							// originating termination point.
							if (otherPathFirstPipe.equals(firstPipe)) {
								PipeTerminationPoint otherPathOriginatingTP = enabledTPs.get(0);
								if (!otherPathOriginatingTP.equals(originatingTP)) {
									log.validationException("pipeConfig.commonSegment.updateTP",
											new IllegalArgumentException());
								}
							}
							Pipe otherPathLastPipe = otherPathPipes.get(otherPathPipes.size() - 1);
							// Likewise, paths ending on the same pipe must share the terminating
							// termination point.
							if (otherPathLastPipe.equals(lastPipe)) {
								PipeTerminationPoint otherPathTerminatingTP = enabledTPs.get(1);
								if (!otherPathTerminatingTP.equals(terminatingTP)) {
									log.validationException("pipeConfig.commonSegment.updateTP",
											new IllegalArgumentException());
								}
							}
						}

					}

				}
			}

		}

	}

}
