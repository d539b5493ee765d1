package oracle.communications.inventory.api.characteristic.container;

/**
 * A characteristic as a value container: its name and its values (one value for single-valued
 * characteristics).
 */
public class CharacteristicData {

    private String name;
    private String[] value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the values; the array is kept as given.
     */
    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
