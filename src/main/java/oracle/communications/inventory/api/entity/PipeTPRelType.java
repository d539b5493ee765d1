package oracle.communications.inventory.api.entity;

/**
 * How a termination point relates to another: mapped to it, or enabled by it.
 */
public enum PipeTPRelType {

    ENABLED, MAPPED;
}
