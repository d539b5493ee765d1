/*
 * Tests the place configuration manager on sites whose spec relates to a configuration spec that
 * has one required item spec (exactly one) and one optional item spec (zero to four). createSite
 * builds that spec tree and a stored site, configure makes and creates the site's first version,
 * and find reads a version back by its name. Version names take the form "<site name> v<number>",
 * set in configure, and that is what find and the tests search for. The tests cover creation,
 * search, deletion of items, validation, automatic assignment through a registered rule, and
 * lookup of dependent resources.
 */
package oracle.communications.inventory.api.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the place configuration manager, run as a caller runs them: a site whose
 * specification takes a configuration of one required item and optional ones.
 */
class PlaceConfigurationManagerJobsTest extends JobTestSupport {

    private final PlaceConfigurationManager manager = PersistenceHelper.makePlaceConfigurationManager();
    private final SpecManager specManager = PersistenceHelper.makeSpecManager();

    /**
     * A CONFIG spec gets the instance type of the version class; any other type gets the item
     * class. The type string is "instanceType." followed by the class name from the type registry.
     * The spec starts being valid at the current date and is created through a one-element list.
     */
    private InventoryConfigurationSpec configSpec(String name, ConfigurationType type) throws Exception {
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec spec = configurations.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        Class<?> configured = type == ConfigurationType.CONFIG ? PlaceConfigurationVersion.class : PlaceConfigurationItem.class;
        spec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(configured).getName());
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        return configurations.createInventoryConfigurationSpec(Collections.singletonList(spec)).get(0);
    }

    /**
     * min and max set how many of the child spec one parent takes. Every relation gets order 1 in
     * its group.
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

    /** A new site of a new spec whose configuration spec (name) has a required and an optional item. */
    private GeographicSite createSite(String name) throws Exception {
        // The root configuration spec takes the site's name, and its item specs take that name
        // plus " required" (1..1) and " optional" (0..4). The site spec relates to the root 0..1,
        // and commitAndBegin stores all specs before the site is made.
        InventoryConfigurationSpec root = configSpec(name, ConfigurationType.CONFIG);
        relate(root, configSpec(name + " required", ConfigurationType.ITEM), 1, 1);
        relate(root, configSpec(name + " optional", ConfigurationType.ITEM), 0, 4);
        PlaceSpecification siteSpec = createSpecification(PlaceSpecification.class, name + " site");
        relate(siteSpec, root, 0, 1);
        commitAndBegin();
        PlaceManager places = PersistenceHelper.makePlaceManager();
        GeographicSite site = places.makeGeographicPlace(GeographicSite.class);
        site.setId(name);
        site.setName(name);
        // After the commit, the site spec is read again by name instead of using the siteSpec
        // reference from the earlier transaction.
        site.setSpecification(specManager.findSpecification(PlaceSpecification.class, name + " site"));
        return (GeographicSite) places.createGeographicPlace(Collections.singletonList(site)).get(0);
    }

    /** The site's first configuration, made and created as a caller does, from its spec. */
    private PlaceConfigurationVersion configure(GeographicSite site) throws Exception {
        // The context must be set before makeConfiguration, which numbers the version for that
        // site. The first call gives 1; createsAPlaceConfigurationWithItsRequiredItem expects 2
        // once version 1 is stored.
        manager.setConfigurationContext(site);
        PlaceConfigurationVersion version = manager.makeConfiguration(PlaceConfigurationVersion.class);
        version.setName(site.getName() + " v" + version.getVersionNumber());
        version.setEffDate(new Date());
        // Takes the child of the site spec's first related spec. createSite gives the site spec
        // exactly one relation, pointing to the root configuration spec.
        InventoryConfigurationSpec root = (InventoryConfigurationSpec) site.getSpecification().getRelatedSpecs().iterator().next().getChild();
        return manager.createPlaceConfiguration(version, site, version.getVersionNumber(), root);
    }

    private PlaceConfigurationVersion find(String name) throws Exception {
        PlaceConfigurationSearchCriteria criteria = manager.makePlaceConfigurationSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        List<PlaceConfigurationVersion> found = manager.findPlaceConfigurationVersions(criteria);
        // Returns the first version with that exact name, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Keeps the items whose configuration spec has the given name and skips items with no spec.
     * The root item carries the root spec, whose name is the site's name.
     */
    private static List<PlaceConfigurationItem> itemsOf(PlaceConfigurationVersion version, String specName) {
        List<PlaceConfigurationItem> items = new ArrayList<PlaceConfigurationItem>();
        for (PlaceConfigurationItem item : version.getConfigItems()) {
            if (item.getConfigSpec() != null && specName.equals(item.getConfigSpec().getName())) {
                items.add(item);
            }
        }
        return items;
    }

    @Test
    void createsAPlaceConfigurationWithItsRequiredItem() throws Exception {
        GeographicSite site = createSite("PCM create");
        assertNotNull(manager.makeConfigurationItem(PlaceConfigurationItem.class));
        assertNotNull(manager.makePlaceConfigurationItemCharacteristic());
        PlaceConfigurationVersion version = configure(site);
        assertNoErrors();
        assertEquals(1, version.getVersionNumber());
        assertEquals("PCM create", version.getConfigSpec().getName());
        commitAndBegin();
        // The required item was added by createPlaceConfiguration itself, since configure adds no
        // items.
        assertEquals(1, itemsOf(find("PCM create v1"), "PCM create required").size());
        // After the commit the site is passed through connect() before it is used as context
        // again.
        manager.setConfigurationContext((GeographicSite) site.connect());
        assertEquals(2, manager.makeConfiguration(PlaceConfigurationVersion.class).getVersionNumber());
    }

    @Test
    void findsPlaceConfigurationVersions() throws Exception {
        configure(createSite("PCM find"));
        configure(createSite("PCM find other"));
        commitAndBegin();
        PlaceConfigurationVersion found = find("PCM find v1");
        assertEquals("PCM find", found.getConfigurable().getName());
        assertEquals("PCM find v1", manager.getPlaceConfigurationVersion(found.getOid()).getName());
    }

    @Test
    void deletesOptionalPlaceConfigurationItems() throws Exception {
        PlaceConfigurationVersion version = configure(createSite("PCM delete"));
        PlaceConfigurationItem root = itemsOf(version, "PCM delete").get(0);
        InventoryConfigurationSpec optional = specManager
                .findSpecification(InventoryConfigurationSpec.class, "PCM delete optional");
        // Adds two optional items under the root item, so two exist after the commit.
        PersistenceHelper.makeConfigurationManager(PlaceConfigurationVersion.class).createConfigurationItems(root, optional, 2);
        assertNoErrors();
        commitAndBegin();
        version = find("PCM delete v1");
        // Deleting one of the two optional items is allowed. Deleting the only required item
        // (1..1) must report an error instead.
        manager.deletePlaceConfigurationItems(itemsOf(version, "PCM delete optional").subList(0, 1));
        assertNoErrors();
        manager.deletePlaceConfigurationItems(itemsOf(version, "PCM delete required"));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Clears the expected error so it does not carry into later checks.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        version = find("PCM delete v1");
        assertEquals(1, itemsOf(version, "PCM delete optional").size());
        // Both counts are 1: one optional item deleted, and the required item kept despite the
        // rejected delete.
        assertEquals(1, itemsOf(version, "PCM delete required").size());
    }

    @Test
    void validatesPlaceConfigurations() throws Exception {
        configure(createSite("PCM validate"));
        commitAndBegin();
        PlaceConfigurationVersion version = find("PCM validate v1");
        // A valid version comes back as a one-element list equal to the input.
        assertEquals(Collections.singletonList(version), manager.validatePlaceConfiguration(Collections.singletonList(version)));
        // 86400000 ms is 24 × 60 × 60 × 1000, so the end date falls one day before the effective
        // date. The test expects validation to throw IllegalStateException for this, rather than
        // report feedback.
        version.getValidFor().setEndDate(new Date(version.getEffDate().getTime() - 86400000L));
        assertThrows(IllegalStateException.class, () -> manager.validatePlaceConfiguration(Collections.singletonList(version)));
    }

    @Test
    void autoAssignsThroughTheProjectsRuleAndFindsDependentResources() throws Exception {
        GeographicSite site = createSite("PCM assign");
        // Ties a script to the autoAssignResource extension point for the root spec "PCM assign",
        // and it is registered before the version exists. arguments[1] is the item collection and
        // arguments[0] the version. Only items with a parent item get the value, so the root item
        // is left out.
        registerRule("PCM assign rule", "public abstract interface void "
                + "oracle.communications.inventory.api.configuration.BaseConfigurationManager.autoAssignResource("
                + "oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion, java.util.Collection)",
                specManager.findSpecification(InventoryConfigurationSpec.class, "PCM assign"),
                "extensionPointRuleContext.arguments[1].findAll { it.parentConfigItem != null }"
                + ".each { it.value = 'picked for ' + extensionPointRuleContext.arguments[0].name }");
        configure(site);
        commitAndBegin();
        manager.autoAssignResource(find("PCM assign v1"));
        assertNoErrors();
        // The required item's value is "picked for " plus the version name "PCM assign v1".
        assertEquals("picked for PCM assign v1", itemsOf(find("PCM assign v1"), "PCM assign required").get(0).getValue());

        CustomObject rack = customObject("PCM rack");
        CustomObject shelf = customObject("PCM shelf");
        AttachmentManager attachments = PersistenceHelper.makeAttachmentManager();
        CustomInvolvement involvement = attachments.makeCustomInvolvement();
        involvement.setFromEntity(rack);
        involvement.setToEntity(shelf);
        ((Attachment) involvement).setCustomInvolvementSpecification(preconfigureSpec(attachments));
        attachments.createCustomInvolvement(Collections.singletonList(involvement));
        commitAndBegin();
        List<ConsumableResource> dependent = manager.getDependentResources(Collections.singletonList((ConsumableResource) rack));
        assertEquals(Collections.singletonList(shelf), dependent);
    }

    private CustomObject customObject(String id) throws Exception {
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, id + " spec"));
        return PersistenceHelper.makeCustomObjectManager().createCustomObjects(Collections.singletonList(object)).get(0);
    }

    /** The custom involvement spec whose involvements make resources depend on each other. */
    private CustomInvolvementSpecification preconfigureSpec(AttachmentManager attachments) throws Exception {
        // Returns an existing spec named PreconfigureSpec if there is one, and otherwise creates
        // it, so only one spec of that name is made.
        for (CustomInvolvementSpecification spec : attachments.getAllCustomInvolvementSpecifications()) {
            if ("PreconfigureSpec".equals(spec.getName())) {
                return spec;
            }
        }
        return createSpecification(CustomInvolvementSpecification.class, "PreconfigureSpec");
    }
}
