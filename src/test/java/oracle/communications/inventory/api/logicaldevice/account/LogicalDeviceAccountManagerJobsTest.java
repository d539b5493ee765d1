package oracle.communications.inventory.api.logicaldevice.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the logical device account manager, run as a caller runs them. */
class LogicalDeviceAccountManagerJobsTest extends JobTestSupport {

    private final LogicalDeviceAccountManager manager = PersistenceHelper.makeLogicalDeviceAccountManager();

    private LogicalDeviceAccount createAccount(String id) throws Exception {
        LogicalDeviceAccount account = manager.makeLogicalDeviceAccount();
        account.setId(id);
        account.setName(id);
        account.setSpecification(createSpecification(LogicalDeviceAccountSpecification.class, "spec-" + id));
        List<LogicalDeviceAccount> created = manager.createLogicalDeviceAccounts(List.of(account));
        assertNoErrors();
        return created.get(0);
    }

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
        LogicalDeviceAccount base = manager.makeLogicalDeviceAccount();
        base.setSpecification(createSpecification(LogicalDeviceAccountSpecification.class, "lda-range-spec"));
        List<LogicalDeviceAccount> created = manager.createLogicalDeviceAccountsByRange("7001", "7003", base, null);
        assertNoErrors();
        assertEquals(3, created.size());
        commitAndBegin();
        assertEquals("7002", find("7002").getId());
    }

    @Test
    void findsLogicalDeviceAccountsBySpecification() throws Exception {
        LogicalDeviceAccount account = createAccount("lda-find");
        commitAndBegin();
        LogicalDeviceAccountSearchCriteria criteria = manager.makeLogicalDeviceAccountSearchCriteria();
        criteria.setSpec(account.getSpecification());
        List<LogicalDeviceAccount> found = manager.findLogicalDeviceAccounts(criteria);
        assertEquals(1, found.size());
        assertEquals("lda-find", found.get(0).getId());
    }

    @Test
    void activatesAndDeactivatesLogicalDeviceAccounts() throws Exception {
        LogicalDeviceAccount account = createAccount("lda-activate");
        assertEquals(InventoryState.INSTALLED, account.getAdminState());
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
