package oracle.communications.inventory.api.entity;

/**
 * The line styles in which a topology edge is drawn.
 */
public enum LineType {

    DASH,
    DASHDOUBLEDOT,
    SOLID;
}
