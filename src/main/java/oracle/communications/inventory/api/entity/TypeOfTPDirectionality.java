package oracle.communications.inventory.api.entity;

/**
 * The role of a termination point in the direction of a pipe: the source or the sink of the signal.
 */
public enum TypeOfTPDirectionality {

    SINK, SOURCE;
}
