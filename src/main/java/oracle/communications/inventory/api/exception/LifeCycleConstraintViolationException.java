package oracle.communications.inventory.api.exception;

/* (non-Javadoc)
 * @see java.lang.RuntimeException
 */
public class LifeCycleConstraintViolationException extends RuntimeException {
	
	/**
	 * The Constructor.
	 */
	public LifeCycleConstraintViolationException() {
		// Unchecked, so life-cycle violations can be thrown through methods that do not declare
		// them. The constructors mirror those of RuntimeException.
		super();
	}
	
	/**
	 * The Constructor.
	 *
	 * @param message the message
	 */
	public LifeCycleConstraintViolationException(String message) {
		super(message);
	}

	/**
	 * The Constructor.
	 *
	 * @param cause the cause
	 */
	public LifeCycleConstraintViolationException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * The Constructor.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public LifeCycleConstraintViolationException(String message, Throwable cause) {
		super(message, cause);
	}
}
