package oracle.communications.inventory.api;

import java.util.Arrays;

/**
 * The key under which a transition definition is cached and looked up: business action, object
 * activity, entity type (an interface), and the specification name and type when the definition
 * is bound to a specification. The assignable flag says the key stands for the entity type and
 * its subtypes; it takes no part in equality.
 */
public class TransitionKey implements Cloneable {

    private Object businessAction;
    private Activity objectActivity;
    private Class entityType;
    private String specName;
    private Class specType;
    private boolean assignable;

    public void setBusinessAction(Object businessAction) {
        this.businessAction = businessAction;
    }

    public void setObjectActivity(Activity objectActivity) {
        this.objectActivity = objectActivity;
    }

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

    public boolean isAssignable() {
        return assignable;
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    private Object[] values() {
        return new Object[] {businessAction, objectActivity, entityType, specName, specType};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransitionKey && Arrays.equals(values(), ((TransitionKey) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return "TransitionKey" + Arrays.toString(values());
    }

    @Override
    public TransitionKey clone() {
        try {
            return (TransitionKey) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
