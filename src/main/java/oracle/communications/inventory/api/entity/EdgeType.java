package oracle.communications.inventory.api.entity;

/**
 * The kinds of a topology edge: containment of one node in another, communication between nodes, and others.
 */
public enum EdgeType {

    COMMUNICATION,
    CONTAINMENT,
    CUSTOM,
    FLYING;
}
