package oracle.communications.inventory.api.exception;

/**
 * The Class RuleExecutionException.
 */
public class RuleExecutionException extends RuntimeException {

	/**
	 * Instantiates a new rule execution exception.
	 */
	public RuleExecutionException() {
		// Unchecked. Only the no-argument and message constructors exist, so a cause has to be
		// attached with initCause.
		super();
	}

	/**
	 * Instantiates a new rule execution exception.
	 *
	 * @param message the message
	 */
	public RuleExecutionException(String message) {
		super(message);
	}

}
