package oracle.communications.inventory.api.work;

import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Interface definition for transaction management.
 *
 */
public interface ActivityRollbackListener {

	/**
	 * Begin a transaction context. The underlying runtime environment is
	 * responsible for propagating rollback listener down to the current calling
	 * context.
	 * 
	 * @throws ValidationException
	 */
	public void beginTransactionContext() throws ValidationException;

	/**
	 * Clean up the transaction context.
	 * 
	 */
	public void endTransactionContext() throws ValidationException;

}
