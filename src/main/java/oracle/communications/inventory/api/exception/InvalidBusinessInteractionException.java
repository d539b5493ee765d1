package oracle.communications.inventory.api.exception;

/**
 * Unchecked. Thrown when the business interaction in context cannot be used for the request, for
 * example because it has expired.
 */
public class InvalidBusinessInteractionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
