package oracle.communications.inventory.api.exception;

/**
 * The Class AttributeRequiredException.
 */
public class AttributeRequiredException extends ValidationException {

	/**
	 * Specialises ValidationException for a missing required attribute, so callers can catch that
	 * case on its own. Every constructor passes its arguments to the parent unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new attribute required exception.
	 */
	public AttributeRequiredException() {
		super();
	}

	/**
	 * Instantiates a new attribute required exception.
	 *
	 * @param message the message
	 */
	public AttributeRequiredException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new attribute required exception.
	 *
	 * @param cause the cause
	 */
	public AttributeRequiredException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new attribute required exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public AttributeRequiredException(String message, Throwable cause) {
		super(message, cause);
	}

}
