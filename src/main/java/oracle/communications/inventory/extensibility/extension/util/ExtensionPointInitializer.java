/*
 * Preloads all extension point rule sets in one transaction inside a user environment. For each
 * one it touches its extension point, that point's enabled extension points and its rule set
 * entity, so they get loaded. A failure is logged and the transaction rolled back. The user
 * environment is ended in every case, and the persistence manager is closed whenever it was
 * created. Nothing is returned.
 */
package oracle.communications.inventory.extensibility.extension.util;

import java.util.Collection;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;

public class ExtensionPointInitializer {

    private final static Log log = LogFactory.getLog(ExtensionPointInitializer.class);

    public static void initializeExtensionPoints() {
        if(log.isDebugEnabled()) {
            log.debug("", new Object[] {"ExtensionPointInitializer."});
        }
        PersistenceManager pm = null;
        UserTransaction ut = null;
        UserEnvironment userEnv = null;
        try {
            userEnv = Utils.startUserEnvironment();
            pm = PersistenceHelper.makePersistenceManager();
            ut = pm.getTransaction();
            ut.begin();
            // A failed query is logged inside the helper and comes back as null rather than as an
            // exception, so it does not by itself cause a rollback.
            Collection<ExtensionPointRuleSet> results = getAllExtesnionPointRulesets();
            if (!Utils.isEmpty(results)) {
                if (log.isDebugEnabled()) {
                    log.debug("", new Object[] {"Initializing Extension Point Rulesets"});
                }
                for (ExtensionPointRuleSet eprs : results) {
                    if (log.isDebugEnabled()) {
                        log.debug("", new Object[] {"Loading -" + eprs.getEntityId()});
                    }
                    // touch the related entities so they get loaded
                    ExtensionPoint ep = eprs.getExtensionPoint();
                    if (ep != null) {
                        // The return values are discarded; the calls exist only to make the
                        // related data load while the transaction is open.
                        ep.getEnabledExtensionPoints();
                    }
                    eprs.getRuleSetEntity();
                }
            }
            ut.commit();
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
            // A rollback failure is logged separately, so the original error is still reported and
            // cleanup still runs.
            try {
                if (null != ut) {
                    ut.rollback();
                }
            } catch (Throwable tt) {
                log.error("", tt, new Object[0]);
            }
        } finally {
            try {
                // Runs even after a failure. An error while ending the environment is logged, and
                // it does not stop the persistence manager from closing.
                Utils.endUserEnvironment(userEnv);
            } catch (Exception e){
                log.error("", false, e, new Object[0]);
            }
            if (pm != null)  {
                pm.close();
            }
        }
    }


    /**
     * Returns every ExtensionPointRuleSet with no filter, or null if the query fails; the finder
     * is closed whenever one was created.
     */
    protected static Collection<ExtensionPointRuleSet> getAllExtesnionPointRulesets() {
        Finder finder = null;
        Collection<ExtensionPointRuleSet> results = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(ExtensionPointRuleSet.class);
            results = finder.findMatches();
            if(log.isDebugEnabled()) {
                if (results != null) {
                    log.debug("", new Object[] {"EPRS count: " + results.size()});
                } else {
                    log.debug("", new Object[] {"results is null"});
                }
            }
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return results;
    }

}
