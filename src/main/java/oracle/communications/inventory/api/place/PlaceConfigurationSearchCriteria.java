package oracle.communications.inventory.api.place;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The search criteria for finding PlaceConfigurationVersion objects.
 */
public interface PlaceConfigurationSearchCriteria extends InventorySearchCriteria {
	
	/**
	* Returns the CriteriaItem for the name attribute PlaceConfigurationVersion
	* @return the CriteriaItem for the name attribute
	*/
	CriteriaItem getName();
	
	/**
	* sets the name attribute of PlaceConfigurationVersion
	* @param name criteriaItem
	*/
	void setName(CriteriaItem name);
	
	/**
	* Returns the CriteriaItem for the place id of the PlaceConfigurationVersion
	* @return the CriteriaItem for the place id
	*/
	CriteriaItem getPlaceId();
	
	/**
	* sets the placeId attribute of the PlaceConfigurationVersion
	* @param placeId criteriaItem
	*/
	void setPlaceId(CriteriaItem placeId);
	
	/**
	 * Method to get PlaceSpecName.
	 * @return placeSpecName.
	 */
	CriteriaItem getPlaceSpecName();
	
	/**
	 * Method to set PlaceSpecName.
	 * @param placeSpecName PlaceSpecName.
	 */
	void setPlaceSpecName(CriteriaItem placeSpecName);
	
	/**
	* Returns the CriteriaItem for the versionNumber of PlaceConfigurationVersion
	* @return the CriteriaItem for versionNumber
	*/
	CriteriaItem getVersionNumber();
	
	/**
	* sets the versionNumber attribute of PlaceconfigurationVersion
	* @param number criteriaItem
	*/
	void setVersionNumber(CriteriaItem number);
		
	/**
	* Returns the CriteriaItem for the versionId of PlaceConfigurationVersion
	* @return the CriteriaItem for versionId
	*/
	CriteriaItem getVersionId();
	
	/**
	* sets the versionId attribute of PlaceconfigurationVersion
	* @param versionId criteriaItem
	*/
	void setVersionId(CriteriaItem versionId);
}
