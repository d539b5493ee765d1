package oracle.communications.inventory.api.topology.paths.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Network Graph
 * The graph is made up of a list of nodes, a list of edges, a
 * list of first-edge indexes ordered by node id (node array), and a
 * list of edges which are ordered by node id (edge array).
 */
public class NetworkGraph implements Cloneable{

	/**
	 * The graph keeps the caller's maps rather than copies. Building it overwrites the temp node
	 * id on every shared GenericNode, so the last graph built from these nodes decides their temp
	 * ids.
	 */
	private HashMap<Long, GenericNode> allNodes = null; //The graph's unique list of nodes; key is the original node id and the value is the node object.
	private HashMap<Long, GenericEdge> allEdges = null; //The graph's unique list of edges; key is the original edge id and the value is the edge object.
	private ArrayList<Integer> nodeArray = null; //An array of edges which defines the start and end of the edges per node.
	private ArrayList<Long> edgeArray = null; //An ordered array of edges to use with the node array.		

	/**
	 * Constructor.
	 */
	public NetworkGraph() {
		//Do nothing
	}

	/**
	 * Constructor.
	 * @param allNodes
	 * @param allEdges
	 */
	public NetworkGraph(HashMap<Long, GenericNode> allNodes, HashMap<Long, GenericEdge> allEdges) {
		this.allNodes = allNodes;
		this.allEdges = allEdges;
		this.nodeArray = new ArrayList(allNodes.size());
		this.edgeArray = new ArrayList(allEdges.size() * 2); //Assumption: each edge connects to 2 nodes.
		makeAdjacencyMatrix();
	}

	/**
	 * Create the NodeArray (adjacency list) and the edgeArray.
	 * After running this, the temporary node identifier is assigned to the nodes; this identifier is used to create/use the node array.
	 */
	private void makeAdjacencyMatrix () {

		//Assign temp identifiers to nodes.
		int tempId = 0;
		// Temp ids run from 0 to n-1 in the map's iteration order. nodeArray is indexed by them,
		// so they must stay unchanged once the arrays are built.
		Collection<GenericNode> nodes = allNodes.values();
		for(Iterator<GenericNode> iter = nodes.iterator(); iter.hasNext();) {
			GenericNode node = iter.next();
			node.setTempNodeId(tempId++);
		}

		//Create the list of edges in the correct node id order.
		Collection<GenericEdge> edges = allEdges.values();
		ArrayList<GenericNodeEdge> edgesInNodeOrder = new ArrayList<GenericNodeEdge>();
		for(Iterator<GenericEdge> iter = edges.iterator(); iter.hasNext();) {
			GenericEdge edge = iter.next();
			//Create an adjacency entry for the source node.
			int firstNodeTempId = allNodes.get(edge.getFirstNodeName()).getTempNodeId();
			GenericNodeEdge fromNodeEdge = new GenericNodeEdge(firstNodeTempId, edge.getFirstNodeName(), edge.getLinkName());
			// Each edge is listed twice, once under each endpoint, so it can be found from either
			// side. That is why edgeArray holds two entries per edge.
			edgesInNodeOrder.add(fromNodeEdge);
			//Create an adjancency entry to the sink node.
			int secondNodeTempId = allNodes.get(edge.getSecondNodeName()).getTempNodeId();
			GenericNodeEdge toNodeEdge = new GenericNodeEdge(secondNodeTempId, edge.getSecondNodeName(), edge.getLinkName());
			edgesInNodeOrder.add(toNodeEdge);
		}

		// The loop below relies on this order grouping the entries by temp node id, ascending.
		Collections.sort(edgesInNodeOrder);

		//Add the edges to the edge array and update the nodes with the first edge connected to the node.
		int size = edgesInNodeOrder.size();
		// Example: three nodes with temp ids 0, 1, 2 and one edge E joining 0 and 2 give sorted
		// entries (0,E), (2,E). edgeArray becomes [E, E] and nodeArray becomes [0, -1, 1], where
		// -1 marks node 1 as having no edges.
		long currentNode = 0;
		for(int i = 0; i < size; i++) {
			GenericNodeEdge nodeEdge = edgesInNodeOrder.get(i);
			//Add empty entries to the node array for nodes that are not connected to an edge.
			if(currentNode < nodeEdge.getPathAnalysisNodeId()) {
				while(currentNode < nodeEdge.getPathAnalysisNodeId()) {
					nodeArray.add(-1);
					currentNode++;
				}
			}
			if(currentNode == nodeEdge.getPathAnalysisNodeId()) {
				nodeArray.add(i);
				currentNode++;
			}
			// Position i in edgeArray matches position i in the sorted list, which is what the
			// first-edge indexes in nodeArray point at.
			edgeArray.add(i,nodeEdge.getLinkName());
		}
		//Pad the node array for trailing nodes without edges.
		while(currentNode < allNodes.size()) {
			nodeArray.add(-1);
			currentNode++;
		}
	}//makeAdjacencyMatrix.

	public HashMap<Long, GenericEdge> getAllEdges() {
		return this.allEdges;
	}

	public HashMap<Long, GenericNode> getAllNodes() {
		return this.allNodes;
	}

	public ArrayList<Integer> getNodeArray() {
		return this.nodeArray;
	}

	public ArrayList<Long> getEdgeArray() {
		return this.edgeArray;
	}

	 @Override
	 public NetworkGraph clone() {
		 NetworkGraph clone = null;
		 try {
			 clone = (NetworkGraph) super.clone();
			 // These are shallow copies. The maps and lists are new, but the GenericNode and
			 // GenericEdge objects, with their temp ids, are shared with this graph.
			 clone.allNodes = (HashMap<Long, GenericNode>) this.allNodes.clone();
			 clone.allEdges = (HashMap<Long, GenericEdge>) this.allEdges.clone();
			 clone.nodeArray = (ArrayList<Integer>) this.nodeArray.clone();
			 clone.edgeArray = (ArrayList<Long>) this.edgeArray.clone();
		 } catch(CloneNotSupportedException e) {
			e.printStackTrace();
		 }
		return clone;
	 }
	/**
	 * Get the edge which connects the two nodes (nodeToProcess and adjacentNode).
	 * @param nodeToProcess
	 * @param adjacentNode
	 * @return
	 */
	public GenericEdge getConnectingEdge(GenericNode nodeToProcess, GenericNode adjacentNode) {
		int tempNodeId = nodeToProcess.getTempNodeId();
		int edgeIndex = nodeArray.get(tempNodeId);
		if(edgeIndex == -1) return null; //No connections for the source node.
		//Find the last edge in the edge connection array. 
		//If a later node in the graph has edges, set it to the index of the first edge of the next such node - 1.
		int lastEdgeIndex = edgeArray.size() - 1;
		for(int nextNodeId = tempNodeId + 1; nextNodeId < nodeArray.size(); nextNodeId++) {
			int nextEdgeIndex = nodeArray.get(nextNodeId);
			if(nextEdgeIndex == -1) continue;
			lastEdgeIndex = nextEdgeIndex - 1;
			break;
		}
		for(int i = edgeIndex; i <= lastEdgeIndex; i++) {
			Long edgeId = edgeArray.get(i);
			GenericEdge edge = allEdges.get(edgeId);
			GenericNode otherNode = getAdjacentNode(edge,nodeToProcess);
			if(adjacentNode.equals(otherNode)) return edge;
		}
		return null;
	}//getConnectingEdge.


	/**
	 * Get the nodes which are connected by the specified node
	 * @param nodeToProcess
	 * @return
	 */
	public Collection<GenericNode> getAdjacentNodes(GenericNode nodeToProcess) {
		// A set, so a neighbour reached by several edges appears only once.
		Collection<GenericNode> adjacentNodes = new HashSet();
		int tempNodeId = nodeToProcess.getTempNodeId();
		int edgeIndex = nodeArray.get(tempNodeId);
		if(edgeIndex == -1) return adjacentNodes; //No connections for the source node.
		//Find the last edge in the edge connection array. 
		//If a later node in the graph has edges, set it to the index of the first edge of the next such node - 1.
		int lastEdgeIndex = edgeArray.size() - 1;
		for(int nextNodeId = tempNodeId + 1; nextNodeId < nodeArray.size(); nextNodeId++) {
			int nextEdgeIndex = nodeArray.get(nextNodeId);
			if(nextEdgeIndex == -1) continue;
			lastEdgeIndex = nextEdgeIndex - 1;
			break;
		}
		for(int i = edgeIndex; i <= lastEdgeIndex; i++) {
			Long edgeId = edgeArray.get(i);
			GenericEdge edge = allEdges.get(edgeId);
			GenericNode node = getAdjacentNode(edge,nodeToProcess);
			adjacentNodes.add(node);
		}
		return adjacentNodes;
	}


	/**
	 * Get the adjacent node to the nodeToProcess. The adjacent node is returned.
	 * @param edge
	 * @param nodeToProcess
	 * @return
	 */
	private GenericNode getAdjacentNode(GenericEdge edge, GenericNode nodeToProcess) {
		// Endpoints are matched by node name. For an edge whose two ends are the same node, this
		// returns that node.
		if(edge.getFirstNodeName().equals(nodeToProcess.getNodeName()))
			return allNodes.get(edge.getSecondNodeName());
		else return allNodes.get(edge.getFirstNodeName());
	}

}//NetworkGraph.
