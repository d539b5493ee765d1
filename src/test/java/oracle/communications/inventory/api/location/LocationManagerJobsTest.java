/*
 * Runs the location manager as callers do. The tests cover geocoding against a local geocoder
 * server; creating, finding, updating and deleting property locations; designating them as network
 * locations and managing their network entity codes; and checking whether a service location is in
 * use. A BeforeEach step makes sure the "Property Location" specification exists. Helpers build
 * unsaved locations and addresses with fixed Springfield, Illinois data. Refusals are read from
 * the errors in FeedbackProviderImpl, and several tests reset the feedback provider after an
 * expected error. commitAndBegin separates each write from the finder reads that check it.
 */
package oracle.communications.inventory.api.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import geocoder.GeocoderServer;
import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the location manager, run as a caller runs them. */
class LocationManagerJobsTest extends JobTestSupport {

    private final LocationManager manager = PersistenceHelper.makeLocationManager();

    /**
     * Only street and city vary; state, postal code and country are fixed. An empty city is
     * therefore the only gap when a request is refused.
     */
    private PropertyAddress address(String street, String city) throws Exception {
        PropertyAddress address = manager.makePropertyAddress();
        address.setStreetAddress(street);
        address.setCity(city);
        address.setState("IL");
        address.setPostalCode("62701");
        address.setCountry("US");
        return address;
    }

    /** The system specification "Property Location", created when the database lacks it. */
    private PlaceSpecification propertyLocationSpec() throws Exception {
        PlaceSpecification spec = manager.getEntitySpecification();
        return spec != null ? spec : createSpecification(PlaceSpecification.class, "Property Location");
    }

    /** A property location of the system specification "Property Location". */
    private PropertyLocation createPropertyLocation(String id) throws Exception {
        PlaceSpecification spec = propertyLocationSpec();
        PlaceManager places = PersistenceHelper.makePlaceManager();
        // The location is made and created through the place manager, not the location manager.
        // The first element of the returned list is cast back to PropertyLocation.
        PropertyLocation location = places.makeGeographicPlace(PropertyLocation.class);
        location.setId(id);
        location.setName("Location " + id);
        location.setSpecification(spec);
        PropertyLocation created = (PropertyLocation) places.createGeographicPlace(Collections.singletonList(location)).get(0);
        assertNoErrors();
        return created;
    }

    @Test
    void geocodesAnAddressAndLocksALocationsCoordinates() throws Exception {
        // Starts the local geocoder at the URL configured under AddressValidator.ELOCATION_URL,
        // which geoCodeAddress then calls.
        GeocoderServer.start(SystemConfig.getInstance().getProperty(AddressValidator.ELOCATION_URL));
        GeocodeResponse response = manager.geoCodeAddress(address("500 Main Street", "Springfield"));
        assertNoErrors();
        Match match = response.getGeocode().get(0).getMatch().get(0);
        assertEquals("500", match.getOutputAddress().getHouseNumber());
        assertEquals("Main Street", match.getOutputAddress().getStreet());
        assertEquals("Springfield", match.getOutputAddress().getBuiltupArea());
        // Geocoding the same address twice must give the same latitude, so the results are
        // repeatable.
        Match again = manager.geoCodeAddress(address("500 Main Street", "Springfield")).getGeocode().get(0).getMatch().get(0);
        assertEquals(match.getLatitude(), again.getLatitude());
        // House number 502 on the same street must differ from 500 in at least one coordinate.
        Match other = manager.geoCodeAddress(address("502 Main Street", "Springfield")).getGeocode().get(0).getMatch().get(0);
        assertTrue(match.getLatitude() != other.getLatitude() || match.getLongitude() != other.getLongitude());

        // An empty city gives a null response plus an error, not an exception.
        assertNull(manager.geoCodeAddress(address("500 Main Street", "")));
        assertTrue(FeedbackProviderImpl.hasErrors());

        // Called only for its side effect: the specification must exist before
        // makePropertyLocation.
        propertyLocationSpec();
        PropertyLocation location = manager.makePropertyLocation();
        // lockCoordinates works on a location that has not been stored and returns it with the
        // lock flag set.
        assertTrue(manager.lockCoordinates(location).getAreGeocoordinatesLocked());
    }

    @Test
    void findsNetworkEntityLocationsByCriteria() throws Exception {
        // Two locations get the codes LMJNLC01 and LMJNLC02. The search for LMJNLC01 must return a
        // list holding exactly the first location.
        PropertyLocation location = manager.designatePropertylocationAsNetworkLocation("LMJNLC01", createPropertyLocation("LMJ-N1"));
        manager.designatePropertylocationAsNetworkLocation("LMJNLC02", createPropertyLocation("LMJ-N2"));
        assertNoErrors();
        commitAndBegin();
        LocationSearchCriteria criteria = manager.makePropertyLocationSearchCriteria();
        CriteriaItem code = criteria.makeCriteriaItem();
        code.setValue("LMJNLC01");
        code.setOperator(CriteriaOperator.EQUALS);
        criteria.setNetworkEntityLocationCode(code);
        assertEquals(Arrays.asList(location), manager.findNetworkEntityLocation(criteria));
    }

    /** A service location of the "Property Location" specification, which the manager looks up by name. */
    private PropertyLocation createServiceLocation(String id) throws Exception {
        // Makes sure the "Property Location" specification exists before makePropertyLocation, as
        // the javadoc above notes that the manager looks it up by name.
        propertyLocationSpec();
        PropertyLocation location = manager.makePropertyLocation();
        location.setId(id);
        location.setName(id);
        location.setIsServiceLocation(true);
        PropertyAddress address = manager.makePropertyAddress();
        address.setStreetAddress("1 Main Street");
        address.setCity("Springfield");
        address.setIsPrimaryAddress(true);
        location.getPropertyAddresses().add(address);
        // Stores the location directly through the persistence manager rather than
        // createPropertyLocation. Its address has no state or country.
        return PersistenceHelper.makePersistenceManager().createEntity(location);
    }

    @Test
    void aServiceLocationWithoutConsumersIsNotInUse() throws Exception {
        PropertyLocation location = createServiceLocation("LMJ-U1");
        commitAndBegin();
        // With nothing referring to it yet, the location must count as not in use, and the check
        // must raise no error.
        assertFalse(manager.isServiceLocationUsed(location));
        assertNoErrors();
        // a device placed at the location, which has no coordinates, puts it in use
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId("LMJ-U1-D");
        device.setName("LMJ-U1-D");
        device.setDeviceIdentifier("LMJ-U1-D");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LMJ-U1 device"));
        // The device refers to the location. After the commit, isServiceLocationUsed must return
        // true.
        device.setPropertyLocation(location);
        PersistenceHelper.makeLogicalDeviceManager().createLogicalDevice(List.of(device));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.isServiceLocationUsed(location));
    }

    @BeforeEach
    void makePropertyLocationSpecification() throws Exception {
        // Runs before every test. It uses the same null check as propertyLocationSpec, so later
        // helpers can rely on the specification being present.
        if (manager.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
    }

    /**
     * Builds an unsaved service location. Its address is marked validated and its street comes
     * from the id, for example "LOC-C1 Main Street". No name is set.
     */
    private PropertyLocation serviceLocation(String id, String country) throws Exception {
        PropertyLocation location = manager.makePropertyLocation();
        location.setId(id);
        location.setIsServiceLocation(true);
        PropertyAddress address = manager.makePropertyAddress();
        address.setStreetAddress(id + " Main Street");
        address.setCity("Springfield");
        address.setState("IL");
        address.setCountry(country);
        address.setIsValidated(true);
        location.getPropertyAddresses().add(address);
        return location;
    }

    @Test
    void createsAPropertyLocationInASupportedCountry() throws Exception {
        List<PropertyLocation> created = manager.createPropertyLocation(Collections.singletonList(serviceLocation("LOC-C1", "US")));
        assertNoErrors();
        assertEquals(1, created.size());
        assertEquals("US", created.get(0).getPropertyAddresses().iterator().next().getCountry());
        // A country that the countries list does not name is refused.
        assertTrue(manager.createPropertyLocation(Collections.singletonList(serviceLocation("LOC-C2", "ZZ"))).isEmpty());
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void findsPropertyLocationsByCity() throws Exception {
        PropertyLocation location = serviceLocation("LOC-F1", "US");
        location.getPropertyAddresses().iterator().next().setCity("Shelbyville");
        manager.createPropertyLocation(Collections.singletonList(location));
        assertNoErrors();
        commitAndBegin();
        LocationSearchCriteria criteria = manager.makePropertyLocationSearchCriteria();
        CriteriaItem city = criteria.makeCriteriaItem();
        // The search value is in upper case while the city was set as "Shelbyville". The single
        // match shows that this EQUALS search still finds it.
        city.setValue("SHELBYVILLE");
        city.setOperator(CriteriaOperator.EQUALS);
        criteria.setCity(city);
        List<PropertyLocation> found = manager.findPropertyLocations(criteria);
        assertEquals(1, found.size());
        assertEquals("LOC-F1", found.get(0).getId());
    }

    /**
     * Clears the validated flag and marks the address primary. isAddressUpdatableBasingUponFlags
     * then allows edits to it, unlike a validated address.
     */
    private PropertyLocation createEditableLocation(String id) throws Exception {
        PropertyLocation location = serviceLocation(id, "US");
        PropertyAddress address = location.getPropertyAddresses().iterator().next();
        address.setIsValidated(false);
        address.setIsPrimaryAddress(true);
        PropertyLocation created = manager.createPropertyLocation(Collections.singletonList(location)).get(0);
        assertNoErrors();
        return created;
    }

    @Test
    void updatesAPropertyLocationsAddressCoordinatesAndCode() throws Exception {
        createEditableLocation("LOC-U1");
        // This location keeps the validated flag from serviceLocation, so its address must be
        // reported as not updatable.
        PropertyLocation validated = serviceLocation("LOC-U2", "US");
        validated.getPropertyAddresses().iterator().next().setIsPrimaryAddress(true);
        manager.createPropertyLocation(Collections.singletonList(validated));
        commitAndBegin();
        PropertyLocation location = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-U1").iterator().next();
        validated = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-U2").iterator().next();
        assertTrue(manager.isAddressUpdatableBasingUponFlags(location, location.getPropertyAddresses().iterator().next()));
        assertFalse(manager.isAddressUpdatableBasingUponFlags(validated, validated.getPropertyAddresses().iterator().next()));
        // The name of a location named by its address follows the address.
        location.getPropertyAddresses().iterator().next().setStreetAddress("9 Elm Street");
        // Clearing the name lets the update set it from the new street address; the check after
        // the commit expects it in upper case.
        location.setName(null);
        location.setLatitude("40.1");
        location.setLongitude("-89.2");
        manager.updatePropertyLocation(Collections.singletonList(location));
        assertNoErrors();
        commitAndBegin();
        location = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-U1").iterator().next();
        // The second argument shows the actual name in the failure message.
        assertTrue(location.getName().startsWith("9 ELM STREET"), location.getName());
        assertEquals("40.1", location.getLatitude());
        // The test sets neither vertical nor horizontal. Both must be filled in after the update
        // that set latitude and longitude.
        assertTrue(location.getVertical() != null && location.getHorizontal() != null);
        // Designates the location with network code LMJUPD01 and attaches entity code A1, whose
        // full code is then LMJUPD01.A1.
        manager.associateNetworkEntityCodeToNetworkLocation(codes("A1"),
                manager.designatePropertylocationAsNetworkLocation("LMJUPD01", location));
        commitAndBegin();
        location = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-U1").iterator().next();
        // Changing the network location code must carry over to the attached entity code: A1
        // becomes LMJUPD02.A1.
        location.setNetworkLocationCode("LMJUPD02");
        manager.updatePropertyLocation(Collections.singletonList(location));
        assertNoErrors();
        commitAndBegin();
        assertEquals("LMJUPD02.A1", codesOf(location).get(0).getNetworkLocationEntityCode());
        location = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-U1").iterator().next();
        // Latitude is still set while longitude is cleared. The update returns null and records an
        // error.
        location.setLongitude(null);
        assertNull(manager.updatePropertyLocation(Collections.singletonList(location)));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /**
     * Builds unsaved codes that have only a name. The full code is formed when they are associated
     * with a network location.
     */
    private List<NetworkEntityCode> codes(String... names) throws Exception {
        List<NetworkEntityCode> codes = new ArrayList<NetworkEntityCode>();
        for (String name : names) {
            NetworkEntityCode code = manager.makeNetworkEntityCode();
            code.setName(name);
            codes.add(code);
        }
        return codes;
    }

    private List<NetworkEntityCode> codesOf(PropertyLocation location) throws Exception {
        NetworkEntityCodeSearchCriteria criteria = manager.makeNetworkEntityCodeSearchCriteria();
        criteria.setPropertyLocation(location);
        return manager.findNetworkEntityCodes(criteria);
    }

    @Test
    void refusesAnAddressBothValidatedAndAcceptedAsIs() throws Exception {
        PropertyLocation both = serviceLocation("LOC-B1", "US");
        // The address is already marked validated by serviceLocation. Also accepting it as
        // non-validated makes the two flags conflict, and creation is refused.
        both.getPropertyAddresses().iterator().next().setIsNonValidatedAddressAccepted(true);
        manager.createPropertyLocation(Collections.singletonList(both));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        createEditableLocation("LOC-B2");
        commitAndBegin();
        PropertyLocation location = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-B2").iterator().next();
        // Setting the same pair of flags on a stored address is refused on update as well.
        location.getPropertyAddresses().iterator().next().setIsValidated(true);
        location.getPropertyAddresses().iterator().next().setIsNonValidatedAddressAccepted(true);
        manager.updatePropertyLocation(Collections.singletonList(location));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void managesTheNetworkEntityCodesOfANetworkLocation() throws Exception {
        PropertyLocation location = manager.designatePropertylocationAsNetworkLocation("LMJNEC01", createEditableLocation("LOC-E1"));
        List<NetworkEntityCode> created = manager.associateNetworkEntityCodeToNetworkLocation(codes("A1", "B2"), location);
        assertNoErrors();
        // The full code joins the network location code and the name with a dot: LMJNEC01 and A1
        // give LMJNEC01.A1.
        assertEquals("LMJNEC01.A1", created.get(0).getNetworkLocationEntityCode());
        commitAndBegin();
        // Uniqueness is checked within the location: A1 is taken, while C3 is still free.
        assertFalse(manager.isNetworkEntityCodeUnique("A1", location));
        assertTrue(manager.isNetworkEntityCodeUnique("C3", location));
        List<NetworkEntityCode> found = codesOf(location);
        assertEquals(2, found.size());
        NetworkEntityCode first = found.get(0);
        // Renaming to C3 changes the full code too. The code that remains after the other is
        // disassociated reads LMJNEC01.C3.
        first.setName("C3");
        manager.updateNetworkEntityCode(List.of(first));
        manager.disassociateNetworkEntityCodefromNetworkLocation(List.of(found.get(1)), location);
        assertNoErrors();
        commitAndBegin();
        found = codesOf(location);
        assertEquals(1, found.size());
        assertEquals("LMJNEC01.C3", found.get(0).getNetworkLocationEntityCode());
        // A duplicate name within one request throws ValidationException, while the other refusals
        // here only record feedback errors.
        assertThrows(ValidationException.class, () -> manager.associateNetworkEntityCodeToNetworkLocation(codes("D4", "D4"), location));
    }

    @Test
    void refusesToRenameANetworkEntityCodeToTheNameOfAnother() throws Exception {
        PropertyLocation location = manager.designatePropertylocationAsNetworkLocation("LMJDUP01", createEditableLocation("LOC-R1"));
        manager.associateNetworkEntityCodeToNetworkLocation(codes("A1", "B2"), location);
        assertNoErrors();
        commitAndBegin();
        NetworkEntityCode second = codesOf(location).get(1);
        // Two reads are used; the second code is given the first code's name, and
        // updateNetworkEntityCode must record an error.
        second.setName(codesOf(location).get(0).getName());
        manager.updateNetworkEntityCode(List.of(second));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void deletesAPropertyLocationWithItsNetworkEntityCodes() throws Exception {
        PropertyLocation location = manager.designatePropertylocationAsNetworkLocation("LMJDEL01", createEditableLocation("LOC-D1"));
        manager.associateNetworkEntityCodeToNetworkLocation(codes("A1"), location);
        createEditableLocation("LOC-D2");
        assertNoErrors();
        commitAndBegin();
        // Looking up a full code string returns the NetworkEntityCode while the location exists,
        // and null once the location is deleted.
        assertTrue(manager.findNetworkEntityLocation("LMJDEL01.A1") instanceof NetworkEntityCode);
        location = PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-D1").iterator().next();
        manager.deletePropertyLocation(List.of(location));
        assertNoErrors();
        commitAndBegin();
        assertTrue(PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-D1").isEmpty());
        assertNull(manager.findNetworkEntityLocation("LMJDEL01.A1"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // LOC-D2 is still stored, so the delete removed only the listed location.
        assertFalse(PersistenceHelper.makeFinder().findById(PropertyLocation.class, "LOC-D2").isEmpty());
    }
}
