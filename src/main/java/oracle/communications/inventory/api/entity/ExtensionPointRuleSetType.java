package oracle.communications.inventory.api.entity;

/**
 * When a rule set runs against its extension point.
 */
public enum ExtensionPointRuleSetType {

    AFTER,
    BEFORE,
    INSTEAD;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
