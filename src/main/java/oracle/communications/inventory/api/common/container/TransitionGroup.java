package oracle.communications.inventory.api.common.container;

import java.util.ArrayList;
import java.util.Collection;

import oracle.communications.inventory.api.Transition;

/**
 * A named group of transition definitions, bound to or unbound from a specification as a whole.
 */
public class TransitionGroup {

    private String name;
    private Collection<Transition> transitions = new ArrayList<Transition>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<Transition> getTransitions() {
        return transitions;
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    @Override
    public String toString() {
        return "TransitionGroup[" + name + ", " + transitions.size() + " transitions]";
    }
}
