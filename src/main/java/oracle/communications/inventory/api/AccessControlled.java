package oracle.communications.inventory.api;

/**
 * Marks an entity whose access is checked: when a secured method receives such entities (directly
 * or in collections and arrays), the user environment checks the permissions against each of them.
 */
public interface AccessControlled {
}
