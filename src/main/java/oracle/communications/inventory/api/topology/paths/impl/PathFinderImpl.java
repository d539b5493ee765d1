package oracle.communications.inventory.api.topology.paths.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import oracle.communications.inventory.api.topology.paths.PathFinder;

public class PathFinderImpl implements PathFinder{
	
	private HashMap<Long, GenericNode> allNodes = new HashMap<>();//Global list of all unique nodes.
	private HashMap<Long, GenericEdge> allEdges = new HashMap<>();//Global list of all edges.
	private NetworkGraph graph = null;  //NetworkGraph object.
	/**
	 * Read when an edge is added or a file is loaded, so changing it affects only edges created
	 * afterwards.
	 */
	private boolean isBiDirectional = false;
	private DijkstrasAlgorithm dj = null; //Object for Dijktras shortest algorithm 	

	public PathFinderImpl(){
		dj = new DijkstrasAlgorithm();
	}
	
	/**
	 * @returns List containing shortest paths from one node to reachable endNode and path
	 * 			weight of each one of them.
	 * @param sourceNode  The node the paths start from.
	 */	
	
	@Override
	public LinkedList<Path> findAllShortestPaths(NetworkGraph graph, GenericNode sourceNode){
		return dj.findAllShortestPaths(graph, sourceNode);
	}
	
	/**
	 * Finds the shortest path and its  path weight from one node to other.
	 * @returns Shortest Path from sourceNode to destinationNode.
	 * @param sourceNode - The node the path starts from.
	 * @param destinationNode - The node the path ends at.
	 */
	@Override
	public Path findShortestPathBetween(NetworkGraph graph,GenericNode sourceNode,GenericNode destinationNode){
		return dj.findShortestPathBetween(graph,sourceNode,destinationNode);
	}
	
	/**
	 * Finds the list of all shortest paths from one node to all other reachable nodes.
	 * This is a convenience API over lower level API's. Internally it performs : 
	 * <li>1.It will remove graph structures and objects  if exists. </li>
	 * <li>2.Creates new graph structures and objects with new set of nodes and edges. </li>
	 * <li>3.Finally finds the paths.</li>
	 * @returns ArrayList of shortest paths from one node to others and path weight of each one of them.
	 * @param startNodeName as long.
	 */	
	@Override
	public ArrayList<Path> performAllShortestPath(long startNodeName) {
		// The graph shares allNodes and allEdges. Edges added after this call are visible through
		// its maps but are missing from its adjacency arrays until the next perform call rebuilds
		// it.
		graph = new NetworkGraph(allNodes,allEdges);
		// A new node object carrying only the name, not the instance stored in allNodes.
		GenericNode startNode = new GenericNode(startNodeName);
		LinkedList<Path> paths = dj.findAllShortestPaths(graph, startNode);
		return new ArrayList<>(paths);
	}
	
	/**
	 * Finds the shortest path and its  path weight between start and end node.
	 * This is a convenience API over lower level API's. Internally it performs : 
	 * <li>1.It will remove graph structures and objects  if exists. </li>
	 * <li>2.Creates new graph structures and objects with new set of nodes and edges. </li>
	 * <li>3.Finally finds the paths.</li>
	 * @returns ArrayList of Shortest Path from startNode to endNode.
	 */	
	@Override
	public ArrayList<Path> performShortestPath(long startNodeName,long endNodeName) {
		graph = new NetworkGraph(allNodes,allEdges);
		GenericNode startNode = new GenericNode(startNodeName);
		GenericNode endNode = new GenericNode(endNodeName);
		Path path = dj.findShortestPathBetween(graph, startNode, endNode);
		ArrayList<Path> shortestPath =  new ArrayList<>();
		shortestPath.add(path);
		return shortestPath;
		
	}
	
	/**
	 * Add a potentional path to the graph formed of vertices and a paths with 
	 * a path cost as weight.
	 */
	@Override
	public void addNodesAndEdge(long nodeAValue,long nodeZValue,long edgeName,double edgeCost){		
		GenericEdge edgeObject = new GenericEdge(edgeName, nodeAValue,nodeZValue );
		edgeObject.setWeight(edgeCost);
		edgeObject.setBiDirectional(this.isBiDirectional);
		// An edge with an existing name replaces the earlier edge. A node that already exists is
		// kept as it is, not replaced.
		allEdges.put(edgeObject.getLinkName(), edgeObject);
		
		if(allNodes.get(nodeAValue) == null){
			GenericNode nodeObject = new GenericNode(nodeAValue);
			allNodes.put(nodeObject.getNodeName(), nodeObject);
		}
		
		if(allNodes.get(nodeZValue) == null){
			GenericNode nodeObject = new GenericNode(nodeZValue);
			allNodes.put(nodeObject.getNodeName(), nodeObject);
		}		
	}
	
	/**
	 * @returns Total no. of edges.
	 */
	@Override
	public int getNoOfEdges(){
		return allEdges.size();
	}
	
	/**
	 * @return Total no. of nodes.
	 */
	@Override
	public int getNoOfNodes() {
		return allNodes.size();
	}
	
	/**
	 * Sets the BiDirectional Property to allow creation of 
	 * alias edges(terminated at same nodes and flowing in another
	 * direction to original edges) or not.
	 */
	@Override
	public void setDuplicateEdges(boolean duplicateEdges) {
		this.isBiDirectional = duplicateEdges;
	}	

	/**
	 * Get the sequence of nodes  for the overall paths between start and end node.
	 * @return ArrayList consisting disctinct connected nodes for the edges
	 * @param edges specified as ArrayList containing sequence of edges.
	 */
	@Override
	public ArrayList<Long> getNodeList(ArrayList<Long> edges) {
		// Reads the graph built by the last perform call; before any such call, graph is null.
		// Every listed edge must be in that graph, or edgeObject is null.
		ArrayList<Long> nodeNames = new ArrayList<>(edges.size()+1);
		// Nodes keep their first-seen order and appear once each. For edges 1-2 and 2-3 the result
		// is [1, 2, 3].
		for(ListIterator<Long> iterator = edges.listIterator(); iterator.hasNext();){
				Long edgeName = iterator.next();
				GenericEdge edgeObject = graph.getAllEdges().get(edgeName);
				Long firstNodeName = edgeObject.getFirstNodeName();
				Long secondNodeName = edgeObject.getSecondNodeName();
				if(!nodeNames.contains(firstNodeName))
					nodeNames.add(firstNodeName);
				if(!nodeNames.contains(secondNodeName))
					nodeNames.add(secondNodeName);			
		}
		return nodeNames;		
	}

	/**
	 * Builds the graph from nodes and edges read from the given file.
	 * @param fileName Name of the file.
	 */	
	@Override
	public void loadGraphFromFile(String fileName){
		NetworkDiagramParser parser = new NetworkDiagramParser();
		HashMap nodesAndEdges = parser.parseTSANetworkGraph(fileName,this.isBiDirectional);
		// Replaces both maps, dropping nodes and edges added earlier. The graph field keeps the
		// old data until the next perform call.
		allNodes = (HashMap<Long, GenericNode>) nodesAndEdges.get("ALL_NODES");
		allEdges = (HashMap<Long, GenericEdge>) nodesAndEdges.get("ALL_EDGES");
	}
}
