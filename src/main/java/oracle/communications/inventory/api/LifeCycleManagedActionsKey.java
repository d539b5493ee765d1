package oracle.communications.inventory.api;

import java.util.Arrays;

/**
 * The key of the business actions offered for an entity: entity type (an interface), and the
 * specification name and type when the actions come from specification-bound transitions.
 */
public class LifeCycleManagedActionsKey {

    private Class entityType;
    private String specName;
    private Class specType;

    public void setEntityType(Class entityType) {
        this.entityType = entityType;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setSpecType(Class specType) {
        this.specType = specType;
    }

    private Object[] values() {
        return new Object[] {entityType, specName, specType};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LifeCycleManagedActionsKey
                && Arrays.equals(values(), ((LifeCycleManagedActionsKey) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return "LifeCycleManagedActionsKey" + Arrays.toString(values());
    }
}
