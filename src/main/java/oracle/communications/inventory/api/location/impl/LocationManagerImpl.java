package oracle.communications.inventory.api.location.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import oracle.communications.inventory.api.SortOption;
import oracle.communications.inventory.api.SortOrder;
import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.location.AddressValidator;
import oracle.communications.inventory.api.location.GeocodeResponse;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.location.NetworkEntityCodeSearchCriteria;
import oracle.communications.inventory.api.place.PlaceHelper;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.EagerFetch;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.apache.commons.lang.StringUtils;

/**
 * Manages property locations and their network entity codes: create, update, delete, association
 * and search. Validation problems are reported through log. Most methods then check
 * FeedbackProviderImpl.hasErrors and stop or return an empty result, and many run
 * RequestPolicyHelper.checkPolicy in a finally block on exit.
 */
public class LocationManagerImpl extends BaseInvManager implements LocationManager {

    private static Log log = LogFactory.getLog(LocationManager.class);
    /**
     * Parameter name bound in every named query used by the lookup methods.
     */
    private static final String INPUTSTRING = "ipName";
    /**
     * Read once per instance, so a later change of log level does not switch debug output on or
     * off for this manager.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

    /**
     * Creates list of PropertyLocation instances. Takes a collection of PropertyLocation instances as an input parameter and
     * persists them in the PropertyLocation domain entity. PropertyLocations will be created only if there are no errors on
     * the validation result. It validates the following: <br>
     * 1.Checks for the Uniqueness of the PropertyLocation Identifier. <br>
     * 2.Validates the latitude Longitude values. <br>
     * 3.Validates all the property address information. <br>
     * 4.If id is null it generates an id for the location instance
     * 
     * @param locations is a collection of propertyLocation instances that need to be created.
     */
    @Override
    public List<PropertyLocation> createPropertyLocation(Collection<PropertyLocation> locations) throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.createPropertyLocation ");
        }
        List<PropertyLocation> results = new ArrayList<PropertyLocation>();
        try {
            if (Utils.isEmpty(locations)) {
                log.validationError("location.locationListIsNull");
            }
            for (PropertyLocation location : locations) {
            	if(debugEnabled){
                    log.debug("the id of the Property Location is ::"+location.getId());
                    }
                // Address validation and flag derivation run first. Any error they report ends the
                // whole call with an empty list.
                validateLocationCreate(location);

                if (debugEnabled) {
                	log.debug("", "After LocationManager.validateLocationCreate ");
                }
                // if there is error during validation,return a emptylist.
                if (FeedbackProviderImpl.hasErrors()) {
                    // Locations earlier in the collection have already been passed to
                    // createEntity. Returning the empty list here, or at the identifier check
                    // below, does not revisit them.
                    return new ArrayList<PropertyLocation>();
                }
                // validatePropertyName sets the property location identifier from the address, so
                // it must run before the identifier uniqueness check below.
                validatePropertyName(location);
                if(debugEnabled){
                    log.debug("the locationIdentifier of the Property Location is ::"+location.getPropertyLocationIdentifier());
                    }
                if (debugEnabled) {
                	log.debug("the name of the Property Location is ::"+location.getName());
                }
                if (debugEnabled) {
                	log.debug("Is location User Named ::"+location.getIsNetworkLocationNamed());
                	log.debug("Is location Network Location Named ::"+location.getIsNetworkLocationNamed());
                }


                if (!LocationWorker.isPropertyLocationIdentifierUnique(location.getPropertyLocationIdentifier())) {
                    log.validationError("propertyLocation.IdentifierNotUnique", location.getPropertyLocationIdentifier());
                    return new ArrayList<PropertyLocation>();
                }

                validateLatLon(location);
                // A caller-supplied id is kept; an id is generated only when it is blank.
                if (Utils.isBlank(location.getId())) { // Id generation
                    EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                    location.setId(idGenerator.getId(location));
                }
                results.add(createEntity(location));
            }
        }
        finally {
            RequestPolicyHelper.checkPolicy();
            if (debugEnabled) {
            	log.debug("", "Exiting LocationManager.createPropertyLocation ");
            }
        }
        //if there is error during validation,return a empty list.
        if (FeedbackProviderImpl.hasErrors()) {
            return new ArrayList<PropertyLocation>();
        }
        return results;
    }

    /**
     * Updates the PropertyLocation Details. Takes a collection of PropertyLocation instances as an input parameter and updates
     * the existing instances of PropertyLocation. It validates each propertyLocation and updates the locations only if there
     * are no errors post validation. <br>
     * 1.Updates the network entity codes if the network location code was changed. <br>
     * 2.Latitude, Longitude and V & H should be consistent with one another. <br>
     * 
     * @param locations collection of PropertyLocation instances that need to be updated.
     * @return returns the collection of property Locations that were updated.
     */
    @Override
    public List<PropertyLocation> updatePropertyLocation(Collection<PropertyLocation> locations) throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.updatePropertyLocation ");
        }
        List<PropertyLocation> results = new ArrayList<PropertyLocation>();
        try {
            for (PropertyLocation loc : locations) {
                validateLocationUpdate(loc);
                if (FeedbackProviderImpl.hasErrors()) {
                    // Unlike createPropertyLocation, a validation error here returns null rather
                    // than an empty list. checkPolicy still runs in the finally block.
                    return null;
                }
                validateLatLon(loc);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
                // Runs after both validations, so entity codes are only re-derived from a location
                // code that passed them. It compares the location with the copy from
                // findNonManagedEntity before the batch update below.
                updateNetworkEntityCodesWithLocationCode(loc);
                results.add(loc);
            }
            // All locations are written in one updateEntity call, and only after every location in
            // the collection has passed validation.
            results = updateEntity(results);
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) {
        	log.debug("", "Exiting LocationManager.createPropertyLocation ");
        }

        if (results != null) {
        	// Topology is updated with the entities returned by updateEntity, not the input
        	// objects.
        	List<TopologyObject> topObjects = new ArrayList<TopologyObject>(results);
        	TopologyMsgHandler.updateTopology(topObjects);
        	return results;
        } else {
        	return results;
        }
    }

    /**
     * Deletes a collection of property Locations passed in as an input parameter and validates if the list of property
     * locations passed in can be deleted or not. It does the following prior to deletion of property location:<br>
     * 1.Validates that each property location can be deleted.<br>
     * 2.Disassociates the network entity codes associated to the property location.<br>
     * Nothing is deleted if errors were reported while processing a location.
     * 
     * @param locations collection of PropertyLocation instances to be deleted
     */
    @Override
    public void deletePropertyLocation(Collection<PropertyLocation> locations) throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.deletePropertyLocation ");
        }
        Utils.checkNull(locations, log, "", "locations == null");
        try {
            for (PropertyLocation location : locations) {
                validateLocationDelete(location);
                NetworkEntityCodeSearchCriteria lsc = makeNetworkEntityCodeSearchCriteria();
                lsc.setPropertyLocation(location);
                List<NetworkEntityCode> nels = findNetworkEntityCodes(lsc);
                if (!Utils.isEmpty(nels)) {
                    // Disassociation deletes the location's network entity codes. If any code is
                    // still used by a logical device or pipe termination point, it reports an
                    // error and deletes none of them.
                    disassociateNetworkEntityCodefromNetworkLocation(nels, location);
                }
                if (FeedbackProviderImpl.hasErrors()) {
                    // Stops at the first location with errors. Locations processed earlier in the
                    // loop have already had their codes disassociated.
                    return;
                }
            }
            // Custom involvements are removed before the locations themselves are deleted.
            deleteCustomInvolvements(locations);
            deleteLocations(locations);
            
            // Topology entries are removed only when the deletes reported no errors.
            if(locations != null && !FeedbackProviderImpl.hasErrors()){
                List<TopologyObject> topObjects = new ArrayList<TopologyObject>(locations);
                TopologyMsgHandler.deleteTopology(topObjects);
            }
        }
        finally {
            RequestPolicyHelper.checkPolicy();
            if (debugEnabled) {
            	log.debug("", "Exiting LocationManager.deletePropertyLocation ");
            }
        }
    }

    /* Validates the name of the property location, delimiters etc. */
    private void validatePropertyName(PropertyLocation location) throws ValidationException {
        if (location == null) {
            log.validationError("location.locationListIsNull");
        }

        String locationCodeDelimiter = LocationWorker.getLocationNameDelimiter();
        locationCodeDelimiter = validateLocationNameDelimiter(locationCodeDelimiter);
        String concatenatedDefaultName = LocationWorker.getPropertyLocationDefaultName(location);
        // The identifier is always reset to the upper-cased default name built from the address,
        // whatever the caller set.
        location.setPropertyLocationIdentifier(concatenatedDefaultName.toUpperCase());
        // A location cannot be both user named and network location named; a user named location needs a name,
        // otherwise the name has to match the location code or the default address name
        if (location.getIsUserNamed() && Utils.checkBlank(location.getName())) {
            log.validationError("location.locationUserNamedBlank");
        }
        if (location.getIsUserNamed() && location.getIsNetworkLocationNamed()) {
            log.validationError("location.locationInvalidNamedFlags");
        }
        // This comparison is case-sensitive and happens before the name is upper-cased below, so a
        // network-named location whose name differs from the code only by case is reported.
        if (location.getIsNetworkLocationNamed() && location.isNetworkLocation() && !Utils.checkBlank(location.getNetworkLocationCode())
                && !location.getNetworkLocationCode().equals(location.getName())) {
            log.validationError("location.locationNameIsNotSameAsLocationCode");
        }
        // Here the comparison ignores case, so a default-named location may carry its default name
        // in any case.
        if (!location.getIsUserNamed() && !location.getIsNetworkLocationNamed()
                && (!Utils.checkBlank(location.getName()) && !location.getName().equalsIgnoreCase(concatenatedDefaultName))) {
            log.validationError("location.locationNameIsNotSameAsAddress");
        }

        if ((!location.getIsUserNamed()) && (!location.getIsNetworkLocationNamed())) {
            // if the concatenated default name is longer than the maximum name length substring
            // the default name.
            if (concatenatedDefaultName.length() > LocationWorker.getLocationNameMaxLength()) {
                location.setName(concatenatedDefaultName.substring(LocationWorker.getLocationNameStartIndex(), LocationWorker.getLocationNameEndIndex())
                        .toUpperCase());
            }
            else {
                location.setName(concatenatedDefaultName.toUpperCase());
            }
            // Default-named locations return here. The name uniqueness and period checks below
            // apply only to user-named and network-named locations.
            return;
        }
        if (location.getIsNetworkLocationNamed()) {
            // A network-named location always takes the upper-cased location code as its name,
            // replacing any name given.
            location.setName(location.getNetworkLocationCode().toUpperCase());
        }
        // Checks for the Uniqueness of the Service Name
        if (!LocationWorker.isPropertyLocationNameUnique(location)) {
            log.validationError("propertyLocation.notUniqueNameServiceLocation", location.getName());
        }

        // Check to see if the location Code does not have a period in the name
        if (location.getNetworkLocationCode() != null && location.getNetworkLocationCode().contains(".")) {
            log.validationError("location.dotnotallowed", location.getNetworkLocationCode());
        }
        return;
    }

    /* validates the latitude and longitude values */
    protected void validateLatLon(PropertyLocation location) throws ValidationException {
        double lat = 0.0;
        double lon = 0.0;

        // Latitude and longitude must be given together. Each pair of checks catches one side set
        // while the other is null or blank; V and H follow the same rule below.
        if ((location.getLatitude() == null && location.getLongitude() != null)
                || (StringUtils.isBlank(location.getLatitude()) && !StringUtils.isBlank(location.getLongitude()))) {
            log.validationError("place.LatLonNotNull");
        }
        if ((location.getLatitude() != null && location.getLongitude() == null)
                || (!StringUtils.isBlank(location.getLatitude()) && StringUtils.isBlank(location.getLongitude()))) {
            log.validationError("place.LatLonNotNull");
        }
        if ((location.getVertical() == null && location.getHorizontal() != null)
                || (StringUtils.isBlank(location.getVertical()) && !StringUtils.isBlank(location.getHorizontal()))) {
            log.validationError("place.VandHNotNull");
        }
        if ((location.getVertical() != null && location.getHorizontal() == null)
                || (!StringUtils.isBlank(location.getVertical()) && StringUtils.isBlank(location.getHorizontal()))) {
            log.validationError("place.VandHNotNull");
        }
        // Latitude and longitude take priority: when both pairs are given, V and H are recomputed
        // from them and overwritten. Locked coordinates skip every conversion and the range
        // checks.
        if (location.getLatitude() != null && location.getLongitude() != null && !location.getAreGeocoordinatesLocked()) {
            try {
                lat = new Double(location.getLatitude());
                lon = new Double(location.getLongitude());
                // Written as !(lat >= -90) so that NaN, which the parser accepts and which fails
                // every comparison, is reported as out of range. The bounds themselves are
                // allowed: 90 passes, 90.0001 is reported.
                if (!(lat >= -90) || !(lat <= 90)) {
                    log.validationError("place.LatitudeNotInaRange", lat);
                }
                if (!(lon >= -180) || !(lon <= 180)) {
                    log.validationError("place.LongitudeNotInaRange", lon);
                }
            }
            catch (NumberFormatException e) {
                log.validationError("place.latLon", e);
            }
            /* Populate the V and H values from the Latitude and Longitude values*/
            PlaceHelper.toVH(lat, lon);
            location.setVertical(PlaceHelper.getV());
            location.setHorizontal(PlaceHelper.getH());
            return;
        }
        // Convert the V and H to Latitude and Longitude values if only V and H values are populated
        if (location.getVertical() != null && location.getHorizontal() != null && !location.getAreGeocoordinatesLocked()) {
            try {
                new Double(location.getVertical());
                new Double(location.getHorizontal());
                // toLatLon takes horizontal first, then vertical. The two calls above only check
                // that both values parse.
                PlaceHelper.toLatLon(new Double(location.getHorizontal()), new Double(location.getVertical()));
                location.setLatitude(PlaceHelper.getLat());
                location.setLongitude(PlaceHelper.getLon());
                return;
            }
            catch (NumberFormatException e) {
                log.validationError("place.VandH", e);
                return;
            }
        }
    }

    /* Validate Update NetworkEntity code */
    protected void validateUpdateNetworkEntityCode(NetworkEntityCode entityCode) throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.validateUpdateNetworkEntityCode ");
        }
        List<String> associatedPtps = null;
        if (Utils.checkBlank(entityCode.getName())) {
            log.validationException("networklocationCode.name.isEmpty", new IllegalArgumentException());
        }

        // Periods are refused in entity code names; the same rule applies when codes are
        // associated.
        if (entityCode.getName().contains(".")) {
            log.validationException("locationcode.dotnotallowed", new IllegalArgumentException(), entityCode.getName());
        }
        // checks to determine if a network location exists or not already.
        if (!validateLocationExists(entityCode)) {
            return;
        }
        // Check to see if a logical Device is associated to the network entity code.
        if (isDirty(entityCode, NetworkEntityCode._name.getFieldName())) {
            LogicalDevice logicalDevice = entityCode.getLogicalDevice();
            if (!Utils.checkNull(logicalDevice)) {
                log.validationError("networkEntityCode.AlreadyAssociated", NetworkEntityCode._name.getFieldName(), logicalDevice.getId());
                return;
            }
            
            //check to see if this network entity code is used by a pipe termination point
            if (LocationWorker.pipeTerminationPointsAssociatedToNetworkEntityCode(entityCode)) {
            	log.validationError("networkEntityCode.AlreadyAssociated.pipetp", NetworkEntityCode._name.getFieldName());
            	return;
            }
        }
        if (isDirty(entityCode, NetworkEntityCode._name.getFieldName())
                && !isNetworkEntityCodeUnique(entityCode.getName(), entityCode.getPropertyLocation())) {
            log.validationError("networkentitycode.notUnique", entityCode.getName());
            return;
        }
        if (debugEnabled) {
        	log.debug("", "Exiting LocationManager.validateUpdateNetworkEntityCode ");
        }
    }

    /**
     * To update the network location code information for a particular NetworkLocation.Validates the Network Location
     * consituents, name, and its description.It validates the following <br>
     * 1.Gives an error if a logical device or pipe termination point is associated with the network entity code when
     * trying to change the name. <br>
     * 2.Checks to see if the network code name is unique or not and gives an error if it is not unique.
     * 
     * @return the list of all the network location codes that were updated.
     */
    @Override
    public Collection<NetworkEntityCode> updateNetworkEntityCode(Collection<NetworkEntityCode> entityCodes) throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.updateNetworkEntityCode ");
        }
        Utils.checkNull(entityCodes, log, "", "entityCodes == null");
        try {
            for (NetworkEntityCode entityCode : entityCodes) {
                validateUpdateNetworkEntityCode(entityCode);
                // The name is trimmed and the combined network location entity code rebuilt only
                // when the name changed; other fields are saved as given.
                if (isDirty(entityCode, NetworkEntityCode._name.getFieldName())) {
                    if (entityCode.getName() != null) {
                        entityCode.setName(entityCode.getName().trim());
                    }
                    setNetworkEntityLocationCodeForNetworkEntityCode(entityCode.getPropertyLocation(), entityCode);
                }
            }
            // On any error nothing is written, and the input collection is returned unchanged.
            if (!FeedbackProviderImpl.hasErrors()) {
                entityCodes = (Collection<NetworkEntityCode>) updateEntity(entityCodes);
            }
        }
        finally {
            RequestPolicyHelper.checkPolicy();
            if (debugEnabled) {
            	log.debug("", "Exiting LocationManager.updateNetworkEntityCode ");
            }
        }
        return entityCodes;
    }

    /**
     * Disassociation of the Network Entity code from a particular network location.Validates the Network Location consituents
     * , disassociates and deletes routing code from the property location.
     */
    @Override
    public void disassociateNetworkEntityCodefromNetworkLocation(Collection<NetworkEntityCode> entityCodes, PropertyLocation loc)
            throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.disassociateNetworkEntityCodefromNetworkLocation ");
        }
        Utils.checkNull(entityCodes, log, "", "entityCodes == null");
        List<String> associatedPtps = null;
        List<NetworkEntityCode> necs = new ArrayList<NetworkEntityCode>();
        try {
            for (NetworkEntityCode entityCode : entityCodes) {
                //Check to see if a logical Device is associated to the network entity code.
                LogicalDevice logicalDevice = entityCode.getLogicalDevice();
                if (!Utils.checkNull(logicalDevice)) {
                        log.validationError("networkEntityCode.AlreadyAssociated", entityCode.getName(), logicalDevice.getId());
                        // Every code is checked before any delete, so one code still in use stops
                        // the whole batch and nothing is deleted.
                        return;
                }
                
                //check to see if associated to a pipe termination point
                if (LocationWorker.pipeTerminationPointsAssociatedToNetworkEntityCode(entityCode)) {
                    log.validationError("networkEntityCode.AlreadyAssociated.pipetp", entityCode.getName());
                    return;
                }
                necs.add(entityCode);
           }
            deleteEntity(necs);
            // Topology edges are removed only when the delete reported no errors.
            if(necs != null && !FeedbackProviderImpl.hasErrors()){
                List<TopologyObject> topObjects = new ArrayList<TopologyObject>(necs);
                TopologyMsgHandler.deleteTopology(topObjects);
            }

        }
        finally {
            RequestPolicyHelper.checkPolicy();
            if (debugEnabled) {
            	log.debug("", "Exiting LocationManager.disassociateNetworkEntityCodefromNetworkLocation ");
            }
        }
    }

    /* Validates that the network entity code can be associated to the network location */
    public void validateAssociateNetworkEntityCodeToNetworkLocation(NetworkEntityCode entityCode, PropertyLocation location)
            throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.validateAssociateNetworkEntityCodeToNetworkLocation ");
        }
        // Entity codes can be attached only to a location that already has a network location
        // code, because that code prefixes each combined entity code.
        if (Utils.isBlank(location.getNetworkLocationCode())) {
            log.validationError("networklocationCode.empty", location.getName());
            return;
        }
        if (isNetworkEntityCodeUnique(entityCode.getName(), location)) {
            int networkEntityCodeMaxLength = LocationWorker.getNetworkEntityCodeMaxLength();
            if (entityCode.getName().length() > networkEntityCodeMaxLength) {
                log.error("networkentitycode.exceedMaxLength", entityCode.getName(), networkEntityCodeMaxLength);
            }
        }
        else {
            log.validationError("networkentitycode.notUnique", entityCode.getName());
        }
    }

    /**
     * Association of the Network Entity code to a particular network location.Validates the Network Location consituents ,
     * associates and creates routing code to the property location. <br>
     * 1.The name of a network entity code cannot be blank or contain a period. <br>
     * 2.The same network entity code name cannot be given twice in the input. <br>
     * 3.The network entity code name has to be unique for the network location. <br>
     * 4.The network location entity code is the network location code concatenated with the network entity code name.
     * 
     * @return the list of all the network location codes that were created.
     */
    @Override
    public List<NetworkEntityCode> associateNetworkEntityCodeToNetworkLocation(List<NetworkEntityCode> entitycodes,
            PropertyLocation location) throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.validateAssociateNetworkEntityCodeToNetworkLocation ");
        }
        Utils.checkNull(entitycodes, log, "", "entityCodes == null");
        List<NetworkEntityCode> networkEntityCodes = new ArrayList<NetworkEntityCode>();
        List<String> processedNecNameHolder = new ArrayList<String>();
        try {
            for (NetworkEntityCode entityCode : entitycodes) {
                // name of the network entity code can't be null or blank
                if (Utils.checkBlank(entityCode.getName())) {
                    log.validationException("networklocationCode.name.isEmpty", new IllegalArgumentException());
                }
                // Trimmed before the duplicate and period checks, so " 01" and "01" count as the
                // same name. The list comparison is case-sensitive, so "ab" and "AB" are distinct.
                entityCode.setName(entityCode.getName().trim());

                if (processedNecNameHolder.contains(entityCode.getName())) {
                    log.validationException("networklocationCode.duplicateNecsInput", new IllegalArgumentException(), entityCode.getName());
                }
                if (entityCode.getName().contains(".")) {
                    log.validationException("locationcode.dotnotallowed", new IllegalArgumentException(), entityCode.getName());
                }

                validateAssociateNetworkEntityCodeToNetworkLocation(entityCode, location);
                if (!FeedbackProviderImpl.hasErrors()) {
                    // The combined code is derived from the location's current code and the
                    // trimmed name, and must be set before createEntity.
                    setNetworkEntityLocationCodeForNetworkEntityCode(location, entityCode); // Concatenated NEC name is set.

                    entityCode = createEntity(entityCode);

                    // The property location is set on the entity returned by createEntity, not on
                    // the input object.
                    entityCode.setPropertyLocation(location);
                    if(entityCode.getLogicalDevice() != null){
                    	// A containment edge is added only when the code already refers to a
                    	// logical device.
                    	TopologyMsgHandler.addContainmentEdge(location, entityCode);
                    }
                    networkEntityCodes.add(entityCode);
                    // Names are recorded only after a successful create, so the duplicate check
                    // compares against codes created in this call.
                    processedNecNameHolder.add(entityCode.getName());
                }
                // on validation errors return an empty list.
                else {
                    // Codes created earlier in this loop stay created; only the returned list is
                    // empty.
                    return Collections.emptyList();
                }

            }

            return networkEntityCodes;

        }
        finally {
            RequestPolicyHelper.checkPolicy();
            if (debugEnabled) {
            	log.debug("", "Exiting LocationManager.disassociateNetworkEntityCodefromNetworkLocation ");
            }
        }

    }

    /**
     * Creates a blank Property Location
     * 
     * @return PropertyLocation
     */
    @Override
    public PropertyLocation makePropertyLocation() throws ValidationException {
        PropertyLocation propertyLocation = makeEntity(PropertyLocation.class);
        PlaceSpecification placeSpecification = getEntitySpecification();
        // Returns null, after a fatal log entry, when the "Property Location" specification cannot
        // be found.
        if (Utils.checkNull(placeSpecification)) {
            log.fatal("location.systemSpecIsNotFound");
            return null;
        }

        propertyLocation.setSpecification(placeSpecification);
        return propertyLocation;
    }

    /**
     * makes a property location searchCriteria instance
     * 
     * @return LocationSearchCriteria.
     */
    @Override
    public LocationSearchCriteria makePropertyLocationSearchCriteria() throws ValidationException {
        try {
            return new LocationSearchCriteriaImpl();
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Designates the property location as a network location by setting its network location code. Validates the length
     * and the uniqueness of the location code.
     * 
     * @return the updated property location, or null if the location code is not unique.
     */
    @Override
    public PropertyLocation designatePropertylocationAsNetworkLocation(String locationCode, PropertyLocation propertyLoc)
            throws ValidationException {
        if (debugEnabled) {
        	log.debug("", "Entering LocationManager.designatePropertylocationAsNetworkLocation ");
        }
        try {
            if (propertyLoc == null) {
                log.validationError("propertyLocation.doesNotExist");
            }
            if (Utils.isEmpty(locationCode)) {
                log.error("propertyLocation.networkLocationEntityCodeRequired");
            }
            if (locationCode.length() < LocationWorker.getLocationCodeMinLength()) {
                log.validationError("locationcode.minLengthRequired", locationCode, LocationWorker.getLocationCodeMinLength());
            }
            if (locationCode.length() > LocationWorker.getLocationCodeMaxLength()) {
                log.validationError("locationcode.maxLengthRequired", locationCode, LocationWorker.getLocationCodeMaxLength());
            }
            // Checks for the Uniqueness of the Network Location
            if (isNetworkLocationCodeUnique(locationCode)) {
                propertyLoc.setNetworkLocationCode(locationCode.toUpperCase());
                // if the property location is initialized as NamedLocation do
                // the same for the name as well
                if (propertyLoc.getIsNetworkLocationNamed()) {
                    // Only network-named locations have their name kept equal to the code.
                    propertyLoc.setName(locationCode.toUpperCase());
                }
                propertyLoc = updateEntity(propertyLoc);
                return propertyLoc;
            }
            else {
                log.validationError("locationCode.notUnique", locationCode);
                // When the code is already in use, nothing is updated and null is returned.
                return null;
            }
        }

        finally {
            if (debugEnabled) {
            	log.debug("", "Exiting LocationManager.designatePropertylocationAsNetworkLocation ");
            }
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Locks the coordinates of the Property Location by setting its lock property to true.
     * 
     * @param propertyLoc.
     * @return PropertyLocation instance which has been locked.
     */
    @Override
    public PropertyLocation lockCoordinates(PropertyLocation propertyLoc) throws ValidationException {
        try {
            if (propertyLoc == null) {
                log.validationError("propertyLocation.doesNotExist");
            }
            // Only the in-memory flag is set; nothing here calls updateEntity. Once the flag is
            // set, validateLatLon skips conversion and range checks for this location.
            propertyLoc.setAreGeocoordinatesLocked(true);
            return propertyLoc;
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Checks to verify if the network location code is unique or not.
     * 
     * @param network Location Code
     * @return boolean is the flag to indicate the validation.
     */
    @Override
    public boolean isNetworkLocationCodeUnique(String locationCode) throws ValidationException {
        try {
            return LocationWorker.isNetworkLocationCodeUnique(locationCode);
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Checks to verify if the network entity code name is unique or not for the network location it is associated to.
     * 
     * @param network Entity Code
     * @return boolean is the flag to indicate the validation.
     */
    @Override
    public boolean isNetworkEntityCodeUnique(String EntityCode, PropertyLocation propertylocation) throws ValidationException {
        try {
            return LocationWorker.isNetworkEntityCodeUnique(EntityCode, propertylocation);
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates and returns an instance of NetworkEntityCode.
     * 
     * @return instance of NetworkEntityCode.
     */
    @Override
    public NetworkEntityCode makeNetworkEntityCode() throws ValidationException {
        try {
            return makeEntity(NetworkEntityCode.class);
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates and returns an instance of PropertyAddress.
     * 
     * @return instance of PropertyAddress.
     */
    @Override
    public PropertyAddress makePropertyAddress() throws ValidationException {
        try {
            return makeEntity(PropertyAddress.class);
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /* Validates Location when updating */
    protected void validateLocationUpdate(PropertyLocation propertyLoc) throws ValidationException {
    	Finder finder = PersistenceHelper.makeFinder();
    	// oldPropertyLoc holds the stored state of the location. It is used to detect changes to
    	// the service flag and to the network location code.
    	PropertyLocation oldPropertyLoc = findNonManagedEntity(propertyLoc);
        try {
    	    validateAddressUpdate(propertyLoc.getPropertyAddresses(), propertyLoc);
            // A location may stop being a service location only while no pipe termination points
            // are associated with it.
            if (oldPropertyLoc.getIsServiceLocation() && !propertyLoc.getIsServiceLocation()){
                if (LocationWorker.pipeTerminationPointsAssociated(propertyLoc, true, true)){
                    log.validationError("propertyLocation.AlreadyAssociatedtoLogicaldevice", "type " + propertyLoc.getDisplayInfo());
                    return;
                }    	                    	
            }
        
	        if (oldPropertyLoc.getIsServiceLocation() && !propertyLoc.getIsServiceLocation()){
	              if (LocationWorker.pipeTerminationPointsAssociated(propertyLoc, true, true)){
	                      log.validationError("propertyLocation.AlreadyAssociatedtoLogicaldevice", "type " + propertyLoc.getDisplayInfo());
	                      return;
	              }    	                    	
	        }
	        // Any change to the network location code, including setting or clearing it, is
	        // refused while pipe termination points, logical devices or physical devices are
	        // associated.
	        if (hasPropertyLocationChangedOrEmptied(oldPropertyLoc, propertyLoc))        {
	            if((LocationWorker.pipeTerminationPointsAssociated(propertyLoc, true, true))){
	                log.validationError("locationcode.AlreadyAssociated.pipetp", oldPropertyLoc.getNetworkLocationCode());
	            }	        		
	            
	            if((LocationWorker.logicalDevicesAssociated(propertyLoc, true, true))){
	                if(oldPropertyLoc.getNetworkLocationCode() != null)
	                    log.validationError("locationcode.AlreadyAssociated" , oldPropertyLoc.getNetworkLocationCode());
	                else
	                    log.validationError("propertyLocation.AlreadyAssociatedtoLogicaldevice", propertyLoc.getDisplayInfo());
	            }
	            	            
	            if((LocationWorker.physicalDevicesAssociated(propertyLoc, true))){
	                log.validationError("propertyLocation.AlreadyAssociatedtoPhysicalDevice", propertyLoc.getPropertyLocationIdentifier());
	            }
	
	
	            if(!Utils.checkBlank(propertyLoc.getNetworkLocationCode())){
		            if(!isNetworkLocationCodeUnique(propertyLoc.getNetworkLocationCode()))
		            {
		                log.validationError("locationCode.notUnique", propertyLoc.getNetworkLocationCode());
		            }
		            if (propertyLoc.getNetworkLocationCode().length() < LocationWorker.getLocationCodeMinLength()) {
		                log.validationError("locationcode.minLengthRequired", propertyLoc.getNetworkLocationCode(), LocationWorker.getLocationCodeMinLength());
		                return;
		            }
		            if (propertyLoc.getNetworkLocationCode().length() > LocationWorker.getLocationCodeMaxLength()) {
		                log.validationError("locationcode.maxLengthRequired", propertyLoc.getNetworkLocationCode(), LocationWorker.getLocationCodeMaxLength());
		                return;
		            }
		
		            if (propertyLoc.getNetworkLocationCode().contains(".")) {
		                log.validationError("locationcode.dotnotallowed", propertyLoc.getNetworkLocationCode());
		            }
	            }
	            else{//the location code cannot be removed while network entity codes exist on the location
	                 NetworkEntityCodeSearchCriteria necSearchCriteira = makeNetworkEntityCodeSearchCriteria();
	                 necSearchCriteira.setPropertyLocation(propertyLoc);
	                 List<NetworkEntityCode> necs = findNetworkEntityCodes(necSearchCriteira);
	                 if(!Utils.isEmpty(necs)){
	                	 log.validationError("locationcode.notNullWithNecs");
	               }
	            }
	         }
	         // Address flags are recomputed before the final rule: the location must be a service
	         // location or have a network location code.
	         propertyLoc = setPropertyLocationFlagsBasingOnPropertyAddresses(propertyLoc);
	         if (propertyLoc == null) {
	                 return;
	         }
	         if (!Utils.isEmpty(propertyLoc.getNetworkLocationCode()) || propertyLoc.getIsServiceLocation()) {
	                 return;
	         }
	
	         // Property location has to be at least be a network location or serviceable location
	         log.validationError("propertyLocation.mustBeServiceOrNetworkLocation");
        }
        finally {
            if(finder != null){
            	finder.close();
            	finder = null;
            }
        }
	}
    
    /**
     * Example: "ABC" to blank, blank to "ABC", and "ABC" to "abc" all count as changes, since the
     * last test is case-sensitive; blank to blank does not.
     */
    private boolean hasPropertyLocationChangedOrEmptied(PropertyLocation oldPropertyLoc, PropertyLocation newPropertyLoc) {
    	if (Utils.isBlank(oldPropertyLoc.getNetworkLocationCode()) && !Utils.isBlank(newPropertyLoc.getNetworkLocationCode())) {
    		return true;
    	}
    	
    	if (!Utils.isBlank(oldPropertyLoc.getNetworkLocationCode()) && Utils.isBlank(newPropertyLoc.getNetworkLocationCode())) {
    		return true;
    	}

    	if (!Utils.isBlank(oldPropertyLoc.getNetworkLocationCode()) && !oldPropertyLoc.getNetworkLocationCode().equals(newPropertyLoc.getNetworkLocationCode()) ) {
    		return true;
    	}
    	return false;
	}

	/* Validates Location for deletion */
    protected void validateLocationDelete(PropertyLocation propertyLoc) throws ValidationException {
        LocationWorker.validateLocationDelete(propertyLoc);
    }

    /* Function to validate the address information. */
    protected void validateAddressUpdate(Set<PropertyAddress> propAddresses, PropertyLocation propertyLoc) throws ValidationException {
        boolean addressUpdated = false;
        StringBuilder locationIdentifier = new StringBuilder();
        int countryLength = LocationWorker.getCountryLength();
        int stateLength = LocationWorker.getStateLength();
        if (Utils.isEmpty(propAddresses)) {
            log.validationError("propertyAddress.Empty");
            return;
        }
        for(PropertyAddress propAddress : propAddresses){
            propAddress = (PropertyAddress)propAddress.attach();
            // The blank and numeric checks stop at the first failure, while the length checks
            // below report and continue.
            if (Utils.isEmpty(propAddress.getCity())) {
                log.validationError("propertyAddress.Empty.city");
                return;
            }
            if (Utils.isEmpty(propAddress.getCountry())) {
                log.validationError("propertyAddress.Empty.country");
                return;
            }
            if (Utils.isEmpty(propAddress.getStreetAddress())) {
                log.validationError("propertyAddress.Empty.StreetAddress");
                return;
            }

            if (!Utils.checkBlank(propAddress.getCountry()) && propAddress.getCountry().length() > countryLength) {
                log.validationError("propAddress.Country.Minrequired");
            }

            if (!Utils.checkBlank(propAddress.getState()) && propAddress.getState().length() > stateLength) {
                log.validationError("propAddress.State.Minrequired");
            }
            if (!Utils.isEmpty(propAddress.getCity()) && Utils.isNumber(propAddress.getCity())) {
                log.validationError("propAddress.City.numeric");
                return;
            }
            if (!Utils.isEmpty(propAddress.getState()) && Utils.isNumber(propAddress.getState())) {
                log.validationError("propAddress.State.numeric");
                return;
            }

            // The identifier is rebuilt only when one of these seven address fields changed.
            if (isDirty(propAddress, PropertyAddress._streetAddress.getFieldName())
                    || isDirty(propAddress, PropertyAddress._city.getFieldName())
                    || isDirty(propAddress, PropertyAddress._state.getFieldName())
                    || isDirty(propAddress, PropertyAddress._postalCode.getFieldName())
                    || isDirty(propAddress, PropertyAddress._subArea.getFieldName())
                    || isDirty(propAddress, PropertyAddress._subUnit.getFieldName())
                    || isDirty(propAddress, PropertyAddress._country.getFieldName())) {

                propAddress = LocationWorker.toCapsPropertyAddress(propAddress);

                PropertyLocation oldPropertyLoc = findNonManagedEntity(propertyLoc);
                if (propAddress.getIsPrimaryAddress()) {
                    locationIdentifier.append(LocationWorker.getPropertyLocationDefaultName(propAddress.getPropertyLocation()));
                    // The stored identifier is compared ignoring case. Only a primary address
                    // whose default name differs from it counts as an address change.
                    if ((null!=oldPropertyLoc) && (!oldPropertyLoc.getPropertyLocationIdentifier().equalsIgnoreCase(locationIdentifier.toString()))) {
                        addressUpdated = true;
                    }
                }

                if(addressUpdated){
                    // the address flags decide whether the primary address may still be edited
                    if (!isAddressUpdatableBasingUponFlags(propertyLoc, propAddress)) {
                        log.validationError("propAddress.notEditable");
                    }
                    // validatePropertyName resets the identifier itself, so it is set again here
                    // from the rebuilt primary address name before the uniqueness check.
                    validatePropertyName(propertyLoc);
                    propertyLoc.setPropertyLocationIdentifier(locationIdentifier.toString().toUpperCase());
                    // Checks for the Uniqueness of the PropertyLocation
                    if (!LocationWorker.isPropertyLocationIdentifierUnique(propertyLoc.getPropertyLocationIdentifier())) {
                        log.validationError("propertyLocation.IdentifierNotUnique", propertyLoc.getPropertyLocationIdentifier());
                    }
                }
            }
        }
    }

    /* Function to validate the address information. */
    protected void validateAddressCreate(Set<PropertyAddress> propAddresses) throws ValidationException {
        int countryLength = LocationWorker.getCountryLength();
        int stateLength = LocationWorker.getStateLength();
        if (Utils.isEmpty(propAddresses)) {
            log.validationError("propertyAddress.Empty");
            return;
        }
       for(PropertyAddress propAddress: propAddresses){
            if (Utils.isEmpty(propAddress.getCity())) {
                log.validationError("propertyAddress.Empty.city");
                return;
            }
            if (!Utils.isEmpty(propAddress.getCity()) && Utils.isNumber(propAddress.getCity())) {
                log.validationError("propAddress.City.numeric");
                return;
            }

            if (!Utils.isEmpty(propAddress.getState()) && Utils.isNumber(propAddress.getState())) {
                log.validationError("propAddress.State.numeric");
                return;
            }
            if (Utils.isEmpty(propAddress.getCountry())) {
                log.validationError("propertyAddress.Empty.country");
                return;
            }

            if (!Utils.isEmpty(propAddress.getCountry())) {
                Map<String, String> supportedCountries = LocationWorker.getSupportedCountries();
                // The country is matched exactly against the values of the supported-countries
                // map, before upper-casing. It must be given in the same form as those values.
                if (!supportedCountries.values().contains(propAddress.getCountry())){
                    log.validationError("propertyAddress.notsupported.country", propAddress.getCountry() );
                    return;
                }
            }
            if (Utils.isEmpty(propAddress.getStreetAddress())) {
                log.validationError("propertyAddress.Empty.StreetAddress");
                return;
            }

            if (!Utils.checkBlank(propAddress.getCountry()) && propAddress.getCountry().length() > countryLength) {
                log.validationError("propAddress.Country.Minrequired");
            }

            if (!Utils.checkBlank(propAddress.getState()) && propAddress.getState().length() > stateLength) {
                log.validationError("propAddress.State.Minrequired");
            }

            // change the property address information to upper case for storage purpose.
            propAddress = LocationWorker.toCapsPropertyAddress(propAddress);
        }
    }

    /* Function to validate the flags for the address information. */
    protected PropertyLocation setPropertyLocationFlagsBasingOnPropertyAddresses(PropertyLocation propertyLocation) {
        // Each address overwrites both flags, so with several addresses the flags reflect the last
        // one iterated. Validated only clears both flags. Accepted as is only sets just the
        // non-validated flag. Neither sets both flags. Both is an error. Null or empty addresses
        // leave the flags untouched.
        Set<PropertyAddress> propertyAddresses = propertyLocation.getPropertyAddresses();
        if (!Utils.isEmpty(propertyAddresses)) {
            for (PropertyAddress propertyAddress : propertyAddresses) {
                // if the address is validated and was not accepted as is,
                // neither flag is set.
                if (propertyAddress.getIsValidated() && !propertyAddress.getIsNonValidatedAddressAccepted()) {
                    propertyLocation.setHasNonAcceptedAddress(false);
                    propertyLocation.setHasNonValidatedAddress(false);
                    continue;
                }
                // if the address has been accepted as is and it is not validated
                else if (!propertyAddress.getIsValidated() && propertyAddress.getIsNonValidatedAddressAccepted()) {
                    propertyLocation.setHasNonAcceptedAddress(false);
                    propertyLocation.setHasNonValidatedAddress(true);
                    continue;
                }
                // if the address has not been accepted as is and is not
                // validated then both flags are set to true.
                else if (!propertyAddress.getIsValidated() && !propertyAddress.getIsNonValidatedAddressAccepted()) {
                    propertyLocation.setHasNonAcceptedAddress(true);
                    propertyLocation.setHasNonValidatedAddress(true);
                }
                else {
                    log.error("location.invalidPropertyAddressFlag",
                            Boolean.toString(propertyAddress.getIsValidated()),
                            Boolean.toString(propertyAddress.getIsNonValidatedAddressAccepted()),
                            propertyLocation.getName());
                    // Callers receive null here instead of the location.
                    return null;
                }
            }
        }
        return propertyLocation;
    }

    /* Validates Location when creating a new instance */
    protected void validateLocationCreate(PropertyLocation propertyLoc) throws ValidationException {
        try {
            validateAddressCreate(propertyLoc.getPropertyAddresses());
            propertyLoc = setPropertyLocationFlagsBasingOnPropertyAddresses(propertyLoc);
            if (propertyLoc == null) {
                return;
            }
            // if a network location code is given, validate its length and uniqueness.
            if (!Utils.isEmpty(propertyLoc.getNetworkLocationCode())) {
                if (!Utils.checkBlank(propertyLoc.getNetworkLocationCode())) {
                    if (propertyLoc.getNetworkLocationCode().length() < LocationWorker.getLocationCodeMinLength()) {
                        log.validationError("locationcode.minLengthRequired", propertyLoc.getNetworkLocationCode(), LocationWorker.getLocationCodeMinLength());
                        return;
                    }
                    if (propertyLoc.getNetworkLocationCode().length() > LocationWorker.getLocationCodeMaxLength()) {
                        log.validationError("locationcode.maxLengthRequired", propertyLoc.getNetworkLocationCode(), LocationWorker.getLocationCodeMaxLength());
                        return;
                    }
                }
                if (!isNetworkLocationCodeUnique(propertyLoc.getNetworkLocationCode())) {
                    log.validationError("locationCode.notUnique", propertyLoc.getNetworkLocationCode());
                    return;
                }
                return;
            }
            else if (!Utils.isEmpty(propertyLoc.getNetworkLocationCode()) || propertyLoc.getIsServiceLocation()) {
                return;
            }
            // if the control reaches here Property location has to be at least be a network location or serviceable location.
            log.validationError("propertyLocation.mustBeServiceOrNetworkLocation");
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
	public List<? extends NetworkEntityLocation> findNetworkEntityLocation(LocationSearchCriteria locationCriteria) throws ValidationException {
		// The outer try makes checkPolicy run on every exit, including the early empty return and
		// the logged-exception path.
		try {
		if (debugEnabled) {
			log.debug("", "Entering LocationWoker.findNetworkEntityLocation with service search criteria ");
		}
		List<? extends NetworkEntityLocation> results = new ArrayList<NetworkEntityLocation>();
		InventoryFinder finder = null;
		List<NetworkEntityLocation> networkEntityLocations = new ArrayList<NetworkEntityLocation>();
		try {
			finder = (InventoryFinder) PersistenceHelper.makeFinder();
			List<Integer> keys = new ArrayList<Integer>();
			List<Object> values = new ArrayList<Object>();

			List<Long> network_EntityCode_entityids = new ArrayList<Long>();
			List<Long> property_Location_entityids = new ArrayList<Long>();

			StringBuilder sqlQuery = LocationWorker.buildFunctionalSQLString(locationCriteria, keys, values);

			SearchPolicy policy = locationCriteria.getSearchPolicy();
			if ( policy == null){
				policy = PersistenceHelper.makeSearchPolicy();
				locationCriteria.setSearchPolicy(policy);
			}
			
			//default sorting by entity id if nothing was supplied
			if (policy != null && Utils.isEmpty(policy.getSortOptions())){
				// With no sort options from the caller, results are ordered by entity id
				// ascending. The policy is stored back on the caller's criteria, so the caller
				// sees this default afterwards.
				SortOption sortOption = new SortOption("entityId",SortOrder.ASCENDING, false);
				List<SortOption> sortOptions = new ArrayList<SortOption>();
				sortOptions.add(sortOption);
				policy.setSortOptions(sortOptions);
			}

			// buildFunctionalSQLString fills keys and values in step, so index i of one array
			// matches index i of the other.
			finder.setParameters(keys.toArray(new Integer[keys.size()]), values.toArray(new Object[values.size()]));

			Collection<Object[]> result = findNativeSQLMatches(finder, locationCriteria, sqlQuery.toString());
			List<String> nelOids = new ArrayList<String>(result.size());
			NetworkEntityLocation[] networkEntityLocationArray = new NetworkEntityLocation[result.size()] ;
			// No rows means no follow-up fetches; an immutable empty list is returned.
			if (Utils.isEmpty(result)) {
				return Collections.emptyList();
			}

			// Collect the entity ids
			for (Object[] obj : result) {
				// gives a qualified name.
				Class fullyQualifiedentityClass = typeRegistry.classForDiscriminator(
						(String) obj[1]);
				// Each row holds the entity id as a BigDecimal in column 0 and the type
				// discriminator in column 1. The key is the class name, a hyphen and the id, so a
				// row with id 42 gives "<class name>-42". It is later matched against getOid(), so
				// both must be built the same way. Its position in nelOids records the row order
				// of the native query.
				String key = fullyQualifiedentityClass.getName() + "-" + ((BigDecimal) obj[0]).longValue();
				nelOids.add(key);
				// Rows whose discriminator resolves to the registered NetworkEntityCode class are
				// fetched as codes; every other discriminator is fetched as a PropertyLocation.
				if (typeRegistry.classFor(NetworkEntityCode.class).getName().equals(fullyQualifiedentityClass.getName()))
					network_EntityCode_entityids.add(Long.valueOf(((BigDecimal) obj[0]).longValue()));
				else
					property_Location_entityids.add(Long.valueOf(((BigDecimal) obj[0]).longValue()));
			}


			if (!Utils.isEmpty(network_EntityCode_entityids)) {
				// The same finder serves the native query and both fetches, so it is reset before
				// each fetch is configured.
				finder.reset();
				finder.setResultClass(NetworkEntityCode.class);
				if(locationCriteria.eagerFetchPropertyAddress()){
					finder.addEagerFetchField(EagerFetch.FETCH,"o.propertyLocation.propertyAddresses");
				}
				finder.setJPQLFilter(LocationWorker.buildInClause(network_EntityCode_entityids, finder));
				networkEntityLocations.addAll(finder.findMatches());

			}

			if (!Utils.isEmpty(property_Location_entityids)) {
				finder.reset();
				finder.setResultClass(PropertyLocation.class);
				if(locationCriteria.eagerFetchPropertyAddress()){
					finder.addEagerFetchField(EagerFetch.FETCH,"o.propertyAddresses");
				}
				finder.setJPQLFilter(LocationWorker.buildInClause(property_Location_entityids, finder));
				networkEntityLocations.addAll(finder.findMatches());

			}
             
			//the finder doesnt return the items in the correct order hence the re-ordering
	        for (NetworkEntityLocation nel : networkEntityLocations){
	        	String oid = "";
	        	if (nel instanceof PropertyLocation){
	        		oid = ((PropertyLocation)nel).getOid();
	        	}else if (nel instanceof NetworkEntityCode){
	        		oid = ((NetworkEntityCode)nel).getOid();
	        	}
	        	// The two JPQL fetches return codes and locations grouped by type, not in native
	        	// query order, so each entity is put back at the index its key holds in nelOids.
	        	// Example: rows ordered location 7, code 3, location 5 give keys in that order,
	        	// and the code, though fetched first, still lands at index 1.
	        	int position = nelOids.indexOf(oid);
	        	networkEntityLocationArray[position] = nel;
	        }
	        
	        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
	        // remove elements.
	        results = Arrays.asList(networkEntityLocationArray) ;
			if (debugEnabled) {
				log.debug("", "Exiting LocationWoker.findNetworkEntityLocation   ");
			}
			return results;
		} catch (Exception e) {
			log.error("", e.getMessage());

		} finally {
			if (finder != null)
				finder.close();
		}
		return results;
		}
		finally {
            RequestPolicyHelper.checkPolicy();
        }
	}

    /**
     * Searches for the network entity codes associated to the property location supplied in the search criteria and
     * returns them as a list. Returns an empty list if no property location is given.
     */
    @Override
    public List<NetworkEntityCode> findNetworkEntityCodes(NetworkEntityCodeSearchCriteria locationCriteria) {
        List<NetworkEntityCode> result = new ArrayList<NetworkEntityCode>();
        PropertyLocation propertyLocation = locationCriteria.getPropertyLocation();
        Finder finder = null;

        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkEntityCode.class);

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            List<String> vars = new ArrayList<String>();
            List<Object> varTypes = new ArrayList<Object>();

            // Criteria without a property location return an empty list, not all codes.
            if (Utils.checkNull(propertyLocation)){
                return result;
            }
            if (propertyLocation != null) {
                LocationWorker.buildPropertyLocationFilter(propertyLocation, filterStr, params, values);
            }

            finder.setJPQLFilter(filterStr.toString());
            // Results are ordered by the combined network location entity code.
            finder.addAscendingOrdering("networkLocationEntityCode");
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            finder.declareVariables(varTypes.toArray(new Class[varTypes.size()]), vars.toArray(new String[vars.size()]));
            result.addAll(findMatches((InventoryFinder)finder, locationCriteria));

        }
        finally {
            if (finder != null) {
                finder.close();
            }
        }

        if (debugEnabled) {
        	log.debug("", "Exiting  findNetworkEntityCode API   ");
        }
        return result;
    }

    /**
     * Method to find a collection of PropertyLocation based on the location search criteria. Filters on the property name,
     * the coordinates, the address fields, the address validation flags, the service and network location flags and the
     * parent geographic place, ordered by the property location identifier.
     * 
     * @return the list of all the propertyLocations.
     */
    @Override
    public List<PropertyLocation> findPropertyLocations(LocationSearchCriteria locationCriteria)  throws ValidationException{
        if (debugEnabled) {
        	log.debug("", "Entering findPropertyLocations with service search criteria ");
        }
        List<PropertyLocation> result = new ArrayList<PropertyLocation>();

        CriteriaItem streetAddress = locationCriteria.getStreetAddress();
        CriteriaItem subUnit = locationCriteria.getSubUnit();
        CriteriaItem subArea = locationCriteria.getSubArea();
        CriteriaItem city = locationCriteria.getCity();
        CriteriaItem state = locationCriteria.getState();
        CriteriaItem postalCode = locationCriteria.getPostalCode();
        CriteriaItem country = locationCriteria.getCountry();
        //Default Name and User named
        CriteriaItem propertyName = locationCriteria.getPropertyName();
        boolean non_validated_address = locationCriteria.isNonValidatedAddressOnly();
        boolean accept_address_as_is = locationCriteria.isAcceptedAsIsAddressOnly();
        CriteriaItem latitude = locationCriteria.getLatitude();
        CriteriaItem longitude = locationCriteria.getLongitude();
        CriteriaItem horizontal = locationCriteria.getHorizontal();
        CriteriaItem vertical = locationCriteria.getVertical();
        boolean serviceLocationOnly = locationCriteria.isServiceLocationOnly();
        boolean networkLocationOnly = locationCriteria.isNetworkLocationOnly();

        Finder finder = null;

        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(PropertyLocation.class);

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            List<String> vars = new ArrayList<String>();
            List<String> joins = new ArrayList<String>();
            List<Object> varTypes = new ArrayList<Object>();

            QueryHelper.buildCriteriaItemFilter(propertyName, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(latitude, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(longitude, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(horizontal, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(vertical, filterStr, params, values);

            // the property address variable is only declared when an address or flag criterion is given
            if (isCriteriaItemNotBlank(streetAddress) || isCriteriaItemNotBlank(subUnit) || isCriteriaItemNotBlank(subArea)
                    || isCriteriaItemNotBlank(city) || isCriteriaItemNotBlank(state) || isCriteriaItemNotBlank(postalCode)
                    || isCriteriaItemNotBlank(country) || non_validated_address || accept_address_as_is || serviceLocationOnly
                    || networkLocationOnly) {
                if (debugEnabled) {
                	log.debug("", "Inside findPropertyLocations and PropertyAddress is not null ");
                }
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                // Ties each location to an address through the declared variable vPropertyAddress.
                // Every address condition below applies to that same address, so one address must
                // meet all of them.
                StringBuilder propertyAddressFilter = new StringBuilder("o = vPropertyAddress.propertyLocation ");
                filterStr.append(propertyAddressFilter);

                if (isCriteriaItemNotBlank(streetAddress)) {
                    // setName rewrites the name on the caller's criteria item, so the same
                    // criteria object carries the qualified path after the call.
                    streetAddress.setName("vPropertyAddress.streetAddress");
                    String str = QueryHelper.translateStringMatch(streetAddress.getName(), "streetAddress", streetAddress.getOperator(), false,
                            (String) streetAddress.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (isCriteriaItemNotBlank(city)) {
                    city.setName("vPropertyAddress.city");
                    String str = QueryHelper.translateStringMatch(city.getName(), "city", city.getOperator(), false, (String) city.getValue(),
                            params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (isCriteriaItemNotBlank(subUnit)) {
                    subUnit.setName("vPropertyAddress.subUnit");
                    String str = QueryHelper.translateStringMatch(subUnit.getName(), "subUnit", subUnit.getOperator(), false,
                            (String) subUnit.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (isCriteriaItemNotBlank(subArea)) {
                    subArea.setName("vPropertyAddress.subArea");
                    String str = QueryHelper.translateStringMatch(subArea.getName(), "subArea", subArea.getOperator(), false,
                            (String) subArea.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (isCriteriaItemNotBlank(state)) {
                    state.setName("vPropertyAddress.state");
                    String str = QueryHelper.translateStringMatch(state.getName(), "state", state.getOperator(), false,
                            (String) state.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (isCriteriaItemNotBlank(postalCode)) {
                    postalCode.setName("vPropertyAddress.postalCode");
                    String str = QueryHelper.translateStringMatch(postalCode.getName(), "postalCode", postalCode.getOperator(), false,
                            (String) postalCode.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (isCriteriaItemNotBlank(country)) {
                    country.setName("vPropertyAddress.country");
                    String str = QueryHelper.translateStringMatch(country.getName(), "country", country.getOperator(), false,
                            (String) country.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
                }
                if (non_validated_address) {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    // These flag filters are added only when the flag is true; this one then
                    // matches addresses that are not validated. False means no filter, not "false only".
                    filterStr.append("vPropertyAddress.isValidated" + " = :pIsValidated");
                    params.add("pIsValidated");
                    values.add(Boolean.valueOf(!non_validated_address));
                }
                if (accept_address_as_is) {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    filterStr.append("vPropertyAddress.isNonValidatedAddressAccepted" + " = :pIsNonValidatedAddressAccepted");
                    params.add("pIsNonValidatedAddressAccepted");
                    values.add(Boolean.valueOf(accept_address_as_is));
                }
                // The service and network location flags filter on the location itself. Because
                // they sit in this block, they also introduce the address variable.
                if (serviceLocationOnly) {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    filterStr.append("serviceLocation" + " = :pIsServiceLocation");
                    params.add("pIsServiceLocation");
                    values.add(Boolean.valueOf(serviceLocationOnly));
                }
                if (networkLocationOnly) {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    // The network-location-only filter tests the networkLocationNamed field.
                    filterStr.append("networkLocationNamed" + " = :pIsNetworkLocation");
                    params.add("pIsNetworkLocation");
                    values.add(Boolean.valueOf(networkLocationOnly));
                }

                vars.add("vPropertyAddress");
                varTypes.add(PropertyAddress.class);
            }// end address search criteria wrapped around.

            GeographicPlace parentGeographicPlace = locationCriteria.getParentGeographicPlace();
            if (parentGeographicPlace != null) {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                // The parent geographic place is matched through a join on parentPlaces,
                // independent of the address variable.
                finder.addJPQLJoin("parentPlaces parentplaces");
                filterStr.append("parentplaces.parent= :parentPlace");
                params.add("parentPlace");
                values.add(parentGeographicPlace);
            }
            finder.setJPQLFilter(filterStr.toString());
            // Results are ordered by property location identifier.
            finder.addAscendingOrdering("propertyLocationIdentifier");
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            finder.declareVariables(varTypes.toArray(new Class[varTypes.size()]), vars.toArray(new String[vars.size()]));
            Collection propertyLocations = findMatches((InventoryFinder)finder, locationCriteria);

            result.addAll(propertyLocations);
        }
        finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) {
        	log.debug("", "Exiting findPropertyLocations  ");
        }
        return result;
    }

    private boolean isCriteriaItemNotBlank(CriteriaItem item){
    	// A null item or blank value means no filter. Values must be Strings; any other type fails
    	// the cast with ClassCastException.
    	return (item != null && !Utils.checkBlank((String)item.getValue()));
    }
    
    /**
     * Returns true only when the entity is present, not deleted and identifiable: a location needs
     * an id, a code needs its combined network location entity code.
     */
    protected boolean validateLocationExists(NetworkEntityLocation nel) throws ValidationException {
        // validation to check if the location is a null object.
        if (nel == null) {
            log.validationError("networkEntityLocation.isNull");
            return false;
        }

        if (nel instanceof PropertyLocation && ((PropertyLocation) nel).isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(), "PropertyLocation");
            return false;
        }

        if (nel instanceof NetworkEntityCode && ((NetworkEntityCode) nel).isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(), "NetworkEntityCode");
            return false;
        }

        if (nel instanceof PropertyLocation && Utils.isEmpty(((PropertyLocation) nel).getId())) {
            log.validationError("propertyLocation.idRequired", "PropertyLocation");
            return false;
        }

        if (nel instanceof NetworkEntityCode && Utils.isEmpty(((NetworkEntityCode) nel).getNetworkLocationEntityCode())) {
            log.validationError("propertyLocation.networkLocationEntityCodeRequired");
            return false;
        }

        return true;

    }


    /**
     * Search location Instance on the basis of the network location identifer or a network Entity Code.
     * 
     * @return Returns the exact NetworkEntityLocation Object.
     */
    @Override
    public NetworkEntityLocation findNetworkEntityLocation(String networkEntityLocation) throws ValidationException {
        NetworkEntityLocation result = null;
        
        if (debugEnabled) {
        	log.debug("", "Entering LocationManagerImpl.findNetworkEntityLocation with String networkEntityLocation as criteria ");
        }
        // Null or empty input returns null without reporting an error.
        if (Utils.isEmpty(networkEntityLocation)){
            return null;
        }
        // get a handle on entity manager
        EntityManager em = getPersistenceManager();

        // find an exact match
        Query necQuery = em.createNamedQuery("NetworkEntityCode.findByNetworkLocationEntityCode");
        necQuery.setParameter(INPUTSTRING, networkEntityLocation);
        try {
            return (NetworkEntityCode) necQuery.getSingleResult();
        }
        catch (NoResultException nre) {
            Query plQuery = em.createNamedQuery("PropertyLocation.findByNetworkLocationCode");
            plQuery.setParameter(INPUTSTRING, networkEntityLocation);
            try {
                result = (PropertyLocation) plQuery.getSingleResult();
            }
            catch (NoResultException plNre) {
                // An error is reported only when neither lookup matches; null is returned.
                log.validationError("networkEntityLocation.doesntExists", networkEntityLocation);
                return result;
            }
        }
        return result;
    }

    /**
     * Search location Instance of Type PropertyLocation on the basis of the service Name.
     * 
     * @return Returns the exact NetworkEntityLocation Object.
     */
    @Override
    public NetworkEntityLocation findServiceLocation(String serviceLocationName) throws ValidationException {
        NetworkEntityLocation result = null;

        // get a handle on entity manager
        EntityManager em = getPersistenceManager();

        // find an exact match
        Query necQuery = em.createNamedQuery("NetworkEntityCode.findServiceLocationByNetworkLocationEntityCode");
        necQuery.setParameter(INPUTSTRING, serviceLocationName);
        try {
            result = (NetworkEntityCode) necQuery.getSingleResult();
            return result;
        }
        catch (NoResultException nre) {
            necQuery = em.createNamedQuery("PropertyLocation.findServiceLocationByName");
            necQuery.setParameter(INPUTSTRING, serviceLocationName);
            try {
                result = (PropertyLocation) necQuery.getSingleResult();
            }
            catch (NoResultException slnre) {
                log.validationError("location.servicelocation.doesntExist", serviceLocationName);
                return result;
            }
        }
        return result;
    }

    /**
     * Function to add the sort option support for the search feature.
     */
    @Override
    public Object[] getSortSelectAndOrderClauseParams(List<SortOption> sortOptions) {
        return LocationWorker.getSortSelectAndOrderClauseParams(sortOptions);
    }

    @Override
    public GeocodeResponse geoCodeAddress(PropertyAddress propertyAddress) throws ValidationException {
        if (propertyAddress == null) {
            log.validationError("propertyAddress.Empty");
            return null;
        }
        String streetAddress = propertyAddress.getStreetAddress();
        String city = propertyAddress.getCity();
        String country = propertyAddress.getCountry();
        String state = propertyAddress.getState();

        // Street, city and country are required before geocoding; state is not checked here.
        if (Utils.isEmpty(streetAddress)) {
            log.validationError("propertyAddress.Empty.StreetAddress");
            return null;
        }
        if (Utils.isEmpty(city)) {
            log.validationError("propertyAddress.Empty.city");
            return null;
        }
        if (Utils.isEmpty(country)) {
            log.validationError("propertyAddress.Empty.country");
            return null;
        }

        AddressValidator addressValidation = new AddressValidator();

        return addressValidation.geoCodeAddress(propertyAddress);
    }

    /**
     * Gets the static spcification that underlays the property location
     * 
     * @return PlaceSpecification.
     */
    @Override
    public PlaceSpecification getEntitySpecification() throws ValidationException {
        try {
            SpecManager specificationManager = PersistenceHelper.makeSpecManager();
            // The specification is looked up by the fixed name "Property Location".
            // makePropertyLocation and getCharacteristicSpecifications both depend on it.
            return specificationManager.findSpecification(PlaceSpecification.class,
                    "Property Location");
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    @Override
    public Set<CharacteristicSpecification> getCharacteristicSpecifications() throws ValidationException {
        PlaceSpecification propertyLocationSpecification = getEntitySpecification();
        return CharacteristicHelper
                .getCharacteristicSpecifications(propertyLocationSpecification);
    }

    /**
     * Functions for creating the search critria for the routing code.
     * 
     * @return the search criteria.
     */
    @Override
    public NetworkEntityCodeSearchCriteria makeNetworkEntityCodeSearchCriteria() {
        return new NetworkEntityCodeSearchCriteriaImpl();
    }

    /*
     * This function is to handle the network location update scenario.On updating the network location code all the associated
     * network entity codes need to be processed too.
     */
    protected void updateNetworkEntityCodesWithLocationCode(PropertyLocation propertyLocation) throws ValidationException {
        PropertyLocation oldPropertyLoc = findNonManagedEntity(propertyLocation);
        // Runs only when the code changed and is not blank now; clearing the code leaves the
        // entity codes untouched. Example: changing "ABC" to "XYZ" with delimiter "-" turns
        // "ABC-01" into "XYZ-01".
        if (hasPropertyLocationChangedOrEmptied(oldPropertyLoc, propertyLocation) && !Utils.checkBlank(propertyLocation.getNetworkLocationCode()))  {
                NetworkEntityCodeSearchCriteria necSearchCriteria = makeNetworkEntityCodeSearchCriteria();
                necSearchCriteria.setPropertyLocation(propertyLocation);
                List<NetworkEntityCode> necs = findNetworkEntityCodes(necSearchCriteria);
                if(!Utils.isEmpty(necs)){
                    for(NetworkEntityCode nec : necs){
                        setNetworkEntityLocationCodeForNetworkEntityCode(propertyLocation, nec);
                        nec = updateEntity(nec);
                   }
                }
            }
    }

    /* Generates the NetworkEntityCode */
    protected void setNetworkEntityLocationCodeForNetworkEntityCode(PropertyLocation location, NetworkEntityCode entityCode) {
        StringBuilder concatenatedNetworkEntityCode = new StringBuilder();
        // The delimiter is used only when the setting is exactly the string "true". Example:
        // location code "ABC", name "01" and delimiter "-" give "ABC-01"; without the delimiter
        // the result is "ABC01".
        if (LocationWorker.getNetworkCodeDelimiterEnabled().equals("true")) {
            concatenatedNetworkEntityCode = new StringBuilder(location.getNetworkLocationCode())
                        .append(LocationWorker.getNetworkEntityLocationDelimiter()).append(entityCode.getName());

        }
        else {
            concatenatedNetworkEntityCode = new StringBuilder(location.getNetworkLocationCode()).append(entityCode.getName());
        }
        entityCode.setNetworkLocationEntityCode(concatenatedNetworkEntityCode.toString());
    }
    
    
    /**
     * Function to check if service location is in use.
     * 
     * @return true if the service location is used.
     */
    @Override
    public boolean isServiceLocationUsed(PropertyLocation propertyLocation) throws ValidationException {
        try {
            return LocationWorker.isServiceLocationUsed(propertyLocation);
        }
        finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Function to check to see if the property address can be editable or not based upon its isValidated and
     * isNonValidatedAddressAccepted flags.
     * 
     * @parameter location instance and the propertyAddress Instance.
     * @return retuns true or false.
     */
    @Override
    public boolean isAddressUpdatableBasingUponFlags(PropertyLocation propertyLocation, PropertyAddress propertyAddress) throws ValidationException {
        // get the property address from the database to compare the stored flags.
        PropertyAddress oldPropertyAddress = findNonManagedEntity(propertyAddress);
        // Non-primary addresses are never reported as updatable. When a stored address exists, its
        // flags decide; otherwise the address's own flags are used.
        if (propertyAddress.getIsPrimaryAddress()) {

            if (oldPropertyAddress != null) {
                // Accepted as is only: editable unless the network location has associated
                // resources. Validated only: not editable. Neither: editable. Both: exception.
                if ((oldPropertyAddress.getIsNonValidatedAddressAccepted() && (!oldPropertyAddress.getIsValidated()))) {
                    // if the old address had been accepted as is, it can only be edited when no resource
                    // is associated to the network location.
                    if (propertyLocation.isNetworkLocation() && LocationWorker.isResourceAssociatedToPropertyLocation(propertyLocation)) {
                        return false;
                    }
                    else {
                        return true;
                    }
                }
                // if the old address has been marked as Valid it cannot be edited.
                else if ((!oldPropertyAddress.getIsNonValidatedAddressAccepted() && (oldPropertyAddress.getIsValidated()))) {
                    return false;
                }
                // if the address is neither validated nor accepted as is, editing can
                // be done
                else if ((!oldPropertyAddress.getIsNonValidatedAddressAccepted() && (!oldPropertyAddress.getIsValidated()))) {
                    return true;
                }
                else {
                    log.validationException("location.invalidPropertyAddressFlag", new IllegalArgumentException(),
                            oldPropertyAddress.getIsNonValidatedAddressAccepted(), oldPropertyAddress.getIsValidated(),
                            oldPropertyAddress.getName());
                }

            }
            else {
                if ((propertyAddress.getIsNonValidatedAddressAccepted() && (!propertyAddress.getIsValidated()))) {
                    if (propertyLocation.isNetworkLocation() && LocationWorker.isResourceAssociatedToPropertyLocation(propertyLocation)) {
                        return false;
                    }
                    else {
                        return true;
                    }
                }
                // if the address has been marked as Valid it cannot be edited.
                else if ((!propertyAddress.getIsNonValidatedAddressAccepted() && (propertyAddress.getIsValidated()))) {
                    return false;
                }
                // if the address is neither validated nor accepted as is, editing can
                // be done
                else if ((!propertyAddress.getIsNonValidatedAddressAccepted() && (!propertyAddress.getIsValidated()))) {
                    return true;
                }
                else {
                    log.validationException("location.invalidPropertyAddressFlag", new IllegalArgumentException(),
                            propertyAddress.getIsNonValidatedAddressAccepted(), propertyAddress.getIsValidated(),
                            propertyLocation.getName());
                }

            }
        }
        return false;
    }

    /* Function to validate the location name delimiter. */
    private String validateLocationNameDelimiter(String locationNameDelimiter) throws ValidationException {
        // Keeps only the first character, so "--" becomes "-". Null, empty and single-character
        // delimiters pass unchanged.
        if ((locationNameDelimiter != null) && (locationNameDelimiter.length() > 1)) {
            locationNameDelimiter = locationNameDelimiter.substring(0, 1);
            return locationNameDelimiter;
        }
        return locationNameDelimiter;
    }

    /* Deletes each of the given property locations. */
    private void deleteLocations(Collection<PropertyLocation> locations) throws ValidationException {
        // A null or empty collection is a no-op.
        if (!Utils.isEmpty(locations)) {
            for (PropertyLocation location : locations) {
                deleteEntity(location);
            }
        }
    }

    /**
     * Search location Instance on the basis of the network location identifer, a network Entity Code or a service
     * location name.
     * 
     * @return Returns the exact NetworkEntityLocation Object.
     */
    @Override
    public NetworkEntityLocation findLocation(String locationNameOrNEC) throws ValidationException {
        NetworkEntityLocation result = null;
        if (Utils.isEmpty(locationNameOrNEC)){
            return null;
        }
        // get a handle on entity manager
        EntityManager em = getPersistenceManager();

        // find an exact match
        Query necQuery = em.createNamedQuery("NetworkEntityCode.findByNetworkLocationEntityCode");
        necQuery.setParameter(INPUTSTRING, locationNameOrNEC);
        try {
            return (NetworkEntityCode) necQuery.getSingleResult();
        }
        catch (NoResultException nre) {
            Query plQuery = em.createNamedQuery("PropertyLocation.findByNetworkLocationCode");
            plQuery.setParameter(INPUTSTRING, locationNameOrNEC);
            try {
                return (PropertyLocation) plQuery.getSingleResult();
            }
            catch (NoResultException plNre) {
            	necQuery = em.createNamedQuery("PropertyLocation.findServiceLocationByName");
            	necQuery.setParameter(INPUTSTRING, locationNameOrNEC);
            	try {
            		return (PropertyLocation) necQuery.getSingleResult();
            	}
            	catch(NoResultException slnre){
	               	log.validationError("location.doesntExist", locationNameOrNEC);
	                return result;
            	}
            }
        }
    }
}
