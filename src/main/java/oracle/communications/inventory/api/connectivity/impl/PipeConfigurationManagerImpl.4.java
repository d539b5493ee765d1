package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl
		implements PipeConfigurationManager {

	private static final Log log;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PipeConfigurationItem reassignEnablementConfigItems(
			PipeConfigurationVersion pcv, PipeConfigurationItem transportGroup, List<PipeConfigurationItem> items)
			throws ValidationException {
		// the work runs through the spec-based argument extension advice
		Object[] args = new Object[]{pcv, transportGroup, items};
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, args);
		return (PipeConfigurationItem) reassignEnablementConfigItems_aroundBody9$advice(this, pcv, transportGroup,
				items, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_4);
	}

	private void validateConfigStatus(PipeConfigurationVersion pcv)
			throws ValidationException {
		// A null version passes without a check. Cancelled and completed versions are reported as
		// invalid.
		if (pcv != null) {
			pcv = (PipeConfigurationVersion)connect(pcv);
			ConfigurationStatus status = pcv.getConfigState();
			if (status == ConfigurationStatus.CANCELLED ||
					status == ConfigurationStatus.COMPLETED) {
				log.validationException("pipeConfig.invalidStatus", new IllegalArgumentException(),
						new Object[]{status});
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PipeConfigurationItem unassignEnablementConfigItems(
			PipeConfigurationVersion pcv, PipeConfigurationItem transportGroup, List<PipeConfigurationItem> items)
			throws ValidationException {
		// the work runs through the spec-based argument extension advice
		Object[] args = new Object[]{pcv, transportGroup, items};
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, args);
		return (PipeConfigurationItem) unassignEnablementConfigItems_aroundBody11$advice(this, pcv, transportGroup,
				items, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_5);
	}

	/**
	 * Keeps the top-level item, not its channel child, when the assignment found for it is pending
	 * unassign or unassigned.
	 */
	private List<PipeConfigurationItem> getReferencedUnassignedPipes(
			List<PipeConfigurationItem> pipeItems) throws ValidationException {
		List<PipeConfigurationItem> returnItems = new ArrayList<PipeConfigurationItem>();
		for (PipeConfigurationItem item : pipeItems) {
			Persistent ps = null;
			if (!Utils.isEmpty(item.getChildConfigItems())) {
				ps = ((PipeConfigurationItem) item.getChildConfigItems().get(0)).getToEntity();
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
	 * Flattens one level. An item with children is replaced by those children, and a leaf item is
	 * kept as is. [X(c1, c2), Y] gives [c1, c2, Y]; null or empty input gives an empty list.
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

	private List<PipeConfigurationItem> findGapItems(
			List<PipeConfigurationItem> enabledByItems) throws ValidationException {
		List<PipeConfigurationItem> allList = null;
		// All items are taken to share the parent of the first one, so the list must not be empty.
		// Items are matched by identity (==), so they must be the same instances that sit in the
		// parent's child list.
		PipeConfigurationItem parentItem = enabledByItems.get(0).getParentConfigItem();
		allList = parentItem.getChildConfigItems();
		// With fewer than two siblings there is no neighbour, and null is returned rather than an
		// empty list.
		if (allList.size() <= 1) { //Is there at most one item in the list? yes (nothing to look for)
			return null;
		} else {
			List<PipeConfigurationItem> gapItemList = new ArrayList<PipeConfigurationItem>();
			// Each item's direct neighbours in the parent's list are checked. For children [A, B,
			// C], item A checks B, item C checks B, and item B checks A and C. A neighbour counts
			// as a gap when its pipe, or the resource of its assignment, is a gap pipe, a
			// ConnectivityGap or an InterConnection. A gap next to two enabled items is added
			// twice.
			for (PipeConfigurationItem item : enabledByItems) {
				PipeConfigurationItem tempItem = null;
				int index = 0;
				if (item == allList.get(0)) { //Is this the first item in the list?  yes
					if (allList.get(1) != null) { //is there more?  yes
						tempItem = allList.get(1);
						// A neighbour's own entity is preferred here; its first child's entity is
						// used only when its own is null.
						Persistent ps = tempItem.getToEntity();
						if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
							ps = ((PipeConfigurationItem) tempItem.getChildConfigItems().get(0)).getToEntity();
						}
						if (ps instanceof Pipe) {
							Pipe p = (Pipe)ps;
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(1));
							}
						} else if (ps instanceof PipeAssignmentToPipe) {
							PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
							Pipe p = (Pipe)pap.getResource();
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
							ps = ((PipeConfigurationItem) tempItem.getChildConfigItems().get(0)).getToEntity();
						}
						if (ps instanceof Pipe) {
							Pipe p = (Pipe)ps;
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(allList.size() - 2));
							}
						} else if (ps instanceof PipeAssignmentToPipe) {
							PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
							Pipe p = (Pipe)pap.getResource();
							if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
								gapItemList.add(allList.get(allList.size() - 2));
							}
						}
					}
				} else { //item is neither the first item nor the last item in the list
					// The loop does not stop at the match; index keeps the position of each list
					// entry.
					for (PipeConfigurationItem itemInList : allList) {  //Loop though the list to find the item
						if (item == itemInList) {
							if (allList.get(index - 1) != null) {
								tempItem = allList.get(index - 1);
								Persistent ps = tempItem.getToEntity();
								if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
									ps = ((PipeConfigurationItem) tempItem.getChildConfigItems().get(0)).getToEntity();
								}
								if (ps instanceof Pipe) {
									Pipe p = (Pipe)ps;
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index - 1));
									}
								} else if (ps instanceof PipeAssignmentToPipe) {
									PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
									Pipe p = (Pipe)pap.getResource();
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index - 1));
									}
								}
							}
							if (allList.get(index + 1) != null) {
								tempItem = allList.get(index + 1);
								Persistent ps = tempItem.getToEntity();
								if (ps == null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
									ps = ((PipeConfigurationItem) tempItem.getChildConfigItems().get(0)).getToEntity();
								}
								if (ps instanceof Pipe) {
									Pipe p = (Pipe)ps;
									if (p.getGapPipe() || p instanceof ConnectivityGap || p instanceof InterConnection) {
										gapItemList.add(allList.get(index + 1));
									}
								} else if (ps instanceof PipeAssignmentToPipe) {
									PipeAssignmentToPipe pap = (PipeAssignmentToPipe)ps;
									Pipe p = (Pipe)pap.getResource();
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

	private PipeConfigurationItem sortItems(PipeConfigurationItem transportItem) throws ValidationException {
		transportItem = (PipeConfigurationItem) connect(transportItem);
		List<PipeConfigurationItem> facilityItems = transportItem.getChildConfigItems();
		List<PipeConfigurationItem> assignedItems = new ArrayList<PipeConfigurationItem>();
		List<PipeConfigurationItem> unassignedItems = new ArrayList<PipeConfigurationItem>();

		// An item with channel children takes its assignment from its first child; otherwise it
		// uses its own entity.
		for (PipeConfigurationItem item : facilityItems) {
			Persistent ps = null;
			if (!Utils.isEmpty(item.getChildConfigItems())) {
				ps = ((PipeConfigurationItem) item.getChildConfigItems().get(0)).getToEntity();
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

		if (assignedItems.size() > 0 || unassignedItems.size() > 0) {
			// The item's own child list is rebuilt in place. Assigned items come first and
			// unassigned ones last, each group in its original order. Items whose entity is not a
			// PipeAssignmentToPipe fall in neither group, so they are no longer in the list
			// afterwards. For [U1, A1, U2, A2] the result is [A1, A2, U1, U2].
			facilityItems.clear();
			if (assignedItems.size() > 0) {
				facilityItems.addAll(assignedItems);
			}

			if (unassignedItems.size() > 0) {
				// Unassigned items are marked CHANGE. For channel items the action goes on each
				// channel child instead of on the item itself.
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
		List<PipeTerminationPoint> pipeTPs = null;
		if (pcv != null) {
			// Only the first transport item is used. Callers always get a list, empty when there
			// is no version or no transport item.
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
				// In a parent-only change, the candidate TPs are those of the pipe assigned by the
				// item.
				if (Utils.isEmpty(channelItems)) {
					//this item has no children... this pcv is a parent-only change.
					Persistent ps = firstItem.getToEntity();
					if (ps instanceof PipeAssignmentToPipe) {
						PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)ps;
						assignment = (PipeAssignmentToPipe) connect(assignment);
						parentPipe = (Pipe) assignment.getResource();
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
						assignment = (PipeAssignmentToPipe) connect(assignment);
						channelPipe = (Pipe) assignment.getResource();
						firstTPs.addAll(mrg.getPipeTerminationPoints(channelPipe));
					}
				}
				//now determine which one of the first TPs is an originating TP of the configuration
				List<PipeTPPipeTPRel> otps = pcv.getOriginatingTPs();
				boolean isTPFound = false;
				// The first non-null TP that appears as a child TP in any originating rel wins.
				// The flag lets the outer loop stop as well; with no match the result stays null.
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
				// The context swap is undone in the finally block only when this call reports that
				// it swapped, so a failure before this point leaves the context untouched. The
				// parent pipe is reconnected after the swap so that its provided capacity is read
				// in the swapped context.
				swapBI = ConnectivityUtils.swapContexts(true);
				if (parentPipe != null) {
					parentPipe = (Pipe)connect(parentPipe);
				}
				// The channel TP is mapped up to the parent only when the change went through a
				// channel and the parent pipe provides capacity. If no mapped parent TP exists,
				// the channel TP is kept.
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
		PipeTerminationPoint terminatingTP = null;
		boolean swapBI = false;
		try {
			List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
			List<PipeConfigurationItem> filteredItems = new ArrayList<PipeConfigurationItem>();
			//consider only the items that are still assigned, when there are any
			if (!Utils.isEmpty(childItems)) {
				// Unlike getOriginatingTP, the end is taken from the last item that is still
				// assigned. Only when every item is an unassignment does the last item overall
				// decide.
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
						assignment = (PipeAssignmentToPipe) connect(assignment);
						parentPipe = (Pipe) assignment.getResource();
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
						assignment = (PipeAssignmentToPipe) connect(assignment);
						channelPipe = (Pipe) assignment.getResource();
						lastTPs.addAll(mrg.getPipeTerminationPoints(channelPipe));
					}
				}
				//now determine which one of the last TPs is a terminating TP of the configuration
				List<PipeTPPipeTPRel> ttps = pcv.getTerminatingTPs();
				boolean isTPFound = false;
				// The first non-null TP found among the terminating rels wins; with no match the
				// result stays null.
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
				// Same pairing as in getOriginatingTP: only a swap made here is undone in the
				// finally block, and the parent pipe is reconnected inside the swapped context.
				swapBI = ConnectivityUtils.swapContexts(true);
				if (parentPipe != null) {
					parentPipe = (Pipe)connect(parentPipe);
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
		pcv = (PipeConfigurationVersion)connect(pcv);
		PipeConfigurationItem transportGroupItem = null;
		// Requires at least one config item. The groups are the children of the first one, and
		// every group needs a non-null name.
		PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
		List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
		if (Utils.isEmpty(groupItems)) {
			return null;
		}
		// The first group named "Transport" is returned; null means no such group.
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
		List<PipeConfigurationItem> enabledByItems = new ArrayList<PipeConfigurationItem>();
		if (pcv == null) {
			log.validationException("pipeConfig.invalidGetParam", new IllegalArgumentException(), new Object[0]);
		} else {
			pcv = (PipeConfigurationVersion)connect(pcv);
			// Without a transport item the result is an empty list, not an error.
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
		List<PipeConfigurationItem> enabledByItems = null;
		if (pcv == null || transportGroupItem == null) {
			log.validationException("pipeConfig.invalidGetParams", new IllegalArgumentException(), new Object[0]);
		} else {
			pcv = (PipeConfigurationVersion)connect(pcv);
			transportGroupItem = (PipeConfigurationItem)connect(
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
	
}
