package oracle.communications.inventory.api.entity;

/**
 * The topologies of a network.
 */
public enum NetworkTopology {

    ;
}
