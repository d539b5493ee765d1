package oracle.communications.inventory.api.entity;

/**
 * The direction in which a pipe carries its signal.
 */
public enum PipeDirection {

    UNI_DIRECTIONAL, BI_DIRECTIONAL;
}
