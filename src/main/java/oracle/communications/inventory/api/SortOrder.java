package oracle.communications.inventory.api;

/**
 * The direction of a sort option.
 */
public enum SortOrder {
    ASCENDING,
    DESCENDING
}
