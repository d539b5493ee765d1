package oracle.communications.inventory.api.exception;

/**
 * Thrown when an entity may not be disassociated from, or transferred out of, its business
 * interaction.
 */
public class BusinessInteractionDisassociationException extends ValidationException {

	private static final long serialVersionUID = 1L;

}
