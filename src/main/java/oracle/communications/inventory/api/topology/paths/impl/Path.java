/*
 * Holds one path result: source and destination node ids, a total weight, the ordered edge ids and
 * the set of node ids passed through, all read and replaced through plain accessors.
 */
package oracle.communications.inventory.api.topology.paths.impl;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Represents the Path from one node to other and each path have path weight. 
 */
public class Path implements Cloneable{
	private Long sourceNodeName ;
	private Long destinationNodeName ;
	/**
	 * Starts at positive infinity, which ranks above any finite weight until a real cost is set.
	 */
	private Double  pathWeight = Double.POSITIVE_INFINITY;
	/**
	 * The getter hands out this live list, so callers that append to it change the path itself.
	 */
	private LinkedList <Long> linkNames = new LinkedList<>();
	/**
	 * Matches the zero-based temporary id NetworkGraph gives each node when building its node
	 * array; stays 0 until set.
	 */
	private int destinationNodeTempId;
	private HashSet<Long> nodesInPath = new HashSet<>();
	public Long getDestinationNodeName() {
		return destinationNodeName;
	}
	public void setDestinationNodeName(Long destinationNodeName) {
		this.destinationNodeName = destinationNodeName;
	}
	
	public int getDestinationNodeTempId() {
		return destinationNodeTempId;
	}
	public void setDestinationNodeTempId(int destinationNodeTempId) {
		this.destinationNodeTempId = destinationNodeTempId;
	}	
	public LinkedList<Long> getLinkNames() {
		return linkNames;
	}
	public void setLinkNames(LinkedList<Long> linkNames) {
		this.linkNames = linkNames;
	}
	public HashSet<Long> getNodesInPath() {
		return nodesInPath;
	}
	public void setNodesInPath(HashSet<Long> nodesInPath) {
		this.nodesInPath = nodesInPath;
	}
	public Double getPathWeight() {
		return pathWeight;
	}
	public void setPathWeight(Double pathWeight) {
		this.pathWeight = pathWeight;
	}
	public Long getSourceNodeName() {
		return sourceNodeName;
	}
	public void setSourceNodeName(Long sourceNodeName) {
		this.sourceNodeName = sourceNodeName;
	}
	
}
