package oracle.communications.inventory.api.entity;

/**
 * The category of a connectivity function, stored by name (native SQL compares CATEGORY='SERVICE').
 */
public enum ConnectivityFunctionCategory {

    SERVICE
}
