/*
 * Registers Groovy rule sets on FederationManager hooks and checks how creating, finding,
 * reserving and grouping custom objects react. HOOK builds each extension point signature from a
 * return type and a method signature, and register commits so the rule is in place before the
 * manager call. Every registered rule set is kept in registered and deleted after the test. BEFORE
 * rules refuse entities by calling log.validationError, which the tests see through
 * FeedbackProviderImpl.hasErrors. In the find test, the list returned by the AFTER rule is the
 * expected search result.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The federation hooks, run as users run them: a Groovy rule set registered on the hook's
 * extension point acts on the entities that the managers hand to it. The rule sets act only on
 * entities named "FED ...", and are removed after each test.
 */
class FederationManagerJobsTest extends JobTestSupport {

    /**
     * The first %s is the return type and the second is the method with its parameter types. For
     * example, String.format(HOOK, "void", "reserveFederationData(java.util.Collection)") gives
     * the interface signature ending in
     * FederationManager.reserveFederationData(java.util.Collection).
     */
    private static final String HOOK = "public abstract interface %s oracle.communications.inventory.api.common.FederationManager.%s";

    private final ExtensionPointManager points = PersistenceHelper.makeExtensionPointManager();
    private final CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
    /**
     * Rule sets added by the current test. JUnit makes a new test instance for each test by
     * default, so the list starts empty and unregister removes only that test's rules.
     */
    private final List<ExtensionPointRuleSet> registered = new ArrayList<>();

    /** Registers the Groovy script on the hook of the signature, run at the given time, as a deployment does. */
    private void register(String name, String signature, ExtensionPointRuleSetType type, String script) throws Exception {
        // Passes null as the third argument and keeps the returned rule set so unregister can
        // delete it.
        registered.add(registerRule(name, signature, null, type, script));
        // Commits so the rule set is stored before the test calls the manager whose hook it
        // serves.
        commitAndBegin();
    }

    @AfterEach
    void unregister() throws Exception {
        // Deletes each rule set this test registered, then commits, so no hook reaches the next
        // test.
        for (ExtensionPointRuleSet ruleSet : registered) {
            points.deleteExtensionPointRuleSet(ruleSet);
        }
        commitAndBegin();
    }

    /**
     * Builds but does not persist an installed, active custom object. Each object gets its own new
     * specification named after it.
     */
    private CustomObject makeObject(String name) throws Exception {
        CustomObject object = objects.makeCustomObject();
        object.setId(name);
        object.setName(name);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, name + " spec"));
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        return object;
    }

    @Test
    void createsObjectsWithTheirFederatedData() throws Exception {
        // Before creation, each object in the first parameter whose name starts with "FED " gets a
        // validation error if its name ends in "unknown". Otherwise its description becomes
        // "federated " plus its name.
        register("FED create", String.format(HOOK, "java.util.List", "createFederationData(java.util.Collection)"), ExtensionPointRuleSetType.BEFORE,
                "ruleParameters[0].findAll { it.name.startsWith('FED ') }.each {"
                + " if (it.name.endsWith('unknown')) log.validationError('not in the federated system: ' + it.name)"
                + " else it.description = 'federated ' + it.name }");
        List<CustomObject> created = objects.createCustomObjects(Arrays.asList(makeObject("FED C1"), makeObject("FED C2")));
        assertNoErrors();
        // The descriptions come from the BEFORE rule, which changed the objects before they were
        // created.
        assertEquals(Arrays.asList("federated FED C1", "federated FED C2"), Arrays.asList(created.get(0).getDescription(), created.get(1).getDescription()));
        // One refused object, "FED C4 unknown", makes the whole call return null, even though "FED
        // C3" passes the rule.
        assertEquals(null, objects.createCustomObjects(Arrays.asList(makeObject("FED C3"), makeObject("FED C4 unknown"))));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void findsObjectsWithTheFederatedSystemsView() throws Exception {
        // After the search, the rule keeps only the entities in the second parameter, the found
        // collection, whose names do not end in "retired".
        register("FED find", String.format(HOOK, "java.util.List",
                "findFederationData(oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria, java.util.Collection)"),
                ExtensionPointRuleSetType.AFTER, "ruleParameters[1].findAll { !it.name.endsWith('retired') }");
        objects.createCustomObjects(Arrays.asList(makeObject("FED F1"), makeObject("FED F2 retired"), makeObject("FED F3")));
        CustomObjectSearchCriteria criteria = objects.makeCustomObjectSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        // BEGINS_WITH "FED F" matches all three objects, so only the rule can drop "FED F2
        // retired".
        name.setValue("FED F");
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        List<String> found = new ArrayList<>();
        for (CustomObject object : objects.findCustomObjects(criteria)) {
            found.add(object.getName());
        }
        // Sorts by natural order because the test does not rely on the order the search returns.
        found.sort(null);
        assertEquals(Arrays.asList("FED F1", "FED F3"), found);
    }

    @Test
    void reservesOnlyWhatTheFederatedSystemReleases() throws Exception {
        // Before reserving, the rule refuses any "FED " entity whose name ends in "held".
        register("FED reserve", String.format(HOOK, "void", "reserveFederationData(java.util.Collection)"), ExtensionPointRuleSetType.BEFORE,
                "ruleParameters[0].findAll { it.name.startsWith('FED ') && it.name.endsWith('held') }"
                + ".each { log.validationError('held by the federated system: ' + it.name) }");
        List<CustomObject> free = objects.createCustomObjects(Arrays.asList(makeObject("FED R1")));
        List<CustomObject> held = objects.createCustomObjects(Arrays.asList(makeObject("FED R2 held")));
        ReservationManager reservations = PersistenceHelper.makeReservationManager();
        Reservation reservation = reservations.makeReservation(free.get(0));
        reservation.setReservedFor("FED customer");
        reservation.setReservedForType(ReservedForType.CUSTOMER);
        reservation.setReservationType(ReservationType.SHORTTERM);
        // The reservation starts one minute (60000 ms) from now and expires one hour (3600000 ms)
        // from now.
        reservation.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 60000));
        reservation.setExpiry(new Date(System.currentTimeMillis() + 3600000));
        // The unheld object reserves with a positive count.
        assertTrue(reservations.reserveResource(free, reservation) > 0);
        assertNoErrors();
        // The same reservation on the held object reserves nothing, 0, and leaves an error.
        assertEquals(0, reservations.reserveResource(held, reservation));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void groupsOnlyWhatTheFederatedSystemAllows() throws Exception {
        // Before association, the rule refuses any "FED " entity whose externalManagementDomain is
        // "closed".
        register("FED associate", String.format(HOOK, "java.util.List", "associateFederationData(java.util.Collection)"), ExtensionPointRuleSetType.BEFORE,
                "ruleParameters[0].findAll { it.name.startsWith('FED ') && it.externalManagementDomain == 'closed' }"
                + ".each { log.validationError('the federated system keeps ' + it.name + ' out of groups') }");
        InventoryGroupManager groups = PersistenceHelper.makeInventoryGroupManager();
        InventoryGroup group = groups.makeInventoryGroup();
        group.setName("FED group");
        group.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        group.setSpecification(createSpecification(InventoryGroupSpecification.class, "FED group spec"));
        group = groups.createInventoryGroup(group);
        CustomObject first = objects.createCustomObjects(Arrays.asList(makeObject("FED G1"))).get(0);
        CustomObject second = objects.createCustomObjects(Arrays.asList(makeObject("FED G2"))).get(0);
        // The two services are made but never created here; they only carry a name and a
        // management domain into the association call.
        Service open = PersistenceHelper.makeEntity(Service.class);
        open.setName("FED open service");
        open.setExternalManagementDomain("open");
        Service closed = PersistenceHelper.makeEntity(Service.class);
        closed.setName("FED closed service");
        closed.setExternalManagementDomain("closed");
        // Associating with the "open" service passes the rule, so the first object joins the
        // group.
        groups.associatePersistentToInventoryGroup(group, open, first);
        assertNoErrors();
        // The "closed" service trips the rule, so the second object is kept out.
        groups.associatePersistentToInventoryGroup(group, closed, second);
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Only the first object belongs to a group afterwards; the second belongs to none.
        assertEquals(1, groups.getInventoryGroupsForResource(first).size());
        assertTrue(groups.getInventoryGroupsForResource(second).isEmpty());
    }
}
