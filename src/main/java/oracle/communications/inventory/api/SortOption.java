package oracle.communications.inventory.api;

/**
 * One ordering of search results, as listed on the search policy: the property to sort by, the
 * direction, and whether the property is a characteristic rather than an attribute.
 */
public class SortOption {

    private String sortProperty;
    private SortOrder sortOrder;
    private boolean characteristic;
    /**
     * The entity type whose characteristic is sorted by, when the results are attachments.
     */
    private String charEntityType;

    /**
     * Instantiates a new sort option.
     *
     * @param sortProperty the property (or characteristic name) to sort by, e.g. "name" or "specification.name"
     * @param sortOrder the direction
     * @param characteristic true when sortProperty names a characteristic
     */
    public SortOption(String sortProperty, SortOrder sortOrder, boolean characteristic) {
        this.sortProperty = sortProperty;
        this.sortOrder = sortOrder;
        this.characteristic = characteristic;
    }

    public String getSortProperty() {
        return sortProperty;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public boolean isCharacteristic() {
        return characteristic;
    }

    public String getCharEntityType() {
        return charEntityType;
    }

    public void setCharEntityType(String charEntityType) {
        this.charEntityType = charEntityType;
    }
}
