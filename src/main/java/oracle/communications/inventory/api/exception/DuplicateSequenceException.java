package oracle.communications.inventory.api.exception;

/**
 * Thrown when a duplicate exists in a sequence
 *
 */
public class DuplicateSequenceException extends Exception {

	/**
	 * A checked exception with only the default constructor, so getMessage returns null and no
	 * cause is set.
	 */
	private static final long serialVersionUID = 1L;

}
