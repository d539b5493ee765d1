package oracle.communications.inventory.api.entity;

/**
 * The language of a query: its value names it to the finder.
 */
public enum QuerySourceType {

    JAVA,
    JPQL,
    SQL;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
