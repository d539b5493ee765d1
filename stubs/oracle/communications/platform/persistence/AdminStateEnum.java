/*
 * Stands in for the platform's AdminStateEnum.
 */
package oracle.communications.platform.persistence;

/**
 * An administrative state. The state enumerations of the entity model (InventoryState,
 * BusinessInteractionState, ...) implement it, so an entity's admin state can hold any of them.
 */
public interface AdminStateEnum {

    /**
     * Returns the state's value as text.
     */
    String getValueAsString();
}
