package oracle.communications.inventory.api.entity;

/**
 * What a configuration version does to its configurable entity.
 */
public enum ConfigurationAction {

    CHANGE,
    DISCONNECT,
    NEW;

    /**
     * Returns the value of the constant as text: its name.
     */
    public String getValueAsString() {
        return name();
    }
}
