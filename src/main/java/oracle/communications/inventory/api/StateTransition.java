package oracle.communications.inventory.api;

import java.util.HashSet;

/**
 * One state rule of a transition definition: the states it applies from and the state it sets.
 * An empty from-set applies from any state, a null from-value from the unset state; a null
 * to-value leaves the state unchanged.
 */
public class StateTransition {

    private HashSet<Object> fromValues = new HashSet<Object>();
    private Object toValue;

    /**
     * Returns the from-states; the set is live, definitions are built by adding to it.
     */
    public HashSet<Object> getFromValues() {
        return fromValues;
    }

    public Object getToValue() {
        return toValue;
    }

    public void setToValue(Object toValue) {
        this.toValue = toValue;
    }
}
