package oracle.communications.inventory.api.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the location manager, run as a caller runs them. */
class LocationManagerJobsTest extends JobTestSupport {

    private final LocationManager manager = PersistenceHelper.makeLocationManager();

    @BeforeEach
    void makePropertyLocationSpecification() throws Exception {
        if (manager.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
    }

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
        city.setValue("SHELBYVILLE");
        city.setOperator(CriteriaOperator.EQUALS);
        criteria.setCity(city);
        List<PropertyLocation> found = manager.findPropertyLocations(criteria);
        assertEquals(1, found.size());
        assertEquals("LOC-F1", found.get(0).getId());
    }
}
