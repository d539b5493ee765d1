/*
 * Test support that builds configuration specifications, the entity specifications they configure,
 * and places and services configured by them, for tests of the configuration managers. A test
 * first builds specifications with configSpec, allow, relateConfigSpec and configures, then
 * creates entities with site or ServiceFixture, and then makes versions with placeVersion or
 * createVersion. The builders call commitAndBegin between stages, so entities that a test keeps
 * across those calls go through connect before they are used again. The helper item reads an item
 * from a version by name, and assertRecorded checks for errors that were recorded as feedback
 * rather than thrown.
 */
package oracle.communications.inventory.api.configuration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.inventory.extensibility.rules.RulesAdministrator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Configuration specifications as a designer makes them, and a service configured by them: a
 * slot item that takes a custom object and a reference item that refers to a logical device.
 */
public abstract class ConfigurationJobTestSupport extends JobTestSupport {

    /**
     * The managers are made when the test instance is built, and every helper below shares them.
     */
    protected final ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
    protected final SpecManager specManager = PersistenceHelper.makeSpecManager();
    protected final PlaceConfigurationManager places = PersistenceHelper.makePlaceConfigurationManager();

    /** Creates an active configuration specification of the type, for versions or items of the class. */
    protected InventoryConfigurationSpec configSpec(String name, ConfigurationType type, Class<?> instanceClass) throws Exception {
        InventoryConfigurationSpec spec = configurationManager.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        // The instance type is the prefix "instanceType." followed by the name of the class that
        // the type registry maps instanceClass to, so version specifications and item
        // specifications get different keys.
        spec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(instanceClass).getName());
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        // The create call takes a list, and the single created specification is read back from it,
        // so callers hold the persisted instance and not the one made above.
        return configurationManager.createInventoryConfigurationSpec(Collections.singletonList(spec)).get(0);
    }

    /** Lets items of the configuration specification hold entities of the allowed specification. */
    protected SpecInventoryConfigSpecOption allow(InventoryConfigurationSpec spec, Specification allowed) throws Exception {
        SpecInventoryConfigSpecOption option = configurationManager.makeInventoryConfigSpecOption(SpecInventoryConfigSpecOption.class);
        option.setConfigSpec(spec);
        option.setSpecification(allowed);
        // The create call returns general options, so the cast relies on the single element having
        // the class requested from makeInventoryConfigSpecOption.
        return (SpecInventoryConfigSpecOption) configurationManager.createInventoryConfigSpecOption(
                Collections.singletonList(option)).get(0);
    }

    /** Makes the configuration specification one of an entity specification's configurations. */
    protected void configures(Specification entitySpec, InventoryConfigurationSpec configSpec) throws Exception {
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(entitySpec);
        rel.setChild(configSpec);
        // A parent-to-child maximum of 1 lets the entity specification have at most one
        // configuration of this kind, which placeVersion relies on when it reads the first related
        // spec.
        rel.setParentsToChildMax(1);
        specManager.createSpecificationRel(rel);
    }

    /** The signature of an extension point of the base configuration manager. */
    protected static String signature(String returnType, String method, String... parameterTypes) {
        // For example, signature("void", "m", "A", "B") yields "public abstract interface void " +
        // the manager's fully qualified name + ".m(A, B)".
        return "public abstract interface " + returnType + " " + BaseConfigurationManager.class.getName() + "." + method
                + "(" + String.join(", ", parameterTypes) + ")";
    }

    /** Registers a Groovy rule set to run instead of the extension point, for the specification. */
    protected void insteadOf(String signature, String ruleSet, String script, String specName) throws Exception {
        RulesAdministrator rules = PersistenceHelper.makeRulesAdministrator();
        // The rule set is created only when none of that name exists, so a later call with the
        // same rule set name reuses it and ignores its script argument.
        if (rules.findRuleSetEntity(ruleSet) == null) {
            RuleSetEntity entity = rules.makeRuleSetEntity();
            entity.setName(ruleSet);
            entity.setRunExtensionLanguage(ExtensionLanguageType.GROOVY);
            entity.setExtensionContent(script);
            rules.create(entity);
        }
        ExtensionPointManager points = PersistenceHelper.makeExtensionPointManager();
        // The extension point name joins the rule set name with the hash of the signature, so one
        // rule set bound to several signatures gets a separate point for each.
        ExtensionPoint point = extensionPoint(ruleSet + " " + signature.hashCode(), signature);
        points.createExtensionPointRuleSet(point.getName(), ruleSet, ExtensionPointRuleSetType.INSTEAD, 1, specName, false);
        commitAndBegin();
        // The lookup runs after commitAndBegin, so it reads the point and its binding from the
        // committed data.
        points.findExtensionPointFromDataStore(signature);
    }

    /** The connected form of an entity read in an earlier transaction. */
    protected static <E extends Persistent> E connect(E entity) {
        return PersistenceHelper.makePersistenceManager().connect(entity);
    }

    /** The first item of the version with the name. */
    @SuppressWarnings("unchecked")
    protected static <I extends InventoryConfigurationItem> I item(InventoryConfigurationVersion version, String name) {
        // Items are read from the connected version, and the first item whose name equals the
        // argument wins, in the version's item order; with no match the result is null, and a null
        // name throws at name.equals.
        for (InventoryConfigurationItem item : connect(version).getConfigItems()) {
            if (name.equals(item.getName())) {
                // The cast is unchecked, so an item of another class only fails with
                // ClassCastException at the caller's assignment.
                return (I) item;
            }
        }
        return null;
    }

    /** Checks that the request recorded the catalog text of the key as an error. */
    protected static void assertRecorded(String key, Object... args) {
        List<String> recorded = new ArrayList<String>();
        // Only the message text of each recorded error is kept, so the check ignores severity and
        // any other fields.
        for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
            recorded.add(error.getMessage());
        }
        String text = MessageResource.getMessage(key, null, Boolean.TRUE, args);
        // The match is an exact string comparison, so args must be given in the order and form the
        // catalog text is formatted with; on failure the message lists every recorded text.
        assertTrue(recorded.contains(text), () -> text + " not in " + recorded);
    }

    /** The card specification of the last site made. */
    protected InventoryConfigurationSpec card;

    /** A site whose configuration has one to three shelves ("prefix shelf") that hold cards. */
    protected GeographicSite site(String prefix) throws Exception {
        InventoryConfigurationSpec root = configSpec(prefix, ConfigurationType.CONFIG, PlaceConfigurationVersion.class);
        InventoryConfigurationSpec shelf = configSpec(prefix + " shelf", ConfigurationType.ITEM, PlaceConfigurationItem.class);
        card = configSpec(prefix + " card", ConfigurationType.ITEM, PlaceConfigurationItem.class);
        // The root holds one to three shelves, and each shelf holds zero to four cards.
        configurationManager.relateConfigSpec(root, shelf, 1, 3);
        configurationManager.relateConfigSpec(shelf, card, 0, 4);
        PlaceSpecification siteSpec = createSpecification(PlaceSpecification.class, prefix + " site");
        configures(siteSpec, root);
        PlaceManager placeManager = PersistenceHelper.makePlaceManager();
        GeographicSite site = placeManager.makeGeographicPlace(GeographicSite.class);
        site.setId(prefix);
        site.setName(prefix);
        site.setSpecification(siteSpec);
        site = (GeographicSite) placeManager.createGeographicPlace(Collections.singletonList(site)).get(0);
        // Errors are asserted before the commit, so a failed creation stops the test before
        // anything is committed.
        assertNoErrors();
        commitAndBegin();
        return site;
    }

    /** Creates the first configuration version of the site, with its default items. */
    protected PlaceConfigurationVersion placeVersion(GeographicSite site) throws Exception {
        site = connect(site);
        // The root is taken as the child of the first related specification, which is correct
        // because site relates exactly one configuration specification to the site specification.
        InventoryConfigurationSpec root = (InventoryConfigurationSpec) site.getSpecification().getRelatedSpecs().iterator().next().getChild();
        PlaceConfigurationVersion version = (PlaceConfigurationVersion) places.createConfigurationVersion(site, null, root);
        assertNoErrors();
        commitAndBegin();
        return version;
    }

    /** A service whose configuration has a slot ("prefix slot") and a reference ("prefix ref"). */
    protected class ServiceFixture {
        public final Service service;
        public final InventoryConfigurationSpec rootSpec;
        public final List<CustomObject> objects = new ArrayList<CustomObject>();
        public final LogicalDevice device;

        public ServiceFixture(String prefix) throws Exception {
            // Both item specifications use the service configuration item class, while the root
            // uses the version class.
            Class<?> itemClass = oracle.communications.inventory.api.entity.ServiceConfigurationItem.class;
            rootSpec = configSpec(prefix, ConfigurationType.CONFIG,
                    oracle.communications.inventory.api.entity.ServiceConfigurationVersion.class);
            InventoryConfigurationSpec slot = configSpec(prefix + " slot", ConfigurationType.ITEM, itemClass);
            // The slot is an assignment item and the reference is a reference item; each is then
            // allowed a different entity specification.
            slot.setItemOptionType(ConfigItemOptionType.ASSIGNMENT);
            InventoryConfigurationSpec ref = configSpec(prefix + " ref", ConfigurationType.ITEM, itemClass);
            ref.setItemOptionType(ConfigItemOptionType.REFERENCE);
            // The root needs one or two slots and exactly one reference.
            configurationManager.relateConfigSpec(rootSpec, slot, 1, 2);
            configurationManager.relateConfigSpec(rootSpec, ref, 1, 1);
            CustomObjectSpecification objectSpec = createSpecification(CustomObjectSpecification.class, prefix + " object");
            allow(slot, objectSpec);
            LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, prefix + " device");
            allow(ref, deviceSpec);
            ServiceSpecification serviceSpec = specManager.makeSpecification(ServiceSpecification.class);
            serviceSpec.setName(prefix + " service");
            // The instance type is the first key the specification manager lists for service
            // specifications.
            serviceSpec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
            // The start date lies one minute (60000 ms) before now, so the specification is
            // already valid when the service is created later in this constructor.
            serviceSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
            specManager.createSpecification(serviceSpec);
            configures(serviceSpec, rootSpec);

            ServiceManager services = PersistenceHelper.makeServiceManager();
            Service made = services.makeService(Service.class);
            made.setId(prefix);
            made.setName(prefix);
            made.setSpecification(serviceSpec);
            made.getValidFor().setStartDate(new Date());
            service = services.createService(Arrays.asList(made)).get(0);
            CustomObjectManager customObjects = PersistenceHelper.makeCustomObjectManager();
            // Two custom objects are created, one per call, with suffixes -o1 and -o2 and appended
            // in that order, so objects.get(1) is the -o2 object.
            for (int i = 1; i <= 2; i++) {
                CustomObject object = customObjects.makeCustomObject();
                object.setId(prefix + "-o" + i);
                object.setName(prefix + "-o" + i);
                object.setSpecification(objectSpec);
                object.setAdminState(InventoryState.INSTALLED);
                object.setObjectState(ObjectState.ACTIVE);
                objects.addAll(customObjects.createCustomObjects(Arrays.asList(object)));
            }
            LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
            LogicalDevice ld = devices.makeLogicalDevice();
            ld.setId(prefix + "-ld");
            ld.setName(prefix + "-ld");
            ld.setSpecification(deviceSpec);
            device = devices.createLogicalDevice(Collections.singletonList(ld)).get(0);
            assertNoErrors();
            commitAndBegin();
        }

        /** Creates the first configuration version of the service, with its default items. */
        public InventoryConfigurationVersion createVersion() throws Exception {
            // The service and rootSpec were created before the constructor's commit, so both are
            // connected before the version is made.
            InventoryConfigurationVersion version = manager().createConfigurationVersion(connect(service), null, connect(rootSpec));
            assertNoErrors();
            commitAndBegin();
            return version;
        }

        /**
         * A new service configuration manager is made on every call; none is cached in the
         * fixture.
         */
        public ServiceConfigurationManager manager() {
            return PersistenceHelper.makeServiceConfigurationManager();
        }
    }
}
