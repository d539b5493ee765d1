package oracle.communications.inventory.api.entity;

/**
 * The directions of a topology edge between its from node and its to node.
 */
public enum EdgeDirection {

    BIDIRECTIONAL,
    FROMNODETONODE,
    TONODEFROMNODE;
}
