package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.connectivity.internal.PipeChildPipesOrderComparator;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

	protected static Log log;

	private TopologyManager manager = null;

	/**
	 * This method finds count of the cable pairs for the cables which connects from and to nodes.
	 */
	private BigDecimal findMaxCablePairs(List<Pipe> childPipes, TopologyNode fromNode, TopologyNode toNode, boolean checkAvailability) throws ValidationException {
		BigDecimal maxBandWidth = new BigDecimal(0);
		BigDecimal one = new BigDecimal(1);
		for (Pipe childPipe : childPipes) {
			if (fromNode == null || toNode == null) {
				continue;
			}
			TopologyNode fNode = null;
			TopologyNode tNode = null;
			if (checkAvailability == true) {
				if (PipeHelper.checkAvailability(childPipe) == false) {
					continue; // no capacity so skip
				}
			}
			// The first resolvable termination point gives fNode and the next gives tNode. A
			// termination point resolving to no node ends the scan, which leaves the pipe
			// unmatched.
			for (PipePipeTPRel pipePipeTPRel : childPipe.getPipeTerminationPoints()) {
				if (fNode == null) {
					fNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
					if (fNode != null)
						continue;
				} else {
					tNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
					if (tNode != null)
						continue;
				}
				// else no node found
				break;
			}
			if (fNode == null || tNode == null) {
				continue; // no edge definition
			}
			// both nodes should be equal for the either of termination points
			if ((fNode.equals(fromNode) && tNode.equals(toNode)) || (tNode.equals(fromNode) && fNode.equals(toNode))) {
				maxBandWidth = maxBandWidth.add(one);

				if (checkAvailability == false) { // without the availability check one matching pair is enough
					return maxBandWidth;
				}
			}

		}

		return maxBandWidth;

	}	

	/**
	 * This method is used to remove the cable pairs' data from topology tables.
	 * It takes the list of from node, to node and cables per cable pair.
	 * 
	 * @param fromNodes from node per cable pair
	 * @param toNodes to node per cable pair
	 * @param cables cable per cable pair
	 * 
	 */
	@Override
	public void deleteTopologyForCablePairs(List<TopologyObject> fromNodes, List<TopologyObject> toNodes, List<TopologyObject> cables) {
		// Despite its name, this threshold is 1. Edges above 1 are decremented; edges at or below
		// 1 go to the child pair check.
		BigDecimal zero = new BigDecimal(1); // threshold for removing the Topology Edge
											 
		BigDecimal one = new BigDecimal(1);
											 
		TopologyRetriever retriever = new TopologyRetriever();
		List<TopologyEdge> cableEdges = new ArrayList<TopologyEdge>();
		List<TopologyObject> updateEdges = new ArrayList<TopologyObject>();
		List<TopologyObject> deleteEdges = new ArrayList<TopologyObject>();
		TopologyEdge cableEdge = null;
		try {
			// The three lists are read in parallel by index, so toNodes and cables must be at
			// least as long as fromNodes. Each cables entry must be a Pipe.
			for (int i = 0; i < fromNodes.size(); i++) {

				TopologyNode cablePairFromNode = retriever.findTopologyNode(fromNodes.get(i));
				TopologyNode cablePairToNode = retriever.findTopologyNode(toNodes.get(i));

				Pipe cable = (Pipe) cables.get(i);

				cableEdges = retriever.findTopologyEdgeByReference(cable.getEntityId(), Long.valueOf(BusinessObjectType.PipeDao.getValue()));
				// Only the first edge matching the pair in either direction is handled. If either
				// node is not found, every edge is skipped.
				for (TopologyEdge topoEdge : cableEdges) {
					cableEdge = topoEdge;
					if (cablePairFromNode == null || cablePairToNode == null) {
						continue;
					}
					if ((!cablePairFromNode.equals(topoEdge.getFromNode()) || !cablePairToNode.equals(topoEdge.getToNode()))
							&& (!cablePairToNode.equals(topoEdge.getFromNode()) || !cablePairFromNode.equals(topoEdge.getToNode()))) {
						continue;
					}

					List<TopEdgeAvailableCapacity> capacities = cableEdge.getAvailableCapacity();
					if (capacities != null && capacities.size() > 0) {
						// Only the first capacity entry is read or changed.
						TopEdgeAvailableCapacity capacity = capacities.get(0); // assuming Only ONE-Channel (Transmission bidirectionality)
						if (compareAmounts(capacity.getMaxBandwidth(), zero) == 1) {
							capacity.setMaxBandwidth(capacity.getMaxBandwidth().subtract(one));
							capacities.clear();
							capacities.add(capacity);
							cableEdge.setAvailableCapacity(capacities);
							updateEdges.add(cableEdge);
						} else if (compareAmounts(capacity.getMaxBandwidth(), zero) == -1
								|| compareAmounts(capacity.getMaxBandwidth(), zero) == 0) {
							PipeManager pipeMgr = PersistenceHelper.makePipeManager();
							// find Usage of cable pairs between from and To Node
							BigDecimal noOfCablePairs = findMaxCablePairs(pipeMgr.getProvideChildPipes(cable), cablePairFromNode, cablePairToNode, false);
							// if the cable pairs are NOT in USE, then REMOVE the topology Edge
							if (compareAmounts(noOfCablePairs, zero) == -1 || compareAmounts(capacity.getMaxBandwidth(), zero) == 0) {
								deleteEdges.add(cableEdge);
							} else {
								capacity.setIsCapacityAvailable(false);
								capacities.clear();
								capacities.add(capacity);
								cableEdge.setAvailableCapacity(capacities);
								updateEdges.add(cableEdge);
							}

						}
					}
					break; // break out the cableEdges forloop when the
						   // topologyEdge is found and processed
				}

			}
			// Updates and deletes are persisted only after every pair is processed. An exception
			// before this point persists nothing. A failed update also skips the deletes.
			if (!Utils.isEmpty(updateEdges)) {
				manager.updateTopologyEdge(updateEdges);
			}
			if (!Utils.isEmpty(deleteEdges)) {
				manager.deleteTopologyEdge(deleteEdges);
			}
		} catch (Exception e) {
			log.error("", e.getMessage());
		}
	}

	/**
	 * Calculates the number of maximum contiguous channels.
	 * 
	 * @param availableCTPs is a List<ConnectionTerminationPoint>
	 * @return number of Maximum contiguous channels
	 */
	private int calculateMaxContiguousChannels(List<ConnectionTerminationPoint> availableCTPs) {
		List<TDMChannel> channels = new ArrayList<TDMChannel>();
		// CTPs without a channel are dropped before counting.
		for (ConnectionTerminationPoint ctp : availableCTPs) {
			TDMChannel channel = (TDMChannel) PipeHelper.getChannelForCTP(ctp);
			if (channel != null) {
				channels.add(channel);
			}
		}
		// Runs are found by child pipe order. For example, orders 1,2,3,5,6 give runs of 3 and 2,
		// so the result is 3. Equal orders break a run. An empty list returns 0.
		Collections.sort(channels, new PipeChildPipesOrderComparator()); // sort
																		 // to
																		 // calculate
																		 // the
																		 // adjacent
																		 // channels

		int contiguousChannelCounter = 1; // Set the min channel count to one
										  // when we look at consecutive
										  // channels
		int maxContiguousChannels = channels.isEmpty() ? 0 : 1;
		int index=0;
		for (TDMChannel channel : channels) {
			// Make sure we are not at the last element in the list
			if (index < channels.size() - 1) {
				int currentChannelNumber = channel.getParentPipe().getChildPipes_order();
				TDMChannel nextChannel = null;
				int nextChannelNumber = -1;

				nextChannel = channels.get(index + 1);
				nextChannelNumber = nextChannel.getParentPipe().getChildPipes_order();

				// Next channel is available if its channel number is one greater than current channel number
				if (currentChannelNumber + 1 == nextChannelNumber) {
					contiguousChannelCounter++;
				} else {
					if (contiguousChannelCounter > maxContiguousChannels) {
						maxContiguousChannels = contiguousChannelCounter;
					}
					contiguousChannelCounter = 1; // reset the counter to look
												  // for next group of
												  // contiguous channels
				}
				// The max is updated on every step, so a run that ends at the last channel is
				// still counted.
				if (contiguousChannelCounter > maxContiguousChannels) {
					maxContiguousChannels = contiguousChannelCounter;
				}
			}
			index++;
		}
		return maxContiguousChannels;
	}
}
