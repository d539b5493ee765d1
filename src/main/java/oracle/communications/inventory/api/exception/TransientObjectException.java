package oracle.communications.inventory.api.exception;

/**
 * Thrown when a request needs a persistent entity and is given one that was never stored.
 */
public class TransientObjectException extends ValidationException {

	private static final long serialVersionUID = 1L;

}
