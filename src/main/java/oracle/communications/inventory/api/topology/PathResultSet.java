package oracle.communications.inventory.api.topology;

import java.math.BigDecimal;
import java.util.ArrayList;

import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Resource;

/**
 * PathResultSet is a collection of objects that indicate a particular network
 * path.
 */
public class PathResultSet implements Cloneable {

	// The actual path composed of PathSegmets
	private ArrayList<PathSegment> pathSegments = null;
	// The multiple of the bit rate used for the path search criteria.
	private Integer bitRateQuantity = null;
	// The bit rate used for the path search criteria.
	private BigDecimal serviceBitRate = null;
	// Unit of measure for service bit rate
	private UnitOfMeasure unitOfMeasure = null;
	// The source node
	private Resource source = null;
	// The target node
	private Resource target = null;
	// Whether contiguous channels are required
	private boolean contiguousChannelsRequired = false;
	
	// Helper for allocate / assign capacity to retain the rateCodeAndQuantity found 
	// during path processing for later calculations
	private RateCodeAndQuantity rateCodeAndQuantity = null;
	
	//No of jumpers in the path
	 private int jumperCount = 0;
	
	  /**
	   * Get the path segments
	   *
	   * @return an ArrayList of PathSegments
	   */
	public ArrayList<PathSegment> getPathSegments() {
		// Returns the stored list itself, not a copy; null until setPathSegments is called.
		return pathSegments;
	}

	/**
	 * Set the pathSegments for the PathResultSet
	 * @param pathSegments an ArrayList of PathSegments
	 */
	public void setPathSegments(ArrayList<PathSegment> pathSegments) {
		this.pathSegments = pathSegments;
	}

	/**
	* Get the bit rate of the path search.
	*
	* @return a BigDecimal representing the bit rate of the path search
	*/
	public BigDecimal getServiceBitRate() {
		return serviceBitRate;
	}

	/**
	* Set the bit rate for the PathResultSet.
	* @param serviceBitRate a BigDecimal representing the bit rate of the original path
	*        search.
	*/
	public void setServiceBitRate(BigDecimal serviceBitRate) {
		this.serviceBitRate = serviceBitRate;
	}

	public void setBitRateQuantity(Integer bitRateQuantity) {
		this.bitRateQuantity = bitRateQuantity;
	}

	public Integer getBitRateQuantity() {
		return bitRateQuantity;
	}
	
	public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
	
	public UnitOfMeasure getUnitOfMeasure() {
		return this.unitOfMeasure;
	}
	/**
	 * Append the given PathSegments to the PathResultSet in the given order
	 *
	 * @param newSegments an ArrayList of PathSegments
	 */
	public void appendSegments(ArrayList<PathSegment> newSegments) {
		// Requires setPathSegments first: pathSegments starts null, and this adds to the very list
		// that was passed in there.
		this.pathSegments.addAll(newSegments);
	}
	/**
	 * Get the number of hops (segments) for the path.
	 *
	 * @return an int representing the number of hops (segments) of this path.
	 */
	public int getNumberOfHops() {
		// Same precondition as appendSegments: throws NullPointerException while pathSegments is
		// null.
		return this.pathSegments.size();
	}

	public  void setSource(Resource source) {
	  this.source = source;
	}
	
	public  Resource getSource() {
	  return this.source;
	}

	public  void setTarget(Resource target) {
	  this.target = target;
	}
	
	public Resource getTarget() {
	  return this.target;
	}

	public void setContiguousChannelsRequired(boolean isContiguousChannels) {
		this.contiguousChannelsRequired = isContiguousChannels;
	}
	
	public boolean isContiguousChannelsRequired() {
	  return this.contiguousChannelsRequired ;
	}

	public void setRateCodeAndQuantity(RateCodeAndQuantity rateCodeAndQuantity) {
		this.rateCodeAndQuantity = rateCodeAndQuantity;
	}
	
	public RateCodeAndQuantity getRateCodeAndQuantity() {
		return this.rateCodeAndQuantity;
	}
	
	public void setJumperCount(int jumperCount) {
		this.jumperCount = jumperCount;
	}
	
	public int getJumperCount() {
		return this.jumperCount;
	}
	

    /**
     * Builds a new instance without super.clone, so CloneNotSupportedException is never thrown.
     * Segments are cloned one by one; the rate, unit, source and target are shared references.
     */
    @Override
    public Object clone()
    throws CloneNotSupportedException {
	
	PathResultSet clonedObject = new PathResultSet();
	clonedObject.setBitRateQuantity(getBitRateQuantity());
	clonedObject.setServiceBitRate(getServiceBitRate());
	clonedObject.setUnitOfMeasure(getUnitOfMeasure());
	clonedObject.setSource(this.getSource());
	clonedObject.setTarget(this.getTarget());
	// A null or empty segment list becomes a new empty list in the copy.
	ArrayList<PathSegment> segments = new ArrayList<PathSegment>();
	if (this.getPathSegments() != null && this.getPathSegments().size() > 0) {
	  for (PathSegment segment : this.getPathSegments()) {
	    segments.add((PathSegment) segment.clone());
	  }
	}
	clonedObject.setPathSegments(segments);
	
	// The copy carries over contiguousChannelsRequired, rateCodeAndQuantity and jumperCount.
	clonedObject.setContiguousChannelsRequired(this.isContiguousChannelsRequired());
	clonedObject.setRateCodeAndQuantity(this.getRateCodeAndQuantity());
	clonedObject.setJumperCount(this.getJumperCount());
	return clonedObject;
    }

}
