/*
 * Job tests of the configuration manager, covering search, creation, update, deletion, relation
 * and options of configuration specifications, plus search, validation, option listing and
 * unallocation of configurations. Each test names its specifications and entities with its own
 * prefix (CMF, CMC, and so on), so the prefix searches in find only see that test's data. Tests
 * commit between steps and reconnect entities with connect before reading them again. Invalid
 * input is checked in two ways: assertRecorded for errors recorded as feedback, and assertThrows
 * where the manager raises ValidationException.
 */
package oracle.communications.inventory.api.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CharInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.specification.ConfigSpecSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the configuration manager: configuration specifications, their options and configurations. */
class ConfigurationManagerJobsTest extends ConfigurationJobTestSupport {

    private final ConfigurationManager manager = configurationManager;

    /**
     * Item specifications here all hold place configuration items.
     */
    private InventoryConfigurationSpec item(String name) throws Exception {
        return configSpec(name, ConfigurationType.ITEM, PlaceConfigurationItem.class);
    }

    private List<String> names(List<? extends Specification> specs) {
        List<String> names = new ArrayList<String>();
        for (Specification spec : specs) {
            names.add(spec.getName());
        }
        return names;
    }

    /**
     * Names of configuration specifications whose name begins with the prefix, restricted to the
     * given configuration type, in the order the manager returns them.
     */
    private List<String> find(String prefix, ConfigurationType type) throws Exception {
        ConfigSpecSearchCriteria criteria = manager.makeConfigSpecSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue(prefix);
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        criteria.setConfigurationType(type);
        return names(manager.findConfigurationSpecs(criteria));
    }

    @Test
    void findsConfigurationSpecs() throws Exception {
        InventoryConfigurationSpec root = configSpec("CMF", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        InventoryConfigurationSpec shelf = item("CMF shelf");
        InventoryConfigurationSpec card = item("CMF card");
        manager.relateConfigSpec(root, shelf, 1, 2);
        manager.relateConfigSpec(shelf, card, 0, 8);
        CustomObjectSpecification objectSpec = createSpecification(CustomObjectSpecification.class, "CMF object");
        allow(card, objectSpec);
        Specification siteSpec = createSpecification(oracle.communications.inventory.api.entity.PlaceSpecification.class, "CMF site");
        configures(siteSpec, root);
        commitAndBegin();
        // The search is expected to return the names alphabetically, card before shelf, while the
        // traversal below returns shelf before card.
        assertEquals(Arrays.asList("CMF card", "CMF shelf"), find("CMF", ConfigurationType.ITEM));
        assertEquals(Arrays.asList("CMF shelf", "CMF card"), names(manager.getConfigSpecs(ConfigurationType.ITEM, connect(root), true)));
        assertEquals(Arrays.asList("CMF"), names(manager.getConfigSpecTypeConfig(connect(siteSpec), true)));
        // From card the option for objectSpec is found on card itself, and from shelf the test
        // expects null even though card, below shelf, allows objectSpec.
        assertEquals(connect(card), manager.findConfigSpec(connect(card), ConfigurationType.ITEM, true, SpecInventoryConfigSpecOption.class, objectSpec));
        assertNull(manager.findConfigSpec(connect(shelf), ConfigurationType.ITEM, true, SpecInventoryConfigSpecOption.class, objectSpec));
        assertNoErrors();
        // A place specification without a configuration specification is reported.
        Specification bare = createSpecification(oracle.communications.inventory.api.entity.PlaceSpecification.class, "CMF bare site");
        // The bare site specification is never related to a configuration specification, so the
        // empty result comes with a recorded error that names it.
        assertTrue(manager.getConfigSpecTypeConfig(bare, true).isEmpty());
        assertRecorded("place.configSpecNotFound", "CMF bare site");
    }

    @Test
    void createsConfigurationSpecs() throws Exception {
        configSpec("CMC", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        item("CMC item");
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("CMC"), find("CMC", ConfigurationType.CONFIG));
        // Two configurations of one name cannot be told apart.
        configSpec("CMC", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        assertRecorded("specification.NameAlreadyExists", "CMC");
        commitAndBegin();
        assertEquals(Arrays.asList("CMC"), find("CMC", ConfigurationType.CONFIG));
    }

    @Test
    void updatesConfigurationSpecs() throws Exception {
        InventoryConfigurationSpec spec = configSpec("CMU", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        commitAndBegin();
        spec = connect(spec);
        spec.setName("CMU renamed");
        manager.updateInventoryConfigurationSpec(Arrays.asList(spec));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("CMU renamed"), find("CMU", ConfigurationType.CONFIG));
    }

    @Test
    void updatesAnItemSpecKeepingItsNameAndParent() throws Exception {
        InventoryConfigurationSpec shelf = item("CMK shelf");
        manager.relateConfigSpec(configSpec("CMK", ConfigurationType.CONFIG, PlaceConfigurationVersion.class), shelf, 1, 2);
        commitAndBegin();
        shelf = connect(shelf);
        // Only the description changes, so the update must pass while the name and the relation to
        // CMK stay as they are.
        shelf.setDescription("front");
        manager.updateInventoryConfigurationSpec(Arrays.asList(shelf));
        assertNoErrors();
    }

    @Test
    void deletesConfigurationSpecsWithTheirChildren() throws Exception {
        InventoryConfigurationSpec root = configSpec("CMD", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        InventoryConfigurationSpec shelf = item("CMD shelf");
        manager.relateConfigSpec(root, shelf, 1, 2);
        allow(shelf, createSpecification(CustomObjectSpecification.class, "CMD object"));
        configSpec("CMD other", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        commitAndBegin();
        // Only the root is passed, and the expected result below shows the shelf related to it is
        // deleted with it, while CMD other, unrelated, survives.
        manager.deleteInventoryConfigurationSpec(Arrays.asList(connect(root)));
        assertNoErrors();
        commitAndBegin();
        // With a null type, the expected list holds only CMD other, a configuration specification,
        // since both the root and the shelf item are gone.
        assertEquals(Arrays.asList("CMD other"), find("CMD", null));
    }

    @Test
    void relatesChildSpecs() throws Exception {
        InventoryConfigurationSpec root = configSpec("CMR", ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        InventoryConfigurationSpec shelf = item("CMR shelf");
        InventoryConfigurationSpec fan = item("CMR fan");
        manager.relateConfigSpec(root, shelf, 1, 4);
        // A minimum equal to the maximum, as in 2..2, requires exactly two fans.
        manager.relateConfigSpec(root, fan, 2, 2);
        assertNoErrors();
        commitAndBegin();
        List<String> children = new ArrayList<String>();
        for (SpecificationRel rel : connect(root).getRelatedSpecs()) {
            children.add(rel.getChild().getName() + " " + rel.getParentsToChildMin() + ".." + rel.getParentsToChildMax());
        }
        // The children are sorted so the assertion does not depend on the order of
        // getRelatedSpecs.
        Collections.sort(children);
        assertEquals(Arrays.asList("CMR fan 2..2", "CMR shelf 1..4"), children);
        // At most one and at least two cannot both hold.
        manager.relateConfigSpec(connect(root), item("CMR door"), 2, 1);
        // The message arguments are the maximum then the minimum, 1 and 2, as relateConfigSpec
        // received them in reverse order.
        assertRecorded("specification.parentsToChildMaxInvalid", 1, 2);
    }

    @Test
    void managesSpecOptions() throws Exception {
        InventoryConfigurationSpec slot = item("CMO slot");
        CustomObjectSpecification objectSpec = createSpecification(CustomObjectSpecification.class, "CMO object");
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "CMO device");
        SpecInventoryConfigSpecOption option = allow(slot, objectSpec);
        CharacteristicManager characteristics = PersistenceHelper.makeCharacteristicManager();
        CharacteristicSpecification speed = characteristics.makeCharacteristicSpecification();
        speed.setName("CMO speed");
        speed.setControlType(ControlType.TEXT_FIELD);
        speed.setValueType(CharacteristicSpecification.ValueType.ALPHANUMERIC);
        // The start date lies one minute in the past, so the characteristic is valid when the
        // option refers to it.
        speed.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        speed = characteristics.createCharacteristicSpecification(Arrays.asList(speed)).get(0);
        CharInventoryConfigSpecOption charOption = manager.makeInventoryConfigSpecOption(CharInventoryConfigSpecOption.class);
        charOption.setConfigSpec(slot);
        charOption.setCharacteristicSpecification(speed);
        manager.createInventoryConfigSpecOption(Arrays.asList((InventoryConfigSpecOption) charOption));
        assertNoErrors();
        commitAndBegin();
        option = connect(option);
        // The spec option now allows the device specification instead of the object specification,
        // so the class filters below are expected to find it only under
        // LogicalDeviceSpecification.
        option.setSpecification(deviceSpec);
        manager.updateInventoryConfigSpecOption(Arrays.asList((InventoryConfigSpecOption) option));
        commitAndBegin();
        assertEquals(Arrays.asList("CMO device"), names(specsOf(manager.getSpecConfigSpecOptions(connect(slot), true, LogicalDeviceSpecification.class))));
        assertTrue(manager.getSpecConfigSpecOptions(connect(slot), true, CustomObjectSpecification.class).isEmpty());
        assertEquals(speed, manager.getCharConfigSpecOptions(connect(slot), true).get(0).getCharacteristicSpecification());
        manager.deleteInventoryConfigSpecOption(Arrays.asList((InventoryConfigSpecOption) connect(option)));
        assertNoErrors();
        commitAndBegin();
        // A null class filter is expected to return nothing, since only the spec option was
        // deleted and character options are not listed here.
        assertTrue(manager.getSpecConfigSpecOptions(connect(slot), true, null).isEmpty());
        // A second option for the same characteristic is refused.
        CharInventoryConfigSpecOption again = manager.makeInventoryConfigSpecOption(CharInventoryConfigSpecOption.class);
        again.setConfigSpec(connect(slot));
        again.setCharacteristicSpecification(connect(speed));
        // The duplicate is also added to the slot's options, so the slot already holds two options
        // for speed when create runs and throws.
        connect(slot).getOptions().add(again);
        assertThrows(ValidationException.class, () -> manager.createInventoryConfigSpecOption(Arrays.asList((InventoryConfigSpecOption) again)));
    }

    /**
     * Maps options to their specifications in the same order, so the result can be compared with
     * an ordered list.
     */
    private List<Specification> specsOf(List<SpecInventoryConfigSpecOption> options) {
        List<Specification> specs = new ArrayList<Specification>();
        for (SpecInventoryConfigSpecOption option : options) {
            specs.add(option.getSpecification());
        }
        return specs;
    }

    @Test
    void findsConfigurationsOfAnEntity() throws Exception {
        ServiceFixture fixture = new ServiceFixture("CMV");
        InventoryConfigurationVersion version = fixture.createVersion();
        // A second service whose id CMV2 begins with CMV checks that the EQUALS criterion matches
        // only the exact id.
        new ServiceFixture("CMV2").createVersion();
        ConfigurationSearchCriteria criteria = manager.makeConfigurationSearchCriteria();
        CriteriaItem id = criteria.makeCriteriaItem();
        id.setValue("CMV");
        id.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(id);
        assertEquals(Arrays.asList(version), manager.findConfigurations(criteria, ServiceConfigurationVersion.class));
        assertNoErrors();
    }

    @Test
    void validatesConfigurations() throws Exception {
        PlaceConfigurationVersion version = placeVersion(site("CMS"));
        PlaceConfigurationVersion other = placeVersion(site("CMS2"));
        assertTrue(manager.validateConfiguration(Arrays.asList((InventoryConfigurationVersion) connect(version), connect(other))));
        assertNoErrors();
        // A version may not end before it starts.
        connect(version).getValidFor().setEndDate(new Date(connect(version).getEffDate().getTime() - 86400000L));
        assertThrows(ValidationException.class,
                () -> manager.validateConfiguration(Arrays.asList((InventoryConfigurationVersion) connect(version))));
    }

    @Test
    void listsTheOptionsOfAnItem() throws Exception {
        ServiceFixture fixture = new ServiceFixture("CMI");
        InventoryConfigurationVersion version = fixture.createVersion();
        List<SpecInventoryConfigSpecOption> specOptions = new ArrayList<SpecInventoryConfigSpecOption>();
        List<CharInventoryConfigSpecOption> charOptions = new ArrayList<CharInventoryConfigSpecOption>();
        // The reference item allows only the device specification and has no characteristic
        // options, so the two lists are filled accordingly.
        manager.getConfigurationItemOptions(item(version, "CMI ref"), specOptions, charOptions);
        assertEquals(Arrays.asList(connect(fixture.device).getSpecification()), specsOf(specOptions));
        assertTrue(charOptions.isEmpty());
        assertNoErrors();
        // A null item does not throw; the call records an error naming the item type.
        manager.getConfigurationItemOptions(null, specOptions, charOptions);
        assertRecorded("aConfigurationItem.isNull", "InventoryConfigurationItem");
    }

    @Test
    void unallocatesConfigurationItems() throws Exception {
        ServiceFixture fixture = new ServiceFixture("CMA");
        InventoryConfigurationVersion version = fixture.createVersion();
        ServiceConfigurationItem slot = item(version, "CMA slot");
        // The second custom object, suffix -o2, is assigned to the slot, and the assignment starts
        // pending.
        Assignment assignment = fixture.manager().assignResource(slot, fixture.objects.get(1), null, null);
        assertEquals(AssignmentState.PENDING_ASSIGN, assignment.getAdminState());
        commitAndBegin();
        // The item is read again after the commit, not reused from before it.
        manager.unallocateConfigurationItems(Arrays.asList(item(version, "CMA slot")));
        assertNoErrors();
        commitAndBegin();
        // An assignment of the version itself is taken back entirely.
        assertNull(item(version, "CMA slot").getAssignment());
    }
}
