package oracle.communications.inventory.api.exception;

/**
 * Unchecked. Thrown when an entity that is read-only in the current context, such as one being
 * installed by another business interaction, is to be changed.
 */
public class ReadOnlyEntityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
