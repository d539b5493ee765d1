package oracle.communications.inventory.api.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the place manager, run as a caller runs them. */
class PlaceManagerJobsTest extends JobTestSupport {

    private final PlaceManager manager = PersistenceHelper.makePlaceManager();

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
        assertNull(manager.getGeographicPlace(site.getOid(), GeographicSite.class));
    }

    @Test
    void relatesTwoSitesAndRemovesTheRelation() throws Exception {
        GeographicSite parent = createSite("PM-R1", "PM Relate Spec");
        GeographicSite child = createSite("PM-R2", "PM Relate Spec 2");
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
}
