package oracle.communications.inventory.api.entity;

/**
 * What a business interaction item does to the entity it holds.
 */
public enum BusinessInteractionItemAction {

    ADD,
    ASSOC_TO_ACTIVITY,
    ASSOC_TO_CONFIG,
    CHANGE,
    DELETE
}
