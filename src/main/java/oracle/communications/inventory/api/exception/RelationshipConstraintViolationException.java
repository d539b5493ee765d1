package oracle.communications.inventory.api.exception;

/**
 * The Class RelationshipConstraintViolationException.
 */
public class RelationshipConstraintViolationException extends ValidationException {

	/**
	 * Specialises ValidationException for relationship rule breaches, so handlers can tell them
	 * apart from other validation failures. All four constructors delegate unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new relationship constraint violation exception.
	 */
	public RelationshipConstraintViolationException() {
		super();
	}

	/**
	 * Instantiates a new relationship constraint violation exception.
	 *
	 * @param message the message
	 */
	public RelationshipConstraintViolationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new relationship constraint violation exception.
	 *
	 * @param cause the cause
	 */
	public RelationshipConstraintViolationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new relationship constraint violation exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public RelationshipConstraintViolationException(String message, Throwable cause) {
		super(message, cause);
	}

}
