package oracle.communications.inventory.api.connectivity;

/**
 * Enumeration for the endpoints of a connectivity.
 */

public enum ConnectivityEndpoint {
  /**
   * Declaration order fixes ordinals: A_ENDPOINT is 0 and Z_ENDPOINT is 1; reordering changes
   * ordinal and compareTo.
   */
  A_ENDPOINT, Z_ENDPOINT;
  
  private static final long serialVersionUID = 1L;
 
}
