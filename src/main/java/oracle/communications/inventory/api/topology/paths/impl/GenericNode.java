package oracle.communications.inventory.api.topology.paths.impl;

/**
 * A node of a NetworkGraph: known by its node name, with the temporary id the graph gives it and
 * the distance estimate and predecessor the shortest path search writes into it.
 */
public class GenericNode {

	private Long nodeName;
	private Long nodeId;
	private int tempNodeId;
	private Double distanceEstimate;
	private Long predNodeName;

	public GenericNode(Long nodeName) {
		this.nodeName = nodeName;
	}

	public Long getNodeName() {
		return nodeName;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public int getTempNodeId() {
		return tempNodeId;
	}

	public void setTempNodeId(int tempNodeId) {
		this.tempNodeId = tempNodeId;
	}

	public Double getDistanceEstimate() {
		return distanceEstimate;
	}

	public void setDistanceEstimate(Double distanceEstimate) {
		this.distanceEstimate = distanceEstimate;
	}

	public Long getPredNodeName() {
		return predNodeName;
	}

	public void setPredNodeName(Long predNodeName) {
		this.predNodeName = predNodeName;
	}

	/**
	 * Nodes are the same when their names are, so a node made from a name alone finds the graph's
	 * own node with that name.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GenericNode)) {
			return false;
		}
		Long other = ((GenericNode) o).nodeName;
		return nodeName == null ? other == null : nodeName.equals(other);
	}

	@Override
	public int hashCode() {
		return nodeName == null ? 0 : nodeName.hashCode();
	}
}
