/*
 * Builds a ranked list of alternate routes between two nodes by joining shortest-path trees grown
 * from each end. Each end's shortest paths to every node are computed on a separate graph clone.
 * The paths are then indexed by the reached node's temp id, and one route is formed through each
 * eligible node. The true shortest path is returned first, followed by the joined routes in order
 * of weight.
 */
package oracle.communications.inventory.api.topology.paths.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import oracle.communications.inventory.api.topology.paths.PathFinder;

public class LMGAlgorithm {

	private PathFinder piFinder = null;
	
	private PathFinder psiFinder = null;
	
	public LinkedList<Path> getAlternatePaths(NetworkGraph graph, GenericNode sourceNode, GenericNode destinationNode){
		piFinder = new PathFinderImpl();
		psiFinder = new PathFinderImpl();
		
		LinkedList<Path> sortedJoin = new LinkedList<Path>();
		LinkedList<Path> allShortestPathsFromSource = piFinder.findAllShortestPaths(graph.clone(), sourceNode);
		LinkedList<Path> allShortestPathsFromDestination = psiFinder.findAllShortestPaths(graph.clone(), destinationNode);
		
		// Both arrays are indexed by temp node id, so ids must fall in 0 to node count minus one;
		// nodes that cannot be reached keep a null entry.
		int nodesCountInGraph = graph.getAllNodes().size();
		Path[] piArray = new Path[nodesCountInGraph];
		Path[] psiArray = new Path[nodesCountInGraph];
		makePiAndPsiArray(allShortestPathsFromSource, allShortestPathsFromDestination, piArray, psiArray);
		
		Path shortestPath = null;
		GenericNode tempNode = graph.getAllNodes().get(destinationNode.getNodeName());
		if(tempNode != null){
			Integer nodeId = tempNode.getTempNodeId();
			if(nodeId != null){
				shortestPath = piArray[nodeId.intValue()];
			}
		}
		
		// When the destination cannot be reached from the source, an empty list is returned.
		if(shortestPath == null){//If no shortest path to the destination node was found
			return sortedJoin;
		}
		HashSet<Long> nodesInShortestPath = shortestPath.getNodesInPath();
		

		for (int i = 0; i < nodesCountInGraph; i++) {
			
			Path path1 = piArray[i];
			Path path2 = psiArray[i];
			if(path1 == null || path2 == null){//To skip null value path
				continue;
			}
			// Only nodes off the shortest path serve as meeting points, since a meeting point on
			// it would reproduce that path.
			if(!nodesInShortestPath.contains(path1.getDestinationNodeName()) && !nodesInShortestPath.contains(path2.getDestinationNodeName())){//To skip nodes used in shortest path
				HashSet<Long> nodesInPath1 = (HashSet<Long>)path1.getNodesInPath().clone();// Retains Pi path
				HashSet<Long> nodesInPath2 = (HashSet<Long>)path2.getNodesInPath().clone();// retains Psi path
				
				HashSet<Long> commonNodes = (HashSet<Long>)nodesInPath1.clone();
				commonNodes.retainAll(nodesInPath2); // retains the common nodes of both paths
				
				// Requiring exactly one shared node, the meeting point, keeps the joined route
				// from passing through any node twice.
				if(commonNodes.size() == 1){// There should be only one common node in both paths.
					Path resultantPath = new Path();
					
					
					resultantPath.setSourceNodeName(sourceNode.getNodeName());
					resultantPath.setDestinationNodeName(destinationNode.getNodeName());
					
					
					resultantPath.setPathWeight(new Double(path1.getPathWeight() + path2.getPathWeight()));
					resultantPath.setDestinationNodeTempId(path1.getDestinationNodeTempId());
					
					LinkedList<Long> linkNamesPath1 = path1.getLinkNames();
					LinkedList<Long> linkNamesPath2 = path2.getLinkNames();
					
					// The destination-side links run from the destination outward, so they are
					// reversed before appending. For links [a, b] from source to X and [c, d] from
					// destination to X, the route becomes [a, b, d, c], with weight 3 + 4 = 7 if
					// those are the two weights.
					Collections.reverse(linkNamesPath2);
					ListIterator<Long> iterator = linkNamesPath2.listIterator();
					while(iterator.hasNext()){
						Long linkName = iterator.next();
						linkNamesPath1.addLast(linkName);
					}
					resultantPath.setLinkNames(linkNamesPath1);
					
					HashSet<Long> nodesInPath = new HashSet<Long>();
					nodesInPath.addAll(nodesInPath1);
					nodesInPath.addAll(nodesInPath2);
					resultantPath.setNodesInPath(nodesInPath);
					
					boolean contains = false;
					
					contains = checkIfResultantPathAlreadyAdded(sortedJoin, resultantPath);
					
					if(!contains){
						sortedJoin.add(resultantPath); 
					}
				}
			}
			
		}
		
		Comparator<Path> pathWeightComparator = new Comparator<Path>() {
			
			@Override
			public int compare(Path o1, Path o2) {
				return o1.getPathWeight().compareTo(o2.getPathWeight());
			}
		};
		// Collections.sort is stable, so routes of equal weight keep the order in which they were
		// found.
		Collections.sort(sortedJoin, pathWeightComparator);
		sortedJoin.addFirst(shortestPath);
		return sortedJoin;
	}

	/**
	 * Treats two routes as the same when each contains all of the other's links, regardless of
	 * order.
	 */
	private boolean checkIfResultantPathAlreadyAdded(LinkedList<Path> sortedJoin, Path resultantPath){
		boolean contains = false;
		ListIterator<Path> lambdaIterator = sortedJoin.listIterator();
		while(lambdaIterator.hasNext()){
			Path path = lambdaIterator.next();
			if(path.getLinkNames().containsAll(resultantPath.getLinkNames()) && 
					resultantPath.getLinkNames().containsAll(path.getLinkNames())){
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Pairs entries in step and stops at the shorter list, placing each path at the temp id of the
	 * node it reaches.
	 */
	private void makePiAndPsiArray(LinkedList<Path> allShortestPathsFromSource, LinkedList<Path> allShortestPathsFromDestination, Path[] piArray, Path[] psiArray) {
		ListIterator<Path> iterator1 = allShortestPathsFromSource.listIterator();
		ListIterator<Path> iterator2 = allShortestPathsFromDestination.listIterator();
		while(iterator1.hasNext() && iterator2.hasNext()){
			Path path1 = iterator1.next();
			Path path2 = iterator2.next();
			piArray[path1.getDestinationNodeTempId()] = path1;
			psiArray[path2.getDestinationNodeTempId()] = path2;
		}
	}
}
