/*
 * Runs TelephoneNumberManager's jobs as a caller would. These cover creating numbers four ways,
 * searching by criteria, finding assignments and conditions, detaching from groups, listing
 * groups, bulk updates, deleting only unused numbers, recall and snap-back. Many tests skip the
 * manager's create path and write entities straight through the persistence manager with store and
 * storeAssignment, so each test controls exactly the rows it reads back. Data is committed before
 * it is read, so reads see stored state rather than pending changes. Tests that need groups make
 * them with createGroup, and assignmentOf finds a number's assignment with a JPQL finder.
 */
package oracle.communications.inventory.api.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.TNAssignment;
import oracle.communications.inventory.api.entity.TNCondition;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.number.container.TelephoneNumberData;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of TelephoneNumberManager, each run as a caller runs it. */
class TelephoneNumberManagerJobsTest extends JobTestSupport {

    private final TelephoneNumberManager manager = PersistenceHelper.makeTelephoneNumberManager();

    /** Stores a number directly, without createTelephoneNumber. */
    private TelephoneNumber store(String specName, String number) throws Exception {
        // Both id and name carry the number string; the tests later look the number up with
        // getExistingTelephoneNumbers(number), and each call gets a new specification.
        TelephoneNumber tn = manager.makeTelephoneNumber();
        tn.setSpecification(createSpecification(TelephoneNumberSpecification.class, specName));
        tn.setId(number);
        tn.setName(number);
        return PersistenceHelper.makePersistenceManager().createEntity(tn);
    }

    private TNAssignment storeAssignment(TelephoneNumber tn, AssignmentState state) {
        // An assignment written directly: ACTIVE, in the given admin state, valid from now for one
        // day (86400000 ms).
        TNAssignment assignment = PersistenceHelper.makeEntity(TNAssignment.class);
        assignment.setTelephoneNumber(tn);
        assignment.setObjectState(ObjectState.ACTIVE);
        assignment.setAdminState(state);
        assignment.getValidFor().setStartDate(new Date());
        assignment.getValidFor().setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        return PersistenceHelper.makePersistenceManager().createEntity(assignment);
    }

    @Test
    void createsTelephoneNumbersSingleListRangeAndFromData() throws Exception {
        TelephoneNumberSpecification spec = createSpecification(TelephoneNumberSpecification.class, "TN create");
        TelephoneNumber single = manager.makeTelephoneNumber();
        single.setId("5550008000");
        single.setSpecification(spec);
        // First of four paths: a single number; then a list, an inclusive string range with a
        // template, and a data container.
        assertEquals("5550008000", manager.createTelephoneNumber(single).getId());
        TelephoneNumber listed = manager.makeTelephoneNumber();
        listed.setId("5550008001");
        listed.setSpecification(spec);
        assertEquals(1, manager.createTelephoneNumbers(Collections.singletonList(listed)).size());
        TelephoneNumber template = manager.makeTelephoneNumber();
        template.setSpecification(spec);
        // The range 5550008002 to 5550008004 is inclusive, so it yields three numbers.
        assertEquals(3, manager.createTelephoneNumbers("5550008002", "5550008004", template).size());
        TelephoneNumberData data = manager.makeTelephoneNumberData();
        // The data path names the specification rather than passing it; 5550008005 to 5550008006
        // yields two, as the creation count reports.
        data.setTelephoneNumberSpecName("TN create");
        data.setRangeFrom("5550008005");
        data.setRangeTo("5550008006");
        assertEquals(2, manager.createTelephoneNumbers(data).getNumberOfCreatedTelephoneNumbers());
        assertNoErrors();
        commitAndBegin();
        // i runs 0 to 6, checking that all seven numbers 5550008000 to 5550008006 are stored after
        // the commit.
        for (int i = 0; i <= 6; i++) {
            assertEquals("555000800" + i, manager.getExistingTelephoneNumbers("555000800" + i).getId());
        }
    }

    @Test
    void findsTelephoneNumbersByCriteria() throws Exception {
        store("TN find", "5550002000");
        commitAndBegin();
        TelephoneNumberSearchCriteria criteria = manager.makeTelephoneNumberSearchCriteria();
        CriteriaItem id = criteria.makeCriteriaItem();
        id.setValue("5550002000");
        id.setOperator(CriteriaOperator.EQUALS);
        // Searches on the id with EQUALS, so exactly the stored number is expected.
        criteria.setId(id);
        List<TelephoneNumber> found = manager.findTelephoneNumbers(criteria);
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("5550002000", found.get(0).getId());
    }

    @Test
    void findsTelephoneNumberAssignments() throws Exception {
        TelephoneNumber tn = store("TN assignment", "5550005000");
        storeAssignment(tn, AssignmentState.ASSIGNED);
        commitAndBegin();
        // Takes a collection of numbers and returns their assignments; one number with one
        // ASSIGNED row gives one result.
        Collection<TNAssignment> found = manager.findTNAssignments(Collections.singletonList(tn));
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("5550005000", found.iterator().next().getTelephoneNumber().getId());
    }

    @Test
    void listsTelephoneNumberConditions() throws Exception {
        TelephoneNumber tn = store("TN condition", "5550006000");
        TNCondition condition = manager.makeTNCondition();
        condition.setTelephoneNumber(tn);
        // The condition is stored directly with a BLOCKED type, then read back through
        // getTNConditions.
        condition.setType(ConditionType.BLOCKED);
        condition.setDescription("on hold");
        PersistenceHelper.makePersistenceManager().createEntity(condition);
        commitAndBegin();
        List<TNCondition> conditions = manager.getTNConditions(manager.getExistingTelephoneNumbers("5550006000"));
        assertNoErrors();
        assertEquals(1, conditions.size());
        assertEquals("on hold", conditions.get(0).getDescription());
    }

    @Test
    void detachesATelephoneNumberFromItsGroups() throws Exception {
        TelephoneNumber tn = store("TN detach", "5550007000");
        InvGroupRef ref = PersistenceHelper.makeEntity(InvGroupRef.class);
        ref.setInvGroup(createGroup("TN detach group"));
        ref.setEntity(tn);
        // The reference is persisted and also added to the number's groups collection, setting
        // both sides of the link.
        tn.getGroups().add(PersistenceHelper.makePersistenceManager().createEntity(ref));
        commitAndBegin();
        tn = manager.getExistingTelephoneNumbers("5550007000");
        assertEquals(1, tn.getGroups().size());
        // After the commit, the reloaded number must have no groups left.
        manager.disassociateTN(tn);
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getExistingTelephoneNumbers("5550007000").getGroups().isEmpty());
    }

    @Test
    void listsInventoryGroupsForTelephoneNumbers() throws Exception {
        createGroup("TN pool");
        commitAndBegin();
        // The system configuration is shared, so the flag that enables group listing is removed in
        // a finally block; getInventoryGroups is expected to return a map keyed by group name.
        Properties config = SystemConfig.getInstance().getConfig();
        config.setProperty("uim.telephonenumber.search.invGroup.enable", "true");
        try {
            assertTrue(manager.getInventoryGroups().containsKey("TN pool"));
        } finally {
            config.remove("uim.telephonenumber.search.invGroup.enable");
        }
    }

    @Test
    void updatesTelephoneNumbersWithAGroupAndACondition() throws Exception {
        store("TN update", "5550011000");
        store("TN update 2", "5550011001");
        InventoryGroup group = createGroup("TN update group");
        commitAndBegin();
        // The condition is not tied to a number; updateTelephoneNumbers applies it, and the group,
        // to each number in the list.
        TNCondition condition = manager.makeTNCondition();
        condition.setType(ConditionType.BLOCKED);
        condition.setDescription("held for port");
        List<TelephoneNumber> numbers = Arrays.asList(manager.getExistingTelephoneNumbers("5550011000"),
                manager.getExistingTelephoneNumbers("5550011001"));
        manager.updateTelephoneNumbers(numbers, Collections.singleton(group), Collections.singletonList(condition));
        assertNoErrors();
        commitAndBegin();
        for (String number : new String[]{"5550011000", "5550011001"}) {
            TelephoneNumber tn = manager.getExistingTelephoneNumbers(number);
            // Each number is expected to carry the condition and exactly one group.
            assertEquals("held for port", manager.getTNConditions(tn).get(0).getDescription());
            assertEquals(1, tn.getGroups().size());
        }
    }

    @Test
    void deletesOnlyTelephoneNumbersNotInUse() throws Exception {
        store("TN delete", "5550009000");
        // The ASSIGNED assignment gives this number an active consumer, which the next lines check
        // before deleting.
        storeAssignment(store("TN delete used", "5550009001"), AssignmentState.ASSIGNED);
        commitAndBegin();
        TelephoneNumber used = manager.getExistingTelephoneNumbers("5550009001");
        assertTrue(manager.hasActiveConsumers(used));
        assertFalse(manager.hasActiveConsumers(manager.getExistingTelephoneNumbers("5550009000")));
        manager.deleteTelephoneNumbers(manager.getExistingTelephoneNumbers("5550009000"));
        assertNoErrors();
        // Deleting the used number records an error that names the number instead of throwing;
        // after the commit the unused number is gone and the used one remains.
        manager.deleteTelephoneNumbers(used);
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("5550009001"));
        commitAndBegin();
        assertNull(manager.getExistingTelephoneNumbers("5550009000"));
        assertNotNull(manager.getExistingTelephoneNumbers("5550009001"));
    }

    @Test
    void recallsDisconnectedNumbersAndSnapsBackPortedOnes() throws Exception {
        TNAssignment disconnected = storeAssignment(store("TN recall", "5550010000"), AssignmentState.DISCONNECTED);
        // The expiry is one day in the past so the recall treats the disconnected state as due;
        // the following commit stores it.
        disconnected.setStateExpiry(new Date(System.currentTimeMillis() - 86400000L));
        storeAssignment(store("TN snapback", "5550010001"), AssignmentState.PORTED);
        commitAndBegin();
        // The recall runs on the number manager's timer, in its own user environment and transaction.
        Thread timer = new Thread(() -> new TelephoneNumberHelper().timerExpired(null));
        // join waits for the timer thread, which works in its own transaction, before the results
        // are checked.
        timer.start();
        timer.join();
        // For the PORTED number, a snap-back transition is expected to return true.
        assertTrue(manager.transitionOnSnapBack(manager.getExistingTelephoneNumbers("5550010001"), ResourceAction.SNAPBACK));
        assertNoErrors();
        commitAndBegin();
        // The recall has moved the disconnected number to TRANSITIONAL with an expiry in the
        // future.
        assertEquals(AssignmentState.TRANSITIONAL, assignmentOf("5550010000").getAdminState());
        assertTrue(assignmentOf("5550010000").getStateExpiry().after(new Date()));
        assertFalse(AssignmentState.PORTED == assignmentOf("5550010001").getAdminState());
    }

    /**
     * Finds the assignment whose number has the given id with a parameterised JPQL filter and
     * returns the first match; each test number has exactly one assignment. The finder is closed
     * in finally, even when next() throws on no match.
     */
    private TNAssignment assignmentOf(String number) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(TNAssignment.class);
            finder.setJPQLFilter("o.telephoneNumber.id = :pNumber");
            finder.setParameters(new String[]{"pNumber"}, new Object[]{number});
            return (TNAssignment) finder.findMatches().iterator().next();
        } finally {
            finder.close();
        }
    }

    private InventoryGroup createGroup(String name) throws Exception {
        InventoryGroupManager groupManager = PersistenceHelper.makeInventoryGroupManager();
        InventoryGroup group = groupManager.makeInventoryGroup();
        group.setName(name);
        // The group is valid from now; createInventoryGroup returns the stored group.
        group.getValidFor().setStartDate(new Date());
        return groupManager.createInventoryGroup(group);
    }
}
