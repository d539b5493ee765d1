package oracle.communications.inventory.api.entity;

/**
 * When a rule set runs against its extension point.
 */
public enum ExtensionPointRuleSetType {

    AFTER,
    BEFORE,
    INSTEAD
}
