package oracle.communications.inventory.api.entity;

/**
 * The kinds of a relationship between two entities.
 */
public enum RelType {

    HIERARCHICAL;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
