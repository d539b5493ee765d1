package oracle.communications.inventory.api.location;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Every method declares ValidationException except makeNetworkEntityCodeSearchCriteria and
 * findNetworkEntityCodes.
 */
public interface LocationManager extends InventoryManager {

	/**
	 * Create multiple PropertyLocations.
	 * @param locations Collection of PropertyLocations to create.
	 * @return List<PropertyLocation> Persisted locations.
	 */
	List<PropertyLocation> createPropertyLocation(Collection<PropertyLocation> locations) throws ValidationException;
	
	/**
	 * List of Property Locations.
	 * @param locationCriteria
	 */
	List<PropertyLocation> findPropertyLocations(LocationSearchCriteria locationCriteria) throws ValidationException;

	/**
	 * Updates multiple PropertyLocations.
	 * @param locations Collection of PropertyLocations to update.
	 * @return List<PropertyLocation> Updated locations.
	 */
	List<PropertyLocation> updatePropertyLocation(Collection<PropertyLocation> locations) throws ValidationException;

	/**
	 * Deletes multiple PropertyLocations.
	 * @param locations A collection of PropertyLocations to delete.
	 */
	void deletePropertyLocation(Collection<PropertyLocation> locations) throws ValidationException;

	/**
	 * Updates multiple NetworkEntityCodes.
	 * @param networkEntityCodes A collection of NetworkEntityCodes to update.
	 * @return A collection of updated NetworkEntityCodes.
	 */
	Collection<NetworkEntityCode> updateNetworkEntityCode(Collection<NetworkEntityCode> networkEntityCodes) throws ValidationException;

	/**
	 *  Disassociate a NetworkEntityCode from a NetworkLocation.
	 * @param codes The NetworkEntityCode to disassociate from the NetworkLocation. If the code is null, this API will disassociate all NetworkEntityCodes from the NetworkLocation.
	 * @param networkLocation The NetworkLocation  
	 */
	void disassociateNetworkEntityCodefromNetworkLocation(Collection<NetworkEntityCode> codes, PropertyLocation networkLocation) throws ValidationException;
	
	/**
	 * Add a NetworkEntityCode to a NetworkLocation. here networkEntityLocation parameter is mandatory.
	 *
	 */
	List<NetworkEntityCode> associateNetworkEntityCodeToNetworkLocation(List<NetworkEntityCode> networkEntityCode,PropertyLocation networkEntityLocation) throws ValidationException;


	/**
	 * Factory method that builds a PropertyLocation POJO.
	 * @return PropertyLocation An instance of the property location, initialized.
	 */
	PropertyLocation makePropertyLocation() throws ValidationException;

    /**
     * Factory method that builds a LocationSearchCriteria.
     *
     * @return LocationSearchCriteria An instance of the LocationSearchCriteria, initialized.
     */
    LocationSearchCriteria makePropertyLocationSearchCriteria() throws ValidationException;
    
    /**
     * Factory method that builds a NetworkEntityCodeSearchCriteria.
     *
     * @return NetworkEntityCodeSearchCriteria An instance of the NetworkEntityCodeSearchCriteria, initialized.
     */
    NetworkEntityCodeSearchCriteria makeNetworkEntityCodeSearchCriteria();
	
	/**
	 * Factory method that builds a NetworkEntityCode POJO.
	 * @return NetworkEntityCode
	 */
	NetworkEntityCode makeNetworkEntityCode() throws ValidationException;

	/**
	 * Factory method that builds a PropertyAddress.
	 */
	PropertyAddress makePropertyAddress() throws ValidationException;


	/**
	 * Designates a property location as a specific network location, providing an id of the specific network entity code.
	 * @param networkLocationId The string id of network entity code.
	 * @param propertyLocation The location to designate a network location.
	 * @return PropertyLocation
	 * @throws ValidationException
	 */
	 PropertyLocation designatePropertylocationAsNetworkLocation(String networkLocationId, PropertyLocation propertyLocation)
			throws ValidationException;


	/**
	 * Lock geocode values for a Property Location.
	 *
	 * @return PropertyLocation A PropertyLocation instance after locking geocode
	 *         values
	 * @throws ValidationException
	 *             The Geocode values can be locked once.
	 */
	 PropertyLocation lockCoordinates(PropertyLocation propertyLocation)
			throws ValidationException;

	
	/**
	 * Checks whether a Network Location Code is unique.
	 * @param code
	 * @return boolean True if unique, false otherwise.
	 */
	boolean isNetworkLocationCodeUnique(String code) throws ValidationException;

	/**
	 * Checks if specified network entity code is unique within a PropertyLocation
	 * @param code New code
	 * @param pl PropertyLocation
	 * @return true if code is unique, false otherwise
	 * 
	 */
    boolean isNetworkEntityCodeUnique(String code, PropertyLocation pl) throws ValidationException;

    /**
     * Finds network locations matching the supplied criteria.
     * 
     * @param criteria
     * @return List of network locations
     */
    List<? extends NetworkEntityLocation> findNetworkEntityLocation(LocationSearchCriteria criteria)
		throws ValidationException;


    /**
     * List of Network Entity Code objects.
     * @param criteria NetworkEntityCodeSearchCriteria
     */
   List<NetworkEntityCode> findNetworkEntityCodes(NetworkEntityCodeSearchCriteria criteria);

	/**
	 * Finds network location provided code.
	 *
	 * @param locationCode The network location code.
	 * @return NetworkEntityLocation - The location found
	 */
	public NetworkEntityLocation findNetworkEntityLocation(String locationCode)throws ValidationException;
	
	/**
	 * Finds service location provided code.
	 *
	 * @param locationCode The service location code.
	 * @return NetworkEntityLocation
	 */
	public NetworkEntityLocation findServiceLocation(String locationCode)throws ValidationException;
	

	/**
	 * Invokes e-Location web service given the address and returns response to identify coordinates of a place.
	 * @param address - Location address.
	 * @throws ValidationException
	 */
	GeocodeResponse geoCodeAddress(PropertyAddress address) throws ValidationException;


	/**
	 * This method declares ValidationException, like most methods in this interface.
	 */
	PlaceSpecification getEntitySpecification()
			throws ValidationException;


	/**
	 * This returns a Set, so duplicates are not present.
	 */
	Set<CharacteristicSpecification> getCharacteristicSpecifications()
			throws ValidationException;


	/**
	 * This takes the PropertyLocation itself. findServiceLocation, by contrast, looks a location
	 * up by its code.
	 */
	public boolean isServiceLocationUsed(PropertyLocation propertyLocation)
			throws ValidationException;
	
	/**
	 * The location and the proposed address are passed separately, so the address can be checked
	 * before it is applied.
	 */
	boolean isAddressUpdatableBasingUponFlags(PropertyLocation location, PropertyAddress address) throws ValidationException;

    /**
     * Finds Location provided locationCode.
     *
     * @param locationCode The location code.
     * @return The NetworkEntityLocation found
     * @throws ValidationException
     */
    NetworkEntityLocation findLocation(String locationCode) throws ValidationException;
}
