package oracle.communications.inventory.api.location;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the location manager, run as a caller runs them. */
class LocationManagerJobsTest extends JobTestSupport {

    private final LocationManager manager = PersistenceHelper.makeLocationManager();

    /** A property location of the system specification "Property Location". */
    private PropertyLocation createPropertyLocation(String id) throws Exception {
        PlaceSpecification spec = manager.getEntitySpecification();
        if (spec == null) {
            spec = createSpecification(PlaceSpecification.class, "Property Location");
        }
        PlaceManager places = PersistenceHelper.makePlaceManager();
        PropertyLocation location = places.makeGeographicPlace(PropertyLocation.class);
        location.setId(id);
        location.setName("Location " + id);
        location.setSpecification(spec);
        PropertyLocation created = (PropertyLocation) places.createGeographicPlace(Collections.singletonList(location)).get(0);
        assertNoErrors();
        return created;
    }

    @Test
    void findsNetworkEntityLocationsByCriteria() throws Exception {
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
}
