/*
 * Handles an inventory timer expiring by starting a user environment, creating a persistence
 * manager, beginning its transaction, running the no-argument timerExpired() extension point
 * through the global rule extension's around advice, and committing. Any exception is logged and
 * rolls back the transaction if one was obtained. The finally block then ends the user environment
 * and closes the manager. The timer argument itself is not passed on to the extension point.
 */
package oracle.communications.inventory.api.common;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.timer.InventoryTimer;
import oracle.communications.inventory.api.framework.timer.TimerListener;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class TimeoutEventListener implements TimerListener {

    protected static Log log = LogFactory.getLog(TimeoutEventListener.class);

    /**
     * Read once when the listener is created, so a later change of log level does not take effect
     * for this instance.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /** The extension point timerExpired(), around which the global rule extension runs. */
    private static final JoinPoint.StaticPart timerExpiredStaticPart;

    static {
        // Built once at class load; every expiry reuses the same static part when it creates its
        // join point.
        Factory factory = new Factory("TimeoutEventListener.java", TimeoutEventListener.class);
        timerExpiredStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig(
                "1-timerExpired-oracle.communications.inventory.api.common.TimeoutEventListener----void-"), 85);
    }

    @Override
    public void timerExpired(final InventoryTimer timer) {        
        if (debugEnabled) {
            log.debug("", "Timer expired.");
        }
        // Kept null until acquired, so the catch and finally blocks act only on resources that
        // were actually obtained.
        UserTransaction tx = null;
        UserEnvironment ue = null;
        PersistenceManager pm = null;

        try {
            // Begin a user session. This will set up things so that
            // when code calls PersistenceHelper#makePersistenceManager,
            // the correct PersistenceManager configuration will be
            // established.
            ue = Utils.startUserEnvironment();
            pm = PersistenceHelper.makePersistenceManager();

            // Start a transaction
            tx = pm.getTransaction();
            tx.begin();

            // Perform our work: the extension point, with the rule sets registered for it
            GlobalRuleExtensionImpl.aspectOf().ajc$around$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$1$ddd1a06e(
                    new AroundClosure() {
                        @Override
                        public Object run(Object[] args) {
                            // Resolves to the enclosing listener's no-argument timerExpired(),
                            // since the closure declares no such method; the advice receives this
                            // closure and runs the extension point through it.
                            timerExpired();
                            return null;
                        }
                    }, Factory.makeJP(timerExpiredStaticPart, this, this), timerExpiredStaticPart);

            // Complete our unit of work
            tx.commit();
        } catch (final Exception e) {
            log.error("", false, e);
            // Dont care about errors in rollback
            if (tx != null) {
                try {
                    // A rollback failure is swallowed so it cannot replace the original exception
                    // already logged above.
                    tx.rollback();
                } catch (final Exception e2) {
                    // Purposefully left no-op.
                }
            }
        } finally {
            // Cleanup our resources
            try {
                // Failures here are only logged, so the persistence manager below is still closed.
                Utils.endUserEnvironment(ue);
            } catch (final Exception e) {
                log.error("", false, e);
            }
            // pm stays null when starting the user environment or creating the manager threw.
            if (pm != null) {
                pm.close();
            }
        }
    }

    @ExtensionPoint(
            description = "After TimeOutEventListener.timerExpired method gets called this extension point will be made available",
            signature = "public void timerExpired(final InventoryTimer timer)")
    public void timerExpired() {
        // The body only logs; any work done at expiry comes from the rules the global rule
        // extension applies around this call.
        if (debugEnabled) {
            log.debug("", "timerExpired extension point has been invoked");
        }
    }
}
