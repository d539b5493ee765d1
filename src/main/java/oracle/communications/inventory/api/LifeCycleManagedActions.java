package oracle.communications.inventory.api;

import java.util.HashSet;

/**
 * The business actions that transitions offer for one entity type, optionally bound to a
 * specification. Each action is held once.
 */
public class LifeCycleManagedActions {

    private Class entityType;
    private String specName;
    private Class specType;
    private boolean assignable;
    private HashSet<Object> businessActions = new HashSet<Object>();

    public void setEntityType(Class entityType) {
        this.entityType = entityType;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setSpecType(Class specType) {
        this.specType = specType;
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    /**
     * Returns the business actions; the set is live.
     */
    public HashSet<Object> getBusinessActions() {
        return businessActions;
    }

    /**
     * Builds the key these actions are cached under.
     */
    public LifeCycleManagedActionsKey generateKey() {
        LifeCycleManagedActionsKey key = new LifeCycleManagedActionsKey();
        key.setEntityType(entityType);
        key.setSpecName(specName);
        key.setSpecType(specType);
        return key;
    }

    @Override
    public String toString() {
        return generateKey() + " " + businessActions;
    }
}
