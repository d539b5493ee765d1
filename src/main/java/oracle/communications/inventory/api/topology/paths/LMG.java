package oracle.communications.inventory.api.topology.paths;

import java.util.ArrayList;

import oracle.communications.inventory.api.topology.paths.impl.Path;

/**
 * The intent of LMG interface is for implementing any class 
 * which uses LMG algorithm to find available paths.
 */
public interface LMG {

	
	/**
	 * Source and target are path analysis node ids, the same ids passed to addNodesAndEdge.
	 */
	void setSource(long pathAnalysisNodeId);
	
	void setTarget(long pathAnalysisNodeId);
	
	int initializeShortestPaths();
	
	ArrayList<Path> getPaths(int n);
	
	/**
	 * Link names are long ids, the same type Path holds in its list of link names.
	 */
	void addNodesAndEdge(long aPathAnalysisNodeId, long zPathAnalysisNodeId, long linkName, double weight);
	
	int getNoOfEdges();
	
	int getNoOfNodes();
	
	ArrayList<Path> getNextPath();
	
	ArrayList<Long> getNodeList(ArrayList<Long> edges);
	
	void loadGraphFromFile(String filePath);
	
	void setEdgeSplitting(boolean enabled);
	
	boolean isEdgeRemovalToBeDone();
	
	void setEdgeRemovalToBeDone(boolean edgeRemoval);
	
	int getStepSizeForEdgeRemoval();
	
	void setStepSizeForEdgeRemoval(int stepSizeForEdgeRemoval);
}
