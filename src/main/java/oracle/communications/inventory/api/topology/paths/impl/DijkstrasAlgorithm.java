/*
 * Runs Dijkstra's single-source search over a NetworkGraph, either settling every reachable node
 * or stopping once a given destination is settled. Both searches store each node's distance
 * estimate and predecessor name directly on the graph's GenericNode objects, so a new search
 * overwrites the previous one's state. Nodes waiting to be settled sit in a SortedList ordered by
 * distance estimate, and doRelaxation keeps that order as estimates fall. After a node is settled,
 * calculatePath walks its predecessor chain back to the source to build a Path with its links,
 * total weight and node set.
 */
package oracle.communications.inventory.api.topology.paths.impl;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class DijkstrasAlgorithm {

/**
 * Settled nodes are skipped as neighbours. The set is cleared at the start of each search.
 */
private HashSet<GenericNode> processedNodes = new HashSet<GenericNode>();
	
	/**
	 * Rebuilt at the start of each search; holds nodes that have a finite estimate but are not yet
	 * settled, so each poll returns the cheapest of them.
	 */
	private SortedList<GenericNode> sortedList;
	
	/**
	 * Orders nodes by ascending distance estimate, which makes the sorted list act as Dijkstra's
	 * priority queue.
	 */
	private Comparator<GenericNode> nodePriorityComparator = new Comparator<GenericNode>() {
		public int compare(GenericNode obj1, GenericNode obj2) {
			return (obj1.getDistanceEstimate().compareTo(obj2
					.getDistanceEstimate()));
		};
	};
	
	public LinkedList<Path> findAllShortestPaths(NetworkGraph graph, GenericNode sourceNode){
		GenericNode sourceNodeOfGraph = null;
		LinkedList<Path> paths = new LinkedList<Path>();
		sortedList = new SortedList<GenericNode>(nodePriorityComparator);
		processedNodes.clear();
		
		
		Collection<GenericNode> allNodes = graph.getAllNodes().values();
		for (Iterator<GenericNode> iter = allNodes.iterator(); iter.hasNext();){
			GenericNode node = iter.next();
			
			// Only the source starts at distance 0 and in the queue; if it is not in the graph,
			// nothing is queued and an empty result is returned.
			if(node.equals(sourceNode)){
				sourceNodeOfGraph = node;
				node.setDistanceEstimate(0.0);
				sortedList.offer(node);  
			} else {
				node.setDistanceEstimate(Double.POSITIVE_INFINITY);
			}
			
			node.setPredNodeName(null);
		}
		
		GenericNode nodeToProcess = null;
		while(!sortedList.isEmpty()){
			nodeToProcess = sortedList.poll();
			
			Collection<GenericNode> adjacentNodes = getAdjacentNodes(nodeToProcess, graph);
			
			for (Iterator<GenericNode> iter = adjacentNodes.iterator(); iter.hasNext(); ){
				GenericNode adjacentNode = iter.next();
				GenericEdge connectingEdge = graph.getConnectingEdge(nodeToProcess, adjacentNode);
				if(connectingEdge != null){//To ensure no null values
					doRelaxation(nodeToProcess, adjacentNode, connectingEdge);
				}
				
			}
			
			// One Path is recorded per settled node, in order of increasing distance, so the first
			// entry is the source itself with weight 0.
			processedNodes.add(nodeToProcess);
			Path path = new Path();
			path.setSourceNodeName(sourceNodeOfGraph.getNodeName());
			path.setDestinationNodeName(nodeToProcess.getNodeName());
			calculatePath(graph, path, nodeToProcess);
			path.setDestinationNodeTempId(nodeToProcess.getTempNodeId());
			paths.addLast(path);
		}
		
		return paths;
	}
	
	public Path findShortestPathBetween(NetworkGraph graph, GenericNode sourceNode, GenericNode destinationNode){
		Path path = new Path();
		GenericNode nodeToProcess = null;
		processedNodes.clear();
		GenericNode sourceNodeOfGraph = null;
		
		sortedList = new SortedList<GenericNode>(nodePriorityComparator);
		
		Collection<GenericNode> allNodes = graph.getAllNodes().values();
		for (Iterator<GenericNode> iter = allNodes.iterator(); iter.hasNext();){
			GenericNode node = iter.next();
			
			if(node.equals(sourceNode)){
				sourceNodeOfGraph = node;
				node.setDistanceEstimate(0.0);
				sortedList.offer(node);
			} else {
				node.setDistanceEstimate(Double.POSITIVE_INFINITY);
			}
			
			node.setPredNodeName(null);
		}
		
		while(!sortedList.isEmpty()){
			nodeToProcess = sortedList.poll();
			
			// Unlike the all-paths search, expansion stops as soon as the destination is polled;
			// if it is never reached, the returned Path stays empty.
			if(!(nodeToProcess.equals(destinationNode))){
				Collection<GenericNode> adjacentNodes = getAdjacentNodes(nodeToProcess, graph);
				
				for(Iterator<GenericNode> iter = adjacentNodes.iterator(); iter.hasNext();){
					GenericNode adjacentNode = iter.next();
					GenericEdge connectingEdge = graph.getConnectingEdge(nodeToProcess, adjacentNode);
					
					if(connectingEdge != null){//To ensure no null values
						doRelaxation(nodeToProcess, adjacentNode, connectingEdge);
					}
				}
				
				processedNodes.add(nodeToProcess);
				
			} else {
				processedNodes.add(nodeToProcess);
				path.setSourceNodeName(sourceNodeOfGraph.getNodeName());
				path.setDestinationNodeName(nodeToProcess.getNodeName());
				calculatePath(graph, path, nodeToProcess);
				path.setDestinationNodeTempId(nodeToProcess.getTempNodeId());
				break;
			}
		}
		return path;
	}

	/**
	 * Walks from the destination back along predecessor names, prepending each edge's link so the
	 * list reads source to destination. For A-B weight 2 and B-C weight 3 with destination C, it
	 * adds link BC, then AB first, giving [AB, BC], weight 5 and nodes {A, B, C}. A path still at
	 * infinite weight takes the first edge weight instead of adding to it.
	 */
	private void calculatePath(NetworkGraph graph, Path path, GenericNode destination){
		HashSet<Long> allNodesInPath = new HashSet<Long>();
		if(destination.getPredNodeName() == null){
			path.setPathWeight(0.0);
			allNodesInPath.add(destination.getNodeName());
		} else {
			GenericEdge edge = null;
			GenericNode tempNode = destination;
			allNodesInPath.add(tempNode.getNodeName());
			while(tempNode.getPredNodeName() != null){
				edge = graph.getConnectingEdge(graph.getAllNodes().get(tempNode.getPredNodeName()), tempNode);
				
				if(edge == null){// To prevent null values
					continue;
				}
				
				path.getLinkNames().addFirst(edge.getLinkName());
				
				if(path.getPathWeight().doubleValue() == Double.POSITIVE_INFINITY){
					path.setPathWeight(edge.getWeight());
				} else {
					path.setPathWeight(path.getPathWeight() + edge.getWeight());
				}
				
				tempNode = graph.getAllNodes().get(tempNode.getPredNodeName());
				allNodesInPath.add(tempNode.getNodeName());
			}
		}
		path.setNodesInPath(allNodesInPath);
	}
	
	/**
	 * Lowers the neighbour's estimate when it is unset or beaten via this node; for example, an
	 * estimate of 7 reached from a node at 4 over an edge of 1 becomes 5, with this node as
	 * predecessor.
	 */
	private void doRelaxation(GenericNode nodeToProcess,
			GenericNode adjacentNode, GenericEdge connectingEdge) {

		if (adjacentNode.getDistanceEstimate().isInfinite()
				|| (nodeToProcess.getDistanceEstimate() + connectingEdge
						.getWeight()) < adjacentNode.getDistanceEstimate()) {
			adjacentNode.setDistanceEstimate(new Double(
					(nodeToProcess.getDistanceEstimate() + connectingEdge
							.getWeight())));

			adjacentNode.setPredNodeName(nodeToProcess
					.getNodeName());
			
			// A node already queued must be repositioned rather than added again, or it would
			// appear twice.
			if (sortedList.contains(adjacentNode)) {
				sortedList.update(adjacentNode);
			} else {
				sortedList.offer(adjacentNode);
			}
		}
	}

	private Collection<GenericNode> getAdjacentNodes(
			GenericNode nodeToProcess, NetworkGraph graph) {
		Collection<GenericNode> adjacentNodes = graph
				.getAdjacentNodes(nodeToProcess);
		// Settled nodes are dropped so their final distances are never relaxed again.
		adjacentNodes.removeAll(processedNodes);
		return adjacentNodes;
	}

}
