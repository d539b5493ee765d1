package oracle.communications.inventory.api.framework.security.impl;

import java.util.Collection;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.SecurityRepository;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Repository for accessing {@link BusinessInteraction}s related entities.  
 */
public class SecurityRepositoryImpl implements SecurityRepository
{
    private static Log log = LogFactory.getLog(SecurityRepositoryImpl.class);
    
    /**
     * Returns null for a null id or when no entity matches; anything thrown during the lookup is
     * rethrown after any rollback below, so callers can tell a failure from a miss.
     */
    public Persistent loadBusinessInteraction(String businessIteractionId)
    {
        if (businessIteractionId == null)
        {
            return null;
        }
        
        // Create our finder
        Finder finder = PersistenceHelper.makeFinder();
        UserTransaction ut = null;
        boolean newTxn = false;

        BusinessInteraction bi = null;
        try
        {
            ut = PersistenceHelper.makePersistenceManager().getTransaction();
            // Only manage the transaction here if none is active yet
            newTxn = (ut.getStatus() == Status.STATUS_NO_TRANSACTION);
            // Begins and commits only when no transaction was active, so a caller's transaction is
            // joined and left open.
            if (newTxn) 
            {
                ut.begin();
            }
            
            Collection bis = finder.findById(BusinessInteraction.class, businessIteractionId);
            if (bis.size() > 0)
            {
                // Only the first match is used.
                bi = (BusinessInteraction) bis.iterator().next();
            }
            if (newTxn) 
            {
                ut.commit();
            }
        }
        catch (Throwable t)
        {
            try 
            {
                // Rolls back only a transaction this method began; a caller's transaction is left
                // for the caller.
                if (ut != null && newTxn) 
                {
                    ut.rollback();
                }
            }
            catch (Exception e) {}
            throw new RuntimeException(t);
        }
        finally
        {
            // Runs on every path, including after a caught failure.
            finder.close();
        }
        return bi;
    }
}
