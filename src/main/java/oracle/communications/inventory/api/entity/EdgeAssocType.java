package oracle.communications.inventory.api.entity;

/**
 * The kinds of entity a network edge stands for.
 */
public enum EdgeAssocType {

    CONNECTIVITY,
    CROSS_CONNECT,
    EDGE;
}
