package oracle.communications.inventory.api.common;

import java.util.Collection;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.platform.persistence.Persistent;

import org.eclipse.persistence.queries.Cursor;

	public interface RowLockManager extends InventoryManager {
	  /**
	   * Explicitly released a lock on such an object. If an object does not
	   * have explicit locks then an exception is thrown.
	   * 
	   * @param Collection
	   *          of objects to be released
	   * @throws ValidationException
	   *           if objects are not locked previously.
	   */
	  public <E extends Persistent> void releaseLock(Collection<E> inventoryObjects) throws ValidationException;
	
	  /**
	   * Lock all inventory objects that are passed.
	   * 
	   * @param Collection
	   *          of objects to be locked
	   * @param LockPolicy
	   *          defines lock policy
	   * 
	   * @throws ValidationException
	   *           if objects cannot be locked.
	   */
	  public <E extends Persistent> Collection<E> lock(Collection<E> aInventoryObjects, LockPolicy aLockPolicy) throws ValidationException;
	 
	  /**
	   * Lock all inventory objects read from the cursor.
	   * 
	   * @param Cursor -
	   *          cursor over the objects to lock
	   * @param LockPolicy -
	   *          defines lock policy
	   * 
	   * @throws ValidationException -
	   *           if objects cannot be locked.
	   */
	
	  public <E extends Persistent> Collection<E> lock(Cursor aCursor, LockPolicy aLockPolicy) 
	     throws ValidationException;
}
