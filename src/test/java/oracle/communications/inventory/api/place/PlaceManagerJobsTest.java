/*
 * Tests the place manager's jobs on geographic places: creation, search, cloning, formatting,
 * update, deletion, relations and involvements. It also covers a geocoding format supplied by a
 * registered rule, attaching addresses to a range, and search filters by place kind. Most tests
 * store places through createSite or createPlace, call commitAndBegin, and read back by oid or
 * search criteria. Rules come from PlaceRules and from registerRule in JobTestSupport. One test
 * checks that a value PlaceHelper keeps for the calling thread is not replaced by another thread's
 * call.
 */
package oracle.communications.inventory.api.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.PlaceCustomObjectRel;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the place manager, run as a caller runs them. */
class PlaceManagerJobsTest extends JobTestSupport {

    private final PlaceManager manager = PersistenceHelper.makePlaceManager();

    /**
     * Creates a stored site with a new spec of the given name, and no errors may be reported. No
     * commit is made here.
     */
    private GeographicSite createSite(String id, String specName) throws Exception {
        PlaceSpecification spec = createSpecification(PlaceSpecification.class, specName);
        GeographicSite site = manager.makeGeographicPlace(GeographicSite.class);
        site.setId(id);
        site.setName("Site " + id);
        site.setSpecification(spec);
        List<? extends GeographicPlace> created = manager.createGeographicPlace(Collections.singletonList(site));
        assertNoErrors();
        return (GeographicSite) created.get(0);
    }

    @Test
    void createsASite() throws Exception {
        GeographicSite site = createSite("PM-C1", "PM Create Spec");
        commitAndBegin();
        GeographicSite found = manager.getGeographicPlace(site.getOid(), GeographicSite.class);
        assertEquals("Site PM-C1", found.getName());
        // getAllPlaceSpecs must include the spec created for this site.
        assertTrue(manager.getAllPlaceSpecs().stream().anyMatch(s -> "PM Create Spec".equals(s.getName())));
    }

    @Test
    void findsPlacesByName() throws Exception {
        createSite("PM-F1", "PM Find Spec");
        commitAndBegin();
        PlaceSearchCriteria criteria = manager.makePlaceSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("Site PM-F1");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        // Property classes are explicitly not excluded, and the search is limited to
        // GeographicSite through the class argument.
        criteria.setExcludePropertyClasses(false);
        List<GeographicPlace> found = manager.findGeographicPlaces(criteria, GeographicSite.class);
        assertEquals(1, found.size());
        assertEquals("PM-F1", found.get(0).getId());
    }

    @Test
    void clonesASite() throws Exception {
        PlaceSpecification spec = createSpecification(PlaceSpecification.class, "PM Clone Spec");
        GeographicSite source = manager.makeGeographicPlace(GeographicSite.class);
        source.setId("PM-K1");
        source.setName("Clone source");
        source.setSpecification(spec);
        // The source site is never stored. The copy is expected to come back with an oid and the
        // source's name.
        GeographicPlace copy = manager.clonePlace(source);
        assertNoErrors();
        assertNotNull(copy.getOid());
        assertEquals("Clone source", copy.getName());
    }

    @Test
    void formatsAPlaceFromItsCharacteristics() throws Exception {
        GeographicSite site = manager.makeGeographicPlace(GeographicSite.class);
        oracle.communications.inventory.api.entity.PlaceCharacteristic street = manager.makePlaceCharacteristic();
        street.setName("street");
        street.setValue("Main Street");
        site.getCharacteristics().add(street);
        // The only characteristic is street, so the formatted identifier is just "Main Street".
        manager.format(site);
        assertEquals("Main Street", site.getFormattedIdentifier());
    }

    @Test
    void updatesASite() throws Exception {
        GeographicSite site = createSite("PM-U1", "PM Update Spec");
        commitAndBegin();
        site = manager.getGeographicPlace(site.getOid(), GeographicSite.class);
        site.setDescription("updated");
        manager.updateGeographicPlace(Collections.singletonList(site));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", manager.getGeographicPlace(site.getOid(), GeographicSite.class).getDescription());
    }

    @Test
    void deletesASite() throws Exception {
        GeographicSite site = createSite("PM-D1", "PM Delete Spec");
        commitAndBegin();
        manager.deleteGeographicPlace(Collections.singletonList(manager.getGeographicPlace(site.getOid(), GeographicSite.class)));
        assertNoErrors();
        commitAndBegin();
        // After the delete is committed, getGeographicPlace returns null rather than throwing.
        assertNull(manager.getGeographicPlace(site.getOid(), GeographicSite.class));
    }

    @Test
    void relatesTwoSitesAndRemovesTheRelation() throws Exception {
        GeographicSite parent = createSite("PM-R1", "PM Relate Spec");
        GeographicSite child = createSite("PM-R2", "PM Relate Spec 2");
        // The child goes first and the parent second, so the stored relation's child is PM-R2.
        PlaceRel rel = manager.relatePlaces(child, parent);
        assertNoErrors();
        commitAndBegin();
        rel = manager.getPlaceRel(rel.getOid());
        assertEquals("PM-R2", rel.getChild().getId());
        manager.deletePlaceRel(rel);
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.getPlaceRel(rel.getOid()));
    }

    @Test
    void keepsTheCoordinatesAThreadConvertedWhileAnotherThreadConverts() throws Exception {
        // This thread calls toVH first. Another thread calls it with other arguments, and join
        // waits for that thread to finish. The test then expects getV in this thread to be
        // unchanged, so the value is kept per thread.
        PlaceHelper.toVH(40.7, -74.0);
        String v = PlaceHelper.getV();
        Thread other = new Thread(() -> PlaceHelper.toVH(34.0, -118.2));
        other.start();
        other.join();
        assertEquals(v, PlaceHelper.getV());
    }

    @Test
    void findsTheInvolvementsOfAPlace() throws Exception {
        GeographicSite site = createSite("PM-I1", "PM Involvement Spec");
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "PM Involved Spec");
        List<CustomObject> objects = new ArrayList<CustomObject>();
        // Two custom objects share one spec, and each is linked to the same site by its own
        // PlaceCustomObjectRel.
        for (String id : new String[]{"PM-I1-CO1", "PM-I1-CO2"}) {
            CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
            object.setId(id);
            object.setName(id);
            object.setSpecification(spec);
            objects.add(PersistenceHelper.makeCustomObjectManager().createCustomObjects(Collections.singletonList(object)).get(0));
            PlaceCustomObjectRel rel = PersistenceHelper.makeEntity(PlaceCustomObjectRel.class);
            rel.setGeographicPlace(site);
            rel.setCustomObject(objects.get(objects.size() - 1));
            PersistenceHelper.makePersistenceManager().createEntity(rel);
        }
        commitAndBegin();
        PlaceInvolvementSearchCriteria criteria = manager.makePlaceInvolvementSearchCriteria();
        // The criteria name only the second object, so one involvement is found.
        // getInvolvementsForPlace, asked by site and type, finds both.
        criteria.setPlaceEnabled(objects.get(1));
        List<Involvement> found = manager.findPlaceInvolvements(criteria);
        assertEquals(1, found.size());
        assertEquals("PM-I1", ((PlaceCustomObjectRel) found.get(0)).getGeographicPlace().getId());
        assertEquals(2, manager.getInvolvementsForPlace(CustomObject.class, site).size());
    }

    @Test
    void formatsAnAddressForGeocodingThroughTheProjectsRule() throws Exception {
        PlaceSpecification spec = PlaceRules.specWith("PM Geocoding Spec", "houseNumber", "street");
        // The rule targets formatGeocodingAddress and is bound to the spec that defines
        // houseNumber and street. Its script text ends with an expression that joins street, a
        // space and houseNumber, giving "Main Street 12".
        registerRule("PM geocoding format", "public abstract interface java.lang.String "
                + PlaceManager.class.getName() + ".formatGeocodingAddress(" + GeographicAddress.class.getName() + ")", spec,
                PlaceRules.fields(0) + "fields.street + ' ' + fields.houseNumber\n");
        commitAndBegin();
        GeographicAddress address = manager.makeGeographicPlace(GeographicAddress.class);
        address.setSpecification(PersistenceHelper.makeSpecManager().findSpecification(PlaceSpecification.class, "PM Geocoding Spec"));
        PlaceRules.characteristic(address, "houseNumber", "12");
        PlaceRules.characteristic(address, "street", "Main Street");
        assertEquals("Main Street 12", manager.formatGeocodingAddress(address));
        address.setSpecification(createSpecification(PlaceSpecification.class, "PM No Geocoding Spec"));
        // A spec with no such rule makes formatGeocodingAddress return null.
        assertNull(manager.formatGeocodingAddress(address));
    }

    @Test
    void attachesAddressesInItsBoundsToAnAddressRange() throws Exception {
        // The range runs from 1000 to 1998 with no OddEven characteristic. 1010 and 1011 fall
        // inside, and 2000 falls past the upper bound.
        PlaceRules.registerRangeRules();
        GeographicAddressRange range = manager.makeGeographicPlace(GeographicAddressRange.class);
        range.setId("PM-AR1");
        range.setName("PM-AR1");
        range.setSpecification(PlaceRules.specWith("PM Range Spec", "From_houseNumber", "To_houseNumber"));
        PlaceRules.characteristic(range, "From_houseNumber", "1000");
        PlaceRules.characteristic(range, "To_houseNumber", "1998");
        PlaceSpecification addressSpec = PlaceRules.specWith("PM Ranged Address Spec", "houseNumber");
        manager.createGeographicPlace(Collections.singletonList(range));
        List<GeographicAddress> places = new ArrayList<GeographicAddress>();
        for (String number : new String[]{"1010", "1011", "2000"}) {
            GeographicAddress address = manager.makeGeographicPlace(GeographicAddress.class);
            address.setId("PM-AR1-" + number);
            address.setName("PM-AR1-" + number);
            address.setSpecification(addressSpec);
            PlaceRules.characteristic(address, "houseNumber", number);
            places.add(address);
        }
        List<? extends GeographicPlace> created = manager.createGeographicPlace(places);
        assertNoErrors();
        commitAndBegin();
        manager.associateAddressesToRange(range, new String[]{created.get(0).getOid(), created.get(1).getOid()});
        assertNoErrors();
        manager.associateAddressesToRange(range, new String[]{created.get(2).getOid()});
        // The rejected address is reported by its id in the feedback errors rather than thrown;
        // reset then clears it.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("PM-AR1-2000"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        GeographicPlace stored = (GeographicPlace) range.connect();
        // The test counts relations on either side of the range, so it does not depend on which
        // end the range takes. The expected total is 2, one per accepted address.
        assertEquals(2, stored.getParentPlaces().size() + stored.getChildPlaces().size());
    }

    /**
     * The spec's instance type is set to the registry class of the requested kind before the place
     * is made and created.
     */
    private GeographicPlace createPlace(Class<? extends GeographicPlace> kind, String id) throws Exception {
        PlaceSpecification spec = createSpecification(PlaceSpecification.class, "PM Spec " + id);
        spec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(kind).getName());
        GeographicPlace place = manager.makeGeographicPlace(kind);
        place.setId(id);
        place.setName(id);
        place.setSpecification(spec);
        return manager.createGeographicPlace(Collections.singletonList(place)).get(0);
    }

    @Test
    void findsPlacesOfTheChosenKindsLeavingPropertyLocationsOut() throws Exception {
        createPlace(GeographicSite.class, "PM-G1");
        GeographicPlace address = createPlace(GeographicAddress.class, "PM-G2");
        createPlace(GeographicLocation.class, "PM-G3");
        LocationManager locations = PersistenceHelper.makeLocationManager();
        // A spec named "Property Location" is created only when the location manager has none,
        // before a property location is made.
        if (locations.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation location = locations.makePropertyLocation();
        location.setId("PM-G4");
        location.setName("PM-G4");
        PersistenceHelper.makePersistenceManager().createEntity(location);
        assertNoErrors();
        commitAndBegin();
        PlaceSearchCriteria criteria = manager.makePlaceSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("PM-G");
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        List<String> ids = new ArrayList<String>();
        for (GeographicPlace place : manager.findGeographicPlaces(criteria, GeographicPlace.class)) {
            ids.add(place.getId());
        }
        // BEGINS_WITH "PM-G" finds the site, address and location in that order, and the test
        // expects PM-G4, the property location, to be left out.
        assertEquals(List.of("PM-G1", "PM-G2", "PM-G3"), ids);
        criteria.setSite(true);
        criteria.setAddress(true);
        // With both the site and address flags set, the same search returns the site and the
        // address only.
        assertEquals(2, manager.findGeographicPlaces(criteria, GeographicPlace.class).size());
        assertEquals("PM-G2", manager.getGeographicPlace(address.getOid(), GeographicAddress.class).getId());
    }
}
