/*
 * Builds a small configuration specification tree, root with shelf and fan and shelf with slot,
 * attaches it to a site specification and creates a site's version to check the default items it
 * gets. Each relation's minimum gives the number of default items: two shelves, three slots per
 * shelf and one fan. The expected order is both shelves, then all six slots, then the fan,
 * matching the relations' order in the group.
 */
package oracle.communications.inventory.api.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * A configuration version created for an entity gets the items its configuration specification
 * asks for by default, parents before their children.
 */
class ConfigurationDefaultItemsJobsTest extends JobTestSupport {

    private final ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
    private final SpecManager specManager = PersistenceHelper.makeSpecManager();

    /**
     * Starts the specification's validity now, so it is usable at once, and returns the stored
     * copy from the manager.
     */
    private InventoryConfigurationSpec configSpec(String name, ConfigurationType type) throws Exception {
        InventoryConfigurationSpec spec = configurationManager.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        return configurationManager.createInventoryConfigurationSpec(Collections.singletonList(spec)).get(0);
    }

    /**
     * The maximum is always one above the minimum, for example min 2 gives max 3; the minimum sets
     * how many default children are made, and order places the relation among its siblings.
     */
    private void relate(Specification parent, Specification child, int min, int order) throws Exception {
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        rel.setParentsToChildMin(min);
        rel.setParentsToChildMax(min + 1);
        rel.setOrderInGroup(order);
        specManager.createSpecificationRel(rel);
    }

    @Test
    void createsAConfigurationWithItsDefaultItems() throws Exception {
        InventoryConfigurationSpec root = configSpec("CfgDefaults", ConfigurationType.CONFIG);
        InventoryConfigurationSpec shelf = configSpec("CfgDefaults Shelf", ConfigurationType.ITEM);
        InventoryConfigurationSpec slot = configSpec("CfgDefaults Slot", ConfigurationType.ITEM);
        InventoryConfigurationSpec fan = configSpec("CfgDefaults Fan", ConfigurationType.ITEM);
        // The fan is related first but has order 2, so the shelves, with order 1, still come
        // before it.
        relate(root, fan, 1, 2);
        relate(root, shelf, 2, 1);
        relate(shelf, slot, 3, 1);
        PlaceSpecification siteSpec = createSpecification(PlaceSpecification.class, "CfgDefaults Site");
        // A minimum of 0 only links the configuration specification to the site specification; it
        // does not ask the site for configuration items.
        relate(siteSpec, root, 0, 1);
        commitAndBegin();

        // After the commit both specifications are fetched again, and the root is taken through
        // the site specification's relation.
        siteSpec = specManager.findSpecification(PlaceSpecification.class, "CfgDefaults Site");
        root = (InventoryConfigurationSpec) siteSpec.getRelatedSpecs().iterator().next().getChild();
        PlaceManager placeManager = PersistenceHelper.makePlaceManager();
        GeographicSite site = placeManager.makeGeographicPlace(GeographicSite.class);
        site.setId("CFG-D1");
        site.setName("Site CFG-D1");
        site.setSpecification(siteSpec);
        site = (GeographicSite) placeManager.createGeographicPlace(Collections.singletonList(site)).get(0);
        PlaceConfigurationManager manager = PersistenceHelper.makePlaceConfigurationManager();
        // The configuration specification is passed explicitly as the version's root.
        InventoryConfigurationVersion version = manager.createConfigurationVersion(site, null, root);
        assertNoErrors();
        commitAndBegin();

        // Depth first, siblings by their order in the group: each shelf's slots before the fan.
        List<String> items = new ArrayList<>();
        for (InventoryConfigurationItem item : version.getConfigItems()) {
            // The root entry has no parent and is skipped; each other item becomes "parent
            // specification name/item name".
            if (item.getParentConfigItem() != null) {
                items.add(item.getParentConfigItem().getConfigSpec().getName() + "/" + item.getName());
            }
        }
        String shelfItem = "CfgDefaults/CfgDefaults Shelf";
        String slotItem = "CfgDefaults Shelf/CfgDefaults Slot";
        // Two shelves, 2 × 3 = 6 slots and one fan: nine entries.
        assertEquals(List.of(shelfItem, shelfItem, slotItem, slotItem, slotItem, slotItem, slotItem, slotItem,
                "CfgDefaults/CfgDefaults Fan"), items);
    }
}
