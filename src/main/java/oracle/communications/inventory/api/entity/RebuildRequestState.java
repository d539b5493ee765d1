package oracle.communications.inventory.api.entity;

/**
 * The state of a request to rebuild the topology, as the framework cache keeps it.
 */
public enum RebuildRequestState {

    COMPLETED,
    RUNNING
}
