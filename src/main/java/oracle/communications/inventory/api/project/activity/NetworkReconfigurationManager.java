package oracle.communications.inventory.api.project.activity;

/**
 * The interface for a network reconfiguration ActivityManager.
 *
 */
public interface NetworkReconfigurationManager extends ActivityManager {

}
