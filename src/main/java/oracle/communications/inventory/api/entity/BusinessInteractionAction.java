package oracle.communications.inventory.api.entity;

/**
 * The business actions of the life cycle of a business interaction.
 */
public enum BusinessInteractionAction {

    CANCEL,
    COMPLETE,
    PROCESS,
    TRANSFER
}
