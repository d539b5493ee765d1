package oracle.communications.inventory.api.exception;

/**
 * The Class InvalidSpecificationException.
 */
public class InvalidSpecificationException extends RuntimeException {

	/** The spec. */
	private Object spec;

	/**
	 * Instantiates a new invalid specification exception.
	 *
	 * @param spec the spec
	 */
	public InvalidSpecificationException(Object spec) {
		// No message is set here, so getMessage returns null. The offending specification is kept
		// on the exception.
		this.spec = spec;
	}

	/**
	 * Instantiates a new invalid specification exception.
	 *
	 * @param msg the msg
	 * @param spec the spec
	 */
	public InvalidSpecificationException(String msg, Object spec) {
		// The message goes to the parent. The specification is kept whatever its type.
		super(msg);
		this.spec = spec;
	}

}
