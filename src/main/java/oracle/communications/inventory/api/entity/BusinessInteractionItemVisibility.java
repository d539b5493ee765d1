package oracle.communications.inventory.api.entity;

/**
 * Whether a business interaction item is shown.
 */
public enum BusinessInteractionItemVisibility {

    SHOW
}
