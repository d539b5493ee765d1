package oracle.communications.inventory.api.topology.mapper.impl;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Base class for Topology Processing in support of Concurrent Jobs and general processing logic
 * that will be implemented by many of the classes.
 * 
 *
 */
public abstract class BaseMapperManager extends BaseInvManager {
	
	/**
	 * Log object used for logging
	 */
	protected static Log log = LogFactory.getLog(BaseMapperManager.class);
	private static final String LOOKUP_USER_TRANSACTION = "java:comp/UserTransaction";
	/**
	 * Read once when the object is built, so a log level changed later does not turn these debug
	 * messages on or off for this instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	private UserTransaction userTransaction;
	
	/**
	 * Initiates a transaction with the default timeout.
	 * 
	 * @return
	 */
	protected String beginTransaction() throws ValidationException {
		// Each call obtains its own TransactionManager; the returned token is what ties a begin to
		// its later commit, rollback or end, so callers must keep it and pass it back.
		TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
		// Begin the Transaction
		return(txnMgr.begin());
	}
	/**
	 * Initiates a transaction with the timeout value. This timeout value should be specified in seconds.
	 * 
	 * @param transactionTimeout
	 * @return
	 */
	protected String beginTransaction(int transactionTimeout) throws ValidationException {

		// Unlike the default-timeout overload, this one logs the begin at debug level.
		if (debugEnabled) {
			log.debug("", new Object[] { "Beginning transaction" });
		}
		TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
		return(txnMgr.begin(transactionTimeout));
	}

	/**
	 * Commits the specified transaction
	 * 
	 * @param txToken
	 */
	protected void commitTransaction(String txToken) throws ValidationException {
		if (debugEnabled) {
			log.debug("", new Object[] { "entered Commiting transaction" });
		}
		TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
		txnMgr.commit(txToken);

		if (debugEnabled) {
			log.debug("", new Object[] { "exiting Commiting transaction" });
		}
	}

	/**
	 * Rolls back the specified transaction.
	 * 
	 * @param txToken 
	 */
	protected void rollbackTransaction(String txToken) throws ValidationException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Rolling back transaction" });
		}
		TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
		txnMgr.rollback(txToken);
	}
	
	/**
	 * Method that performs a commit or rollback depending on the status of the Transaction associated with the txnToken.
	 * 
	 * @param txnToken
	 */
	protected void commitOrRollbackTransaction(String txnToken) {
		TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
		// Declares no checked exception, unlike commitTransaction and rollbackTransaction, so it
		// can be called from a finally block with the token from beginTransaction.
		txnMgr.end(txnToken);
	}
	
	private String getThreadCurrentMethod() {
		for (StackTraceElement trace : Thread.currentThread().getStackTrace()) {
			String traceClass = trace.getClassName();
			String traceMethod = trace.getMethodName();
			String thisClass = TopologyMapperImpl.class.getName();
			if (traceClass.indexOf("java.lang.Thread") != -1 || traceClass.indexOf(thisClass) != -1) {
				continue;
			}
			return traceClass + "." + traceMethod;
		}
		return "";
	}
}
