package oracle.communications.inventory.api.entity;

/**
 * The processes that draw numbers from a sequence; the value keys the process in the sequence table.
 */
public enum SequenceProcessType {

    CUSTOM_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR,
    DEVICE_INTERFACE_SUFFIX_NBR,
    LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR,
    SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SEGMENT,
    SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR,
    SERVICE_NETWORK_SERIAL_NUMBER;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
