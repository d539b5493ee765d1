package oracle.communications.inventory.api;

import java.util.HashSet;

/**
 * The business-state part of a transition definition for one state: the state is an attribute
 * of the entity read through its getter (stateName), or a characteristic when byCharacteristic
 * is set. It holds one live rule and any number of business interaction rules.
 */
public class BusinessStateTransition {

    private String stateName;
    private String charSpecName;
    private boolean byCharacteristic;
    private StateTransition liveState;
    private HashSet<BIStateTransition> biStates = new HashSet<BIStateTransition>();

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    /**
     * Returns the characteristic specification name; null means the state name is used.
     */
    public String getCharSpecName() {
        return charSpecName;
    }

    public void setCharSpecName(String charSpecName) {
        this.charSpecName = charSpecName;
    }

    public boolean isByCharacteristic() {
        return byCharacteristic;
    }

    public void setByCharacteristic(boolean byCharacteristic) {
        this.byCharacteristic = byCharacteristic;
    }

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
     * Returns the business interaction rules; the set is live, definitions add to it.
     */
    public HashSet<BIStateTransition> getBIStates() {
        return biStates;
    }

    /**
     * Returns the business interaction rule for the entity's current state: one whose from-states
     * hold that state (compared as strings when either side is a String; null stands for the unset
     * state), else one with no from-states, else null.
     *
     * @param currentState the entity's current business state
     * @return the rule, or null
     */
    public BIStateTransition getBIState(Object currentState) {
        BIStateTransition any = null;
        for (BIStateTransition state : biStates) {
            if (state.getFromValues().isEmpty()) {
                any = state;
            }
            for (Object from : state.getFromValues()) {
                if (from == null ? currentState == null : from.equals(currentState) || currentState != null
                        && (from instanceof String || currentState instanceof String)
                        && from.toString().equals(currentState.toString())) {
                    return state;
                }
            }
        }
        return any;
    }
}
