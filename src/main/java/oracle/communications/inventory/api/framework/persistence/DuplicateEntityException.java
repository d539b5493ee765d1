package oracle.communications.inventory.api.framework.persistence;

/**
 * Thrown when an entity to be created already exists.
 */
public class DuplicateEntityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DuplicateEntityException() {
    }

    public DuplicateEntityException(String message) {
        super(message);
    }
}
