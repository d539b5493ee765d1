package oracle.communications.inventory.api.entity;

/**
 * The changes of an entity that the topology follows.
 */
public enum TopologyAction {

    CREATE,
    DELETE,
    RELADD,
    RELDEL,
    UPDATE;
}
