package oracle.communications.inventory.api.entity;

/**
 * How the identifier of a connectivity is made, stored by name (native SQL compares
 * IDENTIFIERFORMAT = 'LOCATION_BASED').
 */
public enum ConnectivityIdentifierFormat {

    CUSTOM_IDENTIFICATION,
    LOCATION_BASED,
    SERVICE_BASED
}
