package oracle.communications.inventory.api.place;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationItemCharacteristic;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This interface exposes the public APIs which allow you to manage the Inventory PlaceConfigurationVersion.
 */
public interface PlaceConfigurationManager extends BaseConfigurationManager  {
	/**
	 * Method to return geographic place used as context of the configuration manager.
	 * @return GeographicPlace
	 */
	GeographicPlace getConfigurationContext();
	
	/**
	 * Method to set geographic place used as context of the configuration manager.
	 * @param place the context place.
	 */
	void setConfigurationContext(GeographicPlace place);
	
	/**
	 * Method makes a new PlaceConfigurationVersion instance.
	 * @param clazz the version class to make.
	 * @return a new PlaceConfigurationVersion instance
	 * @throws ValidationException if unable to make a PlaceConfigurationVersion object
	 */
	PlaceConfigurationVersion makeConfiguration(Class<? extends PlaceConfigurationVersion> clazz) throws ValidationException;
	
	/**
	 * Method to delete a collection of place configuration items.
	 * @param items collection of place configuration items to be removed.
	 * @throws ValidationException on error.
	 */
	void deletePlaceConfigurationItems(Collection<PlaceConfigurationItem> items) throws ValidationException;
	
	/**
	 * Method to create a place configuration.
	 * @param configurationModel the configuration version template.
	 * @param gp GeographicPlace the place to create the configuration for.
	 * @param number int number of the version.
	 * @param configSpec configuration spec to be instantiated.
	 * @return PlaceConfigurationVersion
	 * @throws ValidationException on error.
	 */
	PlaceConfigurationVersion createPlaceConfiguration(PlaceConfigurationVersion configurationModel, GeographicPlace gp, int number, InventoryConfigurationSpec configSpec) throws ValidationException;
	
	/**
	 * Method to return the specified PlaceConfigurationVersion
	 * @param objectId id of the specific PlaceConfigurationVersion being requested
	 * @return PlaceConfigurationVersion 
	 * @throws ValidationException on error
	 */
	PlaceConfigurationVersion getPlaceConfigurationVersion(String objectId) throws ValidationException;
	
	/**
	 * Finds all PlaceConfigurationVersions matching the given PlaceConfigurationSearchCriteria
	 * @param criteria defines the search parameters to match on.
	 * @return  List<PlaceConfigurationVersion> the set of PlaceConfigurationVersions matching the given criteria.
	 * @throws ValidationException on error
	 */
	List<PlaceConfigurationVersion> findPlaceConfigurationVersions(PlaceConfigurationSearchCriteria criteria) throws ValidationException;
	
	/**
	 * Make a new place configuration item.
	 * @param clazz the configuration item class.
	 * @return new Config Item
	 * @throws ValidationException on error
	 */
	PlaceConfigurationItem makeConfigurationItem(Class<? extends PlaceConfigurationItem> clazz) throws ValidationException;
	
	/**
	 * Make a new place config item characteristic.
	 * @return PlaceConfigurationItemCharacteristic
	 * @throws ValidationException on error.
	 */
	PlaceConfigurationItemCharacteristic makePlaceConfigurationItemCharacteristic() throws ValidationException;
	
	/**
	 * Make a placeConfigurationSearchCriteria for searching place based config items
	 * @return a new PlaceConfigurationSearchCriteria
	 * @throws ValidationException if error occurs.
	 */
	PlaceConfigurationSearchCriteria makePlaceConfigurationSearchCriteria() throws ValidationException;
	
	/**
	 * Method to validate a place configuration.
	 * @param placeConfiguration collection of place configuration to be validated.
	 * @return list of validated place configuration versions.
	 * @throws ValidationException on error.
	 */
	List<PlaceConfigurationVersion> validatePlaceConfiguration(Collection<PlaceConfigurationVersion> placeConfiguration) throws ValidationException;
	
	/**
	 * Method to get the dependent consumable resources for a collection of consumable resources.
	 * @param resources collection of consumable resources for which we need to get dependent consumable resources.
	 * @return list of all dependent resources.
	 * @throws ValidationException on error.
	 */
	List<ConsumableResource> getDependentResources(Collection<ConsumableResource> resources) throws ValidationException;
	
	/**
	 * Method to auto-assign consumable resources for the Place Configuration Version provided.
	 * @param placeConfig Place Configuration Version for which we need to auto assign resources.
	 * @throws ValidationException on error.
	 */
	void autoAssignResource(PlaceConfigurationVersion placeConfig) throws ValidationException;

}
