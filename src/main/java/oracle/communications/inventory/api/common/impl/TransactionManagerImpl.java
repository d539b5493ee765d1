package oracle.communications.inventory.api.common.impl;

import javax.persistence.EntityManager;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentBaseImpl;

/**
 * Stateless apart from the logger, so one eagerly created instance serves every caller through
 * getInstance().
 */
public class TransactionManagerImpl extends PersistentBaseImpl implements
        TransactionManager {

    /**
     * Logger instance.
     */
    private static final Log log = LogFactory
            .getLog(TransactionManager.class);
    private static final String NOT_AN_OWNER = "no-owner";
    private static final String OWNER = "owner";

    private static TransactionManager _singleTon = null;

    static {
        _singleTon = new TransactionManagerImpl();
    }

    private TransactionManagerImpl() {
    }

    public static TransactionManager getInstance() {
        return _singleTon;
    }

    /**
     * Begins a user transaction if none is active and sets the specified timeout
     * on it.
     * 
     * @param timeOut Number of seconds before the transaction times out
     * @return an identifier if the current user owns the new transaction
     */
    @Override
    public String begin(int timeOut) {
        if (log.isDebugEnabled()) {
            log.debug("", "begin(" + timeOut + ")<-");
        }

        // Only the call that actually starts the transaction hands out OWNER. A nested begin()
        // gets "no-owner", so its later commit or rollback does not match the stored owner and is
        // skipped, leaving the outer caller to finish the transaction.
        String txToken = NOT_AN_OWNER;
        try {
            UserTransaction userTransaction = (PersistenceHelper.makePersistenceManager()).getTransaction();

            // An already active transaction is joined rather than restarted, and its timeout is
            // left unchanged.
            if (userTransaction.getStatus() == Status.STATUS_NO_TRANSACTION) {
                userTransaction.setTransactionTimeout(timeOut);
                userTransaction.begin();
                UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
                // Without a user environment there is nowhere to record ownership, so the caller
                // still gets "no-owner".
                if (env != null) {
                    txToken = OWNER;
                    env.setTransactionOwner(txToken);
                }
            }
        } catch (Throwable t) {
            // Failures are logged and rethrown, so the caller does not proceed without a
            // transaction.
            log.fatal("", t, "An error has occured beginning the user transaction.");
            throw new RuntimeException(t);
        }
        if (log.isDebugEnabled()) {
            log.debug("", "Transaction Token is ::" + txToken);
            log.debug("", "begin()->");

        }
        return txToken;
    }

    /**
     * Begins a user transaction, using the default timeout. This implementation uses begin(0). If a different timeout
     * is necessary, use begin(int timeOut).
     * 
     * @return an identifier which must be used to end the transaction.
     */
    @Override
    public String begin() {
        // Under JTA, a timeout of 0 means the transaction service's default.
        return begin(0);
    }

    /**
     * If the current thread owns the specified transaction, commit is executed. Otherwise, it is discarded as the owner of the
     * transaction must execute commit.
     * 
     * @param txToken Identifier of the user who started the transaction
     */
    @Override
    public void commit(String txToken) {
        if (log.isDebugEnabled()) {
            log.debug("", "commit(" + txToken + ")<-");
        }
        UserEnvironment env = null;
        try {
            env = UserEnvironmentFactory.getUserEnvironment();
            // With no user environment, ownership cannot be checked, so the transaction is
            // committed whatever token was passed, even null.
            if (env == null) {
                if (log.isDebugEnabled()) {
                    log.debug("", "env == null ");
                }
                javax.transaction.UserTransaction userTransaction = (PersistenceHelper.makePersistenceManager()).getTransaction();
                userTransaction.commit();
            } else {
                String owner = env.getTransactionOwner();
                if (log.isDebugEnabled()) {
                    log.debug("", "owner = " + owner);
                }

                // A null token never commits when an environment exists; the transaction stays
                // open for its owner.
                if (txToken == null) {
                    log.error("", "Transaction Owner for the committing transaction is null");
                    return;
                }
                // A token that does not match is ignored silently, because the owning caller will
                // commit later. A null stored owner lets any non-null token commit.
                if (owner == null || txToken.equals(owner)) {
                    javax.transaction.UserTransaction userTransaction = PersistenceHelper.makePersistenceManager().getTransaction();
                    userTransaction.commit();
                }
            }
        } catch (Throwable t) {
            // Commit failures are logged here and rethrown, so the caller does not proceed as if
            // the data were committed.
            if (t.getMessage() != null && t.getMessage().contains("InvalidBusinessInteractionException")) {
                log.error("", false, t, "An error has occured committing the user transaction.");
            } else if (t.getMessage() != null && t.getMessage().contains("ORA-00001") && t.getCause() != null
                    && t.getCause().getMessage() != null && t.getCause().getMessage().contains("ORA-00001")) {
                logUniqueContraintErrorMsg(t);
            } else if (FeedbackProviderImpl.hasErrors() && t.getMessage() != null
                    && t.getMessage().startsWith("Unexpected exception in beforeCompletion")) {
                // The error was already reported, so the stack trace is not logged again
                log.error("", false, t, "An error has occured committing the user transaction.");
            } else {
                log.error("", t, "An error has occured committing the user transaction.");
            }
            throw new RuntimeException(t);
        }
        if (log.isDebugEnabled()) {
            log.debug("", "commit()->");
        }
    }

    /**
     * The guard is repeated because flush() calls this as well. If a localized message exists for
     * the violated index, the index name is logged as a message key before the error.
     */
    protected void logUniqueContraintErrorMsg(Throwable t) {
        // Find the unique index name from the exception and
        // log it as a message key if a localized message exists for it.
        if (t.getMessage() != null && t.getMessage().contains("ORA-00001") && t.getCause() != null) {
            String message = t.getCause().getMessage();
            if (message != null && message.contains("ORA-00001")) {
                int startIndex = message.indexOf("unique constraint (");
                int endIndex = message.indexOf(") violated");
                String uniqueIndexName = null;
                if (startIndex != -1 && endIndex != -1) {
                    // 19 is the length of "unique constraint (". For example, "ORA-00001: unique
                    // constraint (INV.IDX_A) violated" yields "INV.IDX_A", and the schema prefix
                    // is then dropped to leave "IDX_A".
                    uniqueIndexName = message.substring(startIndex + 19, endIndex);
                    int dotIndex = uniqueIndexName.indexOf(".");
                    if (dotIndex != -1) {
                        uniqueIndexName = uniqueIndexName.substring(dotIndex + 1);
                    }
                }
                if (uniqueIndexName == null) {
                    log.error("", t, "An error has occured committing the user transaction.");
                } else {
                    String localizedText = MessageResource.getMessage(uniqueIndexName, new Object[0]);
                    if (Utils.isEmpty(localizedText)) {
                        log.error("", t, "An error has occured committing the user transaction.");
                    } else {
                        log.error(uniqueIndexName);
                        log.error("", false, t, "An error has occured committing the user transaction.");
                    }
                }
            }
        }
    }

    /**
     * Ends the specified transaction: it is rolled back if the user environment has errors, and committed otherwise.
     * 
     * @param txToken Identifier of the user who started the transaction
     */
    @Override
    public void end(String txToken) {
        if (log.isDebugEnabled()) {
            log.debug("", "end(" + txToken + ")<-");
        }

        // With a null token, neither rollback nor commit runs, so the transaction is left open.
        if (txToken == null) {
            log.error("", "Transaction Owner is not specified");
            return;
        }

        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        // Errors recorded in the user environment decide the outcome. Without an environment,
        // end() always commits.
        if (env != null && env.hasErrors()) {
            rollback(txToken);
        } else {
            commit(txToken);
        }
        if (log.isDebugEnabled()) {
            log.debug("", "end()->");
        }
    }

    /**
     * If the current thread owns the specified transaction, rollback is executed. Otherwise, it is discarded as the owner of the
     * transaction must execute rollback.
     * 
     * @param txToken Identifier of the user who started the transaction
     */
    @Override
    public void rollback(String txToken) {
        if (log.isDebugEnabled()) {
            log.debug("", "rollback(" + txToken + ")<-");
        }

        // Unlike commit(), a null token is rejected even when no user environment exists.
        if (txToken == null) {
            log.error("", "Transaction Owner is not specified");
            return;
        }

        try {
            UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
            if (env == null) {
                javax.transaction.UserTransaction userTransaction = (PersistenceHelper.makePersistenceManager()).getTransaction();
                userTransaction.rollback();
            } else {
                String owner = env.getTransactionOwner();
                if (owner == null || txToken.equals(owner)) {
                    javax.transaction.UserTransaction userTransaction = PersistenceHelper.makePersistenceManager().getTransaction();
                    userTransaction.rollback();
                }
            }
        } catch (Throwable t) {
            log.error("", t, "An error has occured rolling back the user transaction.");
        }
    }

    /**
     * Flush in memory objects to the persistence manager, so they can be retrieved by a query even though they are not committed.
     * Optionally flushing can clear the object cach maintained by the persistence manager.
     * 
     * @param clear Flag indicating if the object cache is to be cleared.
     */
    @Override
    public void flush(boolean clear) {
        EntityManager pm = getPersistenceManager();
        // With no persistence manager, this is a no-op and clear is ignored.
        if (pm != null) {
            try {
                pm.flush();
            } catch (Throwable t) {
                if (t.getMessage() != null && t.getMessage().contains("ORA-00001") && t.getCause() != null) {
                    logUniqueContraintErrorMsg(t);
                }
                if (FeedbackProviderImpl.hasErrors()) {
                    log.error("", false, t, "An error has occured flushing the user transaction.");
                } else {
                    log.error("", t, "An error has occured flushing the user transaction.");
                }
                // As in commit(), a flush failure propagates, so callers stop before querying
                // unflushed state.
                throw new RuntimeException(t);
            }

            // Clearing comes only after a successful flush, so pending changes are written before
            // the cache is emptied.
            if (clear) {
                pm.clear();
            }
        }
    }

    /**
     * Flush in memory objects to the persistence manager, so they can be retrieved by a query even though they are not committed.
     * The object cache maintained by the persistence manager is not cleared.
     */
    @Override
    public void flush() {
        flush(false);
    }
}
