package oracle.communications.inventory.api.entity;

/**
 * The languages a rule set is written in.
 */
public enum ExtensionLanguageType {

    DROOLS,
    GROOVY
}
