/*
 * Runs one write-then-read round trip through the managers. A single transaction manager spans two
 * transactions with the same tx variable: the first creates the specification and both custom
 * objects, and the second searches custom objects. The user environment is started before anything
 * else and ended after the last commit. The final count then runs on the list the second
 * transaction returned.
 */
package oracle.communications.inventory.api.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The README's example: in a user environment and a transaction, create a specification and two
 * custom objects of it through the managers, then find them back in the next transaction and
 * print them.
 */
class InventoryExampleTest {

    @Test
    void createsASpecificationAndCustomObjectsAndFindsThemBack() throws Exception {
        // Started before the transaction manager and the managers are made, and ended only after
        // the second commit.
        UserEnvironment env = Utils.startUserEnvironment();
        TransactionManager tm = PersistenceHelper.makeTransactionManager();
        // begin hands back a handle string that commit takes back. The same variable is reassigned
        // for the second transaction.
        String tx = tm.begin();
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        CustomObjectSpecification spec = specManager.makeSpecification(CustomObjectSpecification.class);
        spec.setName("Router");
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        // The specification is created before the objects that point at it, within the same open
        // transaction.
        specManager.createSpecification(spec);
        CustomObjectManager manager = PersistenceHelper.makeCustomObjectManager();
        CustomObject first = PersistenceHelper.makeEntity(CustomObject.class);
        first.setId("R-1");
        first.setName("Router 1");
        first.setSpecification(spec);
        CustomObject second = PersistenceHelper.makeEntity(CustomObject.class);
        second.setId("R-2");
        second.setName("Router 2");
        second.setSpecification(spec);
        // Both objects are created in one call, each with the specification created a few lines
        // earlier.
        manager.createCustomObjects(Arrays.asList(first, second));
        // Create errors are read from the feedback provider rather than caught. The supplier
        // builds the error text only when the assertion fails.
        assertFalse(FeedbackProviderImpl.hasErrors(), () -> FeedbackProviderImpl.getFeedbackProvider().getErrors().toString());
        tm.commit(tx);

        tx = tm.begin();
        // The search criteria is left empty, so the result may hold custom objects beyond R-1 and
        // R-2. That is why the last assertion filters by specification name.
        List<CustomObject> found = manager.findCustomObjects(manager.makeCustomObjectSearchCriteria());
        for (CustomObject customObject : found) {
            System.out.println(customObject.getName() + " (" + customObject.getSpecification().getName() + ")");
        }
        tm.commit(tx);
        Utils.endUserEnvironment(env);
        // Only objects whose specification is named Router are counted. With R-1 and R-2 stored
        // above, the expected count is 2.
        assertEquals(2, found.stream().filter(c -> "Router".equals(c.getSpecification().getName())).count());
    }
}
