package oracle.communications.inventory.api;

import java.util.Arrays;

/**
 * The key of a live business-state transition: entity type, specification name and type, and
 * the from and to states. It tells whether a state change is allowed outside a business
 * interaction.
 */
public class StatesKey implements Cloneable {

    private Class entityType;
    private String specName;
    private Class specType;
    private Object from;
    private Object to;

    public Class getEntityType() {
        return entityType;
    }

    public void setEntityType(Class entityType) {
        this.entityType = entityType;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setSpecType(Class specType) {
        this.specType = specType;
    }

    public void setFrom(Object from) {
        this.from = from;
    }

    public void setTo(Object to) {
        this.to = to;
    }

    private Object[] values() {
        return new Object[] {entityType, specName, specType, from, to};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatesKey && Arrays.equals(values(), ((StatesKey) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return "StatesKey" + Arrays.toString(values());
    }

    @Override
    public StatesKey clone() {
        try {
            return (StatesKey) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
