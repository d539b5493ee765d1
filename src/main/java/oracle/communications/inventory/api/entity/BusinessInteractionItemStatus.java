package oracle.communications.inventory.api.entity;

/**
 * The processing status of a business interaction item.
 */
public enum BusinessInteractionItemStatus {

    CANCELLED,
    COMPLETED,
    ERROR,
    IN_PROGRESS
}
