package oracle.communications.inventory.api.place;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.PlaceCharacteristic;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Interface to define API's to manage geographic places.
 * This interface exposes public methods to work with GeographicPlace, GeographicSite, GeographicAddress and PlaceRel.
 */
public interface PlaceManager extends	InventoryManager {
	/**
	 *  This method can create list of GeographicPlace, GeographicSite or GeographicAddress
	 */
	List<? extends GeographicPlace> createGeographicPlace(Collection<? extends GeographicPlace> geographicPlaces) throws ValidationException;

	/**
	 * This method used to update list of GeographicPlace, GeographicSite or GeographicAddress
	 */
	List<? extends GeographicPlace> updateGeographicPlace(Collection<? extends GeographicPlace> place) throws ValidationException;

	/**
	 *  Deletes a list of GeographicPlace, GeographicSite or GeographicAddress
	 */
	void deleteGeographicPlace(Collection<? extends GeographicPlace> geographicPlace) throws ValidationException;

	/**
	 *  Finds list of GeographicPlace, GeographicSite or GeographicAddress based on the criteria
	 */
	List<GeographicPlace> findGeographicPlaces(PlaceSearchCriteria placeSearchCriteria, Class[] classes) throws ValidationException;

	/**
	 * This method can be used to get list of Involvements of a geographic place
	 */
	List<Involvement> findPlaceInvolvements(PlaceInvolvementSearchCriteria searchCriteria) throws ValidationException;

	/**
	 *  Find the geographicPlaces based on the type of class passed
	 */
	List<GeographicPlace> findGeographicPlaces(PlaceSearchCriteria placeSearchCriteria, Class geographicPlaceClass) throws ValidationException;

	/**
	 *  Get a GeographicPlace, GeographicSite or GeographicAddress
	 *  based on the object id and class
	 */
	<E extends GeographicPlace> E getGeographicPlace(String objectId, Class geographicPlaceClass) throws ValidationException;

	/**
	 * Can be used to make a PlaceSpecification
	 */
	PlaceSpecification makePlaceSpecification() throws ValidationException;

	/**
	 * Make the matching instance of GeographicPlace based on the Class type
	 */
	<E extends GeographicPlace> E makeGeographicPlace(Class<E> geographicPlaceClass) throws ValidationException;

	/**
	 * This method makes a place characteristic
	 */
	PlaceCharacteristic makePlaceCharacteristic() throws ValidationException;

	/**
	 * Can be used to make a PlaceRel (relationship)
	 */
	PlaceRel makePlaceRel() throws ValidationException;

	/**
	 * Search criteria to find GeographicPlace
	 */
	PlaceSearchCriteria makePlaceSearchCriteria() throws ValidationException;

	/**
	 * Make an instance of PlaceInvolvementSearchCriteria
	 */
	PlaceInvolvementSearchCriteria makePlaceInvolvementSearchCriteria() throws ValidationException ;

	/**
	 * Make an instance of RelPlaceSearchCriteria
	 */
	RelPlaceSearchCriteria makeRelPlaceSearchCriteria() throws ValidationException ;

	/**
	 * Relate two places
	 */
	PlaceRel relatePlaces(GeographicPlace place, GeographicPlace relatedPlace) throws ValidationException ;

	/**
	 * Relate a list of places to a place
	 */
	List<PlaceRel> relatePlaces(List<GeographicPlace> place, GeographicPlace relatedPlace) throws ValidationException ;

	/**
	 * Delete Place Relationship
	 */
	void deletePlaceRel(PlaceRel placeRel) throws ValidationException ;

	/**
	 * Get Place Relationship
	 */
	PlaceRel getPlaceRel(String placeRelOid) throws ValidationException;

	/**
	 * Format Geographic Address using the address level specs
	 */
	void format(GeographicPlace place) throws ValidationException ;

	/**
	 * Get all place specifications
	 */
	List<PlaceSpecification> getAllPlaceSpecs() throws ValidationException;

	/**
	 * Associate Geographic Address and update the address range
	 */
	GeographicAddressRange associateAddressesToRange(GeographicAddressRange usedRange,
			String[] addressIds) throws ValidationException;


	/**
	 * Get Involvements for a Place based on the Class type
	 */
	List<Involvement> getInvolvementsForPlace(Class involvementClass, GeographicPlace place) throws ValidationException;


	/**
	 * Get Involvements for a Place Role
	 */
	List<Involvement> getInvolvementsForPlaceRole(Class involvementClass, InventoryRole role) throws ValidationException;

	/**
	 * This method forms a geographic address as String based on the address level spec
	 */
	String formatGeocodingAddress(GeographicAddress address) throws ValidationException;
	
	/**
	 * This method is to clone a place
	 */
	GeographicPlace clonePlace(GeographicPlace sourcePlace) throws ValidationException;
}
