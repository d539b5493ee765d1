/*
 * Declares the life-cycle transition contract for inventory entities: applying an action to one or
 * several entities, optionally under an activity, checking whether an action is valid, validating
 * business-state and object-state changes, attaching and detaching transition groups on a
 * specification, and listing actions. It extends PersistenceManagerInternal, so implementations
 * also carry that persistence contract.
 */
package oracle.communications.inventory.api.common;

import java.util.Collection;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.container.BusinessStateAttribute;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.platform.persistence.PersistenceManagerInternal;

public interface TransitionManager extends PersistenceManagerInternal {

    public boolean transition(final LifeCycleManaged entity, final Object action);

    /**
     * Varargs form of the single-entity overload; the action comes first so the entities can be
     * the trailing parameter.
     */
    public boolean transition(final Object action, final LifeCycleManaged... entities);

    public boolean transition(final LifeCycleManaged entity, final Object action, final Activity activity);

    public boolean transition(final Object action, final Activity activity, final LifeCycleManaged... entities);

    public boolean isValidTransition(final LifeCycleManaged entity, final Object action);

    public boolean isValidTransition(final LifeCycleManaged entity, final Object action, final Activity activity);

    /**
     * Takes an array of group names, so several groups can be attached in one call, and
     * disassociateTransitionGroup detaches them the same way.
     */
    public void associateTransitionGroup(final Specification specification, final String[] transitionGroups);

    public void disassociateTransitionGroup(final Specification specification, final String[] transitionGroups);

    /**
     * Declares LifeCycleConstraintViolationException for a rejected change instead of returning a
     * boolean as the transition methods do.
     */
    public void validateBusinessStateTransitions(final LifeCycleManaged entity,
            final Collection<BusinessStateAttribute> values)
            throws LifeCycleConstraintViolationException;

    public void validateObjectStateTransition(final LifeCycleManaged entity, final ObjectState fromState,
            final ObjectState toState, final Object action, final Activity activity)
            throws LifeCycleConstraintViolationException;

    public Collection<String> getTransitonGroups();

    public Collection<String> getTransitonGroups(final Specification specification);

    public Collection<Object> getActions(final LifeCycleManaged entity);

    public boolean isActivated(final LifeCycleManaged entity);
}
