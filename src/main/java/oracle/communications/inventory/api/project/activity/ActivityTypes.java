package oracle.communications.inventory.api.project.activity;

/**
 * Convenience holder of activity type names used by the infrastructure, not to be confused with integer (IDs) used as entity discriminator values 
 */

public class ActivityTypes {
	/**
	 * Each value equals its constant name; match by string equality.
	 */
	public static final String INSERT_NODE = "INSERT_NODE";
	public static final String REMOVE_NODE = "REMOVE_NODE";

}
