package oracle.communications.inventory.api.exception;

/**
 * The Class ResourceAllocationException.
 */
public class ResourceAllocationException extends ValidationException {

	/**
	 * Specialises ValidationException for allocation failures. All four constructors forward
	 * message and cause to the parent as given.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new resource allocation exception.
	 */
	public ResourceAllocationException() {
		super();
	}

	/**
	 * Instantiates a new resource allocation exception.
	 *
	 * @param message the message
	 */
	public ResourceAllocationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new resource allocation exception.
	 *
	 * @param cause the cause
	 */
	public ResourceAllocationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new resource allocation exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public ResourceAllocationException(String message, Throwable cause) {
		super(message, cause);
	}

}
