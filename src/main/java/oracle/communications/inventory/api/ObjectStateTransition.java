package oracle.communications.inventory.api;

import java.util.HashMap;

/**
 * The object-state part of a transition definition: one live rule, and business interaction
 * rules keyed by business interaction specification name (the null key serves any).
 */
public class ObjectStateTransition {

    private StateTransition liveState;
    private HashMap<String, BIStateTransition> businessInteractionStates = new HashMap<String, BIStateTransition>();

    /**
     * Returns the rule used when no business interaction is in context.
     */
    public StateTransition getLiveState() {
        return liveState;
    }

    public void setLiveState(StateTransition liveState) {
        this.liveState = liveState;
    }

    /**
     * Returns the business interaction rules by specification name; the map is live.
     */
    public HashMap<String, BIStateTransition> getBusinessInteractionStates() {
        return businessInteractionStates;
    }

    /**
     * Returns the rule for business interactions of the given specification, falling back to the
     * rule under the null key.
     *
     * @param biSpecName the business interaction specification name, may be null
     * @return the rule, or null
     */
    public BIStateTransition getBusinessInteractionState(String biSpecName) {
        BIStateTransition state = businessInteractionStates.get(biSpecName);
        return state != null ? state : businessInteractionStates.get(null);
    }
}
