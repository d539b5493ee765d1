package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * One value of a drop-down characteristic as a specification allows it, with its label; defaultValue marks the value preselected.
 */
@Entity
public class DiscreteCharSpecValueUsage extends CharacteristicSpecValueUsage {

    private String value;

    private String label;

    private boolean defaultValue;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
