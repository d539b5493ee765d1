package oracle.communications.inventory.api.exception;

/**
 * Thrown when completing a business interaction fails for an entity it changes.
 */
public class BusinessInteractionCompleteException extends ValidationException {

	private static final long serialVersionUID = 1L;

}
