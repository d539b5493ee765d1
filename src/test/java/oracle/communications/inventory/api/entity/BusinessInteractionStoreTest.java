/*
 * Uses the persistence bean directly, with no managers. The bean's UserTransaction wraps the
 * writes, and a second begin on the same transaction object covers the read through an
 * InventoryFinderImpl. The reading transaction is rolled back, since nothing in it is meant to be
 * kept, and the finder is closed after it.
 */
package oracle.communications.inventory.api.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.framework.persistence.impl.InventoryFinderImpl;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.impl.PersistenceManagerBean;
import org.junit.jupiter.api.Test;

/**
 * The persistence unit starts on H2 with the entity model mapped, and a business interaction with
 * its specification is stored in one transaction and read back in the next.
 */
class BusinessInteractionStoreTest {

    @Test
    void businessInteractionIsStoredAndReadBack() throws Exception {
        PersistenceManagerBean pm = new PersistenceManagerBean();
        UserTransaction tx = pm.getTransaction();
        tx.begin();
        BusinessInteractionSpec spec = new BusinessInteractionSpec();
        spec.setName("Order");
        BusinessInteraction bi = new BusinessInteraction();
        bi.setName("Order 1");
        bi.setSpecification(spec);
        bi.setAdminState(BusinessInteractionState.CREATED);
        // The specification is persisted before the interaction that refers to it.
        pm.createEntity(spec);
        pm.createEntity(bi);
        tx.commit();

        tx.begin();
        Finder finder = new InventoryFinderImpl();
        // findByName returns a collection. Exactly one match is expected, so no other stored
        // interaction may be named Order 1.
        Collection<?> found = finder.findByName(BusinessInteraction.class, "Order 1");
        assertEquals(1, found.size());
        BusinessInteraction read = (BusinessInteraction) found.iterator().next();
        assertEquals("Order", read.getSpecification().getName());
        assertEquals(BusinessInteractionState.CREATED, read.getAdminState());
        // getEntityClass is expected to give the DAO name as a string, not the Java class name.
        assertEquals("BusinessInteractionDAO", read.getEntityClass());
        tx.rollback();
        finder.close();
    }
}
