package oracle.communications.inventory.api.signalterminationpoint.impl;

import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.signalterminationpoint.ConnectionTerminationPointSearchCriteria;

/**
 * A class representing criteria to search for Connection Termination Points.
 *
 */
public class ConnectionTerminationPointSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ConnectionTerminationPointSearchCriteria {

	/**
	 * Both criteria start null, which the setter contracts treat as not filtering. They are plain
	 * fields rather than CriteriaItems, so nothing is registered with the base class.
	 */
	private TrailTerminationPoint trailTerminationPoint = null;
	/**
	 * This is independent of trailTerminationPoint. Both may be set at once, and neither setter
	 * clears the other.
	 */
	private ConnectionTerminationPoint parentCTP = null;

	/**
	 * Sets the TrailTerminationPoint associated with the Connection Termination Point. If no value is passed, this criteria will be ignored. 
	 * 
	 * @param value the TrailTerminationPoint associated with the Connection Termination Points
	 */
	public void setTrailTerminationPoint(TrailTerminationPoint value) {
		trailTerminationPoint = value;
	}
	
	/**
	 * Returns the TrailTerminatonPoint associated with the Connection Termination Points about to be found
	 * 
	 * @return trailTerminationPoint The TrailTerminatonPoint associated with the Connection Termination Points about to be found
	 */
	public TrailTerminationPoint getTrailTerminationPoint() {
		return trailTerminationPoint;
	}
	
	/**
	 * Sets a parent Connection Termination Points. If some value is set, Connection Termination Points that have this value's 
	 * trailTerminationPoint set to their trailTerminationPoint will be returned in the search; otherwise this criteria will be ignored. 
	 * 
	 * @param value the parent Connection Termination Point
	 */
	public void setParentCTP(ConnectionTerminationPoint value) {
		parentCTP = value;
	}
	
	/**
	 * Returns the value set by <code>setParentCTP</code>
	 * 
	 * @return parentCTP the parentCTP set by <code>setParentCTP</code>. May be null if it has not been set.
	 */
	public ConnectionTerminationPoint getParentCTP() {
		return parentCTP;
	}

}
