package oracle.communications.inventory.api.work;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Rollback activity listener that will isolate that rollback computation under a separate transaction context and after
 * completion of all rollbacks, end the transaction.
 */
public class GroomRehomeActivityRollbackListener implements ActivityRollbackListener {

	private TransactionManager txnMgr = null;

	private String startTxnString = null;

	public GroomRehomeActivityRollbackListener() {
		// Each listener makes its own transaction manager.
		this.txnMgr = PersistenceHelper.makeTransactionManager();
	}

	@Override
	public void beginTransactionContext() throws ValidationException {
		startTxnString = txnMgr.begin();
	}

	@Override
	public void endTransactionContext() throws ValidationException {
		// End only a context that was begun, and clear the token so a repeated end call does
		// nothing.
		if (startTxnString != null)
			txnMgr.end(startTxnString);
		startTxnString = null;
	}
}
