/*
 * Tests that drive ConfigurationManager's item operations against a place configuration built
 * fresh for each test. configure creates a root configuration spec and a shelf item spec related
 * with at least one and at most two shelves per root, links a site spec to the root spec, then
 * creates a site and a configuration version. It keeps the resulting root item and shelf item in
 * fields for the tests. One test renames the shelf and checks that the change is stored. The other
 * checks child counts and the min and max validations against that relation, reading failures from
 * FeedbackProviderImpl's errors.
 */
package oracle.communications.inventory.api.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the inventory base manager, run through the configuration manager that is one: the
 * items of a site's configuration, a root with one shelf by default and two at most.
 */
class InventoryBaseManagerJobsTest extends JobTestSupport {

    private final ConfigurationManager manager = PersistenceHelper.makeConfigurationManager();
    private final SpecManager specManager = PersistenceHelper.makeSpecManager();

    /**
     * Set by configure; the counts tests use its oid as the map key.
     */
    private InventoryConfigurationSpec shelfSpec;
    private InventoryConfigurationItem root;
    private InventoryConfigurationItem shelf;

    /**
     * Creates and returns the stored spec, the first element of the created list, valid from the
     * current date. CONFIG marks the root spec and ITEM the shelf spec.
     */
    private InventoryConfigurationSpec configSpec(String name, ConfigurationType type) throws Exception {
        InventoryConfigurationSpec spec = manager.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        spec.setInstanceType("instanceType.oracle.communications.inventory.api.entity.PlaceConfigurationItem");
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        return manager.createInventoryConfigurationSpec(Collections.singletonList(spec)).get(0);
    }

    /**
     * Stores a relation under which each parent has between min and max children of the child
     * spec.
     */
    private void relate(Specification parent, Specification child, int min, int max) throws Exception {
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        rel.setParentsToChildMin(min);
        rel.setParentsToChildMax(max);
        rel.setOrderInGroup(1);
        specManager.createSpecificationRel(rel);
    }

    /** A site with a configuration of the root spec, whose root item holds one shelf. */
    private void configure(String name) throws Exception {
        InventoryConfigurationSpec rootSpec = configSpec(name, ConfigurationType.CONFIG);
        shelfSpec = configSpec(name + " Shelf", ConfigurationType.ITEM);
        // One shelf at least and two at most: the bounds the counts test works against.
        relate(rootSpec, shelfSpec, 1, 2);
        PlaceSpecification siteSpec = createSpecification(PlaceSpecification.class, name + " Site");
        relate(siteSpec, rootSpec, 0, 1);
        // After the commit, the site spec is found again so that getRelatedSpecs reflects the
        // relation to the root spec created above.
        commitAndBegin();
        siteSpec = specManager.findSpecification(PlaceSpecification.class, name + " Site");
        PlaceManager places = PersistenceHelper.makePlaceManager();
        GeographicSite site = places.makeGeographicPlace(GeographicSite.class);
        site.setId(name);
        site.setName(name);
        site.setSpecification(siteSpec);
        site = (GeographicSite) places.createGeographicPlace(Collections.singletonList(site)).get(0);
        // The site spec has one relation, so its first related child is the root spec, and the
        // version is built from that.
        InventoryConfigurationVersion version = PersistenceHelper.makePlaceConfigurationManager()
            .createConfigurationVersion(site, null, (InventoryConfigurationSpec) siteSpec.getRelatedSpecs().iterator().next().getChild());
        assertNoErrors();
        commitAndBegin();
        // The item with no parent is the root; any other item is kept as the shelf, with the last
        // one winning if there were several.
        for (InventoryConfigurationItem item : version.getConfigItems()) {
            if (item.getParentConfigItem() == null) {
                root = item;
            } else {
                shelf = item;
            }
        }
    }

    @Test
    void updatesConfigurationItems() throws Exception {
        configure("IBM-U1");
        shelf.setName("IBM-U1 top shelf");
        manager.updateConfigurationItem(Arrays.asList(shelf));
        assertNoErrors();
        commitAndBegin();
        // The shelf is read back by oid after the commit, so the assertion sees the stored name
        // rather than the in-memory object.
        assertEquals("IBM-U1 top shelf", ((InventoryConfigurationItem) PersistenceHelper.makePersistenceManager().getObjectById(shelf.getOid())).getName());
    }

    @Test
    void checksChildItemCountsAgainstTheSpecification() throws Exception {
        configure("IBM-C1");
        String key = shelfSpec.getOid();
        // Count maps are keyed by the child spec's oid. Current counts are Long values, while
        // input counts are Integer values.
        assertEquals(Long.valueOf(1), manager.getChildConfigItemCurrentCounts(root).get(key));
        List<InventoryConfigurationItem> twoMore = Arrays.asList(shelf, shelf);
        // The same shelf listed twice counts as 2, so duplicates in the input list count once per
        // entry.
        assertEquals(Integer.valueOf(2), manager.getChildConfigItemInputCounts(twoMore).get(key));
        // A second shelf fits, a third does not; the one shelf cannot be taken away.
        assertFalse(manager.isChildConfigItemMaxExceeded(root, shelfSpec));
        // One stored shelf plus one input shelf makes 2, which equals the maximum. Adding two
        // instead makes 3, which exceeds it.
        manager.validateChildConfigItemMax(root, Arrays.asList(shelf));
        assertFalse(FeedbackProviderImpl.hasErrors());
        manager.validateChildConfigItemMax(root, twoMore);
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Clearing the errors lets the min check below raise its own error: 1 shelf minus 1 leaves
        // 0, below the minimum of 1.
        FeedbackProviderImpl.getFeedbackProvider().getErrors().clear();
        manager.validateChildConfigItemMin(root, Arrays.asList(shelf));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
