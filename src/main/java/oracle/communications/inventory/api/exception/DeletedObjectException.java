package oracle.communications.inventory.api.exception;

/**
 * Thrown when a request names an entity that has been deleted.
 */
public class DeletedObjectException extends ValidationException {

	private static final long serialVersionUID = 1L;

}
