package oracle.communications.inventory.api.entity;

/**
 * How a pipe relates to one of its termination points: the pipe provides the termination point, or attaches to it.
 */
public enum PipePipeTPRelType {

    ATTACHES, PROVIDES;
}
