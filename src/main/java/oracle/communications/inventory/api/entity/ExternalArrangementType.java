package oracle.communications.inventory.api.entity;

/**
 * How an entity managed outside the inventory is arranged.
 */
public enum ExternalArrangementType {

    FEDERATED,
    LEASED_IN,
    LEASED_OUT,
    SHARED
}
