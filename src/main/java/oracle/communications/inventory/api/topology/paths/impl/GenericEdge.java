package oracle.communications.inventory.api.topology.paths.impl;

/**
 * An edge of a NetworkGraph: known by its link name, joining the nodes named first and second,
 * with the weight the shortest path search adds up.
 */
public class GenericEdge {

	private Long linkName;
	private Long firstNodeName;
	private Long secondNodeName;
	private Double weight;
	private Long linkId;
	private boolean biDirectional;

	public GenericEdge(Long linkName, Long firstNodeName, Long secondNodeName) {
		this.linkName = linkName;
		this.firstNodeName = firstNodeName;
		this.secondNodeName = secondNodeName;
	}

	public Long getLinkName() {
		return linkName;
	}

	public Long getFirstNodeName() {
		return firstNodeName;
	}

	public Long getSecondNodeName() {
		return secondNodeName;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public void setLinkId(Long linkId) {
		this.linkId = linkId;
	}

	public void setBiDirectional(boolean biDirectional) {
		this.biDirectional = biDirectional;
	}
}
