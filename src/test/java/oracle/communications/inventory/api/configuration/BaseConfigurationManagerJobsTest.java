/*
 * Tests the base configuration manager's operations on versions, items, assignments and
 * references, driven through the place configuration manager and the service configuration manager
 * from the support class. Each test builds its data with the support helpers and calls one
 * operation. It checks that no errors were recorded, commits with commitAndBegin and re-reads
 * entities through connect before asserting on them. Versions move through approve, issue and
 * complete, in that order; only a completed version turns pending assignments and references into
 * settled ones in the next version. Some refusals are recorded as feedback errors and checked with
 * hasErrors or assertRecorded, while others are thrown as exceptions.
 */
package oracle.communications.inventory.api.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the base configuration manager, run through the place configuration manager (a site
 * with shelves and cards) and the service configuration manager (a service that takes custom
 * objects and refers to logical devices).
 */
class BaseConfigurationManagerJobsTest extends ConfigurationJobTestSupport {

    /** The names of the version's items below its root item. */
    private List<String> itemNames(InventoryConfigurationVersion version) {
        // Keeps only items of type ITEM, which leaves out the version's root configuration entry;
        // duplicate names stay, and sorting makes the result independent of storage order.
        List<String> names = new ArrayList<String>();
        for (InventoryConfigurationItem item : connect(version).getConfigItems()) {
            if (item.getConfigType() == ConfigurationType.ITEM) {
                names.add(item.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Runs the lifecycle in the order it requires, approve then issue then complete, each expected
     * to return true, then commits so later steps see the completed version.
     */
    private void complete(BaseConfigurationManager manager, InventoryConfigurationVersion version) throws Exception {
        version = connect(version);
        assertTrue(manager.approveConfigurationVersion(version));
        assertTrue(manager.issueConfigurationVersion(version));
        assertTrue(manager.completeConfigurationVersion(version));
        assertNoErrors();
        commitAndBegin();
    }

    @Test
    void updatesAVersion() throws Exception {
        // Uses the place manager on a site's version, changing only its description.
        PlaceConfigurationVersion version = placeVersion(site("BCU"));
        version = connect(version);
        version.setDescription("rack moved");
        List<PlaceConfigurationVersion> updated = places.updateConfiguration(Arrays.asList(version));
        assertNoErrors();
        // The update returns the same versions it was given.
        assertEquals(Arrays.asList(version), updated);
        commitAndBegin();
        assertEquals("rack moved", connect(version).getDescription());
    }

    @Test
    void createsItemsUnderAnItem() throws Exception {
        PlaceConfigurationVersion version = placeVersion(site("BCC"));
        InventoryConfigurationItem shelf = item(version, "BCC shelf");
        // Three card items are made under the shelf item, all with the card specification.
        Collection<InventoryConfigurationItem> cards = places.createConfigurationItems(shelf, card, 3);
        assertNoErrors();
        assertEquals(3, cards.size());
        commitAndBegin();
        // Three cards plus the shelf, sorted by name; the cards repeat because each gets the
        // specification's name.
        assertEquals(Arrays.asList("BCC card", "BCC card", "BCC card", "BCC shelf"), itemNames(version));
        assertEquals(3, connect(shelf).getChildConfigItems().size());
        // A shelf holds four cards at most.
        places.createConfigurationItems(connect(shelf), card, 2);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void deletesItems() throws Exception {
        PlaceConfigurationVersion version = placeVersion(site("BCD"));
        // Two cards under the shelf, committed before deleting so the deletion works on stored
        // items.
        places.createConfigurationItems(item(version, "BCD shelf"), card, 2);
        commitAndBegin();
        // item picks one of the two same-named cards; deleting it leaves one card and the shelf.
        places.deleteConfigurationItems(Arrays.asList(item(version, "BCD card")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("BCD card", "BCD shelf"), itemNames(version));
        // The one shelf the specification asks for goes only by force, with its card.
        places.forceDeleteConfigurationItems(Arrays.asList(item(version, "BCD shelf")));
        assertNoErrors();
        commitAndBegin();
        assertTrue(itemNames(version).isEmpty());
    }

    @Test
    void assignsUnassignsAndReassignsAResource() throws Exception {
        // The fixture's prefix names its service, items, custom objects and logical device, such
        // as "BCA slot" and "BCA-ld".
        ServiceFixture fixture = new ServiceFixture("BCA");
        ServiceConfigurationManager manager = fixture.manager();
        InventoryConfigurationVersion version = fixture.createVersion();
        // The last two arguments are left null; the new assignment stays pending until its version
        // completes.
        Assignment assignment = manager.assignResource(item(version, "BCA slot"), fixture.objects.get(0), null, null);
        assertNoErrors();
        assertEquals(fixture.objects.get(0), assignment.getResource());
        assertEquals(AssignmentState.PENDING_ASSIGN, assignment.getAdminState());
        complete(manager, version);
        // The next version of the completed service carries the slot's assignment, now ASSIGNED.
        InventoryConfigurationVersion next = manager.createConfigurationVersion(connect(fixture.service), null);
        commitAndBegin();
        ServiceConfigurationItem slot = item(next, "BCA slot");
        assertEquals(AssignmentState.ASSIGNED, ((Assignment) slot.getAssignment()).getAdminState());
        // Unallocating marks the assignment PENDING_UNASSIGN on the same item, and reallocating
        // returns it to ASSIGNED.
        manager.unallocateInventoryConfigurationItems(Arrays.asList(slot));
        assertEquals(AssignmentState.PENDING_UNASSIGN, ((Assignment) slot.getAssignment()).getAdminState());
        manager.reallocateEntityConfigurationItems(Arrays.asList(slot));
        assertNoErrors();
        assertEquals(AssignmentState.ASSIGNED, ((Assignment) slot.getAssignment()).getAdminState());
        // A service does not consume logical devices.
        manager.assignResource(item(next, "BCA slot"), connect(fixture.device), null, null);
        // The recorded message is checked by its key and its arguments, the device's name and the
        // consumer's kind.
        assertRecorded("consumer.resourceCannotBeAssigned", "BCA-ld", "Service");
    }

    @Test
    void allocatesResourcesByTheRulesOfItsSpecification() throws Exception {
        ServiceFixture fixture = new ServiceFixture("BCX");
        // The version interface's class name, used in the method signatures the rules replace.
        String version = InventoryConfigurationVersion.class.getName();
        // Each free item that takes an assignment gets the first free object its options allow.
        String assignFree = "def manager = extensionPointRuleContext.getTarget()\n"
                + "def items = ruleParameters[1] instanceof Collection ? ruleParameters[1] : [ruleParameters[1]]\n"
                + "for (item in items.findAll { it.getConfigItemOptionType()?.name() == 'ASSIGNMENT' && it.getAssignment() == null }) {\n"
                + "  def spec = manager.getConfigurationItemOptions(item)[0].getSpecification()\n"
                + "  def free = " + PersistenceHelper.class.getName() + ".makeFinder().find(" + CustomObject.class.getName()
                + ", 'o.specification = :s AND o.currentAssignment IS NULL', ['s'] as String[], [spec] as Object[])\n"
                + "  manager.assignResource(item, free.sort { it.name }[0], null, null)\n"
                + "}\n"
                + "extensionPointRuleContext.setReturnValue(true)\n";
        // The same script replaces both methods, so single-item and whole-version allocation pick
        // objects the same way.
        insteadOf(signature("java.lang.Boolean", "autoAllocate", version, InventoryConfigurationItem.class.getName()),
                "BCX assign free objects", assignFree, "BCX");
        insteadOf(signature("void", "autoAssignResource", version, Collection.class.getName()),
                "BCX assign free objects", assignFree, "BCX");
        // The properties of an item's resource are those of the resource's specification.
        insteadOf(signature(Map.class.getName(), "populateCustomProperties", ConsumableResource.class.getName(),
                InventoryConfigurationItem.class.getName(), version), "BCX name the resource",
                "extensionPointRuleContext.setReturnValue([resource: ruleParameters[0].getName()])", "BCX object");
        ServiceConfigurationManager manager = fixture.manager();
        InventoryConfigurationVersion made = fixture.createVersion();
        // Allocates the one existing slot, which takes BCX-o1.
        assertTrue(manager.autoAllocate(connect(made), item(made, "BCX slot")));
        InventoryConfigurationItem slot = item(made, "BCX slot");
        // A second slot with the same specification is added under the version's root entry, still
        // without an assignment.
        manager.createConfigurationItems(connect(made).getConfigItemTypeConfig(), slot.getConfigSpec(), 1);
        commitAndBegin();
        // Automating the version fills only the unassigned second slot, which takes BCX-o2, the
        // next free object.
        manager.automateConfiguration(connect(made));
        assertNoErrors();
        commitAndBegin();
        List<String> assigned = new ArrayList<String>();
        for (InventoryConfigurationItem item : connect(made).getConfigItems()) {
            if (item.getAssignment() != null) {
                assigned.add(((Assignment) item.getAssignment()).getResource().getName());
            }
        }
        Collections.sort(assigned);
        assertEquals(Arrays.asList("BCX-o1", "BCX-o2"), assigned);
        // The replaced method returns the map built by the rule for the first object, BCX-o1.
        assertEquals(Collections.singletonMap("resource", "BCX-o1"),
                manager.populateCustomProperties((ConsumableResource) connect(fixture.objects.get(0)), slot, connect(made)));
    }

    @Test
    void refersUnrefersAndRerefersAnEntity() throws Exception {
        ServiceFixture fixture = new ServiceFixture("BCR");
        ServiceConfigurationManager manager = fixture.manager();
        InventoryConfigurationVersion version = fixture.createVersion();
        // Refers the reference item to the fixture's logical device; the reference stays pending
        // until the version completes.
        manager.referenceEntity(item(version, "BCR ref"), connect(fixture.device));
        assertNoErrors();
        ConfigurationReference reference = (ConfigurationReference) item(version, "BCR ref").getReference();
        assertEquals(fixture.device, reference.getReferenced());
        assertEquals(ConfigurationReferenceState.PENDING_REFERENCE, reference.getAdminState());
        complete(manager, version);
        InventoryConfigurationVersion next = manager.createConfigurationVersion(connect(fixture.service), null);
        commitAndBegin();
        ServiceConfigurationItem ref = item(next, "BCR ref");
        // Dereferencing marks PENDING_UNREFERENCE on the item of the next version, and
        // rereferencing returns it to REFERENCED.
        manager.dereferenceInventoryConfigurationItems(Arrays.asList(ref));
        assertEquals(ConfigurationReferenceState.PENDING_UNREFERENCE, ((ConfigurationReference) ref.getReference()).getAdminState());
        manager.rereferenceInventoryConfigurationItems(Arrays.asList(ref));
        assertNoErrors();
        assertEquals(ConfigurationReferenceState.REFERENCED, ((ConfigurationReference) ref.getReference()).getAdminState());
        // A custom object is not among the reference item's options.
        manager.referenceEntity(item(next, "BCR slot"), connect(fixture.objects.get(0)));
        // The message names the item and its option type, ASSIGNMENT, which does not take
        // references.
        assertRecorded("configuration.configItemTypeNotReference", "BCR slot", "ASSIGNMENT");
    }

    @Test
    void validatesAVersion() throws Exception {
        ServiceFixture fixture = new ServiceFixture("BCV");
        ServiceConfigurationManager manager = fixture.manager();
        InventoryConfigurationVersion version = connect(fixture.createVersion());
        // A valid version comes back unchanged in the returned list, and the business interaction
        // context check returns null for it.
        assertEquals(Arrays.asList(version), manager.validateInventoryConfiguration(Arrays.asList(version)));
        assertNull(manager.validateBIContext(version));
        assertNoErrors();
        // A version may not end before it starts.
        version.getValidFor().setEndDate(new Date(version.getEffDate().getTime() - 86400000L));
        // This fault is thrown as IllegalStateException rather than recorded as feedback.
        assertThrows(IllegalStateException.class, () -> manager.validateInventoryConfiguration(Arrays.asList(connect(version))));
    }

    @Test
    void approvesIssuesCompletesAndCancelsVersions() throws Exception {
        GeographicSite site = site("BCL");
        PlaceConfigurationVersion version = placeVersion(site);
        // Approval moves the configuration state to DESIGNED, issuing to ISSUED; completion is
        // then seen in the admin state.
        places.approveConfigurationVersion(connect(version));
        assertEquals(ConfigurationStatus.DESIGNED, connect(version).getConfigState());
        places.issueConfigurationVersion(connect(version));
        assertEquals(ConfigurationStatus.ISSUED, connect(version).getConfigState());
        places.completeConfigurationVersion(connect(version));
        assertNoErrors();
        commitAndBegin();
        assertEquals(BusinessInteractionState.COMPLETED, connect(version).getAdminState());
        // The next version starts as a copy of the completed one.
        InventoryConfigurationVersion next = places.createConfigurationVersion(connect(site), null);
        assertNoErrors();
        commitAndBegin();
        // Version numbers count up per entity, so the site's second version is number 2, with the
        // same item names as the first.
        assertEquals(2, next.getVersionNumber());
        assertEquals(itemNames(version), itemNames(next));
        // Cancelling returns true and leaves the version in the CANCELLED state.
        assertTrue(places.cancelConfigurationVersion(connect(next)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ConfigurationStatus.CANCELLED, connect(next).getConfigState());
    }

    @Test
    void createsAVersionOfASpecificationThatEndsLater() throws Exception {
        GeographicSite site = site("BCN");
        // The site specification's first related specification gets an end date one day ahead, so
        // it is still valid when the version is made.
        connect(site).getSpecification().getRelatedSpecs().iterator().next().getChild().getValidFor()
                .setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        commitAndBegin();
        // The version is still created, as the site's first.
        assertEquals(1, placeVersion(site).getVersionNumber());
    }

    @Test
    void findsItemsAndTheirOptions() throws Exception {
        ServiceFixture fixture = new ServiceFixture("BCF");
        ServiceConfigurationManager manager = fixture.manager();
        InventoryConfigurationVersion version = fixture.createVersion();
        // A second fixture with a shared prefix, so the begins-with search on "BCF" must find
        // items from both services.
        new ServiceFixture("BCF2").createVersion();
        ConfigurationItemSearchCriteria criteria = manager.makeConfigurationItemSearchCriteria();
        criteria.setConfigurationItemClass(ServiceConfigurationItem.class);
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("BCF");
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setConfigurationItemName(name);
        // Only items of type ITEM are searched, so the two root entries are not among the four
        // names.
        criteria.setConfigurationType(ConfigurationType.ITEM);
        List<String> found = new ArrayList<String>();
        for (InventoryConfigurationItem item : manager.findConfigurationItems(criteria)) {
            found.add(item.getName());
        }
        Collections.sort(found);
        assertEquals(Arrays.asList("BCF ref", "BCF slot", "BCF2 ref", "BCF2 slot"), found);
        // The slot's first option has the specification of the fixture's custom objects.
        assertEquals(fixture.objects.get(0).getSpecification(),
                manager.getConfigurationItemOptions(item(version, "BCF slot")).get(0).getSpecification());
        // The item class tells what to search.
        criteria.setConfigurationItemClass(null);
        assertThrows(ValidationException.class, () -> manager.findConfigurationItems(criteria));
    }

    @Test
    void findsTheReferencesOfAnEntity() throws Exception {
        ServiceFixture fixture = new ServiceFixture("BCE");
        ServiceConfigurationManager manager = fixture.manager();
        InventoryConfigurationVersion version = fixture.createVersion();
        manager.referenceEntity(item(version, "BCE ref"), connect(fixture.device));
        commitAndBegin();
        ConfigurationReference reference = (ConfigurationReference) item(version, "BCE ref").getReference();
        // The device has exactly one reference, the one just made.
        assertEquals(Arrays.asList(reference), new ArrayList<Object>(manager.getConfigurationReferences(connect(fixture.device))));
        ConfigurationReferenceSearchCriteria criteria = manager.makeConfigurationReferenceSearchCriteria();
        // Class, referencing service and state must all match; the state is still pending because
        // the version was never completed.
        criteria.setEntityClass(LogicalDevice.class);
        criteria.setReferencedBy(connect(fixture.service));
        criteria.setConfigurationReferenceState(ConfigurationReferenceState.PENDING_REFERENCE);
        assertEquals(Arrays.asList(reference), new ArrayList<Object>(manager.findConfigurationReferences(criteria)));
        // Neither an entity nor a class: nothing to look for.
        assertThrows(ValidationException.class,
                () -> manager.findConfigurationReferences(manager.makeConfigurationReferenceSearchCriteria()));
    }

    @Test
    void getsTheVersionsOfAnEntityAndTheEffectiveVersionOfAChild() throws Exception {
        GeographicSite site = site("BCG");
        PlaceConfigurationVersion siteVersion = placeVersion(site);
        complete(places, siteVersion);
        places.createConfigurationVersion(connect(site), null);
        commitAndBegin();
        List<Integer> numbers = new ArrayList<Integer>();
        // A null state returns every version of the site, numbers 1 and 2.
        for (InventoryConfigurationVersion version : places.getEntityConfigurationVersions(connect(site), null)) {
            numbers.add(version.getVersionNumber());
        }
        Collections.sort(numbers);
        assertEquals(Arrays.asList(1, 2), numbers);
        // Filtering by COMPLETED leaves only the first, completed version.
        assertEquals(Arrays.asList(siteVersion),
                places.getEntityConfigurationVersions(connect(site), BusinessInteractionState.COMPLETED));
        // A service configured after the site was completed sees the site's completed version.
        ServiceFixture fixture = new ServiceFixture("BCG-s");
        InventoryConfigurationVersion serviceVersion = fixture.createVersion();
        complete(fixture.manager(), serviceVersion);
        // The fixture's service is expected to use the site as a child configuration, resolved to
        // the site's completed version.
        assertEquals(siteVersion, fixture.manager().getEffectiveChildConfiguration(connect(serviceVersion), connect(site)));
    }
}
