package oracle.communications.inventory.api.place;

import java.io.Serializable;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Persistent;

/**
 * The search criteria for finding PlaceInvolvements.
 * This class provides the methods for searching the objects that represent the relationship between
 * a Place and some other entity.
 */
public interface PlaceInvolvementSearchCriteria extends InventorySearchCriteria, Serializable{

	/**
	* Returns the CriteriaItem for the placeId criterion.
	* @return the CriteriaItem used to find location related objects whose resource's
	* placeId attribute equals the value specified by the setPlaceId Method.
	*/
	public CriteriaItem getPlaceId();
	
	/**
	* sets the placeId attribute the PlaceInvolvements
	* @param a CriteriaItem object
	*/
	public void setPlaceId(CriteriaItem placeId);
	
	/**
	* Returns the CriteriaItem for the Place name criterion.
	* @return the CriteriaItem used to find location related objects whose resource's
	* name attribute equals the value specified by the setPlaceName.
	*/
	public CriteriaItem getPlaceName();
	
	/**
	* Returns the CriteriaItem for the Place spec criterion.
	* @return the CriteriaItem used to find location related objects whose resource's
	* spec attribute equals the value specified by the setPlaceSpec Method.
	*/
	public CriteriaItem getPlaceSpec();
	
	/**
	* sets the Place Spec criteria for the PlaceInvolvements
	* @param a CriteriaItem object
	*/
	public void setPlaceSpec(CriteriaItem placeSpec);
	
	/**
	* sets the Place Name criteria for the PlaceInvolvements
	* @param a CriteriaItem object
	*/
	public void setPlaceName(CriteriaItem placeName);
	
	/**
	* sets Enabled criteria for the PlaceInvolvements
	* @param placeEnabledEntity a Persistent object
	*/
	public void setPlaceEnabled(Persistent placeEnabledEntity);
	
	/**
	* Returns the Persistent object used to find Places whose enabled
	* attributes equal the value specified by the setPlaceEnabled Method
	* @return the Persistent object used to find location related objects whose resources
	* enabled attribute equals the value specified by the set method.
	*/
	public Persistent getPlaceEnabled();
	
	
}
