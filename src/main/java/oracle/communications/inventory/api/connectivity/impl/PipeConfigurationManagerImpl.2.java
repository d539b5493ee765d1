package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.PipeConfigurationItemDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Pipe configuration manager. Builds trail paths and transport items for a
 * pipe configuration version, and creates configuration items for pipe
 * transport, termination and flow identifiers.
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl
		implements PipeConfigurationManager {

	private static final Log log;

	/**
	 * Read once per instance, so a log level changed later is not seen by an existing manager.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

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
		boolean newGapsCreated = false;
		try {
			// place all bi within one
			switchBI(pcv);
			PipeManager pipeManager = PersistenceHelper.makePipeManager();
			List<Pipe> toBeDeletedGapOrInterConnections = new ArrayList<Pipe>();
			List<PipeConfigurationItem> toBeDeletedItems = new ArrayList<PipeConfigurationItem>();
			List<Pipe> originatingPipes = null;
			List<Pipe> terminatingPipes = null;
			pcv = (PipeConfigurationVersion) connect(pcv);
			// The version must already hold a top configuration item.
			PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
			PersistenceHelper.makeConfigurationManager(topItem.getClass());
			PipeTerminationPoint parentOriginatingTP = null;
			// A termination point mapped to a parent is replaced by that parent, so that
			// comparisons with pipe ends match. An unmapped point is used as given.
			if (originatingTP != null) {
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
			List<PipeConfigurationItem> totalItems = transportItem
					.getChildConfigItems();
			int counts = pipeList.size();
			PipeTerminationPoint firstTP = parentOriginatingTP;
			int nextOne = 1;
			int index = 0;
			List<Pipe> leftChannels = null;
			List<Pipe> rightChannels = null;
			int itemIndex = 0;
			List<PipeConfigurationItemHolder> pciHolders = new ArrayList<PipeConfigurationItemHolder>();
			do {
				Pipe pipe = pipeList.get(index);
				PipeConfigurationItemHolder parentHolder = null;
				// get channels if any. can be null
				rightChannels = channelList.get(index);
				rightChannels = (List) refresh(rightChannels);
				PipeTerminationPoint secondTP = null;
				PipeTerminationPoint thirdTP = null;
				HashSet<PipeTerminationPoint> terminationPoints = null;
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
						// The skipped pipe's existing item is taken at the current itemIndex. The
						// continue jumps to the loop condition, so firstTP and leftChannels stay
						// those of the previous pipe.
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
				// Pick the two ends other than the one reached from the previous pipe. The first
				// such point becomes secondTP and the last becomes thirdTP, so which is which
				// depends on HashSet iteration order. Matching is by identity. thirdTP is set only
				// when at least two points differ from firstTP.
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
				// A pipe with two ends besides firstTP has an alternate path, so a link from
				// firstTP is needed. A pipe with only one other end adds no holder.
				if (thirdTP != null) {
					boolean foundSecondTP = false;
					boolean foundThirdTP = false;
					// take this pipe which has t1 and t2
					// check if t1 or t2 is an alternate point in the next set of pipes
					// if any of these are in that set, then (boolean) foundSecondTP = true
					if (index < counts - 1) {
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
							// Identity comparisons. Within one pass, a match on thirdTP wins over
							// secondTP.
							if (tp == thirdTP || rTP == rTPThird) {
								foundThirdTP = true;
							} else if (tp == secondTP || rTP == rTPSecond) {
								foundSecondTP = true;
							}
							// When both ends reach the next pipe, a second end that lands on the
							// same resource as firstTP is treated as already joined. The gap then
							// runs from firstTP to secondTP, and thirdTP carries on to the next
							// pipe.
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
					// When both neighbours have channels, no pipe-level gap is made. The parent
					// holder becomes a reference, and the gaps are created between the channels
					// below.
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
						if (pipe1 instanceof ConnectivityGap) {
							newGapsCreated = true;
						}
					} else {
						pipe1 = null;
					}
					parentHolder = new PipeConfigurationItemHolder(transportItem, pipe1);
					// Each pipe uses one item position and each gap holder one more, so itemIndex
					// stays in step with the transport item's children. For example, if a gap goes
					// before pipe A, the gap is at 0, A at 1 and the next pipe at 2.
					parentHolder.setPosition(itemIndex++);
					parentHolder.setConfiguration(pcv);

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

					// If the second end was not found to continue, the walk carries on from
					// thirdTP. Otherwise the gap went to thirdTP and the walk carries on from
					// secondTP.
					if (!foundSecondTP) {
						secondTP = thirdTP;
					}
				}
				itemIndex++;
				firstTP = secondTP;
				leftChannels = rightChannels;
				rightChannels = null;
				index += nextOne;
				if (parentHolder != null) {
					pciHolders.add(parentHolder);
				}
			} while (index < counts);
			// Pending changes are written before the worker creates items for the holders and the
			// gap pipes they hold.
			flushTransaction();
			new PipeConfigurationItemWorker().processCreatePipeConfigurationItems(pciHolders);
			if (!Utils.isEmpty(toBeDeletedGapOrInterConnections)) {
				// Assignments of the skipped inter connections, and those of their child items, go
				// back to DESIGN. Each item is then marked as a changed assignment, and the items
				// are resorted so their positions fit the new gap items.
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
			pcv = mapPipeTerminationPoints(pcv, trail, originatingTPs, terminatingTPs, transportItem, false);
		} finally {
			// Runs even when building fails part way.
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
		int index = 0;
		PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
		List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
		// With no group items under the top item, the result is -1 even when a transport group is
		// passed.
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
		// Scan backwards. The first assignment from the end that is neither pending unassign nor
		// unassigned gives the index. An unassigned one found before it, at a lower index, breaks
		// the order. For example, states assigned, assigned, unassigned give 1, and assigned,
		// unassigned, assigned raise pipe.wrongItemOrder.
		for (index = totalItems.size() - 1; index >= 0; index--) {
			Persistent ps = null;

			PipeConfigurationItem item = totalItems.get(index);
			// An item with children is judged by its first child, which is the channel's
			// assignment. Items that are not pipe-to-pipe assignments are ignored.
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
		try {
			pcv = (PipeConfigurationVersion) connect(pcv);
			switchBI(pcv);
			String name = null;
			// The item name is also used as its label.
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
		parentConfigItem = (PipeConfigurationItem) connect(parentConfigItem);

		PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
		BaseConfigurationManager configManager = PersistenceHelper
				.makeConfigurationManager(topItem.getClass());
		Configurable configurableEntity = pcv.getConfigurable();
		PipeConfigurationItem item = (PipeConfigurationItem) configManager
				.makeConfigurationItem(configurableEntity);
		// The entity is created first so that its entity id exists to copy into the config item
		// id.
		item = createEntity(item);
		item.setConfigItemId(item.getEntityId());
		item.setConfiguration(pcv);
		item.setBusinessInteraction(pcv);
		// The new item shares the parent's configuration specification. The parent is connected
		// above before it is read.
		item.setConfigSpec(parentConfigItem.getConfigSpec());
		if (setBIAction) {
			item.setAction(BusinessInteractionItemAction.ADD);
		}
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
		try {
			pcv = (PipeConfigurationVersion) connect(pcv);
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

	private void validatePipeConsumers(List<Pipe> pipes, Pipe trail) throws ValidationException {
		for (Pipe p : pipes) {
			// Only pipes whose consumable entity is not sharable are checked. A pipe assignment
			// owned by the same trail is allowed, and consumers that are not pipe assignments are
			// ignored.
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
		// All three are required, and pipeList must not be empty. Otherwise
		// pipeConfig.addTransportItems.invalidParam is raised.
		if (pcv != null && trail != null && !Utils.isEmpty(pipeList)) {
			switchBI(pcv);
			validateTransportItem(pcv, null);
			// Items are added under the version's first transport item, after the version has been
			// validated for transport items.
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

}
