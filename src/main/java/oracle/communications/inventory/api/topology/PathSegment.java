package oracle.communications.inventory.api.topology;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.common.TopologyObject;

/**
 * PathSegment objects are used to represent path segments in a path result set.
 */
public class PathSegment implements Cloneable{
    
	/**
     * Path segment object
     */
	protected TopologyObject segment;
	
	/**
	 * Path segment type
	 */
	protected BusinessObjectType segmentTypeId;
	
	/**
	 * Path segment start node
	 */
	protected TopologyObject fromNode;
	
	/**
	 * Path segment source node in string format for modeled object.  Otherwise Oracle Global Address Identification: Long (1) or Location Identifier: Short (2).
	 */
	protected String fromNodeData = null;

	/**
	 * Path segment start node type
	 */
	protected BusinessObjectType fromNodeTypeId;

	/**
	 * Path segment end node
	 */
	protected TopologyObject toNode;

	/**
	 * Path segment end node in string format for modeled object.  Otherwise Oracle Global Address Identification: Long (1) or Location Identifier: Short (2).
	 */
	protected String toNodeData = null;

	/**
	 * Path segment end node type
	 */
	protected BusinessObjectType toNodeTypeId;

	/**
	 * Exposes the edges found for the path segment.
	 */
	protected List<NetworkEdge> networkEdges;
	
	/**
	 * All fields start null.
	 */
	public PathSegment() {
        }

	/**
	 * Get the segment.
	 * 
	 * @return a TopologyObject of the path segment.
	 */
	public TopologyObject getSegment() {
		return segment;
	}

	/**
	 * Set the segment for the path segment
	 * 
	 * @param segment
	 *            a TopologyObject representing the path segment
	 */
	public void setSegment(TopologyObject segment) {
		this.segment = segment;
	}

	/**
	 * Get the segment's from node.
	 * 
	 * @return a TopologyObject of the path segment
	 */
	public TopologyObject getFromNode() {
		return fromNode;
	}

	/**
	 * Set the segment's from node.
	 * 
	 * @param fromNode
	 *            a TopologyObject of the path segment
	 */
	public void setFromNode(TopologyObject fromNode) {
		this.fromNode = fromNode;
	}

	/**
	 * Set the segment's to node.
	 * 
	 * @param toNode
	 *            a TopologyObject of the path segment
	 */
	public void setToNode(TopologyObject toNode) {
		this.toNode = toNode;
	}

	/**
	 * Get the segment's to node.
	 * 
	 * @return a TopologyObject of the path segment
	 */
	public TopologyObject getToNode() {
		return toNode;
	}

	public void setToNodeData(String toNodeData) {
		this.toNodeData = toNodeData;
	}
	
	public String getToNodeData() {
		return toNodeData;
	}
	
	public void setFromNodeData(String fromNodeData) {
		this.fromNodeData = fromNodeData;
	}
	
	public String getFromNodeData() {
		return fromNodeData;
	}
	
	public BusinessObjectType getSegmentTypeId() {
		return segmentTypeId;
	}

	public void setSegmentTypeId(BusinessObjectType segmentTypeId) {
		this.segmentTypeId = segmentTypeId;
	}

	public BusinessObjectType getFromNodeTypeId() {
		return fromNodeTypeId;
	}

	public void setFromNodeTypeId(BusinessObjectType fromNodeTypeId) {
		this.fromNodeTypeId = fromNodeTypeId;
	}

	public BusinessObjectType getToNodeTypeId() {
		return toNodeTypeId;
	}

	public void setToNodeTypeId(BusinessObjectType toNodeTypeId) {
		this.toNodeTypeId = toNodeTypeId;
	}

	/**
	 * Returns the stored list itself; null until set.
	 */
	public List<NetworkEdge> getNetworkEdges() {
		return networkEdges;
	}

	public void setNetworkEdges(List<NetworkEdge> networkEdges) {
		this.networkEdges = networkEdges;
	}

	/**
	 * Builds a new instance without super.clone, so CloneNotSupportedException is never thrown.
	 * The segment object, nodes, node data and type ids are shared references, not copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		PathSegment clonedObject = new PathSegment();
		clonedObject.setSegment(this.getSegment());
		clonedObject.setSegmentTypeId(this.getSegmentTypeId());
		clonedObject.setFromNode(this.getFromNode());
		clonedObject.setFromNodeData(this.getFromNodeData());
		clonedObject.setFromNodeTypeId(this.getFromNodeTypeId());
		clonedObject.setToNode(this.getToNode());
		clonedObject.setToNodeData(this.getToNodeData());
		clonedObject.setToNodeTypeId(this.getToNodeTypeId());
		// The edge list is new but holds the same NetworkEdge objects, so adding or removing edges
		// in the copy leaves this segment's list intact.
		List<NetworkEdge> netwrkEdges = new ArrayList<NetworkEdge>();
		// When this segment has no edge list the copy's list also stays null rather than empty.
		// This differs from PathResultSet.clone, which turns a null segment list into an empty
		// one.
		if (networkEdges != null) {
			netwrkEdges.addAll(this.getNetworkEdges());
			clonedObject.setNetworkEdges(netwrkEdges);	
		}
		return clonedObject;
	}

}
