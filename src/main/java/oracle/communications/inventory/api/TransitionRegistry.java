package oracle.communications.inventory.api;

import java.util.Iterator;

/**
 * The registry of transition definitions, by unique transition name.
 */
public interface TransitionRegistry {

    /**
     * Returns every registered definition.
     */
    Iterator<Transition> getTransitions();

    /**
     * Returns the definition with the given name, or null when there is none.
     */
    Transition getTransition(String transitionName);
}
