package oracle.communications.inventory.api.common;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ServiceAction;

/**
 * Action.
 */
public class Action implements Serializable {

    private Object action;

    private boolean disabled;

    /**
     * Get action.
     * @return Object
     */
    public Object getAction() {
        return action;
    }

    /**
     * Set action.
     * @param action action
     */
    public void setAction(Object action) {
        this.action = action;
    }

    /**
     * Get isDisabled.
     * @return boolean
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Set isDisabled.
     * @param disabled disabled
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Retrieve the action string for this cancellation action.
     * @return result
     */
    @Override
    public String toString() {

        // Stays null when the action is unset or of any other type, so toString can return null.
        String result = null;

        // composite cancellation actions
        if (getAction() instanceof ConfigAction) {
            // Only ConfigAction and ServiceAction are recognised; the action field itself accepts
            // any Object.
            result = ((ConfigAction)this.getAction()).getLocalizedValue();
            // service specification cancellation actions
        } else if (getAction() instanceof ServiceAction) {
            result = ((ServiceAction)this.getAction()).getLocalizedValue();
        }
        return result;
    }
}
