/*
 * Holds a link id together with the ids of its two end nodes, the first end being kept as
 * pathAnalysisNodeId and the other as nodeName.
 */
package oracle.communications.inventory.api.topology.paths.impl;

public class GenericNodeEdge implements Comparable<GenericNodeEdge>{

	private long pathAnalysisNodeId;
	private long nodeName;
	private long linkName;
	
	public GenericNodeEdge(long aNodeName, long zNodeName, long linkName){
		this.pathAnalysisNodeId = aNodeName;
		this.nodeName = zNodeName;
		this.linkName = linkName;
	}
	
	/**
	 * Compares only the first end node id, so edges from the same node compare as equal whatever
	 * their link or far end.
	 */
	@Override
	public int compareTo(GenericNodeEdge o) {
		return Long.valueOf(this.pathAnalysisNodeId).compareTo(o.pathAnalysisNodeId);
	}
	public long getPathAnalysisNodeId() {
		return pathAnalysisNodeId;
	}
	public void setPathAnalysisNodeId(long aNodeName) {
		this.pathAnalysisNodeId = aNodeName;
	}
	
	public long getLinkName() {
		return linkName;
	}
	
	public void setLinkName(long linkName) {
		this.linkName = linkName;
	}
	public long getNodeName() {
		return nodeName;
	}
	public void setNodeName(long zNodeName) {
		this.nodeName = zNodeName;
	}

}
