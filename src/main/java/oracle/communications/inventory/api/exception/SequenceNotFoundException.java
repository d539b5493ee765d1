package oracle.communications.inventory.api.exception;

/**
 * Thrown if a reference sequence is not found
 *
 */
public class SequenceNotFoundException extends Exception {

	/**
	 * A checked exception with no message or cause, since only the default constructor exists.
	 */
	private static final long serialVersionUID = 1L;

}
