/*
 * Manages the configuration versions of a trail's pipes. It builds and edits the Transport groups,
 * whose items assign facilities and their channels. It keeps the gap and inter connection items
 * that bridge those facilities. It records resources assigned to the trail's termination points,
 * and it maintains each path's originating and terminating termination point relations. Entry
 * points connect detached entities, make the version the current business interaction with
 * switchBI, validate, and change items and assignments; a finally block then flushes and switches
 * back to the secondary business interaction. Five public methods run through extension rule
 * advice. Completing a version rebuilds the trail's TrailPaths and TrailPipeRels from the assigned
 * Transport items.
 */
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
import java.util.HashSet;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.platform.entity.impl.PipeConfigurationItemDAO;
import oracle.communications.platform.persistence.Persistent;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import java.util.Iterator;
import java.util.NoSuchElementException;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import java.util.HashMap;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.TypeRegistry;
import java.util.Collections;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.Action;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.RootEntity;
import org.aspectj.runtime.internal.Conversions;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import java.math.BigDecimal;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import org.aspectj.runtime.internal.AroundClosure;
import oracle.communications.inventory.api.framework.resource.MessageResource;

/**
 * connect, refresh, createEntity, updateEntity, deleteEntity, flushTransaction and transition are
 * not declared in this class, so their behaviour comes from BaseConfigurationManagerImpl or its
 * ancestors. Group items are told apart only by their names: "Transport",
 * "Termination(Originating)" and "Termination(Terminating)". Those strings must match what
 * createPipeConfigItem writes.
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned in the static block after initJoinPoints. The instance field debugEnabled reads it,
	 * which works because static initialization finishes before any instance is built.
	 */
	private static final Log log;

	/**
	 * Read once when the manager is constructed, so a later change of the log level does not
	 * change the debug output of an existing instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	/**
	 * Static join point descriptors, filled by initJoinPoints. A public wrapper passes its
	 * descriptor to Factory.makeJP to build the runtime join point, and passes it again as the
	 * enclosing static part from which the mediator is configured.
	 */
	private static JoinPoint.StaticPart addTrailPipeSegmentsJoinPoint;
	private static JoinPoint.StaticPart updatePipeConfigurationJoinPoint;
	private static JoinPoint.StaticPart addTransportItemsJoinPoint;
	private static JoinPoint.StaticPart deleteEnablementConfigItemsJoinPoint;
	private static JoinPoint.StaticPart reassignEnablementConfigItemsJoinPoint;
	private static JoinPoint.StaticPart unassignEnablementConfigItemsJoinPoint;
	private static JoinPoint.StaticPart createConfigurationVersionJoinPoint;
	private static JoinPoint.StaticPart cancelConfigurationVersionJoinPoint;

	static {
		// Must run before any instance exists, since the wrappers read these fields. It does not
		// use log, so log can be assigned afterwards.
		initJoinPoints();
		log = LogFactory.getLog(PipeConfigurationManagerImpl.class);
	}

	@Override
	public PipeConfigurationVersion addTrailPipeSegments(PipeConfigurationVersion pcv, Pipe trail,
			PathResultSet path) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing addTrailPipeSegments(pcv, trail, pathResultSet)");
		}

		// All three arguments are required. If one is missing, nothing is done except reporting
		// the addTrailPipeSegments invalid parameter error, and pcv is returned as given.
		if (pcv != null && trail != null && path != null) {

			// auto-connect objects, will merge any with current Session identity
			// map
			pcv = connect(pcv);

			// The version becomes the current business interaction before validation, so anything
			// created while validating or adding segments is recorded against it.
			switchBI(pcv);

			// perform validations
			validateTransportItem(pcv, null);

			// May be null. validateTransportItem accepts a version without a Transport group as
			// long as the top item's spec yields a transport config spec. In that case the advised
			// body creates a new group, subject to the trail's maximum path count.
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
		JoinPoint point = Factory.makeJP(addTrailPipeSegmentsJoinPoint, this, this, args);
		// The closure is null, so the advice never proceeds through AspectJ. It calls
		// addTrailPipeSegmentsBody itself, with extension rules possibly run before, instead of or
		// after it, and its Object result is cast back here.
		return (PipeConfigurationVersion) addTrailPipeSegmentsAdvice(this, pcv, trail, pathResultSet,
				transportItem, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, addTrailPipeSegmentsJoinPoint);
	}

	/**
	 * Rejects a pipe list that would put the trail inside its own path or list a pipe twice.
	 * Facilities already referenced under transportItem are collected, and the channels below them
	 * are added once each. The new pipes are then appended without de-duplication and every pair
	 * is compared. Example: existing facilities [A, B] and new list [B] give [A, B, B]; at i=1,
	 * j=2 the same instance appears twice, so pipe.duplicateInputPipe is reported for B.
	 */
	private void validateDuplicates(List<Pipe> pipeList, Pipe trail, PipeConfigurationVersion pcv,
			PipeConfigurationItem transportItem) throws ValidationException {
		List<Pipe> existingPipeList = new ArrayList<Pipe>();
		if (transportItem != null) {
			// Only the given Transport group is inspected. Pipes in other Transport groups of the
			// same version take no part in the duplicate check.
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
		existingPipeList.addAll(pipeList);
		if (!Utils.isEmpty(existingPipeList)) {
			for (int i = 0; i < existingPipeList.size(); i++) {
				// The trail is matched by id, so a different instance of the same trail is still
				// caught.
				if (existingPipeList.get(i).getId().equals(trail.getId())) {
					log.validationException("pipe.duplicateTrail", new IllegalArgumentException(),
							existingPipeList.get(i).getId());
				}
				for (int j = i + 1; j < existingPipeList.size(); j++) {
					// Pairs are compared by identity. This relies on connect merging entities with
					// the session identity map, as the comments in addTrailPipeSegments state, so
					// one persistent pipe appears as one instance.
					if (existingPipeList.get(i) == existingPipeList.get(j)) {
						log.validationException("pipe.duplicateInputPipe", new IllegalArgumentException(),
								existingPipeList.get(i).getId());
					}
				}
			}

		}
	}

	/**
	 * Checks the structure a Transport operation needs. Either a child of the top item is named
	 * exactly "Transport", or the top item's spec yields a transport config spec from which such a
	 * group can be created. When a group is passed, it must be a direct child of the top item; an
	 * item from another version or a deeper level reports pipeConfig.invalidTransport.
	 */
	private void validateTransportItem(PipeConfigurationVersion pcv, PipeConfigurationItem transportGroupItem)
			throws ValidationException {
		// The first config item is taken as the top item, so the version must hold at least one
		// item or get(0) throws.
		PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
		List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
		PipeConfigurationItem transportItem = null;
		// find the first Transport group item
		if (groupItems != null) {
			for (PipeConfigurationItem item : groupItems) {
				if (item.getName().equals("Transport")) {
					transportItem = item;
					break;
				}
			}
		}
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

		// Needs a version, a trail and at least one pipe. channelList may hold empty lists, but it
		// must have one entry per pipe, because the build step reads it by the same index.
		if (pcv != null && trail != null && !Utils.isEmpty(pipes)) {

			switchBI(pcv);

			// Targets the first Transport group, so callers with several paths must use the
			// overload that takes the group.
			PipeConfigurationItem transportItem = PipeHelper.getFirstTransportItem(pcv);
			pcv = updatePipeConfiguration(pcv, trail, pipes, channelList, originatingTP, terminatingTP, transportItem);

		} else {
			log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
		}
		return pcv;
	}

	/**
	 * Rebuilds the path of transportItem from what it currently holds. The facilities of items
	 * that are neither pending unassign nor unassigned are collected, each with the channels
	 * assigned below it, and passed to the seven-argument overload, which trims, validates and
	 * regenerates gaps. The four entity arguments must be non-null because isDeleted is called on
	 * each. Returns whether new ConnectivityGap pipes were created.
	 */
	protected boolean updatePipeConfigurationVersion(PipeConfigurationVersion pcv, Pipe trail,
			PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem)
			throws ValidationException {
		boolean newGapsCreated = false;
		if (pcv.isDeleted()) {
			pcv = connect(pcv);
		}
		if (trail.isDeleted()) {
			trail = connect(trail);
		}
		if (originatingTP.isDeleted()) {
			originatingTP = connect(originatingTP);
		}
		if (terminatingTP.isDeleted()) {
			terminatingTP = connect(terminatingTP);
		}
		if (transportItem.isDeleted()) {
			transportItem = connect(transportItem);
		}
		
		// Pending-unassign and unassigned facilities are left out. A facility with no assigned
		// channels adds an empty entry to channelsList, so it stays in step with facilityList.
		List<PipeConfigurationItem> facilityItems = ConnectivityUtils
				.filterPendingUnassignAndUnassigned(transportItem.getChildConfigItems());
		// When every item is filtered out, getReferencedPipes returns null. The overload then
		// reports pipeConfig.invalidParam instead of building anything.
		List<Pipe> facilityList = getReferencedPipes(facilityItems);
		List<List<Pipe>> channelsList = new ArrayList<List<Pipe>>();
		for (PipeConfigurationItem facilityItem : facilityItems) {
			List<Pipe> channels = getAssignedPipes(facilityItem);
			if (channels == null) {
				channels = new ArrayList<Pipe>();
			}
			channelsList.add(channels);
		}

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
		// Core of updatePipeConfiguration. After connecting every argument, it finds the last
		// assigned item of transportItem, drops the pipes and channel lists after that position,
		// and validates the trail and the end TPs against other paths. It then rebuilds the gaps
		// with buildTrailPathForVersion. The finally block flushes, restores the secondary
		// business interaction and checks request policy on success and on failure alike.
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
			trail = connect(trail);
			pcv = connect(pcv);
			if (transportItem != null) {
				transportItem = connect(transportItem);
			}

			validateConfigStatus(pcv);

			pipes = connect(pipes);
			// The caller's channelList object is cleared and refilled with connected inner lists,
			// and is trimmed further below. A caller that still needs its original lists must pass
			// a copy.
			List<List<Pipe>> channelListTemp = new ArrayList<List<Pipe>>();
			channelListTemp.addAll(channelList);
			channelList.clear();
			for (List<Pipe> innerList : channelListTemp) {
				innerList = connect(innerList);
				channelList.add(innerList);
			}
			if (originatingTP != null) {
				originatingTP = connect(originatingTP);
			}
			if (terminatingTP != null) {
				terminatingTP = connect(terminatingTP);
			}

			// find the index of the last assigned item
			int index = getLastAssignedItemIndex(pcv, transportItem);
			// The index counts positions among the group's child items, so the pipes must be given
			// in the same order as those items. With -1, meaning no item is still assigned,
			// nothing is built and false is returned. Otherwise pipes and channel lists 0..index
			// are kept. Example: five pipes and index 2 remove positions 4 then 3, leaving three
			// of each. Removing from the end keeps the lower positions stable. channelList must be
			// at least as long as pipes for the paired remove to succeed.
			if (index != -1) {
				// remove all the pipes and channels after the last assigned one
				for (int loopIndex = pipes.size() - 1; loopIndex > index; loopIndex--) {
					pipes.remove(loopIndex);
					channelList.remove(loopIndex);
				}
				// Validation runs on the trimmed lists, so pipes past the last assigned item never
				// reach it.
				pipeManager.validateTrail(trail, pipes, channelList, originatingTP, terminatingTP);
				validateOriginatingTerminatingTPs(pcv, pipes, originatingTP, terminatingTP, transportItem);
				trail = connect(trail);
				if (pipes.size() > 0) {
					// Errors that the validations above reported as feedback abort the build with
					// pipe.pipeUpdateFailed, instead of producing a partial path.
					if (FeedbackProviderImpl.hasErrors()) {
						log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException());
					}
					// Its result becomes this method's result: true only when at least one
					// ConnectivityGap was created.
					newGapsCreated = buildTrailPathForVersion(pcv, trail, pipes, channelList, originatingTP,
							terminatingTP, transportItem);
					pcv = connect(pcv);

				}

			}
			return newGapsCreated;
		} catch (ValidationException ve) {
			// Validation failures propagate unchanged, after the finally block has flushed and
			// restored the context.
			throw ve;
		} finally {
			// The flush runs while the version is still the current business interaction, before
			// the context goes back to the secondary one.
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
		JoinPoint point = Factory.makeJP(updatePipeConfigurationJoinPoint, this, this, args);
		// Same wrapper pattern as addTrailPipeSegments. The advice decides whether extension rules
		// run before, instead of or after updatePipeConfigurationBody.
		return (PipeConfigurationVersion) updatePipeConfigurationAdvice(this, pcv, trail, pipes,
				channelList, originatingTP, terminatingTP, transportItem, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, updatePipeConfigurationJoinPoint);
	}

	/**
	 * Validates the Originating and terminating TP's of a PCV with the existing
	 * path reference if they have common segment.
	 */
	private void validateOriginatingTerminatingTPs(PipeConfigurationVersion pcv, List<Pipe> pipeList,
			PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem)
			throws ValidationException {
		// Transport groups are compared in pairs: this path's first pipe with another path's first
		// pipe, and its last pipe with the other's last. Example: this path is [P1, P2] from tpX,
		// and another group starts with P1 from tpY. P1 matches and tpY differs from tpX, so
		// pipeConfig.commonSegment.updateTP is reported.
		List<PipeConfigurationItem> transports = PipeHelper.getAllTransportItems(pcv);
		if ((!Utils.isEmpty(transports) || transports.size() > 1) && !Utils.isEmpty(pipeList)) {
			Pipe firstPipe = pipeList.get(0);
			Pipe lastPipe = pipeList.get(pipeList.size() - 1);
			for (PipeConfigurationItem transport : transports) {
				// The group being updated is skipped; only other paths are compared with it.
				if (!transport.equals(transportItem)) {
					List<Pipe> otherPathPipes = getReferencedPipes(transport.getChildConfigItems());
					if (!Utils.isEmpty(otherPathPipes)) {
						List<PipeTerminationPoint> enabledTPs = getEnabledByPipeTPsForConfig(pcv, transport);
						// getEnabledByPipeTPsForConfig returns [originating, terminating] when the
						// version holds both kinds of relation. Index 0 is therefore the other
						// path's originating TP and index 1 its terminating TP. A shorter result
						// skips the comparison.
						if (!Utils.isEmpty(enabledTPs) && enabledTPs.size() > 1) {
							Pipe otherPathFirstPipe = otherPathPipes.get(0);
							if (otherPathFirstPipe.equals(firstPipe)) {
								PipeTerminationPoint otherPathOriginatingTP = enabledTPs.get(0);
								if (!otherPathOriginatingTP.equals(originatingTP)) {
									log.validationException("pipeConfig.commonSegment.updateTP",
											new IllegalArgumentException());
								}
							}
							Pipe otherPathLastPipe = otherPathPipes.get(otherPathPipes.size() - 1);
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

	/**
	 * Build trail path for configuration version
	 * 
	 * Given origination TP and list of pipes and channels, this
	 * method will create a tree structure in the pipe configuration version.
	 * Gap or inter connection pipes are created between the termination
	 * points of consecutive pipes, and gap pipes between their channels.
	 * 
	 * @param pcv
	 *            an instance of pipe configuration version
	 * @param trail
	 *            the trail pipe
	 * @param pipeList
	 *            list of pipes, in order
	 * @param channelList
	 *            list of channels, in order - can be empty
	 * @param originatingTP
	 *            originating pipe termination point of the trail
	 * @param terminatingTP
	 *            terminating pipe termination point of the trail
	 * @param transportItem
	 *            trail paths are added to this pipe configuration item
	 * @return true if new gaps were created, otherwise false
	 */
	private boolean buildTrailPathForVersion(PipeConfigurationVersion pcv,
			Pipe trail, List<Pipe> pipeList, List<List<Pipe>> channelList,
			PipeTerminationPoint originatingTP,
			PipeTerminationPoint terminatingTP,
			PipeConfigurationItem transportItem) throws ValidationException {
		// Walks pipeList once, carrying firstTP, the far end reached so far. For each pipe, its
		// termination points other than firstTP are collected. When two remain, the pipe does not
		// touch firstTP, and a gap or inter connection must bridge the two. Each bridge becomes a
		// PipeConfigurationItemHolder placed before the pipe. After the walk the holders become
		// items, and the path's end relations are remapped.
		boolean newGapsCreated = false;
		try {
			// place all bi within one
			switchBI(pcv);
			PipeManager pipeManager = PersistenceHelper.makePipeManager();
			// Inter connections with fewer than two termination points cannot take part in the
			// walk. They and their existing items are collected here and set back to ASSIGN after
			// the new items exist.
			List<Pipe> toBeDeletedGapOrInterConnections = new ArrayList<Pipe>();
			List<PipeConfigurationItem> toBeDeletedItems = new ArrayList<PipeConfigurationItem>();
			List<Pipe> originatingPipes = null;
			List<Pipe> terminatingPipes = null;
			pcv = connect(pcv);
			PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
			PersistenceHelper.makeConfigurationManager(topItem.getClass());
			PipeTerminationPoint parentOriginatingTP = null;
			if (originatingTP != null) {
				// A channel TP is replaced by the facility TP it maps to, so the walk compares TPs
				// at the level of the facilities in pipeList. A TP without a mapping is used as it
				// is.
				parentOriginatingTP = pipeManager
						.getMappedParentTerminationPoint(originatingTP);
				if (parentOriginatingTP == null) {
					// no mapped tp. use passed tp.
					parentOriginatingTP = originatingTP;
				}
			}
			PipeTerminationPoint parentTerminatingTP = null;
			if (terminatingTP != null) {
				parentTerminatingTP = pipeManager
						.getMappedParentTerminationPoint(terminatingTP);
				if (parentTerminatingTP == null) {
					// no mapped tp. use passed tp.
					parentTerminatingTP = terminatingTP;
				}
			}
			// The group's current children. Only skipped inter connections read this list, through
			// itemIndex.
			List<PipeConfigurationItem> totalItems = transportItem
					.getChildConfigItems();
			int counts = pipeList.size();
			PipeTerminationPoint firstTP = parentOriginatingTP;
			int nextOne = 1;
			int index = 0;
			List<Pipe> leftChannels = null;
			List<Pipe> rightChannels = null;
			// Position the next item will take in the group: each pipe uses one position, and each
			// new bridge takes one more just before it. Example: P1 touching the originating TP is
			// followed by P2, which does not touch P1. P1 ends at 0, the bridge gets
			// setPosition(1), and P2 lands at 2.
			int itemIndex = 0;
			List<PipeConfigurationItemHolder> pciHolders = new ArrayList<PipeConfigurationItemHolder>();
			do {
				// channelList must hold one entry per pipe, read with the same index; an empty
				// entry means the pipe carries no channels.
				Pipe pipe = pipeList.get(index);
				PipeConfigurationItemHolder parentHolder = null;
				// get channels if any. can be null
				rightChannels = channelList.get(index);
				rightChannels = (List) refresh(rightChannels);
				PipeTerminationPoint secondTP = null;
				PipeTerminationPoint thirdTP = null;
				HashSet<PipeTerminationPoint> terminationPoints = null;
				// Gaps and inter connections are not read through getPipeTerminationPoints. Their
				// end points are mapped up to parent TPs the same way as the trail ends, so they
				// compare with facility TPs.
				if (pipe instanceof ConnectivityGap) {
					List<PipeTerminationPoint> endPoints = ConnectivityUtils
							.getEndPoints((Connectivity) pipe);
					terminationPoints = new HashSet<PipeTerminationPoint>();
					for (PipeTerminationPoint endPoint : endPoints) {
						PipeTerminationPoint parentTP = pipeManager
								.getMappedParentTerminationPoint(endPoint);
						if (parentTP != null) {
							terminationPoints.add(parentTP);
						} else {
							terminationPoints.add(endPoint);
						}
					}
				} else if (pipe instanceof InterConnection) {
					List<PipeTerminationPoint> icTPs = ConnectivityUtils
							.getPipeTerminationsForInterConnection((InterConnection) pipe);
					if (!Utils.isEmpty(icTPs)) {
						// The inter connection is left out of the walk. firstTP and leftChannels
						// are kept, so the next pipe is linked as if the inter connection were
						// absent. continue skips the increments at the end of the loop, which is
						// why itemIndex and index are advanced here.
						if (icTPs.size() < 2) {
							// inter connection with fewer than two termination
							// points: its item is handled after the items are created
							toBeDeletedGapOrInterConnections.add(pipe);
							toBeDeletedItems.add(totalItems.get(itemIndex));
							itemIndex++;
							index += nextOne;
							continue;
						}
						terminationPoints = new HashSet<PipeTerminationPoint>();
						for (PipeTerminationPoint endPoint : icTPs) {
							PipeTerminationPoint parentTP = pipeManager
									.getMappedParentTerminationPoint(endPoint);
							if (parentTP != null) {
								terminationPoints.add(parentTP);
							} else {
								terminationPoints.add(endPoint);
							}
						}
					}
				} else {
					terminationPoints = pipeManager
							.getPipeTerminationPoints(pipe);
				}
				// Splits the pipe's TPs into secondTP and thirdTP, skipping firstTP. The set is a
				// HashSet, so which TP becomes secondTP depends on iteration order; the code below
				// works out the orientation instead of relying on it. If the pipe touches firstTP,
				// only secondTP is set, and the pipe simply continues the path.
				for (PipeTerminationPoint tp : terminationPoints) {
					if (tp == firstTP) {
						continue;
					}
					if (secondTP == null) {
						secondTP = tp;
						continue;
					} 
					thirdTP = tp;
				}
				// Both TPs differ from firstTP, so the pipe is disconnected from the path so far
				// and needs a bridge. The code decides which of its TPs is the near end. If
				// foundSecondTP ends true, secondTP leads on and the bridge goes from firstTP to
				// thirdTP. Otherwise the bridge goes to secondTP, and thirdTP becomes the far end.
				if (thirdTP != null) {
					// For a middle pipe, the next pipe decides the orientation. For the last pipe,
					// the trail's terminating TP decides: the TP equal to it is the far end, so
					// the bridge attaches to the other TP. When neither matches, the bridge
					// attaches to secondTP.
					boolean foundSecondTP = false;
					boolean foundThirdTP = false;
					// take this pipe which has t1 and t2
					// check if t1 or t2 is an alternate point in the next set of pipes
					// if any of these are in that set, then (boolean) foundSecondTP = true
					if (index < counts - 1) {
						// The next pipe's TPs are compared with this pipe's TPs both directly and
						// through the resources getPipeTerminatedToNode returns, using the first
						// channel when channels exist. A match either way marks that TP as shared
						// with the next pipe.
						Pipe pipeNext = pipeList.get(index + nextOne);
						HashSet<PipeTerminationPoint> terminationPointsNext = pipeManager
						.getPipeTerminationPoints(pipeNext);
						Resource rTPThird = null;
						Resource rTPSecond = null;
						for (PipeTerminationPoint tp : terminationPointsNext) {
							// get the channels
							List<Pipe> nextChannels = null;
							if (!Utils.isEmpty(channelList)) {
								nextChannels = channelList.get(index + nextOne);
							}
							Resource rTP = null;
							if (!Utils.isEmpty(nextChannels)) {
								// only resource considered
								rTP = new PipeManagerImpl().getPipeTerminatedToNode(tp, nextChannels.get(0));
							} else {
								rTP = new PipeManagerImpl().getPipeTerminatedToNode(tp, null);
							}
							if (!Utils.isEmpty(rightChannels)) {
								rTPThird = new PipeManagerImpl().getPipeTerminatedToNode(thirdTP, rightChannels.get(0));
								rTPSecond = new PipeManagerImpl().getPipeTerminatedToNode(secondTP, rightChannels.get(0));
							} else {
								rTPThird = new PipeManagerImpl().getPipeTerminatedToNode(thirdTP, null);
								rTPSecond = new PipeManagerImpl().getPipeTerminatedToNode(secondTP, null);
							}
							// Equal resources count as touching even when the TPs themselves
							// differ.
							if (tp == thirdTP || rTP == rTPThird) {
								foundThirdTP = true;
							} else if (tp == secondTP || rTP == rTPSecond) {
								foundSecondTP = true;
							}
							// When both of this pipe's TPs seem to reach the next pipe, the one
							// whose resource equals firstTP's resource is the near end.
							// foundSecondTP is cleared, so the bridge goes to secondTP.
							if (foundSecondTP && foundThirdTP) {
								// check if first term point and second term point have channel relationship
								Resource rTPFirst = null;
								if (!Utils.isEmpty(leftChannels)) {
									rTPFirst = new PipeManagerImpl().getPipeTerminatedToNode(firstTP, leftChannels.get(0));
								} else {
									rTPFirst = new PipeManagerImpl().getPipeTerminatedToNode(firstTP, null);
								}
								if (rTPFirst == rTPSecond) {
									foundSecondTP = false;
								}
							}
						}
					} else {
						// this is the last one, check against the terminating term point
						if (secondTP == parentTerminatingTP) {
							foundSecondTP = true;
						} else if (thirdTP == parentTerminatingTP) {
							foundThirdTP = true;
						}
					}
					// a gap or inter connection is created unless both sides have channels
					Pipe pipe1;
					if (Utils.isEmpty(leftChannels)
							|| Utils.isEmpty(rightChannels)) {
						if (foundSecondTP) {
							// find term point 1 and 3 for alternate path
							pipe1 = ConnectivityUtils.createGapOrInterConnection(trail, 
									firstTP, thirdTP);
						} else {
							// find term point 1 and 2 for alternate path
							pipe1 = ConnectivityUtils.createGapOrInterConnection(trail,  
									firstTP, secondTP);
						}
						// createGapOrInterConnection may return an inter connection rather than a
						// gap. Only a ConnectivityGap counts as a new gap in the result.
						if (pipe1 instanceof ConnectivityGap) {
							newGapsCreated = true;
						}
					} else {
						pipe1 = null;
					}
					// pipe1 is null when both neighbours carry channels. The holder then only
					// groups the per-channel bridges created below.
					parentHolder = new PipeConfigurationItemHolder(transportItem, pipe1);
					parentHolder.setPosition(itemIndex++);
					parentHolder.setConfiguration(pcv);

					// A single bridge pipe is assigned to the trail with action ADD. A holder that
					// only groups channel bridges is flagged as a reference instead.
					if (Utils.isEmpty(leftChannels)
							|| Utils.isEmpty(rightChannels)) {
						parentHolder.setAssignment(true);
						parentHolder.setAction(BusinessInteractionItemAction.ADD);
					} else {
						parentHolder.setReference(true);
					}
					switchBI(pcv);
					List<Pipe> gapChannels1 = null;
					// now for the channels
					if (!Utils.isEmpty(leftChannels)
							&& !Utils.isEmpty(rightChannels)) {
						// Channel to channel bridges. createGapPipeForChildPipes returns the
						// bridges between the left neighbour's channels and the right one's, and
						// each is added as an assigned child with action ADD. The ends used follow
						// the same foundSecondTP choice as the facility bridge.
						if ((foundSecondTP)) {
							gapChannels1 = pipeManager.createGapPipeForChildPipes(
									trail,  null, firstTP, thirdTP, leftChannels, rightChannels);
						} else {
							gapChannels1 = pipeManager.createGapPipeForChildPipes(
									trail, null, firstTP, secondTP, leftChannels, rightChannels);
						}
						for (Pipe p : gapChannels1) {
							if (!newGapsCreated) {
								if (p instanceof ConnectivityGap) {
									newGapsCreated = true;
								}
							}
							switchBI(pcv);
							PipeConfigurationItemHolder childHolder = new PipeConfigurationItemHolder();
							childHolder.setPipe(p);
							childHolder.setAssignment(true);
							childHolder.setConfiguration(pcv);
							childHolder.setAction(BusinessInteractionItemAction.ADD);
							parentHolder.getChildConfigItems().add(childHolder);
						}
					}

					// Leaves secondTP as the far end of this pipe in both cases, ready to become
					// the next firstTP.
					if (!foundSecondTP) {
						secondTP = thirdTP;
					}
				}
				// Shifting firstTP and the channel lists here lets the next pipe be compared with
				// this pipe's far end and channels.
				itemIndex++;
				firstTP = secondTP;
				leftChannels = rightChannels;
				rightChannels = null;
				index += nextOne;
				if (parentHolder != null) {
					pciHolders.add(parentHolder);
				}
			} while (index < counts);
			// The loop is a do-while, so pipeList must be non-empty;
			// updatePipeConfigurationVersion calls this only when pipes.size() > 0. Pending
			// changes are flushed before PipeConfigurationItemWorker turns the holders into items,
			// in the order they were collected.
			flushTransaction();
			new PipeConfigurationItemWorker().processCreatePipeConfigurationItems(pciHolders);
			if (!Utils.isEmpty(toBeDeletedGapOrInterConnections)) {
				// Items of the inter connections skipped above keep their place. Their
				// assignments, their own and their children's, are transitioned with
				// AssignmentAction.DESIGN, and the items are marked CHANGE with config action
				// ASSIGN. sortItems then moves unassigned items behind assigned ones.
				for (PipeConfigurationItem configItem : toBeDeletedItems) {
					Persistent object = configItem.getToEntity();
					if (object instanceof PipeAssignmentToPipe) {
						PipeAssignmentToPipe pap = (PipeAssignmentToPipe) object;
						transition(pap, AssignmentAction.DESIGN);
					}
					List<PipeConfigurationItem> childItems = configItem.getChildConfigItems();
					if (!Utils.isEmpty(childItems)) {
						for (PipeConfigurationItem childItem : childItems) {
							object = childItem.getToEntity();
							if (object instanceof PipeAssignmentToPipe) {
								PipeAssignmentToPipe pap = (PipeAssignmentToPipe) object;
								transition(pap, AssignmentAction.DESIGN);
							}
						}
					}
					configItem.setAction(BusinessInteractionItemAction.CHANGE);
					configItem.setConfigAction(ConfigurationItemAction.ASSIGN);
				}
				sortItems(transportItem);
				flushTransaction();
			}
			// then find the ending termination points of the trail and map them
			switchBI(pcv);
			
			// The originating end is resolved with getEndingPoints against the first pipe's
			// channels when it carries any, otherwise against the first pipe itself.
			List<PipeTerminationPoint> originatingTPs = null;
			if (!Utils.isEmpty(originatingPipes)) {
				originatingTPs = new PipeManagerImpl().getEndingPoints(originatingTP, originatingPipes);
			} else if (!Utils.isEmpty(channelList.get(0))) {
				originatingTPs = new PipeManagerImpl().getEndingPoints(originatingTP, channelList.get(0));
			} else {
				List<Pipe> tempList = new ArrayList<Pipe>();
				tempList.add(pipeList.get(0));
				originatingTPs = new PipeManagerImpl().getEndingPoints(originatingTP, tempList);
			}
				
			// After the walk, leftChannels holds the channels of the last pipe walked. The
			// terminating end is resolved against them, or against the last pipe when it has none.
			List<PipeTerminationPoint> terminatingTPs = null;
			if (!Utils.isEmpty(terminatingPipes)) {
				terminatingTPs = new PipeManagerImpl().getEndingPoints(terminatingTP, terminatingPipes);
			} else if (!Utils.isEmpty(leftChannels)) {
				terminatingTPs = new PipeManagerImpl().getEndingPoints(terminatingTP, leftChannels);
			} else {
				List<Pipe> tempList = new ArrayList<Pipe>();
				tempList.add(pipeList.get(pipeList.size() - 1));
				terminatingTPs = new PipeManagerImpl().getEndingPoints(terminatingTP, tempList);
			}
			// With isFromCreate false, existing end relations of this group are first deleted
			// where PipeHelper allows. They are then recreated or repointed to the new ends.
			pcv = mapPipeTerminationPoints(pcv, trail, originatingTPs, terminatingTPs, transportItem, false);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return newGapsCreated;
	}
	
	/**
	 * return pipe configuration item index for the last pipe that was assigned
	 * (which could be a termination point or a channel)
	 * 
	 * @param pcv 
	 * @param transportGroupItem
	 * @return 0 based pipe configuration item index, or -1 if there is none
	 * @throws ValidationException
	 */
	private int getLastAssignedItemIndex(PipeConfigurationVersion pcv, PipeConfigurationItem transportGroupItem)
	throws ValidationException {
		// Scans the group's items from the end. An item's state comes from its own assignment, or
		// from its first child's when it has children. Items whose entity is not a
		// PipeAssignmentToPipe are ignored. The first item found that is neither PENDING_UNASSIGN
		// nor UNASSIGNED gives the result. Any unassigned item before it breaks the rule that
		// unassigned items sit at the end.
		int index = 0;
		PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
		List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
		if (Utils.isEmpty(groupItems)) {
			return -1;
		}
		if (transportGroupItem == null) {
			return -1;
		}
		List<PipeConfigurationItem> totalItems = transportGroupItem.getChildConfigItems();
		if (Utils.isEmpty(totalItems)) {
			return -1;
		}
		int indexToReturn = -1;
		// Example: states [ASSIGNED, ASSIGNED, PENDING_UNASSIGN, UNASSIGNED] return 1. States
		// [ASSIGNED, PENDING_UNASSIGN, ASSIGNED] find 2 first, then meet PENDING_UNASSIGN at 1 and
		// report pipe.wrongItemOrder. A group whose items are all unassigned returns -1.
		for (index = totalItems.size() - 1; index >= 0; index--) {
			Persistent ps = null;

			PipeConfigurationItem item = totalItems.get(index);
			if (!Utils.isEmpty(item.getChildConfigItems())) {
				ps = item.getChildConfigItems().get(0).getToEntity();
			} else {
				ps = item.getToEntity();
			}

			if (ps != null && ps instanceof PipeAssignmentToPipe) {
				PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
				if (indexToReturn < 0) {
					// in reverse order
					if (patp.getAdminState() != AssignmentState.PENDING_UNASSIGN
							&& patp.getAdminState() != AssignmentState.UNASSIGNED) {
						indexToReturn = index;
					}
				} else {
					if (patp.getAdminState() == AssignmentState.PENDING_UNASSIGN
							|| patp.getAdminState() == AssignmentState.UNASSIGNED) {
						log.validationException(
							"pipe.wrongItemOrder",
							new IllegalArgumentException());
					    return indexToReturn;
					}
				}
			}
		}
		return indexToReturn;
	}
	
	
	/**
	 * create a pipe configuration item. mainly used to create
	 * transport item or termination item
	 * 
	 * @param setBIAction
	 *            set Add action for item
	 * @param setParentOnly
	 *            set parent only, use dao
	 * @param pcv
	 *            pipe configuration version
	 * @param parentConfigItem
	 *            parent configuration item
	 * @param isTransport
	 *            true for a transport item, otherwise a termination item
	 * @param isOriginating
	 *            for a termination item, whether it is the originating one
	 * @return pipe configuration item
	 * @throws ValidationException
	 */
	public PipeConfigurationItem createPipeConfigItem(boolean setBIAction,
			boolean setParentOnly, PipeConfigurationVersion pcv,
			PipeConfigurationItem parentConfigItem, boolean isTransport, boolean isOriginating)
			throws ValidationException {
		// Wraps buildPipeConfigItem for the three group names that other methods look up by name:
		// "Transport" when isTransport, otherwise the originating or terminating termination name.
		// The version becomes the current business interaction first, and request policy is
		// checked on the way out, on failure too.
		try {
			pcv = connect(pcv);
			switchBI(pcv);
			String name = null;
			if (isTransport) {
				name = "Transport";
			} else {
				if (isOriginating) {
					name = "Termination(Originating)";
				} else {
					name = "Termination(Terminating)";
				}
			}
			PipeConfigurationItem item = buildPipeConfigItem(setBIAction, 
					setParentOnly, pcv, parentConfigItem, name);
			createEntity(item);
			return item;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * general method to build pipe configuration item. used to create
	 * transport item or termination item
	 * 
	 * @param setBIAction
	 *            set Add action for item
	 * @param setParentOnly
	 *            set parent only, use dao
	 * @param pcv
	 *            pipe configuration version
	 * @param parentConfigItem
	 *            parent configuration item
	 * @param name
	 *            name and label of the item
	 * @return pipe configuration item
	 * @throws ValidationException
	 */
	private PipeConfigurationItem buildPipeConfigItem(boolean setBIAction,
			boolean setParentOnly, PipeConfigurationVersion pcv,
			PipeConfigurationItem parentConfigItem, String name)
			throws ValidationException {
		// The item is made by the configuration manager of the top item's class. It gets the
		// version as both its configuration and its business interaction. setConfigItemId reads
		// the id of the created entity, so createEntity must come first. The config spec is copied
		// from the parent, so a group item and its children share one spec.
		parentConfigItem = connect(parentConfigItem);

		PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
		BaseConfigurationManager configManager = PersistenceHelper
				.makeConfigurationManager(topItem.getClass());
		Configurable configurableEntity = pcv.getConfigurable();
		PipeConfigurationItem item = (PipeConfigurationItem) configManager
				.makeConfigurationItem(configurableEntity);
		item = createEntity(item);
		item.setConfigItemId(item.getEntityId());
		item.setConfiguration(pcv);
		item.setBusinessInteraction(pcv);
		item.setConfigSpec(parentConfigItem.getConfigSpec());
		if (setBIAction) {
			item.setAction(BusinessInteractionItemAction.ADD);
		}
		// With setParentOnly, the DAO's two-argument setter is called with false instead of the
		// interface setter. The item must then be a PipeConfigurationItemDAO, or the cast fails.
		if (setParentOnly) {
			((PipeConfigurationItemDAO) item).setParentConfigItem(
					parentConfigItem, false);
		} else {
			item.setParentConfigItem(parentConfigItem);
		}
		item.setConfigType(ConfigurationType.ITEM);
		item.setName(name);
		item.setLabel(name);
		return item;
	}

	/**
	 * Create a pipe configuration item to maintain the flow identifier
	 * 
	 * @param setBIAction
	 *            set Add action for item
	 * @param setParentOnly
	 *            set parent only, use dao
	 * @param pcv
	 *            pipe configuration version
	 * @param parentConfigItem
	 *            parent configuration item
	 * @return pipe configuration item
	 * @throws ValidationException
	 */
	public PipeConfigurationItem createFlowIdentifierPipeConfigItem(
			boolean setBIAction, boolean setParentOnly,
			PipeConfigurationVersion pcv,
			PipeConfigurationItem parentConfigItem) throws ValidationException {
		// Same steps as createPipeConfigItem, with the name always set to "Flow Identifier".
		try {
			pcv = connect(pcv);
			switchBI(pcv);
			String name = "Flow Identifier";
			PipeConfigurationItem item = buildPipeConfigItem(setBIAction, setParentOnly,
					pcv, parentConfigItem, name);
			createEntity(item);
			return item;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * A pipe that is not sharable may serve only one trail. Any active PipeAssignment consumer
	 * whose pipe is a different trail is an error. Sharable pipes are not checked, and neither are
	 * consumers that are not PipeAssignments.
	 */
	private void validatePipeConsumers(List<Pipe> pipes, Pipe trail) throws ValidationException {
		for (Pipe p : pipes) {
			if (!p.isConsumableEntitySharable()) {
				List<PipeConsumer> list = PipeHelper.getActiveConsumers(p, null);
				for (PipeConsumer consumer : list) {
					if (consumer instanceof PipeAssignment) {
						// another trail is using this pipe
						if (!consumer.getPipe().equals(trail)) {
							log.validationException(
									"pipeConfig.consumed",
									new IllegalArgumentException());
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method populates the BI with a transport item
	 * 
	 * @param pcv
	 *            an instance of pipe configuration version
	 * @param trail
	 *            the pipe to be assigned
	 * @param pipeList
	 *            an instance of pipe list
	 * @return the pipe configuration version
	 * @throws ValidationException
	 */
	@Override
	public PipeConfigurationVersion addTransportItems(
			PipeConfigurationVersion pcv, Pipe trail,
			List<Pipe> pipeList, String reservedFor, String reservedForType)
			throws ValidationException {
		if (debugEnabled) {
			log.debug("","Executing addTransportItems(pcv, trail, pipeList, reservedFor, reservedForType)");
		}
		// Targets the first Transport group, like the other short overloads. Called with null,
		// validateTransportItem only checks that such a group exists or can be created.
		if (pcv != null && trail != null && !Utils.isEmpty(pipeList)) {
			switchBI(pcv);
			validateTransportItem(pcv, null);
			PipeConfigurationItem transportItem = PipeHelper
					.getFirstTransportItem(pcv);
			pcv = addTransportItems(pcv, trail, pipeList, reservedFor, reservedForType,
					transportItem);
		} else {
			log.validationException("pipeConfig.addTransportItems.invalidParam",
					new IllegalArgumentException());
		}
		return pcv;
	}

    /**
     * Turns each facility into items under transportItem. facilityToChannelMap gives the channels
     * to assign for each pipe and must have a non-empty entry for every pipe. A parent item
     * referencing the facility is created; when the map lists the pipe itself, the parent item
     * references the facility's parent pipe instead. Each channel then gets its own child item
     * that assigns it. Returns the parent items created, not the channel items.
     */
    protected List<PipeConfigurationItem> addSegmentsToPath(PipeConfigurationItem transportItem, List<Pipe> pipeList, Map<Pipe, List<Pipe>> facilityToChannelMap, String reservedFor,
        String reservedForType) throws ValidationException {

        List<PipeConfigurationItem> newlyCreatedFacilityItems = new ArrayList<PipeConfigurationItem>();
        PipeConfigurationVersion pcv = transportItem.getConfiguration();
        Pipe trail = pcv.getPipe();
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(transportItem.getClass());

        List<Pipe> updatingList = new ArrayList<Pipe>();
        for (Pipe pipe : pipeList) {
            List<Pipe> channelPipes = new ArrayList<Pipe>();

            Set<PipeCapacityProvided> provided = new HashSet<PipeCapacityProvided>();

            // The facility's capacity provided is read in the swapped context. isCapacityProvided
            // later decides whether each channel assignment creates a capacity consumption for the
            // trail.
            boolean isSwapped = ConnectivityUtils.swapContexts(true);
            provided = pipe.getCapacityProvided();
            boolean isCapacityProvided = !Utils.isEmpty(provided);

            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }

            switchBI(pcv);
            channelPipes = facilityToChannelMap.get(pipe);

            if (Utils.isEmpty(channelPipes)) {
                log.validationException("pipe.enablePipeError", new IllegalArgumentException(), new Object[] {});
            }

            Pipe parentPipe = pipe;

            if (channelPipes != null) {
                if (channelPipes.size() > 0) {
                    // A map entry whose first element is the pipe itself means the pipe is
                    // assigned directly, not through channels. The parent item then references the
                    // pipe's parent; when there is no parent, no parent item is made and the
                    // assignment goes straight under transportItem. Example: F mapped to [c1, c2]
                    // gives item(F) with children c1 and c2. c5 mapped to [c5] with parent F2
                    // gives item(F2) with child c5.
                    if (channelPipes.iterator().next() == pipe) {
                        if (pipeManager.getParentPipe(pipe) != null) {
                            parentPipe = pipeManager.getParentPipe(pipe);
                        }
                        else {
                            parentPipe = null;
                        }
                    }
                }
            }

            PipeConfigurationItem parentConfigurationItem = null;
            if (parentPipe != null) {
                parentConfigurationItem = createPipeConfigItem(false, false, pcv, transportItem, true, false);
                parentConfigurationItem = connect(parentConfigurationItem);
                referResource(parentConfigurationItem, parentPipe);
                newlyCreatedFacilityItems.add(parentConfigurationItem);
            }
            // When enabling a pipe that does not have a parent pipe
            if (parentConfigurationItem == null) {
                parentConfigurationItem = transportItem;
            }

            switchBI(pcv);

            PipeAssignmentToPipe psp = null;

            // One child item per channel, created with action ADD and assigned through the
            // configuration manager of the transport item's class. A null assignment is reported
            // as pipe.pipeUpdateFailed.
            for (Pipe p : channelPipes) {
                boolean isPipeConsumed = false;

                isPipeConsumed = PipeHelper.isPipeCosumedForTrail(p, trail);

                PipeConfigurationItem item = createPipeConfigItem(true, false, pcv, parentConfigurationItem, true, false);
                psp = (PipeAssignmentToPipe) configManager.assignResource(item, p, reservedFor, reservedForType);
                if (psp == null) {
                    log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
                }

                switchBI(pcv);
                // creating a consumption for trail
                if (isCapacityProvided) {
                    // A consumption is created only when the facility provides capacity and the
                    // channel is not yet consumed for this trail. It is booked on the parent pipe
                    // when there is one, otherwise on the facility. Channels that got a
                    // consumption are remembered in updatingList.
                    if (!isPipeConsumed) {
                        if (parentPipe != null) {
                            PipeHelper.createCapacityConsumption(parentPipe, trail, psp, null);
                        }
                        else {
                            PipeHelper.createCapacityConsumption(pipe, trail, psp, null);
                        }
                        updatingList.add(p);
                    }
                    if (FeedbackProviderImpl.hasErrors()) {
                        log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
                    }
                }

                flushTransaction();
            }
        }
        // Each channel that got a consumption has its connection termination point's mapping mode
        // set with false. This is the opposite of what transferConsumption sets with true when a
        // last consumption is removed.
        if (!Utils.isEmpty(updatingList)) {
            switchBI(pcv);
            for (Pipe pp : updatingList) {
                ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(pp);
                if (ctp != null) {
                    signalMgr.updateMappingMode(ctp, false);
                }
            }
            if (FeedbackProviderImpl.hasErrors()) {
                log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
            }
        }

        return newlyCreatedFacilityItems;
    }

    @Override
    public PipeConfigurationVersion addTransportItems(PipeConfigurationVersion pcv, Pipe trail, List<Pipe> pipeList, String reservedFor, String reservedForType,
        PipeConfigurationItem transportItem) throws ValidationException {
        // Copies the arguments into locals and into an array for Factory.makeJP. The advice also
        // receives the individual values and calls addTransportItemsBody with them.
        PipeConfigurationVersion version = pcv;
        Pipe pipe = trail;
        List list = pipeList;
        String reserved = reservedFor;
        String reservedType = reservedForType;
        PipeConfigurationItem item = transportItem;
        JoinPoint.StaticPart part = addTransportItemsJoinPoint;
        Object[] args = new Object[6];
        args[0] = version;
        args[1] = pipe;
        args[2] = list;
        args[3] = reserved;
        args[4] = reservedType;
        args[5] = item;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        return (PipeConfigurationVersion) addTransportItemsAdvice(this, version, pipe, list, reserved, reservedType, item,
            point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, addTransportItemsJoinPoint);
    }

    /**
     * Only items whose own entity is a PipeAssignmentToPipe contribute, in item order.
     * reassignEnablementConfigItems and unassignEnablementConfigItems step through the item list
     * and this list with one shared index.
     */
    private List<PipeAssignmentToPipe> getPipeAssignments(List<PipeConfigurationItem> items) throws ValidationException {
        List<PipeAssignmentToPipe> returnList = new ArrayList<PipeAssignmentToPipe>();
        for (PipeConfigurationItem item : items) {
            Persistent ps = item.getToEntity();
            if (ps instanceof PipeAssignmentToPipe) {
                returnList.add((PipeAssignmentToPipe) ps);
            }
        }
        return returnList;
    }

    @Override
    public void deleteEnablementConfigItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items) throws ValidationException {
        // Needs pcv and at least one item. The first Transport group is assumed to hold the items,
        // and validateChildItems checks this in the three-argument overload.
        if ((pcv != null) && (!Utils.isEmpty(items))) {
            validateTransportItem(pcv, null);

            PipeConfigurationItem transportItem = PipeHelper.getFirstTransportItem(pcv);

            deleteEnablementConfigItems(pcv, items, transportItem);
        }
        else {
            log.validationException("pipeConfig.deleteEnablementConfigItems.invalidParam", new IllegalArgumentException(), new Object[] {});
        }
    }

  /**
   * Removes the passed configuration item(s) from the transport group of the pipe configuration.
   * When the transport group is left without child items, it is deleted together with its
   * originating and terminating termination point relations, unless that would leave fewer
   * non-empty transport groups than the pipe's minimum number of trail paths.
   * Errors are logged and not rethrown.
   *
   * @param pcv
   *          the {@link PipeConfigurationVersion}
   * @param items
   *          the {@link PipeConfigurationItem}s associated with resources to be removed from the
   *          pipe configuration
   * @param transportItem
   *          the transport group for the given configuration item(s) from which the pipe is to be removed
   *
   * @throws ValidationException
   */
  public void deleteEnablementConfigItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items,
      PipeConfigurationItem transportItem) throws ValidationException {
    try {
      if (pcv != null && !Utils.isEmpty(items) && transportItem != null) {
        pcv = connect(pcv);
        validateConfigStatus(pcv);

        transportItem = connect(transportItem);
        // The group must be a direct child of the top item, and validateChildItems then requires
        // every item to be a direct child of the group.
        validateTransportItem(pcv, transportItem);

        items = connect(items);

        validateChildItems(items, transportItem);

        // Whether the group's end relations may be removed is decided now, before any item is
        // deleted.
        boolean canDeleteOPipeTPPipeTPRels = PipeHelper.canDeleteOriginatingTPs(pcv, transportItem);
        boolean canDeleteTPipeTPPipeTPRels = PipeHelper.canDeleteTerminatingTPs(pcv, transportItem);
        List<PipeTPPipeTPRel> oRels = null;
        List<PipeTPPipeTPRel> tRels = null;

        switchBI(pcv);

        // The relations are found through the group's first and last child items, so they must be
        // collected before deleteEnablement removes those items.
        if (canDeleteOPipeTPPipeTPRels) {
          oRels = getOriginatingTPRels(pcv, transportItem);
        }
        if (canDeleteTPipeTPPipeTPRels) {
          tRels = getTerminatingTPRels(pcv, transportItem);
        }

        List<PipeConfigurationItem> list = new ArrayList<>();
        for (PipeConfigurationItem item : items) {
          item = connect(item);
          list.add(item);
        }

        deleteEnablement(pcv, list, transportItem);

        // Only a group emptied by this call is considered for removal.
        if (Utils.isEmpty(transportItem.getChildConfigItems())) {
          // Refreshed so the count of non-empty groups reflects the items just deleted. Example: a
          // trail needing two paths with one non-empty group left reports pipeConfig.minPaths, and
          // the empty group and its relations stay. With two left, the relations collected earlier
          // and the empty group are deleted.
          pcv = refresh(pcv);
          List<PipeConfigurationItem> allTransportGroups = PipeHelper.getAllNonEmptyTransportItems(pcv);
          if (allTransportGroups.size() < pcv.getPipe().getMinTrailPaths()) {
            log.validationException("pipeConfig.minPaths", new IllegalArgumentException(),
                pcv.getPipe().getOid());
          } else {
            if (canDeleteOPipeTPPipeTPRels && !Utils.isEmpty(oRels)) {
              deleteEntity(oRels);
            }
            if (canDeleteTPipeTPPipeTPRels && !Utils.isEmpty(tRels)) {
              deleteEntity(tRels);
            }
            List<PipeConfigurationItem> temp = new ArrayList<>();
            temp.add(transportItem);
            deleteEntity(temp);
          }
        }
      } else {
        log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
      }
    } catch (Throwable t) {
      log.error("", t);
    } finally {
      // Cleanup also runs after a logged error: pending changes are flushed, the secondary
      // business interaction is restored and request policy is checked.
      flushTransaction();
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }
  }

    private void unsetAllRelationships(List<PipeConfigurationItem> items) {
        if (!Utils.isEmpty(items)) {
            for (PipeConfigurationItem item : items) {
                if (item == null) {
                    continue;
                }
                item.setParentConfigItem(null);
                item.setConfigSpec(null);
                item.setConfiguration(null);
                item.setDepChildConfigItem(null);
                item.setDepParentConfigItem(null);
                item.setBusinessInteraction(null);
            }
        }
    }

    /**
     * Deletes enablement items that were never committed. Each item is flattened to its children,
     * or kept itself when it has none, and every assignment found must be PENDING_ASSIGN.
     * Neighbouring gap items are deleted first, then the items. Then, for each remaining non-gap
     * assignment, the capacity consumption is removed or handed to another consumer, and the
     * assignment is deleted.
     */
    void deleteEnablement(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items, PipeConfigurationItem transportItem) throws ValidationException {
        switchBI(pcv);

        List<PipeConfigurationItem> childItemList = findAllChildItems(items);
        List<PipeAssignmentToPipe> assignmentList = getPipeAssignments(childItemList);
        // If the items hold no assignment at all, pipeConfig.assignmentListEmpty is reported.
        if (Utils.isEmpty(assignmentList)) {
            log.validationException("pipeConfig.assignmentListEmpty", new IllegalArgumentException(), new Object[] {});
        }
        for (PipeAssignmentToPipe assignment : assignmentList) {
            if (assignment.getAdminState() != AssignmentState.PENDING_ASSIGN) {
                log.validationException("pipeConfig.invalidStatusToDelete", new IllegalArgumentException(), new Object[] {assignment.getResource().getDisplayInfo()});
            }
        }
        // Gap and inter connection neighbours are found before deletion, while the sibling
        // positions still exist.
        List<PipeConfigurationItem> gapList = findGapItems(items);
        if (!Utils.isEmpty(gapList)) {
            deletePendingAssigned(pcv, gapList);
        }

        List<PipeConfigurationItem> newList = new ArrayList<PipeConfigurationItem>(items);

        deleteEntity(newList);
        // Flushed so the loop below sees the state after the item and gap deletions; an assignment
        // already removed by them is skipped.
        flushTransaction();
        Pipe parentPipe;
        for (PipeAssignmentToPipe assignment : assignmentList) {
            assignment = connect(assignment);
            if (assignment.isDeleted()) {
                continue;
            }
            Pipe p = assignment.getResource();
            p = refresh(p);
            // Assignments of gap pipes, ConnectivityGaps and inter connections are skipped here;
            // the gap deletion above handles them. Only other pipes go through the capacity step
            // and assignment deletion.
            if (p.getGapPipe() || (p instanceof ConnectivityGap) || (p instanceof InterConnection)) {
                continue;
            }
            parentPipe = p;
            boolean swapped = ConnectivityUtils.swapContexts(true);
            // For a pipe with a parent, capacity is looked up on the pipe reached through two
            // getParentPipe calls, read in the swapped context.
            if (p.getParentPipe() != null) {
                parentPipe = p.getParentPipe().getParentPipe();
            }
            Set<PipeCapacityProvided> provided = parentPipe.getCapacityProvided();
            int capacityProvidedSize = provided.size();

            if (swapped) {
                ConnectivityUtils.swapContexts(false);
            }

            // Consumption is transferred or deleted only when that pipe provides capacity. The
            // resource's current assignment is then cleared and the assignment deleted.
            if (capacityProvidedSize > 0) {
                transferConsumption(assignment, p, pcv.getPipe());
            }
            if (assignment.getResource() != null) {
                assignment.getResource().setCurrentAssignment(null);
            }
            // Each assignment is deleted on its own, after its resource no longer points at it as
            // the current assignment.
            deleteEntity(assignment);
        }
        flushTransaction();
    }

    /**
     * Every item must be a direct child of the group. The first item that is not is reported, and
     * the loop stops.
     */
    private void validateChildItems(List<PipeConfigurationItem> items, PipeConfigurationItem transportItem) throws ValidationException {
        List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();

        for (PipeConfigurationItem configItem : items) {
            if (!childItems.contains(configItem)) {
                log.validationException("pipeConfig.invalidChildParam", new IllegalArgumentException(), new Object[] {configItem.getOid(), transportItem.getOid()});
                break;
            }
        }
    }

    /**
     * Consumption transfer occurs when an assigned Pipe is deleted
     * 
     * @param assignment
     *            PipeAssignment who's Resource consumption to a Trail is being transferred if there is more than one consumer
     * @param pipe
     *            Resource of PipeAssignment for which consumption will be re-assigned.
     * @param trail
     *            Trail in scope for delete enablement operation.
     * @throws ValidationException
     */
    private void transferConsumption(PipeAssignmentToPipe assignment, Pipe pipe, Pipe trail) throws ValidationException {
        // Removes the consumption an assignment holds for the trail. If PipeHelper reports a
        // single active consumer, the connection termination point's mapping mode is set with true
        // and the consumption is deleted. With several, the first other PipeAssignment takes over:
        // this consumption is deleted, and a new one is created for that assignment on the pipe's
        // parent, or on the pipe itself. An assignment without consumption is left alone.
        List<PipeConsumer> consumers;
        boolean swapped = ConnectivityUtils.swapContexts(true);
        PipeCapacityConsumption pipeCapacityConsumption = assignment.getCapacityConsumption();

        if (swapped) {
            ConnectivityUtils.swapContexts(false);
        }

        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();

        if (pipeCapacityConsumption != null) {
            consumers = PipeHelper.getActiveConsumers(pipe, trail);
            if (!Utils.isEmpty(consumers)) {
                if (consumers.size() == 1) {
                    ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(pipe);
                    if (ctp != null) {
                        signalMgr.updateMappingMode(ctp, true);
                    }

                    deleteCapacityConsumption(assignment);
                }
                else {
                    for (PipeConsumer consumer : consumers) {
                        if (consumer instanceof PipeAssignment) {
                            PipeAssignment otherAssignment = (PipeAssignment) consumer;
                            if (!otherAssignment.equals(assignment)) {
                                deleteCapacityConsumption(assignment);
                                Pipe parentPipe = pipe;
                                if (pipeManager.getParentPipe(pipe) != null) {
                                    parentPipe = pipeManager.getParentPipe(pipe);
                                }
                                PipeHelper.createCapacityConsumption(parentPipe, trail, (PipeAssignmentToPipe) otherAssignment, null);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * PipeConfigurationVersion context is passed in because switchBI is used
     * 
     * @param pcv
     *            PipeConfigurationVersion of which enablement {@link PipeConfigurationItem}s are being deleted.
     * @param gapList
     *            A list of gap PipeConfigurationItems; only those with admin_state of PENDING_ASSIGN are deleted
     * @throws ValidationException
     */
    private void deletePendingAssigned(PipeConfigurationVersion pcv, List<PipeConfigurationItem> gapList) throws ValidationException {

        // Narrows gapList, the caller's own list changed in place, to items that are pending
        // assignment. It then deletes their assignments, the items and the gap pipes. An item
        // referencing a Pipe qualifies when the first assignment found for that pipe is null or
        // PENDING_ASSIGN. An item holding an assignment qualifies when it is PENDING_ASSIGN, and
        // brings its parent along when the parent is in the list.
        try {
            switchBI(pcv);

            // Children are appended so channel-level gap items are judged along with their
            // parents.
            List<PipeConfigurationItem> tempGapList = findAllChildItems(gapList);
            if (tempGapList != null) {
                gapList.addAll(tempGapList);
            }

            Set<PipeConfigurationItem> pending_Assign_gapSet = new HashSet<PipeConfigurationItem>();

            for (PipeConfigurationItem pci : gapList) {
                if (pci.getToEntity() instanceof Pipe) {
                    Pipe pipe = (Pipe) pci.getToEntity();
                    // A one-slot array. toArray fills it when there is one assignment and returns
                    // a larger array when there are more, so index 0 is the first assignment in
                    // the collection's order.
                    PipeAssignmentToPipe[] pipeAssignmentToPipe = new PipeAssignmentToPipe[1];
                    AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
                    AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
                    assignmentSearchCritieria.setResourceClass(Pipe.class);
                    assignmentSearchCritieria.setResource(pipe);
                    Collection<Assignment> assignmentList = aMgr.findAssignment(assignmentSearchCritieria);
                    if (!Utils.isEmpty(assignmentList)) {
                        pipeAssignmentToPipe = assignmentList.toArray(pipeAssignmentToPipe);
                        if ((pipeAssignmentToPipe[0] == null) || (pipeAssignmentToPipe[0] != null && AssignmentState.PENDING_ASSIGN.equals(pipeAssignmentToPipe[0].getAdminState()))) {
                            pending_Assign_gapSet.add(pci);
                        }
                    }
                }
                else if (pci.getToEntity() instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe pipeAssignmentToPipe = (PipeAssignmentToPipe) pci.getToEntity();

                    if (pipeAssignmentToPipe != null && AssignmentState.PENDING_ASSIGN.equals(pipeAssignmentToPipe.getAdminState())) {
                        pending_Assign_gapSet.add(pci);
                        PipeConfigurationItem parentItem = pci.getParentConfigItem();

                        if (gapList.contains(parentItem)) {
                            pending_Assign_gapSet.add(parentItem);
                        }
                    }
                }
            }

            // The set removes duplicates, but the original order of gapList is lost.
            gapList.clear();
            gapList.addAll(pending_Assign_gapSet);

            if (!Utils.isEmpty(gapList)) {
                List<PipeConfigurationItem> childGapList = findAllChildItems(gapList);
                List<PipeAssignmentToPipe> assignmentGapList = getPipeAssignments(childGapList);
                List<Pipe> assignedGapPipes = new ArrayList<Pipe>();
                for (PipeConfigurationItem gapItem : childGapList) {
                    List<Pipe> pList = getAssignedPipes(gapItem);
                    assignedGapPipes.addAll(pList);
                }
                // Pipes assigned below gap items and pipes referenced by them are both deleted.
                // The referenced list is de-duplicated, keeping first occurrences, since several
                // items may reference one gap.
                List<Pipe> referencedGapPipes = getReferencedPipes(gapList);

                if (!Utils.isEmpty(referencedGapPipes)) {
                    List<Pipe> tempList = new ArrayList<Pipe>(referencedGapPipes.size());

                    for (Pipe tempGap : referencedGapPipes) {
                        if (!tempList.contains(tempGap)) {
                            tempList.add(tempGap);
                        }
                    }
                    referencedGapPipes = tempList;
                }

                // Delete entities
                List<PipeAssignmentToPipe> newAssignmentGapList = new ArrayList<PipeAssignmentToPipe>(assignmentGapList);
                // Each assignment is unlinked from its resource and consumer, and the resource's
                // current assignment is cleared, before deletion.
                for (PipeAssignmentToPipe psp : newAssignmentGapList) {
                    if (psp.getResource() != null) {
                        psp.getResource().setCurrentAssignment(null);
                    }
                    psp.setConsumer(null);
                    psp.setResource(null);
                    deleteEntity(psp);
                }

                List<PipeConfigurationItem> newAssignmentConfigList = new ArrayList<PipeConfigurationItem>(gapList);
                deleteEntity(newAssignmentConfigList);

                // Gap pipes are deleted last, after the assignments and items that point at them.
                deleteGapPipes(assignedGapPipes, pcv);
                deleteGapPipes(referencedGapPipes, pcv);

                flushTransaction();
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes copied configuration items that have no assigned resource.
     * 
     * @param pcv
     *            PipeConfigurationVersion whose unassigned {@link PipeConfigurationItem}s are being deleted.
     * @return the given PipeConfigurationVersion.
     * @throws ValidationException
     */
    private PipeConfigurationVersion deleteCopiedUnassignedConfigItems(PipeConfigurationVersion pcv) throws ValidationException {
        // Cleans a newly created version. Under every Transport group, items are deleted when
        // their entity, or their first child's entity, is not a PipeAssignmentToPipe; this
        // includes items with no entity. Termination items with no entity are taken out of their
        // group's child list. Transport groups left without children are deleted. pcv is returned
        // as is when the version has no group items or none of the three named groups.
        try {
            PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
            List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
            if (Utils.isEmpty(groupItems)) {
                return pcv;
            }

            PipeConfigurationItem transportGroupItem = null;
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Transport")) {
                    transportGroupItem = item;
                    break;
                }
            }
            PipeConfigurationItem terminationGroupItemOrig = null;
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Termination(Originating)")) {
                    terminationGroupItemOrig = item;
                    break;
                }
            }
            PipeConfigurationItem terminationGroupItemTerm = null;
            for (PipeConfigurationItem item : groupItems) {
                if (item.getName().equals("Termination(Terminating)")) {
                    terminationGroupItemTerm = item;
                    break;
                }
            }
            if (transportGroupItem == null && terminationGroupItemOrig == null && terminationGroupItemTerm == null) {
                return pcv;
            }

            Persistent ps = null;
            List<PipeConfigurationItem> toBeDeletedItem = new ArrayList<PipeConfigurationItem>();
            List<PipeConfigurationItem> allTransportGroupItems = PipeHelper.getAllTransportItems(pcv);
            if (!Utils.isEmpty(allTransportGroupItems)) {
                for (PipeConfigurationItem transportItem : allTransportGroupItems) {
                    List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
                    if (!Utils.isEmpty(childItems)) {
                        for (PipeConfigurationItem item : childItems) {
                            if (!Utils.isEmpty((item.getChildConfigItems()))) {
                                ps = item.getChildConfigItems().get(0).getToEntity();
                            }
                            else {
                                ps = item.getToEntity();
                            }
                            if (ps != null) {
                                if (!(ps instanceof PipeAssignmentToPipe)) {
                                    toBeDeletedItem.add(item);
                                }
                            }
                            else {
                                toBeDeletedItem.add(item);
                            }
                        }
                        // Deleted per group, and a fresh list is started for the next group.
                        deleteEntity(toBeDeletedItem);
                        toBeDeletedItem = new ArrayList<PipeConfigurationItem>();
                    }
                }
            }

            List<PipeConfigurationItem> totalItemOrigs = null;
            List<PipeConfigurationItem> toBeDeletedItemOrig = new ArrayList<PipeConfigurationItem>();
            if (terminationGroupItemOrig != null) {
                totalItemOrigs = terminationGroupItemOrig.getChildConfigItems();
                if (!Utils.isEmpty(totalItemOrigs)) {
                    for (PipeConfigurationItem item : totalItemOrigs) {
                        ps = item.getToEntity();
                        if (ps == null) {
                            toBeDeletedItemOrig.add(item);
                        }
                    }
                }
            }
            List<PipeConfigurationItem> totalItemTerms = null;
            List<PipeConfigurationItem> toBeDeletedItemTerm = new ArrayList<PipeConfigurationItem>();
            if (terminationGroupItemTerm != null) {
                totalItemTerms = terminationGroupItemTerm.getChildConfigItems();
                if (!Utils.isEmpty(totalItemTerms)) {
                    for (PipeConfigurationItem item : totalItemTerms) {
                        ps = item.getToEntity();
                        if (ps == null) {
                            toBeDeletedItemTerm.add(item);
                        }
                    }
                }
            }

            // These termination items are only removed from the child lists; no deleteEntity is
            // called for them.
            if (!Utils.isEmpty(toBeDeletedItemOrig)) {
                for (PipeConfigurationItem item : toBeDeletedItemOrig) {
                    totalItemOrigs.remove(item);
                }
            }
            if (!Utils.isEmpty(toBeDeletedItemTerm)) {
                for (PipeConfigurationItem item : toBeDeletedItemTerm) {
                    totalItemTerms.remove(item);
                }
            }
            if (!Utils.isEmpty(allTransportGroupItems)) {
                List<PipeConfigurationItem> toBeDeleteTransItems = new ArrayList<PipeConfigurationItem>();
                for (PipeConfigurationItem transportItem : allTransportGroupItems) {
                    List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
                    if (Utils.isEmpty(childItems)) {
                        toBeDeleteTransItems.add(transportItem);
                    }
                }
                if (!Utils.isEmpty(toBeDeleteTransItems)) {
                    deleteEntity(toBeDeleteTransItems);
                    flushTransaction();
                }
            }

            return pcv;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

  /**
   * Reassigns the passed configuration items of a transport group. Only assignments currently in
   * PENDING_UNASSIGN are valid; they are set to ASSIGNED and their configuration items are marked
   * for assignment. Capacity consumption against the parent pipe is recreated when the parent
   * provides capacity and the pipe is not consumed by another path of the trail.
   *
   * @param pcv
   *          the {@link PipeConfigurationVersion}
   * @param transportGroup
   *          the {@link PipeConfigurationItem} representing the transport group item to reassign in the recovery path
   * @param items
   *          the top most {@link PipeConfigurationItem} instances to reassign
   *
   * @return the sorted instance of the transport group configuration item
   *
   * @throws ValidationException
   */
  public PipeConfigurationItem reassignEnablementConfigItems(PipeConfigurationVersion pcv,
      PipeConfigurationItem transportGroup, List<PipeConfigurationItem> items) throws ValidationException {
    try {
      if (pcv != null && transportGroup != null && !Utils.isEmpty(items)) {

        pcv = connect(pcv);
        validateConfigStatus(pcv);

        transportGroup = connect(transportGroup);
        validateTransportItem(pcv, transportGroup);

        List<PipeConfigurationItem> list = new ArrayList<>();
        for (PipeConfigurationItem item : items) {
          item = connect(item);
          list.add(item);
        }

        validateChildItems(list, transportGroup);

        // Items are flattened to their children, so channel assignments are reassigned rather than
        // the facility items above them.
        List<PipeConfigurationItem> childItemList = findAllChildItems(list);
        List<PipeAssignmentToPipe> assignmentList = getPipeAssignments(childItemList);
        int index = 0;

        switchBI(pcv);
        for (PipeAssignmentToPipe assignment : assignmentList) {
          assignment = connect(assignment);
          // The first assignment not in PENDING_UNASSIGN logs pipeConfig.invalidStatusToReassign
          // with the resource's display info and returns the group without sorting it.
          if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
            log.error("pipeConfig.invalidStatusToReassign", assignment.getResource().getDisplayInfo());
            return transportGroup;
          } else {
            Pipe p = assignment.getResource();
            // Checked before the state changes: a pipe that the trail already consumes through an
            // ASSIGNED or PENDING_ASSIGN assignment gets no second consumption.
            boolean pipeConsumedInOtherPath = PipeHelper.isPipeCosumedForTrail(p, pcv.getPipe(), AssignmentState.ASSIGNED,
                AssignmentState.PENDING_ASSIGN);

            assignment.setAdminState(AssignmentState.ASSIGNED);
            // childItemList is stepped with the same index as assignmentList. The item at that
            // index is marked CHANGE with config action ASSIGN.
            childItemList.get(index).setAction(BusinessInteractionItemAction.CHANGE);
            childItemList.get(index).setConfigAction(ConfigurationItemAction.ASSIGN);
            Pipe parentPipe = p;
            if (p.getParentPipe() != null) {
              parentPipe = p.getParentPipe().getParentPipe();
            }
            // Capacity is checked on the pipe reached through two getParentPipe calls when the
            // pipe has a parent, and the new consumption is booked on that pipe. The connection
            // termination point's mapping mode is set with false first.
            Set<?> provided = parentPipe.getCapacityProvided();
            if (!Utils.isEmpty(provided) && !pipeConsumedInOtherPath) {
              SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
              ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(p);
              if (ctp != null) {
                signalMgr.updateMappingMode(ctp, false);
              }
              PipeHelper.createCapacityConsumption(parentPipe, pcv.getPipe(), assignment, null);
            }
            index++;
          }
        }

        flushTransaction();
        // Sorting moves the reassigned items back among the assigned ones, ahead of the items
        // still unassigned.
        transportGroup = sortItems(transportGroup);
      } else {
        log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
      }
    } finally {
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }
    return transportGroup;
  }

	private void validateConfigStatus(PipeConfigurationVersion pcv)
			throws ValidationException {
		// A null version passes. A CANCELLED or COMPLETED version can no longer change, and its
		// status is passed into the message.
		if (pcv != null) {
			pcv = connect(pcv);
			ConfigurationStatus status = pcv.getConfigState();
			if (status == ConfigurationStatus.CANCELLED ||
					status == ConfigurationStatus.COMPLETED) {
				log.validationException("pipeConfig.invalidStatus", new IllegalArgumentException(),
						new Object[]{status});
			}
		}
	}


  /**
  * Un-assigns the passed configuration items of a transport group. The configuration items may be a
  * transport group or child items. All assignments found must be ASSIGNED; they are set to
  * PENDING_UNASSIGN and their configuration items are marked for unassignment. Gap items whose
  * assignment is in PENDING_ASSIGN are deleted, gap items in PENDING_UNASSIGN are left as they are,
  * and other gap items are unassigned together with the passed items.
  *
  * @param pcv
  *          the {@link PipeConfigurationVersion}
  * @param transportGroup
  *          the transport group configuration item
  * @param items
  *          the configuration items to unassign
  * @return the sorted instance of the transport group configuration item
  * @exception ValidationException
  */
  public PipeConfigurationItem unassignEnablementConfigItems(PipeConfigurationVersion pcv,
      PipeConfigurationItem transportGroup, List<PipeConfigurationItem> items) throws ValidationException {
    // The order matters: items are validated, gap neighbours classified, every assignment's state
    // checked, and only then are states changed. A single bad state therefore leaves the version
    // untouched.
    try {
      if (pcv != null && transportGroup != null && !Utils.isEmpty(items)) {
        pcv = connect(pcv);
        validateConfigStatus(pcv);

        transportGroup = connect(transportGroup);
        validateTransportItem(pcv, transportGroup);

        List<PipeConfigurationItem> list = new ArrayList<>();
        for (PipeConfigurationItem item : items) {
          item = connect(item);
          list.add(item);
        }

        validateChildItems(list, transportGroup);

        switchBI(pcv);

        // Gap items next to the items to unassign are sorted by the state of their own assignment,
        // or of their first child's. PENDING_ASSIGN ones go to listPendingAssign for deletion
        // after the change. PENDING_UNASSIGN ones are left out. Every other gap item, including
        // one where no assignment is found, joins the unassignment.
        List<PipeConfigurationItem> gapList = findGapItems(list);
        List<PipeConfigurationItem> listPendingAssign = new ArrayList<>();
        List<PipeConfigurationItem> listB = new ArrayList<>();
        if (!Utils.isEmpty(gapList)) {
          for (PipeConfigurationItem item : gapList) {
            boolean pendingAssign = false;
            boolean pendingUnAssign = false;
            Persistent ps = item.getToEntity();
            if (ps instanceof PipeAssignmentToPipe) {
              PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) ps;
              if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                listPendingAssign.add(item);
                pendingAssign = true;
              } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                pendingUnAssign = true;
              }
            } else {
              List<PipeConfigurationItem> temp = item.getChildConfigItems();
              if (!Utils.isEmpty(temp)) {
                Persistent psChild = temp.get(0).getToEntity();
                if (psChild instanceof PipeAssignmentToPipe) {
                  PipeAssignmentToPipe assignmentChild = (PipeAssignmentToPipe) psChild;
                  if (assignmentChild.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                    listPendingAssign.add(item);
                    pendingAssign = true;
                  } else if (assignmentChild.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                    pendingUnAssign = true;
                  }
                }
              }
            }

            if (!pendingAssign && !pendingUnAssign) {
              listB.add(item);
            }
          }
        }

        if (!Utils.isEmpty(listB)) {
          list.addAll(listB);
        }

        // Flattened to channel level. The check loop below looks at every assignment before any is
        // changed.
        List<PipeConfigurationItem> childItemList = findAllChildItems(list);
        List<PipeAssignmentToPipe> assignmentList = getPipeAssignments(childItemList);
        if (Utils.isEmpty(assignmentList)) {
          log.validationException("pipeConfig.assignmentListEmpty", new IllegalArgumentException());
        }
        // Example: item F1 with an ASSIGNED channel and item F2 with a PENDING_ASSIGN channel log
        // pipeConfig.invalidStatusPendingAssignToUnassign for F2's channel and return the group
        // unchanged. Any other state that is not ASSIGNED uses pipeConfig.invalidStatusToUnassign.
        for (PipeAssignmentToPipe assignment : assignmentList) {
          if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
            continue;
          }
          if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
            log.error("pipeConfig.invalidStatusPendingAssignToUnassign", assignment.getResource().getId(),
                MessageResource.getMessage("status." + assignment.getAdminState().getValueAsString()));
          } else {
            log.error("pipeConfig.invalidStatusToUnassign", assignment.getResource().getId(),
                MessageResource.getMessage("status." + assignment.getAdminState().getValueAsString()));
          }

          return transportGroup;
        }

        int index = 0;
        PersistenceHelper.makeCapacityManager();
        PersistenceHelper.makeSignalTerminationPointManager();
        for (PipeAssignmentToPipe assignment : assignmentList) {
          switchBI(pcv);
          assignment = connect(assignment);
          // Each assignment becomes PENDING_UNASSIGN, and its item CHANGE with config action
          // UNASSIGN. The item list is stepped with the same index as the assignment list.
          assignment.setAdminState(AssignmentState.PENDING_UNASSIGN);
          childItemList.get(index).setAction(BusinessInteractionItemAction.CHANGE);
          childItemList.get(index).setConfigAction(ConfigurationItemAction.UNASSIGN);
          index++;
          Pipe p = assignment.getResource();
          // Consumption is transferred to the trail only for real pipes, not for gaps or interconnections.
          if (!p.getGapPipe() && !(p instanceof ConnectivityGap) && !(p instanceof InterConnection)) {
            transferConsumption(assignment, p, pcv.getPipe());
          }
        }

        // Pending assigned gap items are deleted after the unassignment, through
        // deletePendingAssigned, which checks their state again.
        if (!Utils.isEmpty(listPendingAssign)) {
          deletePendingAssigned(pcv, listPendingAssign);
        }

        flushTransaction();
        // sortItems moves the unassigned items to the end and marks them CHANGE. This keeps the
        // ordering rule that getLastAssignedItemIndex enforces.
        transportGroup = sortItems(transportGroup);
      } else {
        log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
      }
    } finally {
      flushTransaction();
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }

    return transportGroup;
  }

	private List<PipeConfigurationItem> getReferencedUnassignedPipes(
			List<PipeConfigurationItem> pipeItems) throws ValidationException {
		List<PipeConfigurationItem> returnItems = new ArrayList<PipeConfigurationItem>();
		for (PipeConfigurationItem item : pipeItems) {
			Persistent ps = null;
			if (!Utils.isEmpty(item.getChildConfigItems())) {
				ps = item.getChildConfigItems().get(0).getToEntity();
			} else {
				ps = item.getToEntity();
			}
			if (ps != null && ps instanceof PipeAssignmentToPipe) {
				PipeAssignmentToPipe patp = (PipeAssignmentToPipe)ps;
				if (patp.getAdminState() == AssignmentState.PENDING_UNASSIGN ||
						patp.getAdminState() == AssignmentState.UNASSIGNED) {
					returnItems.add(item);
				}
			}
		}
		return returnItems;
	}

	/**
	 * Flattens one level: each item is replaced by its children, or kept itself when it has none.
	 * Example: [F1 with c1 and c2, G] gives [c1, c2, G]. A null or empty input gives an empty
	 * list.
	 */
	private List<PipeConfigurationItem> findAllChildItems(
			List<PipeConfigurationItem> referenceItems) throws ValidationException {
		List<PipeConfigurationItem> returnList = new ArrayList<PipeConfigurationItem>();
		if (!Utils.isEmpty(referenceItems)) {
			for (PipeConfigurationItem item : referenceItems) {
				List<PipeConfigurationItem> tempList = item.getChildConfigItems();
				if (!Utils.isEmpty(tempList)) {
					returnList.addAll(tempList);
				} else {
					returnList.add(item);
				}
			}
		}
		return returnList;
	}

	/**
	 * Finds gap or inter connection items directly next to the given items, among the children of
	 * the first item's parent, so all items must share that parent. A neighbour counts when its
	 * pipe, read from the item or its first child, is a gap pipe, a ConnectivityGap or an
	 * InterConnection. Returns null when the parent has at most one child. Example: children [F1,
	 * G1, F2, G2, F3] with items F1 and F2 give [G1, G1, G2]; duplicates stay.
	 */
	private List<PipeConfigurationItem> findGapItems(
			List<PipeConfigurationItem> enabledByItems) throws ValidationException {
		List<PipeConfigurationItem> allList = null;
		PipeConfigurationItem parentItem = enabledByItems.get(0).getParentConfigItem();
		allList = parentItem.getChildConfigItems();
		if (allList.size() <= 1) { //Is there at most one item in the list? yes (nothing to look for)
			return null;
		} else {
			List<PipeConfigurationItem> gapItemList = new ArrayList<PipeConfigurationItem>();
			for (PipeConfigurationItem item : enabledByItems) {
				PipeConfigurationItem tempItem = null;
				int index = 0;
				// Items are matched by identity, so they must be the connected instances held in
				// the parent's list.
				if (item == allList.get(0)) { //Is this the first item in the list?  yes
					if (allList.get(1) != null) { //is there more?  yes
						tempItem = allList.get(1);
						Persistent ps = tempItem.getToEntity();
						if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
							ps = tempItem.getChildConfigItems().get(0).getToEntity();
						}
						if (ps instanceof Pipe) {
							Pipe p = (Pipe)ps;
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(1));
							}
						} else if (ps instanceof PipeAssignmentToPipe) {
							PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
							Pipe p = pap.getResource();
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(1));
							}
						}
					}
				} else if (item == allList.get(allList.size() - 1)) { // is the item last in the list?  yes
					if (allList.get(allList.size() - 2) != null) { //is there more?
						tempItem = allList.get(allList.size() - 2);
						Persistent ps = tempItem.getToEntity();
						if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
							ps = tempItem.getChildConfigItems().get(0).getToEntity();
						}
						if (ps instanceof Pipe) {
							Pipe p = (Pipe)ps;
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(allList.size() - 2));
							}
						} else if (ps instanceof PipeAssignmentToPipe) {
							PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
							Pipe p = pap.getResource();
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(allList.size() - 2));
							}
						}
					}
				} else { //item is neither the first item nor the last item in the list
					// index counts positions while scanning, so index - 1 and index + 1 are the
					// neighbours of the matching item.
					for (PipeConfigurationItem itemInList : allList) {  //Loop though the list to find the item
						if (item == itemInList) {
							if (allList.get(index - 1) != null) {
								tempItem = allList.get(index - 1);
								Persistent ps = tempItem.getToEntity();
								if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
									ps = tempItem.getChildConfigItems().get(0).getToEntity();
								}
								if (ps instanceof Pipe) {
									Pipe p = (Pipe)ps;
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index - 1));
									}
								} else if (ps instanceof PipeAssignmentToPipe) {
									PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
									Pipe p = pap.getResource();
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index - 1));
									}
								}
							}
							if (allList.get(index + 1) != null) {
								tempItem = allList.get(index + 1);
								Persistent ps = tempItem.getToEntity();
								if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
									ps = tempItem.getChildConfigItems().get(0).getToEntity();
								}
								if (ps instanceof Pipe) {
									Pipe p = (Pipe)ps;
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index + 1));
									}
								} else if (ps instanceof PipeAssignmentToPipe) {
									PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
									Pipe p = pap.getResource();
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index + 1));
									}
								}
							}
						}
						index++;
					}
				}
			}
			return gapItemList;
		}
	}

	/**
	 * Reorders the group so assigned items come first and pending unassigned or unassigned ones
	 * last, each set keeping its order. The state comes from the item's assignment or its first
	 * child's. Unassigned items, or their children, are marked CHANGE. An item whose entity is not
	 * a PipeAssignmentToPipe falls in neither set and is left out of the rebuilt list. Example:
	 * [F1 pending unassign, F2, F3] becomes [F2, F3, F1].
	 */
	private PipeConfigurationItem sortItems(PipeConfigurationItem transportItem) throws ValidationException {
		transportItem = connect(transportItem);
		List<PipeConfigurationItem> facilityItems = transportItem.getChildConfigItems();
		List<PipeConfigurationItem> assignedItems = new ArrayList<PipeConfigurationItem>();
		List<PipeConfigurationItem> unassignedItems = new ArrayList<PipeConfigurationItem>();

		for (PipeConfigurationItem item : facilityItems) {
			Persistent ps = null;
			if (!Utils.isEmpty(item.getChildConfigItems())) {
				ps = item.getChildConfigItems().get(0).getToEntity();
			} else {
				ps = item.getToEntity();
			}
			if (ps != null && ps instanceof PipeAssignmentToPipe) {
				PipeAssignmentToPipe patp = (PipeAssignmentToPipe)ps;
				if (patp.getAdminState() == AssignmentState.PENDING_UNASSIGN ||
						patp.getAdminState() == AssignmentState.UNASSIGNED) {
					unassignedItems.add(item);
				} else {
					assignedItems.add(item);
				}
			}
		}

		// When no item has an assignment, the list is left as it was.
		if (assignedItems.size() > 0 || unassignedItems.size() > 0) {
			facilityItems.clear();
			if (assignedItems.size() > 0) {
				facilityItems.addAll(assignedItems);
			}

			if (unassignedItems.size() > 0) {
				for (PipeConfigurationItem item : unassignedItems) {
					List<PipeConfigurationItem> childItems = item.getChildConfigItems();
					if (!Utils.isEmpty(childItems)) {
						for (PipeConfigurationItem childItem : childItems) {
							childItem.setAction(BusinessInteractionItemAction.CHANGE);
						}
					} else {
						item.setAction(BusinessInteractionItemAction.CHANGE);
					}
					facilityItems.add(item);
				}
			}
		}
		return transportItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PipeTerminationPoint> getEnabledByPipeTPsForConfig(PipeConfigurationVersion pcv) throws ValidationException {
		// Looks at the first Transport group only and never returns null. A null version, or one
		// without such a group, gives an empty list.
		List<PipeTerminationPoint> pipeTPs = null;
		if (pcv != null) {
			PipeConfigurationItem transportGroup = PipeHelper.getFirstTransportItem(pcv);
			if (transportGroup != null) {
				pipeTPs = getEnabledByPipeTPsForConfig(pcv, transportGroup);
			}
		}
		if (pipeTPs == null) {
			pipeTPs = new ArrayList<PipeTerminationPoint>();
		}
		return pipeTPs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PipeTerminationPoint> getEnabledByPipeTPsForConfig(
			PipeConfigurationVersion pcv, PipeConfigurationItem transportItem) throws ValidationException {
		// Returns [originating TP, terminating TP] for the group when the version holds both kinds
		// of relation, otherwise an empty list. Either element may be null when no TP of the
		// group's end item matches a relation. Callers read index 0 and 1 by position.
		List<PipeTerminationPoint> pipeTPs = new ArrayList<PipeTerminationPoint>();

		if ((pcv != null) && (transportItem != null)) {
			pcv = (PipeConfigurationVersion) pcv.connect().refresh();
			transportItem = (PipeConfigurationItem) transportItem.connect().refresh();
			List<PipeTPPipeTPRel> otps = pcv.getOriginatingTPs();
			List<PipeTPPipeTPRel> ttps = pcv.getTerminatingTPs();
			//make sure pipe tp rels are not null/empty.  Must be if transport group is populated.
			if (!Utils.isEmpty(otps) && !Utils.isEmpty(ttps)) {
				pipeTPs.add(getOriginatingTP(pcv, transportItem));
				pipeTPs.add(getTerminatingTP(pcv, transportItem));
			}
		} else {
			log.validationException("pipeConfig.invalidGetParams", new IllegalArgumentException(), new Object[0]);
		}
		if (pipeTPs == null) {
			pipeTPs = new ArrayList<PipeTerminationPoint>();
		}
		return pipeTPs;
	}

	private PipeTerminationPoint getOriginatingTP(PipeConfigurationVersion pcv,
			PipeConfigurationItem transportItem) {
		// Finds the group's originating TP from its first item. The candidates are the TPs of the
		// pipe the item assigns, or of the first channel below it. They are checked against the
		// child TPs of the version's originating relations, and the first match wins. When a
		// channel was used and the facility provides capacity, the channel TP is replaced by the
		// facility TP it maps to.
		PipeTerminationPoint originatingTP = null;
		boolean swapBI = false;
		try {
			List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
			if (!Utils.isEmpty(childItems)) {
				//the first item either holds a pipe assignment itself, or channel items below it
				Pipe parentPipe = null, channelPipe = null;
				PipeManager mrg = PersistenceHelper.makePipeManager();
				PipeConfigurationItem firstItem = childItems.get(0);
				List<PipeConfigurationItem> channelItems = firstItem.getChildConfigItems();
				//build a list of TPs from the parent or channel, depending on the case
				List<PipeTerminationPoint> firstTPs = new ArrayList<PipeTerminationPoint>();
				if (Utils.isEmpty(channelItems)) {
					//this item has no children... this pcv is a parent-only change.
					Persistent ps = firstItem.getToEntity();
					if (ps instanceof PipeAssignmentToPipe) {
						PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
						assignment = connect(assignment);
						parentPipe = assignment.getResource();
						firstTPs.addAll(mrg.getPipeTerminationPoints(parentPipe));
					}
				} else { //this item has channel children
					//get the parent item; should be the one connected directly to the item
					Persistent parentPS = firstItem.getToEntity();
					if (parentPS instanceof Pipe) {
						parentPipe = (Pipe) parentPS;
					}
					//get the first child item
					PipeConfigurationItem channelItem = channelItems.get(0);
					Persistent ps = channelItem.getToEntity();
					if (ps instanceof PipeAssignmentToPipe) {
						PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
						assignment = connect(assignment);
						channelPipe = assignment.getResource();
						firstTPs.addAll(mrg.getPipeTerminationPoints(channelPipe));
					}
				}
				//now determine which one of the first TPs is an originating TP of the configuration
				List<PipeTPPipeTPRel> otps = pcv.getOriginatingTPs();
				boolean isTPFound = false;
				for (PipeTerminationPoint tpOriginating : firstTPs) {
					if (tpOriginating == null) {
						continue;
					}
					for (PipeTPPipeTPRel tp : otps) {
						if (tpOriginating.equals(tp.getChildPipeTerminationPoint())) {
							originatingTP = tpOriginating;
							isTPFound = true;
							break;
						}
					}
					if (isTPFound) {
						break;
					}
				}
				// The swap covers reading the parent pipe's capacity; the finally block undoes it
				// only if a swap happened.
				swapBI = ConnectivityUtils.swapContexts(true);
				if (parentPipe != null) {
					parentPipe = connect(parentPipe);
				}
				if (parentPipe != null && (!Utils.isEmpty(parentPipe.getCapacityProvided())) &&
						channelPipe != null && originatingTP != null) {
					PipeTerminationPoint tTP = mrg.getMappedParentTerminationPoint(originatingTP);
					if (tTP != null) {
						originatingTP = tTP;
					}
				}
			}
		} catch (Exception e) {
			// fall back to whatever was found before the failure
		} finally {
			if (swapBI) {
				ConnectivityUtils.swapContexts(false);
			}
		}

		return originatingTP;
	}

	private PipeTerminationPoint getTerminatingTP(PipeConfigurationVersion pcv,
			PipeConfigurationItem transportItem) throws ValidationException {
		// Mirror of getOriginatingTP for the far end. The last item is taken among those still
		// assigned, so trailing unassigned items are ignored unless every item is unassigned.
		// Exceptions inside are still caught, and the partial result is returned.
		PipeTerminationPoint terminatingTP = null;
		boolean swapBI = false;
		try {
			List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
			List<PipeConfigurationItem> filteredItems = new ArrayList<PipeConfigurationItem>();
			//consider only the items that are still assigned, when there are any
			if (!Utils.isEmpty(childItems)) {
				filteredItems = PipeHelper.filterUnassignedItems(childItems);
				//if it's empty (meaning, all items in the pcv are unassignments), then we need to consider all
				if (Utils.isEmpty(filteredItems)) {
					filteredItems = childItems;
				}
			}
			//the last item either holds a pipe assignment itself, or channel items below it
			if (!Utils.isEmpty(filteredItems)) {
				Pipe parentPipe = null, channelPipe = null;
				PipeManager mrg = PersistenceHelper.makePipeManager();
				PipeConfigurationItem lastItem = filteredItems.get(filteredItems.size()-1);
				List<PipeConfigurationItem> channelItems = lastItem.getChildConfigItems();
				//build a list of TPs from the parent or channel, depending on the case
				List<PipeTerminationPoint> lastTPs = new ArrayList<PipeTerminationPoint>();
				if (Utils.isEmpty(channelItems)) {
					//this item has no children... this pcv is a parent-only change.
					Persistent ps = lastItem.getToEntity();
					if (ps instanceof PipeAssignmentToPipe) {
						PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
						assignment = connect(assignment);
						parentPipe = assignment.getResource();
						lastTPs.addAll(mrg.getPipeTerminationPoints(parentPipe));
					}
				} else { //this item has channel children
					//get the parent item; should be the one connected directly to the item
					Persistent parentPS = lastItem.getToEntity();
					if (parentPS instanceof Pipe) {
						parentPipe = (Pipe) parentPS;
					}
					//get the first child item
					PipeConfigurationItem channelItem = channelItems.get(0);
					Persistent ps = channelItem.getToEntity();
					if (ps instanceof PipeAssignmentToPipe) {
						PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
						assignment = connect(assignment);
						channelPipe = assignment.getResource();
						lastTPs.addAll(mrg.getPipeTerminationPoints(channelPipe));
					}
				}
				//now determine which one of the last TPs is a terminating TP of the configuration
				List<PipeTPPipeTPRel> ttps = pcv.getTerminatingTPs();
				boolean isTPFound = false;
				for (PipeTerminationPoint tpTerminating : lastTPs) {
					if (tpTerminating == null) {
						continue;
					}
					for (PipeTPPipeTPRel tp : ttps) {
						if (tpTerminating.equals(tp.getChildPipeTerminationPoint())) {
							terminatingTP = tpTerminating;
							isTPFound = true;
							break;
						}
					}
					if (isTPFound) {
						break;
					}
				}
				swapBI = ConnectivityUtils.swapContexts(true);
				if (parentPipe != null) {
					parentPipe = connect(parentPipe);
				}
				if (parentPipe != null && (!Utils.isEmpty(parentPipe.getCapacityProvided())) &&
						channelPipe != null && terminatingTP != null) {
					PipeTerminationPoint tTP = mrg.getMappedParentTerminationPoint(terminatingTP);
					if (tTP != null) {
						terminatingTP = tTP;
					}
				}
			}
		} catch (Exception e) {
			// fall back to whatever was found before the failure
		} finally {
			if (swapBI) {
				ConnectivityUtils.swapContexts(false);
			}
		}
		return terminatingTP;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PipeConfigurationItem getTransportItem(PipeConfigurationVersion pcv) throws ValidationException {
		// Returns the first child of the top item named exactly "Transport", or null.
		pcv = connect(pcv);
		PipeConfigurationItem transportGroupItem = null;
		PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
		List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
		if (Utils.isEmpty(groupItems)) {
			return null;
		}
		for (PipeConfigurationItem item : groupItems) {
			if (item.getName().equals("Transport")) {
				transportGroupItem = item;
				break;
			}
		}
		return transportGroupItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PipeConfigurationItem> getEnabledByConfigItems(PipeConfigurationVersion pcv)
			throws ValidationException {
		// A null version is reported. Otherwise the first Transport group's children are returned,
		// or an empty list when there is no such group.
		List<PipeConfigurationItem> enabledByItems = new ArrayList<PipeConfigurationItem>();
		if (pcv == null) {
			log.validationException("pipeConfig.invalidGetParam", new IllegalArgumentException(), new Object[0]);
		} else {
			pcv = connect(pcv);
			PipeConfigurationItem transportGroupItem = PipeHelper.getFirstTransportItem(pcv);
			if (transportGroupItem != null) {
				enabledByItems = getEnabledByConfigItems(pcv, transportGroupItem);
			}
		}
		if (enabledByItems == null) {
			enabledByItems = new ArrayList<PipeConfigurationItem>();
		}
		return enabledByItems;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PipeConfigurationItem> getEnabledByConfigItems(PipeConfigurationVersion pcv,
			PipeConfigurationItem transportGroupItem)
			throws ValidationException {
		// Returns the list getChildConfigItems gives, not a copy, after checking that the group
		// belongs to the version.
		List<PipeConfigurationItem> enabledByItems = null;
		if (pcv == null || transportGroupItem == null) {
			log.validationException("pipeConfig.invalidGetParams", new IllegalArgumentException(), new Object[0]);
		} else {
			pcv = connect(pcv);
			transportGroupItem = connect(
					transportGroupItem);
			//make sure we're dealing with a Transport Group
			validateTransportItem(pcv, transportGroupItem);
			enabledByItems = transportGroupItem.getChildConfigItems();
		}
		if (enabledByItems == null) {
			enabledByItems = new ArrayList<PipeConfigurationItem>();
		}
		return enabledByItems;
	}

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

	/**
	 * Maps items to pipes in order. An item's own entity is used, or its first child's when its
	 * own is null. A Pipe entity is taken as is, and a PipeAssignmentToPipe contributes its
	 * resource; other entities are skipped. Returns null, not an empty list, for null or empty
	 * input. Example: an item referencing facility F with channel children, plus an item assigning
	 * channel c, give [F, c].
	 */
	@Override
	public List<Pipe> getReferencedPipes(Collection<PipeConfigurationItem> pipeConfigurationItems) throws ValidationException {
		if(Utils.isEmpty(pipeConfigurationItems)) {
			return null;
		}

		List<Pipe> pipeList = new ArrayList<Pipe>();
		pipeConfigurationItems = connect(pipeConfigurationItems);
		for(PipeConfigurationItem item : pipeConfigurationItems) {
			Persistent ps = item.getToEntity();
			if (ps == null && !Utils.isEmpty(item.getChildConfigItems())) {
				ps = item.getChildConfigItems().get(0).getToEntity();
			}

			if(ps instanceof Pipe) {
				pipeList.add((Pipe)ps);
			}
			else if(ps instanceof PipeAssignmentToPipe) {
				PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
				pipeList.add(assignment.getResource());
			}
		}
		return pipeList;
	}

	/**
	 * Collects the resources of assignments held directly by the item's children, in child order;
	 * children with other entities are skipped. Returns null for a null item and an empty list
	 * when there are no children.
	 */
	@Override
	public List<Pipe> getAssignedPipes(PipeConfigurationItem parentConfigItem) throws ValidationException {
		if(parentConfigItem == null) {
			return null;
		}

		List<Pipe> pipeList = new ArrayList<Pipe>();
		parentConfigItem = connect(parentConfigItem);
		List<PipeConfigurationItem> childItems = parentConfigItem.getChildConfigItems();

		if(!Utils.isEmpty(childItems)) {
			for(PipeConfigurationItem item : childItems) {
				Persistent ps = item.getToEntity();
				if(ps instanceof PipeAssignmentToPipe) {
					PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
					pipeList.add(assignment.getResource());
				}
			}
		}

		return pipeList;
	}
	/**
	 * Completes a version, or finishes cancelling it. Trails that are not Connectivity are checked
	 * for path continuity, or have their enablement cancelled when the version is pending cancel.
	 * Connectivity versions complete their design version first and may stop there. Data that
	 * completion would change is gathered before the base completion runs. Afterwards gaps and
	 * inter connections are transitioned, trail paths rebuilt and topology updated. Returns false
	 * when feedback errors exist at either check.
	 */
	@Override
	protected boolean completeConfiguration(InventoryConfigurationVersion configuration, ConfigAction action) throws Exception {
		Persistent bi = UserEnvironmentFactory.getBusinessInteraction();

		// A business interaction that is not a pipe configuration version is kept as the secondary
		// one, so the finally block switches back to it.
		if (bi != null) {
			if (!(bi instanceof PipeConfigurationVersion)) {
				UserEnvironmentFactory.setSecondaryBusinessInteraction(bi);
			}
		}
		try {
			PipeConfigurationVersion pcv = (PipeConfigurationVersion) configuration;
			pcv = connect(pcv);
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
				// An ISSUED Connectivity version skips completeDesignVersion. If completing the
				// design version already leaves this version COMPLETED, true is returned at once
				// without the steps below; the finally block still runs.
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
			// The UPDATE_TOPOLOGY user data must be a String when present. Boolean.valueOf gives
			// true only for "true" in any letter case, and a missing value counts as true.
			Boolean updateTopology = Boolean.valueOf(updateTopologyValue != null ? ((String)updateTopologyValue) : "TRUE");

			List<Pipe> gapsAndInterconnectsToBeTransitioned = null;
			List<Pipe> pendingEnablingFacilities = null;

			List<TopologyObject> tobedeleted = new ArrayList<TopologyObject>();
			boolean endPointTerminationsUnassigned = false;
			boolean endPointTerminationsAssigned = false;

			if (!isCanceled) {

				// Gaps and inter connections to transition are collected before the base
				// completion changes assignment states: pending unassigned ones on completion,
				// pending assigned ones on cancel.
				gapsAndInterconnectsToBeTransitioned = DesignVersionHelper.getGapsAndInterConnectionsToBeTransitioned(pcv, AssignmentState.PENDING_UNASSIGN);
				List<PipeTerminationPoint> pipeTPs = ConnectivityUtils.getEndPoints(connectivity);
				// Flags whether any end point of the trail has terminations pending unassign, and
				// separately whether any has terminations pending assign. Each loop stops at the
				// first end point that does.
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
				// connectivity is the version's pipe, so this branch covers trails that are not
				// Connectivity.
				if (updateTopology &&
						!(connectivity instanceof Connectivity)) {
					pendingEnablingFacilities = ConnectivityUtils.getPendingEnablingFacilities(connectivity);
				}
			}
			else {
				gapsAndInterconnectsToBeTransitioned = DesignVersionHelper.getGapsAndInterConnectionsToBeTransitioned(pcv, AssignmentState.PENDING_ASSIGN);

			}

			// The base completion runs between the collection above and the transitions below.
			super.completeConfiguration(pcv, action);
			if (FeedbackProviderImpl.hasErrors()) {
				return false;
			}
			// A cancelled version only transitions its gaps and inter connections. Paths and
			// topology are left as they were.
			if (isCanceled) {
				DesignVersionHelper.transitionGapsAndInterconnectsAfterCancel(gapsAndInterconnectsToBeTransitioned);

			}
			else {
				afterCompleteConfiguration(pcv);

				DesignVersionHelper.transitionGapsAndInterconnects(gapsAndInterconnectsToBeTransitioned);

				if(updateTopology) {
					boolean isTrailTopologyUpdated = false;
					// The three cases are exclusive and checked in order. A disconnected trail has
					// its topology deleted. Otherwise unassigned end terminations are processed
					// before assigned ones, both against the A end point. States are compared by
					// their localized values.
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
					// The trail is added to the topology update only when no end point case ran
					// and the mapper's spec rule asks for an enabled-by edge.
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
			flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
		}

	}

	/**
	 * Checks each Transport group separately for continuity, with the version as the current
	 * business interaction.
	 */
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
		// Only items still assigned take part, so a group with none is accepted.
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
				// The first pipe's two TPs seed originatingTP and terminatingTP in HashSet order,
				// and the walk below fixes the orientation. A pipe with fewer than two TPs makes
				// iterator.next throw NoSuchElementException, which the catch at the end turns
				// into a silent return.
				Set<PipeTerminationPoint> pipeTPs = PersistenceHelper.makePipeManager().getPipeTerminationPoints(pipeList.get(index));
				Iterator<PipeTerminationPoint> iterator1 = pipeTPs.iterator();	
				originatingTP = iterator1.next();
				terminatingTP = iterator1.next();
				for (index = 0; index < pipeList.size(); index++) {
					firstTP = null;
					secondTP = null;
					if (index < pipeList.size() -1 ) {
						switchBI(pcv);
						Pipe pipe = pipeList.get(index+1);
						HashSet<PipeTerminationPoint> pipeTPsNext = null;
						// Gaps and inter connections expose child TPs, so those are mapped up to
						// facility TPs before comparison.
						if(pipe instanceof ConnectivityGap) {
							PipeTerminationPoint firstChildTP = ConnectivityUtils.getAEndPoint(pipe);
							PipeTerminationPoint secondChildTP = ConnectivityUtils.getZEndPoint(pipe);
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
						
						// An inter connection whose TPs did not resolve above is read through its
						// terminations, and used only when there are exactly two.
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
						// Example: P1 seeds a and b. If P2 has b and c, b matches terminatingTP
						// and c becomes the new terminating TP. If P2 has a and d, then at index 0
						// a matches originatingTP, so P1 was reversed: originatingTP becomes b and
						// terminatingTP becomes d.
						boolean done = false;
						if (index == 0) {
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
						// After the first pipe, only the far end may continue; a next pipe
						// touching neither end reports pipe.enablementContinuityFail.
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
				// The path ends are resolved against the channels of the first and last items when
				// those carry channels; otherwise the bare end TPs are used.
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
			// Compared with the TPs that the version's relations record for this group.
			List<PipeTerminationPoint> otpsTPs = getOriginatingTPs(pcv, transportItem);
			List<PipeTerminationPoint> ttpsTPs = getTerminatingTPs(pcv, transportItem);
			// When a relation list is empty, the originating counts differ, or the group has more
			// than one item, each recorded TP must be among the computed ends, and an empty
			// recorded list is an error.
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
				// Single item with matching counts: the recorded ends must differ, and each must
				// be one of the two computed ends, in either orientation.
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

    /*
     * Validates the minimum number of paths, then rebuilds the trail paths and
     * trail pipe relationships of the trail from the transport items.
     */
    @SuppressWarnings("unchecked")
    private void afterCompleteConfiguration(PipeConfigurationVersion configuration) throws ValidationException {

        // flush current object for pipeConfigurationVersion
        flushTransaction();
        // Reconnect objects
        List<PipeConfigurationItem> its = configuration.getConfigItems();
        its = connect(its);
        configuration = connect(configuration);

        ConnectivityUtils.switchContext(null);

        if (PipeHelper.isPCVEnabled(configuration)) {
            final PipeManager pipeManager = PersistenceHelper.makePipeManager();
            Pipe trail = configuration.getPipe();
            boolean isConnectivity = trail instanceof Connectivity;
            // validateMinPaths flushes and reports too few non-empty Transport groups before any
            // path is touched.
            validateMinPaths(configuration);

            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(configuration);
            if (!Utils.isEmpty(transportItems)) {

            	// Iterate through transportItems to create Paths for each transport
                List<TrailPipeRel> existingTrailPipeRels = trail.getPipes();
                // Existing TrailPaths are kept in this list and reused by position below.
                List<TrailPath> trailPaths = trail.getTrailPaths();

                // Index existing trailPipeRels by facility id or by the id string of their child pipes
                Map<String, TrailPipeRel> trailPipeRelMap = new HashMap<String, TrailPipeRel>();
                // Existing relations are indexed for reuse. A relation without child pipes is
                // keyed by its facility id, and one with child pipes by the id string
                // ConnectivityUtils builds from them. Reuse depends on the item side producing the
                // same string for the same facility or channels.
                for (TrailPipeRel trailPipeRel : existingTrailPipeRels) {
                    Pipe facility = trailPipeRel.getPipe();
                    if (facility != null && Utils.isEmpty(trailPipeRel.getChildPipes())) {
                    	// trailPipeRel is representing a physical pipe or PJ, no child pipes
                        trailPipeRelMap.put(facility.getId(), trailPipeRel);
                    } else {
                        List<TrailPipeRelPipeRel> childPipeRels = trailPipeRel.getChildPipes();
	                    String id = ConnectivityUtils.generateIdString(childPipeRels);
	                    if (!Utils.isBlank(id)) {
	                        trailPipeRelMap.put(id, trailPipeRel);
	                    }
                    }
                }

                // pathIndex counts groups that produced a path. Example: if the first group has no
                // assigned item, the second group reuses path 0.
                int pathIndex = 0;
                int noOfExistingTrailPaths = 0;
                if (!Utils.isEmpty(trailPaths)) {
                	noOfExistingTrailPaths = trailPaths.size();
                }

                for (PipeConfigurationItem transportItem : transportItems) {

                    List<PipeConfigurationItem> assignedItems = ConnectivityUtils.filterPendingUnassignAndUnassigned(transportItem.getChildConfigItems());

                    // A group with no assigned item produces no path and does not consume a path
                    // index.
                    if (!Utils.isEmpty(assignedItems)) {
                	// Order the trailPipeRels within this TrailPath as per the item sequence within the transportItem
                    List<TrailPipeRel> orderedTrailPipeRels = new ArrayList<TrailPipeRel>();
                    TrailPath trailPath = null;

				// Reuse existing TrailPaths or create one as needed
                    if (pathIndex <= noOfExistingTrailPaths - 1) {
					// Reusing a path keeps its identity. Its segments are replaced below.
					trailPath = trailPaths.get(pathIndex);
				} else {
					// If none of the existing TrailPaths can be reused then create a new TP
                        trailPath = pipeManager.makeTrailPath();
                        trailPath = createEntity(trailPath);
                        // tie the path back to the trail
                        trailPath.setTrail(trail);
                    }
                    pathIndex++;

                        // Iterate through assigned items to create trailPipeRels
			for (PipeConfigurationItem facilityItem : assignedItems) {
                            // The relation chosen depends on the item's entity. An assignment on a
                            // Connectivity trail uses a plain relation only for a PhysicalJumper,
                            // and a gap or connector relation otherwise. An assignment on another
                            // trail uses a plain relation. A null entity means a gap or inter
                            // connection item whose pipes sit in its children. A Pipe entity means
                            // a facility with channels assigned below it.
                            Persistent toEntity = facilityItem.getToEntity();
                            // Case strategy for final pipe/PJ facility relationship
                            if (toEntity instanceof PipeAssignmentToPipe) {
                                Pipe facility = ((PipeAssignmentToPipe) toEntity).getPipe();
						if (isConnectivity) {
				                    if (facility instanceof PhysicalJumper) {
							TrailPipeRel trailPipeRel = createTrailPipeRel(trail, facility, trailPipeRelMap, pipeManager);
							orderedTrailPipeRels.add(trailPipeRel);
				                    } else {
							TrailPipeRel trailPipeRel = createTrailPipeRelAndChannelRelsForGapOrCC(trail, facility, facilityItem, trailPipeRelMap, pipeManager);
							orderedTrailPipeRels.add(trailPipeRel);
						}
					} else {
							TrailPipeRel trailPipeRel = createTrailPipeRel(trail, facility, trailPipeRelMap, pipeManager);
							orderedTrailPipeRels.add(trailPipeRel);
						}
			    // Case strategy for GAP/IC facility relationship
                            } else if (toEntity == null) {
                                // Get GAP/IC from config item and the channels
					TrailPipeRel trailPipeRel = createTrailPipeRelAndChannelRelsForGapOrCC(trail, facilityItem, trailPipeRelMap, pipeManager);
	                            orderedTrailPipeRels.add(trailPipeRel);
                            // Case strategy for parent pipe facility relationship
                            } else if (toEntity instanceof Pipe) {
                                Pipe facility = (Pipe) toEntity;
					TrailPipeRel trailPipeRel = createTrailPipeRelAndChannelRels(trail, facility, facilityItem, trailPipeRelMap, pipeManager);
	                            orderedTrailPipeRels.add(trailPipeRel);
                            }
                        }

				// Clear any existing path2TrailPipeRel mappings
                        List<TrailPipeRelTrailPathRel> pipeSegments = trailPath.getPipeSegments();
				// Old segments of a reused path are detached from their relations' path lists and
				// the list is cleared, so the path ends up with exactly the new segments in item
				// order.
				if (!Utils.isEmpty(pipeSegments)) {
					for (TrailPipeRelTrailPathRel pipeSegment : pipeSegments) {
						if (!Utils.isEmpty(pipeSegment.getTrailPipeRel().getTrailPaths())) {
							pipeSegment.getTrailPipeRel().getTrailPaths().remove(pipeSegment);
                            }
                        }
                    }
				pipeSegments.clear();

                        // model trailPath2TrailPipeRel mapping
				if (!Utils.isEmpty(orderedTrailPipeRels)) {
					// One segment per relation, linked from both sides, in the order of the
					// group's items.
					for (TrailPipeRel trailPipeRel : orderedTrailPipeRels) {
						TrailPipeRelTrailPathRel pathToTrailPipeRel = pipeManager.makeTrailPipeRelTrailPathRel();
						pathToTrailPipeRel = createEntity(pathToTrailPipeRel);
						pathToTrailPipeRel.setTrailPipeRel(trailPipeRel);
						pathToTrailPipeRel.setTrailPath(trailPath);
						trailPipeRel.getTrailPaths().add(pathToTrailPipeRel);
						trailPath.getPipeSegments().add(pathToTrailPipeRel);
                            }
                        }
                        flushTransaction();
                    }
                }

				// If number of newly generated TrailPaths are fewer than the
				// number of existing TrailPaths then delete all the remaining additional TrailPaths 
				if (pathIndex < noOfExistingTrailPaths) {
				// Example: three existing paths and two groups that produced paths leave pathIndex
				// at 2, so only path 2 is deleted.
				List<TrailPath> toDeleteTrailPaths = new ArrayList<TrailPath>();
				for (; pathIndex < noOfExistingTrailPaths; pathIndex++) {
					TrailPath trailPath = trailPaths.get(pathIndex);
					toDeleteTrailPaths.add(trailPath);
                    }
                    if (!Utils.isEmpty(toDeleteTrailPaths)) {
					deleteEntity(toDeleteTrailPaths);
					flushTransaction();
                }
                }
                // Relations that no path uses any more are deleted last, after every path has its
                // new segments.
                cleanupTrailPipeRels(trail);
            }
        }
    }

    /**
     * Create a trailpiperel record for the facility. If one already exists, then reuse that
     * 
     * @param trail
     * @param facility
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     */
    private TrailPipeRel createTrailPipeRel(Pipe trail, Pipe facility, Map<String, TrailPipeRel> trailPipeRelMap,
		    final PipeManager pipeManager) {
        // Keyed by facility id, so a facility appearing in several paths of the trail shares one
        // relation. A new relation is registered in the map at once for later items.
        TrailPipeRel trailPipeRel = trailPipeRelMap.get(facility.getId());
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = createEntity(trailPipeRel);
            trailPipeRel.setPipe(facility);
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(facility.getId(), trailPipeRel);
        }
        return trailPipeRel;
    }

    /**
     * Create a trailpiperel record for the facility and channels. If one already exists, then reuse that
     * 
     * @param trail
     * @param facility
     * @param facilityItem
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     * @throws ValidationException
     */
    private TrailPipeRel createTrailPipeRelAndChannelRels(Pipe trail, Pipe facility,
		    PipeConfigurationItem facilityItem, Map<String, TrailPipeRel> trailPipeRelMap, final PipeManager pipeManager)
		    throws ValidationException {
        // Reuse existing trailpiperel based on facility and all its ordered channels
        String id = ConnectivityUtils.generateIdStringForItems(facilityItem.getChildConfigItems());
        // Keyed by the id string of the facility item's children, so the same facility with a
        // different channel set gets a separate relation. Channel relations are created only for a
        // new relation; a reused one keeps its existing channel relations.
        TrailPipeRel trailPipeRel = trailPipeRelMap.get(id);
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = createEntity(trailPipeRel);
            trailPipeRel.setPipe(facility);
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(id, trailPipeRel);
            // Add final channels to the trail pipe rel
		List<Pipe> childPipeList = getAssignedPipes(facilityItem);
            for (Pipe channel : childPipeList) {
                TrailPipeRelPipeRel channelRel = pipeManager.makeTrailPipeRelPipeRel();
                channelRel = createEntity(channelRel);
                channelRel.setTrailPipeRel(trailPipeRel);
                channelRel.setChildPipe(channel);
            }
        }
		return trailPipeRel;
        }

    /**
     * Create a trailpiperel record for the gap or connector. If one already exists, then reuse
     * that
     * 
     * @param trail
     * @param facility
     * @param facilityItem
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     */
    private TrailPipeRel createTrailPipeRelAndChannelRelsForGapOrCC(Pipe trail, Pipe facility,
		    PipeConfigurationItem facilityItem, Map<String, TrailPipeRel> trailPipeRelMap, final PipeManager pipeManager) {
        // Reuse or create new trailpiperel for the gap or connector
        String id = ConnectivityUtils.generateIdString(facilityItem);
        // Keyed by the id string built from the item. The relation's own pipe stays null, and the
        // facility is attached as its single child relation.
        TrailPipeRel trailPipeRel = trailPipeRelMap.get(id);
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = createEntity(trailPipeRel);
		trailPipeRel.setPipe(null); // Gap/IC are not Pipes, so can't set this
						// attribute
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(id, trailPipeRel);
            // Create a trailPipeRelPipeRel for direct assignment between master trail and the facility
            TrailPipeRelPipeRel gapOrICRel = pipeManager.makeTrailPipeRelPipeRel();
            gapOrICRel = createEntity(gapOrICRel);
            gapOrICRel.setTrailPipeRel(trailPipeRel);
		gapOrICRel.setChildPipe(facility); // Connector may be representing a
							// Gap
        }
        return trailPipeRel;
    }

    /**
     * Create a trailpiperel record for the gap or connector and all its channels. If one already exists, then reuse
     * that
     * 
     * @param trail
     * @param facilityItem
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     * @throws ValidationException
     */
    private TrailPipeRel createTrailPipeRelAndChannelRelsForGapOrCC(Pipe trail, PipeConfigurationItem facilityItem,
		    Map<String, TrailPipeRel> trailPipeRelMap, final PipeManager pipeManager) throws ValidationException {
        // reuse or create new trailpiperel based on gap and it's resources, which are its channel
        String id = ConnectivityUtils.generateIdStringForItems(facilityItem.getChildConfigItems());
        // Keyed by the children's ids like createTrailPipeRelAndChannelRels. The relation has no
        // pipe and gets one child relation per pipe assigned below the item.
        TrailPipeRel trailPipeRel = trailPipeRelMap.get(id);
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = createEntity(trailPipeRel);
            trailPipeRel.setPipe(null);
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(id, trailPipeRel);

            // Add final channels to the trail pipe rel
		List<Pipe> childPipeList = getAssignedPipes(facilityItem);
            for (Pipe gapOrIC : childPipeList) {
                TrailPipeRelPipeRel gapOrICRel = pipeManager.makeTrailPipeRelPipeRel();
                gapOrICRel = createEntity(gapOrICRel);
                gapOrICRel.setTrailPipeRel(trailPipeRel);
                gapOrICRel.setChildPipe(gapOrIC);
            }
        }
		return trailPipeRel;
        }

    /**
     * Remove trailpiperels for the trail which are not longer used by any TrailPaths
     * 
     * @param rider
     *            trail
     * @throws ValidationException
     */
    private void cleanupTrailPipeRels(Pipe rider) throws ValidationException {
        // Runs after all paths are rebuilt, so a relation with no TrailPipeRelTrailPathRel left
        // belongs to no path. Example: a facility removed from the only path that used it loses
        // its relation here.
        List<TrailPipeRel> trailPipeRels = rider.getPipes();
        List<TrailPipeRel> toDeleteTPRels = new ArrayList<TrailPipeRel>();
        if (!Utils.isEmpty(trailPipeRels)) {
            for (TrailPipeRel trailPipeRel : trailPipeRels) {
                if (Utils.isEmpty(trailPipeRel.getTrailPaths())) {
                    toDeleteTPRels.add(trailPipeRel);
                }
            }
        }
        if (!Utils.isEmpty(toDeleteTPRels)) {
            deleteEntity(toDeleteTPRels);
            flushTransaction();
        }
    }

    /**
     * Validate number of min paths
     * 
     * @param pcv
     * @throws ValidationException
     */
    private void validateMinPaths(PipeConfigurationVersion pcv) throws ValidationException {
        // Flushed first so groups emptied earlier in the request are counted correctly. Example: a
        // trail requiring two paths with one non-empty Transport group reports pipeConfig.minPaths
        // with the trail's oid.
        flushTransaction();
        List<PipeConfigurationItem> allTransportGroups = PipeHelper.getAllNonEmptyTransportItems(pcv);
        if (allTransportGroups.size() < pcv.getPipe().getMinTrailPaths()) {
            log.validationException("pipeConfig.minPaths", new IllegalArgumentException(), new Object[] {pcv.getPipe().getOid()});
        } else {
            for (PipeConfigurationItem transportItem : allTransportGroups) {
                if (Utils.isEmpty((transportItem.getChildConfigItems()))) {
                    List<PipeConfigurationItem> list = new ArrayList<PipeConfigurationItem>();
                    list.add(transportItem);
                    deleteEntity(list);
                }
            }
            flushTransaction();
        }
    }

    /**
     * Assigns resources to an end TP of the trail, and records each assignment as a new item in
     * the originating or terminating termination group, chosen by the flag. For trails that are
     * not Connectivity, at least one resource must match a spec option of the group's config spec.
     * Errors are logged rather than thrown, and ptp is returned either way.
     */
    @Override
    public PipeTerminationPoint assignResourceToTerminationPoint(PipeConfigurationVersion pcv,
		    PipeTerminationPoint ptp, List<ConsumableResource> resources,
		    boolean isOriginatingTP, String reservedFor, String reservedForType) throws ValidationException {
        try {
            pcv = connect(pcv);
            //Making sure business interaction is secondary one during assignment.
            switchBI(pcv);
            // throw validation exception if status of configuration is cancelled or complete
            validateConfigStatus(pcv);
            PipeConfigurationItem topItem = pcv.getConfigItems().get(0);
            AssignmentManager assignmentManager =  PersistenceHelper.makeAssignmentManager();
            PipeConfigurationItem configItem = null;
            // The following piece of code determines if the TP belongs to an Originating TP group or a Terminating one.
            // Then creates a new PCI in that appropriate group to represent this assignment
            List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
            if (Utils.isEmpty(groupItems)) {
                log.validationException("pipeConfig.transportMissing", new IllegalArgumentException(), new Object[0]);
            }
            PipeConfigurationItem terminationGroupItem = null;

            for (PipeConfigurationItem item : groupItems) {
	        if (isOriginatingTP) {
                    if (item.getName().equals("Termination(Originating)")) {
                        terminationGroupItem = item;
                        break;
                    }
                } else {
                    if (item.getName().equals("Termination(Terminating)")) {
                        terminationGroupItem = item;
                        break;
                    }
                }
            }

            if (!(pcv.getConfigurable() instanceof Connectivity)) {
	        // A trail pipe's termination point can only be assigned to logical services 
	        // Resource is valid only if the child or sibling of the item defines it as a valid type
	        validateResourceSpecs(terminationGroupItem, resources);
            }
            // Call the entity assignment method and get the assignment objects which are created 
            List<Assignment> assignmentList = new ArrayList<Assignment>();
            // AssignmentManager creates the assignments. One item with action ADD is created per
            // assignment and pointed at it.
            assignmentList = assignmentManager.assignResourceToTerminationPoint(pcv, ptp, resources, reservedFor, reservedForType);
            // For each assignment created, create a pipeConfigurationItem 
            if (!Utils.isEmpty(assignmentList)) {
                pcv = connect(pcv);
                for (Assignment assignment : assignmentList) {
                  //Making sure business interaction is secondary one during assignment for each configuration item.
                    switchBI(pcv);
                    configItem = createPipeConfigItem(true, false, pcv, terminationGroupItem, false, isOriginatingTP);
					configItem.setToEntity(assignment);
                }
            }
            return ptp;
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            // The flush is guarded separately, so a failure there is logged and the context is
            // still switched back.
            try {
                flushTransaction();
            } catch (Throwable t) {
                log.error("", t, new Object[0]);
            }
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
        }
        return ptp;
    }

    /**
     * Only ASSIGNED and PENDING_ASSIGN assignments between ptp and the resources are handled. An
     * empty resource list changes nothing, but the finally block still flushes and restores the
     * context.
     */
    @Override
    public PipeTerminationPoint unassignResourceToTerminationPoint(PipeConfigurationVersion pcv,
    		PipeTerminationPoint ptp, List<ConsumableResource> resources) throws ValidationException {

        try {
        pcv = connect(pcv);
        validateConfigStatus(pcv);
	    //Making sure business interaction is secondary one during unassignment.
        switchBI(pcv);

        //get the assignment for each resource and assignable
        AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
        
		if (!Utils.isEmpty(resources)) {
        	List<Assignment> assignments = assignmentManager.getAssignments(ptp, resources, new AssignmentState[] {
				AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN });
        	ptp = unassignAssignments(pcv, ptp, assignments);
        } 
        return ptp;
        } finally {
        flushTransaction();
	        //switching the bi back to secondary interaction
	        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
	        biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
            
	        RequestPolicyHelper.checkPolicy();
        }
    }
       
    /**
     * Unassign assignments and set the status of the pipeConfigurationItem to UNASSIGN
     * 
     * @param pcv
     * @param ptp
     * @param assignments
     * @return ptp
     */
	private PipeTerminationPoint unassignAssignments(PipeConfigurationVersion pcv, PipeTerminationPoint ptp,
                Collection<Assignment> assignments) throws ValidationException {
        // Pending assignments are deleted outright, together with the items that reference them.
        // Assigned ones are transitioned with AssignmentAction.DESIGN, and their items are marked
        // CHANGE with config action UNASSIGN. Assignments in other states, null ones and ones that
        // no longer exist are skipped. Exceptions are logged, not thrown.
        try {
            pcv = connect(pcv);
            ptp = connect(ptp);
		for (Assignment assignment : assignments) {
			if (assignment == null || !validateEntityExists(assignment)) {
                        continue;
			}
			List<PipeConfigurationItem> configurationItems = getPipeConfigurationItems(pcv, assignment);
			validateConfigStatus(pcv);
			switchBI(pcv);

			if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
				assignment = connect(assignment);
				// The resource's current assignment is changed before the assignment is unlinked
				// from its consumer and resource and deleted.
				changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
				// a pending assignment is deleted together with its configuration items
				assignment.setConsumer(null);
				assignment.setResource(null);
				deleteEntity(assignment);
				deleteEntity(configurationItems);
				flushTransaction();
			} else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
				changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
                PersistenceHelper.makeTransitionManager().transition(assignment,
                        AssignmentAction.DESIGN);
				for (PipeConfigurationItem configItem : configurationItems) {
					configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
					configItem.setAction(BusinessInteractionItemAction.CHANGE);
                    }
                }
            }

        } catch (Exception e) {
            log.error("", e, new Object[0]);
        } finally {
            flushTransaction();
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
        }

        return ptp;
    }

    /**
     * Get's the pipeConfigurationItems that refer to a particular assignment
     * 
     * @param pcv
     * @param assignment
     * @return configItems
     * 
     */
    @SuppressWarnings("unchecked")
    public List<PipeConfigurationItem> getPipeConfigurationItems(PipeConfigurationVersion pcv, Assignment assignment) throws ValidationException{
        // Items hold their target as a weak reference: toEntityClass stores the simple class name
        // and toEntityRef the entity id, so the query matches both. Without a version it searches
        // the items of every configuration. The finder is closed in every case.
        List<PipeConfigurationItem> configItems = new ArrayList<PipeConfigurationItem>();
        Finder f = PersistenceHelper.makeFinder();
        try {
	    String filter = "o.toEntityClass  IS NOT NULL AND o.toEntityRef  IS NOT NULL ";
            filter += " AND o.toEntityClass  = :param_class";
            filter += " AND o.toEntityRef  = :param_ref";
            String[] params = { "param_class", "param_ref" };
            Object[] values = {assignment.getClass().getSimpleName(), assignment.getEntityId()};
            if(pcv!=null){
                filter += " AND o.configuration = :param_configuration";
                params = new String[]{"param_class","param_ref", "param_configuration"};
                values = new Object[] {assignment.getClass().getSimpleName(), assignment.getEntityId(), pcv};
            }

            f.setResultClass(PipeConfigurationItem.class);
            f.setJPQLFilter(filter);
            f.setParameters(params, values);
            configItems = (List<PipeConfigurationItem>) f.findMatches();
            
        } finally {
            if (f != null) {
                f.close();
            }
        }
        return configItems;
    }
    
    /**
     * Get's the pipeConfigurationItem that refer to a particular pipe
     * 
     * @param pcv
     * @param pipe
     * @return pipeConfigItem
     * @throws ValidationException 
     * 
     */
    @SuppressWarnings("unchecked")
    private PipeConfigurationItem getPipeConfigurationItems(PipeConfigurationVersion pcv, Pipe pipe) throws ValidationException{
        // Same weak reference query for a pipe. Returns the first match, or null when the pipe has
        // no item in the version.
        List<PipeConfigurationItem> configItems = new ArrayList<PipeConfigurationItem>();
        Finder f = PersistenceHelper.makeFinder();
        try {
			String filter = "o.toEntityClass  IS NOT NULL AND o.toEntityRef  IS NOT NULL ";
			filter += " AND o.toEntityClass  = :param_class";
			filter += " AND o.toEntityRef  = :param_ref";
			String[] params = { "param_class", "param_ref" };
			Object[] values = { pipe.getClass().getSimpleName(), pipe.getEntityId() };
            if(pcv!=null){
                filter += " AND o.configuration = :param_configuration";
                params = new String[]{"param_class","param_ref", "param_configuration"};
                values = new Object[] {pipe.getClass().getSimpleName(), pipe.getEntityId(), pcv};
            }

            f.setResultClass(PipeConfigurationItem.class);
            f.setJPQLFilter(filter);
            f.setParameters(params, values);
            Collection<PipeConfigurationItem> col = f.findMatches();
            if(!Utils.isEmpty(col)){
                configItems.addAll(col);
            }
            
        } finally {
            if (f != null) {
                f.close();
            }
        }
        if(!Utils.isEmpty(configItems)){
            return configItems.get(0);
        }
        return null;
    }
    
    /**
     * This method gets the assignment type that will be used for a particular resource class on a pipe termination point.
     * It returns null if no such type is defined for pipe termination points.
     * @param resClass
     * @return
     */
    private Class getAssignmentClassFor(Class resClass)
    {
        final TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Class interfaceClass = typeRegistry.interfaceFor(resClass);

        HashMap<Class, Class> assignmentMap = ((ConsumerData) typeRegistry.getConsumerMap().get(interfaceClass))
                .getAssignmentClassMap();

        return assignmentMap.get(PipeTerminationPoint.class);
    }
    
    /**
     * This method gets the consumer attribute or role name which is used for the specified consumer
     * class.
     * @param resClass
     * @return
     */
    private String getConsumerAttributeName(Class resClass)
    {
        final TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Class interfaceClass = typeRegistry.interfaceFor(resClass);

        return ((ConsumerData) typeRegistry.getConsumerMap().get(interfaceClass)).getAttribute();
    }

    /**
     * Collects items of both termination groups whose assignment has ptp as its
     * PipeTerminationPoint consumer. Seven assignment types are recognised: device interface,
     * physical port, physical connector, equipment, physical device, logical device and network.
     * Items holding any other entity are ignored. A version without the root item gives an empty
     * list.
     */
    @Override
    public List<PipeConfigurationItem> getEnabledByTerminationConfigItems(PipeConfigurationVersion pcv,
            PipeTerminationPoint ptp, boolean isOriginatingTP) throws ValidationException {
        pcv = connect(pcv);
        PipeConfigurationItem topItem = PipeHelper.getRootLevelItemforAllTransports(pcv);
        if (topItem == null) {
            return Collections.emptyList();
        } else {
            topItem = (PipeConfigurationItem) topItem.connect();
        }
        List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
        if (Utils.isEmpty(groupItems)) {
            log.validationException("pipeConfig.terminationMissing", new IllegalArgumentException());
        }

        List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> terminationGroupItemList = new ArrayList<PipeConfigurationItem>();
        PipeConfigurationItem terminationGroupItem = null;
        // Items of both termination groups are searched together, so the same TP matches whether
        // it was assigned as originating or terminating.
        for (PipeConfigurationItem item : groupItems) {
            if (item.getName().equals("Termination(Originating)")) {
                items.addAll(item.getChildConfigItems());
            } else if (item.getName().equals("Termination(Terminating)")) {
                items.addAll(item.getChildConfigItems());
            }
        }
        ptp = connect(ptp);
        for (PipeConfigurationItem item : items) {
            Persistent ps = item.getToEntity();

            if (ps instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                DeviceInterfaceAssignmentToPipeTerminationPoint diAsmt = (DeviceInterfaceAssignmentToPipeTerminationPoint) ps;
                if (diAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof PhysicalPortAssignmentToPipeTerminationPoint) {
                PhysicalPortAssignmentToPipeTerminationPoint ppAsmt = (PhysicalPortAssignmentToPipeTerminationPoint) ps;
                if (ppAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof PhysicalConnectorAssignmentToPipeTerminationPoint) {
                PhysicalConnectorAssignmentToPipeTerminationPoint pcAsmt = (PhysicalConnectorAssignmentToPipeTerminationPoint) ps;
                if (pcAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof EquipmentAssignmentToPipeTerminationPoint) {
                EquipmentAssignmentToPipeTerminationPoint eqAsmt = (EquipmentAssignmentToPipeTerminationPoint) ps;
                if (eqAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof PhysicalDeviceAssignmentToPipeTerminationPoint) {
                PhysicalDeviceAssignmentToPipeTerminationPoint pdAsmt = (PhysicalDeviceAssignmentToPipeTerminationPoint) ps;
                if (pdAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof LogicalDeviceAssignmentToPipeTerminationPoint) {
                LogicalDeviceAssignmentToPipeTerminationPoint ldAsmt = (LogicalDeviceAssignmentToPipeTerminationPoint) ps;
                if (ldAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }

            if (ps instanceof NetworkAssignmentToPipeTerminationPoint) {
                NetworkAssignmentToPipeTerminationPoint nAsmt = (NetworkAssignmentToPipeTerminationPoint) ps;
                if (nAsmt.getPipeTerminationPointConsumer().equals(ptp)) {
                    terminationGroupItemList.add(item);
                }
            }
        }
        return terminationGroupItemList;
    }

    /**
     * Creates or updates the version's end relations. Originating relations get head as parent and
     * terminating ones get tail. On create, both sides are written for every given TP. Otherwise
     * existing relations are first deleted where PipeHelper allows, and recreated where adding is
     * allowed. Where adding is not allowed, existing relations are kept and only repointed.
     */
    private PipeConfigurationVersion mapPipeTerminationPoints(PipeConfigurationVersion pcv, Pipe trail,
            List<PipeTerminationPoint> originatingTPs, List<PipeTerminationPoint> terminatingTPs,
            PipeConfigurationItem transportItem, boolean isFromCreate) throws ValidationException {
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        // Deletion comes first, so the canAdd checks below see the relations that remain.
        if (!isFromCreate) {
            deletePipeTPPipeTPRels(pcv, transportItem);
        }
        switchBI(pcv);
        int index = 0; //the first return is head ptp
        PipeTerminationPoint head = null;
        PipeTerminationPoint tail = null;
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        // head and tail are the first and second TP of the trail in HashSet iteration order.
        HashSet<PipeTerminationPoint> trailTPs = pipeManager.getPipeTerminationPoints(trail);
        for (PipeTerminationPoint trailTP : trailTPs) {
            if (++index == 1) {
                head = trailTP;
            } else {
                tail = trailTP;
            }
        }

        boolean mapOrgTPs = false;
        boolean mapTerTPs = false;

        // A new version gets relations on both sides unconditionally, since it has none yet to
        // keep.
        if (isFromCreate) {
            mapOrgTPs = true;
            mapTerTPs = true;
        } else {
            if (PipeHelper.canAddOriginatingTPs(pcv, transportItem)) {
                mapOrgTPs = true;
            }

            if (PipeHelper.canAddTerminatingTPs(pcv, transportItem)) {
                mapTerTPs = true;
            }
        }

        if (mapOrgTPs) {
            for (PipeTerminationPoint originatingTP : originatingTPs) {
                PipeTPPipeTPRel rel = pipeManager.makePipeTPPipeTPRel();
                rel = createEntity(rel);
                rel.setChildPipeTerminationPoint(originatingTP);
                rel.setParentPipeTerminationPoint(head);
                rel.setRelType(PipeTPRelType.ENABLED);
                // A feedback error while creating a relation stops at once with validationError.
                // Relations created so far stay in place.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationError("failed");
                    return pcv;
                }
                rel.setOriginating(pcv);
            }
        } else {
            //need to check if the originatingTPs are changed, if yes update PipeTPPipeTPRels.
            List<PipeTPPipeTPRel> ptpRels = pcv.getOriginatingTPs();
            // A kept relation is repointed to a new TP when PipeHelper.getAllPipeTPs, called for
            // the new TP's mapped parent, contains the facility TP the relation's current child
            // maps to. Example: a relation on channel TP c1, mapped to facility TP F, moves to a
            // new TP c2 when getAllPipeTPs of c2's parent includes F.
            if (!Utils.isEmpty(ptpRels)) {
                for (PipeTPPipeTPRel ptpRel : ptpRels) {
                    PipeTerminationPoint channelTP = ptpRel.getChildPipeTerminationPoint();
                    PipeTerminationPoint parentFacilityTP = channelTP;
                    if (pipeMgr.getMappedParentTerminationPoint(channelTP) != null) {
                        parentFacilityTP = pipeMgr.getMappedParentTerminationPoint(channelTP);
                    }
                    for (PipeTerminationPoint originatingTP : originatingTPs) {
                        PipeTerminationPoint parentOriginatingTP = originatingTP;
                        if (pipeMgr.getMappedParentTerminationPoint(originatingTP) != null) {
                            parentOriginatingTP = pipeMgr.getMappedParentTerminationPoint(originatingTP);
                        }
                        if (PipeHelper.getAllPipeTPs(parentOriginatingTP).contains(parentFacilityTP)) {
                            ptpRel.setChildPipeTerminationPoint(originatingTP);
                            updateEntity(ptpRel);
                            break;
                        }
                    }
                }
            }
        }

        // Terminating relations follow the same rules, with tail as parent.
        if (mapTerTPs) {
            for (PipeTerminationPoint terminatingTP : terminatingTPs) {
                PipeTPPipeTPRel rel = pipeManager.makePipeTPPipeTPRel();
                rel = createEntity(rel);
                rel.setChildPipeTerminationPoint(terminatingTP);
                rel.setParentPipeTerminationPoint(tail);
                rel.setRelType(PipeTPRelType.ENABLED);
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationError("failed");
                    return pcv;
                }
                rel.setTerminating(pcv);
            }
        } else {
            //need to check if the terminatingTPs are changed, if yes update PipeTPPipeTPRels.
            List<PipeTPPipeTPRel> ptpRels = pcv.getTerminatingTPs();
            if (!Utils.isEmpty(ptpRels)) {
                for (PipeTPPipeTPRel ptpRel : ptpRels) {
                    PipeTerminationPoint channelTP = ptpRel.getChildPipeTerminationPoint();
                    PipeTerminationPoint parentFacilityTP = channelTP;
                    if (pipeMgr.getMappedParentTerminationPoint(channelTP) != null) {
                        parentFacilityTP = pipeMgr.getMappedParentTerminationPoint(channelTP);
                    }
                    for (PipeTerminationPoint terminatingTP : terminatingTPs) {
                        PipeTerminationPoint parentTerminatingTP = terminatingTP;
                        if (pipeMgr.getMappedParentTerminationPoint(terminatingTP) != null) {
                            parentTerminatingTP = pipeMgr.getMappedParentTerminationPoint(terminatingTP);
                        }
                        if (PipeHelper.getAllPipeTPs(parentTerminatingTP).contains(parentFacilityTP)) {
                            ptpRel.setChildPipeTerminationPoint(terminatingTP);
                            updateEntity(ptpRel);
                            break;
                        }
                    }
                }
            }
        }
        return pcv;

    }

    /**
     * PipeHelper allows or refuses the deletion of each side independently.
     */
    private void deletePipeTPPipeTPRels(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        boolean deleteOrgTP = PipeHelper.canDeleteOriginatingTPs(pcv, transportItem);
        if (deleteOrgTP) {
            deleteOriginatingTPs(pcv, transportItem);
        }

        boolean deleteTerTP = PipeHelper.canDeleteTerminatingTPs(pcv, transportItem);
        if (deleteTerTP) {
            deleteTreminatingTPs(pcv, transportItem);
        }
    }

    private void deleteOriginatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> toDeleteRels = getOriginatingTPRels(pcv, transportItem);
        deleteEntity(toDeleteRels);
    }

    private void deleteTreminatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> toDeleteRels = getTerminatingTPRels(pcv, transportItem);
        deleteEntity(toDeleteRels);

    }

    /**
     * Relations are picked through the group's first item: the pipes it references, or its
     * channels' pipes, and their TPs. A relation qualifies when its child TP is one of those TP
     * instances.
     */
    private List<PipeTPPipeTPRel> getOriginatingTPRels(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> originatingTPRels = new ArrayList<PipeTPPipeTPRel>();
        PipeManager mrg = PersistenceHelper.makePipeManager();
        List<PipeTPPipeTPRel> otps = pcv.getOriginatingTPs();
        if (!Utils.isEmpty(otps)) {
            List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
            List<Pipe> assignedPipes = new ArrayList<Pipe>();

            // An item without channel items stands for its own pipe; one with channel items stands
            // for the channels.
            if (childItems != null && childItems.size() > 0) {
                PipeConfigurationItem firstItem = childItems.get(0);
                List<PipeConfigurationItem> channelItems = firstItem.getChildConfigItems();
                if (channelItems == null || channelItems.size() == 0) {
                    List<PipeConfigurationItem> tempList = new ArrayList<PipeConfigurationItem>();
                    tempList.add(firstItem);
                    assignedPipes.addAll(getReferencedPipes(tempList));
                } else {
                    assignedPipes.addAll(getReferencedPipes(channelItems));
                }
            }

            for (Pipe pipe : assignedPipes) {
                HashSet<PipeTerminationPoint> pipeTPs = mrg.getPipeTerminationPoints(pipe);
                for (PipeTerminationPoint pipeTP : pipeTPs) {
                    for (PipeTPPipeTPRel otp : otps) {

                        if (otp.getChildPipeTerminationPoint() == pipeTP) {
                            originatingTPRels.add(otp);
                        }

                    }
                }
            }
        }
        return originatingTPRels;
    }

    private List<PipeTerminationPoint> getOriginatingTPs(PipeConfigurationVersion pcv,
            PipeConfigurationItem transportItem) throws ValidationException {
        List<PipeTerminationPoint> originatingTPs = new ArrayList<PipeTerminationPoint>();
        List<PipeTPPipeTPRel> originatingTPRels = getOriginatingTPRels(pcv, transportItem);
        for (PipeTPPipeTPRel rel : originatingTPRels) {
            originatingTPs.add(rel.getChildPipeTerminationPoint());
        }
        return originatingTPs;
    }

    /**
     * Same as getOriginatingTPRels, but for the last item still assigned, falling back to the last
     * item when all are unassigned. TPs are matched by entity id.
     */
    private List<PipeTPPipeTPRel> getTerminatingTPRels(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTPPipeTPRel> terminatingTPRels = new ArrayList<PipeTPPipeTPRel>();
        PipeManager mrg = PersistenceHelper.makePipeManager();
        List<PipeTPPipeTPRel> ttps = pcv.getTerminatingTPs();
        if (!Utils.isEmpty(ttps)) {
            List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
            List<PipeConfigurationItem> filteredItems = new ArrayList<PipeConfigurationItem>();
            if (!Utils.isEmpty(childItems)) {
                filteredItems = PipeHelper.filterUnassignedItems(childItems);
                if (Utils.isEmpty(filteredItems)) {
                    filteredItems = childItems;
                }
            }
            List<Pipe> assignedPipes = new ArrayList<Pipe>();
            if (!Utils.isEmpty(filteredItems)) {
                PipeConfigurationItem lastItem = filteredItems.get(filteredItems.size() - 1);
                List<PipeConfigurationItem> channelItems = lastItem.getChildConfigItems();

                if (channelItems == null || channelItems.size() == 0) {
                    List<PipeConfigurationItem> tempList = new ArrayList<PipeConfigurationItem>();
                    tempList.add(lastItem);
                    assignedPipes.addAll(getReferencedPipes(tempList));
                } else {
                    assignedPipes.addAll(getReferencedPipes(channelItems));
                }

            }
            for (Pipe pipe : assignedPipes) {
                HashSet<PipeTerminationPoint> pipeTPs = mrg.getPipeTerminationPoints(pipe);
                for (PipeTerminationPoint pipeTP : pipeTPs) {
                    for (PipeTPPipeTPRel ttp : ttps) {
                        if (ttp.getChildPipeTerminationPoint().getEntityId() == pipeTP.getEntityId()) {
                            terminatingTPRels.add(ttp);
                        }

                    }
                }
            }
        }
        return terminatingTPRels;
    }

    private List<PipeTerminationPoint> getTerminatingTPs(PipeConfigurationVersion pcv, PipeConfigurationItem transportItem)
            throws ValidationException {
        List<PipeTerminationPoint> terminatingTPs = new ArrayList<PipeTerminationPoint>();
        List<PipeTPPipeTPRel> terminatingTPRels = getTerminatingTPRels(pcv, transportItem);
        for (PipeTPPipeTPRel rel : terminatingTPRels) {
            terminatingTPs.add(rel.getChildPipeTerminationPoint());
        }
        return terminatingTPs;
    }

    /**
     * Switches only when the current business interaction differs from pcv. A null argument
     * switches to null unless the current one is already null.
     */
    private void switchBI(PipeConfigurationVersion pcv) throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (currentBI != pcv) {
            currentBI = pcv;
            biMgr.switchContext(pcv, null);
        }
    }

    /*
     * Reorder a list of configuration items. Simply replaces the existing list with the new one.
     */
    @Override
    public PipeConfigurationItem resortConfigurationItems(PipeConfigurationItem parentConfigurationItem,
            List<PipeConfigurationItem> newList) throws ValidationException {
        // Puts newList's items into the list the parent holds, in the given order, replacing the
        // previous contents. The version must be neither completed nor cancelled. The finally
        // block flushes and restores the secondary business interaction.
        try {
            parentConfigurationItem = connect(parentConfigurationItem);
            newList = (ArrayList<PipeConfigurationItem>) connect(newList);
            PipeConfigurationVersion pcv = parentConfigurationItem.getConfiguration();
            validateConfigStatus(pcv);

            List<PipeConfigurationItem> oldList = parentConfigurationItem.getChildConfigItems();
            oldList.clear();
            oldList.addAll(newList);
        } finally {
            flushTransaction();
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
            RequestPolicyHelper.checkPolicy();
        }

        return parentConfigurationItem;
    }

    /*
     * Reorder a list of pipes within the pipe configuration version. An alternative to resortConfigurationItems.
     * Instead of a list of configuration items, this operation requires a list of pipes to be passed in.
     */
    @Override
    public PipeConfigurationItem resortConfigurationItemsForPipes(PipeConfigurationItem parentConfigurationItem,
            List<Pipe> pipeList) throws ValidationException {
        // Each pipe is mapped to its item in the version by the weak reference query, and the
        // items are passed to resortConfigurationItems in pipe order.
        parentConfigurationItem = connect(parentConfigurationItem);
        PipeConfigurationVersion pcv = parentConfigurationItem.getConfiguration();
        validateConfigStatus(pcv);
        List<PipeConfigurationItem> newList = new ArrayList<PipeConfigurationItem>();

        for (Pipe p : pipeList) {
            PipeConfigurationItem item = getPipeConfigurationItems(pcv, p);
            newList.add(item);
        }

        resortConfigurationItems(parentConfigurationItem, newList);
        return parentConfigurationItem;
    }

    /**
     * Removes the trail's paths and relations in order. Segments go first, then paths. Then each
     * relation's child pipe relations go, with their links cleared. Last come the relations
     * themselves, also with their links cleared. Each step deletes from a copy of the collection
     * it reads.
     */
    public void deletePipeEnablement(Pipe trail) throws ValidationException {
        List<TrailPath> trailPaths = trail.getTrailPaths();
        if (!Utils.isEmpty(trailPaths)) {
            for (TrailPath trailPath : trailPaths) {
                List<TrailPipeRelTrailPathRel> pathToTrailPipeRels = trailPath.getPipeSegments();
                List<TrailPipeRelTrailPathRel> pathToTrailPipeRelList = new ArrayList<TrailPipeRelTrailPathRel>(
                        pathToTrailPipeRels);
                if (!Utils.isEmpty(pathToTrailPipeRelList)) {
                    deleteEntity(pathToTrailPipeRelList);
                }
            }
            List<TrailPath> trailPathList = new ArrayList<TrailPath>(trailPaths);
            deleteEntity(trailPathList);
        }

        List<TrailPipeRel> trailPipeRels = trail.getPipes();
        if (!Utils.isEmpty(trailPipeRels)) {
            for (TrailPipeRel trailPipeRel : trailPipeRels) {
                List<TrailPipeRelPipeRel> relRels = trailPipeRel.getChildPipes();
                if (!Utils.isEmpty(relRels)) {
                    List<TrailPipeRelPipeRel> newRelRels = new ArrayList<TrailPipeRelPipeRel>(relRels);
                    if (newRelRels != null && newRelRels.size() > 0) {
                        for (TrailPipeRelPipeRel trel : newRelRels) {
                            trel.setChildPipe(null);
                            trel.setTrailPipeRel(null);
                            deleteEntity(trel);
                        }
                    }
                }
            }
            List<TrailPipeRel> trailPipeRelList = new ArrayList<TrailPipeRel>(trailPipeRels);
            for (TrailPipeRel trel : trailPipeRelList) {
                trel.setChildPipes(null);
                trel.setPipe(null);
                trel.setTrail(null);
                deleteEntity(trel);
            }
        }
    }

    /**
     * Inter connections bound to an interface or hardwired are kept. Other inter connections are
     * deleted after a flush, with the context switched away from the version, and the context is
     * switched back afterwards. Any other gap pipe first loses its PipePipeTPRels.
     */
    private void deleteGapPipes(List<Pipe> pipes, PipeConfigurationVersion designVersion) throws ValidationException {
        for (Pipe pipe : pipes) {
            if (pipe instanceof InterConnection) {
                // interface-bound and hardwired interconnections are kept
                if (((InterConnection) pipe).getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND
                        || ((InterConnection) pipe).getLifeCycleBinding().equals(
                                InterConnectionLifeCycleBinding.HARDWIRED)) {
                    continue;
                }
            } else {
                List<PipePipeTPRel> ptpRels = pipe.getPipeTerminationPoints();
                ArrayList<PipePipeTPRel> ptpRelsDeleteList = new ArrayList<PipePipeTPRel>(ptpRels);
                deleteEntity(ptpRelsDeleteList);
            }

            if (pipe instanceof InterConnection) {
                flushTransaction();
                switchBI(null);
                deleteEntity(pipe);
                switchBI(designVersion);
            } else {
                deleteEntity(pipe);
            }

        }
    }
  
  /**
   * Throw ERROR if a pipe in the list does not match the given transportItem's configuration specs
   */
  private void validatePipeSpecs(final PipeConfigurationItem transportItem, final List<Pipe> pipes)
    throws ValidationException {

    // A cable pair is checked against the spec of the pipe reached by two getParentPipe calls. An
    // empty spec list means no restriction; otherwise each pipe's spec must be listed.
    final List<PipeSpecification> specs = new ArrayList<PipeSpecification>();
    specs.addAll(this.<PipeSpecification> getSpecifications(transportItem.getConfigSpec(), PipeSpecification.class));
    for (Pipe pipe : pipes) {
      if (PipeHelper.isCablePair(pipe)) {
        pipe = pipe.getParentPipe().getParentPipe();
      }
      if (specs.size() > 0 && !specs.contains(pipe.getSpecification())) {
        log.validationException(
          "pipeConfig.invalidPipeList",
          new IllegalArgumentException(), pipe.getDisplayInfo()
        );
      }
    }
  }
  
  /**
   * Throw ERROR if none of the given resources matches the given transportItem's configuration specs
   */
  private void validateResourceSpecs(final PipeConfigurationItem transportItem, final List<ConsumableResource> resources)
    throws ValidationException {

    // Passes when the group's spec has no options or no resources are given. Otherwise at least
    // one resource must share its spec with a SpecInventoryConfigSpecOption, or
    // pipeConfig.invalidResourceList is reported. Example: options for specs S1 and S2 with
    // resources of specs S3 and S2 pass.
    Set<InventoryConfigSpecOption> options = null;
    options = transportItem.getConfigSpec().getOptions();

    if (Utils.isEmpty(options) || Utils.isEmpty(resources)) {
      return;
    }
    // Verify if at least one of the resources matches a spec of the item's configSpec
    Iterator<InventoryConfigSpecOption> ite = options.iterator();
    boolean found = false;

    while (ite.hasNext()) {
      InventoryConfigSpecOption option = ite.next();
      if (option instanceof SpecInventoryConfigSpecOption) {
        SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
        specOption = connect(specOption);
        Specification itemSpec = specOption.getSpecification();

        for (ConsumableResource res : resources) {
          Specification resourceSpec = res.getSpecification();
          if (itemSpec != null && itemSpec.equals(resourceSpec)) {
            found = true;
            break;
          }
        }
      }
    }

    // If not, throw ERROR
    if (!found) {
      log.validationError("pipeConfig.invalidResourceList", new Object[0]);
    }

  }

  /**
   * Gets all objects for the given class which are listed in the incoming configSpec
   * 
   * @param configConfigSpec
   *          configSpec assigned to the config item
   * @param specClass
   *          returned objects are instances of this given class
   * @return the list of filtered objects
   */
  private <E extends Specification> List<E> getSpecifications(final InventoryConfigurationSpec configConfigSpec, final Class<E> specClass) {
    {
      // Collects the distinct specs of the config spec's options that are instances of specClass,
      // or all of them when specClass is null. A HashSet drops duplicates, so order is not kept.
      // Any failure is logged and yields an empty list.
      List specs = Collections.emptyList();

      try {
        {
          ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
          // get all specs associated with given configSpec
          List<SpecInventoryConfigSpecOption> specOptions =
            configurationManager.getSpecConfigSpecOptions(configConfigSpec, true, specClass);
          Set<E> specs1 = new HashSet<E>();

          for (SpecInventoryConfigSpecOption option : specOptions) {
            {
              Specification s = option.getSpecification();
              // filter by specClass
              if (specClass != null) {
                {
                  if (specClass.isAssignableFrom(s.getClass())) {
                    ((Set) specs1).add(s);
                  }
                }
              } else {
                ((Set) specs1).add(s);
              }
            }
          }

          List results = new ArrayList<E>();
          if (!specs1.isEmpty()) {
            results.addAll(specs1);
          }
          specs = results;
        }
      } catch (Throwable e) {
        log.error("", e, new Object[0]);
        specs = new ArrayList<E>();
      }
      return specs;
    }
  }  

  /**
   * Same wrapper pattern; the advice decides whether createConfigurationVersionBody runs.
   */
  @Override
  public InventoryConfigurationVersion createConfigurationVersion(Configurable configurableEntity,
                                                                           InventoryConfigurationVersion configuration)
    throws ValidationException {
    JoinPoint point = Factory.makeJP(createConfigurationVersionJoinPoint, this, this, configurableEntity, configuration);
    return (InventoryConfigurationVersion) createConfigurationVersionAdvice(this, configurableEntity,
        configuration, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createConfigurationVersionJoinPoint);
  }

  /** Returns the first completed version of the given configurable entity, or null if there is none */
  private InventoryConfigurationVersion getLastCompletedVersion(final Configurable configurableEntity) {
    InventoryConfigurationVersion prevConfiguration = null;
    List<InventoryConfigurationVersion> entityConfigurationVersions =
    this.getEntityConfigurationVersions(configurableEntity, BusinessInteractionState.COMPLETED);
    
    for (final InventoryConfigurationVersion entityConfigurationVersion : entityConfigurationVersions) {
      prevConfiguration = entityConfigurationVersion;
      break;
    }

    return prevConfiguration;
  }
 
  /**
   * Validation may report errors as feedback instead of throwing, so the feedback check guards the
   * write.
   */
  @Override
  public <E extends InventoryConfigurationItem> void referResource(final E item, RootEntity resource)
    throws ValidationException {

    // validate function | throws ERROR if validation fails
    this.validateReferResource(item, resource);

    // if any error is reported, return(no actions)
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }

    // process function
    this.processReferResource(item, resource);
  }

  protected <E extends InventoryConfigurationItem> void processReferResource(final E item, RootEntity resource)
    throws ValidationException {
	 // The resource is connected before it becomes the item's target.
	 resource = this.connect(resource);
     item.setToEntity(resource);
  }

  /**
   * Stops after the first step that leaves feedback errors: first the null item check, then the
   * version status, then the resource type.
   */
  protected <E extends InventoryConfigurationItem> void validateReferResource(final E item, final RootEntity resource)
    throws ValidationException {

	Utils.checkNull(item, log, "", "configuration item == null");
    this.validateConfigurationVersionStatus(item);
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
    this.validateReferenceList(item, resource);
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
   }
  
  /**
   * Only pipes can be referenced. Anything else is reported with the resource name and the simple
   * name of the configurable's entity type.
   */
  protected <E extends InventoryConfigurationItem> void validateReferenceList(final E item, final RootEntity resource)
    throws ValidationException {
    InventoryConfigurationVersion entityConfVersion = item.getConfiguration();
    Class consumerClass = entityConfVersion.getConfigurable().getEntityType();
    if (!(resource instanceof Pipe)) {
      log.validationError("consumer.resourceCannotBeAssigned",
          new Object[] {resource.getName(), consumerClass.getSimpleName()});
    }
  }
  
  /**
   * Not supported for pipe configurations; the call only logs an error.
   */
  @Override
  public <E extends InventoryConfigurationItem> void dereferenceInventoryConfigurationItems(final Collection<E> configurationItems)
    throws ValidationException {
    log.error("configuration.notSupportedOnPipeConfiguration");
  }


  @Override
  public <E extends InventoryConfigurationItem> void referenceEntity(final E item, final ConfigurationReferenceEnabled entity)
    throws ValidationException {
    log.error("configuration.notSupportedOnPipeConfiguration");
  }
  
  /**
   * Conversions.booleanValue unboxes the advice's Object result.
   */
  @Override
  public boolean cancelConfigurationVersion(final InventoryConfigurationVersion version)
    throws ValidationException {
    JoinPoint point = Factory.makeJP(cancelConfigurationVersionJoinPoint, this, this, version);
    return Conversions.booleanValue(cancelConfigurationVersionAdvice(this, version, point,
        SpecBasedArgumentExtensionImpl.aspectOf(), null, point, cancelConfigurationVersionJoinPoint));
  }

  /**
   * Updates the mapping mode of the connection termination points of pending assigned or pending unassigned pipes
   * for the given pipe configuration version
   * 
   * @param pcv {@link PipeConfigurationVersion}
   * @throws Exception
   */
  private void updateMappingModeOnCancelPCV(final PipeConfigurationVersion pcv) throws Exception {
    // Reverses the mapping mode changes made during design. For each pending assignment under a
    // Transport group, read at channel level when an item has children, a pending unassign sets
    // the connection termination point's mapping mode with false, and a pending assign sets it
    // with true. Other states, and signal TPs that are not connection TPs, are left alone.
    final List<PipeConfigurationItem> allTransportItems = PipeHelper.getAllTransportItems(pcv);
    this.switchBI(pcv);
    for (final PipeConfigurationItem transportItem : allTransportItems) {
      /** enablement items */
      final List<PipeConfigurationItem> enblementItems = transportItem.getChildConfigItems();
      if (Utils.isEmpty(enblementItems)) {
        continue;
      }
      if(Utils.isEmpty(enblementItems)){
        continue;
      }
      final SignalTerminationPointManager sMgr = PersistenceHelper.makeSignalTerminationPointManager();
      for (PipeConfigurationItem item : enblementItems) {
        List<PipeAssignmentToPipe> pipeAssignments = new ArrayList<PipeAssignmentToPipe>();
        Persistent ps = null;
        if (!Utils.isEmpty(item.getChildConfigItems())) {
          List<PipeConfigurationItem> items = item.getChildConfigItems();      
            for (PipeConfigurationItem pipeConfigItem : items) {
              ps = pipeConfigItem.getToEntity();
              if (ps instanceof PipeAssignmentToPipe) {
                PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                pipeAssignments.add(patp);
              }
            }
        } else {
          ps = item.getToEntity();
            if (ps instanceof PipeAssignmentToPipe) {
              PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
              pipeAssignments.add(patp);
            }
         }
        if (!Utils.isEmpty(pipeAssignments)){
          for(PipeAssignmentToPipe patp: pipeAssignments){
            final AssignmentState state = patp.getAdminState();
            if (state == AssignmentState.PENDING_UNASSIGN ||
                state == AssignmentState.PENDING_ASSIGN) {
              final Pipe pipe = patp.getResource();             
              Object o = sMgr.getSignalTerminationPoint(pipe);
              if(o instanceof ConnectionTerminationPoint){
                ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) o;
                if (ctp != null) {
                  if (state == AssignmentState.PENDING_UNASSIGN) {
                    sMgr.updateMappingMode(ctp, false);
                  } else {
                    sMgr.updateMappingMode(ctp, true);
                  }
                }
              }  
            }
          }
        }
      }
    }
  }
  
  /**
   * Deletes or re-creates the capacity consumption records for the respective pipes for the given pipe configuration
   * version and updates the mapping modes of their termination points
   * 
   * @param pcv
   * @throws Exception
   */
  private void cancelEnablement(final PipeConfigurationVersion pcv) throws Exception {
    // Consumptions are deleted or recreated before the mapping modes are reset.
    this.switchBI(pcv);
    this.deleteAllCapacityConsumptions(pcv);
    this.updateMappingModeOnCancelPCV(pcv);
  }
  
  private void deleteAllCapacityConsumptions(final PipeConfigurationVersion pcv) throws ValidationException {
    final List<PipeConfigurationItem> allTransportItems = PipeHelper.getAllTransportItems(pcv);
    for (final PipeConfigurationItem transportItem : allTransportItems) {
      final List<PipeConfigurationItem> enblementItems = transportItem.getChildConfigItems();
      if (Utils.isEmpty(enblementItems)) {
        continue;
      }

      for (final PipeConfigurationItem item : enblementItems) {    
        deleteOrReCreateCapacityConsumptionByItem(item, pcv.getPipe());
      }
    }
  }
  /**
   * Deletes the capacity consumption of a pending assigned pipe. For a pending unassigned pipe that is not consumed in
   * another path, re-creates the capacity consumption. Child items are handled recursively.
   */
  private void deleteOrReCreateCapacityConsumptionByItem(final PipeConfigurationItem item, Pipe rider) throws ValidationException
  {
    // Handles the item, then its children recursively. A pending assign loses its consumption. A
    // pending unassign gets its consumption back, and its mapping mode set with false, when its
    // parent provides capacity and no other path of the rider consumes it. Other states are not
    // touched.
    Persistent ps = item.getToEntity();
    if ((ps != null) &&  ps instanceof PipeAssignmentToPipe ) {
      PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
      if (patp.getAdminState() == AssignmentState.PENDING_ASSIGN) {
        this.deleteCapacityConsumption(patp);
      } else if(patp.getAdminState() == AssignmentState.PENDING_UNASSIGN){
        Pipe p = patp.getResource();
        Pipe parentPipe = p;
        if (p.getParentPipe() != null) {
          parentPipe = p.getParentPipe().getParentPipe();
        }
       
        // Only re-create the capacity consumption if the pipe provides capacity and is not consumed in another path
        Set<PipeCapacityProvided> provided = parentPipe.getCapacityProvided();     
        boolean pipeConsumedInOtherPath = PipeHelper.isPipeCosumedForTrail(p, rider, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (!Utils.isEmpty(provided) && !pipeConsumedInOtherPath ) {
          SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
          ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(p);
          if (ctp != null) {
            signalMgr.updateMappingMode(ctp, false);
          }
          PipeHelper.createCapacityConsumption(parentPipe, rider, patp, null);
        }
      }
    }
    
    if (!Utils.isEmpty(item.getChildConfigItems())) {
      
      for (PipeConfigurationItem child : item.getChildConfigItems()) {
        deleteOrReCreateCapacityConsumptionByItem(child, rider);       
      }
    }
  }
  /**
   * Both links of the consumption are cleared and it is detached from the assignment. The flush
   * then runs before deletion, so nothing still points at it.
   */
  public void deleteCapacityConsumption(final PipeAssignmentToPipe patp)
    throws ValidationException {
    if (patp != null) {
      PipeCapacityConsumption con = patp.getCapacityConsumption();
      if (con != null) {
        con.setCapacityRequired(null);
        con.setCapacityProvided(null);
        patp.setCapacityConsumption((PipeCapacityConsumption) null);
        flushTransaction();
        PipeHelper.deletePipeCapacityConsumption(con);
      }
    }
  }

  @Override
  protected InventoryConfigurationItem cloneConfigItem(final InventoryConfigurationItem oldItem,
                                                       final InventoryConfigurationVersion parentConfiguration)
    throws ValidationException, CloneNotSupportedException {
    // Clones through the base class, then copies the item's denormalized weak references onto the
    // new item through ConnectivityManagerImpl.
    InventoryConfigurationItem newItem = super.cloneConfigItem(oldItem, parentConfiguration);
    PipeConfigurationItem newPCI = (PipeConfigurationItem) newItem;
    ConnectivityManagerImpl.copyDeNormalizedWeakReferences((PipeConfigurationItem) oldItem, newPCI);
    return newPCI;
  }

  /**
   * For connectivity configuration versions, removes APPROVE and ISSUE from the actions passed in and disables the
   * remaining actions once the version is completed or cancelled
   *
   * @param entity - LifeCycleManaged entity
   * @param actions - a collection of actions
   */
  @Override
  protected Collection<Object> pruneActions(final LifeCycleManaged entity, Collection<Object> actions) {
    // For versions of Connectivity entities, APPROVE and ISSUE are removed from the caller's
    // collection and the base class prunes the rest. Every remaining action is kept but disabled
    // once the version is COMPLETED or CANCELLED, and enabled otherwise. A null collection gives
    // an empty list. Other entities go straight to the base class.
    Collection<Object> actionsList = null;


    if ((entity instanceof PipeConfigurationVersion) &&
        (((PipeConfigurationVersion)entity).getConfigurable() != null)   && 
         (((PipeConfigurationVersion)entity).getConfigurable() instanceof Connectivity)) {

      PipeConfigurationVersion pcv = (PipeConfigurationVersion)entity;
      if (actions == null) {
        return new ArrayList<Object>();
      }

      actions.remove(ConfigAction.APPROVE);
      actions.remove(ConfigAction.ISSUE);

      actionsList = new ArrayList(actions.size());

      // let the base class prune the remaining actions
      actions = super.pruneActions(entity, actions);

      Iterator it = actions.iterator();
      while (it.hasNext()) {
        Action actionObj = (Action) it.next();
        if (!pcv.getConfigState().equals(ConfigurationStatus.COMPLETED) && !pcv.getConfigState().equals(ConfigurationStatus.CANCELLED)) {
          actionObj.setDisabled(false);
          actionsList.add(actionObj);  
        }
        else  {
          actionObj.setDisabled(true);          
          actionsList.add(actionObj);          
        }
      }

      return actionsList;

    }

    return super.pruneActions(entity, actions);
  }
  
  /**
   * Deletes a PipeConfigurationVersion in InProgress state, together with its termination items and connectivity
   * path items, which are found by the names of the items below the top item.
   * 
   * @param pcv
   * @throws ValidationException
   */
  @Override
  public void deletePipeConfigurationVersion(PipeConfigurationVersion pcv) throws ValidationException {
    // Only an IN_PROGRESS version is deleted; any other state returns silently. Groups are sorted
    // by name: any name starting with "Transport" is a path, and the two termination names mark
    // termination groups. Termination assignments are undone first, then the paths. Finally the
    // version is deleted and the context returned to the one captured on entry.
    if (this.debugEnabled) {
      log.debug("", "In deletePipeConfigurationVersion()");
    }
    BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
    String transport = "Transport";
    String originating = "Termination(Originating)";
    String terminating = "Termination(Terminating)";

    // Connect if needed
    if (pcv.isDetached()) {
      pcv = this.connect(pcv);
    }

    // Check if version is IN_PROGRESS
    if (pcv.getConfigState() != ConfigurationStatus.IN_PROGRESS) {
      return;
    }

    // Switch context
    ConnectivityUtils.switchContext(pcv);

    List<PipeConfigurationItem> connectivityPaths = new ArrayList<PipeConfigurationItem>();
    PipeConfigurationItem topItem = pcv.getConfigItems().get(0); // Assuming 1 top item
    List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
    List<PipeConfigurationItem> terminationItems = new ArrayList<PipeConfigurationItem>();
    if (!Utils.isEmpty(groupItems)) {
      for (PipeConfigurationItem item : groupItems) {
        if (item.getName().startsWith(transport)) {
          connectivityPaths.add(item);
        } else if (item.getName().equals(originating)) {
          terminationItems.add(item);
        } else if (item.getName().equals(terminating)) {
          terminationItems.add(item);
        }
      }
    }

    // Termination groups go before the paths, and both before the version they belong to.
    if (!Utils.isEmpty(terminationItems)) {
      deleteTerminationItems(pcv, terminationItems);
    }

    if (!Utils.isEmpty(connectivityPaths)) {
      deleteConnectivityPaths(pcv, connectivityPaths);
    }

    // Now delete PCV
    deleteEntity(pcv);
    flushTransaction();

    // Now switch context to the user's context
    ConnectivityUtils.switchContext(context);
    if (this.debugEnabled) {
      log.debug("", "Completed deletePipeConfigurationVersion()");
    }
  }

    /**
     * Undoes the termination groups' assignments by state. Pending assigns are unlinked and
     * deleted; the resource's current assignment is kept only for virtual device interface
     * terminations. Pending unassigns lose their version object and are transitioned with
     * REASSIGN. Assigned ones lose their version object. For multiplexed trails, matching channel
     * terminations are handled as well.
     */
    private void deleteTerminationItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> terminationItems)
            throws ValidationException {
        Pipe trail = pcv.getPipe();
        if (debugEnabled) {
            log.debug("", "Deleting design version of: " + trail.getDisplayInfo());
        }
        List<MultiplexedChannel> allMultiplexedChannels = null;
        if (trail instanceof MultiplexedConnectivity) {
            MultiplexedConnectivityManager connManager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
            allMultiplexedChannels = connManager.getMultiplexedChannels((MultiplexedConnectivity) trail);
        }
        List<Assignment> assignedAssignments = new ArrayList<Assignment>();
        List<Assignment> pendingAssignments = new ArrayList<Assignment>();
        List<Assignment> pendingUnAssignments = new ArrayList<Assignment>();
        for (PipeConfigurationItem terminationItem : terminationItems) {
            boolean isOriginating = false;
            if (terminationItem.getName().equals("Termination(Originating)")) {
                isOriginating = true;
            }
            List<PipeConfigurationItem> childItems = terminationItem.getChildConfigItems();
            if (!Utils.isEmpty(childItems)) {
                for (PipeConfigurationItem childTerminationItem : childItems) {
                    Persistent master = childTerminationItem.getToEntity();
                    Assignment assignment = (Assignment) master;
                    assignment = connect(assignment);
                    // Every termination item must reference an Assignment. States other than the
                    // three handled are ignored.
                    switch (assignment.getAdminState()) {
                    case ASSIGNED:
                        assignedAssignments.add(assignment);
                        break;
                    case PENDING_ASSIGN:
                        childTerminationItem.setToEntity(null);
                        pendingAssignments.add(assignment);
                        deleteChannelTermination(pcv, allMultiplexedChannels, isOriginating, AssignmentState.PENDING_ASSIGN);
                        break;
                    case PENDING_UNASSIGN:
                        childTerminationItem.setToEntity(null);
                        pendingUnAssignments.add(assignment);
                        deleteChannelTermination(pcv, allMultiplexedChannels, isOriginating, AssignmentState.PENDING_UNASSIGN);
                        break;
                    }
                }
            }
        }
        if (!Utils.isEmpty(pendingAssignments)) {
            for (Assignment pendingAssignment : pendingAssignments) {
                // A virtual device interface termination keeps its resource's current assignment;
                // every other pending assignment clears it.
                if (!(pendingAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint)
                        || !((DeviceInterfaceAssignmentToPipeTerminationPoint) pendingAssignment).getIsVirtualTermination()) {
                    pendingAssignment.getResource().setCurrentAssignment(null);
                }
                pendingAssignment.setResource(null);
                pendingAssignment.setConsumer(null);
            }
            deleteEntity(pendingAssignments);
        }
        flushTransaction();
        // Version objects are read with the version as context and deleted, then the masters are
        // transitioned with the context set to null.
        if (!Utils.isEmpty(pendingUnAssignments)) {
            // switch context to the configuration version
            // as we need it for versioning of pending unassigns
            ConnectivityUtils.switchContext(pcv);
            List<Assignment> versionedAssignments = new ArrayList<Assignment>();
            for (Assignment master : pendingUnAssignments) {
                Assignment version = (Assignment) ((Versioned) master).getNonTransientVersionObject();
                versionedAssignments.add(version);
            }
            deleteEntity(versionedAssignments);
            ConnectivityUtils.switchContext(null);
            flushTransaction();
            // process assignment.
            for (Assignment master : pendingUnAssignments) {
                super.transition(master, AssignmentAction.REASSIGN);
            }
            flushTransaction();
        }
        // Assigned terminations keep their master; only the version's object is deleted.
        if (!Utils.isEmpty(assignedAssignments)) {
            // switch context to the configuration version
            // as we need it for versioning of assigned assignments
            ConnectivityUtils.switchContext(pcv);
            List<Assignment> versionedAssignments = new ArrayList<Assignment>();
            for (Assignment master : assignedAssignments) {
                Assignment version = (Assignment) ((Versioned) master).getNonTransientVersionObject();
                versionedAssignments.add(version);
            }
            if (!Utils.isEmpty(versionedAssignments)) {
                deleteEntity(versionedAssignments);
            }
            ConnectivityUtils.switchContext(null);
            flushTransaction();
        }
        // Leaves the version as context, which deletePipeConfigurationVersion expects for the path
        // deletion that follows.
        ConnectivityUtils.switchContext(pcv);
    }

    /**
     * For each channel configured for use, assignments in the given state are undone on its A end
     * (the first TP relation) or its Z end (the second). Pending assigns are deleted after their
     * resource's current assignment changes; pending unassigns return to ASSIGNED. Runs in the
     * secondary business interaction and switches back to the version.
     */
    private void deleteChannelTermination(PipeConfigurationVersion pcv, List<MultiplexedChannel> multiplexedChannels,
            boolean isOriginating, AssignmentState assignmentState) throws ValidationException {
        if (Utils.isEmpty(multiplexedChannels)) {
            return;
        }
        flushTransaction();
        // switch context to secondary business interaction
        // as we need it for versioning of pending unassigns
        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
        List<Assignment> toBeDeletedAssignments = new ArrayList<Assignment>();
        for (MultiplexedChannel multiplexedChannel : multiplexedChannels) {
            MultiplexedConnectivity connectivity = (MultiplexedConnectivity) multiplexedChannel;
            if (connectivity.getIsConfiguredForUse()) {
                List<Assignment> channelTerminations = null;
                if (isOriginating) {
                    PipeTerminationPoint aEndPoint = ((Pipe) multiplexedChannel)
                            .getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                    channelTerminations = ConnectivityUtils.getEndPointAssignments(aEndPoint, assignmentState);
                } else {
                    PipeTerminationPoint zEndPoint = ((Pipe) multiplexedChannel)
                            .getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                    channelTerminations = ConnectivityUtils.getEndPointAssignments(zEndPoint, assignmentState);
                }

                if (!Utils.isEmpty(channelTerminations)) {
                    for (Assignment channelTermination : channelTerminations) {
                        if (channelTermination.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                            changeCurrentAssignmentOnConsumableResource(channelTermination, AssignmentAction.DESIGN);
                            toBeDeletedAssignments.add(channelTermination);
                        } else if (channelTermination.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                            channelTermination.setAdminState(AssignmentState.ASSIGNED);
                        }
                    }
                }
            }
        }
        if (!Utils.isEmpty(toBeDeletedAssignments)) {
            deleteEntity(toBeDeletedAssignments);
        }
        flushTransaction();
        ConnectivityUtils.switchContext(pcv);
    }

    /**
     * Delete the connectivity paths
     */
    private void deleteConnectivityPaths(PipeConfigurationVersion pcv, List<PipeConfigurationItem> connectivityPaths)
            throws ValidationException {
        // Undoes each path's assignments in six groups: gap or inter connection versus facility or
        // channel, each split into PENDING_ASSIGN, PENDING_UNASSIGN and ASSIGNED. Items whose
        // assignment is pending assign lose their target first. For Connectivity trails, the
        // version details are first written back to the connectivity.
        Pipe trail = pcv.getPipe();
        ConnectivityManagerImpl connManager = (ConnectivityManagerImpl) PersistenceHelper.makeConnectivityManager();
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        if (trail instanceof Connectivity) {
            // switch context to secondary business interaction
            ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
            DesignVersionHelper helper = new DesignVersionHelper();
            helper.updateVersionDetailsBackToConnectivity(pcv, (Connectivity) trail);
            flushTransaction();
            ConnectivityUtils.switchContext(pcv);
        }
        for (PipeConfigurationItem connectivityPath : connectivityPaths) {
            List<PipeAssignmentToPipe> pendingAssign_gapOrInterConnection = new ArrayList<>();
            List<PipeAssignmentToPipe> pendingUnassign_gapOrInterConnection = new ArrayList<>();
            List<PipeAssignmentToPipe> assigned_gapOrInterConnection = new ArrayList<>();
            List<PipeAssignmentToPipe> pendingAssign_facilityOrChannel = new ArrayList<>();
            List<PipeAssignmentToPipe> pendingUnassign_facilityOrChannel = new ArrayList<>();
            List<PipeAssignmentToPipe> assigned_facilityOrChannel = new ArrayList<>();
            List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
            for (PipeConfigurationItem segment : pathSegments) {
                Persistent object = segment.getToEntity();
                // object is null, the gap or interconnection items could be set
                // to entity null if it is pending assigned
                if (object == null) {
                    List<PipeConfigurationItem> gapOrInterConnectionItems = segment.getChildConfigItems();
                    if (!Utils.isEmpty(gapOrInterConnectionItems)) {
                        for (PipeConfigurationItem gapOrInterConnectionItem : gapOrInterConnectionItems) {
                            // Children of an item with no target must all hold
                            // PipeAssignmentToPipe assignments. States other than the three
                            // handled are ignored.
                            PipeAssignmentToPipe pap = (PipeAssignmentToPipe) gapOrInterConnectionItem.getToEntity();
                            if (pap.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                pendingAssign_gapOrInterConnection.add(pap);
                                gapOrInterConnectionItem.setToEntity(null);
                            } else if (pap.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                                pendingUnassign_gapOrInterConnection.add(pap);
                            } else if (pap.getAdminState() == AssignmentState.ASSIGNED) {
                                assigned_gapOrInterConnection.add(pap);
                            }
                        }
                    }

                    continue;
                }
                if (object instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) object;

                    // The resource's type decides whether an assignment goes to the gap lists or
                    // the facility lists.
                    if (ConnectivityUtils.isGapOrInterConnection(assignment.getResource())) {
                        if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                            pendingAssign_gapOrInterConnection.add(assignment);
                            segment.setToEntity(null);
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            pendingUnassign_gapOrInterConnection.add(assignment);
                        } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                            assigned_gapOrInterConnection.add(assignment);
                        }

                    } else {
                        if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                            pendingAssign_facilityOrChannel.add(assignment);
                            segment.setToEntity(null);
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            pendingUnassign_facilityOrChannel.add(assignment);
                        } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                            assigned_facilityOrChannel.add(assignment);
                        }

                    }
                    continue;
                }
                if (object instanceof Pipe) {
                    List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                    for (PipeConfigurationItem childItem : childItems) {
                        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) childItem.getToEntity();
                        if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                            pendingAssign_facilityOrChannel.add(assignment);
                            childItem.setToEntity(null);
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            pendingUnassign_facilityOrChannel.add(assignment);
                        } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                            assigned_facilityOrChannel.add(assignment);
                        }
                    }

                }
            }
            // finish pending assignments of gap or interconnection.
            if (!Utils.isEmpty(pendingAssign_gapOrInterConnection)) {
                // Each gap or inter connection is deleted only when ConnectivityUtils allows it
                // for the trail, and only after its assignment is deleted. ConnectivityGaps go
                // through the connectivity manager; other types are deleted in the secondary
                // business interaction.
                boolean canDeleteGapOrInterConnection = false;
                List<Pipe> finalDeleteList = new ArrayList<>();
                for (PipeAssignmentToPipe pap : pendingAssign_gapOrInterConnection) {
                    Pipe gapOrInterConnection = pap.getResource();
                    canDeleteGapOrInterConnection = ConnectivityUtils.canDeleteGapOrInterConnection(trail,
                            gapOrInterConnection);
                    if (canDeleteGapOrInterConnection) {
                        finalDeleteList.add(gapOrInterConnection);
                    }
                }
                ConnectivityUtils.switchContext(pcv);
                deleteEntity(pendingAssign_gapOrInterConnection);
                flushTransaction();
                if (!Utils.isEmpty(finalDeleteList)) {

                    for (Pipe toBeDeleteConnectivity : finalDeleteList) {
                        if (toBeDeleteConnectivity instanceof ConnectivityGap) {
                            connManager.deleteConnectivityGap(trail, (ConnectivityGap) toBeDeleteConnectivity);
                        } else {
                            ConnectivityUtils
                                    .switchContext((BusinessInteraction) UserEnvironmentFactory
                                            .getSecondaryBusinessInteraction());
                            deleteEntity(toBeDeleteConnectivity);
                            ConnectivityUtils.switchContext(pcv);

                        }
                    }

                }
                flushTransaction();
            }
            // finish pending unassignments of gap or interconnection.
            if (!Utils.isEmpty(pendingUnassign_gapOrInterConnection)) {
                // switch context to versionned entities as we need
                // it for versioning of pending unassigns
                ConnectivityUtils.switchContext(pcv);
                // Pending unassigned gaps: the current version objects of the assignments and of
                // the gaps are deleted, together with each gap's business interaction item. Only
                // then are the masters transitioned with REASSIGN.
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                List<Pipe> versionedGaps = new ArrayList<>();
                for (PipeAssignmentToPipe master : pendingUnassign_gapOrInterConnection) {
                    PipeAssignmentToPipe version = (PipeAssignmentToPipe) ((Versioned) master)
                            .getCurrentVersionObject();
                    versionedAssignments.add(version);
                    Pipe gapOrInterConnection = master.getResource();
                    Pipe versionedGap = (Pipe) ((Versioned) gapOrInterConnection).getCurrentVersionObject();
                    if (versionedGap != null) {
                        versionedGaps.add(versionedGap);
                        deleteGapBIItem(versionedGap, pcv);
                    }
                }
                deleteEntity(versionedAssignments);
                if (!Utils.isEmpty(versionedGaps)) {
                    deleteEntity(versionedGaps);

                }
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                for (Assignment master : pendingUnassign_gapOrInterConnection) {
                    super.transition(master, AssignmentAction.REASSIGN);
                }
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);
            }
            // finish assigned assignments of gap or interconnection.
            if (!Utils.isEmpty(assigned_gapOrInterConnection)) {
                // switch context to versionned entities as we need
                // it for versioning of assigned assignments
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                for (Assignment master : assigned_gapOrInterConnection) {
                    Assignment version = (Assignment) ((Versioned) master).getCurrentVersionObject();
                    versionedAssignments.add(version);
                }
                if (!Utils.isEmpty(versionedAssignments)) {
                    deleteEntity(versionedAssignments);
                }
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);
            }
            // finish pending assignments of channel or facility.
            if (!Utils.isEmpty(pendingAssign_facilityOrChannel)) {

                // Pending assigned facilities or channels: the resource's current assignment is
                // cleared, the mapping mode set with true and any consumption deleted. Then the
                // assignments are deleted.
                for (PipeAssignmentToPipe pap : pendingAssign_facilityOrChannel) {
                    Pipe channelOrFacility = pap.getResource();
                    channelOrFacility.setCurrentAssignment((PipeAssignment) null);
                    ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr
                            .getSignalTerminationPoint(channelOrFacility);
                    if (ctp != null) {
                        signalMgr.updateMappingMode(ctp, true);
                    }
                    if (pap.getCapacityConsumption() != null) {
                        connManager.deleteCapacityConsumption(pap);
                    }
                }
                deleteEntity(pendingAssign_facilityOrChannel);
                flushTransaction();
            }
            // finish pending unassignments of channel or facility.
            if (!Utils.isEmpty(pendingUnassign_facilityOrChannel)) {
                // switch context to versionned entities as we need it for
                // versioning of pending unassigns
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                for (Assignment master : pendingUnassign_facilityOrChannel) {
                    Assignment version = (Assignment) ((Versioned) master).getCurrentVersionObject();
                    versionedAssignments.add(version);
                }

                deleteEntity(versionedAssignments);
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                // process assignment.
                for (Assignment master : pendingUnassign_facilityOrChannel) {
                    super.transition(master, AssignmentAction.REASSIGN);
                }
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);
                // Mapping modes and consumptions are restored only for trails that are not
                // Connectivity.
                if (!(trail instanceof Connectivity)) {
                    for (PipeAssignmentToPipe master : pendingUnassign_facilityOrChannel) {
                        Pipe channelOrFacility = master.getResource();
                        ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr
                                .getSignalTerminationPoint(channelOrFacility);
                        if (ctp != null) {
                            signalMgr.updateMappingMode(ctp, false);
                        }
                        // A consumption is recreated when one active consumer remains, or when
                        // none of the PipeAssignmentToPipe consumers holds one. Example: three
                        // consumers without a consumption lead to one being created, and so does
                        // an empty consumer list.
                        if (master.getCapacityConsumption() == null) {
                            List<PipeConsumer> consumers = PipeHelper.getActiveConsumers(channelOrFacility, trail);
                            boolean createConsumption = false;
                            if (consumers.size() == 1) {
                                createConsumption = true;
                            } else {
                                boolean hasCapacityConsumption = false;
                                for (PipeConsumer consumer : consumers) {
                                    if (consumer instanceof PipeAssignmentToPipe) {
                                        PipeAssignmentToPipe otherAssignment = (PipeAssignmentToPipe) consumer;
                                        if (otherAssignment.getCapacityConsumption() != null) {
                                            hasCapacityConsumption = true;
                                        }
                                    }
                                }
                                if (!hasCapacityConsumption) {
                                    createConsumption = true;
                                }
                            }
                            // the consumption is created on the resource's
                            // parent pipe when it has one, else on the resource.
                            if (createConsumption) {
                                Pipe parentPipe = channelOrFacility;
                                if (pipeManager.getParentPipe(channelOrFacility) != null) {
                                    parentPipe = pipeManager.getParentPipe(channelOrFacility);
                                }
                                PipeHelper.createCapacityConsumption(parentPipe, trail, master, null);
                            }
                        }
                    }
                }
            }
            // finish assigned assignments of channel or facility.
            if (!Utils.isEmpty(assigned_facilityOrChannel)) {
                // Assigned facilities and channels keep their master; only the current version
                // objects are deleted.
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                for (Assignment master : assigned_facilityOrChannel) {
                    Assignment version = (Assignment) ((Versioned) master).getCurrentVersionObject();
                    versionedAssignments.add(version);
                }
                if (!Utils.isEmpty(versionedAssignments)) {
                    deleteEntity(versionedAssignments);
                }
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);

            }
        }
    }

    /**
     * Deletes the version's business interaction item for the gap through native SQL. The
     * version's entity id is part of the statement text, and the pipe id is bound as parameter 1.
     * Failures are logged, not thrown.
     */
    private void deleteGapBIItem(Pipe pipe, PipeConfigurationVersion pcv) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            String sql = "delete from BusinessInteractionItem where businessInteraction=" + pcv.getEntityId() + " and "
                    + "participatingEntityId=?";
            finder.addParameter(Integer.valueOf(1), pipe.getId());
            finder.executeUpdateNativeSQL(sql);
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * After the base cancellation succeeds, assignments that are pending unassign and whose
     * consumer is this pipe are cancelled too. Each changes its resource's current assignment
     * first.
     */
    @Override
    protected boolean cancelAssignments(InventoryConfigurationVersion configuration) throws Exception {
        boolean currentAssignmentCancelled = super.cancelAssignments(configuration);
        boolean previousAssignmentsCancelled = true;
        if (currentAssignmentCancelled && configuration instanceof PipeConfigurationVersion) {
            Pipe pipe = ((PipeConfigurationVersion) configuration).getPipe();
            Collection<Assignment> pendingUnassignments = getPendingUnassignAssignmentsForPipe(pipe);
            if (!Utils.isEmpty(pendingUnassignments)) {
                for (Assignment assignment : pendingUnassignments) {
                    if (AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())) {
                        changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.CANCEL);
                        // &= keeps the result false once any transition fails.
                        previousAssignmentsCancelled &= super.transition(assignment, AssignmentAction.CANCEL);
                    }
                }
            }
        }

        // The method returns true only when the base cancellation succeeded and every
        // transition above (if one ran) also succeeded.
        return currentAssignmentCancelled && previousAssignmentsCancelled;
    }

	/**
	 * Finds the assignments of the given pipe that are pending unassign.
	 */
	private Collection<Assignment> getPendingUnassignAssignmentsForPipe(Pipe pipe) throws ValidationException
	{
		// Searches by consumer, not resource: Pipe resources assigned to this pipe whose
		// assignment is pending unassign.
		AssignmentManager assignmentMgr = PersistenceHelper.makeAssignmentManager();
		AssignmentSearchCrteria assignmentSearchCrteria = assignmentMgr.makeAssignmentSearchCrteria();
		assignmentSearchCrteria.setResourceClass(Pipe.class);
		assignmentSearchCrteria.setConsumer(pipe);
		List<AssignmentState> assignmentStates = new ArrayList<>();
		assignmentStates.add(AssignmentState.PENDING_UNASSIGN);
		assignmentSearchCrteria.setAssignmentStates(assignmentStates);
		return assignmentMgr.findAssignment(assignmentSearchCrteria);
	}

	/**
	 * @param manager
	 * @param configVersion
	 * @param trail
	 * @param pathResultSet
	 * @param transportGroupItem
	 * @param joinPoint
	 * @return
	 * @throws ValidationException
	 */
	private static final PipeConfigurationVersion addTrailPipeSegmentsBody(PipeConfigurationManagerImpl manager,
			PipeConfigurationVersion configVersion, Pipe trail, PathResultSet pathResultSet, PipeConfigurationItem transportGroupItem,
			JoinPoint joinPoint) throws ValidationException {
		// Turns a topology path into pipes and adds them through addTransportItems. A missing
		// group is created when the trail has fewer groups than getMaxTrailPaths. Only pipe, TDM
		// facility and packet connectivity segments are used. For a cable segment, up to
		// requiredCount available child pipes running between the segment's two nodes, in either
		// direction, replace the cable. When none qualifies, the cable itself is used.
		if (manager.debugEnabled) {
			log.debug("", new Object[] { "Executing addTrailPipeSegments(pcv, trail, pathResultSet, transportItem)" });
		}
		try
		{
			if (configVersion != null && trail != null && pathResultSet != null)
			{
				configVersion = manager.connect(configVersion);

				manager.switchBI(configVersion);

				manager.validateConfigStatus(configVersion);

				trail = manager.connect(trail);

				if (transportGroupItem != null) {
					transportGroupItem = manager.connect(transportGroupItem);
				}

				manager.validateTransportItem(configVersion, transportGroupItem);

				if (transportGroupItem == null)
				{
					// get all transport items
					// validate max path count on trail
					List allTPItems = PipeHelper.getAllTransportItems(configVersion);
					int noOfPaths = allTPItems.size();
					// Example: a maximum of 2 with two groups present reports pipeConfig.maxPaths;
					// with one group present, a new group is created.
					if ((trail.getMaxTrailPaths() <= noOfPaths))
					{
						// Maximum trail path limit reached for pipe configuration version: {0}
						log.validationException("pipeConfig.maxPaths", new IllegalArgumentException(), new Object[] { configVersion.getOid() });
					}else {
						transportGroupItem = PipeHelper.createTransportItem(configVersion);
					}
				}

				ArrayList segments = pathResultSet.getPathSegments();

				List pipeList = new ArrayList();
				Pipe segmentPipe = null;
				int segmentIndex = 0;

				int requiredCount = 1;
				PipeManager pipeMgr = null;

				// requiredCount defaults to 1 and becomes the bit rate quantity when the path
				// carries one. A path needing 2 therefore takes two pairs of each cable.
				if (pathResultSet.getBitRateQuantity() != null) {
					requiredCount = pathResultSet.getBitRateQuantity().intValue();
				}

				BusinessObjectType edgeValue;
				for (PathSegment segment : (ArrayList<PathSegment>) segments)
				{
					edgeValue = segment.getSegmentTypeId();
					segmentIndex++;

					if (edgeValue.equals(BusinessObjectType.PipeDao) ||
					  edgeValue.equals(BusinessObjectType.TDMFacilityDao) ||
					  edgeValue.equals(BusinessObjectType.PacketConnectivityDao))
					{
						segmentPipe = (Pipe)segment.getSegment();

						segmentPipe = manager.connect(segmentPipe);
						boolean cablePairFound = false;
						if (PipeHelper.isCable(segmentPipe)) {
							int foundCount = 0;
							RootEntity segmentFromNode = (RootEntity)segment.getFromNode();
							RootEntity segmentToNode = (RootEntity)segment.getToNode();
							pipeMgr = PersistenceHelper.makePipeManager();
							for (Pipe childPipe : pipeMgr.getProvideChildPipes(segmentPipe)) {
								RootEntity fromNode = null;
								RootEntity toNode = null;
								// The first TP relation gives fromNode, and any later one
								// overwrites toNode.
								for (PipePipeTPRel node : childPipe.getPipeTerminationPoints() ) {
									if (fromNode == null) {
										fromNode = pipeMgr.getPipeTerminatedToNode(trail, segmentPipe, node.getPipeTerminationPoint());
									}else {
										toNode = pipeMgr.getPipeTerminatedToNode(trail, segmentPipe, node.getPipeTerminationPoint());
									}
								}

								// the child pipe must run between the segment's end nodes, in either direction
								if (fromNode != null && toNode != null
										&& (fromNode.getId().equals(segmentFromNode.getId()) && toNode.getId().equals(segmentToNode.getId())
										|| toNode.getId().equals(segmentFromNode.getId()) && fromNode.getId().equals(segmentToNode.getId()))
										// check if available
										&& PipeHelper.checkAvailability(childPipe)) {
									pipeList.add(childPipe);
									cablePairFound = true;
									foundCount++;
									// Example: with requiredCount 2 on a cable whose pairs 1 and 3
									// match and are available, pairs 1 and 3 are added and the
									// search stops.
									if (foundCount == requiredCount) {
										break;
									}
								}
							}
						}
						if (!cablePairFound) {
							pipeList.add(segmentPipe);
						}
					}
				}

				// The trail's capacity is checked against the path before anything is added.
				PipeHelper.validatePipeCapacity(trail, pathResultSet);

				// Goes through the advised public addTransportItems, so its extension rules run
				// too.
				configVersion = manager.addTransportItems(configVersion, trail, pipeList, null, null, transportGroupItem);
			} else {
				log.validationException("pipeConfig.addTrailPipeSegments.invalidParam", new IllegalArgumentException(), new Object[]{});
			}
		} finally
		{
			manager.flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
			RequestPolicyHelper.checkPolicy();
		}
		return configVersion;
	}

	/**
	 * Runs the before, instead and after extension point rule sets around addTrailPipeSegments.
	 */
	private static final Object addTrailPipeSegmentsAdvice(PipeConfigurationManagerImpl manager,
			PipeConfigurationVersion configVersion, Pipe trail, PathResultSet pathResultSet, PipeConfigurationItem transportGroupItem,
			JoinPoint joinPoint, SpecBasedArgumentExtension aspect, AroundClosure closure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
		// The mediator decides the flow. If it cannot be configured or is not valid, the body runs
		// directly. A BEFORE rule set runs, then the body; an INSTEAD rule set replaces the result
		// with the context's return value. An AFTER rule set first runs the body, only if neither
		// of the others ran, then stores the result and returns what the rule leaves. Example:
		// with only INSTEAD rules, the body never runs.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			// A failure to configure the mediator is logged as a warning and does not stop the
			// operation.
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = addTrailPipeSegmentsBody(manager, configVersion, trail, pathResultSet, transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = addTrailPipeSegmentsBody(manager, configVersion, trail, pathResultSet, transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// The join points here are built from method-execution static parts, so this branch
			// calls the body directly.
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = addTrailPipeSegmentsBody(manager, configVersion, trail, pathResultSet, transportGroupItem,
						joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		// With both BEFORE and INSTEAD rule sets, the body runs, but the INSTEAD return value
		// replaces its result.
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = addTrailPipeSegmentsBody(manager, configVersion, trail, pathResultSet, transportGroupItem,
						joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	/**
	 * The boolean gap result of the update is dropped; the version is reconnected and returned.
	 */
	private static final PipeConfigurationVersion updatePipeConfigurationBody(PipeConfigurationManagerImpl manager,
			PipeConfigurationVersion configVersion, Pipe trail, List pipes, List channelList, PipeTerminationPoint originatingTP,
			PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem, JoinPoint joinPoint) throws ValidationException {
		manager.updatePipeConfigurationVersion(configVersion, trail, pipes, channelList, originatingTP, terminatingTP, transportItem);
		configVersion = manager.connect(configVersion);
		return configVersion;
	}

	/**
	 * Runs the before, instead and after extension point rule sets around updatePipeConfiguration.
	 */
	private static final Object updatePipeConfigurationAdvice(PipeConfigurationManagerImpl manager,
			PipeConfigurationVersion configVersion, Pipe trail, List pipes, List channelList, PipeTerminationPoint originatingTP,
			PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem, JoinPoint joinPoint,
			SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
		// Same decision flow as addTrailPipeSegmentsAdvice, with updatePipeConfigurationBody as
		// the body.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = updatePipeConfigurationBody(manager, configVersion, trail, pipes, channelList, originatingTP,
					terminatingTP, transportItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = updatePipeConfigurationBody(manager, configVersion, trail, pipes, channelList, originatingTP,
					terminatingTP, transportItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = updatePipeConfigurationBody(manager, configVersion, trail, pipes, channelList, originatingTP,
						terminatingTP, transportItem, joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = updatePipeConfigurationBody(manager, configVersion, trail, pipes, channelList, originatingTP,
						terminatingTP, transportItem, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	/**
	 * Core of addTransportItems. It validates the version, the group and the pipes, and creates a
	 * group when none is given and the path maximum allows. It then checks pipe specs, reads the
	 * trail's capacity requirement, lets SameChannelHandler choose channels per facility, adds the
	 * items and sorts the group.
	 */
	private static final PipeConfigurationVersion addTransportItemsBody(PipeConfigurationManagerImpl manager,
			PipeConfigurationVersion configVersion, Pipe trail, List pipeList, String reservedFor, String reservedForType,
			PipeConfigurationItem transportGroupItem, JoinPoint joinPoint) throws ValidationException
	{
		try {
			if (configVersion != null && trail != null && !Utils.isEmpty(pipeList))
			{
				manager.switchBI(configVersion);

				configVersion= manager.connect(configVersion);
				trail = manager.connect(trail);

				manager.validateConfigStatus(configVersion);

				if (transportGroupItem != null) {
					transportGroupItem = manager.connect(transportGroupItem);
				}

				// validate transport items
				manager.validateTransportItem(configVersion, transportGroupItem);
				// Connected before the duplicate check, which compares pipes by identity.
				pipeList = manager.connect(pipeList);

				// validate duplicates for this trail
				manager.validateDuplicates(pipeList, trail, configVersion, transportGroupItem);
				// Duplicates and consumption by other trails are checked before any group is
				// created.
				manager.validatePipeConsumers(pipeList, trail);

				if (transportGroupItem == null)
				{
					// get all transport items
					// validate max path count on trail
					List allTPItems = PipeHelper.getAllTransportItems(configVersion);
					int noOfPaths = allTPItems.size();
					if ((trail.getMaxTrailPaths() <= noOfPaths))
					{
						// Maximum trail path limit reached for pipe configuration version: {0}
						log.validationException("pipeConfig.maxPaths", new IllegalArgumentException(), new Object[] { configVersion.getOid() });
					}else {
						transportGroupItem = PipeHelper.createTransportItem(configVersion);
					}
				}
				PipeManager pipeMgr = PersistenceHelper.makePipeManager();

				PipeConfigurationItem topItem = configVersion.getConfigItems().get(0);
				topItem = manager.connect(topItem);

				// validate pipe specs
				manager.validatePipeSpecs(transportGroupItem, pipeList);

				// Defaults when the trail has no capacity requirement: one unit, amount 0, no unit
				// of measure.
				int requiredCount = 1;
				BigDecimal requiredUnitAmount = new BigDecimal(0);
				UnitOfMeasure uom = null;
				Set capReqs = new HashSet();

				// The requirement is read in the secondary business interaction, then the previous
				// one is restored. Only the first requirement in the set's iteration order is
				// used.
				BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
				BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
				biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);

				capReqs = trail.getCapacityRequired();

				if (capReqs != null && capReqs.size() > 0) {
					requiredCount =  ((PipeCapacityRequired)capReqs.iterator().next()).getCapacityQuantity();
					requiredUnitAmount = ((PipeCapacityRequired)capReqs.iterator().next()).getAmountRequired();
					uom  = ((PipeCapacityRequired)capReqs.iterator().next()).getUnitOfMeasure();
				}

				biMgr.switchContext(currentBI, null);

				Map facilityToChannelMap = null;
				if (facilityToChannelMap == null || facilityToChannelMap.keySet().isEmpty() ) {
					// SameChannelHandler maps each facility to the channels to assign.
					// addSegmentsToPath needs a non-empty entry for every pipe.
					facilityToChannelMap =  new SameChannelHandler().allocateSameChannelIfRequired(trail, pipeList, requiredUnitAmount, uom, requiredCount, transportGroupItem, configVersion);
				}

				//reserve channel and segments
				manager.addSegmentsToPath(transportGroupItem, pipeList, facilityToChannelMap, reservedFor, reservedForType);

				//sort the transport items
				manager.sortItems(transportGroupItem);
			} else {
				log.validationException("pipeConfig.addTransportItems.invalidParam", new IllegalArgumentException(), new Object[] { });
			}
			return configVersion;
		} finally {
			manager.flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Runs the before, instead and after extension point rule sets around addTransportItems.
	 */
	private static final Object addTransportItemsAdvice(PipeConfigurationManagerImpl manager,
			PipeConfigurationVersion configVersion, Pipe trail, List pipeList, String reservedFor, String reservedForType,
			PipeConfigurationItem transportGroupItem, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
			AroundClosure closure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
		// Same decision flow as the other advice methods, with addTransportItemsBody as the body.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = addTransportItemsBody(manager, configVersion, trail, pipeList, reservedFor, reservedForType,
					transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = addTransportItemsBody(manager, configVersion, trail, pipeList, reservedFor, reservedForType,
					transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = addTransportItemsBody(manager, configVersion, trail, pipeList, reservedFor, reservedForType,
						transportGroupItem, joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = addTransportItemsBody(manager, configVersion, trail, pipeList, reservedFor, reservedForType,
						transportGroupItem, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

    /**
     * Body of createConfigurationVersion for a pipe:
     * <ul>
     * <li>creates the new version through the superclass</li>
     * <li>switches bi/uni on the new version</li>
     * <li>deletes copied unassigned items and maps the termination points of the last completed version</li>
     * </ul>
     *
     * @param manager            the manager instance.
     * @param configurableEntity Pipe.
     * @param configuration      PipeConfigurationVersion
     * @param joinPoint          the join point.
     * @return PipeConfigurationVersion
     * @throws ValidationException see {@link ValidationException}.
     */
    private static final InventoryConfigurationVersion createConfigurationVersionBody(PipeConfigurationManagerImpl manager,
                                                                         Configurable configurableEntity,
                                                                         InventoryConfigurationVersion configuration, JoinPoint joinPoint) throws ValidationException {
        configurableEntity = manager.connect(configurableEntity);
		/*
		 * Log an error when the entity is at end of life.
		 */
		if (configurableEntity != null) {
			
			InventoryState inventoryState = ((Pipe) configurableEntity).getAdminState();
			// An END_OF_LIFE pipe is only logged as an error; the version is still created.
			if (inventoryState != null && inventoryState.equals(InventoryState.END_OF_LIFE)) {
				log.error("configuration.createError.EndOfLifeEntity",
						new Object[] { configurableEntity.getEntityClass().replace("DAO", "") });
			}
		}


        // Creation goes to the base class through superCreateConfigurationVersion, because a
        // static method cannot call super.
        PipeConfigurationVersion pcv = (PipeConfigurationVersion) manager.superCreateConfigurationVersion(configurableEntity, configuration);
       //set bi/uni
        manager.switchBI(pcv);
        //last completed version of the entity
        InventoryConfigurationVersion previousConfiguration = manager.getLastCompletedVersion(configurableEntity);
        PipeConfigurationVersion pcvNew = pcv;
        PipeConfigurationVersion pcvPrevious = (PipeConfigurationVersion) previousConfiguration;
        //remove unassigned items copied into the new version
        pcvNew = manager.deleteCopiedUnassignedConfigItems(pcvNew);

        // The end relations of the last completed version are recreated on the new version. Their
        // child TPs are collected and mapped with isFromCreate true, so relations are created on
        // both sides without any deletion.
        pcvPrevious = manager.connect(pcvPrevious);
        List otps = pcvPrevious.getOriginatingTPs();
        List ttps = pcvPrevious.getTerminatingTPs();
        List originatingTPs = new ArrayList<>();
        List terminatingTPs = new ArrayList<>();
        if (!Utils.isEmpty(otps)) {
            for (PipeTPPipeTPRel tpRel : (List<PipeTPPipeTPRel>) otps) {
                originatingTPs.add(tpRel.getChildPipeTerminationPoint());
            }
        }
        if (!Utils.isEmpty(ttps)) {
            for (PipeTPPipeTPRel tpRel : (List<PipeTPPipeTPRel>) ttps) {
                terminatingTPs.add(tpRel.getChildPipeTerminationPoint());
            }
        }
        pcvNew = manager.mapPipeTerminationPoints(pcvNew, (Pipe) configurableEntity, originatingTPs, terminatingTPs, null, true);
        return pcvNew;
    }
    


    private static final Object createConfigurationVersionAdvice(PipeConfigurationManagerImpl manager, Configurable configurableEntity, InventoryConfigurationVersion configuration,
                               JoinPoint joinPoint, SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {

      Object result = null;
      boolean needToProceed = true;
      ExtensionRuleMediator mediator = null;
      try  {
        // log init joinpoint
        LogUtil.logBefore(adviceJoinPoint, aspect);
        mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
      } catch (Exception ex) {
        SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
        result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
        LogUtil.logAfter(adviceJoinPoint);
        return result;
      }
      if(!mediator.isValid())  {
        result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
        LogUtil.logAfter(adviceJoinPoint);
        return result;
      }
      if (mediator.hasBeforeExtensionPointRuleSet()) {
        mediator.runRule(ExtensionPointRuleSetType.BEFORE);
        if ("method-execution".equals(adviceJoinPoint.getKind())){
          result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
        } else {
          result = mediator.getContext().doProceed();
        }
        needToProceed = false;
      }
      if (mediator.hasInsteadExtensionPointRuleSet())  {
        mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
        result = mediator.getContext().getReturnValue();
        needToProceed = false;
      }
      if (mediator.hasAfterExtensionPointRuleSet()) {
        if (needToProceed) {
          result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
        }
        mediator.getContext().setReturnValue(result);
        mediator.runRule(ExtensionPointRuleSetType.AFTER);
        result = mediator.getContext().getReturnValue();
      }
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    
    
    /**
     * Body of cancelConfigurationVersion for a pipe:
     * <ul>
     * <li>for a Connectivity, cancels the version and then the design version</li>
     * <li>otherwise cancels enablement when the version is not issued, cancels the version and
     * transitions the affected gaps and interconnections</li>
     * </ul>
     *
     * @param manager   the manager instance.
     * @param version   PipeConfigurationVersion
     * @param joinPoint the join point.
     * @return boolean
     * @throws ValidationException see {@link ValidationException}.
     */
    
    private static final boolean cancelConfigurationVersionBody(PipeConfigurationManagerImpl manager,
            InventoryConfigurationVersion version, JoinPoint joinPoint) throws ValidationException {
      // Connectivity versions cancel through the base class and, only when that succeeds, cancel
      // the design version. Other versions have their enablement cancelled unless they are ISSUED.
      // The base cancel then runs between collecting and transitioning the pending assigned gaps
      // and inter connections. Validation errors propagate; other exceptions are logged and give
      // false.
      boolean success = false;
      try {
          PipeConfigurationVersion pcv = (PipeConfigurationVersion)version;
          if (version.getConfigurable() instanceof Connectivity) {
            success = manager.superCancelConfigurationVersion(version);
              if (success) {
                  ConnectivityManager connMgr = PersistenceHelper.makeConnectivityManager();
                  success = connMgr.cancelDesignVersion((Connectivity) version.getConfigurable());
              }
          } else {
              if (!ConfigurationStatus.ISSUED.equals(pcv.getConfigState())) {
                  manager.cancelEnablement(pcv);
              }

              List gapsAndInterconnectsToBeTransitioned = DesignVersionHelper.getGapsAndInterConnectionsToBeTransitioned(pcv, AssignmentState.PENDING_ASSIGN);

              success = manager.superCancelConfigurationVersion(pcv);

              //transition Gaps and Interconnections after the cancel
              DesignVersionHelper.transitionGapsAndInterconnectsAfterCancel(gapsAndInterconnectsToBeTransitioned);
          }
      } catch (ValidationException ve) {
        throw ve;
      } catch (Exception e) {
          log.error("", e, new Object[0]);
      }
      return success;
  }

  /**
     * Runs cancelConfigurationVersion through the Dynamic Extension Point rules when they exist,
     * otherwise runs the body directly.
     *
     * @param manager       the manager instance.
     * @param configVersion PipeConfigurationVersion
     * @return Boolean result
     * @throws ValidationException see {@link ValidationException}.
     */
    private static final Object cancelConfigurationVersionAdvice(PipeConfigurationManagerImpl manager, InventoryConfigurationVersion configVersion, JoinPoint joinPoint,
                               SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {

      // Same decision flow. The boolean body result is boxed with Conversions.booleanObject so it
      // fits the Object result.
      Object result = null;
      boolean needToProceed = true;
      ExtensionRuleMediator mediator = null;
      try  {
        // log init joinpoint
        LogUtil.logBefore(adviceJoinPoint, aspect);
        mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
      } catch (Exception ex) {
        SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
        result = Conversions.booleanObject(cancelConfigurationVersionBody(manager, configVersion, joinPoint));
        LogUtil.logAfter(adviceJoinPoint);
        return result;
      }
      if(!mediator.isValid())  {
        result = Conversions.booleanObject(cancelConfigurationVersionBody(manager, configVersion, joinPoint));
        LogUtil.logAfter(adviceJoinPoint);
        return result;
      }
      if (mediator.hasBeforeExtensionPointRuleSet()) {
        mediator.runRule(ExtensionPointRuleSetType.BEFORE);
        if ("method-execution".equals(adviceJoinPoint.getKind())){
          result = Conversions.booleanObject(cancelConfigurationVersionBody(manager, configVersion, joinPoint));
        } else {
          result = mediator.getContext().doProceed();
        }
        needToProceed = false;
      }
      if (mediator.hasInsteadExtensionPointRuleSet())  {
        mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
        result = mediator.getContext().getReturnValue();
        needToProceed = false;
      }
      if (mediator.hasAfterExtensionPointRuleSet()) {
        if (needToProceed) {
          result = Conversions.booleanObject(cancelConfigurationVersionBody(manager, configVersion, joinPoint));
        }
        mediator.getContext().setReturnValue(result);
        mediator.runRule(ExtensionPointRuleSetType.AFTER);
        result = mediator.getContext().getReturnValue();
      }
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }

     /**
      * Builds the static join point descriptors the wrappers receive. It must run before any
      * advised method is entered, or the join point fields are still null.
      */
     private static void initJoinPoints() {
        // Each static part describes one method by a signature string; a descriptor must match the
        // advised method's name and parameters for its mediator lookup.
        Factory factory = new Factory("PipeConfigurationManagerImpl.java", PipeConfigurationManagerImpl.class);
        addTrailPipeSegmentsJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-addTrailPipeSegments-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.Pipe:oracle.communications.inventory.api.topology.PathResultSet:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:trail:pathResultSet:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationVersion-"), 289);
        updatePipeConfigurationJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-updatePipeConfiguration-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.Pipe:java.util.List:java.util.List:oracle.communications.inventory.api.entity.PipeTerminationPoint:oracle.communications.inventory.api.entity.PipeTerminationPoint:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:trail:pipes:channelList:originatingTP:terminatingTP:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationVersion-"), 614);
        addTransportItemsJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-addTransportItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.Pipe:java.util.List:java.lang.String:java.lang.String:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:trail:pipeList:reservedFor:reservedForType:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationVersion-"), 1336);
        deleteEnablementConfigItemsJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-deleteEnablementConfigItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:java.util.List:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:items:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 1435);
        reassignEnablementConfigItemsJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-reassignEnablementConfigItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.PipeConfigurationItem:java.util.List:-pcv:transportGroup:items:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationItem-"), 1945);
        unassignEnablementConfigItemsJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-unassignEnablementConfigItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.PipeConfigurationItem:java.util.List:-pcv:transportGroup:items:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationItem-"), 2032);
        createConfigurationVersionJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-createConfigurationVersion-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.Configurable:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-configurableEntity:configuration:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion-"), 4229);
        cancelConfigurationVersionJoinPoint =  factory.makeSJP("method-execution", factory.makeMethodSig("1-cancelConfigurationVersion-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-version:-oracle.communications.inventory.api.exception.ValidationException:-boolean-"), 4370);
    }

    /**
     * Static body methods cannot call super, so these two instance methods expose the base class
     * versions of createConfigurationVersion and cancelConfigurationVersion. Calling the
     * overridden public methods instead would run the advice again.
     */
    private InventoryConfigurationVersion superCreateConfigurationVersion(Configurable configurableEntity,
            InventoryConfigurationVersion configuration) throws ValidationException {
        return super.createConfigurationVersion(configurableEntity, configuration);
    }

    private boolean superCancelConfigurationVersion(InventoryConfigurationVersion version) throws ValidationException {
        return super.cancelConfigurationVersion(version);
    }

}
