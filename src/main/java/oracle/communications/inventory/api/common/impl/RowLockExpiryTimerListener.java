/*
 * Deletes expired row locks each time its timer fires. It opens a user environment and one
 * transaction, then issues one delete per entity class registered for row locking. Each delete
 * removes the rows in that class's lock table whose endDate has passed. It commits once after all
 * the tables are done. Any failure is logged and the transaction rolled back. The finally block
 * ends the user environment and closes the finder whether or not the work succeeded.
 */
package oracle.communications.inventory.api.common.impl;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.timer.InventoryTimer;
import oracle.communications.inventory.api.framework.timer.TimerListener;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Timer listener that removes expired row locks.
 */

public class RowLockExpiryTimerListener  implements TimerListener{
	
	private static final Log log = LogFactory.getLog(RowLockExpiryTimerListener.class);
	
	@Override
	public void timerExpired(final InventoryTimer timer) {
       // The timer argument is not used; every expiry triggers the same full sweep.
       expireRowLocks();	
	}
	
	private void expireRowLocks () {
		PersistenceManager persistenceManagerInstance = null;
        UserTransaction userTransactionInstance = null;
        UserEnvironment userEnvironment = null;
        Finder finder = null;
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        try {
        	userEnvironment = Utils.startUserEnvironment();
        	persistenceManagerInstance = PersistenceHelper.makePersistenceManager();
        	userTransactionInstance = persistenceManagerInstance.getTransaction();
        	userTransactionInstance.begin();
        	finder = PersistenceHelper.makeFinder();
        	// The row-lock map goes from an entity class's simple name to its lock table name, and
        	// each entry yields exactly one delete statement.
        	for (String entityClass : typeRegistry.getRowLockEnabledMap().keySet()) {
        		String tableName = typeRegistry.getRowLockEnabledMap().get(entityClass);
        		// sysdate is evaluated by the database, so expiry is judged against the database
        		// clock, not the JVM's. A row whose endDate equals that moment counts as expired.
        		StringBuilder filterStr = new StringBuilder("delete from " + tableName + " o where o.endDate <= sysdate");
        		 finder.executeUpdateNativeSQL(filterStr.toString());
        		 // The finder is reset between statements so the same instance can run the next
        		 // table's delete.
        		 finder.reset();
        	}
        	userTransactionInstance.commit();
        	
        } catch (Throwable t) {
            log.error("", t);
            try {
                // The transaction is still null if the failure happened before getTransaction
                // returned.
                if (null != userTransactionInstance) {
                    userTransactionInstance.rollback();
                }
            } catch (Exception e) {
                log.error("", e);
            }
        } finally {
            try {
            	Utils.endUserEnvironment(userEnvironment);
            } catch (Exception e) {
                log.error("", e);
            }
            if (null != finder)
            	finder.close();
        }
	}

}
