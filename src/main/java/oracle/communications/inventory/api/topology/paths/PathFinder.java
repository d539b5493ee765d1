package oracle.communications.inventory.api.topology.paths;

import java.util.ArrayList;
import java.util.LinkedList;

import oracle.communications.inventory.api.topology.paths.impl.GenericNode;
import oracle.communications.inventory.api.topology.paths.impl.NetworkGraph;
import oracle.communications.inventory.api.topology.paths.impl.Path;

/**
 * The intent of PathFinder interface is for exposing
 * methods of any class which finds all shortest path or
 * alternate paths.
 */

public interface PathFinder {

	/**
	 * LMGAlgorithm stores each returned path at its destination temp node id, so every path must
	 * carry an id below the graph's node count.
	 */
	LinkedList<Path> findAllShortestPaths(NetworkGraph networkGraph, GenericNode sourceNode);

	Path findShortestPathBetween(NetworkGraph networkGraph, GenericNode sourceNode, GenericNode destiationNode);

	ArrayList<Path> performShortestPath(long source, long target);

	ArrayList<Path> performAllShortestPath(long source);

	void addNodesAndEdge(long aId, long zId, long edgeName, double weight);

	int getNoOfEdges();

	int getNoOfNodes();

	void setDuplicateEdges(boolean bool);

	ArrayList<Long> getNodeList(ArrayList<Long> pathList);
	
	void loadGraphFromFile(String filePath);
	
}
