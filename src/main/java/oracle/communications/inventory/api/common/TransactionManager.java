package oracle.communications.inventory.api.common;

/**
 * TransactionManager allows a transaction to span multiple different APIs by
 * providing direct control over the unit of work.
 * <p>
 * Use <code>begin()</code> to start the
 * transaction and <code>commit()</code> or <code>rollback()</code> to end
 * the transaction. The
 * <code>commit()</code> or <code>rollback()</code> methods should always be
 * called from within the same invocation method to avoid holding open database
 * locks or leaving transactions partially executed.  In order to avoid expensive 
 * database locks issues, you should also avoid performing  any remote calls to 
 * web services or other systems while a transaction is open.
 * <p>
 * The following are examples of valid and invalid code samples:
 *
 * <pre>
 * <i>// Good example</i>
 * try {
 *   transactionManager.begin()
 *   // multiple calls may be done here
 *   // to persistent resources under this transaction
 * } finally {
 *   transactionManager.rollback()
 * }
 * </pre>
 *
 * <pre>
 * <i>// Bad example</i>
 * try {
 *   transactionManager.begin()
 *   // multiple calls may be done here
 *   // to persistent resources under this transaction
 * } finally {
 *   if (! successful) {
 *     transactionManager.rollback();
 *   }
 * }
 * </pre>
 *
 * <pre>
 * <i>// Bad example continued</i>
 * ...
 * try {
 *   transactionManager.begin()
 *   // multiple calls may be done here
 *   // to persisent resources under this transaction
 * } finally {
 *   if (successful) {
 *     transactionManager.commit()
 *   } else {
 *     transactionManager.rollback();
 *   }
 * }
 * </pre>
 *
 * <p>
 * <i>This example is unsatisfactory because it may run a remote procedure
 * call during a transaction and it relies on the transaction being committed
 * at the end of the try block.</i> <br>
 * 
 * <br>
 *
 * The transaction manager can be used to control the behavior for inserts,
 * updates and deletes. The <code>flush()</code> method is used to ensure that
 * all inserts, updates, and deletes are sent to the databases.
 */
public interface TransactionManager {
    
    /**
     * Performs an XA transaction 'begin' by setting the transaction timeout.
     * <p>
     * If valid, the value of the timeout parameter overrides the
     * server-configured, default time-out value for completing the global
     * transaction. The value of parameter will only be used by the global
     * transaction started by the thread that calls this method.
     * <p>
     * If the timeout parameter is 0, the transaction inherits the server
     * configured timeout value. If it has a negative value an exception will be
     * thrown.
     *
     * @param timeout the timeout value, in seconds, to be set.
     * @return an opaque string representation of the unit of work.
     * @throws OptimisticLockException (Inventory) Thrown when a transaction cannot complete due to an optimistic lock failure.
     * @throws LockTimeoutException (Inventory) Thrown when some failure occurs attempting to acquire a lock.
     * @throws DatabaseException (Inventory) Thrown when some failure occurs interacting with the database.
     */
    public String begin(final int timeout);

    /**
     * Starts a transaction.
     *
     * @return an opaque string representation of the unit of work.
     * 
     * @throws OptimisticLockException (Inventory) Thrown when a transaction cannot complete due to an optimistic lock failure.
     * @throws LockTimeoutException (Inventory) Thrown when some failure occurs attempting to acquire a lock.
     * @throws DatabaseException  (Inventory) Thrown when some failure occurs interacting with the database.
     */
    public String begin();

    /**
     * Commit tells the Oracle Communications Inventory API that the current transaction is
     * complete.
     *
     * @param uow an opaque string representation of the unit of work.
     * @throws DatabaseException (Inventory) Thrown when some failure occurs interacting with the database.
     */
    public void commit(final String uow);

    /**
     * Rollback tells the Oracle Communications Inventory API that the current transaction is
     * being aborted and asks the server to reverse any updates performed
     * during the transaction.
     *
     * @param uow an opaque string representation of the unit of work.
     * @throws DatabaseException (Inventory) Thrown when some failure occurs interacting with the database.
     */
    public void rollback(final String uow);

    /**
     * Ends the transaction.
     *
     * @param uow an opaque string representation of the unit of work.
     * @throws DatabaseException (Inventory) Thrown when some failure occurs interacting with the database.
     */
    public void end(final String uow);

    /**
     * Flush sends all inserts, updates, and deletes to the database. If
     * clear is true, the persistence context is cleared after a successful
     * flush.
     *
     * @param clear whether to clear the persistence context after the flush.
     */
    public void flush(final boolean clear);

    /**
     * Flush sends all inserts, updates, and deletes to the database.
     */
    public void flush();
}
