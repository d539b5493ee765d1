/*
 * Runs the logical device account manager's jobs against storage. Each test builds accounts
 * through the manager, checks the feedback provider for errors, and calls commitAndBegin before
 * reading anything back. Two helpers are used throughout: createAccount stores an account whose id
 * and name match and whose specification is new for that id, and find reads it back by exact id.
 * Devices used for linking are stored straight through the persistence manager. In the linking
 * test an expected failure is checked with hasErrors and cleared with reset, so that the next
 * assertNoErrors covers only the calls that follow.
 */
package oracle.communications.inventory.api.logicaldevice.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the logical device account manager, run as a caller runs them. */
class LogicalDeviceAccountManagerJobsTest extends JobTestSupport {

    /**
     * Made once per test instance by PersistenceHelper; every helper and test goes through this
     * manager.
     */
    private final LogicalDeviceAccountManager manager = PersistenceHelper.makeLogicalDeviceAccountManager();

    /**
     * Gives the account a specification named after its id, so a search by that specification
     * matches only this account. It fails the test at once if creation reported an error, and it
     * returns the first element of the manager's result rather than the object built here.
     */
    private LogicalDeviceAccount createAccount(String id) throws Exception {
        LogicalDeviceAccount account = manager.makeLogicalDeviceAccount();
        account.setId(id);
        account.setName(id);
        account.setSpecification(createSpecification(LogicalDeviceAccountSpecification.class, "spec-" + id));
        List<LogicalDeviceAccount> created = manager.createLogicalDeviceAccounts(List.of(account));
        assertNoErrors();
        return created.get(0);
    }

    /**
     * Searches with a single EQUALS criterion on id and returns the first hit, or null when
     * nothing matches; the delete test relies on that null to show an account is gone.
     */
    private LogicalDeviceAccount find(String id) throws Exception {
        LogicalDeviceAccountSearchCriteria criteria = manager.makeLogicalDeviceAccountSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(id);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(item);
        List<LogicalDeviceAccount> found = manager.findLogicalDeviceAccounts(criteria);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void createsLogicalDeviceAccountsByRange() throws Exception {
        // base carries the fields shared by every account in the range; only its specification is
        // set here.
        LogicalDeviceAccount base = manager.makeLogicalDeviceAccount();
        base.setSpecification(createSpecification(LogicalDeviceAccountSpecification.class, "lda-range-spec"));
        // Both ends of the range are included: "7001" to "7003" yields ids 7001, 7002 and 7003,
        // hence the count of three.
        List<LogicalDeviceAccount> created = manager.createLogicalDeviceAccountsByRange("7001", "7003", base, null);
        assertNoErrors();
        assertEquals(3, created.size());
        commitAndBegin();
        // The middle id is read back after the commit to show the whole range was filled, not only
        // its ends.
        assertEquals("7002", find("7002").getId());
    }

    @Test
    void findsLogicalDeviceAccountsInANumericIdRange() throws Exception {
        LogicalDeviceAccount base = manager.makeLogicalDeviceAccount();
        base.setSpecification(createSpecification(LogicalDeviceAccountSpecification.class, "lda-between-spec"));
        manager.createLogicalDeviceAccountsByRange("7501", "7503", base, null);
        assertNoErrors();
        commitAndBegin();
        LogicalDeviceAccountSearchCriteria criteria = manager.makeLogicalDeviceAccountSearchCriteria();
        CriteriaItem start = criteria.makeCriteriaItem();
        start.setValue("7501");
        criteria.setStartRange(start);
        CriteriaItem end = criteria.makeCriteriaItem();
        end.setValue("7502");
        criteria.setEndRange(end);
        // The start and end items carry no operator. With start 7501 and end 7502 the search
        // returns exactly those two ids, in that order, and leaves 7503 out, so both bounds are
        // inclusive.
        assertEquals(List.of("7501", "7502"), manager.findLogicalDeviceAccounts(criteria).stream().map(LogicalDeviceAccount::getId).toList());
    }

    @Test
    void findsLogicalDeviceAccountsBySpecification() throws Exception {
        LogicalDeviceAccount account = createAccount("lda-find");
        commitAndBegin();
        LogicalDeviceAccountSearchCriteria criteria = manager.makeLogicalDeviceAccountSearchCriteria();
        // Searching by the specification alone finds exactly one account, because createAccount
        // gave this account a specification of its own.
        criteria.setSpec(account.getSpecification());
        List<LogicalDeviceAccount> found = manager.findLogicalDeviceAccounts(criteria);
        assertEquals(1, found.size());
        assertEquals("lda-find", found.get(0).getId());
    }

    @Test
    void findsAllLogicalDeviceAccountsWithoutCriteria() throws Exception {
        createAccount("lda-all");
        commitAndBegin();
        // A null criteria object returns every account. anyMatch is used because the result is not
        // limited to this test's account.
        assertTrue(manager.findLogicalDeviceAccounts(null).stream().anyMatch(account -> "lda-all".equals(account.getId())));
    }

    @Test
    void updatesLogicalDeviceAccounts() throws Exception {
        createAccount("lda-update");
        commitAndBegin();
        // The account is fetched again after the commit so that the update works on the stored
        // row.
        LogicalDeviceAccount account = find("lda-update");
        account.setDescription("billing");
        manager.updateLogicalDeviceAccounts(List.of(account));
        assertNoErrors();
        commitAndBegin();
        assertEquals("billing", find("lda-update").getDescription());
        // The account's specification must also appear among all account specifications the
        // manager returns.
        assertTrue(manager.getAllLogicalDeviceAccountSpecifications().contains(account.getSpecification()));
    }

    @Test
    void deletesLogicalDeviceAccounts() throws Exception {
        createAccount("lda-delete-1");
        createAccount("lda-delete-2");
        commitAndBegin();
        // Only the first of the two accounts is passed, so the second must survive the delete.
        manager.deleteLogicalDeviceAccounts(List.of(find("lda-delete-1")));
        assertNoErrors();
        commitAndBegin();
        assertNull(find("lda-delete-1"));
        assertEquals("lda-delete-2", find("lda-delete-2").getId());
    }

    /** A logical device stored directly, in service, without createLogicalDevice. */
    private LogicalDevice storeDevice(String id) throws Exception {
        // The specification is new for each id, and the value returned by createEntity is what the
        // caller gets as the stored device.
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId(id);
        device.setName(id);
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "spec-" + id));
        device.setAdminState(InventoryState.INSTALLED);
        return PersistenceHelper.makePersistenceManager().createEntity(device);
    }

    @Test
    void linksAccountsToALogicalDeviceOnceAndUnlinksThem() throws Exception {
        createAccount("lda-link-1");
        createAccount("lda-link-2");
        storeDevice("lda-link-device");
        storeDevice("lda-link-other");
        commitAndBegin();
        // The device is looked up again by id after the commit, taking the first result of
        // findById.
        LogicalDevice device = PersistenceHelper.makeFinder().findById(LogicalDevice.class, "lda-link-device").iterator().next();
        // Both accounts are linked in one call; afterwards each reports the device through
        // getLogicalDevice.
        manager.associateToLogicalDevice(List.of(find("lda-link-1"), find("lda-link-2")), device);
        assertNoErrors();
        commitAndBegin();
        assertEquals("lda-link-device", find("lda-link-2").getLogicalDevice().getId());
        LogicalDevice other = PersistenceHelper.makeFinder().findById(LogicalDevice.class, "lda-link-other").iterator().next();
        // lda-link-1 already belongs to lda-link-device, so linking it to a second device records
        // an error instead of moving it.
        manager.associateToLogicalDevice(List.of(find("lda-link-1")), other);
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Clearing the feedback lets the assertNoErrors after the disassociate check only that
        // call.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Only lda-link-1 is unlinked; lda-link-2 keeps its device, as the last assertion shows.
        manager.disassociateFromLogicalDevice(List.of(find("lda-link-1")));
        assertNoErrors();
        commitAndBegin();
        assertNull(find("lda-link-1").getLogicalDevice());
        assertEquals("lda-link-device", find("lda-link-2").getLogicalDevice().getId());
    }

    @Test
    void validatesAPendingCreateUpdateAndDeleteOnCompletion() throws Exception {
        LogicalDeviceAccount account = createAccount("lda-complete");
        // The account was just created in the same transaction, and it passes all three completion
        // checks.
        manager.completeCreate(account);
        manager.completeUpdate(account);
        manager.completeDelete(account);
        assertNoErrors();
        // An account straight from makeLogicalDeviceAccount, with no id, name or specification
        // set, fails completeCreate.
        manager.completeCreate(manager.makeLogicalDeviceAccount());
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void activatesAndDeactivatesLogicalDeviceAccounts() throws Exception {
        LogicalDeviceAccount account = createAccount("lda-activate");
        // A newly created account starts INSTALLED without the test setting an admin state.
        assertEquals(InventoryState.INSTALLED, account.getAdminState());
        // Deactivation moves the account to UNAVAILABLE and activation brings it back to
        // INSTALLED; each change is checked after a commit.
        manager.deactivateLogicalDeviceAccounts(List.of(account));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.UNAVAILABLE, find("lda-activate").getAdminState());
        manager.activateLogicalDeviceAccounts(List.of(find("lda-activate")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, find("lda-activate").getAdminState());
    }
}
