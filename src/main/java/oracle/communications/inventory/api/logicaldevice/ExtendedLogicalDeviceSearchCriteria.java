package oracle.communications.inventory.api.logicaldevice;

import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * This interface defines the search criteria used to retrieve an extended 
 * logical device, which is one that has a <b><i>RelPlace</i></b> associated 
 * with it.  Note that this search criteria can only be associated with several 
 * <b><i>LogicalDeviceSearchCriteria</i></b> and cannot take other services.
 * One of the logical device search criteria must be set in addition to
 * <b><i>RelPlaceSearchCriteria</i></b>.
 *
 */
public interface ExtendedLogicalDeviceSearchCriteria extends LogicalDeviceSearchCriteria {
	 /**
	  * Returns the search criteria related to a <b><i>RelPlace</i></b>.
	  * @return a <b><i>RelPlaceSearchCriteria</i></b>
	  */
	  public RelPlaceSearchCriteria getRelPlaceSearchCriteria();

	 /**
	  * Sets the criteria for a <b><i>RelPlace</i></b> search.
	  * @param relPlaceSearchCriteria a <b><i>RelPlaceSearchCriteria</i></b>
	  */
	  public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria);
}
