/*
 * Tests TransactionManager's begin, commit, rollback and flush against the transaction the test
 * keeps open. A transaction is identified by an owner string, which begin returns or the user
 * environment reports, and commit and rollback take that owner. Tests that end the transaction
 * call tm.begin() again before querying, so the checks that follow run in an open transaction.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the transaction manager, each run as a caller runs it.
 */
class TransactionManagerJobsTest extends JobTestSupport {

    private final TransactionManager tm = PersistenceHelper.makeTransactionManager();

    /**
     * Creates one custom object whose id and name match and checks that no errors were reported.
     * Nothing is committed or flushed here.
     */
    private static CustomObject createCustomObject(CustomObjectSpecification spec, String id) throws Exception {
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId(id);
        object.setName(id);
        object.setSpecification(spec);
        CustomObjectManager manager = PersistenceHelper.makeCustomObjectManager();
        manager.createCustomObjects(Collections.singletonList(object));
        assertNoErrors();
        return object;
    }

    /**
     * Uses a separate Finder and closes it in finally, so it is closed even when the lookup
     * throws.
     */
    private static Collection<CustomObject> find(String name) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            return finder.findByName(CustomObject.class, name);
        } finally {
            finder.close();
        }
    }

    @Test
    void commitsTheOwnTransactionAndRollsBackAnother() throws Exception {
        // begin is called while a transaction is already open. Committing with the owner it
        // returns is expected to keep TX kept.
        String nested = tm.begin();
        createSpecification(CustomObjectSpecification.class, "TX kept");
        tm.commit(nested);
        commitAndBegin();
        createSpecification(CustomObjectSpecification.class, "TX dropped");
        // Rolling back with the environment's owner is expected to drop TX dropped. The following
        // begin opens a transaction for the finds.
        tm.rollback(UserEnvironmentFactory.getUserEnvironment().getTransactionOwner());
        tm.begin();
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        assertNotNull(specManager.findSpecification(CustomObjectSpecification.class, "TX kept"));
        assertNull(specManager.findSpecification(CustomObjectSpecification.class, "TX dropped"));
    }

    @Test
    void reportsACommitThatFails() throws Exception {
        createSpecification(CustomObjectSpecification.class, "TX failed");
        // Marking the transaction rollback-only makes the commit below fail with a
        // RuntimeException, and the specification is expected not to be stored.
        PersistenceHelper.makePersistenceManager().getTransaction().setRollbackOnly();
        String owner = UserEnvironmentFactory.getUserEnvironment().getTransactionOwner();
        assertThrows(RuntimeException.class, () -> tm.commit(owner));
        tm.begin();
        assertNull(PersistenceHelper.makeSpecManager().findSpecification(CustomObjectSpecification.class, "TX failed"));
    }

    @Test
    void flushesPendingInsertsToTheDatabase() throws Exception {
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "TX flush spec");
        CustomObject object = createCustomObject(spec, "TX flushed");
        // flush(true) writes the pending insert, so the separate Finder finds exactly one row.
        tm.flush(true);
        Collection<CustomObject> found = find("TX flushed");
        assertEquals(1, found.size());
        // A different instance shows that the object was read back from the database, not handed
        // back from the creating context.
        assertNotSame(object, found.iterator().next());
    }
}
