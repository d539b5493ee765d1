package oracle.communications.inventory.api.exception;

/**
 * The Class ValidationException.
 */
public class ValidationException extends RuntimeException {

	/**
	 * The exception of the API: a request failed validation or could not be carried out. The more
	 * specific failures of this package extend it. It is unchecked: the woven bodies and the
	 * callers that catch it around calls declaring no exception need it so. The constructors
	 * mirror those of Exception.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new validation exception.
	 */
	public ValidationException() {
		super();
	}

	/**
	 * Instantiates a new validation exception.
	 *
	 * @param message the message
	 */
	public ValidationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new validation exception.
	 *
	 * @param cause the cause
	 */
	public ValidationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new validation exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
