package oracle.communications.inventory.api.location;

import static org.junit.jupiter.api.Assertions.assertFalse;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the location manager, run as a caller runs them. */
class LocationManagerJobsTest extends JobTestSupport {

    private final LocationManager manager = PersistenceHelper.makeLocationManager();

    /** A service location of the "Property Location" specification, which the manager looks up by name. */
    private PropertyLocation createServiceLocation(String id) throws Exception {
        if (manager.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation location = manager.makePropertyLocation();
        location.setId(id);
        location.setName(id);
        location.setIsServiceLocation(true);
        PropertyAddress address = manager.makePropertyAddress();
        address.setStreetAddress("1 Main Street");
        address.setCity("Springfield");
        address.setIsPrimaryAddress(true);
        location.getPropertyAddresses().add(address);
        return PersistenceHelper.makePersistenceManager().createEntity(location);
    }

    @Test
    void aServiceLocationWithoutConsumersIsNotInUse() throws Exception {
        PropertyLocation location = createServiceLocation("LMJ-U1");
        commitAndBegin();
        assertFalse(manager.isServiceLocationUsed(location));
        assertNoErrors();
    }
}
