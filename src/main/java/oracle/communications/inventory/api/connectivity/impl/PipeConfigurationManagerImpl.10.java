package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The class provides the implementation of the PipeConfigurationManager, and
 * the functionalities for designing pipe configuration itself. Pipe configuration
 * components such as pipe configuration version and pipe configuration item
 * can be created or updated through the services that it supports.
 * The class extends the base class BaseConfigurationManagerImpl
 * to share its functionalities with other configuration services managers.
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager
{
	private static final Log log;
	/**
	 * Read once when the instance is created, so a later change to the log level does not turn
	 * debug output on or off for this instance.
	 */
	private final boolean debugEnabled = PipeConfigurationManagerImpl.log.isDebugEnabled();

	/**
	 * Finds the assignments of the given pipe that are pending unassign.
	 */
	private Collection<Assignment> getPendingUnassignAssignmentsForPipe(Pipe pipe) throws ValidationException
	{
		AssignmentManager assignmentMgr = PersistenceHelper.makeAssignmentManager();
		AssignmentSearchCrteria assignmentSearchCrteria = assignmentMgr.makeAssignmentSearchCrteria();
		assignmentSearchCrteria.setResourceClass(Pipe.class);
		assignmentSearchCrteria.setConsumer(pipe);
		// Only pending-unassign assignments are returned; assignments of the pipe in any other
		// state are left out of the search.
		List<AssignmentState> assignmentStates = new ArrayList<>();
		assignmentStates.add(AssignmentState.PENDING_UNASSIGN);
		assignmentSearchCrteria.setAssignmentStates(assignmentStates);
		Collection<Assignment> pendingUnassignments = assignmentMgr.findAssignment(assignmentSearchCrteria);
		return pendingUnassignments;
	}

	/**
	 * @param self
	 * @param configVersion
	 * @param trail
	 * @param pathResultSet
	 * @param transportGroupItem
	 * @param joinPoint
	 * @return
	 * @throws ValidationException
	 */
	private static final PipeConfigurationVersion addTrailPipeSegments_aroundBody0(PipeConfigurationManagerImpl self,
			PipeConfigurationVersion configVersion, Pipe trail, PathResultSet pathResultSet, PipeConfigurationItem transportGroupItem,
			JoinPoint joinPoint) throws ValidationException {
		if (self.debugEnabled) {
			log.debug("", new Object[] { "Executing addTrailPipeSegments(pcv, trail, pathResultSet, transportItem)" });
		}
		try
		{
			// The version, trail and path result set are required; the transport group item may be
			// null, in which case a new one is created below.
			if (configVersion != null && trail != null && pathResultSet != null)
			{
				// The version is reattached first so that the business interaction switch and the
				// status check work on the attached instance.
				configVersion = (PipeConfigurationVersion) self.connect(configVersion);

				self.switchBI(configVersion);

				self.validateConfigStatus(configVersion);

				trail = (Pipe) self.connect(trail);

				if (transportGroupItem != null) {
					transportGroupItem = (PipeConfigurationItem) self.connect(transportGroupItem);
				}

				self.validateTransportItem(configVersion, transportGroupItem);

				// With no transport group item given, this call starts a new trail path, so the
				// trail's path limit is checked before one is created.
				if (transportGroupItem == null)
				{
					// get all transport items
					// validate max path count on trail
					List allTPItems = PipeHelper.getAllTransportItems(configVersion);
					int noOfPaths = allTPItems.size();
					// The limit is inclusive. With a maximum of 2 trail paths and 2 transport
					// items already present, a third path is refused.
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

				// The bit-rate quantity sets how many child pipes to take from each cable segment;
				// without it, one is taken.
				if (pathResultSet.getBitRateQuantity() != null) {
					requiredCount = pathResultSet.getBitRateQuantity().intValue();
				}

				BusinessObjectType edgeValue;
				for (PathSegment segment : (ArrayList<PathSegment>) segments)
				{
					edgeValue = segment.getSegmentTypeId();
					segmentIndex++;

					// Only pipe, TDM facility and packet connectivity segments add a pipe to the
					// list; other segment types are skipped.
					if (edgeValue.equals(BusinessObjectType.PipeDao) ||
					  edgeValue.equals(BusinessObjectType.TDMFacilityDao) ||
					  edgeValue.equals(BusinessObjectType.PacketConnectivityDao))
					{
						segmentPipe = (Pipe)segment.getSegment();

						segmentPipe = (Pipe)self.connect(segmentPipe);
						boolean cablePairFound = false;
						// For a cable, available child pipes that run between the segment's end
						// nodes are used in place of the cable itself.
						if (PipeHelper.isCable(segmentPipe)) {
							int foundCount = 0;
							RootEntity segmentFromNode = (RootEntity)segment.getFromNode();
							RootEntity segmentToNode = (RootEntity)segment.getToNode();
							pipeMgr = PersistenceHelper.makePipeManager();
							for (Pipe childPipe : pipeMgr.getProvideChildPipes(segmentPipe)) {
								RootEntity fromNode = null;
								RootEntity toNode = null;
								// The first termination point sets the from node and each later
								// one sets the to node, so with more than two points the last one
								// wins.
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
									// Picking stops once the required count is reached. With a
									// required count of 2 and three matching available pipes, only
									// the first two are added. If fewer are found, those found are
									// still used, with no error here.
									if (foundCount == requiredCount) {
										break;
									}
								}
							}
						}
						// When no usable child pipe was found, or the segment is not a cable, the
						// segment pipe itself is added.
						if (!cablePairFound) {
							pipeList.add(segmentPipe);
						}
					}
				}

				// Capacity is checked against the whole path result set after the pipe list is
				// built and before any item is added.
				PipeHelper.validatePipeCapacity(trail, pathResultSet);

				// Segments added this way carry no reservedFor or reservedForType.
				configVersion = self.addTransportItems(configVersion, trail, pipeList, null, null, transportGroupItem);
			} else {
				log.validationException("pipeConfig.addTrailPipeSegments.invalidParam", new IllegalArgumentException(), new Object[]{});
			}
		} finally
		{
			// Runs on success and on failure: pending changes are flushed, the secondary business
			// interaction becomes the context again, and the request policy is checked.
			self.flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
			RequestPolicyHelper.checkPolicy();
		}
		return configVersion;
	}

	/**
	 * Runs the before, instead and after extension point rule sets around addTrailPipeSegments.
	 */
	private static final Object addTrailPipeSegments_aroundBody1$advice(PipeConfigurationManagerImpl self,
			PipeConfigurationVersion configVersion, Pipe trail, PathResultSet pathResultSet, PipeConfigurationItem transportGroupItem,
			JoinPoint joinPoint, SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		// If the mediator cannot be configured, the failure is only logged as a warning and the
		// method body runs with no extension rules.
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			AroundClosure closure = aroundClosure;
			result = addTrailPipeSegments_aroundBody0(self, configVersion, trail, pathResultSet, transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			AroundClosure closure = aroundClosure;
			result = addTrailPipeSegments_aroundBody0(self, configVersion, trail, pathResultSet, transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		// A before rule set runs first, then the method body. A method-execution join point calls
		// the body directly; any other kind proceeds through the mediator's context.
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				AroundClosure closure = aroundClosure;
				result = addTrailPipeSegments_aroundBody0(self, configVersion, trail, pathResultSet, transportGroupItem,
						joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			// Marks the body as already run so the after block does not run it a second time.
			needToProceed = false;
		}
		// The value left by the instead rule set replaces any result from the body. If there is no
		// before or after rule set, the body does not run at all.
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
		}
		// The after rule set receives the result through the context and may replace it before it
		// is returned.
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				AroundClosure closure = aroundClosure;
				result = addTrailPipeSegments_aroundBody0(self, configVersion, trail, pathResultSet, transportGroupItem,
						joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	private static final PipeConfigurationVersion updatePipeConfiguration_aroundBody2(PipeConfigurationManagerImpl self,
			PipeConfigurationVersion configVersion, Pipe trail, List pipes, List channelList, PipeTerminationPoint originatingTP,
			PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem, JoinPoint joinPoint) throws ValidationException {
		// The version is reattached after the update so the caller gets the attached instance.
		self.updatePipeConfigurationVersion(configVersion, trail, pipes, channelList, originatingTP, terminatingTP, transportItem);
		configVersion = (PipeConfigurationVersion)self.connect(configVersion);
		return configVersion;
	}

	/**
	 * Runs the before, instead and after extension point rule sets around updatePipeConfiguration.
	 */
	private static final Object updatePipeConfiguration_aroundBody3$advice(PipeConfigurationManagerImpl self,
			PipeConfigurationVersion configVersion, Pipe trail, List pipes, List channelList, PipeTerminationPoint originatingTP,
			PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem, JoinPoint joinPoint,
			SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
		// Same before, instead and after ordering as the addTrailPipeSegments advice.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			AroundClosure closure = aroundClosure;
			result = updatePipeConfiguration_aroundBody2(self, configVersion, trail, pipes, channelList, originatingTP,
					terminatingTP, transportItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			AroundClosure closure = aroundClosure;
			result = updatePipeConfiguration_aroundBody2(self, configVersion, trail, pipes, channelList, originatingTP,
					terminatingTP, transportItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				AroundClosure closure = aroundClosure;
				result = updatePipeConfiguration_aroundBody2(self, configVersion, trail, pipes, channelList, originatingTP,
						terminatingTP, transportItem, joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				AroundClosure closure = aroundClosure;
				result = updatePipeConfiguration_aroundBody2(self, configVersion, trail, pipes, channelList, originatingTP,
						terminatingTP, transportItem, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	private static final PipeConfigurationVersion addTransportItems_aroundBody4(PipeConfigurationManagerImpl self,
			PipeConfigurationVersion configVersion, Pipe trail, List pipeList, String reservedFor, String reservedForType,
			PipeConfigurationItem transportGroupItem, JoinPoint joinPoint) throws ValidationException
	{
		try {
			// A non-empty pipe list is required in addition to the version and the trail.
			if (configVersion != null && trail != null && !Utils.isEmpty(pipeList))
			{
				self.switchBI(configVersion);

				configVersion= (PipeConfigurationVersion)self.connect(configVersion);
				trail = (Pipe)self.connect(trail);

				self.validateConfigStatus(configVersion);

				if (transportGroupItem != null) {
					transportGroupItem = (PipeConfigurationItem)self.connect(transportGroupItem);
				}

				// validate transport items
				self.validateTransportItem(configVersion, transportGroupItem);
				// The pipes are reattached before the duplicate and consumer checks read them.
				pipeList = (List)self.connect(pipeList);

				// validate duplicates for this trail
				self.validateDuplicates(pipeList, trail, configVersion, transportGroupItem);
				self.validatePipeConsumers(pipeList, trail);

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

				// Expects the version to hold at least one config item; the first one is taken.
				PipeConfigurationItem topItem = (PipeConfigurationItem)configVersion.getConfigItems().get(0);
				topItem = (PipeConfigurationItem)self.connect(topItem);

				// validate pipe specs
				self.validatePipeSpecs(transportGroupItem, pipeList);

				int requiredCount = 1;
				BigDecimal requiredUnitAmount = new BigDecimal(0);
				UnitOfMeasure uom = null;
				Set capReqs = new HashSet();

				BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
				BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
				// Required capacity is read under the secondary business interaction, and the
				// current one is restored right after.
				biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);

				capReqs = trail.getCapacityRequired();

				// Defaults without a capacity-required entry: count 1, amount 0, no unit of
				// measure. Only one entry of the set is read.
				if (capReqs != null && capReqs.size() > 0) {
					requiredCount =  ((PipeCapacityRequired)capReqs.iterator().next()).getCapacityQuantity();
					requiredUnitAmount = ((PipeCapacityRequired)capReqs.iterator().next()).getAmountRequired();
					uom  = ((PipeCapacityRequired)capReqs.iterator().next()).getUnitOfMeasure();
				}

				biMgr.switchContext(currentBI, null);

				Map facilityToChannelMap = null;
				if (facilityToChannelMap == null || facilityToChannelMap.keySet().isEmpty() ) {
					// The channel map from same-channel allocation decides which channel each
					// facility in the pipe list gets when segments are reserved.
					facilityToChannelMap =  new SameChannelHandler().allocateSameChannelIfRequired(trail, pipeList, requiredUnitAmount, uom, requiredCount, transportGroupItem, configVersion);
				}

				//reserve channel and segments
				self.addSegmentsToPath(transportGroupItem, pipeList, facilityToChannelMap, reservedFor, reservedForType);

				//sort the transport items
				self.sortItems(transportGroupItem);
			} else {
				log.validationException("pipeConfig.addTransportItems.invalidParam", new IllegalArgumentException(), new Object[] { });
			}
			return configVersion;
		} finally {
			self.flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Runs the before, instead and after extension point rule sets around addTransportItems.
	 */
	private static final Object addTransportItems_aroundBody5$advice(PipeConfigurationManagerImpl self,
			PipeConfigurationVersion configVersion, Pipe trail, List pipeList, String reservedFor, String reservedForType,
			PipeConfigurationItem transportGroupItem, JoinPoint joinPoint, SpecBasedArgumentExtension aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
		// Same before, instead and after ordering as the addTrailPipeSegments advice.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			AroundClosure closure = aroundClosure;
			result = addTransportItems_aroundBody4(self, configVersion, trail, pipeList, reservedFor, reservedForType,
					transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			AroundClosure closure = aroundClosure;
			result = addTransportItems_aroundBody4(self, configVersion, trail, pipeList, reservedFor, reservedForType,
					transportGroupItem, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				AroundClosure closure = aroundClosure;
				result = addTransportItems_aroundBody4(self, configVersion, trail, pipeList, reservedFor, reservedForType,
						transportGroupItem, joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				AroundClosure closure = aroundClosure;
				result = addTransportItems_aroundBody4(self, configVersion, trail, pipeList, reservedFor, reservedForType,
						transportGroupItem, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}
}
