package oracle.communications.inventory.api.exception;

/**
 * Thrown when something a request names, such as a specification, cannot be found.
 */
public class NotFoundException extends ValidationException {

	private static final long serialVersionUID = 1L;

}
